/*
 * Holds typed references to the FrameLayout root of item_tasks_dictionary_child_view and nine
 * children. These are three text views (address, date, name), four image views, an icon container,
 * and a selector kept as a plain View. Inflation, with or without a parent, hands the new root to
 * bind, which resolves every child by ID in a fixed order and builds the object only when all nine
 * resolve. Any absent child stops binding with a NullPointerException naming that ID, so a layout
 * edit that drops or renames one of these IDs fails at the first bind.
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

public final class ItemTasksDictionaryChildViewBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same instance passed to bind, cast to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView itemTasksDictionaryChildAddress;

  @NonNull
  public final ImageView itemTasksDictionaryChildContent;

  @NonNull
  public final TextView itemTasksDictionaryChildDate;

  @NonNull
  public final ImageView itemTasksDictionaryChildIcon;

  @NonNull
  public final LinearLayout itemTasksDictionaryChildIconContainer;

  @NonNull
  public final ImageView itemTasksDictionaryChildLastSoldIndicator;

  @NonNull
  public final TextView itemTasksDictionaryChildName;

  /**
   * Typed as View, so any widget carrying this ID satisfies the lookup, while the other fields
   * need their declared class.
   */
  @NonNull
  public final View itemTasksDictionaryChildSelector;

  @NonNull
  public final ImageView itemTasksDictionaryChildStatus;

  private ItemTasksDictionaryChildViewBinding(@NonNull FrameLayout rootView,
      @NonNull TextView itemTasksDictionaryChildAddress,
      @NonNull ImageView itemTasksDictionaryChildContent,
      @NonNull TextView itemTasksDictionaryChildDate, @NonNull ImageView itemTasksDictionaryChildIcon,
      @NonNull LinearLayout itemTasksDictionaryChildIconContainer,
      @NonNull ImageView itemTasksDictionaryChildLastSoldIndicator,
      @NonNull TextView itemTasksDictionaryChildName, @NonNull View itemTasksDictionaryChildSelector,
      @NonNull ImageView itemTasksDictionaryChildStatus) {
    this.rootView = rootView;
    this.itemTasksDictionaryChildAddress = itemTasksDictionaryChildAddress;
    this.itemTasksDictionaryChildContent = itemTasksDictionaryChildContent;
    this.itemTasksDictionaryChildDate = itemTasksDictionaryChildDate;
    this.itemTasksDictionaryChildIcon = itemTasksDictionaryChildIcon;
    this.itemTasksDictionaryChildIconContainer = itemTasksDictionaryChildIconContainer;
    this.itemTasksDictionaryChildLastSoldIndicator = itemTasksDictionaryChildLastSoldIndicator;
    this.itemTasksDictionaryChildName = itemTasksDictionaryChildName;
    this.itemTasksDictionaryChildSelector = itemTasksDictionaryChildSelector;
    this.itemTasksDictionaryChildStatus = itemTasksDictionaryChildStatus;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTasksDictionaryChildViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTasksDictionaryChildViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToRoot false gives the root layout params suited to that
    // parent and leaves the add to the caller's flag. A true flag needs a non-null parent, since
    // addView is called on it.
    View root = inflater.inflate(R.layout.item_tasks_dictionary_child_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTasksDictionaryChildViewBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out of the block so its ID can be reported.
    int id;
    // Checks go address, content, date, icon, icon container, last-sold indicator, name, selector,
    // status. If both date and name were absent, only date would appear in the error.
    missingId: {
      id = R.id.item_tasks_dictionary_child_address;
      TextView itemTasksDictionaryChildAddress = ViewBindings.findChildViewById(rootView, id);
      if (itemTasksDictionaryChildAddress == null) {
        break missingId;
      }

      id = R.id.item_tasks_dictionary_child_content;
      ImageView itemTasksDictionaryChildContent = ViewBindings.findChildViewById(rootView, id);
      if (itemTasksDictionaryChildContent == null) {
        break missingId;
      }

      id = R.id.item_tasks_dictionary_child_date;
      TextView itemTasksDictionaryChildDate = ViewBindings.findChildViewById(rootView, id);
      if (itemTasksDictionaryChildDate == null) {
        break missingId;
      }

      id = R.id.item_tasks_dictionary_child_icon;
      ImageView itemTasksDictionaryChildIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemTasksDictionaryChildIcon == null) {
        break missingId;
      }

      id = R.id.item_tasks_dictionary_child_icon_container;
      LinearLayout itemTasksDictionaryChildIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemTasksDictionaryChildIconContainer == null) {
        break missingId;
      }

      id = R.id.item_tasks_dictionary_child_last_sold_indicator;
      ImageView itemTasksDictionaryChildLastSoldIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemTasksDictionaryChildLastSoldIndicator == null) {
        break missingId;
      }

      id = R.id.item_tasks_dictionary_child_name;
      TextView itemTasksDictionaryChildName = ViewBindings.findChildViewById(rootView, id);
      if (itemTasksDictionaryChildName == null) {
        break missingId;
      }

      id = R.id.item_tasks_dictionary_child_selector;
      // No cast narrower than View applies here, so this lookup fails only when nothing below the
      // root has the ID.
      View itemTasksDictionaryChildSelector = ViewBindings.findChildViewById(rootView, id);
      if (itemTasksDictionaryChildSelector == null) {
        break missingId;
      }

      id = R.id.item_tasks_dictionary_child_status;
      ImageView itemTasksDictionaryChildStatus = ViewBindings.findChildViewById(rootView, id);
      if (itemTasksDictionaryChildStatus == null) {
        break missingId;
      }

      // All nine locals are non-null at this point. The root cast fails with ClassCastException if
      // the layout's top view is not a FrameLayout.
      return new ItemTasksDictionaryChildViewBinding((FrameLayout) rootView,
          itemTasksDictionaryChildAddress, itemTasksDictionaryChildContent,
          itemTasksDictionaryChildDate, itemTasksDictionaryChildIcon,
          itemTasksDictionaryChildIconContainer, itemTasksDictionaryChildLastSoldIndicator,
          itemTasksDictionaryChildName, itemTasksDictionaryChildSelector, itemTasksDictionaryChildStatus);
    }
    // id is the ID whose lookup failed, turned into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
