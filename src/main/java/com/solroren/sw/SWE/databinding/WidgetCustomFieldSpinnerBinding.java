/*
 * Wraps the widget_custom_field_spinner layout, a LinearLayout root with one StyledSpinner child.
 * inflate builds the view tree and hands it to bind. bind finds the spinner by ID and only then
 * calls the private constructor, so a returned binding never has a null spinner.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.StyledSpinner;

public final class WidgetCustomFieldSpinnerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final StyledSpinner spinner;

  private WidgetCustomFieldSpinnerBinding(@NonNull LinearLayout rootView,
      @NonNull StyledSpinner spinner) {
    this.rootView = rootView;
    this.spinner = spinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetCustomFieldSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCustomFieldSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the root afterwards keeps one code path for
    // bind, whether or not the caller wants the view attached.
    View root = inflater.inflate(R.layout.widget_custom_field_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCustomFieldSpinnerBinding bind(@NonNull View rootView) {
    // The required child is looked up; if missing, it is reported by its ID.
    int id;
    missingId: {
      id = R.id.spinner;
      StyledSpinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      // Reaching this line means the lookup succeeded. rootView itself must be a LinearLayout, or
      // the cast throws ClassCastException.
      return new WidgetCustomFieldSpinnerBinding((LinearLayout) rootView, spinner);
    }
    // Only one lookup precedes this, so id is always R.id.spinner when the exception is built.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
