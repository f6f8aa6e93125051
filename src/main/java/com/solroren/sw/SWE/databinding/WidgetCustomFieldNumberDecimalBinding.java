/*
 * Holds typed references to a LinearLayout root and to the EditText and TextInputLayout found
 * below it in the widget_custom_field_number_decimal layout. Both inflate overloads end in bind,
 * which looks up each child by ID. Only bind calls the private constructor, so every returned
 * instance has both child fields non-null. If a child cannot be found, bind throws
 * NullPointerException naming the missing ID and returns no partial object.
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

public final class WidgetCustomFieldNumberDecimalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText customFieldNumberDecimal;

  @NonNull
  public final TextInputLayout wrapper;

  /**
   * Private so that instances come only from bind, after every child lookup has succeeded.
   */
  private WidgetCustomFieldNumberDecimalBinding(@NonNull LinearLayout rootView,
      @NonNull EditText customFieldNumberDecimal, @NonNull TextInputLayout wrapper) {
    this.rootView = rootView;
    this.customFieldNumberDecimal = customFieldNumberDecimal;
    this.wrapper = wrapper;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetCustomFieldNumberDecimalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCustomFieldNumberDecimalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters for the root here. Attaching happens through
    // addView below, so bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.widget_custom_field_number_decimal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCustomFieldNumberDecimalBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.custom_field_number_decimal;
      EditText customFieldNumberDecimal = ViewBindings.findChildViewById(rootView, id);
      if (customFieldNumberDecimal == null) {
        break missingId;
      }

      id = R.id.wrapper;
      TextInputLayout wrapper = ViewBindings.findChildViewById(rootView, id);
      if (wrapper == null) {
        break missingId;
      }

      return new WidgetCustomFieldNumberDecimalBinding((LinearLayout) rootView, customFieldNumberDecimal, wrapper);
    }
    // At this point id still holds the ID whose lookup returned null. For example, if the EditText
    // is found but the wrapper is not, the name reported is that of R.id.wrapper.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
