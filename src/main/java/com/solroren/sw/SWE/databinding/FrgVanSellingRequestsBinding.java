/*
 * Gives typed access to the frg_van_selling_requests layout: a RelativeLayout root holding a
 * ListViewEmpty list, a FrameLayout, a FloatingActionsMenu, three FloatingActionButtons and a
 * plain View. inflate builds the tree from the layout resource and delegates to bind. bind finds
 * the seven children by id in declaration order and stops at the first one not found. The
 * resulting object only stores the references and adds no behavior to the views.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;
import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

public final class FrgVanSellingRequestsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as a plain View, so callers get no widget-specific methods on it without a cast.
   */
  @NonNull
  public final View frgVanSellingCancel;

  @NonNull
  public final FloatingActionButton frgVanSellingRequestAdd;

  @NonNull
  public final FloatingActionButton frgVanSellingRequestAdjustment;

  @NonNull
  public final ListViewEmpty frgVanSellingRequestList;

  @NonNull
  public final FloatingActionsMenu frgVanSellingRequestMenu;

  @NonNull
  public final FloatingActionButton frgVanSellingRequestReturn;

  @NonNull
  public final FrameLayout frgVanSellingRequestsFab;

  private FrgVanSellingRequestsBinding(@NonNull RelativeLayout rootView,
      @NonNull View frgVanSellingCancel, @NonNull FloatingActionButton frgVanSellingRequestAdd,
      @NonNull FloatingActionButton frgVanSellingRequestAdjustment,
      @NonNull ListViewEmpty frgVanSellingRequestList,
      @NonNull FloatingActionsMenu frgVanSellingRequestMenu,
      @NonNull FloatingActionButton frgVanSellingRequestReturn,
      @NonNull FrameLayout frgVanSellingRequestsFab) {
    this.rootView = rootView;
    this.frgVanSellingCancel = frgVanSellingCancel;
    this.frgVanSellingRequestAdd = frgVanSellingRequestAdd;
    this.frgVanSellingRequestAdjustment = frgVanSellingRequestAdjustment;
    this.frgVanSellingRequestList = frgVanSellingRequestList;
    this.frgVanSellingRequestMenu = frgVanSellingRequestMenu;
    this.frgVanSellingRequestReturn = frgVanSellingRequestReturn;
    this.frgVanSellingRequestsFab = frgVanSellingRequestsFab;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgVanSellingRequestsBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgVanSellingRequestsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater give the root layout params for
    // that parent while still returning the root itself. The separate addView then attaches it,
    // and throws NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.frg_van_selling_requests, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgVanSellingRequestsBinding bind(@NonNull View rootView) {
    // Looks up each required child in order and reports the first one that is missing.
    int id;
    // Lookups run in the same order as the constructor's parameters. A missing view breaks out
    // here with id left at that view's id, so only the first absence is reported even when several
    // views are missing. For instance, a layout lacking both the menu and the FAB frame reports
    // frg_van_selling_request_menu.
    missingId: {
      id = R.id.frg_van_selling_cancel;
      View frgVanSellingCancel = ViewBindings.findChildViewById(rootView, id);
      if (frgVanSellingCancel == null) {
        break missingId;
      }

      id = R.id.frg_van_selling_request_add;
      FloatingActionButton frgVanSellingRequestAdd = ViewBindings.findChildViewById(rootView, id);
      if (frgVanSellingRequestAdd == null) {
        break missingId;
      }

      id = R.id.frg_van_selling_request_adjustment;
      FloatingActionButton frgVanSellingRequestAdjustment = ViewBindings.findChildViewById(rootView, id);
      if (frgVanSellingRequestAdjustment == null) {
        break missingId;
      }

      id = R.id.frg_van_selling_request_list;
      ListViewEmpty frgVanSellingRequestList = ViewBindings.findChildViewById(rootView, id);
      if (frgVanSellingRequestList == null) {
        break missingId;
      }

      id = R.id.frg_van_selling_request_menu;
      FloatingActionsMenu frgVanSellingRequestMenu = ViewBindings.findChildViewById(rootView, id);
      if (frgVanSellingRequestMenu == null) {
        break missingId;
      }

      id = R.id.frg_van_selling_request_return;
      FloatingActionButton frgVanSellingRequestReturn = ViewBindings.findChildViewById(rootView, id);
      if (frgVanSellingRequestReturn == null) {
        break missingId;
      }

      id = R.id.frg_van_selling_requests_fab;
      FrameLayout frgVanSellingRequestsFab = ViewBindings.findChildViewById(rootView, id);
      if (frgVanSellingRequestsFab == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other root type raises ClassCastException before a
      // binding is returned.
      return new FrgVanSellingRequestsBinding((RelativeLayout) rootView, frgVanSellingCancel,
          frgVanSellingRequestAdd, frgVanSellingRequestAdjustment, frgVanSellingRequestList,
          frgVanSellingRequestMenu, frgVanSellingRequestReturn, frgVanSellingRequestsFab);
    }
    // getResourceName turns the numeric id back into its package:type/entry name so the exception
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
