/*
 * Holds typed references to a product-list row's two text views, the confirmed quantity and the
 * product name, under a LinearLayout root. inflate builds the row from its layout and passes it to
 * bind. bind looks up the quantity first and then the name, returning an immutable holder only
 * when both exist. Otherwise it throws a NullPointerException naming the first missing ID.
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

public final class ItemProductsListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemProductsListRowConfirmedQuantity;

  @NonNull
  public final TextView itemProductsListRowProductName;

  private ItemProductsListRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemProductsListRowConfirmedQuantity,
      @NonNull TextView itemProductsListRowProductName) {
    this.rootView = rootView;
    this.itemProductsListRowConfirmedQuantity = itemProductsListRowConfirmedQuantity;
    this.itemProductsListRowProductName = itemProductsListRowProductName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProductsListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductsListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params for the root. attachToRoot is false, so the
    // view joins the parent solely through the addView below.
    View root = inflater.inflate(R.layout.item_products_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductsListRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // A failed lookup breaks out with id set to the ID just tried. If both views are missing, only
    // the confirmed-quantity ID is reported, because it is checked first.
    missingId: {
      id = R.id.item_products_list_row_confirmed_quantity;
      TextView itemProductsListRowConfirmedQuantity = ViewBindings.findChildViewById(rootView, id);
      if (itemProductsListRowConfirmedQuantity == null) {
        break missingId;
      }

      id = R.id.item_products_list_row_product_name;
      TextView itemProductsListRowProductName = ViewBindings.findChildViewById(rootView, id);
      if (itemProductsListRowProductName == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a LinearLayout.
      return new ItemProductsListRowBinding((LinearLayout) rootView,
          itemProductsListRowConfirmedQuantity, itemProductsListRowProductName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
