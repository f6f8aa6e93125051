/*
 * Binds the dialog_event_outlet_availability layout, whose LinearLayout root contains one required
 * Spinner. Both inflate overloads go through bind. bind either returns a binding holding the root
 * and the spinner, or throws NullPointerException naming the spinner's id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class DialogEventOutletAvailabilityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner svmOutletAvailabilitySpinner;

  private DialogEventOutletAvailabilityBinding(@NonNull LinearLayout rootView,
      @NonNull Spinner svmOutletAvailabilitySpinner) {
    this.rootView = rootView;
    this.svmOutletAvailabilitySpinner = svmOutletAvailabilitySpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEventOutletAvailabilityBinding inflate(@NonNull LayoutInflater inflater) {
    // The view is not attached to any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEventOutletAvailabilityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens below, and only if attachToParent is true; that case needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_event_outlet_availability, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEventOutletAvailabilityBinding bind(@NonNull View rootView) {
    // The required child is looked up; if it is missing, it is reported by its id.
    int id;
    missingId: {
      id = R.id.svm_outlet_availability_spinner;
      // The assignment fixes the type: the view with this id must be a Spinner or a subclass.
      Spinner svmOutletAvailabilitySpinner = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletAvailabilitySpinner == null) {
        // With only one lookup, a break here always reports svm_outlet_availability_spinner.
        break missingId;
      }

      // The root is cast only after the spinner is found, so a non-LinearLayout root that lacks
      // the spinner reports the missing spinner instead of throwing ClassCastException.
      return new DialogEventOutletAvailabilityBinding((LinearLayout) rootView,
          svmOutletAvailabilitySpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
