/*
 * Inflates the dialog_discount_new layout, or wraps an existing one, exposing its RelativeLayout
 * root and five children: a NumberPickerPropertyWidget, a title TextView, two buttons and a
 * divider. Both inflate overloads pass the view to bind, which looks the children up one by one.
 * bind throws a NullPointerException naming the first id it cannot find, so every field of a
 * returned binding is non-null.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.NumberPickerPropertyWidget;

public final class DialogDiscountNewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final NumberPickerPropertyWidget dialogDiscountDiscount;

  @NonNull
  public final AppCompatButton dialogDiscountNo;

  @NonNull
  public final TextView dialogDiscountTitle;

  @NonNull
  public final AppCompatButton dialogDiscountYes;

  /**
   * Typed as a plain View, so any view carrying the divider id satisfies the lookup.
   */
  @NonNull
  public final View divider;

  private DialogDiscountNewBinding(@NonNull RelativeLayout rootView,
      @NonNull NumberPickerPropertyWidget dialogDiscountDiscount,
      @NonNull AppCompatButton dialogDiscountNo, @NonNull TextView dialogDiscountTitle,
      @NonNull AppCompatButton dialogDiscountYes, @NonNull View divider) {
    this.rootView = rootView;
    this.dialogDiscountDiscount = dialogDiscountDiscount;
    this.dialogDiscountNo = dialogDiscountNo;
    this.dialogDiscountTitle = dialogDiscountTitle;
    this.dialogDiscountYes = dialogDiscountYes;
    this.divider = divider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDiscountNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDiscountNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false while still passing the parent yields layout params from the
    // parent without attaching; addView below attaches only when asked.
    View root = inflater.inflate(R.layout.dialog_discount_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDiscountNewBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; `id` holds the one reported when missing.
    int id;
    // Lookups run in field order and stop at the first failure, jumping past the return to the
    // throw. For example, if the title is missing, id already holds dialog_discount_title, and the
    // yes button and divider are never looked up.
    missingId: {
      id = R.id.dialog_discount_discount;
      NumberPickerPropertyWidget dialogDiscountDiscount = ViewBindings.findChildViewById(rootView, id);
      if (dialogDiscountDiscount == null) {
        break missingId;
      }

      id = R.id.dialog_discount_no;
      AppCompatButton dialogDiscountNo = ViewBindings.findChildViewById(rootView, id);
      if (dialogDiscountNo == null) {
        break missingId;
      }

      id = R.id.dialog_discount_title;
      TextView dialogDiscountTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogDiscountTitle == null) {
        break missingId;
      }

      id = R.id.dialog_discount_yes;
      AppCompatButton dialogDiscountYes = ViewBindings.findChildViewById(rootView, id);
      if (dialogDiscountYes == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout.
      return new DialogDiscountNewBinding((RelativeLayout) rootView, dialogDiscountDiscount,
          dialogDiscountNo, dialogDiscountTitle, dialogDiscountYes, divider);
    }
    // getResourceName converts the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
