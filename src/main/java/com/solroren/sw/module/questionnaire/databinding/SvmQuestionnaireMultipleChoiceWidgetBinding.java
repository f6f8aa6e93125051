/*
 * Binds the svm_questionnaire_multiple_choice_widget layout: a LinearLayout root with seven
 * required children, a ContentIndicatorWidget, four TextViews, an ImageView and a nested
 * LinearLayout, exposed as public final fields. inflate builds the tree and delegates to bind, and
 * bind can also be called on an existing root. bind resolves each child by id in a fixed order and
 * either returns a binding with every field set or throws naming the first missing id, so no field
 * is null after construction.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.ContentIndicatorWidget;

public final class SvmQuestionnaireMultipleChoiceWidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ContentIndicatorWidget contentIndicator;

  @NonNull
  public final TextView inputHint;

  @NonNull
  public final TextView inputLabel;

  @NonNull
  public final ImageView inputPreresponceIcon;

  @NonNull
  public final LinearLayout widgetHintContainer;

  @NonNull
  public final TextView widgetHintText;

  @NonNull
  public final TextView widgetMultipleChoice;

  /**
   * Private so only bind creates instances, after all seven lookups have succeeded; it assigns the
   * references without further checks.
   */
  private SvmQuestionnaireMultipleChoiceWidgetBinding(@NonNull LinearLayout rootView,
      @NonNull ContentIndicatorWidget contentIndicator, @NonNull TextView inputHint,
      @NonNull TextView inputLabel, @NonNull ImageView inputPreresponceIcon,
      @NonNull LinearLayout widgetHintContainer, @NonNull TextView widgetHintText,
      @NonNull TextView widgetMultipleChoice) {
    this.rootView = rootView;
    this.contentIndicator = contentIndicator;
    this.inputHint = inputHint;
    this.inputLabel = inputLabel;
    this.inputPreresponceIcon = inputPreresponceIcon;
    this.widgetHintContainer = widgetHintContainer;
    this.widgetHintText = widgetHintText;
    this.widgetMultipleChoice = widgetMultipleChoice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireMultipleChoiceWidgetBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireMultipleChoiceWidgetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated LinearLayout as the returned view rather than the parent, which
    // only contributes layout params here.
    View root = inflater.inflate(R.layout.svm_questionnaire_multiple_choice_widget, parent, false);
    // parent must be non-null whenever attachToParent is true, as addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireMultipleChoiceWidgetBinding bind(@NonNull View rootView) {
    // Breaks out to the error path with the id of the first missing child view.
    int id;
    missingId: {
      // Lookups run in this order, so with both content_indicator and input_hint missing the
      // exception reports only content_indicator.
      id = R.id.content_indicator;
      // The declared type fixes the expected class; a view with this id that is not a
      // ContentIndicatorWidget throws ClassCastException at this assignment.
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

      id = R.id.widget_hint_container;
      LinearLayout widgetHintContainer = ViewBindings.findChildViewById(rootView, id);
      if (widgetHintContainer == null) {
        break missingId;
      }

      id = R.id.widget_hint_text;
      TextView widgetHintText = ViewBindings.findChildViewById(rootView, id);
      if (widgetHintText == null) {
        break missingId;
      }

      id = R.id.widget_multiple_choice;
      TextView widgetMultipleChoice = ViewBindings.findChildViewById(rootView, id);
      if (widgetMultipleChoice == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null; the root cast expects the layout's top
      // element to be a LinearLayout.
      return new SvmQuestionnaireMultipleChoiceWidgetBinding((LinearLayout) rootView,
          contentIndicator, inputHint, inputLabel, inputPreresponceIcon, widgetHintContainer,
          widgetHintText, widgetMultipleChoice);
    }
    // id still holds the value of the failed lookup, so a missing widget_hint_text yields a name
    // of the form package:id/widget_hint_text.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps callers from ever receiving a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
