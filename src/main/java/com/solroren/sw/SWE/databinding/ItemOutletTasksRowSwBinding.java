/*
 * Wraps the item_outlet_tasks_row_sw layout, exposing nine child views as typed fields. Compared
 * with the item_outlet_tasks_row binding, it adds an executed-status TextView and a RelativeLayout
 * container, drops the planned/actual amount view, and types the execution-obligation view as a
 * TextView. Callers inflate through either overload, which passes the new root to bind, or they
 * call bind on an existing view. The private constructor runs only after all nine ids resolve, and
 * the final fields then hold that row for the binding's whole lifetime.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemOutletTasksRowSwBinding implements ViewBinding {
  /**
   * Returned by getRoot as a FrameLayout, which matches the cast that bind applies to the root
   * view.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView itemOutletExecutedStatus;

  @NonNull
  public final ImageView itemOutletTasksRowContentIndicator;

  @NonNull
  public final TextView itemOutletTasksRowDate;

  @NonNull
  public final TextView itemOutletTasksRowDescription;

  @NonNull
  public final TextView itemOutletTasksRowExecutionObligation;

  @NonNull
  public final TextView itemOutletTasksRowName;

  @NonNull
  public final View itemOutletTasksRowSelectorIndicator;

  @NonNull
  public final ImageView itemOutletTasksRowStatusMark;

  @NonNull
  public final RelativeLayout rlItemContainer;

  /**
   * Reachable only from bind, so it never receives a null view.
   */
  private ItemOutletTasksRowSwBinding(@NonNull FrameLayout rootView,
      @NonNull TextView itemOutletExecutedStatus, @NonNull ImageView itemOutletTasksRowContentIndicator,
      @NonNull TextView itemOutletTasksRowDate, @NonNull TextView itemOutletTasksRowDescription,
      @NonNull TextView itemOutletTasksRowExecutionObligation, @NonNull TextView itemOutletTasksRowName,
      @NonNull View itemOutletTasksRowSelectorIndicator, @NonNull ImageView itemOutletTasksRowStatusMark,
      @NonNull RelativeLayout rlItemContainer) {
    this.rootView = rootView;
    this.itemOutletExecutedStatus = itemOutletExecutedStatus;
    this.itemOutletTasksRowContentIndicator = itemOutletTasksRowContentIndicator;
    this.itemOutletTasksRowDate = itemOutletTasksRowDate;
    this.itemOutletTasksRowDescription = itemOutletTasksRowDescription;
    this.itemOutletTasksRowExecutionObligation = itemOutletTasksRowExecutionObligation;
    this.itemOutletTasksRowName = itemOutletTasksRowName;
    this.itemOutletTasksRowSelectorIndicator = itemOutletTasksRowSelectorIndicator;
    this.itemOutletTasksRowStatusMark = itemOutletTasksRowStatusMark;
    this.rlItemContainer = rlItemContainer;
  }

  /**
   * Narrows the return type of ViewBinding.getRoot to the FrameLayout root, so callers need no
   * cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the row is created without a parent and is not added
   * anywhere.
   */
  @NonNull
  public static ItemOutletTasksRowSwBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must not be null, because addView is then called on it
   * directly.
   */
  @NonNull
  public static ItemOutletTasksRowSwBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the row's own root even when parent is given,
    // which is what bind needs; parent is used only to build layout params.
    View root = inflater.inflate(R.layout.item_outlet_tasks_row_sw, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves each required id under rootView in turn and returns a fully populated binding. If any
   * id is missing, it throws NullPointerException instead of returning null.
   */
  @NonNull
  public static ItemOutletTasksRowSwBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // item_outlet_executed_status is checked first, so if it and later views are all missing,
      // only this id is named in the error.
      id = R.id.item_outlet_executed_status;
      TextView itemOutletExecutedStatus = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletExecutedStatus == null) {
        break missingId;
      }

      id = R.id.item_outlet_tasks_row_content_indicator;
      ImageView itemOutletTasksRowContentIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTasksRowContentIndicator == null) {
        break missingId;
      }

      id = R.id.item_outlet_tasks_row_date;
      TextView itemOutletTasksRowDate = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTasksRowDate == null) {
        break missingId;
      }

      id = R.id.item_outlet_tasks_row_description;
      TextView itemOutletTasksRowDescription = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTasksRowDescription == null) {
        break missingId;
      }

      id = R.id.item_outlet_tasks_row_execution_obligation;
      TextView itemOutletTasksRowExecutionObligation = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTasksRowExecutionObligation == null) {
        break missingId;
      }

      id = R.id.item_outlet_tasks_row_name;
      TextView itemOutletTasksRowName = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTasksRowName == null) {
        break missingId;
      }

      id = R.id.item_outlet_tasks_row_selector_indicator;
      View itemOutletTasksRowSelectorIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTasksRowSelectorIndicator == null) {
        break missingId;
      }

      id = R.id.item_outlet_tasks_row_status_mark;
      ImageView itemOutletTasksRowStatusMark = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTasksRowStatusMark == null) {
        break missingId;
      }

      id = R.id.rl_item_container;
      RelativeLayout rlItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlItemContainer == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException here, after every child lookup has already passed.
      return new ItemOutletTasksRowSwBinding((FrameLayout) rootView, itemOutletExecutedStatus,
          itemOutletTasksRowContentIndicator, itemOutletTasksRowDate, itemOutletTasksRowDescription,
          itemOutletTasksRowExecutionObligation, itemOutletTasksRowName,
          itemOutletTasksRowSelectorIndicator, itemOutletTasksRowStatusMark, rlItemContainer);
    }
    // Example: if the first eight views are found but rl_item_container is not, id holds
    // R.id.rl_item_container, and the exception text is "Missing required view with ID: " plus the
    // qualified resource name ending in id/rl_item_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
