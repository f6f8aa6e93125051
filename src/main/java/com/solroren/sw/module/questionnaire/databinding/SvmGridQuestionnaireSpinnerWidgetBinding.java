/*
 * Binds a LinearLayout-rooted layout with a TextView label and a CustomErrorTextView for the
 * spinner value, both exposed as public fields. inflate hands the new view to bind, which looks up
 * the label first and the value second. The first missing child stops binding with a
 * NullPointerException naming its ID, so the layout must keep both IDs as descendants of its root.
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

public final class SvmGridQuestionnaireSpinnerWidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView inputLabel;

  @NonNull
  public final CustomErrorTextView widgetSpinnerSpinner;

  private SvmGridQuestionnaireSpinnerWidgetBinding(@NonNull LinearLayout rootView,
      @NonNull TextView inputLabel, @NonNull CustomErrorTextView widgetSpinnerSpinner) {
    this.rootView = rootView;
    this.inputLabel = inputLabel;
    this.widgetSpinnerSpinner = widgetSpinnerSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmGridQuestionnaireSpinnerWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmGridQuestionnaireSpinnerWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attachToParent true with a null parent fails with
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.svm_grid_questionnaire_spinner_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmGridQuestionnaireSpinnerWidgetBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id, reported if that view is missing.
    int id;
    // A null lookup jumps to the code after this block; reaching the return means both children
    // were found.
    missingId: {
      id = R.id.input_label;
      TextView inputLabel = ViewBindings.findChildViewById(rootView, id);
      if (inputLabel == null) {
        break missingId;
      }

      // If the label exists but this view is missing, id now holds widget_spinner_spinner, and
      // that is the name reported.
      id = R.id.widget_spinner_spinner;
      CustomErrorTextView widgetSpinnerSpinner = ViewBindings.findChildViewById(rootView, id);
      if (widgetSpinnerSpinner == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new SvmGridQuestionnaireSpinnerWidgetBinding((LinearLayout) rootView, inputLabel,
          widgetSpinnerSpinner);
    }
    // Turns the numeric ID into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
