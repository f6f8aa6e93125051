/*
 * Holds typed references to the FrameLayout root of item_tasks_dictionary_group_view and eleven
 * children under it. These are five text views (address, date, execution statistics, name, type),
 * four image views, an icon container, and a selector held as a plain View. Both inflate overloads
 * pass the inflated root to bind, which looks each child up by ID in a fixed order and constructs
 * the object only when all eleven are found. The first absent ID aborts with a
 * NullPointerException carrying its resource name, so removing or renaming any of these IDs in the
 * layout makes every bind of this row fail.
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

public final class ItemTasksDictionaryGroupViewBinding implements ViewBinding {
  /**
   * This is the same object passed to bind, so getRoot returns the inflated or supplied view
   * itself.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView itemTasksDictionaryGroupAddress;

  @NonNull
  public final ImageView itemTasksDictionaryGroupContent;

  @NonNull
  public final TextView itemTasksDictionaryGroupDate;

  @NonNull
  public final TextView itemTasksDictionaryGroupExecutionStatistics;

  @NonNull
  public final ImageView itemTasksDictionaryGroupIcon;

  @NonNull
  public final LinearLayout itemTasksDictionaryGroupIconContainer;

  @NonNull
  public final ImageView itemTasksDictionaryGroupIndicator;

  @NonNull
  public final ImageView itemTasksDictionaryGroupLastSoldIndicator;

  @NonNull
  public final TextView itemTasksDictionaryGroupName;

  /**
   * Declared as View, so this ID can sit on any widget class without breaking the lookup.
   */
  @NonNull
  public final View itemTasksDictionaryGroupSelector;

  @NonNull
  public final TextView itemTasksDictionaryGroupType;

  private ItemTasksDictionaryGroupViewBinding(@NonNull FrameLayout rootView,
      @NonNull TextView itemTasksDictionaryGroupAddress,
      @NonNull ImageView itemTasksDictionaryGroupContent,
      @NonNull TextView itemTasksDictionaryGroupDate,
      @NonNull TextView itemTasksDictionaryGroupExecutionStatistics,
      @NonNull ImageView itemTasksDictionaryGroupIcon,
      @NonNull LinearLayout itemTasksDictionaryGroupIconContainer,
      @NonNull ImageView itemTasksDictionaryGroupIndicator,
      @NonNull ImageView itemTasksDictionaryGroupLastSoldIndicator,
      @NonNull TextView itemTasksDictionaryGroupName, @NonNull View itemTasksDictionaryGroupSelector,
      @NonNull TextView itemTasksDictionaryGroupType) {
    this.rootView = rootView;
    this.itemTasksDictionaryGroupAddress = itemTasksDictionaryGroupAddress;
    this.itemTasksDictionaryGroupContent = itemTasksDictionaryGroupContent;
    this.itemTasksDictionaryGroupDate = itemTasksDictionaryGroupDate;
    this.itemTasksDictionaryGroupExecutionStatistics = itemTasksDictionaryGroupExecutionStatistics;
    this.itemTasksDictionaryGroupIcon = itemTasksDictionaryGroupIcon;
    this.itemTasksDictionaryGroupIconContainer = itemTasksDictionaryGroupIconContainer;
    this.itemTasksDictionaryGroupIndicator = itemTasksDictionaryGroupIndicator;
    this.itemTasksDictionaryGroupLastSoldIndicator = itemTasksDictionaryGroupLastSoldIndicator;
    this.itemTasksDictionaryGroupName = itemTasksDictionaryGroupName;
    this.itemTasksDictionaryGroupSelector = itemTasksDictionaryGroupSelector;
    this.itemTasksDictionaryGroupType = itemTasksDictionaryGroupType;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTasksDictionaryGroupViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout params for, so the root's layout_
    // attributes are not applied at this point.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTasksDictionaryGroupViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, and the add happens below only when asked; a true flag needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_tasks_dictionary_group_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTasksDictionaryGroupViewBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out of the block so its ID can be reported.
    int id;
    // Eleven checks run in field order, and the first null ends the search, so each call reports
    // at most one missing ID.
    missingId: {
      id = R.id.item_tasks_dictionary_group_address;
      TextView itemTasksDictionaryGroupAddress = ViewBindings.findChildViewById(rootView, id);
      if (itemTasksDictionaryGroupAddress == null) {
        break missingId;
      }

      id = R.id.item_tasks_dictionary_group_content;
      ImageView itemTasksDictionaryGroupContent = ViewBindings.findChildViewById(rootView, id);
      if (itemTasksDictionaryGroupContent == null) {
        break missingId;
      }

      id = R.id.item_tasks_dictionary_group_date;
      TextView itemTasksDictionaryGroupDate = ViewBindings.findChildViewById(rootView, id);
      if (itemTasksDictionaryGroupDate == null) {
        break missingId;
      }

      id = R.id.item_tasks_dictionary_group_execution_statistics;
      // A view found with this ID that is not a TextView throws ClassCastException at this
      // assignment, not the missing-view error.
      TextView itemTasksDictionaryGroupExecutionStatistics = ViewBindings.findChildViewById(rootView, id);
      if (itemTasksDictionaryGroupExecutionStatistics == null) {
        break missingId;
      }

      id = R.id.item_tasks_dictionary_group_icon;
      ImageView itemTasksDictionaryGroupIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemTasksDictionaryGroupIcon == null) {
        break missingId;
      }

      id = R.id.item_tasks_dictionary_group_icon_container;
      LinearLayout itemTasksDictionaryGroupIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemTasksDictionaryGroupIconContainer == null) {
        break missingId;
      }

      id = R.id.item_tasks_dictionary_group_indicator;
      ImageView itemTasksDictionaryGroupIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemTasksDictionaryGroupIndicator == null) {
        break missingId;
      }

      id = R.id.item_tasks_dictionary_group_last_sold_indicator;
      ImageView itemTasksDictionaryGroupLastSoldIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemTasksDictionaryGroupLastSoldIndicator == null) {
        break missingId;
      }

      id = R.id.item_tasks_dictionary_group_name;
      TextView itemTasksDictionaryGroupName = ViewBindings.findChildViewById(rootView, id);
      if (itemTasksDictionaryGroupName == null) {
        break missingId;
      }

      id = R.id.item_tasks_dictionary_group_selector;
      // Any widget type passes here, so only an absent ID fails.
      View itemTasksDictionaryGroupSelector = ViewBindings.findChildViewById(rootView, id);
      if (itemTasksDictionaryGroupSelector == null) {
        break missingId;
      }

      id = R.id.item_tasks_dictionary_group_type;
      TextView itemTasksDictionaryGroupType = ViewBindings.findChildViewById(rootView, id);
      if (itemTasksDictionaryGroupType == null) {
        break missingId;
      }

      // All eleven lookups returned non-null to get here; the root cast still requires the
      // layout's top view to be a FrameLayout.
      return new ItemTasksDictionaryGroupViewBinding((FrameLayout) rootView,
          itemTasksDictionaryGroupAddress, itemTasksDictionaryGroupContent,
          itemTasksDictionaryGroupDate, itemTasksDictionaryGroupExecutionStatistics,
          itemTasksDictionaryGroupIcon, itemTasksDictionaryGroupIconContainer,
          itemTasksDictionaryGroupIndicator, itemTasksDictionaryGroupLastSoldIndicator,
          itemTasksDictionaryGroupName, itemTasksDictionaryGroupSelector, itemTasksDictionaryGroupType);
    }
    // For example, if only the type view were absent, every earlier check passes and id ends as
    // R.id.item_tasks_dictionary_group_type. The message then ends in
    // id/item_tasks_dictionary_group_type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
