/*
 * Binds the frg_price_cut_list_header layout to typed references for its column texts, icons and
 * containers. The root is a LinearLayout that also serves as the columns field. inflate builds the
 * tree and passes its root to bind. bind looks up each required child in a fixed order and throws
 * with the resource name of the first one missing. One child, the price-type text, is optional.
 * bind stores it even when the lookup returns null, so that field is the only nullable reference
 * and callers must check it before use. Every other field is non-null once bind returns.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgPriceCutListHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Although the name starts with frgOrderHeader rather than frgPriceCut, bind finds it under
   * frg_order_header_miniature_spacer and requires it like the others.
   */
  @NonNull
  public final TextView frgOrderHeaderMiniatureSpacer;

  @NonNull
  public final ImageView frgPriceCutHeaderPriorityList;

  @NonNull
  public final ImageView frgPriceCutHeaderSort;

  @NonNull
  public final LinearLayout frgPriceCutHeaderUplList;

  @NonNull
  public final LinearLayout frgPriceCutHeaderUplTooltipContainer;

  @NonNull
  public final LinearLayout frgPriceCutListHeaderColumns;

  @NonNull
  public final TextView frgPriceCutListHeaderInit;

  @NonNull
  public final TextView frgPriceCutListHeaderOut;

  @NonNull
  public final LinearLayout frgPriceCutListHeaderOutContainer;

  @NonNull
  public final ImageView frgPriceCutListHeaderOutImage;

  /**
   * The only field that may be null. bind stores whatever the optional lookup returned, so callers
   * must null-check it on each use.
   */
  @Nullable
  public final TextView frgPriceCutListHeaderPriceType;

  @NonNull
  public final TextView frgPriceCutListHeaderSalout;

  /**
   * Private, so every instance comes from bind, which guarantees every argument except the
   * price-type text is non-null.
   */
  private FrgPriceCutListHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView frgOrderHeaderMiniatureSpacer,
      @NonNull ImageView frgPriceCutHeaderPriorityList, @NonNull ImageView frgPriceCutHeaderSort,
      @NonNull LinearLayout frgPriceCutHeaderUplList,
      @NonNull LinearLayout frgPriceCutHeaderUplTooltipContainer,
      @NonNull LinearLayout frgPriceCutListHeaderColumns,
      @NonNull TextView frgPriceCutListHeaderInit, @NonNull TextView frgPriceCutListHeaderOut,
      @NonNull LinearLayout frgPriceCutListHeaderOutContainer,
      @NonNull ImageView frgPriceCutListHeaderOutImage,
      @Nullable TextView frgPriceCutListHeaderPriceType,
      @NonNull TextView frgPriceCutListHeaderSalout) {
    this.rootView = rootView;
    this.frgOrderHeaderMiniatureSpacer = frgOrderHeaderMiniatureSpacer;
    this.frgPriceCutHeaderPriorityList = frgPriceCutHeaderPriorityList;
    this.frgPriceCutHeaderSort = frgPriceCutHeaderSort;
    this.frgPriceCutHeaderUplList = frgPriceCutHeaderUplList;
    this.frgPriceCutHeaderUplTooltipContainer = frgPriceCutHeaderUplTooltipContainer;
    this.frgPriceCutListHeaderColumns = frgPriceCutListHeaderColumns;
    this.frgPriceCutListHeaderInit = frgPriceCutListHeaderInit;
    this.frgPriceCutListHeaderOut = frgPriceCutListHeaderOut;
    this.frgPriceCutListHeaderOutContainer = frgPriceCutListHeaderOutContainer;
    this.frgPriceCutListHeaderOutImage = frgPriceCutListHeaderOutImage;
    this.frgPriceCutListHeaderPriceType = frgPriceCutListHeaderPriceType;
    this.frgPriceCutListHeaderSalout = frgPriceCutListHeaderSalout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgPriceCutListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached and without parent-generated layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgPriceCutListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag stays false so the inflater returns the layout root that bind needs, not
    // parent.
    View root = inflater.inflate(R.layout.frg_price_cut_list_header, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true, or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgPriceCutListHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Each required lookup sets id before searching, so a break carries the id of the view that
    // failed. Because of this order, the earliest missing view in the sequence is the one
    // reported.
    missingId: {
      id = R.id.frg_order_header_miniature_spacer;
      TextView frgOrderHeaderMiniatureSpacer = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderHeaderMiniatureSpacer == null) {
        break missingId;
      }

      id = R.id.frg_price_cut_header_priority_list;
      ImageView frgPriceCutHeaderPriorityList = ViewBindings.findChildViewById(rootView, id);
      if (frgPriceCutHeaderPriorityList == null) {
        break missingId;
      }

      id = R.id.frg_price_cut_header_sort;
      ImageView frgPriceCutHeaderSort = ViewBindings.findChildViewById(rootView, id);
      if (frgPriceCutHeaderSort == null) {
        break missingId;
      }

      id = R.id.frg_price_cut_header_upl_list;
      LinearLayout frgPriceCutHeaderUplList = ViewBindings.findChildViewById(rootView, id);
      if (frgPriceCutHeaderUplList == null) {
        break missingId;
      }

      id = R.id.frg_price_cut_header_upl_tooltip_container;
      LinearLayout frgPriceCutHeaderUplTooltipContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgPriceCutHeaderUplTooltipContainer == null) {
        break missingId;
      }

      // The columns container is the root itself, so it is cast instead of looked up and id is not
      // changed. A root that is not a LinearLayout throws ClassCastException here.
      LinearLayout frgPriceCutListHeaderColumns = (LinearLayout) rootView;

      id = R.id.frg_price_cut_list_header_init;
      TextView frgPriceCutListHeaderInit = ViewBindings.findChildViewById(rootView, id);
      if (frgPriceCutListHeaderInit == null) {
        break missingId;
      }

      id = R.id.frg_price_cut_list_header_out;
      TextView frgPriceCutListHeaderOut = ViewBindings.findChildViewById(rootView, id);
      if (frgPriceCutListHeaderOut == null) {
        break missingId;
      }

      id = R.id.frg_price_cut_list_header_out_container;
      LinearLayout frgPriceCutListHeaderOutContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgPriceCutListHeaderOutContainer == null) {
        break missingId;
      }

      id = R.id.frg_price_cut_list_header_out_image;
      ImageView frgPriceCutListHeaderOutImage = ViewBindings.findChildViewById(rootView, id);
      if (frgPriceCutListHeaderOutImage == null) {
        break missingId;
      }

      // Optional view: present only in some layout variants
      TextView frgPriceCutListHeaderPriceType = ViewBindings.findChildViewById(rootView,
          R.id.frg_price_cut_list_header_price_type);

      // The optional lookup above neither sets id nor breaks, so a missing price-type view never
      // reaches the exception. Only required views can.
      id = R.id.frg_price_cut_list_header_salout;
      TextView frgPriceCutListHeaderSalout = ViewBindings.findChildViewById(rootView, id);
      if (frgPriceCutListHeaderSalout == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. Several share a type
      // (LinearLayout, TextView, ImageView), so swapping two would still compile but bind views to
      // the wrong fields.
      return new FrgPriceCutListHeaderBinding((LinearLayout) rootView,
          frgOrderHeaderMiniatureSpacer, frgPriceCutHeaderPriorityList, frgPriceCutHeaderSort,
          frgPriceCutHeaderUplList, frgPriceCutHeaderUplTooltipContainer,
          frgPriceCutListHeaderColumns, frgPriceCutListHeaderInit, frgPriceCutListHeaderOut,
          frgPriceCutListHeaderOutContainer, frgPriceCutListHeaderOutImage,
          frgPriceCutListHeaderPriceType, frgPriceCutListHeaderSalout);
    }
    // getResourceName converts the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
