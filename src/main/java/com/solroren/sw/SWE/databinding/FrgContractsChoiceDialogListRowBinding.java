/*
 * Binds one row of the frg_contracts_choice_dialog_list_row layout, which holds a name TextView
 * and a state TextView under a LinearLayout root. Either inflate overload creates the row and
 * delegates to bind, which can also be called directly on an existing row view. The resulting
 * binding cannot be changed and references exactly the views found.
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

public final class FrgContractsChoiceDialogListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView frgContractsChoiceDialogRowName;

  @NonNull
  public final TextView frgContractsChoiceDialogRowState;

  private FrgContractsChoiceDialogListRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView frgContractsChoiceDialogRowName,
      @NonNull TextView frgContractsChoiceDialogRowState) {
    this.rootView = rootView;
    this.frgContractsChoiceDialogRowName = frgContractsChoiceDialogRowName;
    this.frgContractsChoiceDialogRowState = frgContractsChoiceDialogRowState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgContractsChoiceDialogListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgContractsChoiceDialogListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout parameters. The row is added below only
    // when attachToParent is set, so a caller that attaches the row elsewhere passes false.
    View root = inflater.inflate(R.layout.frg_contracts_choice_dialog_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgContractsChoiceDialogListRowBinding bind(@NonNull View rootView) {
    int id;
    // The name is looked up before the state. If both are missing, only the name id reaches the
    // message, because the first failed lookup leaves the block with id still holding that value.
    missingId: {
      id = R.id.frg_contracts_choice_dialog_row_name;
      TextView frgContractsChoiceDialogRowName = ViewBindings.findChildViewById(rootView, id);
      if (frgContractsChoiceDialogRowName == null) {
        break missingId;
      }

      id = R.id.frg_contracts_choice_dialog_row_state;
      TextView frgContractsChoiceDialogRowState = ViewBindings.findChildViewById(rootView, id);
      if (frgContractsChoiceDialogRowState == null) {
        break missingId;
      }

      return new FrgContractsChoiceDialogListRowBinding((LinearLayout) rootView,
          frgContractsChoiceDialogRowName, frgContractsChoiceDialogRowState);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
