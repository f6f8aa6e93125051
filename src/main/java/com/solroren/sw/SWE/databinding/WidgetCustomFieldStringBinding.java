/*
 * Gives typed access to the widget_custom_field_string layout, a LinearLayout root holding an
 * EditText and a TextInputLayout. The two inflate overloads create the view tree and pass its root
 * to bind. bind resolves each child by ID and constructs the binding only after both are found;
 * otherwise it throws. Callers reach the root through getRoot and the children through the public
 * final fields.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.SWE.R;

public final class WidgetCustomFieldStringBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Resolved from R.id.custom_field_string and never null once bind has returned.
   */
  @NonNull
  public final EditText customFieldString;

  @NonNull
  public final TextInputLayout wrapper;

  private WidgetCustomFieldStringBinding(@NonNull LinearLayout rootView,
      @NonNull EditText customFieldString, @NonNull TextInputLayout wrapper) {
    this.rootView = rootView;
    this.customFieldString = customFieldString;
    this.wrapper = wrapper;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetCustomFieldStringBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent container, so the root is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCustomFieldStringBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_custom_field_string, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCustomFieldStringBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // The EditText is checked first, so if both children are missing the error names
      // custom_field_string rather than wrapper.
      id = R.id.custom_field_string;
      EditText customFieldString = ViewBindings.findChildViewById(rootView, id);
      if (customFieldString == null) {
        break missingId;
      }

      id = R.id.wrapper;
      TextInputLayout wrapper = ViewBindings.findChildViewById(rootView, id);
      if (wrapper == null) {
        break missingId;
      }

      return new WidgetCustomFieldStringBinding((LinearLayout) rootView, customFieldString,
          wrapper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
