/*
 * Binds the R.layout.frg_outlet_list layout, whose root is a ConstraintLayout, into one object
 * exposing thirteen of its views as public final fields. Among them are a SwipeRefreshLayout and a
 * ListViewEmpty from the corelib widget package. Callers get an instance from inflate, which
 * inflates the layout and passes it to bind, or from bind on an existing view tree. bind finds
 * each view by id under the root in a fixed order and throws a NullPointerException naming the
 * first missing id, so no field of a returned binding is null.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;

public final class FrgOutletListBinding implements ViewBinding {
  /**
   * bind casts its argument to ConstraintLayout, so a view whose root is of another class throws
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout actOutletlistHeader;

  @NonNull
  public final TextView actOutletlistHeaderRoute;

  @NonNull
  public final FrameLayout actOutletlistHeaderSummary;

  @NonNull
  public final SwipeRefreshLayout listSwipeRefreshLayout;

  /**
   * A ConstraintLayout of its own, found by id under the root, so it is a separate view from
   * rootView even though the two share a type.
   */
  @NonNull
  public final ConstraintLayout sortDashboard;

  @NonNull
  public final FrameLayout sortDashboardBtn1Holder;

  @NonNull
  public final FrameLayout sortDashboardBtn2Holder;

  @NonNull
  public final AppCompatButton sortDashboardButton1;

  @NonNull
  public final AppCompatButton sortDashboardButton2;

  @NonNull
  public final LinearLayout sortDashboardButtonHolder;

  @NonNull
  public final TextView sortDashboardCaption;

  /**
   * Typed as plain View, so any view class under sort_dashboard_top_line passes the lookup; only
   * the id has to be present.
   */
  @NonNull
  public final View sortDashboardTopLine;

  /**
   * Only its type is checked here, by the cast in bind. No behaviour of ListViewEmpty is used in
   * this class.
   */
  @NonNull
  public final ListViewEmpty todayRouteContainer;

  /**
   * Called only from bind once all thirteen lookups returned non-null. sortDashboardButton1 and
   * sortDashboardButton2 share a type, as do the two FrameLayout holders, so swapped arguments
   * would compile and bind the wrong views.
   */
  private FrgOutletListBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout actOutletlistHeader, @NonNull TextView actOutletlistHeaderRoute,
      @NonNull FrameLayout actOutletlistHeaderSummary,
      @NonNull SwipeRefreshLayout listSwipeRefreshLayout, @NonNull ConstraintLayout sortDashboard,
      @NonNull FrameLayout sortDashboardBtn1Holder, @NonNull FrameLayout sortDashboardBtn2Holder,
      @NonNull AppCompatButton sortDashboardButton1, @NonNull AppCompatButton sortDashboardButton2,
      @NonNull LinearLayout sortDashboardButtonHolder, @NonNull TextView sortDashboardCaption,
      @NonNull View sortDashboardTopLine, @NonNull ListViewEmpty todayRouteContainer) {
    this.rootView = rootView;
    this.actOutletlistHeader = actOutletlistHeader;
    this.actOutletlistHeaderRoute = actOutletlistHeaderRoute;
    this.actOutletlistHeaderSummary = actOutletlistHeaderSummary;
    this.listSwipeRefreshLayout = listSwipeRefreshLayout;
    this.sortDashboard = sortDashboard;
    this.sortDashboardBtn1Holder = sortDashboardBtn1Holder;
    this.sortDashboardBtn2Holder = sortDashboardBtn2Holder;
    this.sortDashboardButton1 = sortDashboardButton1;
    this.sortDashboardButton2 = sortDashboardButton2;
    this.sortDashboardButtonHolder = sortDashboardButtonHolder;
    this.sortDashboardCaption = sortDashboardCaption;
    this.sortDashboardTopLine = sortDashboardTopLine;
    this.todayRouteContainer = todayRouteContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgOutletListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgOutletListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent without attaching, so the root gets layout parameters for parent.
    // addView then attaches it only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.frg_outlet_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Can bind any view tree that carries these ids and has a ConstraintLayout root, such as one
   * already inflated elsewhere.
   */
  @NonNull
  public static FrgOutletListBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block and is reported by its resource name.
    int id;
    // id is set before every lookup so that after a break it names the view that failed; the code
    // after the block depends on this.
    missingId: {
      id = R.id.act_outletlist_header;
      // findChildViewById returns null when no view under rootView has the id, which causes the
      // break. A view of another class under the id throws ClassCastException at this assignment
      // instead.
      LinearLayout actOutletlistHeader = ViewBindings.findChildViewById(rootView, id);
      if (actOutletlistHeader == null) {
        break missingId;
      }

      id = R.id.act_outletlist_header_route;
      TextView actOutletlistHeaderRoute = ViewBindings.findChildViewById(rootView, id);
      if (actOutletlistHeaderRoute == null) {
        break missingId;
      }

      id = R.id.act_outletlist_header_summary;
      FrameLayout actOutletlistHeaderSummary = ViewBindings.findChildViewById(rootView, id);
      if (actOutletlistHeaderSummary == null) {
        break missingId;
      }

      id = R.id.list_swipe_refresh_layout;
      SwipeRefreshLayout listSwipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (listSwipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.sort_dashboard;
      ConstraintLayout sortDashboard = ViewBindings.findChildViewById(rootView, id);
      if (sortDashboard == null) {
        break missingId;
      }

      id = R.id.sort_dashboard_btn1_holder;
      FrameLayout sortDashboardBtn1Holder = ViewBindings.findChildViewById(rootView, id);
      if (sortDashboardBtn1Holder == null) {
        break missingId;
      }

      id = R.id.sort_dashboard_btn2_holder;
      FrameLayout sortDashboardBtn2Holder = ViewBindings.findChildViewById(rootView, id);
      if (sortDashboardBtn2Holder == null) {
        break missingId;
      }

      id = R.id.sort_dashboard_button1;
      AppCompatButton sortDashboardButton1 = ViewBindings.findChildViewById(rootView, id);
      if (sortDashboardButton1 == null) {
        break missingId;
      }

      id = R.id.sort_dashboard_button2;
      AppCompatButton sortDashboardButton2 = ViewBindings.findChildViewById(rootView, id);
      if (sortDashboardButton2 == null) {
        break missingId;
      }

      id = R.id.sort_dashboard_button_holder;
      LinearLayout sortDashboardButtonHolder = ViewBindings.findChildViewById(rootView, id);
      if (sortDashboardButtonHolder == null) {
        break missingId;
      }

      id = R.id.sort_dashboard_caption;
      TextView sortDashboardCaption = ViewBindings.findChildViewById(rootView, id);
      if (sortDashboardCaption == null) {
        break missingId;
      }

      id = R.id.sort_dashboard_top_line;
      // Order decides what is reported. With both sort_dashboard_top_line and
      // today_route_container absent, the message names sort_dashboard_top_line, because the block
      // exits before the last lookup.
      View sortDashboardTopLine = ViewBindings.findChildViewById(rootView, id);
      if (sortDashboardTopLine == null) {
        break missingId;
      }

      id = R.id.today_route_container;
      ListViewEmpty todayRouteContainer = ViewBindings.findChildViewById(rootView, id);
      if (todayRouteContainer == null) {
        break missingId;
      }

      // All thirteen views were found by this point, so the constructor's non-null contract holds.
      return new FrgOutletListBinding((ConstraintLayout) rootView, actOutletlistHeader,
          actOutletlistHeaderRoute, actOutletlistHeaderSummary, listSwipeRefreshLayout,
          sortDashboard, sortDashboardBtn1Holder, sortDashboardBtn2Holder, sortDashboardButton1,
          sortDashboardButton2, sortDashboardButtonHolder, sortDashboardCaption,
          sortDashboardTopLine, todayRouteContainer);
    }
    // Converts the failing id to its resource name, for example the app package followed by
    // :id/today_route_container, so the error names the view in the layout file rather than an
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so inflate passes it to its caller unchanged.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
