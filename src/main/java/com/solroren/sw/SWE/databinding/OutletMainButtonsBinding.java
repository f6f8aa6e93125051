/*
 * Holds typed references to the views of the outlet_main_buttons layout, whose root is a
 * LinearLayout. Both inflate overloads inflate that layout without attaching it, add it to the
 * parent only when asked, and then hand the root to bind. bind looks up each required child by id
 * and passes them all to the private constructor. A missing child stops bind with a
 * NullPointerException naming that resource, so an instance that is returned never holds a null
 * field. Every field is final and set once, so a binding stays tied to the single view tree it was
 * built from.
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
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class OutletMainButtonsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView: bind casts the root itself into this field instead of
   * looking it up as a child.
   */
  @NonNull
  public final LinearLayout outletMainButtons;

  @NonNull
  public final TextView outletMainCantStartVisitLabel;

  @NonNull
  public final AppCompatButton outletMainStartOrder;

  @NonNull
  public final AppCompatButton outletMainStartVisit;

  @NonNull
  public final FrameLayout outletMainStartVisitButtonsContainer;

  @NonNull
  public final ConstraintLayout outletMainStartVisitCombinedContainer;

  @NonNull
  public final AppCompatImageButton outletMainStartVisitDropdown;

  @NonNull
  public final AppCompatButton outletMainStartVisitMain;

  /**
   * Private, so instances come only from bind, and only after every required view has been found.
   */
  private OutletMainButtonsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout outletMainButtons, @NonNull TextView outletMainCantStartVisitLabel,
      @NonNull AppCompatButton outletMainStartOrder, @NonNull AppCompatButton outletMainStartVisit,
      @NonNull FrameLayout outletMainStartVisitButtonsContainer,
      @NonNull ConstraintLayout outletMainStartVisitCombinedContainer,
      @NonNull AppCompatImageButton outletMainStartVisitDropdown,
      @NonNull AppCompatButton outletMainStartVisitMain) {
    this.rootView = rootView;
    this.outletMainButtons = outletMainButtons;
    this.outletMainCantStartVisitLabel = outletMainCantStartVisitLabel;
    this.outletMainStartOrder = outletMainStartOrder;
    this.outletMainStartVisit = outletMainStartVisit;
    this.outletMainStartVisitButtonsContainer = outletMainStartVisitButtonsContainer;
    this.outletMainStartVisitCombinedContainer = outletMainStartVisitCombinedContainer;
    this.outletMainStartVisitDropdown = outletMainStartVisitDropdown;
    this.outletMainStartVisitMain = outletMainStartVisitMain;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OutletMainButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a parent and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OutletMainButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so the parent only supplies layout params. Attaching is done
    // separately below, which keeps the returned view the inflated root rather than the parent
    // that inflate returns when it attaches.
    View root = inflater.inflate(R.layout.outlet_main_buttons, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OutletMainButtonsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a LinearLayout fails with a
      // ClassCastException instead of a missing-view error.
      LinearLayout outletMainButtons = (LinearLayout) rootView;

      // Lookups run in a fixed order, and the first one that is missing breaks out. For example,
      // if the label exists but outlet_main_start_order does not, id still holds the start-order
      // id when the block exits.
      id = R.id.outlet_main_cant_start_visit_label;
      TextView outletMainCantStartVisitLabel = ViewBindings.findChildViewById(rootView, id);
      if (outletMainCantStartVisitLabel == null) {
        break missingId;
      }

      id = R.id.outlet_main_start_order;
      AppCompatButton outletMainStartOrder = ViewBindings.findChildViewById(rootView, id);
      if (outletMainStartOrder == null) {
        break missingId;
      }

      id = R.id.outlet_main_start_visit;
      AppCompatButton outletMainStartVisit = ViewBindings.findChildViewById(rootView, id);
      if (outletMainStartVisit == null) {
        break missingId;
      }

      id = R.id.outlet_main_start_visit_buttons_container;
      FrameLayout outletMainStartVisitButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (outletMainStartVisitButtonsContainer == null) {
        break missingId;
      }

      id = R.id.outlet_main_start_visit_combined_container;
      ConstraintLayout outletMainStartVisitCombinedContainer = ViewBindings.findChildViewById(rootView, id);
      if (outletMainStartVisitCombinedContainer == null) {
        break missingId;
      }

      id = R.id.outlet_main_start_visit_dropdown;
      AppCompatImageButton outletMainStartVisitDropdown = ViewBindings.findChildViewById(rootView, id);
      if (outletMainStartVisitDropdown == null) {
        break missingId;
      }

      id = R.id.outlet_main_start_visit_main;
      AppCompatButton outletMainStartVisitMain = ViewBindings.findChildViewById(rootView, id);
      if (outletMainStartVisitMain == null) {
        break missingId;
      }

      return new OutletMainButtonsBinding((LinearLayout) rootView, outletMainButtons,
          outletMainCantStartVisitLabel, outletMainStartOrder, outletMainStartVisit,
          outletMainStartVisitButtonsContainer, outletMainStartVisitCombinedContainer,
          outletMainStartVisitDropdown, outletMainStartVisitMain);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
