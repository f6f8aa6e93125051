/*
 * Inflates or wraps the item_van_selling_request_ordered_products_row layout and binds five child
 * views, one CalcButton and four TextViews, to public final fields next to a private LinearLayout
 * root. Both inflate overloads call bind, and bind is the only caller of the private constructor,
 * so each instance holds a non-null reference for every field. bind checks the ids one after
 * another and throws a NullPointerException carrying the resource name of the first id it cannot
 * find. A view found under an id but of the wrong class fails with ClassCastException instead.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.numpad.CalcButton;

public final class ItemVanSellingRequestOrderedProductsRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as CalcButton rather than a framework widget, so the view with this id must be that
   * class or a subclass.
   */
  @NonNull
  public final CalcButton itemVanSellingRequestOrderedProductsRowButton;

  @NonNull
  public final TextView itemVanSellingRequestOrderedProductsRowDifference;

  @NonNull
  public final TextView itemVanSellingRequestOrderedProductsRowProdName;

  @NonNull
  public final TextView itemVanSellingRequestOrderedProductsRowVanStock;

  @NonNull
  public final TextView itemVanSellingRequestOrderedProductsRowWarehouseStock;

  private ItemVanSellingRequestOrderedProductsRowBinding(@NonNull LinearLayout rootView,
      @NonNull CalcButton itemVanSellingRequestOrderedProductsRowButton,
      @NonNull TextView itemVanSellingRequestOrderedProductsRowDifference,
      @NonNull TextView itemVanSellingRequestOrderedProductsRowProdName,
      @NonNull TextView itemVanSellingRequestOrderedProductsRowVanStock,
      @NonNull TextView itemVanSellingRequestOrderedProductsRowWarehouseStock) {
    this.rootView = rootView;
    this.itemVanSellingRequestOrderedProductsRowButton = itemVanSellingRequestOrderedProductsRowButton;
    this.itemVanSellingRequestOrderedProductsRowDifference = itemVanSellingRequestOrderedProductsRowDifference;
    this.itemVanSellingRequestOrderedProductsRowProdName = itemVanSellingRequestOrderedProductsRowProdName;
    this.itemVanSellingRequestOrderedProductsRowVanStock = itemVanSellingRequestOrderedProductsRowVanStock;
    this.itemVanSellingRequestOrderedProductsRowWarehouseStock = itemVanSellingRequestOrderedProductsRowWarehouseStock;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVanSellingRequestOrderedProductsRowBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, no layout parameters are taken from a container, and the root is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVanSellingRequestOrderedProductsRowBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so that attaching depends only on the flag checked next.
    View root = inflater.inflate(R.layout.item_van_selling_request_ordered_products_row, parent, false);
    if (attachToParent) {
      // A true flag requires a non-null parent; with null, addView throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVanSellingRequestOrderedProductsRowBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be named in the exception.
    int id;
    // A break lands after this block, where the stored id is turned into a message.
    missingId: {
      id = R.id.item_van_selling_request_ordered_products_row_button;
      // The generic lookup result is checked against CalcButton on assignment. A different view
      // class under this id therefore throws ClassCastException rather than the missing-view
      // exception.
      CalcButton itemVanSellingRequestOrderedProductsRowButton = ViewBindings.findChildViewById(rootView, id);
      if (itemVanSellingRequestOrderedProductsRowButton == null) {
        break missingId;
      }

      id = R.id.item_van_selling_request_ordered_products_row_difference;
      TextView itemVanSellingRequestOrderedProductsRowDifference = ViewBindings.findChildViewById(rootView, id);
      if (itemVanSellingRequestOrderedProductsRowDifference == null) {
        break missingId;
      }

      id = R.id.item_van_selling_request_ordered_products_row_prod_name;
      TextView itemVanSellingRequestOrderedProductsRowProdName = ViewBindings.findChildViewById(rootView, id);
      if (itemVanSellingRequestOrderedProductsRowProdName == null) {
        break missingId;
      }

      id = R.id.item_van_selling_request_ordered_products_row_van_stock;
      TextView itemVanSellingRequestOrderedProductsRowVanStock = ViewBindings.findChildViewById(rootView, id);
      if (itemVanSellingRequestOrderedProductsRowVanStock == null) {
        break missingId;
      }

      id = R.id.item_van_selling_request_ordered_products_row_warehouse_stock;
      TextView itemVanSellingRequestOrderedProductsRowWarehouseStock = ViewBindings.findChildViewById(rootView, id);
      if (itemVanSellingRequestOrderedProductsRowWarehouseStock == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; another root class throws ClassCastException after
      // all five children were found.
      return new ItemVanSellingRequestOrderedProductsRowBinding((LinearLayout) rootView,
          itemVanSellingRequestOrderedProductsRowButton,
          itemVanSellingRequestOrderedProductsRowDifference,
          itemVanSellingRequestOrderedProductsRowProdName,
          itemVanSellingRequestOrderedProductsRowVanStock,
          itemVanSellingRequestOrderedProductsRowWarehouseStock);
    }
    // getResourceName gives the full package:type/entry form, for example one ending in
    // id/item_van_selling_request_ordered_products_row_van_stock when that view was the first
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
