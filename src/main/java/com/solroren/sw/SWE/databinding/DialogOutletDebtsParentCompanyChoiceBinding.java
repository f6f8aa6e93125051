/*
 * Binds the dialog_outlet_debts_parent_company_choice layout, a LinearLayout root with one
 * ListView, to a final field. Both inflate overloads build the tree and hand the root to bind.
 * bind returns the binding when the list view is present and otherwise throws a
 * NullPointerException whose message carries that view's resource name.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class DialogOutletDebtsParentCompanyChoiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Non-null for any constructed binding, because bind returns a binding only after this lookup
   * succeeded.
   */
  @NonNull
  public final ListView outletDebtsParentCompanyChoiceDialogListView;

  private DialogOutletDebtsParentCompanyChoiceBinding(@NonNull LinearLayout rootView,
      @NonNull ListView outletDebtsParentCompanyChoiceDialogListView) {
    this.rootView = rootView;
    this.outletDebtsParentCompanyChoiceDialogListView = outletDebtsParentCompanyChoiceDialogListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOutletDebtsParentCompanyChoiceBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, if any, only supplies layout params during inflation. Attaching happens through
   * addView and only when attachToParent is true, which then requires a non-null parent.
   */
  @NonNull
  public static DialogOutletDebtsParentCompanyChoiceBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_outlet_debts_parent_company_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOutletDebtsParentCompanyChoiceBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // The labelled block is kept even with one required view. On a miss, id already holds this
    // list view's id when control leaves the block.
    missingId: {
      id = R.id.outlet_debts_parent_company_choice_dialog_list_view;
      ListView outletDebtsParentCompanyChoiceDialogListView = ViewBindings.findChildViewById(rootView, id);
      if (outletDebtsParentCompanyChoiceDialogListView == null) {
        break missingId;
      }

      // Reached only when the list view was found. A root that is not a LinearLayout fails here
      // with a ClassCastException.
      return new DialogOutletDebtsParentCompanyChoiceBinding((LinearLayout) rootView,
          outletDebtsParentCompanyChoiceDialogListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix joined to the full resource name that getResourceName
    // returns for the missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
