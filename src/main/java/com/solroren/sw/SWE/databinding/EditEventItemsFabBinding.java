/*
 * Holds typed references to the views of the edit_event_items_fab layout: a FrameLayout root
 * holding a floating action menu, two floating action buttons, a single add button and a plain
 * view. inflate creates the layout and passes it to bind. bind resolves each view by id in field
 * order and builds the binding only when all five are present; otherwise it throws with the
 * resource name of the first missing id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;
import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;
import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

public final class EditEventItemsFabBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton editEventItemsAddAttendees;

  @NonNull
  public final FloatingActionsMenu editEventItemsAddMenu;

  @NonNull
  public final FloatingActionButton editEventItemsAddOutlets;

  /**
   * Declared as a plain View, so any widget type carrying this id satisfies the lookup, and
   * callers get only the View API for it.
   */
  @NonNull
  public final View editEventItemsCancel;

  @NonNull
  public final AddFloatingActionButton editEventItemsSingleAddButton;

  private EditEventItemsFabBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton editEventItemsAddAttendees,
      @NonNull FloatingActionsMenu editEventItemsAddMenu,
      @NonNull FloatingActionButton editEventItemsAddOutlets, @NonNull View editEventItemsCancel,
      @NonNull AddFloatingActionButton editEventItemsSingleAddButton) {
    this.rootView = rootView;
    this.editEventItemsAddAttendees = editEventItemsAddAttendees;
    this.editEventItemsAddMenu = editEventItemsAddMenu;
    this.editEventItemsAddOutlets = editEventItemsAddOutlets;
    this.editEventItemsCancel = editEventItemsCancel;
    this.editEventItemsSingleAddButton = editEventItemsSingleAddButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditEventItemsFabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditEventItemsFabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so this call returns the layout's FrameLayout root, never the
    // parent. Attaching is left to the addView below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.edit_event_items_fab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditEventItemsFabBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by name.
    int id;
    // The five lookups run in field order, and the first null breaks out with id naming that view.
    // Example: if attendees, menu and outlets are found but the cancel view is missing, id equals
    // edit_event_items_cancel and the single add button is never looked up.
    missingId: {
      id = R.id.edit_event_items_add_attendees;
      FloatingActionButton editEventItemsAddAttendees = ViewBindings.findChildViewById(rootView, id);
      if (editEventItemsAddAttendees == null) {
        break missingId;
      }

      id = R.id.edit_event_items_add_menu;
      FloatingActionsMenu editEventItemsAddMenu = ViewBindings.findChildViewById(rootView, id);
      if (editEventItemsAddMenu == null) {
        break missingId;
      }

      id = R.id.edit_event_items_add_outlets;
      FloatingActionButton editEventItemsAddOutlets = ViewBindings.findChildViewById(rootView, id);
      if (editEventItemsAddOutlets == null) {
        break missingId;
      }

      id = R.id.edit_event_items_cancel;
      View editEventItemsCancel = ViewBindings.findChildViewById(rootView, id);
      if (editEventItemsCancel == null) {
        break missingId;
      }

      id = R.id.edit_event_items_single_add_button;
      // The assignment checks the found view against AddFloatingActionButton. A different widget
      // under this id throws ClassCastException instead of a missing-view error.
      AddFloatingActionButton editEventItemsSingleAddButton = ViewBindings.findChildViewById(rootView, id);
      if (editEventItemsSingleAddButton == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so bind throws ClassCastException if given a view
      // that is not a FrameLayout.
      return new EditEventItemsFabBinding((FrameLayout) rootView, editEventItemsAddAttendees,
          editEventItemsAddMenu, editEventItemsAddOutlets, editEventItemsCancel,
          editEventItemsSingleAddButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
