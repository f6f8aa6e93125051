/*
 * Binds the frg_outlet_details_contact_context_menu layout, a LinearLayout root with two TextView
 * entries, one named for delete and one for edit. inflate builds the tree and passes it to bind,
 * which checks that both entries exist before building the object. Callers can therefore use
 * either field without null checks.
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

public final class FrgOutletDetailsContactContextMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView menuOutletDetailsContactDelete;

  @NonNull
  public final TextView menuOutletDetailsContactEdit;

  private FrgOutletDetailsContactContextMenuBinding(@NonNull LinearLayout rootView,
      @NonNull TextView menuOutletDetailsContactDelete,
      @NonNull TextView menuOutletDetailsContactEdit) {
    this.rootView = rootView;
    this.menuOutletDetailsContactDelete = menuOutletDetailsContactDelete;
    this.menuOutletDetailsContactEdit = menuOutletDetailsContactEdit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgOutletDetailsContactContextMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgOutletDetailsContactContextMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the returned root is the LinearLayout itself; attaching afterwards
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.frg_outlet_details_contact_context_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgOutletDetailsContactContextMenuBinding bind(@NonNull View rootView) {
    int id;
    // The delete entry is checked first, so if both entries are absent the exception names the
    // delete ID.
    missingId: {
      id = R.id.menu_outlet_details_contact_delete;
      TextView menuOutletDetailsContactDelete = ViewBindings.findChildViewById(rootView, id);
      if (menuOutletDetailsContactDelete == null) {
        break missingId;
      }

      id = R.id.menu_outlet_details_contact_edit;
      TextView menuOutletDetailsContactEdit = ViewBindings.findChildViewById(rootView, id);
      if (menuOutletDetailsContactEdit == null) {
        break missingId;
      }

      // The root cast requires the layout's root to be a LinearLayout; another type throws a
      // ClassCastException here.
      return new FrgOutletDetailsContactContextMenuBinding((LinearLayout) rootView,
          menuOutletDetailsContactDelete, menuOutletDetailsContactEdit);
    }
    // Reached only after a break; id still holds the ID that failed, which getResourceName turns
    // into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
