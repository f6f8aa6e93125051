/*
 * Wraps the dialog_outlet_dragsort layout so callers reach its cancel and OK buttons and its title
 * text through typed fields instead of repeated view lookups. Either inflate overload builds the
 * view tree and passes it to bind. bind resolves every child by ID and only then calls the private
 * constructor, so any instance it returns holds non-null views. A layout missing one of these IDs
 * fails inside bind, with an exception naming that ID, rather than later when the field is first
 * used.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class DialogOutletDragsortBinding implements ViewBinding {
  /**
   * Private, but returned by getRoot typed as LinearLayout, so callers get the concrete layout
   * type without a cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final AppCompatButton btnOk;

  @NonNull
  public final TextView dialogRoutesTitle;

  private DialogOutletDragsortBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnCancel, @NonNull AppCompatButton btnOk,
      @NonNull TextView dialogRoutesTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.dialogRoutesTitle = dialogRoutesTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOutletDragsortBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for a detached view, such as a dialog body: there is no parent, so the root
    // keeps only the layout params the layout itself declares.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOutletDragsortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so it can supply layout params for the root,
    // while attaching is left to the flag below; parent must be non-null whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.dialog_outlet_dragsort, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOutletDragsortBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still holding the ID that was not found;
    // for example, a missing btn_ok leaves id equal to R.id.btn_ok, and the message names that
    // entry.
    missingId: {
      id = R.id.btn_cancel;
      AppCompatButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      AppCompatButton btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.dialog_routes_title;
      TextView dialogRoutesTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogRoutesTitle == null) {
        break missingId;
      }

      return new DialogOutletDragsortBinding((LinearLayout) rootView, btnCancel, btnOk,
          dialogRoutesTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
