/*
 * Binds a row built from item_sale_plan_detail_row: five TextViews and one ImageView under a
 * LinearLayout root. Both inflate overloads end in bind, which checks the six ids in order and
 * throws with the first absent one, so a returned binding never holds a null view. The field names
 * use the itemSalesPlansRow prefix and match the ids looked up in bind.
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

public final class ItemSalePlanDetailRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemSalesPlansRowName;

  @NonNull
  public final TextView itemSalesPlansRowPackages;

  @NonNull
  public final TextView itemSalesPlansRowTotal;

  /**
   * Typed as ImageView, so bind fails with ClassCastException if the layout puts a non-ImageView
   * under item_sales_plans_row_upl_image.
   */
  @NonNull
  public final ImageView itemSalesPlansRowUplImage;

  @NonNull
  public final TextView itemSalesPlansRowVolume;

  @NonNull
  public final TextView itemSalesPlansRowWeight;

  private ItemSalePlanDetailRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemSalesPlansRowName, @NonNull TextView itemSalesPlansRowPackages,
      @NonNull TextView itemSalesPlansRowTotal, @NonNull ImageView itemSalesPlansRowUplImage,
      @NonNull TextView itemSalesPlansRowVolume, @NonNull TextView itemSalesPlansRowWeight) {
    this.rootView = rootView;
    this.itemSalesPlansRowName = itemSalesPlansRowName;
    this.itemSalesPlansRowPackages = itemSalesPlansRowPackages;
    this.itemSalesPlansRowTotal = itemSalesPlansRowTotal;
    this.itemSalesPlansRowUplImage = itemSalesPlansRowUplImage;
    this.itemSalesPlansRowVolume = itemSalesPlansRowVolume;
    this.itemSalesPlansRowWeight = itemSalesPlansRowWeight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the row is neither attached nor sized by any container's
   * layout params.
   */
  @NonNull
  public static ItemSalePlanDetailRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Lets LayoutInflater use parent for layout params while keeping the returned view as the row
   * root, then attaches it manually if asked; parent must be non-null when attachToParent is true.
   */
  @NonNull
  public static ItemSalePlanDetailRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_sale_plan_detail_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A LinearLayout rootView is required by the cast at construction; the six children are searched
   * below it, never on the root itself.
   */
  @NonNull
  public static ItemSalePlanDetailRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // ItemSalesPlansRowBinding also looks up item_sales_plans_row_name; the search is limited to
      // views under rootView, so each binding finds only the view in its own row.
      id = R.id.item_sales_plans_row_name;
      TextView itemSalesPlansRowName = ViewBindings.findChildViewById(rootView, id);
      if (itemSalesPlansRowName == null) {
        break missingId;
      }

      id = R.id.item_sales_plans_row_packages;
      TextView itemSalesPlansRowPackages = ViewBindings.findChildViewById(rootView, id);
      if (itemSalesPlansRowPackages == null) {
        break missingId;
      }

      id = R.id.item_sales_plans_row_total;
      TextView itemSalesPlansRowTotal = ViewBindings.findChildViewById(rootView, id);
      if (itemSalesPlansRowTotal == null) {
        break missingId;
      }

      id = R.id.item_sales_plans_row_upl_image;
      ImageView itemSalesPlansRowUplImage = ViewBindings.findChildViewById(rootView, id);
      if (itemSalesPlansRowUplImage == null) {
        break missingId;
      }

      id = R.id.item_sales_plans_row_volume;
      TextView itemSalesPlansRowVolume = ViewBindings.findChildViewById(rootView, id);
      if (itemSalesPlansRowVolume == null) {
        break missingId;
      }

      id = R.id.item_sales_plans_row_weight;
      TextView itemSalesPlansRowWeight = ViewBindings.findChildViewById(rootView, id);
      if (itemSalesPlansRowWeight == null) {
        break missingId;
      }

      return new ItemSalePlanDetailRowBinding((LinearLayout) rootView, itemSalesPlansRowName,
          itemSalesPlansRowPackages, itemSalesPlansRowTotal, itemSalesPlansRowUplImage,
          itemSalesPlansRowVolume, itemSalesPlansRowWeight);
    }
    // For example, a missing weight view leaves id at R.id.item_sales_plans_row_weight, and the
    // exception message ends in id/item_sales_plans_row_weight.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
