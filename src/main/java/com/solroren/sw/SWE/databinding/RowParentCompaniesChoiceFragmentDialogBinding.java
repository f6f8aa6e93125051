/*
 * Binds the four TextViews of the row_parent_companies_choice_fragment_dialog layout beneath a
 * RelativeLayout root: address, debt, debt label and name. A binding is made either by inflate,
 * which builds the tree and passes it on, or by bind on an existing view. bind checks the four IDs
 * in a fixed order and throws on the first one absent. The fields are final and set once, so a
 * binding always refers to the single view tree it was made from.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class RowParentCompaniesChoiceFragmentDialogBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the supplied view to RelativeLayout, so a different root type
   * throws ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView rowParentCompaniesChoiceFragmentDialogPcompAddress;

  @NonNull
  public final TextView rowParentCompaniesChoiceFragmentDialogPcompDebt;

  @NonNull
  public final TextView rowParentCompaniesChoiceFragmentDialogPcompDebtLabel;

  @NonNull
  public final TextView rowParentCompaniesChoiceFragmentDialogPcompName;

  /**
   * Private; bind is the only caller and passes views it has already null-checked.
   */
  private RowParentCompaniesChoiceFragmentDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView rowParentCompaniesChoiceFragmentDialogPcompAddress,
      @NonNull TextView rowParentCompaniesChoiceFragmentDialogPcompDebt,
      @NonNull TextView rowParentCompaniesChoiceFragmentDialogPcompDebtLabel,
      @NonNull TextView rowParentCompaniesChoiceFragmentDialogPcompName) {
    this.rootView = rootView;
    this.rowParentCompaniesChoiceFragmentDialogPcompAddress = rowParentCompaniesChoiceFragmentDialogPcompAddress;
    this.rowParentCompaniesChoiceFragmentDialogPcompDebt = rowParentCompaniesChoiceFragmentDialogPcompDebt;
    this.rowParentCompaniesChoiceFragmentDialogPcompDebtLabel = rowParentCompaniesChoiceFragmentDialogPcompDebtLabel;
    this.rowParentCompaniesChoiceFragmentDialogPcompName = rowParentCompaniesChoiceFragmentDialogPcompName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowParentCompaniesChoiceFragmentDialogBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passing a null parent means nothing is attached and the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowParentCompaniesChoiceFragmentDialogBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so it returns the row itself; attaching is done by hand
    // below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.row_parent_companies_choice_fragment_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose tree holds the four IDs, not only one just made by inflate.
   */
  @NonNull
  public static RowParentCompaniesChoiceFragmentDialogBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to report its ID.
    int id;
    missingId: {
      id = R.id.row_parent_companies_choice_fragment_dialog_pcomp_address;
      TextView rowParentCompaniesChoiceFragmentDialogPcompAddress = ViewBindings.findChildViewById(rootView, id);
      if (rowParentCompaniesChoiceFragmentDialogPcompAddress == null) {
        break missingId;
      }

      id = R.id.row_parent_companies_choice_fragment_dialog_pcomp_debt;
      TextView rowParentCompaniesChoiceFragmentDialogPcompDebt = ViewBindings.findChildViewById(rootView, id);
      if (rowParentCompaniesChoiceFragmentDialogPcompDebt == null) {
        break missingId;
      }

      id = R.id.row_parent_companies_choice_fragment_dialog_pcomp_debt_label;
      TextView rowParentCompaniesChoiceFragmentDialogPcompDebtLabel = ViewBindings.findChildViewById(rootView, id);
      if (rowParentCompaniesChoiceFragmentDialogPcompDebtLabel == null) {
        break missingId;
      }

      id = R.id.row_parent_companies_choice_fragment_dialog_pcomp_name;
      TextView rowParentCompaniesChoiceFragmentDialogPcompName = ViewBindings.findChildViewById(rootView, id);
      if (rowParentCompaniesChoiceFragmentDialogPcompName == null) {
        break missingId;
      }

      // All four views share the TextView type, so this call depends on argument order: swapping
      // two would compile and bind the wrong views.
      return new RowParentCompaniesChoiceFragmentDialogBinding((RelativeLayout) rootView,
          rowParentCompaniesChoiceFragmentDialogPcompAddress,
          rowParentCompaniesChoiceFragmentDialogPcompDebt,
          rowParentCompaniesChoiceFragmentDialogPcompDebtLabel,
          rowParentCompaniesChoiceFragmentDialogPcompName);
    }
    // id holds the ID that failed, as it is set before each search; a missing debt label, for
    // example, is reported by the full resource name of
    // row_parent_companies_choice_fragment_dialog_pcomp_debt_label.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
