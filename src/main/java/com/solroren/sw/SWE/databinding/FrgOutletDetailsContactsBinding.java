/*
 * Binds the frg_outlet_details_contacts layout, a FrameLayout root holding a floating add button
 * and a ListViewEmpty list. inflate creates the tree, and bind confirms both children by ID before
 * building the object. If either child is absent, bind throws with that view's resource name.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

public final class FrgOutletDetailsContactsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The button class comes from the imported floatingactionbutton library; the layout element at
   * this ID must be that class for the assignment in bind to succeed.
   */
  @NonNull
  public final FloatingActionButton frgOutletDetailsContactAdd;

  /**
   * ListViewEmpty comes from the app's corelib widgets; bind only checks that a view at this ID
   * exists and can be assigned to that type.
   */
  @NonNull
  public final ListViewEmpty frgOutletDetailsContactList;

  private FrgOutletDetailsContactsBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton frgOutletDetailsContactAdd,
      @NonNull ListViewEmpty frgOutletDetailsContactList) {
    this.rootView = rootView;
    this.frgOutletDetailsContactAdd = frgOutletDetailsContactAdd;
    this.frgOutletDetailsContactList = frgOutletDetailsContactList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgOutletDetailsContactsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgOutletDetailsContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind receives the FrameLayout root itself; attaching by hand requires
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.frg_outlet_details_contacts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgOutletDetailsContactsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.frg_outlet_details_contact_add;
      FloatingActionButton frgOutletDetailsContactAdd = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletDetailsContactAdd == null) {
        break missingId;
      }

      id = R.id.frg_outlet_details_contact_list;
      ListViewEmpty frgOutletDetailsContactList = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletDetailsContactList == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root. The button is looked up before the list, so an
      // absent button is reported before an absent list.
      return new FrgOutletDetailsContactsBinding((FrameLayout) rootView,
          frgOutletDetailsContactAdd, frgOutletDetailsContactList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
