/*
 * Binds the custom-field number layout: a LinearLayout root with a material TextInputLayout and an
 * EditText, each found by id and held in a final field. Both inflate overloads hand the root to
 * bind, which checks the EditText, then the wrapper, and throws naming the first id it cannot
 * find.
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

public final class WidgetCustomFieldNumberBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up by custom_field_number, which differs from the date layout's EditText id.
   */
  @NonNull
  public final EditText customFieldNumber;

  /**
   * Shares the id wrapper with the date-field binding, so both layouts must give their
   * TextInputLayout that id.
   */
  @NonNull
  public final TextInputLayout wrapper;

  private WidgetCustomFieldNumberBinding(@NonNull LinearLayout rootView,
      @NonNull EditText customFieldNumber, @NonNull TextInputLayout wrapper) {
    this.rootView = rootView;
    this.customFieldNumber = customFieldNumber;
    this.wrapper = wrapper;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetCustomFieldNumberBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent for the root's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCustomFieldNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so bind receives the LinearLayout root rather than the parent.
    View root = inflater.inflate(R.layout.widget_custom_field_number, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCustomFieldNumberBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // The EditText is checked first, so a layout missing both views reports custom_field_number.
    missingId: {
      id = R.id.custom_field_number;
      EditText customFieldNumber = ViewBindings.findChildViewById(rootView, id);
      if (customFieldNumber == null) {
        break missingId;
      }

      id = R.id.wrapper;
      TextInputLayout wrapper = ViewBindings.findChildViewById(rootView, id);
      if (wrapper == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new WidgetCustomFieldNumberBinding((LinearLayout) rootView, customFieldNumber,
          wrapper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
