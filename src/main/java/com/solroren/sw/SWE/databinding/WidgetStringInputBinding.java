/*
 * Exposes the widget_string_input layout through typed fields: a LinearLayout root, two TextViews
 * and an EditText. Callers get an instance from inflate, which builds the tree, or from bind on an
 * existing view. Either way, bind resolves label, value and value input by ID in that order. A
 * binding exists only when all three are found, and each final field keeps its view for the life
 * of the object.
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

public final class WidgetStringInputBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot, which narrows the ViewBinding return type to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView widgetStringInputLabel;

  @NonNull
  public final TextView widgetStringInputValue;

  /**
   * The only EditText here; bind finds it last, after both TextViews.
   */
  @NonNull
  public final EditText widgetStringInputValueInput;

  private WidgetStringInputBinding(@NonNull LinearLayout rootView,
      @NonNull TextView widgetStringInputLabel, @NonNull TextView widgetStringInputValue,
      @NonNull EditText widgetStringInputValueInput) {
    this.rootView = rootView;
    this.widgetStringInputLabel = widgetStringInputLabel;
    this.widgetStringInputValue = widgetStringInputValue;
    this.widgetStringInputValueInput = widgetStringInputValueInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetStringInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetStringInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_string_input, parent, false);
    // Runs only when the caller asked for attachment. The root was inflated detached, so it is
    // added here exactly once.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetStringInputBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.widget_string_input_label;
      TextView widgetStringInputLabel = ViewBindings.findChildViewById(rootView, id);
      if (widgetStringInputLabel == null) {
        break missingId;
      }

      id = R.id.widget_string_input_value;
      TextView widgetStringInputValue = ViewBindings.findChildViewById(rootView, id);
      if (widgetStringInputValue == null) {
        break missingId;
      }

      id = R.id.widget_string_input_value_input;
      EditText widgetStringInputValueInput = ViewBindings.findChildViewById(rootView, id);
      if (widgetStringInputValueInput == null) {
        break missingId;
      }

      return new WidgetStringInputBinding((LinearLayout) rootView, widgetStringInputLabel,
          widgetStringInputValue, widgetStringInputValueInput);
    }
    // The labeled block is left either by the return above or by a break, so reaching here means
    // the lookup for id returned null. For example, if only the value TextView is absent, the name
    // is that of R.id.widget_string_input_value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
