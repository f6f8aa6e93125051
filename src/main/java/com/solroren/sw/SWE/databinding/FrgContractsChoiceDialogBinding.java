/*
 * Binds the frg_contracts_choice_dialog layout, a LinearLayout root with one ListView that the
 * binding exposes. Callers either inflate the layout here, optionally adding it to a parent, or
 * pass an inflated root to bind. Both routes run the same lookup and fail the same way when the
 * list is missing.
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

public final class FrgContractsChoiceDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView frgContractsChoiceDialogList;

  private FrgContractsChoiceDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ListView frgContractsChoiceDialogList) {
    this.rootView = rootView;
    this.frgContractsChoiceDialogList = frgContractsChoiceDialogList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgContractsChoiceDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the returned root is free-standing and the caller
    // must add it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgContractsChoiceDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frg_contracts_choice_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgContractsChoiceDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Only one view is required, so the exception can name only this list's id. A root that is
      // not a LinearLayout fails at the cast below instead.
      id = R.id.frg_contracts_choice_dialog_list;
      ListView frgContractsChoiceDialogList = ViewBindings.findChildViewById(rootView, id);
      if (frgContractsChoiceDialogList == null) {
        break missingId;
      }

      return new FrgContractsChoiceDialogBinding((LinearLayout) rootView,
          frgContractsChoiceDialogList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
