/*
 * Binds the item_frg_pre_order_row layout to typed fields so callers reach its six child views
 * directly. inflate builds the row from that layout and passes it to bind. bind checks each child
 * by id in a fixed order and throws on the first one absent. Only bind calls the private
 * constructor, so every field of an instance is non-null.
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
import com.solroren.sw.core.numpad.CalcButton;

public final class ItemFrgPreOrderRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemFrgPreOrderRowPrice;

  @NonNull
  public final TextView itemFrgPreOrderRowProductName;

  @NonNull
  public final CalcButton itemFrgPreOrderRowQuantityHolder;

  @NonNull
  public final TextView itemFrgPreOrderRowRecommendedOrder;

  @NonNull
  public final TextView itemFrgPreOrderRowUnits;

  @NonNull
  public final ImageView itemFrgPreOrderRowUplIndicator;

  private ItemFrgPreOrderRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemFrgPreOrderRowPrice, @NonNull TextView itemFrgPreOrderRowProductName,
      @NonNull CalcButton itemFrgPreOrderRowQuantityHolder,
      @NonNull TextView itemFrgPreOrderRowRecommendedOrder,
      @NonNull TextView itemFrgPreOrderRowUnits, @NonNull ImageView itemFrgPreOrderRowUplIndicator) {
    this.rootView = rootView;
    this.itemFrgPreOrderRowPrice = itemFrgPreOrderRowPrice;
    this.itemFrgPreOrderRowProductName = itemFrgPreOrderRowProductName;
    this.itemFrgPreOrderRowQuantityHolder = itemFrgPreOrderRowQuantityHolder;
    this.itemFrgPreOrderRowRecommendedOrder = itemFrgPreOrderRowRecommendedOrder;
    this.itemFrgPreOrderRowUnits = itemFrgPreOrderRowUnits;
    this.itemFrgPreOrderRowUplIndicator = itemFrgPreOrderRowUplIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFrgPreOrderRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFrgPreOrderRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps root as the row view itself rather than the parent; parent
    // must be non-null when attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.item_frg_pre_order_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFrgPreOrderRowBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // A failed check breaks out with id set, skipping the return and reaching the throw below.
    missingId: {
      id = R.id.item_frg_pre_order_row_price;
      TextView itemFrgPreOrderRowPrice = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgPreOrderRowPrice == null) {
        break missingId;
      }

      id = R.id.item_frg_pre_order_row_product_name;
      TextView itemFrgPreOrderRowProductName = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgPreOrderRowProductName == null) {
        break missingId;
      }

      id = R.id.item_frg_pre_order_row_quantity_holder;
      CalcButton itemFrgPreOrderRowQuantityHolder = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgPreOrderRowQuantityHolder == null) {
        break missingId;
      }

      id = R.id.item_frg_pre_order_row_recommended_order;
      TextView itemFrgPreOrderRowRecommendedOrder = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgPreOrderRowRecommendedOrder == null) {
        break missingId;
      }

      id = R.id.item_frg_pre_order_row_units;
      TextView itemFrgPreOrderRowUnits = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgPreOrderRowUnits == null) {
        break missingId;
      }

      id = R.id.item_frg_pre_order_row_upl_indicator;
      ImageView itemFrgPreOrderRowUplIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgPreOrderRowUplIndicator == null) {
        break missingId;
      }

      // All six views were found, so the binding is complete; the root is cast without a lookup
      // because it is the view passed in.
      return new ItemFrgPreOrderRowBinding((LinearLayout) rootView, itemFrgPreOrderRowPrice,
          itemFrgPreOrderRowProductName, itemFrgPreOrderRowQuantityHolder,
          itemFrgPreOrderRowRecommendedOrder, itemFrgPreOrderRowUnits, itemFrgPreOrderRowUplIndicator);
    }
    // Resolves the failing id to its package:id/entry name; for example, a layout lacking only the
    // units view reports item_frg_pre_order_row_units.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
