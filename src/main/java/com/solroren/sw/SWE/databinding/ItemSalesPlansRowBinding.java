/*
 * Binds the item_sales_plans_row layout, whose root is a RelativeLayout holding five TextViews and
 * one ImageView. inflate creates the tree and passes it to bind. bind resolves the six ids in
 * order and either returns a binding with every view set or throws with the name of the first
 * missing id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemSalesPlansRowBinding implements ViewBinding {
  /**
   * Unlike the LinearLayout-rooted rows, this root is a RelativeLayout, so bind's cast requires
   * that class and getRoot returns it with that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView itemSalePlansRowFrom;

  @NonNull
  public final TextView itemSalePlansRowPeriod;

  @NonNull
  public final TextView itemSalePlansRowType;

  @NonNull
  public final TextView itemSalePlansRowUnits;

  @NonNull
  public final ImageView itemSalesPlansRowIcon;

  @NonNull
  public final TextView itemSalesPlansRowName;

  private ItemSalesPlansRowBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView itemSalePlansRowFrom, @NonNull TextView itemSalePlansRowPeriod,
      @NonNull TextView itemSalePlansRowType, @NonNull TextView itemSalePlansRowUnits,
      @NonNull ImageView itemSalesPlansRowIcon, @NonNull TextView itemSalesPlansRowName) {
    this.rootView = rootView;
    this.itemSalePlansRowFrom = itemSalePlansRowFrom;
    this.itemSalePlansRowPeriod = itemSalePlansRowPeriod;
    this.itemSalePlansRowType = itemSalePlansRowType;
    this.itemSalePlansRowUnits = itemSalePlansRowUnits;
    this.itemSalesPlansRowIcon = itemSalesPlansRowIcon;
    this.itemSalesPlansRowName = itemSalesPlansRowName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSalesPlansRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent for layout params without letting LayoutInflater attach, then adds the
   * row itself only when attachToParent is true, which needs a non-null parent.
   */
  @NonNull
  public static ItemSalesPlansRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_sales_plans_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Passing a LinearLayout or any other non-RelativeLayout root fails at the final cast with
   * ClassCastException, even if all six ids are found.
   */
  @NonNull
  public static ItemSalesPlansRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The ids mix the item_sale_plans_row_ and item_sales_plans_row_ prefixes; each must match
      // the layout's id exactly, or the lookup fails at that step.
      id = R.id.item_sale_plans_row_from;
      TextView itemSalePlansRowFrom = ViewBindings.findChildViewById(rootView, id);
      if (itemSalePlansRowFrom == null) {
        break missingId;
      }

      id = R.id.item_sale_plans_row_period;
      TextView itemSalePlansRowPeriod = ViewBindings.findChildViewById(rootView, id);
      if (itemSalePlansRowPeriod == null) {
        break missingId;
      }

      id = R.id.item_sale_plans_row_type;
      TextView itemSalePlansRowType = ViewBindings.findChildViewById(rootView, id);
      if (itemSalePlansRowType == null) {
        break missingId;
      }

      id = R.id.item_sale_plans_row_units;
      TextView itemSalePlansRowUnits = ViewBindings.findChildViewById(rootView, id);
      if (itemSalePlansRowUnits == null) {
        break missingId;
      }

      // The icon is the only ImageView here, so this step is the one that fails with
      // ClassCastException if another widget type sits under this id.
      id = R.id.item_sales_plans_row_icon;
      ImageView itemSalesPlansRowIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemSalesPlansRowIcon == null) {
        break missingId;
      }

      id = R.id.item_sales_plans_row_name;
      TextView itemSalesPlansRowName = ViewBindings.findChildViewById(rootView, id);
      if (itemSalesPlansRowName == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the earlier type checks guarantee each
      // argument has its declared class.
      return new ItemSalesPlansRowBinding((RelativeLayout) rootView, itemSalePlansRowFrom,
          itemSalePlansRowPeriod, itemSalePlansRowType, itemSalePlansRowUnits, itemSalesPlansRowIcon,
          itemSalesPlansRowName);
    }
    // If, say, the units view is absent, id holds R.id.item_sale_plans_row_units, and the thrown
    // message names id/item_sale_plans_row_units.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
