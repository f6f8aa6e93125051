/*
 * Binds the date-time picker widget layout, a LinearLayout root holding two TextViews,
 * dateTimePickerLabel and dateTimePickerValue. Inflation feeds bind, which finds the label first
 * and then the value, and throws with the first id it cannot find. The returned holder fixes both
 * references to that one tree.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class CustomFieldsWidgetDatetimePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dateTimePickerLabel;

  @NonNull
  public final TextView dateTimePickerValue;

  private CustomFieldsWidgetDatetimePickerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dateTimePickerLabel, @NonNull TextView dateTimePickerValue) {
    this.rootView = rootView;
    this.dateTimePickerLabel = dateTimePickerLabel;
    this.dateTimePickerValue = dateTimePickerValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomFieldsWidgetDatetimePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomFieldsWidgetDatetimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only lends layout params. Attaching is left to addView below so that
    // bind receives this layout's root.
    View root = inflater.inflate(R.layout.custom_fields_widget_datetime_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomFieldsWidgetDatetimePickerBinding bind(@NonNull View rootView) {
    int id;
    // If the label is absent, the value is never looked up, and id still holds the label's id for
    // the message.
    missingId: {
      id = R.id.date_time_picker_label;
      TextView dateTimePickerLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateTimePickerLabel == null) {
        break missingId;
      }

      id = R.id.date_time_picker_value;
      TextView dateTimePickerValue = ViewBindings.findChildViewById(rootView, id);
      if (dateTimePickerValue == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws a ClassCastException here, even when both
      // TextViews were found.
      return new CustomFieldsWidgetDatetimePickerBinding((LinearLayout) rootView,
          dateTimePickerLabel, dateTimePickerValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
