/*
 * Wraps the views of the three-state checkbox input layout so callers reach them through typed
 * fields instead of repeated lookups. Both inflate overloads end in bind. bind finds each of nine
 * required child views by id and throws if any is absent; otherwise it passes them, with the root,
 * to the private constructor. The root must be a LinearLayout. Fields are set once and never
 * reassigned, so a binding stays tied to the view tree it was built from.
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
import com.solroren.sw.module.questionnaire.widgets.ContentIndicatorWidget;

/**
 * Instances come only from inflate or bind, since the constructor is private; each holds one
 * inflated copy of the layout.
 */
public final class SvmQuestionnaireThreeStateCheckboxInputWidgetBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field below is a view found under the root by its id; bind guarantees that none of
   * them is null.
   */
  @NonNull
  public final LinearLayout checkboxItem;

  @NonNull
  public final ContentIndicatorWidget contentIndicator;

  @NonNull
  public final TextView inputHint;

  @NonNull
  public final TextView inputLabel;

  @NonNull
  public final ImageView inputPreresponceIcon;

  @NonNull
  public final View svmQuestionnaireFocusView;

  @NonNull
  public final RelativeLayout svmQuestionnaireHintContainer;

  @NonNull
  public final ImageView svmQuestionnaireHintThreeStateCheckbox;

  @NonNull
  public final ImageView svmQuestionnaireThreeStateCheckbox;

  private SvmQuestionnaireThreeStateCheckboxInputWidgetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout checkboxItem, @NonNull ContentIndicatorWidget contentIndicator,
      @NonNull TextView inputHint, @NonNull TextView inputLabel,
      @NonNull ImageView inputPreresponceIcon, @NonNull View svmQuestionnaireFocusView,
      @NonNull RelativeLayout svmQuestionnaireHintContainer,
      @NonNull ImageView svmQuestionnaireHintThreeStateCheckbox,
      @NonNull ImageView svmQuestionnaireThreeStateCheckbox) {
    this.rootView = rootView;
    this.checkboxItem = checkboxItem;
    this.contentIndicator = contentIndicator;
    this.inputHint = inputHint;
    this.inputLabel = inputLabel;
    this.inputPreresponceIcon = inputPreresponceIcon;
    this.svmQuestionnaireFocusView = svmQuestionnaireFocusView;
    this.svmQuestionnaireHintContainer = svmQuestionnaireHintContainer;
    this.svmQuestionnaireHintThreeStateCheckbox = svmQuestionnaireHintThreeStateCheckbox;
    this.svmQuestionnaireThreeStateCheckbox = svmQuestionnaireThreeStateCheckbox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireThreeStateCheckboxInputWidgetBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and stays detached
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireThreeStateCheckboxInputWidgetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so a given parent only supplies layout params.
    // Attaching happens just below via addView, which means attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.svm_questionnaire_three_state_checkbox_input_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireThreeStateCheckboxInputWidgetBinding bind(@NonNull View rootView) {
    // id always holds the last id tried, so when the block is left early it names the first view
    // that was not found.
    int id;
    // Breaking out of this labeled block skips the return and falls through to the exception.
    // Lookups run in this fixed order, e.g. a missing input_hint stops the search before
    // input_label is checked.
    missingId: {
      id = R.id.checkbox_item;
      LinearLayout checkboxItem = ViewBindings.findChildViewById(rootView, id);
      if (checkboxItem == null) {
        break missingId;
      }

      id = R.id.content_indicator;
      ContentIndicatorWidget contentIndicator = ViewBindings.findChildViewById(rootView, id);
      if (contentIndicator == null) {
        break missingId;
      }

      id = R.id.input_hint;
      TextView inputHint = ViewBindings.findChildViewById(rootView, id);
      if (inputHint == null) {
        break missingId;
      }

      id = R.id.input_label;
      TextView inputLabel = ViewBindings.findChildViewById(rootView, id);
      if (inputLabel == null) {
        break missingId;
      }

      id = R.id.input_preresponce_icon;
      ImageView inputPreresponceIcon = ViewBindings.findChildViewById(rootView, id);
      if (inputPreresponceIcon == null) {
        break missingId;
      }

      id = R.id.svm_questionnaire_focus_view;
      View svmQuestionnaireFocusView = ViewBindings.findChildViewById(rootView, id);
      if (svmQuestionnaireFocusView == null) {
        break missingId;
      }

      id = R.id.svm_questionnaire_hint_container;
      RelativeLayout svmQuestionnaireHintContainer = ViewBindings.findChildViewById(rootView, id);
      if (svmQuestionnaireHintContainer == null) {
        break missingId;
      }

      id = R.id.svm_questionnaire_hint_three_state_checkbox;
      ImageView svmQuestionnaireHintThreeStateCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (svmQuestionnaireHintThreeStateCheckbox == null) {
        break missingId;
      }

      id = R.id.svm_questionnaire_three_state_checkbox;
      ImageView svmQuestionnaireThreeStateCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (svmQuestionnaireThreeStateCheckbox == null) {
        break missingId;
      }

      // The root itself is cast, so a root that is not a LinearLayout throws ClassCastException
      // even when all nine children are present.
      return new SvmQuestionnaireThreeStateCheckboxInputWidgetBinding((LinearLayout) rootView,
          checkboxItem, contentIndicator, inputHint, inputLabel, inputPreresponceIcon,
          svmQuestionnaireFocusView, svmQuestionnaireHintContainer,
          svmQuestionnaireHintThreeStateCheckbox, svmQuestionnaireThreeStateCheckbox);
    }
    // Turns the numeric id into its resource name, so the message shows the layout id's name
    // instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
