/*
 * Binds the base button widget layout: a RelativeLayout root holding a label TextView and a value
 * TextView, both exposed as final fields. inflate creates the root and passes it to bind, which
 * fails with the missing id if either text view is absent.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class WidgetBaseButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView widgetEditLabel;

  @NonNull
  public final TextView widgetEditValue;

  /**
   * Called only from bind, once both text views were found.
   */
  private WidgetBaseButtonBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView widgetEditLabel, @NonNull TextView widgetEditValue) {
    this.rootView = rootView;
    this.widgetEditLabel = widgetEditLabel;
    this.widgetEditValue = widgetEditValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetBaseButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent for the root's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetBaseButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so bind receives the RelativeLayout root rather than the parent.
    View root = inflater.inflate(R.layout.widget_base_button, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetBaseButtonBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // The label is checked before the value, so with both missing the error names
    // widget_edit_label.
    missingId: {
      id = R.id.widget_edit_label;
      TextView widgetEditLabel = ViewBindings.findChildViewById(rootView, id);
      if (widgetEditLabel == null) {
        break missingId;
      }

      id = R.id.widget_edit_value;
      TextView widgetEditValue = ViewBindings.findChildViewById(rootView, id);
      if (widgetEditValue == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a RelativeLayout.
      return new WidgetBaseButtonBinding((RelativeLayout) rootView, widgetEditLabel,
          widgetEditValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
