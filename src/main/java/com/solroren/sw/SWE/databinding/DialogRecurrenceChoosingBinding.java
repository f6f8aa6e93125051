/*
 * Binds the views of the dialog_recurrence_choosing layout to typed fields: a FrameLayout root
 * holding a RadioGroup and two RadioButtons. Both inflate overloads inflate the layout and hand
 * its root to bind. bind looks up each child by ID and builds the instance through the private
 * constructor, so a returned binding always holds non-null references. A layout lacking any of the
 * three IDs makes bind throw instead of returning a partial binding.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class DialogRecurrenceChoosingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton radioOccurence;

  @NonNull
  public final RadioButton radioSeries;

  private DialogRecurrenceChoosingBinding(@NonNull FrameLayout rootView,
      @NonNull RadioGroup radioGroup, @NonNull RadioButton radioOccurence,
      @NonNull RadioButton radioSeries) {
    this.rootView = rootView;
    this.radioGroup = radioGroup;
    this.radioOccurence = radioOccurence;
    this.radioSeries = radioSeries;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is not
   * attached anywhere; the caller adds getRoot() to a dialog or view itself.
   */
  @NonNull
  public static DialogRecurrenceChoosingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRecurrenceChoosingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout parameters for the root, while false defers
    // attaching until after inflation; when attachToParent is true, parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.dialog_recurrence_choosing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRecurrenceChoosingBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report its ID.
    int id;
    // id is assigned before each lookup, so a break leaves it holding the first ID not found; for
    // example, a missing radioOccurence stops the checks there and radioSeries is never looked up.
    missingId: {
      id = R.id.radio_group;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.radioOccurence;
      RadioButton radioOccurence = ViewBindings.findChildViewById(rootView, id);
      if (radioOccurence == null) {
        break missingId;
      }

      id = R.id.radioSeries;
      RadioButton radioSeries = ViewBindings.findChildViewById(rootView, id);
      if (radioSeries == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a FrameLayout; any other root type throws
      // ClassCastException here.
      return new DialogRecurrenceChoosingBinding((FrameLayout) rootView, radioGroup,
          radioOccurence, radioSeries);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
