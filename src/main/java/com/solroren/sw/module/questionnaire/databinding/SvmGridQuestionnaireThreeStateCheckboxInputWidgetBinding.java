/*
 * Gives typed references to the four child views of a layout whose root is a LinearLayout: a
 * RelativeLayout item container, a label, an ImageView for the three-state checkbox and a
 * CustomErrorTextView for errors. inflate builds the view tree from the layout resource and hands
 * its root to bind. bind looks up each child by id and either returns a binding holding all four
 * views or throws, naming the first id it could not find.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.CustomErrorTextView;

/**
 * The constructor is private, so instances come only from bind, and every field holds a view that
 * was actually found.
 */
public final class SvmGridQuestionnaireThreeStateCheckboxInputWidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout checkboxItem;

  @NonNull
  public final TextView inputLabel;

  @NonNull
  public final ImageView svmQuestionnaireThreeStateCheckbox;

  @NonNull
  public final CustomErrorTextView svmQuestionnaireThreeStateCheckboxErrorField;

  private SvmGridQuestionnaireThreeStateCheckboxInputWidgetBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout checkboxItem, @NonNull TextView inputLabel,
      @NonNull ImageView svmQuestionnaireThreeStateCheckbox,
      @NonNull CustomErrorTextView svmQuestionnaireThreeStateCheckboxErrorField) {
    this.rootView = rootView;
    this.checkboxItem = checkboxItem;
    this.inputLabel = inputLabel;
    this.svmQuestionnaireThreeStateCheckbox = svmQuestionnaireThreeStateCheckbox;
    this.svmQuestionnaireThreeStateCheckboxErrorField = svmQuestionnaireThreeStateCheckboxErrorField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmGridQuestionnaireThreeStateCheckboxInputWidgetBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmGridQuestionnaireThreeStateCheckboxInputWidgetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and the view is added by hand below, so bind
    // always gets the layout's own root; a non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.svm_grid_questionnaire_three_state_checkbox_input_widget, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmGridQuestionnaireThreeStateCheckboxInputWidgetBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each lookup breaks out of this labeled block on null and skips the constructor, so the lines
    // after the block run only when a required view is absent.
    missingId: {
      id = R.id.checkbox_item;
      RelativeLayout checkboxItem = ViewBindings.findChildViewById(rootView, id);
      if (checkboxItem == null) {
        break missingId;
      }

      id = R.id.input_label;
      TextView inputLabel = ViewBindings.findChildViewById(rootView, id);
      if (inputLabel == null) {
        break missingId;
      }

      id = R.id.svm_questionnaire_three_state_checkbox;
      ImageView svmQuestionnaireThreeStateCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (svmQuestionnaireThreeStateCheckbox == null) {
        break missingId;
      }

      id = R.id.svm_questionnaire_three_state_checkbox_error_field;
      CustomErrorTextView svmQuestionnaireThreeStateCheckboxErrorField = ViewBindings.findChildViewById(rootView, id);
      if (svmQuestionnaireThreeStateCheckboxErrorField == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout.
      return new SvmGridQuestionnaireThreeStateCheckboxInputWidgetBinding((LinearLayout) rootView,
          checkboxItem, inputLabel, svmQuestionnaireThreeStateCheckbox,
          svmQuestionnaireThreeStateCheckboxErrorField);
    }
    // id still holds the lookup that failed: if the item and label are found but the ImageView is
    // not, the message names the svm_questionnaire_three_state_checkbox resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
