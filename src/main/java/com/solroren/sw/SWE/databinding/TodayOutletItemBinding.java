/*
 * Wraps one R.layout.today_outlet_item view tree and exposes its twenty-one required descendant
 * views as final, non-null fields, so callers do not repeat view lookups. Both inflate overloads
 * create the tree and pass it to bind. bind looks up each child by ID in a fixed order and calls
 * the private constructor only after every lookup succeeds, so no instance exists with a missing
 * view. A missing child ends in a NullPointerException naming the first absent ID, and a root that
 * is not a RelativeLayout fails the cast in bind. Every field is assigned once and never changes.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class TodayOutletItemBinding implements ViewBinding {
  /**
   * Held as a RelativeLayout because bind casts the root to that type, so getRoot can return the
   * narrower type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout container;

  /**
   * A plain View rather than a widget subclass, so only View members such as visibility are
   * reachable without a cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout itemLocalPointsContainer;

  @NonNull
  public final ImageView itemOutletTerritoryExpand;

  @NonNull
  public final TextView itemTodayCurrentDistanceLabel;

  /**
   * Outlet's info container
   */
  @NonNull
  public final LinearLayout itemTodayOutletAdditionalInfoContainer;

  @NonNull
  public final TextView itemTodayOutletAddress;

  @NonNull
  public final ImageView itemTodayOutletDistance;

  @NonNull
  public final TextView itemTodayOutletDistanceLabel;

  @NonNull
  public final ImageView itemTodayOutletHasOrder;

  @NonNull
  public final TextView itemTodayOutletName;

  @NonNull
  public final TextView itemTodayOutletNetwork;

  @NonNull
  public final TextView itemTodayOutletNetworkFormat;

  @NonNull
  public final TextView itemTodayOutletParentCompany;

  @NonNull
  public final ImageView itemTodayOutletRemove;

  /**
   * Like divider, a plain View, so any view class may sit under this ID.
   */
  @NonNull
  public final View itemTodayOutletSelectedIndicator;

  /**
   * Has task
   */
  @NonNull
  public final ImageView itemTodayOutletTaskIndicator;

  @NonNull
  public final ImageView itemTodayOutletTaskLastSoldIndicator;

  @NonNull
  public final LinearLayout itemTodayOutletTypeContainer;

  @NonNull
  public final ImageView itemTodayOutletVisitStatus;

  @NonNull
  public final LinearLayout outletTerritoryPssReportsContainer;

  /**
   * Private, so bind is the only way to get an instance; bind null-checks every looked-up argument
   * first, and this constructor only stores the references.
   */
  private TodayOutletItemBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout container,
      @NonNull View divider, @NonNull LinearLayout itemLocalPointsContainer,
      @NonNull ImageView itemOutletTerritoryExpand,
      @NonNull TextView itemTodayCurrentDistanceLabel,
      @NonNull LinearLayout itemTodayOutletAdditionalInfoContainer,
      @NonNull TextView itemTodayOutletAddress, @NonNull ImageView itemTodayOutletDistance,
      @NonNull TextView itemTodayOutletDistanceLabel,
      @NonNull ImageView itemTodayOutletHasOrder, @NonNull TextView itemTodayOutletName,
      @NonNull TextView itemTodayOutletNetwork, @NonNull TextView itemTodayOutletNetworkFormat,
      @NonNull TextView itemTodayOutletParentCompany, @NonNull ImageView itemTodayOutletRemove,
      @NonNull View itemTodayOutletSelectedIndicator,
      @NonNull ImageView itemTodayOutletTaskIndicator,
      @NonNull ImageView itemTodayOutletTaskLastSoldIndicator,
      @NonNull LinearLayout itemTodayOutletTypeContainer,
      @NonNull ImageView itemTodayOutletVisitStatus,
      @NonNull LinearLayout outletTerritoryPssReportsContainer) {
    this.rootView = rootView;
    this.container = container;
    this.divider = divider;
    this.itemLocalPointsContainer = itemLocalPointsContainer;
    this.itemOutletTerritoryExpand = itemOutletTerritoryExpand;
    this.itemTodayCurrentDistanceLabel = itemTodayCurrentDistanceLabel;
    this.itemTodayOutletAdditionalInfoContainer = itemTodayOutletAdditionalInfoContainer;
    this.itemTodayOutletAddress = itemTodayOutletAddress;
    this.itemTodayOutletDistance = itemTodayOutletDistance;
    this.itemTodayOutletDistanceLabel = itemTodayOutletDistanceLabel;
    this.itemTodayOutletHasOrder = itemTodayOutletHasOrder;
    this.itemTodayOutletName = itemTodayOutletName;
    this.itemTodayOutletNetwork = itemTodayOutletNetwork;
    this.itemTodayOutletNetworkFormat = itemTodayOutletNetworkFormat;
    this.itemTodayOutletParentCompany = itemTodayOutletParentCompany;
    this.itemTodayOutletRemove = itemTodayOutletRemove;
    this.itemTodayOutletSelectedIndicator = itemTodayOutletSelectedIndicator;
    this.itemTodayOutletTaskIndicator = itemTodayOutletTaskIndicator;
    this.itemTodayOutletTaskLastSoldIndicator = itemTodayOutletTaskLastSoldIndicator;
    this.itemTodayOutletTypeContainer = itemTodayOutletTypeContainer;
    this.itemTodayOutletVisitStatus = itemTodayOutletVisitStatus;
    this.outletTerritoryPssReportsContainer = outletTerritoryPssReportsContainer;
  }

  /**
   * Returns the exact root that bind received; every other field points somewhere inside this
   * root's subtree.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no parent to build layout params from, so the root's
   * layout_ attributes are not applied and the view comes back detached.
   */
  @NonNull
  public static TodayOutletItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TodayOutletItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflater returns the inflated root rather than the
    // parent, while a non-null parent still supplies layout params for it.
    View root = inflater.inflate(R.layout.today_outlet_item, parent, false);
    // Attaching by hand keeps the returned view the inflated root; passing true to the inflater
    // would have returned parent instead.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookup failures in bind propagate out of inflate unchanged.
    return bind(root);
  }

  /**
   * Accepts a tree inflated anywhere, not only by inflate; it neither inflates nor attaches
   * anything itself.
   */
  @NonNull
  public static TodayOutletItemBinding bind(@NonNull View rootView) {
    // The first missing child view breaks out so its ID can be reported.
    int id;
    // Each failed lookup breaks straight to the error path below, with id still holding the ID
    // just tried; getting to the end of the block means all lookups succeeded and the method has
    // returned.
    missingId: {
      // The lookups run in this order, so when several children are absent only the earliest one
      // here is reported; for example, if container and divider resolve but
      // item_local_points_container does not, that ID is named.
      id = R.id.container;
      // findChildViewById returns null when no view below rootView has the ID; the result is cast
      // to the declared local type, so a view of another class under that ID throws
      // ClassCastException instead of returning null.
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.divider;
      // Requested only as View, so this lookup accepts any widget class under the ID.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.item_local_points_container;
      LinearLayout itemLocalPointsContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemLocalPointsContainer == null) {
        break missingId;
      }

      id = R.id.item_outlet_territory_expand;
      ImageView itemOutletTerritoryExpand = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTerritoryExpand == null) {
        break missingId;
      }

      id = R.id.item_today_current_distance_label;
      TextView itemTodayCurrentDistanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemTodayCurrentDistanceLabel == null) {
        break missingId;
      }

      id = R.id.item_today_outlet_additional_info_container;
      LinearLayout itemTodayOutletAdditionalInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemTodayOutletAdditionalInfoContainer == null) {
        break missingId;
      }

      id = R.id.item_today_outlet_address;
      TextView itemTodayOutletAddress = ViewBindings.findChildViewById(rootView, id);
      if (itemTodayOutletAddress == null) {
        break missingId;
      }

      id = R.id.item_today_outlet_distance;
      ImageView itemTodayOutletDistance = ViewBindings.findChildViewById(rootView, id);
      if (itemTodayOutletDistance == null) {
        break missingId;
      }

      id = R.id.item_today_outlet_distance_label;
      TextView itemTodayOutletDistanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemTodayOutletDistanceLabel == null) {
        break missingId;
      }

      id = R.id.item_today_outlet_has_order;
      ImageView itemTodayOutletHasOrder = ViewBindings.findChildViewById(rootView, id);
      if (itemTodayOutletHasOrder == null) {
        break missingId;
      }

      id = R.id.item_today_outlet_name;
      TextView itemTodayOutletName = ViewBindings.findChildViewById(rootView, id);
      if (itemTodayOutletName == null) {
        break missingId;
      }

      id = R.id.item_today_outlet_network;
      TextView itemTodayOutletNetwork = ViewBindings.findChildViewById(rootView, id);
      if (itemTodayOutletNetwork == null) {
        break missingId;
      }

      id = R.id.item_today_outlet_network_format;
      TextView itemTodayOutletNetworkFormat = ViewBindings.findChildViewById(rootView, id);
      if (itemTodayOutletNetworkFormat == null) {
        break missingId;
      }

      id = R.id.item_today_outlet_parent_company;
      TextView itemTodayOutletParentCompany = ViewBindings.findChildViewById(rootView, id);
      if (itemTodayOutletParentCompany == null) {
        break missingId;
      }

      id = R.id.item_today_outlet_remove;
      ImageView itemTodayOutletRemove = ViewBindings.findChildViewById(rootView, id);
      if (itemTodayOutletRemove == null) {
        break missingId;
      }

      id = R.id.item_today_outlet_selected_indicator;
      // Also requested as View, so only presence is checked, not widget type.
      View itemTodayOutletSelectedIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemTodayOutletSelectedIndicator == null) {
        break missingId;
      }

      id = R.id.item_today_outlet_task_indicator;
      ImageView itemTodayOutletTaskIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemTodayOutletTaskIndicator == null) {
        break missingId;
      }

      id = R.id.item_today_outlet_task_last_sold_indicator;
      ImageView itemTodayOutletTaskLastSoldIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemTodayOutletTaskLastSoldIndicator == null) {
        break missingId;
      }

      id = R.id.item_today_outlet_type_container;
      LinearLayout itemTodayOutletTypeContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemTodayOutletTypeContainer == null) {
        break missingId;
      }

      id = R.id.item_today_outlet_visit_status;
      ImageView itemTodayOutletVisitStatus = ViewBindings.findChildViewById(rootView, id);
      if (itemTodayOutletVisitStatus == null) {
        break missingId;
      }

      id = R.id.outlet_territory_pss_reports_container;
      LinearLayout outletTerritoryPssReportsContainer = ViewBindings.findChildViewById(rootView, id);
      if (outletTerritoryPssReportsContainer == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups found a view; the cast requires the layout's root
      // element to be a RelativeLayout and throws ClassCastException otherwise.
      return new TodayOutletItemBinding((RelativeLayout) rootView, container, divider,
          itemLocalPointsContainer, itemOutletTerritoryExpand, itemTodayCurrentDistanceLabel,
          itemTodayOutletAdditionalInfoContainer, itemTodayOutletAddress, itemTodayOutletDistance,
          itemTodayOutletDistanceLabel, itemTodayOutletHasOrder, itemTodayOutletName,
          itemTodayOutletNetwork, itemTodayOutletNetworkFormat, itemTodayOutletParentCompany,
          itemTodayOutletRemove, itemTodayOutletSelectedIndicator, itemTodayOutletTaskIndicator,
          itemTodayOutletTaskLastSoldIndicator, itemTodayOutletTypeContainer, itemTodayOutletVisitStatus,
          outletTerritoryPssReportsContainer);
    }
    // Converts the numeric ID that caused the break into its resource name, so the message
    // identifies the view by name rather than by an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning means callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
