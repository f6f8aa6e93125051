/*
 * Gives typed references to nine child views of a layout whose root is a LinearLayout. The
 * children are a ContentIndicatorWidget, hint and label TextViews, an ImageView with the
 * input_preresponce_icon id, and an AppCompatButton for each of the date and time values, each
 * paired with a TextView whose id ends in _prev. The last child is a LinearLayout with the
 * questionnaire_widget_property_previus_container id. inflate builds the tree and passes its root
 * to bind. bind looks up the nine ids in a fixed order and either returns a binding holding them
 * all or throws on the first id it cannot find.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.ContentIndicatorWidget;

/**
 * The constructor is private, so every instance comes from bind after all nine lookups succeed,
 * and no public field is null.
 */
public final class SvmQuestionnaireDateTimeInputWidgetBinding implements ViewBinding {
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

  /**
   * The date value is held in a button rather than a plain text view, so callers can treat it as a
   * pressable control; the time value at questionnaireBaseTimeInputValue is the same kind of view.
   */
  @NonNull
  public final AppCompatButton questionnaireBaseDateInputValue;

  @NonNull
  public final TextView questionnaireBaseDateInputValuePrev;

  @NonNull
  public final AppCompatButton questionnaireBaseTimeInputValue;

  @NonNull
  public final TextView questionnaireBaseTimeInputValuePrev;

  @NonNull
  public final LinearLayout questionnaireWidgetPropertyPreviusContainer;

  /**
   * Takes the nine children in the same order in which bind looks them up and passes them in.
   */
  private SvmQuestionnaireDateTimeInputWidgetBinding(@NonNull LinearLayout rootView,
      @NonNull ContentIndicatorWidget contentIndicator, @NonNull TextView inputHint,
      @NonNull TextView inputLabel, @NonNull ImageView inputPreresponceIcon,
      @NonNull AppCompatButton questionnaireBaseDateInputValue,
      @NonNull TextView questionnaireBaseDateInputValuePrev,
      @NonNull AppCompatButton questionnaireBaseTimeInputValue,
      @NonNull TextView questionnaireBaseTimeInputValuePrev,
      @NonNull LinearLayout questionnaireWidgetPropertyPreviusContainer) {
    this.rootView = rootView;
    this.contentIndicator = contentIndicator;
    this.inputHint = inputHint;
    this.inputLabel = inputLabel;
    this.inputPreresponceIcon = inputPreresponceIcon;
    this.questionnaireBaseDateInputValue = questionnaireBaseDateInputValue;
    this.questionnaireBaseDateInputValuePrev = questionnaireBaseDateInputValuePrev;
    this.questionnaireBaseTimeInputValue = questionnaireBaseTimeInputValue;
    this.questionnaireBaseTimeInputValuePrev = questionnaireBaseTimeInputValuePrev;
    this.questionnaireWidgetPropertyPreviusContainer = questionnaireWidgetPropertyPreviusContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireDateTimeInputWidgetBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent the root is inflated without parent layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireDateTimeInputWidgetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; the addView below does it, so bind always receives
    // this layout's root and never the parent.
    View root = inflater.inflate(R.layout.svm_questionnaire_date_time_input_widget, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireDateTimeInputWidgetBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each of the nine lookups breaks out of this block on null and skips the constructor, so the
    // code after the block runs only when a required view is absent.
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

      id = R.id.questionnaire_base_date_input_value;
      // The lookup returns a view of the declared type, so a view under this id that is not an
      // AppCompatButton fails with ClassCastException rather than reaching the missing-id path.
      AppCompatButton questionnaireBaseDateInputValue = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireBaseDateInputValue == null) {
        break missingId;
      }

      id = R.id.questionnaire_base_date_input_value_prev;
      TextView questionnaireBaseDateInputValuePrev = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireBaseDateInputValuePrev == null) {
        break missingId;
      }

      id = R.id.questionnaire_base_time_input_value;
      AppCompatButton questionnaireBaseTimeInputValue = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireBaseTimeInputValue == null) {
        break missingId;
      }

      id = R.id.questionnaire_base_time_input_value_prev;
      TextView questionnaireBaseTimeInputValuePrev = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireBaseTimeInputValuePrev == null) {
        break missingId;
      }

      id = R.id.questionnaire_widget_property_previus_container;
      LinearLayout questionnaireWidgetPropertyPreviusContainer = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireWidgetPropertyPreviusContainer == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout.
      return new SvmQuestionnaireDateTimeInputWidgetBinding((LinearLayout) rootView,
          contentIndicator, inputHint, inputLabel, inputPreresponceIcon,
          questionnaireBaseDateInputValue, questionnaireBaseDateInputValuePrev,
          questionnaireBaseTimeInputValue, questionnaireBaseTimeInputValuePrev,
          questionnaireWidgetPropertyPreviusContainer);
    }
    // Only the first absent view is reported, because the block exits at once. For example, if the
    // first six lookups succeed but questionnaire_base_time_input_value is absent, id names that
    // resource and the last two ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
