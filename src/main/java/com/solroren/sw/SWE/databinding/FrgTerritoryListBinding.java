/*
 * Binds the frg_territory_list layout, a ConstraintLayout root. It holds a swipe-to-refresh list,
 * a sort dashboard with two buttons in their own holders, a caption and a top line, and a
 * container showing territory quantity and sum values. inflate builds the tree and passes it to
 * bind. bind looks up the thirteen children in a fixed order and returns an instance holding all
 * of them, or throws naming the first id it cannot find. Callers then reach each child through the
 * public final fields, which keep the views found at construction.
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

public final class FrgTerritoryListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListViewEmpty frgTerritoryListView;

  @NonNull
  public final SwipeRefreshLayout listSwipeRefreshLayout;

  /**
   * This is a child ConstraintLayout found by its own id, separate from the root even though both
   * share the type.
   */
  @NonNull
  public final ConstraintLayout sortDashboard;

  /**
   * Each button holder is a FrameLayout looked up independently of the button it contains, so a
   * layout must provide both ids.
   */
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
   * This field is typed as a plain View, so callers get only View methods here without a cast.
   */
  @NonNull
  public final View sortDashboardTopLine;

  /**
   * The quantity and sum TextViews receive no text in this class. Whatever they show is set by the
   * code holding the binding.
   */
  @NonNull
  public final TextView territoryQtyValue;

  @NonNull
  public final TextView territorySumValue;

  @NonNull
  public final LinearLayout territoryValueContainer;

  /**
   * The constructor is private, so every instance comes from bind, and every argument has already
   * been checked for null.
   */
  private FrgTerritoryListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ListViewEmpty frgTerritoryListView,
      @NonNull SwipeRefreshLayout listSwipeRefreshLayout,
      @NonNull ConstraintLayout sortDashboard, @NonNull FrameLayout sortDashboardBtn1Holder,
      @NonNull FrameLayout sortDashboardBtn2Holder, @NonNull AppCompatButton sortDashboardButton1,
      @NonNull AppCompatButton sortDashboardButton2,
      @NonNull LinearLayout sortDashboardButtonHolder, @NonNull TextView sortDashboardCaption,
      @NonNull View sortDashboardTopLine, @NonNull TextView territoryQtyValue,
      @NonNull TextView territorySumValue, @NonNull LinearLayout territoryValueContainer) {
    this.rootView = rootView;
    this.frgTerritoryListView = frgTerritoryListView;
    this.listSwipeRefreshLayout = listSwipeRefreshLayout;
    this.sortDashboard = sortDashboard;
    this.sortDashboardBtn1Holder = sortDashboardBtn1Holder;
    this.sortDashboardBtn2Holder = sortDashboardBtn2Holder;
    this.sortDashboardButton1 = sortDashboardButton1;
    this.sortDashboardButton2 = sortDashboardButton2;
    this.sortDashboardButtonHolder = sortDashboardButtonHolder;
    this.sortDashboardCaption = sortDashboardCaption;
    this.sortDashboardTopLine = sortDashboardTopLine;
    this.territoryQtyValue = territoryQtyValue;
    this.territorySumValue = territorySumValue;
    this.territoryValueContainer = territoryValueContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgTerritoryListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no container supplies layout parameters for the root and the view is
    // returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgTerritoryListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, whatever attachToParent says. Attaching is left to addView,
    // which requires parent to be non-null in that case.
    View root = inflater.inflate(R.layout.frg_territory_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgTerritoryListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.frg_territory_list_view;
      // findChildViewById searches below the root rather than the root itself, so the root's own
      // id never satisfies this lookup.
      ListViewEmpty frgTerritoryListView = ViewBindings.findChildViewById(rootView, id);
      if (frgTerritoryListView == null) {
        break missingId;
      }

      id = R.id.list_swipe_refresh_layout;
      SwipeRefreshLayout listSwipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (listSwipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.sort_dashboard;
      // The result is cast to ConstraintLayout at assignment. If the layout gives sort_dashboard a
      // different view type, a ClassCastException is thrown rather than the block being left.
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

      // For example, if only sort_dashboard_button2 is absent, the six earlier lookups succeed,
      // this one returns null, and the message names sort_dashboard_button2. The remaining six are
      // not attempted.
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
      // The top line is matched by id alone, so any View subclass satisfies it.
      View sortDashboardTopLine = ViewBindings.findChildViewById(rootView, id);
      if (sortDashboardTopLine == null) {
        break missingId;
      }

      id = R.id.territory_qty_value;
      TextView territoryQtyValue = ViewBindings.findChildViewById(rootView, id);
      if (territoryQtyValue == null) {
        break missingId;
      }

      id = R.id.territory_sum_value;
      TextView territorySumValue = ViewBindings.findChildViewById(rootView, id);
      if (territorySumValue == null) {
        break missingId;
      }

      id = R.id.territory_value_container;
      LinearLayout territoryValueContainer = ViewBindings.findChildViewById(rootView, id);
      if (territoryValueContainer == null) {
        break missingId;
      }

      // All thirteen children are non-null here. The root still has to be a ConstraintLayout, or
      // the cast throws ClassCastException.
      return new FrgTerritoryListBinding((ConstraintLayout) rootView, frgTerritoryListView,
          listSwipeRefreshLayout, sortDashboard, sortDashboardBtn1Holder, sortDashboardBtn2Holder,
          sortDashboardButton1, sortDashboardButton2, sortDashboardButtonHolder,
          sortDashboardCaption, sortDashboardTopLine, territoryQtyValue, territorySumValue,
          territoryValueContainer);
    }
    // id holds the last id tried, which is exactly the one that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
