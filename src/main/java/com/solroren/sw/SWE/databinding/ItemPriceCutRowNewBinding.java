/*
 * Binds one inflated price-cut row to typed view references, so callers can reach its children
 * without repeated ID lookups. Both inflate overloads build the row from its layout resource and
 * hand it to bind. bind looks up each required child by ID in a fixed order. It either builds an
 * immutable holder through the private constructor or throws, naming the first missing ID. The
 * root is a LinearLayout and also serves as the fullItemPriceCut field, while one label is
 * optional and may stay null.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.numpad.CalcButton;

/**
 * Instances come only from bind, so every field marked NonNull was confirmed present when the
 * holder was built.
 */
public final class ItemPriceCutRowNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cvImage;

  @NonNull
  public final ImageView dropdownSelector;

  /**
   * Refers to the same view object as rootView, because bind assigns it from the root itself
   * rather than from a child lookup.
   */
  @NonNull
  public final LinearLayout fullItemPriceCut;

  @NonNull
  public final LinearLayout itemPriceCutPriceTypeLayout;

  @NonNull
  public final ImageView itemPriceCutRowItemCommentIcon;

  @NonNull
  public final TextView itemPriceCutRowItemName;

  @NonNull
  public final CalcButton itemPriceCutRowPriceInitLayout;

  @NonNull
  public final CalcButton itemPriceCutRowPriceOutLayout;

  @NonNull
  public final CalcButton itemPriceCutRowSaloutQtyLayout;

  @NonNull
  public final TextView itemPriceCutRowType;

  /**
   * Stays null whenever the inflated layout has no view with this ID, because bind does not treat
   * it as required, so check it before use.
   */
  @Nullable
  public final TextView itemPriceCutRowTypeLabel;

  @NonNull
  public final ImageView itemPriceCutRowUplImage;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final ImageView rowFrgDistributionDetails;

  private ItemPriceCutRowNewBinding(@NonNull LinearLayout rootView, @NonNull CardView cvImage,
      @NonNull ImageView dropdownSelector, @NonNull LinearLayout fullItemPriceCut,
      @NonNull LinearLayout itemPriceCutPriceTypeLayout,
      @NonNull ImageView itemPriceCutRowItemCommentIcon, @NonNull TextView itemPriceCutRowItemName,
      @NonNull CalcButton itemPriceCutRowPriceInitLayout,
      @NonNull CalcButton itemPriceCutRowPriceOutLayout,
      @NonNull CalcButton itemPriceCutRowSaloutQtyLayout, @NonNull TextView itemPriceCutRowType,
      @Nullable TextView itemPriceCutRowTypeLabel, @NonNull ImageView itemPriceCutRowUplImage,
      @NonNull ImageView ivImage, @NonNull ImageView rowFrgDistributionDetails) {
    this.rootView = rootView;
    this.cvImage = cvImage;
    this.dropdownSelector = dropdownSelector;
    this.fullItemPriceCut = fullItemPriceCut;
    this.itemPriceCutPriceTypeLayout = itemPriceCutPriceTypeLayout;
    this.itemPriceCutRowItemCommentIcon = itemPriceCutRowItemCommentIcon;
    this.itemPriceCutRowItemName = itemPriceCutRowItemName;
    this.itemPriceCutRowPriceInitLayout = itemPriceCutRowPriceInitLayout;
    this.itemPriceCutRowPriceOutLayout = itemPriceCutRowPriceOutLayout;
    this.itemPriceCutRowSaloutQtyLayout = itemPriceCutRowSaloutQtyLayout;
    this.itemPriceCutRowType = itemPriceCutRowType;
    this.itemPriceCutRowTypeLabel = itemPriceCutRowTypeLabel;
    this.itemPriceCutRowUplImage = itemPriceCutRowUplImage;
    this.ivImage = ivImage;
    this.rowFrgDistributionDetails = rowFrgDistributionDetails;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container to build layout params from, so the root's own
   * layout attributes are not applied until the caller attaches it somewhere.
   */
  @NonNull
  public static ItemPriceCutRowNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPriceCutRowNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create layout params for the root.
    // attachToRoot stays false and the attaching is done explicitly below, so the view is added at
    // most once.
    View root = inflater.inflate(R.layout.item_price_cut_row_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPriceCutRowNewBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // Each failed lookup breaks out while id still holds the ID just tried, so the code after the
    // block reports exactly that view. For example, if cv_image is found but dropdown_selector is
    // not, id equals R.id.dropdown_selector when the block is left.
    missingId: {
      id = R.id.cv_image;
      CardView cvImage = ViewBindings.findChildViewById(rootView, id);
      if (cvImage == null) {
        break missingId;
      }

      id = R.id.dropdown_selector;
      ImageView dropdownSelector = ViewBindings.findChildViewById(rootView, id);
      if (dropdownSelector == null) {
        break missingId;
      }

      // No lookup is done here. The root is cast directly, which throws ClassCastException if bind
      // receives a view that is not a LinearLayout.
      LinearLayout fullItemPriceCut = (LinearLayout) rootView;

      id = R.id.item_price_cut_price_type_layout;
      LinearLayout itemPriceCutPriceTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemPriceCutPriceTypeLayout == null) {
        break missingId;
      }

      id = R.id.item_price_cut_row_item_comment_icon;
      ImageView itemPriceCutRowItemCommentIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemPriceCutRowItemCommentIcon == null) {
        break missingId;
      }

      id = R.id.item_price_cut_row_item_name;
      TextView itemPriceCutRowItemName = ViewBindings.findChildViewById(rootView, id);
      if (itemPriceCutRowItemName == null) {
        break missingId;
      }

      id = R.id.item_price_cut_row_price_init_layout;
      CalcButton itemPriceCutRowPriceInitLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemPriceCutRowPriceInitLayout == null) {
        break missingId;
      }

      id = R.id.item_price_cut_row_price_out_layout;
      CalcButton itemPriceCutRowPriceOutLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemPriceCutRowPriceOutLayout == null) {
        break missingId;
      }

      id = R.id.item_price_cut_row_salout_qty_layout;
      CalcButton itemPriceCutRowSaloutQtyLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemPriceCutRowSaloutQtyLayout == null) {
        break missingId;
      }

      id = R.id.item_price_cut_row_type;
      TextView itemPriceCutRowType = ViewBindings.findChildViewById(rootView, id);
      if (itemPriceCutRowType == null) {
        break missingId;
      }

      // Optional view: may be absent from the layout.
      TextView itemPriceCutRowTypeLabel = ViewBindings.findChildViewById(rootView,
          R.id.item_price_cut_row_type_label);

      // Numbered lookups resume after the optional label, so a missing label never reaches the
      // error path below.
      id = R.id.item_price_cut_row_upl_image;
      ImageView itemPriceCutRowUplImage = ViewBindings.findChildViewById(rootView, id);
      if (itemPriceCutRowUplImage == null) {
        break missingId;
      }

      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.row_frg_distribution_details;
      ImageView rowFrgDistributionDetails = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgDistributionDetails == null) {
        break missingId;
      }

      // This is reached only when every required lookup succeeded. The root is passed twice, once
      // as rootView and once as fullItemPriceCut.
      return new ItemPriceCutRowNewBinding((LinearLayout) rootView, cvImage, dropdownSelector,
          fullItemPriceCut, itemPriceCutPriceTypeLayout, itemPriceCutRowItemCommentIcon,
          itemPriceCutRowItemName, itemPriceCutRowPriceInitLayout, itemPriceCutRowPriceOutLayout,
          itemPriceCutRowSaloutQtyLayout, itemPriceCutRowType, itemPriceCutRowTypeLabel,
          itemPriceCutRowUplImage, ivImage, rowFrgDistributionDetails);
    }
    // getResourceName turns the int ID into a readable name of the form package:id/entry, so a
    // missing iv_image yields a message ending in id/iv_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
