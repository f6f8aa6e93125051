/*
 * Inflates the fragment_routes_main layout, finds its 22 named views once and holds them as typed,
 * non-null final fields, so callers reach them without repeated lookups. Both inflate overloads
 * lead into bind, and bind is the only path to the private constructor. bind looks the ids up in a
 * fixed order and either returns a complete instance or throws, naming the first id it could not
 * find. An instance keeps no state besides these references. getRoot returns the top
 * ConstraintLayout, which the caller must place in a view hierarchy itself unless attachToParent
 * was true.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;
import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

public final class FragmentRoutesMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is assigned once in the constructor. bind calls the constructor only after
   * every lookup has returned a non-null view, so the NonNull annotations hold for any instance a
   * caller can obtain.
   */
  @NonNull
  public final ViewPager actRoutesPager;

  /**
   * This field's lookup is assigned from a generic method. If the layout holds some other view
   * class under act_routes_show_map, the implicit cast throws ClassCastException inside bind
   * rather than yielding null.
   */
  @NonNull
  public final FloatingActionButton actRoutesShowMap;

  @NonNull
  public final TabLayout actRoutesTabLayout;

  @NonNull
  public final ConstraintLayout frgSyncInfo;

  @NonNull
  public final FrameLayout outletMapContainer;

  @NonNull
  public final FrameLayout routeHeaderSummary;

  @NonNull
  public final AppBarLayout routesAppBarLayout;

  @NonNull
  public final FrameLayout routesMainFrameContainer;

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
   * Declared as a plain View, so any view class under sort_dashboard_top_line satisfies the
   * lookup, but callers get only View methods without a cast.
   */
  @NonNull
  public final View sortDashboardTopLine;

  @NonNull
  public final AppCompatButton syncInfoButton;

  @NonNull
  public final TextView syncInfoPercent;

  @NonNull
  public final TextView syncInfoText;

  @NonNull
  public final ProgressBar syncProgress;

  /**
   * Typed as AddFloatingActionButton, from the same external package as actRoutesShowMap's type,
   * so the layout's today_route_add view must be that class or a subclass.
   */
  @NonNull
  public final AddFloatingActionButton todayRouteAdd;

  @NonNull
  public final FrameLayout todayRoutesContainer;

  /**
   * Private, so instances come only from bind, which has already null-checked every argument. The
   * parameter order must match the argument order in bind's return: several neighbours share a
   * type, such as the two AppCompatButton sort buttons, so a swap would still compile but bind the
   * wrong views.
   */
  private FragmentRoutesMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewPager actRoutesPager, @NonNull FloatingActionButton actRoutesShowMap,
      @NonNull TabLayout actRoutesTabLayout, @NonNull ConstraintLayout frgSyncInfo,
      @NonNull FrameLayout outletMapContainer, @NonNull FrameLayout routeHeaderSummary,
      @NonNull AppBarLayout routesAppBarLayout, @NonNull FrameLayout routesMainFrameContainer,
      @NonNull ConstraintLayout sortDashboard, @NonNull FrameLayout sortDashboardBtn1Holder,
      @NonNull FrameLayout sortDashboardBtn2Holder, @NonNull AppCompatButton sortDashboardButton1,
      @NonNull AppCompatButton sortDashboardButton2,
      @NonNull LinearLayout sortDashboardButtonHolder, @NonNull TextView sortDashboardCaption,
      @NonNull View sortDashboardTopLine, @NonNull AppCompatButton syncInfoButton,
      @NonNull TextView syncInfoPercent, @NonNull TextView syncInfoText,
      @NonNull ProgressBar syncProgress, @NonNull AddFloatingActionButton todayRouteAdd,
      @NonNull FrameLayout todayRoutesContainer) {
    this.rootView = rootView;
    this.actRoutesPager = actRoutesPager;
    this.actRoutesShowMap = actRoutesShowMap;
    this.actRoutesTabLayout = actRoutesTabLayout;
    this.frgSyncInfo = frgSyncInfo;
    this.outletMapContainer = outletMapContainer;
    this.routeHeaderSummary = routeHeaderSummary;
    this.routesAppBarLayout = routesAppBarLayout;
    this.routesMainFrameContainer = routesMainFrameContainer;
    this.sortDashboard = sortDashboard;
    this.sortDashboardBtn1Holder = sortDashboardBtn1Holder;
    this.sortDashboardBtn2Holder = sortDashboardBtn2Holder;
    this.sortDashboardButton1 = sortDashboardButton1;
    this.sortDashboardButton2 = sortDashboardButton2;
    this.sortDashboardButtonHolder = sortDashboardButtonHolder;
    this.sortDashboardCaption = sortDashboardCaption;
    this.sortDashboardTopLine = sortDashboardTopLine;
    this.syncInfoButton = syncInfoButton;
    this.syncInfoPercent = syncInfoPercent;
    this.syncInfoText = syncInfoText;
    this.syncProgress = syncProgress;
    this.todayRouteAdd = todayRouteAdd;
    this.todayRoutesContainer = todayRoutesContainer;
  }

  /**
   * Narrows the ViewBinding return type to ConstraintLayout, so callers can use that class's
   * methods on the root without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the inflater has no container to build layout parameters from, and
   * the root's layout_ attributes take effect only once a caller adds it to a parent.
   */
  @NonNull
  public static FragmentRoutesMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because it is dereferenced to add the
   * root.
   */
  @NonNull
  public static FragmentRoutesMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false, so layout parameters come from it while the
    // call still returns the layout root. Attaching through the inflater would return the parent
    // instead, and bind would then cast and search the wrong view.
    View root = inflater.inflate(R.layout.fragment_routes_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves the ids in declaration order against rootView, which must be a ConstraintLayout
   * holding these ids. It creates no views, so it also works on a tree inflated elsewhere.
   */
  @NonNull
  public static FragmentRoutesMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labelled block, skipping the return. Control falls
    // through to the exception, with the shared id variable still holding the id whose lookup
    // failed, because id is overwritten just before every lookup.
    missingId: {
      id = R.id.act_routes_pager;
      // ViewBindings.findChildViewById searches the root's descendants and returns null when the
      // id is absent; that null is the only signal the checks act on.
      ViewPager actRoutesPager = ViewBindings.findChildViewById(rootView, id);
      if (actRoutesPager == null) {
        break missingId;
      }

      id = R.id.act_routes_show_map;
      FloatingActionButton actRoutesShowMap = ViewBindings.findChildViewById(rootView, id);
      if (actRoutesShowMap == null) {
        break missingId;
      }

      id = R.id.act_routes_tab_layout;
      TabLayout actRoutesTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (actRoutesTabLayout == null) {
        break missingId;
      }

      id = R.id.frg_sync_info;
      ConstraintLayout frgSyncInfo = ViewBindings.findChildViewById(rootView, id);
      if (frgSyncInfo == null) {
        break missingId;
      }

      id = R.id.outlet_map_container;
      FrameLayout outletMapContainer = ViewBindings.findChildViewById(rootView, id);
      if (outletMapContainer == null) {
        break missingId;
      }

      id = R.id.route_header_summary;
      FrameLayout routeHeaderSummary = ViewBindings.findChildViewById(rootView, id);
      if (routeHeaderSummary == null) {
        break missingId;
      }

      id = R.id.routes_app_bar_layout;
      AppBarLayout routesAppBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (routesAppBarLayout == null) {
        break missingId;
      }

      id = R.id.routes_main_frame_container;
      FrameLayout routesMainFrameContainer = ViewBindings.findChildViewById(rootView, id);
      if (routesMainFrameContainer == null) {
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
      View sortDashboardTopLine = ViewBindings.findChildViewById(rootView, id);
      if (sortDashboardTopLine == null) {
        break missingId;
      }

      id = R.id.sync_info_button;
      AppCompatButton syncInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (syncInfoButton == null) {
        break missingId;
      }

      id = R.id.sync_info_percent;
      TextView syncInfoPercent = ViewBindings.findChildViewById(rootView, id);
      if (syncInfoPercent == null) {
        break missingId;
      }

      id = R.id.sync_info_text;
      TextView syncInfoText = ViewBindings.findChildViewById(rootView, id);
      if (syncInfoText == null) {
        break missingId;
      }

      id = R.id.sync_progress;
      ProgressBar syncProgress = ViewBindings.findChildViewById(rootView, id);
      if (syncProgress == null) {
        break missingId;
      }

      id = R.id.today_route_add;
      AddFloatingActionButton todayRouteAdd = ViewBindings.findChildViewById(rootView, id);
      if (todayRouteAdd == null) {
        break missingId;
      }

      id = R.id.today_routes_container;
      FrameLayout todayRoutesContainer = ViewBindings.findChildViewById(rootView, id);
      if (todayRoutesContainer == null) {
        break missingId;
      }

      // Reached only when all 22 lookups succeeded. The cast of rootView throws ClassCastException
      // if bind was given a root that is not a ConstraintLayout.
      return new FragmentRoutesMainBinding((ConstraintLayout) rootView, actRoutesPager,
          actRoutesShowMap, actRoutesTabLayout, frgSyncInfo, outletMapContainer, routeHeaderSummary,
          routesAppBarLayout, routesMainFrameContainer, sortDashboard, sortDashboardBtn1Holder,
          sortDashboardBtn2Holder, sortDashboardButton1, sortDashboardButton2,
          sortDashboardButtonHolder, sortDashboardCaption, sortDashboardTopLine, syncInfoButton,
          syncInfoPercent, syncInfoText, syncProgress, todayRouteAdd, todayRoutesContainer);
    }
    // For example, if the layout lacked sort_dashboard_caption, the first fourteen lookups would
    // succeed and the fifteenth would break with id set to R.id.sort_dashboard_caption. The
    // message would then carry that id's full resource name in package:type/entry form, and the
    // views already found are discarded.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException, so neither bind nor the inflate overloads declare it, and
    // a layout mismatch surfaces only at runtime.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
