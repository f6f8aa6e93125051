/*
 * Binds the dialog_edit_outlet_routes_membership layout: a LinearLayout root holding cancel and OK
 * buttons, a title TextView and a ListView. Both inflate overloads delegate to bind, which checks
 * the four children in the order the fields are declared. It either builds the binding or throws
 * for the first child it cannot find. bind can also be called on its own with a view inflated
 * elsewhere, provided the root is a LinearLayout.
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

public final class DialogEditOutletRoutesMembershipBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final AppCompatButton btnOk;

  @NonNull
  public final TextView dialogRoutesMembershipTitle;

  @NonNull
  public final ListView listView;

  private DialogEditOutletRoutesMembershipBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnCancel, @NonNull AppCompatButton btnOk,
      @NonNull TextView dialogRoutesMembershipTitle, @NonNull ListView listView) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.dialogRoutesMembershipTitle = dialogRoutesMembershipTitle;
    this.listView = listView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditOutletRoutesMembershipBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the view is not attached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditOutletRoutesMembershipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_edit_outlet_routes_membership, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent fails here, since addView is called on parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditOutletRoutesMembershipBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      // btn_cancel is checked before btn_ok, so a layout lacking both buttons reports btn_cancel.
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

      id = R.id.dialog_routes_membership_title;
      TextView dialogRoutesMembershipTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogRoutesMembershipTitle == null) {
        break missingId;
      }

      id = R.id.list_view;
      // The lookup is generic, so the view with id list_view must be a ListView or a subclass; any
      // other type fails with ClassCastException at this assignment rather than with the
      // missing-view error.
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // Only reached when every lookup above returned non-null, which is what lets all four fields
      // be marked NonNull.
      return new DialogEditOutletRoutesMembershipBinding((LinearLayout) rootView, btnCancel, btnOk,
          dialogRoutesMembershipTitle, listView);
    }
    // id still holds the id of the lookup that broke out, so the name resolved here is that of the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
