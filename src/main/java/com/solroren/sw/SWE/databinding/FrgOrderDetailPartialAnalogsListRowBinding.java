/*
 * Binds one partial-analogs list row, whose root is a LinearLayout, to a name text, a quantity
 * holder, the quantity value text and a stock-and-price text. Rows come from inflate, which
 * creates the layout and calls bind, or from bind on a row view that is being reused. bind
 * succeeds only when all four children are present, checking them in the order they are declared;
 * the first one that is missing decides the error message. After that, callers read the public
 * fields instead of calling findViewById.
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

public final class FrgOrderDetailPartialAnalogsListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView frgOrderDetailPartialAnalogName;

  @NonNull
  public final LinearLayout frgOrderDetailPartialAnalogQtyHolder;

  @NonNull
  public final TextView frgOrderDetailPartialAnalogQtyValue;

  @NonNull
  public final TextView frgOrderDetailPartialAnalogStockAndPrice;

  private FrgOrderDetailPartialAnalogsListRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView frgOrderDetailPartialAnalogName,
      @NonNull LinearLayout frgOrderDetailPartialAnalogQtyHolder,
      @NonNull TextView frgOrderDetailPartialAnalogQtyValue,
      @NonNull TextView frgOrderDetailPartialAnalogStockAndPrice) {
    this.rootView = rootView;
    this.frgOrderDetailPartialAnalogName = frgOrderDetailPartialAnalogName;
    this.frgOrderDetailPartialAnalogQtyHolder = frgOrderDetailPartialAnalogQtyHolder;
    this.frgOrderDetailPartialAnalogQtyValue = frgOrderDetailPartialAnalogQtyValue;
    this.frgOrderDetailPartialAnalogStockAndPrice = frgOrderDetailPartialAnalogStockAndPrice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgOrderDetailPartialAnalogsListRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the row with no parent, so layout params from the root tag are not applied until the
    // caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgOrderDetailPartialAnalogsListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater so the returned view is the row root. Attaching is
    // handled by the branch that follows.
    View root = inflater.inflate(R.layout.frg_order_detail_partial_analogs_list_row, parent, false);
    if (attachToParent) {
      // Attaches only when asked. parent must then be a real container for addView to succeed.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgOrderDetailPartialAnalogsListRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id first, so a break carries the id of the view that was not found. Later
    // lookups are skipped.
    missingId: {
      id = R.id.frg_order_detail_partial_analog_name;
      TextView frgOrderDetailPartialAnalogName = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailPartialAnalogName == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_partial_analog_qty_holder;
      // Assigning the result fixes the expected type; a view of a different class under this id
      // fails with ClassCastException, not the missing-id error.
      LinearLayout frgOrderDetailPartialAnalogQtyHolder = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailPartialAnalogQtyHolder == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_partial_analog_qty_value;
      TextView frgOrderDetailPartialAnalogQtyValue = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailPartialAnalogQtyValue == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_partial_analog_stock_and_price;
      TextView frgOrderDetailPartialAnalogStockAndPrice = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailPartialAnalogStockAndPrice == null) {
        break missingId;
      }

      // The constructor arguments follow the field order, and the root is cast to LinearLayout to
      // match getRoot.
      return new FrgOrderDetailPartialAnalogsListRowBinding((LinearLayout) rootView,
          frgOrderDetailPartialAnalogName, frgOrderDetailPartialAnalogQtyHolder,
          frgOrderDetailPartialAnalogQtyValue, frgOrderDetailPartialAnalogStockAndPrice);
    }
    // For example, if the holder is missing, id still holds
    // R.id.frg_order_detail_partial_analog_qty_holder when the message is built, and later lookups
    // never ran.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
