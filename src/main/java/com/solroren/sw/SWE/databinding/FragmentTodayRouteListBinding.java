/*
 * Inflates fragment_today_route_list and binds a SwipeRefreshLayout and a ListViewEmpty list, with
 * a FrameLayout as the root that getRoot returns. Instances come only from bind, which checks both
 * ids in order and throws naming the first one that is absent.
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

public final class FragmentTodayRouteListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SwipeRefreshLayout listSwipeRefreshLayout;

  /**
   * ListViewEmpty comes from the project's corelib widget package, so the view under
   * today_route_list_view must be that class or a subclass for bind's implicit cast to succeed.
   */
  @NonNull
  public final ListViewEmpty todayRouteListView;

  private FragmentTodayRouteListBinding(@NonNull FrameLayout rootView,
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
  public static FragmentTodayRouteListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTodayRouteListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other binding classes, attaching happens after inflating, so bind receives the
    // layout root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_today_route_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTodayRouteListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The swipe layout is checked first, so if both ids are missing the exception names
      // list_swipe_refresh_layout.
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

      // Casting rootView to FrameLayout throws ClassCastException when bind is handed a root of
      // another class.
      return new FragmentTodayRouteListBinding((FrameLayout) rootView, listSwipeRefreshLayout,
          todayRouteListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
