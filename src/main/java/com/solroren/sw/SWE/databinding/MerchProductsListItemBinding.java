/*
 * Wraps one inflated merch_products_list_item layout, holding its RelativeLayout root and twelve
 * typed child views so callers reach them without repeated id lookups. Both inflate overloads end
 * in bind, which resolves every child by id and either builds the binding or throws an exception
 * naming the first absent id. The constructor is private, so bind is the only way to obtain an
 * instance. Every field is final, so a binding stays tied to the single view tree it was built
 * from.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class MerchProductsListItemBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
   * RelativeLayout so callers need no cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout merchListItemEvaluations;

  @NonNull
  public final TextView merchListItemFacePlanLabel;

  @NonNull
  public final TextView merchListItemFacePlanValue;

  @NonNull
  public final LinearLayout merchListItemLabelsArea;

  @NonNull
  public final TextView merchListItemName;

  @NonNull
  public final LinearLayout merchListItemNameContainer;

  @NonNull
  public final TextView merchListItemPricePlanLabel;

  @NonNull
  public final TextView merchListItemPricePlanValue;

  @NonNull
  public final TextView merchListItemProdPlanLabel;

  @NonNull
  public final TextView merchListItemProdPlanValue;

  @NonNull
  public final ImageView merchListItemUplImage;

  @NonNull
  public final LinearLayout merchListItemValuesArea;

  /**
   * Only stores views that bind has already found; it checks nothing itself, and bind calls it
   * only after every lookup returned non-null.
   */
  private MerchProductsListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout merchListItemEvaluations, @NonNull TextView merchListItemFacePlanLabel,
      @NonNull TextView merchListItemFacePlanValue, @NonNull LinearLayout merchListItemLabelsArea,
      @NonNull TextView merchListItemName, @NonNull LinearLayout merchListItemNameContainer,
      @NonNull TextView merchListItemPricePlanLabel,
      @NonNull TextView merchListItemPricePlanValue,
      @NonNull TextView merchListItemProdPlanLabel, @NonNull TextView merchListItemProdPlanValue,
      @NonNull ImageView merchListItemUplImage, @NonNull LinearLayout merchListItemValuesArea) {
    this.rootView = rootView;
    this.merchListItemEvaluations = merchListItemEvaluations;
    this.merchListItemFacePlanLabel = merchListItemFacePlanLabel;
    this.merchListItemFacePlanValue = merchListItemFacePlanValue;
    this.merchListItemLabelsArea = merchListItemLabelsArea;
    this.merchListItemName = merchListItemName;
    this.merchListItemNameContainer = merchListItemNameContainer;
    this.merchListItemPricePlanLabel = merchListItemPricePlanLabel;
    this.merchListItemPricePlanValue = merchListItemPricePlanValue;
    this.merchListItemProdPlanLabel = merchListItemProdPlanLabel;
    this.merchListItemProdPlanValue = merchListItemProdPlanValue;
    this.merchListItemUplImage = merchListItemUplImage;
    this.merchListItemValuesArea = merchListItemValuesArea;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. With a null parent, LayoutInflater does not
   * turn the root's layout_ attributes into LayoutParams, so a caller that adds this view
   * somewhere later must supply its own.
   */
  @NonNull
  public static MerchProductsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToParent false and adds the root afterwards, so bind receives the
   * layout's own root rather than the parent that LayoutInflater returns when it attaches. A given
   * parent still supplies LayoutParams for the root. Passing true requires a non-null parent.
   */
  @NonNull
  public static MerchProductsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.merch_products_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the twelve children in a fixed order and stores each id before its lookup, so on
   * failure id names the first missing view and later views are not examined. A child of another
   * class than its variable, or a root that is not a RelativeLayout at the cast below, fails with
   * ClassCastException instead.
   */
  @NonNull
  public static MerchProductsListItemBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.merch_list_item_evaluations;
      // The search covers only views beneath rootView; a root carrying this id would not match.
      LinearLayout merchListItemEvaluations = ViewBindings.findChildViewById(rootView, id);
      if (merchListItemEvaluations == null) {
        break missingId;
      }

      id = R.id.merch_list_item_face_plan_label;
      TextView merchListItemFacePlanLabel = ViewBindings.findChildViewById(rootView, id);
      if (merchListItemFacePlanLabel == null) {
        break missingId;
      }

      id = R.id.merch_list_item_face_plan_value;
      TextView merchListItemFacePlanValue = ViewBindings.findChildViewById(rootView, id);
      if (merchListItemFacePlanValue == null) {
        break missingId;
      }

      id = R.id.merch_list_item_labels_area;
      LinearLayout merchListItemLabelsArea = ViewBindings.findChildViewById(rootView, id);
      if (merchListItemLabelsArea == null) {
        break missingId;
      }

      id = R.id.merch_list_item_name;
      TextView merchListItemName = ViewBindings.findChildViewById(rootView, id);
      if (merchListItemName == null) {
        break missingId;
      }

      id = R.id.merch_list_item_name_container;
      LinearLayout merchListItemNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (merchListItemNameContainer == null) {
        break missingId;
      }

      id = R.id.merch_list_item_price_plan_label;
      TextView merchListItemPricePlanLabel = ViewBindings.findChildViewById(rootView, id);
      if (merchListItemPricePlanLabel == null) {
        break missingId;
      }

      id = R.id.merch_list_item_price_plan_value;
      TextView merchListItemPricePlanValue = ViewBindings.findChildViewById(rootView, id);
      if (merchListItemPricePlanValue == null) {
        break missingId;
      }

      id = R.id.merch_list_item_prod_plan_label;
      TextView merchListItemProdPlanLabel = ViewBindings.findChildViewById(rootView, id);
      if (merchListItemProdPlanLabel == null) {
        break missingId;
      }

      id = R.id.merch_list_item_prod_plan_value;
      TextView merchListItemProdPlanValue = ViewBindings.findChildViewById(rootView, id);
      if (merchListItemProdPlanValue == null) {
        break missingId;
      }

      id = R.id.merch_list_item_upl_image;
      ImageView merchListItemUplImage = ViewBindings.findChildViewById(rootView, id);
      if (merchListItemUplImage == null) {
        break missingId;
      }

      id = R.id.merch_list_item_values_area;
      LinearLayout merchListItemValuesArea = ViewBindings.findChildViewById(rootView, id);
      if (merchListItemValuesArea == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned a view.
      return new MerchProductsListItemBinding((RelativeLayout) rootView, merchListItemEvaluations,
          merchListItemFacePlanLabel, merchListItemFacePlanValue, merchListItemLabelsArea,
          merchListItemName, merchListItemNameContainer, merchListItemPricePlanLabel,
          merchListItemPricePlanValue, merchListItemProdPlanLabel, merchListItemProdPlanValue,
          merchListItemUplImage, merchListItemValuesArea);
    }
    // If merch_list_item_name is absent, the first four lookups succeed and id still holds
    // R.id.merch_list_item_name, so the message ends in a name of the form
    // package:id/merch_list_item_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
