/*
 * Provides typed handles for the widget_numeric_input layout, a LinearLayout root with two
 * TextViews and one EditText. Both inflate overloads produce the view tree and pass it to bind.
 * bind looks up the three children by ID: label first, then value, then value input. The object is
 * built only once all three are found; otherwise bind throws NullPointerException carrying the
 * resource name of the first missing ID.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class WidgetNumericInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView widgetNumericInputLabel;

  @NonNull
  public final TextView widgetNumericInputValue;

  /**
   * Differs from widgetNumericInputValue by type: this one is an EditText, the other a plain
   * TextView.
   */
  @NonNull
  public final EditText widgetNumericInputValueInput;

  private WidgetNumericInputBinding(@NonNull LinearLayout rootView,
      @NonNull TextView widgetNumericInputLabel, @NonNull TextView widgetNumericInputValue,
      @NonNull EditText widgetNumericInputValueInput) {
    this.rootView = rootView;
    this.widgetNumericInputLabel = widgetNumericInputLabel;
    this.widgetNumericInputValue = widgetNumericInputValue;
    this.widgetNumericInputValueInput = widgetNumericInputValueInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetNumericInputBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetNumericInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_numeric_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind is given the layout's own root in both cases, because the inflater was told not to
    // attach it.
    return bind(root);
  }

  @NonNull
  public static WidgetNumericInputBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.widget_numeric_input_label;
      TextView widgetNumericInputLabel = ViewBindings.findChildViewById(rootView, id);
      if (widgetNumericInputLabel == null) {
        break missingId;
      }

      id = R.id.widget_numeric_input_value;
      TextView widgetNumericInputValue = ViewBindings.findChildViewById(rootView, id);
      if (widgetNumericInputValue == null) {
        break missingId;
      }

      id = R.id.widget_numeric_input_value_input;
      EditText widgetNumericInputValueInput = ViewBindings.findChildViewById(rootView, id);
      if (widgetNumericInputValueInput == null) {
        break missingId;
      }

      // All three lookups succeeded; the cast requires the root of widget_numeric_input to be a
      // LinearLayout.
      return new WidgetNumericInputBinding((LinearLayout) rootView, widgetNumericInputLabel,
          widgetNumericInputValue, widgetNumericInputValueInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
