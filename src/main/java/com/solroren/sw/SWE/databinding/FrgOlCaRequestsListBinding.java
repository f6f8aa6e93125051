/*
 * Binds the frg_ol_ca_requests_list layout, whose root is a FrameLayout, to typed fields: a tab
 * layout, a lockable pager, a floating actions menu, its add button and two action buttons. Both
 * inflate overloads end in bind. bind checks all six ids under the root in order and builds the
 * binding only when none is missing; otherwise it throws a NullPointerException naming the first
 * missing id.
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

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.compat.LockableViewPager;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;
import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;
import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

public final class FrgOlCaRequestsListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton frgRequestFabAddCreate;

  @NonNull
  public final FloatingActionButton frgRequestFabAddEdit;

  @NonNull
  public final AddFloatingActionButton frgRequestFabButton;

  @NonNull
  public final FloatingActionsMenu frgRequestFabMenu;

  @NonNull
  public final LockableViewPager frgRequestListPager;

  @NonNull
  public final TabLayout frgRequestListTabLayout;

  /**
   * Private, so only bind creates instances, after it has checked every argument for null. The two
   * FloatingActionButton parameters share a type, so swapping them in a call would compile but
   * expose the wrong button.
   */
  private FrgOlCaRequestsListBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton frgRequestFabAddCreate,
      @NonNull FloatingActionButton frgRequestFabAddEdit,
      @NonNull AddFloatingActionButton frgRequestFabButton,
      @NonNull FloatingActionsMenu frgRequestFabMenu,
      @NonNull LockableViewPager frgRequestListPager, @NonNull TabLayout frgRequestListTabLayout) {
    this.rootView = rootView;
    this.frgRequestFabAddCreate = frgRequestFabAddCreate;
    this.frgRequestFabAddEdit = frgRequestFabAddEdit;
    this.frgRequestFabButton = frgRequestFabButton;
    this.frgRequestFabMenu = frgRequestFabMenu;
    this.frgRequestListPager = frgRequestListPager;
    this.frgRequestListTabLayout = frgRequestListTabLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgOlCaRequestsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgOlCaRequestsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only so that LayoutParams are built for it, and attaches by hand so that root
    // stays the inflated FrameLayout. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.frg_ol_ca_requests_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The cast of rootView to FrameLayout happens only in the return. A missing id is therefore
   * reported before a wrong root type, which is noticed only once all six ids were found.
   */
  @NonNull
  public static FrgOlCaRequestsListBinding bind(@NonNull View rootView) {
    // id keeps the last id tried, so after a break it names the missing view. For example, if the
    // tab layout is absent, the five earlier lookups pass and the message names
    // frg_request_list_tab_layout.
    int id;
    missingId: {
      id = R.id.frg_request_fab_add_create;
      FloatingActionButton frgRequestFabAddCreate = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestFabAddCreate == null) {
        break missingId;
      }

      id = R.id.frg_request_fab_add_edit;
      FloatingActionButton frgRequestFabAddEdit = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestFabAddEdit == null) {
        break missingId;
      }

      id = R.id.frg_request_fab_button;
      AddFloatingActionButton frgRequestFabButton = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestFabButton == null) {
        break missingId;
      }

      id = R.id.frg_request_fab_menu;
      FloatingActionsMenu frgRequestFabMenu = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestFabMenu == null) {
        break missingId;
      }

      id = R.id.frg_request_list_pager;
      LockableViewPager frgRequestListPager = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestListPager == null) {
        break missingId;
      }

      id = R.id.frg_request_list_tab_layout;
      TabLayout frgRequestListTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (frgRequestListTabLayout == null) {
        break missingId;
      }

      return new FrgOlCaRequestsListBinding((FrameLayout) rootView, frgRequestFabAddCreate,
          frgRequestFabAddEdit, frgRequestFabButton, frgRequestFabMenu, frgRequestListPager,
          frgRequestListTabLayout);
    }
    // getResourceName throws Resources.NotFoundException if the id has no name, and that exception
    // then takes the place of the NullPointerException below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
