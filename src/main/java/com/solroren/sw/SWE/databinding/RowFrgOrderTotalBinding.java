/*
 * Gives typed, null-checked access to the seventeen child views of the row_frg_order_total layout,
 * whose root must be a LinearLayout. Two of the children are CalcButton views from the numpad
 * package, one is a Spinner and one is held only as a plain View. inflate builds the tree and
 * calls bind, and bind resolves every child by ID, throwing on the first one it cannot find. The
 * binding stores only final view references, so none of the row's state lives here; callers read
 * and change the views directly.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.numpad.CalcButton;

public final class RowFrgOrderTotalBinding implements ViewBinding {
  /**
   * Root of the row, returned by getRoot; bind casts the given view to LinearLayout, so any other
   * root type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cvImage;

  /**
   * Typed as CalcButton, so the view found under its ID must be a CalcButton or a subclass, or
   * bind fails with ClassCastException.
   */
  @NonNull
  public final CalcButton itemFrgOrderTotalOrderValueArea;

  @NonNull
  public final TextView itemFrgOrderVisitsLastItemSpacer;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final LinearLayout rowFrgOrderRowIndicatorContainer;

  @NonNull
  public final LinearLayout rowFrgOrderTotalContainer;

  @NonNull
  public final ImageView rowFrgOrderTotalContentIndicator;

  @NonNull
  public final TextView rowFrgOrderTotalDiscountValue;

  @NonNull
  public final ImageView rowFrgOrderTotalInfo;

  @NonNull
  public final ImageView rowFrgOrderTotalLastSoldIndicator;

  @NonNull
  public final TextView rowFrgOrderTotalOrderSum;

  @NonNull
  public final CalcButton rowFrgOrderTotalPriceValueArea;

  @NonNull
  public final TextView rowFrgOrderTotalProductName;

  @NonNull
  public final Spinner rowFrgOrderTotalReturnReasonValueArea;

  /**
   * Typed as plain View, so bind accepts a view of any class under this ID, and callers get only
   * View methods without a cast.
   */
  @NonNull
  public final View rowFrgOrderTotalSelectedIndicator;

  @NonNull
  public final TextView rowFrgOrderTotalStockValue;

  @NonNull
  public final ImageView rowFrgOrderTotalUplIndicator;

  /**
   * Private; only bind calls it, after checking all seventeen views, so each field is non-null
   * from the start.
   */
  private RowFrgOrderTotalBinding(@NonNull LinearLayout rootView, @NonNull CardView cvImage,
      @NonNull CalcButton itemFrgOrderTotalOrderValueArea,
      @NonNull TextView itemFrgOrderVisitsLastItemSpacer, @NonNull ImageView ivImage,
      @NonNull LinearLayout rowFrgOrderRowIndicatorContainer,
      @NonNull LinearLayout rowFrgOrderTotalContainer,
      @NonNull ImageView rowFrgOrderTotalContentIndicator,
      @NonNull TextView rowFrgOrderTotalDiscountValue, @NonNull ImageView rowFrgOrderTotalInfo,
      @NonNull ImageView rowFrgOrderTotalLastSoldIndicator,
      @NonNull TextView rowFrgOrderTotalOrderSum,
      @NonNull CalcButton rowFrgOrderTotalPriceValueArea,
      @NonNull TextView rowFrgOrderTotalProductName,
      @NonNull Spinner rowFrgOrderTotalReturnReasonValueArea,
      @NonNull View rowFrgOrderTotalSelectedIndicator,
      @NonNull TextView rowFrgOrderTotalStockValue, @NonNull ImageView rowFrgOrderTotalUplIndicator) {
    this.rootView = rootView;
    this.cvImage = cvImage;
    this.itemFrgOrderTotalOrderValueArea = itemFrgOrderTotalOrderValueArea;
    this.itemFrgOrderVisitsLastItemSpacer = itemFrgOrderVisitsLastItemSpacer;
    this.ivImage = ivImage;
    this.rowFrgOrderRowIndicatorContainer = rowFrgOrderRowIndicatorContainer;
    this.rowFrgOrderTotalContainer = rowFrgOrderTotalContainer;
    this.rowFrgOrderTotalContentIndicator = rowFrgOrderTotalContentIndicator;
    this.rowFrgOrderTotalDiscountValue = rowFrgOrderTotalDiscountValue;
    this.rowFrgOrderTotalInfo = rowFrgOrderTotalInfo;
    this.rowFrgOrderTotalLastSoldIndicator = rowFrgOrderTotalLastSoldIndicator;
    this.rowFrgOrderTotalOrderSum = rowFrgOrderTotalOrderSum;
    this.rowFrgOrderTotalPriceValueArea = rowFrgOrderTotalPriceValueArea;
    this.rowFrgOrderTotalProductName = rowFrgOrderTotalProductName;
    this.rowFrgOrderTotalReturnReasonValueArea = rowFrgOrderTotalReturnReasonValueArea;
    this.rowFrgOrderTotalSelectedIndicator = rowFrgOrderTotalSelectedIndicator;
    this.rowFrgOrderTotalStockValue = rowFrgOrderTotalStockValue;
    this.rowFrgOrderTotalUplIndicator = rowFrgOrderTotalUplIndicator;
  }

  /**
   * Overrides the ViewBinding method with the narrower LinearLayout type.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowFrgOrderTotalBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing is attached and the root's layout params are not built from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowFrgOrderTotalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here: LayoutInflater would return the parent rather than the row if
    // it attached, and bind needs the row itself, so adding to the parent is done separately.
    View root = inflater.inflate(R.layout.row_frg_order_total, parent, false);
    // The caller must pass a non-null parent whenever attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Needs a root whose tree holds all seventeen IDs; a view inflated elsewhere from this layout
   * can be bound the same way.
   */
  @NonNull
  public static RowFrgOrderTotalBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to report its ID.
    int id;
    missingId: {
      id = R.id.cv_image;
      CardView cvImage = ViewBindings.findChildViewById(rootView, id);
      if (cvImage == null) {
        break missingId;
      }

      id = R.id.item_frg_order_total_order_value_area;
      // The unchecked result of findChildViewById is cast on assignment, so a view of another
      // class under this ID throws ClassCastException rather than being reported as missing.
      CalcButton itemFrgOrderTotalOrderValueArea = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderTotalOrderValueArea == null) {
        break missingId;
      }

      id = R.id.item_frg_order_visits_last_item_spacer;
      TextView itemFrgOrderVisitsLastItemSpacer = ViewBindings.findChildViewById(rootView, id);
      if (itemFrgOrderVisitsLastItemSpacer == null) {
        break missingId;
      }

      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.row_frg_order_row_indicator_container;
      LinearLayout rowFrgOrderRowIndicatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgOrderRowIndicatorContainer == null) {
        break missingId;
      }

      id = R.id.row_frg_order_total_container;
      LinearLayout rowFrgOrderTotalContainer = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgOrderTotalContainer == null) {
        break missingId;
      }

      id = R.id.row_frg_order_total_content_indicator;
      ImageView rowFrgOrderTotalContentIndicator = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgOrderTotalContentIndicator == null) {
        break missingId;
      }

      id = R.id.row_frg_order_total_discount_value;
      TextView rowFrgOrderTotalDiscountValue = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgOrderTotalDiscountValue == null) {
        break missingId;
      }

      id = R.id.row_frg_order_total_info;
      ImageView rowFrgOrderTotalInfo = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgOrderTotalInfo == null) {
        break missingId;
      }

      id = R.id.row_frg_order_total_last_sold_indicator;
      ImageView rowFrgOrderTotalLastSoldIndicator = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgOrderTotalLastSoldIndicator == null) {
        break missingId;
      }

      id = R.id.row_frg_order_total_order_sum;
      TextView rowFrgOrderTotalOrderSum = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgOrderTotalOrderSum == null) {
        break missingId;
      }

      id = R.id.row_frg_order_total_price_value_area;
      CalcButton rowFrgOrderTotalPriceValueArea = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgOrderTotalPriceValueArea == null) {
        break missingId;
      }

      id = R.id.row_frg_order_total_product_name;
      TextView rowFrgOrderTotalProductName = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgOrderTotalProductName == null) {
        break missingId;
      }

      id = R.id.row_frg_order_total_return_reason_value_area;
      Spinner rowFrgOrderTotalReturnReasonValueArea = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgOrderTotalReturnReasonValueArea == null) {
        break missingId;
      }

      id = R.id.row_frg_order_total_selected_indicator;
      // Any View satisfies this lookup, so only absence, not class, can make it fail.
      View rowFrgOrderTotalSelectedIndicator = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgOrderTotalSelectedIndicator == null) {
        break missingId;
      }

      id = R.id.row_frg_order_total_stock_value;
      TextView rowFrgOrderTotalStockValue = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgOrderTotalStockValue == null) {
        break missingId;
      }

      id = R.id.row_frg_order_total_upl_indicator;
      ImageView rowFrgOrderTotalUplIndicator = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgOrderTotalUplIndicator == null) {
        break missingId;
      }

      // All seventeen lookups succeeded. The argument order must match the private constructor's
      // parameters, since many of them share a type and a swap would still compile.
      return new RowFrgOrderTotalBinding((LinearLayout) rootView, cvImage,
          itemFrgOrderTotalOrderValueArea, itemFrgOrderVisitsLastItemSpacer, ivImage,
          rowFrgOrderRowIndicatorContainer, rowFrgOrderTotalContainer,
          rowFrgOrderTotalContentIndicator, rowFrgOrderTotalDiscountValue, rowFrgOrderTotalInfo,
          rowFrgOrderTotalLastSoldIndicator, rowFrgOrderTotalOrderSum,
          rowFrgOrderTotalPriceValueArea, rowFrgOrderTotalProductName,
          rowFrgOrderTotalReturnReasonValueArea, rowFrgOrderTotalSelectedIndicator,
          rowFrgOrderTotalStockValue, rowFrgOrderTotalUplIndicator);
    }
    // id holds the last ID assigned, which is the one that failed; for example, a missing stock
    // view is reported by the full resource name of row_frg_order_total_stock_value.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here rather than returning a partial binding keeps the @NonNull contract on every
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
