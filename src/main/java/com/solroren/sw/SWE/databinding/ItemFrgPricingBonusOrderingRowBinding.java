/*
 * Binds one row of a pricing bonus ordering list. Callers get a binding only through inflate or
 * bind, because the constructor is private. inflate creates the view from the layout and hands it
 * to bind, which looks up four required children by ID in a fixed order and passes them with the
 * root to the constructor. A missing child ends bind with a NullPointerException naming that
 * resource. A root that is not a FrameLayout fails on the cast.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.numpad.CalcButton;

public final class ItemFrgPricingBonusOrderingRowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView itemFrgPricingBonusOrderingRowBonusStockQty;

  @NonNull
  public final CalcButton itemFrgPricingBonusOrderingRowOrderedQtyContainer;

  @NonNull
  public final TextView itemFrgPricingBonusOrderingRowProductName;

  @NonNull
  public final TextView itemFrgPricingBonusOrderingRowStockQty;

  private ItemFrgPricingBonusOrderingRowBinding(@NonNull FrameLayout rootView,
      @NonNull TextView itemFrgPricingBonusOrderingRowBonusStockQty,
      @NonNull CalcButton itemFrgPricingBonusOrderingRowOrderedQtyContainer,
      @NonNull TextView itemFrgPricingBonusOrderingRowProductName,
      @NonNull TextView itemFrgPricingBonusOrderingRowStockQty) {
    this.rootView = rootView;
    this.itemFrgPricingBonusOrderingRowBonusStockQty = itemFrgPricingBonusOrderingRowBonusStockQty;
    this.itemFrgPricingBonusOrderingRowOrderedQtyContainer = itemFrgPricingBonusOrderingRowOrderedQtyContainer;
    this.itemFrgPricingBonusOrderingRowProductName = itemFrgPricingBonusOrderingRowProductName;
    this.itemFrgPricingBonusOrderingRowStockQty = itemFrgPricingBonusOrderingRowStockQty;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFrgPricingBonusOrderingRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFrgPricingBonusOrderingRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches by hand below, so the inflater returns the row's own root rather
    // than the parent. Passing the parent still lets it build matching layout params.
    View root = inflater.inflate(R.layout.item_frg_pricing_bonus_ordering_row, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFrgPricingBonusOrderingRowBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its ID.
    int id;
    missingId: {
      // id is set before each lookup so that, after a break, it still names the view that was not
      // found. For example, if only the product name is absent, id holds
      // item_frg_pricing_bonus_ordering_row_product_name when the block exits.
      id = R.id.item_frg_pricing_bonus_ordering_row_bonus_stock_qty;
      TextView itemFrgPricingBonusOrderingRowBonusStockQty = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgPricingBonusOrderingRowBonusStockQty == null) {
        break missingId;
      }

      id = R.id.item_frg_pricing_bonus_ordering_row_ordered_qty_container;
      CalcButton itemFrgPricingBonusOrderingRowOrderedQtyContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgPricingBonusOrderingRowOrderedQtyContainer == null) {
        break missingId;
      }

      id = R.id.item_frg_pricing_bonus_ordering_row_product_name;
      TextView itemFrgPricingBonusOrderingRowProductName = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgPricingBonusOrderingRowProductName == null) {
        break missingId;
      }

      id = R.id.item_frg_pricing_bonus_ordering_row_stock_qty;
      TextView itemFrgPricingBonusOrderingRowStockQty = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgPricingBonusOrderingRowStockQty == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded. The cast requires the root to be a
      // FrameLayout.
      return new ItemFrgPricingBonusOrderingRowBinding((FrameLayout) rootView,
          itemFrgPricingBonusOrderingRowBonusStockQty, itemFrgPricingBonusOrderingRowOrderedQtyContainer,
          itemFrgPricingBonusOrderingRowProductName, itemFrgPricingBonusOrderingRowStockQty);
    }
    // Turns the numeric ID into its resource name, so the exception message shows the layout's ID
    // rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
