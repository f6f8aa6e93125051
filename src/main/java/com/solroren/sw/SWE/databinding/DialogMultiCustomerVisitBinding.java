/*
 * Binds the dialog_multi_customer_visit layout, a LinearLayout root holding a RadioGroup and two
 * AppCompatButtons, to final fields. Both inflate overloads end in bind. bind looks up the three
 * children and either returns a fully populated binding or throws a NullPointerException naming
 * the first missing id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class DialogMultiCustomerVisitBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioGroup customersRadioGroup;

  @NonNull
  public final AppCompatButton dialogCustomerButtonCancel;

  @NonNull
  public final AppCompatButton dialogCustomerButtonOk;

  /**
   * Called only from bind after all three views were found, so none of these fields is ever null.
   */
  private DialogMultiCustomerVisitBinding(@NonNull LinearLayout rootView,
      @NonNull RadioGroup customersRadioGroup,
      @NonNull AppCompatButton dialogCustomerButtonCancel,
      @NonNull AppCompatButton dialogCustomerButtonOk) {
    this.rootView = rootView;
    this.customersRadioGroup = customersRadioGroup;
    this.dialogCustomerButtonCancel = dialogCustomerButtonCancel;
    this.dialogCustomerButtonOk = dialogCustomerButtonOk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMultiCustomerVisitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout params during inflation. Attaching is a separate addView,
   * which needs a non-null parent whenever attachToParent is true.
   */
  @NonNull
  public static DialogMultiCustomerVisitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_multi_customer_visit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMultiCustomerVisitBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The lookups follow the alphabetical order of the ids. If both buttons were absent, only
      // the cancel button's id would be reported, because it is checked first.
      id = R.id.customers_radio_group;
      RadioGroup customersRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (customersRadioGroup == null) {
        break missingId;
      }

      id = R.id.dialog_customer_button_cancel;
      AppCompatButton dialogCustomerButtonCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogCustomerButtonCancel == null) {
        break missingId;
      }

      id = R.id.dialog_customer_button_ok;
      AppCompatButton dialogCustomerButtonOk = ViewBindings.findChildViewById(rootView, id);
      if (dialogCustomerButtonOk == null) {
        break missingId;
      }

      // The LinearLayout cast comes after the lookups, so a root of another type passes them and
      // then fails with a ClassCastException.
      return new DialogMultiCustomerVisitBinding((LinearLayout) rootView, customersRadioGroup,
          dialogCustomerButtonCancel, dialogCustomerButtonOk);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
