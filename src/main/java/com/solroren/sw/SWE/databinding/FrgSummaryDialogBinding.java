/*
 * Binds the frg_summary_dialog layout, whose LinearLayout root holds a ListView, an
 * AppCompatButton and a TextView, to typed final fields. Inflation always ends in bind, which
 * looks up the three children in list, button, title order and throws on the first one that is
 * absent, so a returned binding holds no null view.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgSummaryDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView frgSummaryDialogList;

  @NonNull
  public final AppCompatButton frgSummaryDialogOk;

  @NonNull
  public final TextView frgSummaryDialogTitle;

  private FrgSummaryDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ListView frgSummaryDialogList, @NonNull AppCompatButton frgSummaryDialogOk,
      @NonNull TextView frgSummaryDialogTitle) {
    this.rootView = rootView;
    this.frgSummaryDialogList = frgSummaryDialogList;
    this.frgSummaryDialogOk = frgSummaryDialogOk;
    this.frgSummaryDialogTitle = frgSummaryDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgSummaryDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgSummaryDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only so that layout params can be made from it; attaching to it waits for
    // the explicit addView below.
    View root = inflater.inflate(R.layout.frg_summary_dialog, parent, false);
    // Precondition: attachToParent true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgSummaryDialogBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out of this labeled block, leaving id set to the lookup that failed.
    missingId: {
      id = R.id.frg_summary_dialog_list;
      ListView frgSummaryDialogList = ViewBindings.findChildViewById(rootView, id);
      if (frgSummaryDialogList == null) {
        break missingId;
      }

      id = R.id.frg_summary_dialog_ok;
      AppCompatButton frgSummaryDialogOk = ViewBindings.findChildViewById(rootView, id);
      if (frgSummaryDialogOk == null) {
        break missingId;
      }

      id = R.id.frg_summary_dialog_title;
      TextView frgSummaryDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (frgSummaryDialogTitle == null) {
        break missingId;
      }

      return new FrgSummaryDialogBinding((LinearLayout) rootView, frgSummaryDialogList,
          frgSummaryDialogOk, frgSummaryDialogTitle);
    }
    // Example: the list is found but the button is missing, so id is R.id.frg_summary_dialog_ok
    // and the title is never looked up; the message gives the button's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
