/*
 * Binds one row of the frg_contracts_decline_dialog_item_row layout, a RelativeLayout root with a
 * TextView and a CheckBox. Rows are created through either inflate overload or by calling bind on
 * an existing row view. bind checks both children and builds the binding only when both are found,
 * so its public fields are never null.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgContractsDeclineDialogItemRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView frgContractsDeclineDialogItemText;

  @NonNull
  public final CheckBox frgContractsDeclineReasonCheckboxLabel;

  private FrgContractsDeclineDialogItemRowBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView frgContractsDeclineDialogItemText,
      @NonNull CheckBox frgContractsDeclineReasonCheckboxLabel) {
    this.rootView = rootView;
    this.frgContractsDeclineDialogItemText = frgContractsDeclineDialogItemText;
    this.frgContractsDeclineReasonCheckboxLabel = frgContractsDeclineReasonCheckboxLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgContractsDeclineDialogItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgContractsDeclineDialogItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the view by itself. When attachToParent is true, the root is added
    // with addView, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.frg_contracts_decline_dialog_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgContractsDeclineDialogItemRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in a fixed order, the text view first and the checkbox second.
      id = R.id.frg_contracts_decline_dialog_item_text;
      TextView frgContractsDeclineDialogItemText = ViewBindings.findChildViewById(rootView, id);
      if (frgContractsDeclineDialogItemText == null) {
        break missingId;
      }

      // This line is reached only when the text view was found, so a failure here always reports
      // the checkbox id.
      id = R.id.frg_contracts_decline_reason_checkbox_label;
      CheckBox frgContractsDeclineReasonCheckboxLabel = ViewBindings.findChildViewById(rootView, id);
      if (frgContractsDeclineReasonCheckboxLabel == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so a layout whose root is another type throws
      // ClassCastException here rather than the NullPointerException below.
      return new FrgContractsDeclineDialogItemRowBinding((RelativeLayout) rootView,
          frgContractsDeclineDialogItemText, frgContractsDeclineReasonCheckboxLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
