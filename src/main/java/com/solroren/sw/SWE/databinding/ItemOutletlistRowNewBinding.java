/*
 * Keeps direct, typed references to the twenty-three child views of the item_outletlist_row_new
 * layout and to its FrameLayout root, so code that fills a row reaches each view through a field
 * instead of a lookup. Callers get an instance in one of two ways: an inflate method inflates the
 * layout and then calls bind, or the caller passes an already inflated root straight to bind. bind
 * resolves every child id in a fixed order and only then calls the private constructor, so an
 * instance exists only when all views were found. No field changes after construction.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.mars_mode.visit_list.VerticalTextView;

public final class ItemOutletlistRowNewBinding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot; its type is FrameLayout because bind casts the
   * root to that class.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView itemEventName;

  @NonNull
  public final TextView itemEventTime;

  /**
   * Typed as a plain View, so only View methods are available on it without a further cast.
   */
  @NonNull
  public final View itemOutletSelectedIndicator;

  @NonNull
  public final LinearLayout itemOutletlistContainer;

  @NonNull
  public final ImageView itemOutletlistContentStatus;

  @NonNull
  public final TextView itemOutletlistCurrentDistanceLabel;

  @NonNull
  public final TextView itemOutletlistDeliveryAddress;

  @NonNull
  public final TextView itemOutletlistDisplayName;

  @NonNull
  public final ImageView itemOutletlistHasOrder;

  @NonNull
  public final LinearLayout itemOutletlistInfoLayout;

  @NonNull
  public final TextView itemOutletlistLastItemSpacer;

  @NonNull
  public final ImageView itemOutletlistLastSoldIndicator;

  @NonNull
  public final TextView itemOutletlistLastVisitDate;

  @NonNull
  public final ImageView itemOutletlistOlSelectorCheckbox;

  @NonNull
  public final TextView itemOutletlistOutletAddress;

  @NonNull
  public final TextView itemOutletlistOutletDistance;

  @NonNull
  public final LinearLayout itemOutletlistStatusLayout;

  @NonNull
  public final ImageView itemOutletlistVisitStatus;

  /**
   * The one child typed to a project view class. The layout must declare that class for this id,
   * or the assignment in bind fails with a ClassCastException instead of the missing-view
   * exception.
   */
  @NonNull
  public final VerticalTextView itemOutletlistVisitStatus2;

  @NonNull
  public final LinearLayout itemOutletlistVisitStatus2Group;

  @NonNull
  public final TextView itemSupervisor;

  @NonNull
  public final ImageView itemTodayOutletRemove;

  @NonNull
  public final LinearLayout itemVisitIcons;

  /**
   * Private, so bind is its only caller and every argument has already been checked for null. Many
   * parameters share a type, so two TextViews passed in the wrong position would still compile and
   * silently swap fields.
   */
  private ItemOutletlistRowNewBinding(@NonNull FrameLayout rootView, @NonNull TextView itemEventName,
      @NonNull TextView itemEventTime, @NonNull View itemOutletSelectedIndicator,
      @NonNull LinearLayout itemOutletlistContainer, @NonNull ImageView itemOutletlistContentStatus,
      @NonNull TextView itemOutletlistCurrentDistanceLabel,
      @NonNull TextView itemOutletlistDeliveryAddress, @NonNull TextView itemOutletlistDisplayName,
      @NonNull ImageView itemOutletlistHasOrder, @NonNull LinearLayout itemOutletlistInfoLayout,
      @NonNull TextView itemOutletlistLastItemSpacer,
      @NonNull ImageView itemOutletlistLastSoldIndicator,
      @NonNull TextView itemOutletlistLastVisitDate,
      @NonNull ImageView itemOutletlistOlSelectorCheckbox,
      @NonNull TextView itemOutletlistOutletAddress,
      @NonNull TextView itemOutletlistOutletDistance,
      @NonNull LinearLayout itemOutletlistStatusLayout,
      @NonNull ImageView itemOutletlistVisitStatus,
      @NonNull VerticalTextView itemOutletlistVisitStatus2,
      @NonNull LinearLayout itemOutletlistVisitStatus2Group, @NonNull TextView itemSupervisor,
      @NonNull ImageView itemTodayOutletRemove, @NonNull LinearLayout itemVisitIcons) {
    this.rootView = rootView;
    this.itemEventName = itemEventName;
    this.itemEventTime = itemEventTime;
    this.itemOutletSelectedIndicator = itemOutletSelectedIndicator;
    this.itemOutletlistContainer = itemOutletlistContainer;
    this.itemOutletlistContentStatus = itemOutletlistContentStatus;
    this.itemOutletlistCurrentDistanceLabel = itemOutletlistCurrentDistanceLabel;
    this.itemOutletlistDeliveryAddress = itemOutletlistDeliveryAddress;
    this.itemOutletlistDisplayName = itemOutletlistDisplayName;
    this.itemOutletlistHasOrder = itemOutletlistHasOrder;
    this.itemOutletlistInfoLayout = itemOutletlistInfoLayout;
    this.itemOutletlistLastItemSpacer = itemOutletlistLastItemSpacer;
    this.itemOutletlistLastSoldIndicator = itemOutletlistLastSoldIndicator;
    this.itemOutletlistLastVisitDate = itemOutletlistLastVisitDate;
    this.itemOutletlistOlSelectorCheckbox = itemOutletlistOlSelectorCheckbox;
    this.itemOutletlistOutletAddress = itemOutletlistOutletAddress;
    this.itemOutletlistOutletDistance = itemOutletlistOutletDistance;
    this.itemOutletlistStatusLayout = itemOutletlistStatusLayout;
    this.itemOutletlistVisitStatus = itemOutletlistVisitStatus;
    this.itemOutletlistVisitStatus2 = itemOutletlistVisitStatus2;
    this.itemOutletlistVisitStatus2Group = itemOutletlistVisitStatus2Group;
    this.itemSupervisor = itemSupervisor;
    this.itemTodayOutletRemove = itemTodayOutletRemove;
    this.itemVisitIcons = itemVisitIcons;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same root that was passed to bind on every call; the public fields all point to
    // views found under it.
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root's layout attributes that need a
   * parent, such as its layout params, are not applied.
   */
  @NonNull
  public static ItemOutletlistRowNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOutletlistRowNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the row root itself rather than
    // the parent. Passing parent still lets the inflater build the root's layout params from it,
    // and attaching is done by hand below.
    View root = inflater.inflate(R.layout.item_outletlist_row_new, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind throws if the inflated layout lacks any expected id, so a layout change that removes
    // one of these views fails here at inflation time.
    return bind(root);
  }

  @NonNull
  public static ItemOutletlistRowNewBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its id, which is reported below.
    int id;
    // The labeled block only falls through via break: a successful search returns from inside it,
    // so reaching the code after it means id holds the lookup that failed.
    missingId: {
      // Lookups run in this order. If item_event_name and item_event_time were both absent, only
      // item_event_name would be reported, since the first break ends the search.
      id = R.id.item_event_name;
      // findChildViewById returns null rather than throwing when the id is not found below
      // rootView, which is what each null check relies on.
      TextView itemEventName = ViewBindings.findChildViewById(rootView, id);
      if (itemEventName == null) {
        break missingId;
      }

      id = R.id.item_event_time;
      TextView itemEventTime = ViewBindings.findChildViewById(rootView, id);
      if (itemEventTime == null) {
        break missingId;
      }

      id = R.id.item_outlet_selected_indicator;
      // Assigned to a plain View, so this lookup cannot fail on the view's class, unlike the typed
      // lookups around it.
      View itemOutletSelectedIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletSelectedIndicator == null) {
        break missingId;
      }

      id = R.id.item_outletlist_container;
      LinearLayout itemOutletlistContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletlistContainer == null) {
        break missingId;
      }

      id = R.id.item_outletlist_content_status;
      ImageView itemOutletlistContentStatus = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletlistContentStatus == null) {
        break missingId;
      }

      id = R.id.item_outletlist_current_distance_label;
      TextView itemOutletlistCurrentDistanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletlistCurrentDistanceLabel == null) {
        break missingId;
      }

      id = R.id.item_outletlist_delivery_address;
      TextView itemOutletlistDeliveryAddress = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletlistDeliveryAddress == null) {
        break missingId;
      }

      id = R.id.item_outletlist_display_name;
      TextView itemOutletlistDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletlistDisplayName == null) {
        break missingId;
      }

      id = R.id.item_outletlist_has_order;
      ImageView itemOutletlistHasOrder = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletlistHasOrder == null) {
        break missingId;
      }

      id = R.id.item_outletlist_info_layout;
      LinearLayout itemOutletlistInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletlistInfoLayout == null) {
        break missingId;
      }

      id = R.id.item_outletlist_last_item_spacer;
      TextView itemOutletlistLastItemSpacer = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletlistLastItemSpacer == null) {
        break missingId;
      }

      id = R.id.item_outletlist_last_sold_indicator;
      ImageView itemOutletlistLastSoldIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletlistLastSoldIndicator == null) {
        break missingId;
      }

      id = R.id.item_outletlist_last_visit_date;
      TextView itemOutletlistLastVisitDate = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletlistLastVisitDate == null) {
        break missingId;
      }

      id = R.id.item_outletlist_ol_selector_checkbox;
      ImageView itemOutletlistOlSelectorCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletlistOlSelectorCheckbox == null) {
        break missingId;
      }

      id = R.id.item_outletlist_outlet_address;
      TextView itemOutletlistOutletAddress = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletlistOutletAddress == null) {
        break missingId;
      }

      id = R.id.item_outletlist_outlet_distance;
      TextView itemOutletlistOutletDistance = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletlistOutletDistance == null) {
        break missingId;
      }

      id = R.id.item_outletlist_status_layout;
      LinearLayout itemOutletlistStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletlistStatusLayout == null) {
        break missingId;
      }

      id = R.id.item_outletlist_visit_status;
      ImageView itemOutletlistVisitStatus = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletlistVisitStatus == null) {
        break missingId;
      }

      id = R.id.item_outletlist_visit_status_2;
      VerticalTextView itemOutletlistVisitStatus2 = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletlistVisitStatus2 == null) {
        break missingId;
      }

      id = R.id.item_outletlist_visit_status_2_group;
      LinearLayout itemOutletlistVisitStatus2Group = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletlistVisitStatus2Group == null) {
        break missingId;
      }

      id = R.id.item_supervisor;
      TextView itemSupervisor = ViewBindings.findChildViewById(rootView, id);
      if (itemSupervisor == null) {
        break missingId;
      }

      id = R.id.item_today_outlet_remove;
      ImageView itemTodayOutletRemove = ViewBindings.findChildViewById(rootView, id);
      if (itemTodayOutletRemove == null) {
        break missingId;
      }

      id = R.id.item_visit_icons;
      LinearLayout itemVisitIcons = ViewBindings.findChildViewById(rootView, id);
      if (itemVisitIcons == null) {
        break missingId;
      }

      // The root is cast only after every child was found; a root that is not a FrameLayout fails
      // here with a ClassCastException, not the missing-view exception.
      return new ItemOutletlistRowNewBinding((FrameLayout) rootView, itemEventName, itemEventTime,
          itemOutletSelectedIndicator, itemOutletlistContainer, itemOutletlistContentStatus,
          itemOutletlistCurrentDistanceLabel, itemOutletlistDeliveryAddress, itemOutletlistDisplayName,
          itemOutletlistHasOrder, itemOutletlistInfoLayout, itemOutletlistLastItemSpacer,
          itemOutletlistLastSoldIndicator, itemOutletlistLastVisitDate, itemOutletlistOlSelectorCheckbox,
          itemOutletlistOutletAddress, itemOutletlistOutletDistance, itemOutletlistStatusLayout,
          itemOutletlistVisitStatus, itemOutletlistVisitStatus2, itemOutletlistVisitStatus2Group,
          itemSupervisor, itemTodayOutletRemove, itemVisitIcons);
    }
    // Turns the numeric id into its readable resource name of the form package:type/entry, so a
    // missing item_supervisor shows up as a name ending in id/item_supervisor.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as an unchecked NullPointerException, so callers need no throws clause; the message
    // is the fixed prefix followed by that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
