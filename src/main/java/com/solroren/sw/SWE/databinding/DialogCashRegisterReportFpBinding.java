/*
 * Inflates the dialog_cash_register_report_fp layout, or wraps an existing one, exposing its
 * LinearLayout root and two buttons. Both inflate overloads end in bind, which resolves the
 * buttons in order, from-button first. If a button is missing, bind throws a NullPointerException
 * naming whichever one is first missing, so a returned binding never holds a null button.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class DialogCashRegisterReportFpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton dialogCashRegisterDateFromButton;

  @NonNull
  public final AppCompatButton dialogCashRegisterDateToButton;

  private DialogCashRegisterReportFpBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton dialogCashRegisterDateFromButton,
      @NonNull AppCompatButton dialogCashRegisterDateToButton) {
    this.rootView = rootView;
    this.dialogCashRegisterDateFromButton = dialogCashRegisterDateFromButton;
    this.dialogCashRegisterDateToButton = dialogCashRegisterDateToButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCashRegisterReportFpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCashRegisterReportFpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Inflating with attach false and adding manually
    // keeps the inflated root as the returned view in both cases.
    View root = inflater.inflate(R.layout.dialog_cash_register_report_fp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCashRegisterReportFpBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; `id` holds the one reported when missing.
    int id;
    // Breaking out of this block skips the return and reaches the throw, with id pointing at the
    // lookup that failed. If both buttons are missing, only the from-button id is reported, since
    // lookups stop at the first failure.
    missingId: {
      id = R.id.dialog_cash_register_date_from_button;
      AppCompatButton dialogCashRegisterDateFromButton = ViewBindings.findChildViewById(rootView, id);
      if (dialogCashRegisterDateFromButton == null) {
        break missingId;
      }

      id = R.id.dialog_cash_register_date_to_button;
      AppCompatButton dialogCashRegisterDateToButton = ViewBindings.findChildViewById(rootView, id);
      if (dialogCashRegisterDateToButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new DialogCashRegisterReportFpBinding((LinearLayout) rootView,
          dialogCashRegisterDateFromButton, dialogCashRegisterDateToButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
