/*
 * Binds the act_invoices_list layout, which has a RelativeLayout root, to typed references for
 * eight views. inflate creates the tree from R.layout.act_invoices_list and then calls bind, which
 * resolves each id in turn. If any id is absent, bind throws an exception naming it and returns
 * nothing.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

/**
 * Views that carry no content, the Space and the three plain View dividers, are still required, so
 * a layout that drops any of them fails to bind.
 */
public final class ActInvoicesListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Space center;

  /**
   * Typed as plain View, so any widget class with this id satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final TextView itemOutletInvoiceDateValue;

  @NonNull
  public final TextView itemOutletInvoiceReturnedValue;

  @NonNull
  public final TextView itemOutletInvoiceSellingValue;

  @NonNull
  public final TextView itemOutletInvoiceShippedValue;

  /**
   * The four invoice TextViews sit next to each other in this list, so their order matters:
   * exchanging two would still compile but bind the wrong views.
   */
  private ActInvoicesListBinding(@NonNull RelativeLayout rootView, @NonNull Space center,
      @NonNull View divider, @NonNull View divider1, @NonNull View divider2,
      @NonNull TextView itemOutletInvoiceDateValue, @NonNull TextView itemOutletInvoiceReturnedValue,
      @NonNull TextView itemOutletInvoiceSellingValue,
      @NonNull TextView itemOutletInvoiceShippedValue) {
    this.rootView = rootView;
    this.center = center;
    this.divider = divider;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.itemOutletInvoiceDateValue = itemOutletInvoiceDateValue;
    this.itemOutletInvoiceReturnedValue = itemOutletInvoiceReturnedValue;
    this.itemOutletInvoiceSellingValue = itemOutletInvoiceSellingValue;
    this.itemOutletInvoiceShippedValue = itemOutletInvoiceShippedValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActInvoicesListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActInvoicesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater size the root for that parent while
    // leaving the attach decision to the flag.
    View root = inflater.inflate(R.layout.act_invoices_list, parent, false);
    // If the flag is true, parent must not be null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActInvoicesListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so when a break lands after this block it holds the id of
    // the first absent view. For example, a missing divider_1 stops the lookups after center and
    // divider, and the message names divider_1.
    missingId: {
      id = R.id.center;
      Space center = ViewBindings.findChildViewById(rootView, id);
      if (center == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider_1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider_2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.item_outlet_invoice_date_value;
      TextView itemOutletInvoiceDateValue = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletInvoiceDateValue == null) {
        break missingId;
      }

      id = R.id.item_outlet_invoice_returned_value;
      TextView itemOutletInvoiceReturnedValue = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletInvoiceReturnedValue == null) {
        break missingId;
      }

      id = R.id.item_outlet_invoice_selling_value;
      TextView itemOutletInvoiceSellingValue = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletInvoiceSellingValue == null) {
        break missingId;
      }

      id = R.id.item_outlet_invoice_shipped_value;
      TextView itemOutletInvoiceShippedValue = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletInvoiceShippedValue == null) {
        break missingId;
      }

      // Reached only when all eight views were found; the cast requires the root to be a
      // RelativeLayout.
      return new ActInvoicesListBinding((RelativeLayout) rootView, center, divider, divider1,
          divider2, itemOutletInvoiceDateValue, itemOutletInvoiceReturnedValue,
          itemOutletInvoiceSellingValue, itemOutletInvoiceShippedValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The resource name makes the error name the missing view instead of a bare number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
