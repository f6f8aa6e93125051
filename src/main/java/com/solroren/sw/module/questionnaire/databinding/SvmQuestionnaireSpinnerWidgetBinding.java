/*
 * Binds the svm_questionnaire_spinner_widget layout: a LinearLayout root with a
 * ContentIndicatorWidget, hint and label TextViews, a preresponce icon, a hint container with its
 * text, and a searchable spinner TextView. inflate builds the tree and hands it to bind. bind
 * resolves all seven children in declaration order and returns a binding with final references to
 * each. If one is absent, it throws a NullPointerException naming the first missing ID, so a
 * returned binding always has every field set.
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

public final class SvmQuestionnaireSpinnerWidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The view under content_indicator is assigned to this widget type inside bind. A different view
   * class there raises ClassCastException rather than the missing-ID error.
   */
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
  public final TextView widgetSpinnerSearchable;

  /**
   * Private, so instances come only from bind after every lookup has succeeded.
   */
  private SvmQuestionnaireSpinnerWidgetBinding(@NonNull LinearLayout rootView,
      @NonNull ContentIndicatorWidget contentIndicator, @NonNull TextView inputHint,
      @NonNull TextView inputLabel, @NonNull ImageView inputPreresponceIcon,
      @NonNull LinearLayout widgetHintContainer, @NonNull TextView widgetHintText,
      @NonNull TextView widgetSpinnerSearchable) {
    this.rootView = rootView;
    this.contentIndicator = contentIndicator;
    this.inputHint = inputHint;
    this.inputLabel = inputLabel;
    this.inputPreresponceIcon = inputPreresponceIcon;
    this.widgetHintContainer = widgetHintContainer;
    this.widgetHintText = widgetHintText;
    this.widgetSpinnerSearchable = widgetSpinnerSearchable;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireSpinnerWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireSpinnerWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent for layout params only. Attaching is done separately and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.svm_questionnaire_spinner_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireSpinnerWidgetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each of the seven lookups, so a null result breaks out with id naming that
    // view. For example, if input_label and widget_hint_text are both missing, content_indicator
    // and input_hint pass, the third lookup fails, and only input_label is reported.
    missingId: {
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

      // This is the last required child. If it alone is missing, id stays at
      // R.id.widget_spinner_searchable for the message.
      id = R.id.widget_spinner_searchable;
      TextView widgetSpinnerSearchable = ViewBindings.findChildViewById(rootView, id);
      if (widgetSpinnerSearchable == null) {
        break missingId;
      }

      // Reached only when all seven children exist. The root cast throws ClassCastException if the
      // layout root is not a LinearLayout.
      return new SvmQuestionnaireSpinnerWidgetBinding((LinearLayout) rootView, contentIndicator,
          inputHint, inputLabel, inputPreresponceIcon, widgetHintContainer, widgetHintText,
          widgetSpinnerSearchable);
    }
    // getResourceName maps the leftover id to its package:type/entry name so the exception names
    // the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
