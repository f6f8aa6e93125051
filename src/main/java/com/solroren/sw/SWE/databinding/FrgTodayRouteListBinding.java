/*
 * Binds the frg_today_route_list layout, a FrameLayout root holding a SwipeRefreshLayout and a
 * ListViewEmpty route list. Creation always runs through bind, either directly on an existing view
 * or after one of the inflate overloads. bind checks the refresh layout first and the list second,
 * and throws naming whichever is missing first.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;

public final class FrgTodayRouteListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This field uses the same list_swipe_refresh_layout id as the territory list layout, but it is
   * found only within this layout's own tree.
   */
  @NonNull
  public final SwipeRefreshLayout listSwipeRefreshLayout;

  @NonNull
  public final ListViewEmpty todayRouteListView;

  /**
   * The constructor is private, so both children are guaranteed non-null by bind before an
   * instance exists.
   */
  private FrgTodayRouteListBinding(@NonNull FrameLayout rootView,
      @NonNull SwipeRefreshLayout listSwipeRefreshLayout,
      @NonNull ListViewEmpty todayRouteListView) {
    this.rootView = rootView;
    this.listSwipeRefreshLayout = listSwipeRefreshLayout;
    this.todayRouteListView = todayRouteListView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgTodayRouteListBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root without container layout parameters, and the view is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgTodayRouteListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater only uses parent for layout parameters. attachToParent true
    // with a null parent would fail at addView.
    View root = inflater.inflate(R.layout.frg_today_route_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgTodayRouteListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // If the refresh layout is absent, the list lookup below is skipped and the message names
      // list_swipe_refresh_layout, even when the list is missing too.
      id = R.id.list_swipe_refresh_layout;
      SwipeRefreshLayout listSwipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (listSwipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.today_route_list_view;
      ListViewEmpty todayRouteListView = ViewBindings.findChildViewById(rootView, id);
      if (todayRouteListView == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException after both lookups
      // succeeded.
      return new FrgTodayRouteListBinding((FrameLayout) rootView, listSwipeRefreshLayout,
          todayRouteListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
