/*
 * Gives typed access to the five child views of the item_payment_row layout, four text views and a
 * LinearLayout, plus its LinearLayout root. Instances come from bind, which a caller can apply to
 * an inflated row or which inflate calls right after inflating the layout. bind resolves the ids
 * in a fixed order and throws on the first missing one, so every field of a built instance refers
 * to a view under the root.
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

public final class ItemPaymentRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemPaymentRowOrdered;

  @NonNull
  public final TextView itemPaymentRowPrice;

  @NonNull
  public final TextView itemPaymentRowProductName;

  @NonNull
  public final TextView itemPaymentRowQuantity;

  @NonNull
  public final LinearLayout itemPaymentRowQuantityContainer;

  /**
   * Arguments are positional and four of them are TextViews, so swapping two in the call from bind
   * would compile and mislabel the fields.
   */
  private ItemPaymentRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemPaymentRowOrdered, @NonNull TextView itemPaymentRowPrice,
      @NonNull TextView itemPaymentRowProductName, @NonNull TextView itemPaymentRowQuantity,
      @NonNull LinearLayout itemPaymentRowQuantityContainer) {
    this.rootView = rootView;
    this.itemPaymentRowOrdered = itemPaymentRowOrdered;
    this.itemPaymentRowPrice = itemPaymentRowPrice;
    this.itemPaymentRowProductName = itemPaymentRowProductName;
    this.itemPaymentRowQuantity = itemPaymentRowQuantity;
    this.itemPaymentRowQuantityContainer = itemPaymentRowQuantityContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPaymentRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPaymentRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the row's own root, which bind needs;
    // parent only supplies layout params here.
    View root = inflater.inflate(R.layout.item_payment_row, parent, false);
    // Attaching is done by hand; with attachToParent true, a null parent makes this call fail.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPaymentRowBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Order matters for reporting: if item_payment_row_ordered and item_payment_row_price are
      // both missing, the exception names item_payment_row_ordered.
      id = R.id.item_payment_row_ordered;
      TextView itemPaymentRowOrdered = ViewBindings.findChildViewById(rootView, id);
      if (itemPaymentRowOrdered == null) {
        break missingId;
      }

      id = R.id.item_payment_row_price;
      TextView itemPaymentRowPrice = ViewBindings.findChildViewById(rootView, id);
      if (itemPaymentRowPrice == null) {
        break missingId;
      }

      id = R.id.item_payment_row_product_name;
      TextView itemPaymentRowProductName = ViewBindings.findChildViewById(rootView, id);
      if (itemPaymentRowProductName == null) {
        break missingId;
      }

      id = R.id.item_payment_row_quantity;
      TextView itemPaymentRowQuantity = ViewBindings.findChildViewById(rootView, id);
      if (itemPaymentRowQuantity == null) {
        break missingId;
      }

      id = R.id.item_payment_row_quantity_container;
      LinearLayout itemPaymentRowQuantityContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemPaymentRowQuantityContainer == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after all five lookups succeed.
      return new ItemPaymentRowBinding((LinearLayout) rootView, itemPaymentRowOrdered,
          itemPaymentRowPrice, itemPaymentRowProductName, itemPaymentRowQuantity,
          itemPaymentRowQuantityContainer);
    }
    // Converts the failing int id into its resource name, so the message names the view rather
    // than giving a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
