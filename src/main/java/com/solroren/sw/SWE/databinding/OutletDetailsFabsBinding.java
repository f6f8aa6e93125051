/*
 * Binds the outlet_details_fabs layout, which has a FrameLayout root and six required children.
 * Four of them use the FloatingActionButton and FloatingActionsMenu classes from
 * net.i2p.android.ext, while the others are a LinearLayout and a plain View. Inflation always ends
 * in bind, which finds each child by id in a fixed order and either builds the binding or throws
 * an exception naming the first missing id. Callers then work with the children through the final
 * public fields.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;
import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

public final class OutletDetailsFabsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout outletActMainStartVisitContainer;

  @NonNull
  public final FloatingActionButton outletActStartVisit;

  /**
   * Typed only as View, so any view class with this id satisfies the lookup.
   */
  @NonNull
  public final View outletActStartVisitCancelArea;

  @NonNull
  public final FloatingActionsMenu outletActStartVisitFloatingMenu;

  @NonNull
  public final FloatingActionButton outletActStartVisitOrderItem;

  @NonNull
  public final FloatingActionButton outletActStartVisitStartItem;

  private OutletDetailsFabsBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout outletActMainStartVisitContainer,
      @NonNull FloatingActionButton outletActStartVisit, @NonNull View outletActStartVisitCancelArea,
      @NonNull FloatingActionsMenu outletActStartVisitFloatingMenu,
      @NonNull FloatingActionButton outletActStartVisitOrderItem,
      @NonNull FloatingActionButton outletActStartVisitStartItem) {
    this.rootView = rootView;
    this.outletActMainStartVisitContainer = outletActMainStartVisitContainer;
    this.outletActStartVisit = outletActStartVisit;
    this.outletActStartVisitCancelArea = outletActStartVisitCancelArea;
    this.outletActStartVisitFloatingMenu = outletActStartVisitFloatingMenu;
    this.outletActStartVisitOrderItem = outletActStartVisitOrderItem;
    this.outletActStartVisitStartItem = outletActStartVisitStartItem;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OutletDetailsFabsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OutletDetailsFabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that bind receives the layout root. Adding it to the parent below
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.outlet_details_fabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run through the container, the start-visit button, the cancel area, the floating menu,
   * the order item and the start item. Because the search covers every view under rootView, a
   * child nested inside another container is still found. A root that is not a FrameLayout fails
   * at the cast with ClassCastException.
   */
  @NonNull
  public static OutletDetailsFabsBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.outlet_act_main_start_visit_container;
      LinearLayout outletActMainStartVisitContainer = ViewBindings.findChildViewById(rootView, id);
      if (outletActMainStartVisitContainer == null) {
        break missingId;
      }

      id = R.id.outlet_act_start_visit;
      FloatingActionButton outletActStartVisit = ViewBindings.findChildViewById(rootView, id);
      if (outletActStartVisit == null) {
        break missingId;
      }

      id = R.id.outlet_act_start_visit_cancel_area;
      View outletActStartVisitCancelArea = ViewBindings.findChildViewById(rootView, id);
      if (outletActStartVisitCancelArea == null) {
        break missingId;
      }

      id = R.id.outlet_act_start_visit_floating_menu;
      // The variable's type makes the assignment fail with ClassCastException if this id belongs
      // to a view that is not a FloatingActionsMenu.
      FloatingActionsMenu outletActStartVisitFloatingMenu = ViewBindings.findChildViewById(rootView, id);
      if (outletActStartVisitFloatingMenu == null) {
        break missingId;
      }

      id = R.id.outlet_act_start_visit_order_item;
      FloatingActionButton outletActStartVisitOrderItem = ViewBindings.findChildViewById(rootView, id);
      if (outletActStartVisitOrderItem == null) {
        break missingId;
      }

      id = R.id.outlet_act_start_visit_start_item;
      FloatingActionButton outletActStartVisitStartItem = ViewBindings.findChildViewById(rootView, id);
      if (outletActStartVisitStartItem == null) {
        break missingId;
      }

      // Reached only when all six lookups returned a view.
      return new OutletDetailsFabsBinding((FrameLayout) rootView, outletActMainStartVisitContainer,
          outletActStartVisit, outletActStartVisitCancelArea, outletActStartVisitFloatingMenu,
          outletActStartVisitOrderItem, outletActStartVisitStartItem);
    }
    // If, for example, the cancel area is absent, the first two lookups succeed, id holds
    // R.id.outlet_act_start_visit_cancel_area, and the message ends in a name of the form
    // package:id/outlet_act_start_visit_cancel_area.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
