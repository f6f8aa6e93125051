/*
 * Binds the views of the item_warehouse_row layout to typed fields so a caller can reach the row's
 * images, texts and CalcButton children without its own lookups. Either inflate overload turns the
 * layout into a view tree and hands its root to bind, which looks up all eight required children
 * by id and then builds the instance through the private constructor. bind can also be called on a
 * row inflated elsewhere. Once built, the object holds final references and does no further work.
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

public final class ItemWarehouseRowBinding implements ViewBinding {
  /**
   * The root is held under its concrete LinearLayout type, which bind gets by casting the view it
   * was given, so getRoot needs no cast at the call site.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView holderItemWarehouseInfo;

  @NonNull
  public final CalcButton itemWarehouseRowBalanceVan;

  @NonNull
  public final CalcButton itemWarehouseRowBalanceWarehouse;

  @NonNull
  public final TextView itemWarehouseRowInitBalance;

  @NonNull
  public final CalcButton itemWarehouseRowOrder;

  @NonNull
  public final TextView itemWarehouseRowProductName;

  @NonNull
  public final LinearLayout itemWarehouseRowTextHolder;

  @NonNull
  public final ImageView itemWarehouseRowUplImage;

  /**
   * Private, so instances only come from bind, after every child has been found non-null; the
   * fields are final and never reassigned.
   */
  private ItemWarehouseRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView holderItemWarehouseInfo, @NonNull CalcButton itemWarehouseRowBalanceVan,
      @NonNull CalcButton itemWarehouseRowBalanceWarehouse,
      @NonNull TextView itemWarehouseRowInitBalance, @NonNull CalcButton itemWarehouseRowOrder,
      @NonNull TextView itemWarehouseRowProductName, @NonNull LinearLayout itemWarehouseRowTextHolder,
      @NonNull ImageView itemWarehouseRowUplImage) {
    this.rootView = rootView;
    this.holderItemWarehouseInfo = holderItemWarehouseInfo;
    this.itemWarehouseRowBalanceVan = itemWarehouseRowBalanceVan;
    this.itemWarehouseRowBalanceWarehouse = itemWarehouseRowBalanceWarehouse;
    this.itemWarehouseRowInitBalance = itemWarehouseRowInitBalance;
    this.itemWarehouseRowOrder = itemWarehouseRowOrder;
    this.itemWarehouseRowProductName = itemWarehouseRowProductName;
    this.itemWarehouseRowTextHolder = itemWarehouseRowTextHolder;
    this.itemWarehouseRowUplImage = itemWarehouseRowUplImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWarehouseRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root's layout params are not resolved against any parent,
    // and the root stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWarehouseRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root rather than the parent, which bind
    // needs because it casts its argument to LinearLayout; passing parent still lets the root's
    // layout params be built for that parent type.
    View root = inflater.inflate(R.layout.item_warehouse_row, parent, false);
    // When attachToParent is true, parent must be non-null, since it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWarehouseRowBinding bind(@NonNull View rootView) {
    // On the first missing child, break out with its id for the error below.
    int id;
    missingId: {
      id = R.id.holder_item_warehouse_info;
      ImageView holderItemWarehouseInfo = ViewBindings.findChildViewById(rootView, id);
      if (holderItemWarehouseInfo == null) {
        break missingId;
      }

      id = R.id.item_warehouse_row_balance_van;
      CalcButton itemWarehouseRowBalanceVan = ViewBindings.findChildViewById(rootView, id);
      if (itemWarehouseRowBalanceVan == null) {
        break missingId;
      }

      id = R.id.item_warehouse_row_balance_warehouse;
      CalcButton itemWarehouseRowBalanceWarehouse = ViewBindings.findChildViewById(rootView, id);
      if (itemWarehouseRowBalanceWarehouse == null) {
        break missingId;
      }

      id = R.id.item_warehouse_row_init_balance;
      TextView itemWarehouseRowInitBalance = ViewBindings.findChildViewById(rootView, id);
      if (itemWarehouseRowInitBalance == null) {
        break missingId;
      }

      id = R.id.item_warehouse_row_order;
      CalcButton itemWarehouseRowOrder = ViewBindings.findChildViewById(rootView, id);
      if (itemWarehouseRowOrder == null) {
        break missingId;
      }

      id = R.id.item_warehouse_row_product_name;
      TextView itemWarehouseRowProductName = ViewBindings.findChildViewById(rootView, id);
      if (itemWarehouseRowProductName == null) {
        break missingId;
      }

      id = R.id.item_warehouse_row_text_holder;
      LinearLayout itemWarehouseRowTextHolder = ViewBindings.findChildViewById(rootView, id);
      if (itemWarehouseRowTextHolder == null) {
        break missingId;
      }

      id = R.id.item_warehouse_row_upl_image;
      ImageView itemWarehouseRowUplImage = ViewBindings.findChildViewById(rootView, id);
      if (itemWarehouseRowUplImage == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned non-null; the cast throws ClassCastException
      // if rootView is not a LinearLayout.
      return new ItemWarehouseRowBinding((LinearLayout) rootView, holderItemWarehouseInfo,
          itemWarehouseRowBalanceVan, itemWarehouseRowBalanceWarehouse, itemWarehouseRowInitBalance,
          itemWarehouseRowOrder, itemWarehouseRowProductName, itemWarehouseRowTextHolder,
          itemWarehouseRowUplImage);
    }
    // id still holds the lookup that failed, so if two children are missing, only the earlier one
    // in check order is reported; e.g. a missing item_warehouse_row_order passes the four earlier
    // checks and yields a message ending in :id/item_warehouse_row_order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
