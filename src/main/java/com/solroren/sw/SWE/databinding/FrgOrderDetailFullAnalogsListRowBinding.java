/*
 * Binds one full-analogs list row, whose root is a LinearLayout, to a name text, a quantity
 * holder, its value text and a stock-and-price text. inflate creates the row and hands it to bind.
 * bind looks up the four children in a fixed order and builds the instance only when all of them
 * exist; otherwise it throws, naming the first id it could not find. All fields are final, so a
 * binding stays tied to the one view tree it was built from.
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

public final class FrgOrderDetailFullAnalogsListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView frgOrderDetailFullAnalogName;

  @NonNull
  public final LinearLayout frgOrderDetailFullAnalogQtyHolder;

  @NonNull
  public final TextView frgOrderDetailFullAnalogQtyValue;

  @NonNull
  public final TextView frgOrderDetailFullAnalogStockAndPrice;

  private FrgOrderDetailFullAnalogsListRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView frgOrderDetailFullAnalogName,
      @NonNull LinearLayout frgOrderDetailFullAnalogQtyHolder,
      @NonNull TextView frgOrderDetailFullAnalogQtyValue,
      @NonNull TextView frgOrderDetailFullAnalogStockAndPrice) {
    this.rootView = rootView;
    this.frgOrderDetailFullAnalogName = frgOrderDetailFullAnalogName;
    this.frgOrderDetailFullAnalogQtyHolder = frgOrderDetailFullAnalogQtyHolder;
    this.frgOrderDetailFullAnalogQtyValue = frgOrderDetailFullAnalogQtyValue;
    this.frgOrderDetailFullAnalogStockAndPrice = frgOrderDetailFullAnalogStockAndPrice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgOrderDetailFullAnalogsListRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached row with no parent-based layout params. The caller must add getRoot to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgOrderDetailFullAnalogsListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so root is always the row's own top view rather than the parent.
    View root = inflater.inflate(R.layout.frg_order_detail_full_analogs_list_row, parent, false);
    if (attachToParent) {
      // Adds the row only on request, after inflation. Either way, bind receives the row root.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgOrderDetailFullAnalogsListRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets any failed lookup jump straight to the error code below with id still
    // set to the id that failed.
    missingId: {
      id = R.id.frg_order_detail_full_analog_name;
      TextView frgOrderDetailFullAnalogName = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailFullAnalogName == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_full_analog_qty_holder;
      LinearLayout frgOrderDetailFullAnalogQtyHolder = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailFullAnalogQtyHolder == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_full_analog_qty_value;
      TextView frgOrderDetailFullAnalogQtyValue = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailFullAnalogQtyValue == null) {
        break missingId;
      }

      id = R.id.frg_order_detail_full_analog_stock_and_price;
      TextView frgOrderDetailFullAnalogStockAndPrice = ViewBindings.findChildViewById(rootView, id);
      if (frgOrderDetailFullAnalogStockAndPrice == null) {
        break missingId;
      }

      // The cast needs the row root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FrgOrderDetailFullAnalogsListRowBinding((LinearLayout) rootView,
          frgOrderDetailFullAnalogName, frgOrderDetailFullAnalogQtyHolder,
          frgOrderDetailFullAnalogQtyValue, frgOrderDetailFullAnalogStockAndPrice);
    }
    // For example, if name, holder and value are found but stock-and-price is not, id still holds
    // R.id.frg_order_detail_full_analog_stock_and_price, and the message ends with its resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
