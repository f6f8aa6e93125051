/*
 * Binds a LinearLayout-rooted layout that holds a TextView label and a CustomErrorTextView for the
 * multiple choice value, exposing both as public fields. inflate creates the layout and calls
 * bind, which looks up each child by ID in a fixed order. The first child it cannot find causes a
 * NullPointerException naming that ID, so a layout change that drops or renames either ID fails at
 * bind time.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.CustomErrorTextView;

public final class SvmGridQuestionnaireMultipleChoiceWidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView inputLabel;

  @NonNull
  public final CustomErrorTextView widgetMultipleChoice;

  private SvmGridQuestionnaireMultipleChoiceWidgetBinding(@NonNull LinearLayout rootView,
      @NonNull TextView inputLabel, @NonNull CustomErrorTextView widgetMultipleChoice) {
    this.rootView = rootView;
    this.inputLabel = inputLabel;
    this.widgetMultipleChoice = widgetMultipleChoice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmGridQuestionnaireMultipleChoiceWidgetBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmGridQuestionnaireMultipleChoiceWidgetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; a non-null parent is needed when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.svm_grid_questionnaire_multiple_choice_widget, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmGridQuestionnaireMultipleChoiceWidgetBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id, reported if that view is missing.
    int id;
    // Each failed lookup breaks out of this block and skips the return, so the code after the
    // block runs only when a child is missing.
    missingId: {
      id = R.id.input_label;
      TextView inputLabel = ViewBindings.findChildViewById(rootView, id);
      if (inputLabel == null) {
        break missingId;
      }

      // Lookup order decides the message: with the label present but this view absent, the
      // exception names widget_multiple_choice.
      id = R.id.widget_multiple_choice;
      CustomErrorTextView widgetMultipleChoice = ViewBindings.findChildViewById(rootView, id);
      if (widgetMultipleChoice == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new SvmGridQuestionnaireMultipleChoiceWidgetBinding((LinearLayout) rootView,
          inputLabel, widgetMultipleChoice);
    }
    // getResourceName gives the full package:type/entry form of the missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
