/*
 * Binds the item_outlet_task_child_row layout, whose root is a FrameLayout. inflate builds the
 * tree and delegates to bind, which resolves ten children by ID in a fixed order and stops at the
 * first one missing, throwing a NullPointerException that names it. When all are present, the
 * private constructor stores them and the root in final fields that callers read directly. getRoot
 * returns the same FrameLayout that bind was given. Children are typed as View, LinearLayout,
 * ImageView or TextView, and each lookup result is cast to its type on assignment.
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

public final class ItemOutletTaskChildRowBinding implements ViewBinding {
  /**
   * Set once from bind's argument and returned unchanged by getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView itemOutletTaskChildContent;

  @NonNull
  public final TextView itemOutletTaskChildName;

  @NonNull
  public final TextView itemOutletTaskChildOladdress;

  /**
   * Declared as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View itemOutletTaskChildSelector;

  @NonNull
  public final ImageView itemOutletTaskChildStatusMark;

  @NonNull
  public final TextView itemOutletTaskEndDate;

  @NonNull
  public final TextView itemOutletTaskEndDateValue;

  @NonNull
  public final ImageView itemOutletTaskIcon;

  /**
   * Typed as LinearLayout, so the view with this ID must be one, or the assignment in bind fails
   * with ClassCastException.
   */
  @NonNull
  public final LinearLayout itemOutletTaskIconLayout;

  @NonNull
  public final ImageView itemOutletTaskLastSoldIndicator;

  /**
   * Takes the ten children in the same order that bind looks them up; private, so only bind
   * creates instances.
   */
  private ItemOutletTaskChildRowBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView itemOutletTaskChildContent, @NonNull TextView itemOutletTaskChildName,
      @NonNull TextView itemOutletTaskChildOladdress, @NonNull View itemOutletTaskChildSelector,
      @NonNull ImageView itemOutletTaskChildStatusMark, @NonNull TextView itemOutletTaskEndDate,
      @NonNull TextView itemOutletTaskEndDateValue, @NonNull ImageView itemOutletTaskIcon,
      @NonNull LinearLayout itemOutletTaskIconLayout,
      @NonNull ImageView itemOutletTaskLastSoldIndicator) {
    this.rootView = rootView;
    this.itemOutletTaskChildContent = itemOutletTaskChildContent;
    this.itemOutletTaskChildName = itemOutletTaskChildName;
    this.itemOutletTaskChildOladdress = itemOutletTaskChildOladdress;
    this.itemOutletTaskChildSelector = itemOutletTaskChildSelector;
    this.itemOutletTaskChildStatusMark = itemOutletTaskChildStatusMark;
    this.itemOutletTaskEndDate = itemOutletTaskEndDate;
    this.itemOutletTaskEndDateValue = itemOutletTaskEndDateValue;
    this.itemOutletTaskIcon = itemOutletTaskIcon;
    this.itemOutletTaskIconLayout = itemOutletTaskIconLayout;
    this.itemOutletTaskLastSoldIndicator = itemOutletTaskLastSoldIndicator;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOutletTaskChildRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is inflated without parent-derived layout params and is not attached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false so the layout root, not parent, comes back and can be passed
   * to bind; attaching, if asked for, is a separate addView that needs a non-null parent.
   */
  @NonNull
  public static ItemOutletTaskChildRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_outlet_task_child_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOutletTaskChildRowBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first so a missing view can be named in the exception.
    int id;
    // Any failed lookup breaks here with id holding that view's ID; later lookups are not tried,
    // so only the first missing view is reported.
    missingId: {
      id = R.id.item_outlet_task_child_content;
      ImageView itemOutletTaskChildContent = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTaskChildContent == null) {
        break missingId;
      }

      id = R.id.item_outlet_task_child_name;
      TextView itemOutletTaskChildName = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTaskChildName == null) {
        break missingId;
      }

      id = R.id.item_outlet_task_child_oladdress;
      TextView itemOutletTaskChildOladdress = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTaskChildOladdress == null) {
        break missingId;
      }

      id = R.id.item_outlet_task_child_selector;
      // Looked up as a generic View, so a view of any type with this ID satisfies it.
      View itemOutletTaskChildSelector = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTaskChildSelector == null) {
        break missingId;
      }

      id = R.id.item_outlet_task_child_status_mark;
      ImageView itemOutletTaskChildStatusMark = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTaskChildStatusMark == null) {
        break missingId;
      }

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

      id = R.id.item_outlet_task_icon;
      ImageView itemOutletTaskIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTaskIcon == null) {
        break missingId;
      }

      id = R.id.item_outlet_task_icon_layout;
      LinearLayout itemOutletTaskIconLayout = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTaskIconLayout == null) {
        break missingId;
      }

      id = R.id.item_outlet_task_last_sold_indicator;
      ImageView itemOutletTaskLastSoldIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTaskLastSoldIndicator == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null; the root cast is the last step.
      return new ItemOutletTaskChildRowBinding((FrameLayout) rootView, itemOutletTaskChildContent,
          itemOutletTaskChildName, itemOutletTaskChildOladdress, itemOutletTaskChildSelector,
          itemOutletTaskChildStatusMark, itemOutletTaskEndDate, itemOutletTaskEndDateValue,
          itemOutletTaskIcon, itemOutletTaskIconLayout, itemOutletTaskLastSoldIndicator);
    }
    // getResourceName gives package:type/entry form, e.g. <package>:id/item_outlet_task_icon if
    // the eighth lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
