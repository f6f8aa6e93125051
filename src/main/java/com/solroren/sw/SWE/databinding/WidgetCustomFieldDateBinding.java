/*
 * Binds the custom-field date layout: a LinearLayout root with a material TextInputLayout and an
 * EditText, each looked up by id and kept in a final field. inflate feeds the root to bind, which
 * finds the EditText before the wrapper and throws naming the first absent id.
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

public final class WidgetCustomFieldDateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up by custom_field_number_date, an id distinct from the EditText id in the number-field
   * layout.
   */
  @NonNull
  public final EditText customFieldNumberDate;

  /**
   * Uses the plain id wrapper, the same id the number-field binding looks up, so each layout must
   * give its TextInputLayout that id.
   */
  @NonNull
  public final TextInputLayout wrapper;

  private WidgetCustomFieldDateBinding(@NonNull LinearLayout rootView,
      @NonNull EditText customFieldNumberDate, @NonNull TextInputLayout wrapper) {
    this.rootView = rootView;
    this.customFieldNumberDate = customFieldNumberDate;
    this.wrapper = wrapper;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetCustomFieldDateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent for the root's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCustomFieldDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so bind receives the LinearLayout root rather than the parent.
    View root = inflater.inflate(R.layout.widget_custom_field_date, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCustomFieldDateBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // If the EditText and the wrapper are both missing, the error names custom_field_number_date
    // because it is checked first.
    missingId: {
      id = R.id.custom_field_number_date;
      EditText customFieldNumberDate = ViewBindings.findChildViewById(rootView, id);
      if (customFieldNumberDate == null) {
        break missingId;
      }

      id = R.id.wrapper;
      TextInputLayout wrapper = ViewBindings.findChildViewById(rootView, id);
      if (wrapper == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new WidgetCustomFieldDateBinding((LinearLayout) rootView, customFieldNumberDate,
          wrapper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
