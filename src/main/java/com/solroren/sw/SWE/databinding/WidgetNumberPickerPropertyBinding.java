/*
 * Collects six named children of the widget_number_picker_property layout under a LinearLayout
 * root: two AppCompatButtons, an EditText and three TextViews. inflate creates the tree and
 * delegates to bind. bind checks the children in a fixed order (minus button, plus button, edit
 * text, label, value, warning label) and stops at the first one missing. Only a complete set
 * reaches the private constructor, so every public field of a returned binding refers to a real
 * view. The layout root itself is not looked up but is cast to LinearLayout.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class WidgetNumberPickerPropertyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by R.id.widget_number_picker_property_button_minus, the first lookup in bind.
   */
  @NonNull
  public final AppCompatButton widgetNumberPickerPropertyButtonMinus;

  @NonNull
  public final AppCompatButton widgetNumberPickerPropertyButtonPlus;

  /**
   * The generic lookup in bind is cast to EditText on assignment, so a view with this ID of
   * another type throws ClassCastException.
   */
  @NonNull
  public final EditText widgetNumberPickerPropertyEditTextValue;

  @NonNull
  public final TextView widgetNumberPickerPropertyLabel;

  @NonNull
  public final TextView widgetNumberPickerPropertyValue;

  /**
   * The last child that bind checks. Its ID is reported only when the five earlier lookups all
   * succeed.
   */
  @NonNull
  public final TextView widgetNumberPickerPropertyWarningLabel;

  /**
   * Takes the children in the same order that bind looks them up. It is private so that only bind
   * can call it, after all six are found.
   */
  private WidgetNumberPickerPropertyBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton widgetNumberPickerPropertyButtonMinus,
      @NonNull AppCompatButton widgetNumberPickerPropertyButtonPlus,
      @NonNull EditText widgetNumberPickerPropertyEditTextValue,
      @NonNull TextView widgetNumberPickerPropertyLabel,
      @NonNull TextView widgetNumberPickerPropertyValue,
      @NonNull TextView widgetNumberPickerPropertyWarningLabel) {
    this.rootView = rootView;
    this.widgetNumberPickerPropertyButtonMinus = widgetNumberPickerPropertyButtonMinus;
    this.widgetNumberPickerPropertyButtonPlus = widgetNumberPickerPropertyButtonPlus;
    this.widgetNumberPickerPropertyEditTextValue = widgetNumberPickerPropertyEditTextValue;
    this.widgetNumberPickerPropertyLabel = widgetNumberPickerPropertyLabel;
    this.widgetNumberPickerPropertyValue = widgetNumberPickerPropertyValue;
    this.widgetNumberPickerPropertyWarningLabel = widgetNumberPickerPropertyWarningLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetNumberPickerPropertyBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form that passes a null parent and false, so the result has no container and
    // gets no layout parameters from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetNumberPickerPropertyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is kept out of the inflater call and done by addView below, so bind always
    // receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.widget_number_picker_property, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetNumberPickerPropertyBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.widget_number_picker_property_button_minus;
      AppCompatButton widgetNumberPickerPropertyButtonMinus = ViewBindings.findChildViewById(rootView, id);
      if (widgetNumberPickerPropertyButtonMinus == null) {
        break missingId;
      }

      id = R.id.widget_number_picker_property_button_plus;
      AppCompatButton widgetNumberPickerPropertyButtonPlus = ViewBindings.findChildViewById(rootView, id);
      if (widgetNumberPickerPropertyButtonPlus == null) {
        break missingId;
      }

      id = R.id.widget_number_picker_property_edit_text_value;
      EditText widgetNumberPickerPropertyEditTextValue = ViewBindings.findChildViewById(rootView, id);
      if (widgetNumberPickerPropertyEditTextValue == null) {
        break missingId;
      }

      id = R.id.widget_number_picker_property_label;
      TextView widgetNumberPickerPropertyLabel = ViewBindings.findChildViewById(rootView, id);
      if (widgetNumberPickerPropertyLabel == null) {
        break missingId;
      }

      id = R.id.widget_number_picker_property_value;
      TextView widgetNumberPickerPropertyValue = ViewBindings.findChildViewById(rootView, id);
      if (widgetNumberPickerPropertyValue == null) {
        break missingId;
      }

      id = R.id.widget_number_picker_property_warning_label;
      TextView widgetNumberPickerPropertyWarningLabel = ViewBindings.findChildViewById(rootView, id);
      if (widgetNumberPickerPropertyWarningLabel == null) {
        break missingId;
      }

      return new WidgetNumberPickerPropertyBinding((LinearLayout) rootView,
          widgetNumberPickerPropertyButtonMinus, widgetNumberPickerPropertyButtonPlus,
          widgetNumberPickerPropertyEditTextValue, widgetNumberPickerPropertyLabel,
          widgetNumberPickerPropertyValue, widgetNumberPickerPropertyWarningLabel);
    }
    // id is updated before each lookup, so when a lookup fails it still names that child. For
    // instance, with both buttons present but the EditText absent, the message gives the name of
    // R.id.widget_number_picker_property_edit_text_value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
