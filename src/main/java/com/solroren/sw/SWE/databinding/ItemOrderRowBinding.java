/*
 * Binds an order row whose root is a LinearLayout, holding a divider view and three TextViews for
 * the name, quantity and sum. Callers obtain a holder either by inflating the row layout or by
 * passing an existing row view to bind. bind checks the four IDs in that order and throws on the
 * first one that is absent.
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

public final class ItemOrderRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView tvOrderRow1Name;

  @NonNull
  public final TextView tvOrderRow1Qty;

  @NonNull
  public final TextView tvOrderRow1Sum;

  private ItemOrderRowBinding(@NonNull LinearLayout rootView, @NonNull View divider,
      @NonNull TextView tvOrderRow1Name, @NonNull TextView tvOrderRow1Qty,
      @NonNull TextView tvOrderRow1Sum) {
    this.rootView = rootView;
    this.divider = divider;
    this.tvOrderRow1Name = tvOrderRow1Name;
    this.tvOrderRow1Qty = tvOrderRow1Qty;
    this.tvOrderRow1Sum = tvOrderRow1Sum;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOrderRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Using a null parent means the root's own layout_ attributes get no parent to build params
    // from, so whoever adds the view later must supply params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOrderRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_order_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOrderRowBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.divider;
      // The divider is kept as a plain View, so any view class carrying this ID satisfies the
      // lookup.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.tv_order_row1_name;
      TextView tvOrderRow1Name = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderRow1Name == null) {
        break missingId;
      }

      id = R.id.tv_order_row1_qty;
      TextView tvOrderRow1Qty = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderRow1Qty == null) {
        break missingId;
      }

      id = R.id.tv_order_row1_sum;
      TextView tvOrderRow1Sum = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderRow1Sum == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed; otherwise a ClassCastException
      // is thrown even though every child was found.
      return new ItemOrderRowBinding((LinearLayout) rootView, divider, tvOrderRow1Name,
          tvOrderRow1Qty, tvOrderRow1Sum);
    }
    // For example, if the quantity TextView is absent, id was last set to tv_order_row1_qty, and
    // that resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
