/*
 * Binds the custom-field checkbox layout, a LinearLayout root holding a single CheckBox with id
 * checkbox. The inflate overloads route through bind, which returns the binding or throws when
 * that CheckBox is missing.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class WidgetCustomFieldCheckboxBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by id under the root; its checked state is left to callers.
   */
  @NonNull
  public final CheckBox checkbox;

  private WidgetCustomFieldCheckboxBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkbox) {
    this.rootView = rootView;
    this.checkbox = checkbox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetCustomFieldCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent for the root's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCustomFieldCheckboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the LinearLayout root, not the parent, reaches bind.
    View root = inflater.inflate(R.layout.widget_custom_field_checkbox, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCustomFieldCheckboxBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // With one lookup, checkbox is the only id this block can report.
    missingId: {
      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new WidgetCustomFieldCheckboxBinding((LinearLayout) rootView, checkbox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
