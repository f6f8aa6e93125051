/*
 * Binds the frg_contracts_decline_dialog layout, exposing its comment EditText and its ListView
 * beside the LinearLayout root. The inflate overloads build the view tree and pass the root to
 * bind, which finds each required child by id in a fixed order and throws when one is absent. As a
 * result, a returned binding always holds both views.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgContractsDeclineDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText frgContractsDeclineDialogComment;

  @NonNull
  public final ListView frgContractsDeclineDialogList;

  private FrgContractsDeclineDialogBinding(@NonNull LinearLayout rootView,
      @NonNull EditText frgContractsDeclineDialogComment,
      @NonNull ListView frgContractsDeclineDialogList) {
    this.rootView = rootView;
    this.frgContractsDeclineDialogComment = frgContractsDeclineDialogComment;
    this.frgContractsDeclineDialogList = frgContractsDeclineDialogList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgContractsDeclineDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout parameters are not created from a container, so the
    // caller must supply them when adding the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgContractsDeclineDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frg_contracts_decline_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgContractsDeclineDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The comment field is checked first and the list second, and id records whichever lookup
      // failed. For example, a layout with the comment but no list produces a message naming the
      // list id.
      id = R.id.frg_contracts_decline_dialog_comment;
      EditText frgContractsDeclineDialogComment = ViewBindings.findChildViewById(rootView, id);
      if (frgContractsDeclineDialogComment == null) {
        break missingId;
      }

      id = R.id.frg_contracts_decline_dialog_list;
      ListView frgContractsDeclineDialogList = ViewBindings.findChildViewById(rootView, id);
      if (frgContractsDeclineDialogList == null) {
        break missingId;
      }

      return new FrgContractsDeclineDialogBinding((LinearLayout) rootView,
          frgContractsDeclineDialogComment, frgContractsDeclineDialogList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
