/*
 * Wraps the item_outlet_tasks_row layout so callers reach its nine child views through typed
 * fields instead of repeated id lookups. Either inflate overload inflates the layout and hands the
 * root to bind; bind can also be called directly on a view that already exists. bind resolves
 * every id and calls the private constructor only when all of them are present. Every field is
 * final and set once, so a binding stays tied to the single row it was built from.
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

/**
 * Holds the root FrameLayout and direct references to the row's child views, none of which can be
 * reassigned after bind returns.
 */
public final class ItemOutletTasksRowBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, whose FrameLayout return type narrows the plain View that
   * ViewBinding declares, so callers need no cast.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView itemOutletTasksRowContentIndicator;

  @NonNull
  public final TextView itemOutletTasksRowDate;

  @NonNull
  public final TextView itemOutletTasksRowDescription;

  @NonNull
  public final ImageView itemOutletTasksRowExecutionObligation;

  @NonNull
  public final TextView itemOutletTasksRowName;

  @NonNull
  public final TextView itemOutletTasksRowPlannedActualAmount;

  @NonNull
  public final View itemOutletTasksRowSelectorIndicator;

  @NonNull
  public final ImageView itemOutletTasksRowStatusMark;

  @NonNull
  public final LinearLayout linearLayout;

  /**
   * Private so that bind is the only way to get an instance, which guarantees that every argument
   * was checked for null first.
   */
  private ItemOutletTasksRowBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView itemOutletTasksRowContentIndicator, @NonNull TextView itemOutletTasksRowDate,
      @NonNull TextView itemOutletTasksRowDescription,
      @NonNull ImageView itemOutletTasksRowExecutionObligation, @NonNull TextView itemOutletTasksRowName,
      @NonNull TextView itemOutletTasksRowPlannedActualAmount, @NonNull View itemOutletTasksRowSelectorIndicator,
      @NonNull ImageView itemOutletTasksRowStatusMark, @NonNull LinearLayout linearLayout) {
    this.rootView = rootView;
    this.itemOutletTasksRowContentIndicator = itemOutletTasksRowContentIndicator;
    this.itemOutletTasksRowDate = itemOutletTasksRowDate;
    this.itemOutletTasksRowDescription = itemOutletTasksRowDescription;
    this.itemOutletTasksRowExecutionObligation = itemOutletTasksRowExecutionObligation;
    this.itemOutletTasksRowName = itemOutletTasksRowName;
    this.itemOutletTasksRowPlannedActualAmount = itemOutletTasksRowPlannedActualAmount;
    this.itemOutletTasksRowSelectorIndicator = itemOutletTasksRowSelectorIndicator;
    this.itemOutletTasksRowStatusMark = itemOutletTasksRowStatusMark;
    this.linearLayout = linearLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates a row with no parent, so no parent is available to build layout params for the root
   * until the caller adds it somewhere.
   */
  @NonNull
  public static ItemOutletTasksRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; with attachToParent true and a null
   * parent, addView throws NullPointerException.
   */
  @NonNull
  public static ItemOutletTasksRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach forced to false lets the inflater build layout params for parent
    // without adding the view, so bind receives the inflated root rather than parent, and the add
    // happens only on request.
    View root = inflater.inflate(R.layout.item_outlet_tasks_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the nine ids under rootView in a fixed order and builds a binding only if every one
   * resolves. rootView must be a FrameLayout, or the cast at construction throws
   * ClassCastException.
   */
  @NonNull
  public static ItemOutletTasksRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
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
      ImageView itemOutletTasksRowExecutionObligation = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTasksRowExecutionObligation == null) {
        break missingId;
      }

      id = R.id.item_outlet_tasks_row_name;
      TextView itemOutletTasksRowName = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTasksRowName == null) {
        break missingId;
      }

      id = R.id.item_outlet_tasks_row_planned_actual_amount;
      TextView itemOutletTasksRowPlannedActualAmount = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTasksRowPlannedActualAmount == null) {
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

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed, so no field of the new binding is null.
      return new ItemOutletTasksRowBinding((FrameLayout) rootView, itemOutletTasksRowContentIndicator,
          itemOutletTasksRowDate, itemOutletTasksRowDescription, itemOutletTasksRowExecutionObligation,
          itemOutletTasksRowName, itemOutletTasksRowPlannedActualAmount,
          itemOutletTasksRowSelectorIndicator, itemOutletTasksRowStatusMark, linearLayout);
    }
    // Example: if the content indicator is found but the date view is absent, id still holds
    // R.id.item_outlet_tasks_row_date when the block is left. The message is then "Missing
    // required view with ID: " followed by the package-qualified name ending in
    // id/item_outlet_tasks_row_date. Only the first missing id is reported, even when later ones
    // are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
