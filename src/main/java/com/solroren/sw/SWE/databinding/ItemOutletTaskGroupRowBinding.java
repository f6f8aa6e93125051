/*
 * Binds the item_outlet_task_group_row layout, whose root is a FrameLayout. inflate creates the
 * view tree and passes its root to bind, which looks up twelve children by ID one after another
 * and builds an instance only if every one is found. A missing child ends the lookups and produces
 * a NullPointerException naming its resource. The private constructor copies the twelve views and
 * the root into final fields that callers read directly, and getRoot returns the root. The two
 * end-date IDs are the same ones ItemOutletTaskChildRowBinding uses; the other IDs belong to this
 * layout.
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

public final class ItemOutletTaskGroupRowBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the view it receives to FrameLayout only after all children
   * are found.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView itemOutletTaskEndDate;

  @NonNull
  public final TextView itemOutletTaskEndDateValue;

  @NonNull
  public final TextView itemOutletTaskExecutionStatistics;

  @NonNull
  public final ImageView itemOutletTaskGroupContent;

  @NonNull
  public final ImageView itemOutletTaskGroupIcon;

  /**
   * Requires a LinearLayout at this ID; any other type fails the cast in bind with
   * ClassCastException rather than the missing-view exception.
   */
  @NonNull
  public final LinearLayout itemOutletTaskGroupIconLayout;

  @NonNull
  public final ImageView itemOutletTaskGroupIndicator;

  @NonNull
  public final ImageView itemOutletTaskGroupLastSoldIndicator;

  @NonNull
  public final TextView itemOutletTaskGroupName;

  @NonNull
  public final TextView itemOutletTaskGroupOladdress;

  /**
   * Plain View type, so bind accepts a view of any type with this ID.
   */
  @NonNull
  public final View itemOutletTaskGroupSelector;

  @NonNull
  public final TextView itemOutletTaskGroupStatusChanged;

  /**
   * Parameter order matches the lookup order in bind; the constructor is private, so a binding
   * exists only after all twelve views were found.
   */
  private ItemOutletTaskGroupRowBinding(@NonNull FrameLayout rootView,
      @NonNull TextView itemOutletTaskEndDate, @NonNull TextView itemOutletTaskEndDateValue,
      @NonNull TextView itemOutletTaskExecutionStatistics,
      @NonNull ImageView itemOutletTaskGroupContent, @NonNull ImageView itemOutletTaskGroupIcon,
      @NonNull LinearLayout itemOutletTaskGroupIconLayout,
      @NonNull ImageView itemOutletTaskGroupIndicator,
      @NonNull ImageView itemOutletTaskGroupLastSoldIndicator,
      @NonNull TextView itemOutletTaskGroupName, @NonNull TextView itemOutletTaskGroupOladdress,
      @NonNull View itemOutletTaskGroupSelector,
      @NonNull TextView itemOutletTaskGroupStatusChanged) {
    this.rootView = rootView;
    this.itemOutletTaskEndDate = itemOutletTaskEndDate;
    this.itemOutletTaskEndDateValue = itemOutletTaskEndDateValue;
    this.itemOutletTaskExecutionStatistics = itemOutletTaskExecutionStatistics;
    this.itemOutletTaskGroupContent = itemOutletTaskGroupContent;
    this.itemOutletTaskGroupIcon = itemOutletTaskGroupIcon;
    this.itemOutletTaskGroupIconLayout = itemOutletTaskGroupIconLayout;
    this.itemOutletTaskGroupIndicator = itemOutletTaskGroupIndicator;
    this.itemOutletTaskGroupLastSoldIndicator = itemOutletTaskGroupLastSoldIndicator;
    this.itemOutletTaskGroupName = itemOutletTaskGroupName;
    this.itemOutletTaskGroupOladdress = itemOutletTaskGroupOladdress;
    this.itemOutletTaskGroupSelector = itemOutletTaskGroupSelector;
    this.itemOutletTaskGroupStatusChanged = itemOutletTaskGroupStatusChanged;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOutletTaskGroupRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent: the root gets no parent layout params and stays unattached until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false, so the returned View is the layout root that bind
   * expects; when attachToParent is true it is then added with addView, which needs parent
   * non-null.
   */
  @NonNull
  public static ItemOutletTaskGroupRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_outlet_task_group_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOutletTaskGroupRowBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    // Twelve lookups in sequence; a break at any step skips the rest and the return, and id keeps
    // the ID of the failing view.
    missingId: {
      id = R.id.item_outlet_task_end_date;
      TextView itemOutletTaskEndDate = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTaskEndDate == null) {
        break missingId;
      }

      id = R.id.item_outlet_task_end_date_value;
      TextView itemOutletTaskEndDateValue = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTaskEndDateValue == null) {
        break missingId;
      }

      // Looked up third, so if both this view and a later one are absent, only this one is named.
      id = R.id.item_outlet_task_execution_statistics;
      TextView itemOutletTaskExecutionStatistics = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTaskExecutionStatistics == null) {
        break missingId;
      }

      id = R.id.item_outlet_task_group_content;
      ImageView itemOutletTaskGroupContent = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTaskGroupContent == null) {
        break missingId;
      }

      id = R.id.item_outlet_task_group_icon;
      ImageView itemOutletTaskGroupIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTaskGroupIcon == null) {
        break missingId;
      }

      id = R.id.item_outlet_task_group_icon_layout;
      LinearLayout itemOutletTaskGroupIconLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTaskGroupIconLayout == null) {
        break missingId;
      }

      id = R.id.item_outlet_task_group_indicator;
      ImageView itemOutletTaskGroupIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTaskGroupIndicator == null) {
        break missingId;
      }

      id = R.id.item_outlet_task_group_last_sold_indicator;
      ImageView itemOutletTaskGroupLastSoldIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTaskGroupLastSoldIndicator == null) {
        break missingId;
      }

      id = R.id.item_outlet_task_group_name;
      TextView itemOutletTaskGroupName = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTaskGroupName == null) {
        break missingId;
      }

      id = R.id.item_outlet_task_group_oladdress;
      TextView itemOutletTaskGroupOladdress = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTaskGroupOladdress == null) {
        break missingId;
      }

      id = R.id.item_outlet_task_group_selector;
      View itemOutletTaskGroupSelector = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTaskGroupSelector == null) {
        break missingId;
      }

      id = R.id.item_outlet_task_group_status_changed;
      TextView itemOutletTaskGroupStatusChanged = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTaskGroupStatusChanged == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null, so the constructor's non-null parameters
      // hold.
      return new ItemOutletTaskGroupRowBinding((FrameLayout) rootView, itemOutletTaskEndDate,
          itemOutletTaskEndDateValue, itemOutletTaskExecutionStatistics, itemOutletTaskGroupContent,
          itemOutletTaskGroupIcon, itemOutletTaskGroupIconLayout, itemOutletTaskGroupIndicator,
          itemOutletTaskGroupLastSoldIndicator, itemOutletTaskGroupName, itemOutletTaskGroupOladdress,
          itemOutletTaskGroupSelector, itemOutletTaskGroupStatusChanged);
    }
    // Turns the remaining id into package:type/entry form; for example, a missing status-changed
    // view yields <package>:id/item_outlet_task_group_status_changed in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
