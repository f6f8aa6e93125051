/*
 * Gives typed access to the periodic-events dialog layout, whose root is a ConstraintLayout
 * holding a spinner, a switch, two FrameLayout containers and a plain View. Either inflate
 * overload inflates R.layout.frg_dialog_periodic_events and hands the result to bind. bind looks
 * up the five children in order and builds the binding only if all are present; otherwise it
 * throws, naming the first missing id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgDialogPeriodicEventsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Spinner headerSpinner;

  @NonNull
  public final Switch headerSwitch;

  @NonNull
  public final FrameLayout recurrencePatternContainer;

  @NonNull
  public final FrameLayout recurrenceRangeContainer;

  /**
   * Typed only as View, so callers cannot use any subclass methods on it without a cast.
   */
  @NonNull
  public final View view;

  private FrgDialogPeriodicEventsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Spinner headerSpinner, @NonNull Switch headerSwitch,
      @NonNull FrameLayout recurrencePatternContainer,
      @NonNull FrameLayout recurrenceRangeContainer, @NonNull View view) {
    this.rootView = rootView;
    this.headerSpinner = headerSpinner;
    this.headerSwitch = headerSwitch;
    this.recurrencePatternContainer = recurrencePatternContainer;
    this.recurrenceRangeContainer = recurrenceRangeContainer;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgDialogPeriodicEventsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgDialogPeriodicEventsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against the parent without attaching, so the LayoutParams come from the parent; the
    // view is then attached by hand only on request, and parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.frg_dialog_periodic_events, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgDialogPeriodicEventsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // A failed lookup breaks out with id left at the failing resource. For example, a missing
    // recurrence_range_container reaches the error path with id equal to
    // R.id.recurrence_range_container after the first three lookups have passed.
    missingId: {
      id = R.id.header_spinner;
      Spinner headerSpinner = ViewBindings.findChildViewById(rootView, id);
      if (headerSpinner == null) {
        break missingId;
      }

      id = R.id.header_switch;
      Switch headerSwitch = ViewBindings.findChildViewById(rootView, id);
      if (headerSwitch == null) {
        break missingId;
      }

      id = R.id.recurrence_pattern_container;
      FrameLayout recurrencePatternContainer = ViewBindings.findChildViewById(rootView, id);
      if (recurrencePatternContainer == null) {
        break missingId;
      }

      id = R.id.recurrence_range_container;
      FrameLayout recurrenceRangeContainer = ViewBindings.findChildViewById(rootView, id);
      if (recurrenceRangeContainer == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // Runs only after all five lookups succeed; the root must be a ConstraintLayout or the cast
      // throws.
      return new FrgDialogPeriodicEventsBinding((ConstraintLayout) rootView, headerSpinner,
          headerSwitch, recurrencePatternContainer, recurrenceRangeContainer, view);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
