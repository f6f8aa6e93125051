/*
 * Binds the svm_questionnaire_email_input_widget layout: a LinearLayout root holding nine required
 * children (five TextViews, an EditText, two ImageViews and a nested LinearLayout) exposed as
 * public final fields. Callers go through inflate, which builds the tree and delegates to bind, or
 * call bind directly on an already inflated root. bind resolves the children in a fixed order and
 * either returns a binding with every field set or throws naming the first id it could not find,
 * so no field is null once construction succeeds.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;

public final class SvmQuestionnaireEmailInputWidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView inputHint;

  @NonNull
  public final TextView inputLabel;

  @NonNull
  public final ImageView inputPreresponceIcon;

  @NonNull
  public final TextView questionnaireEmailStatus;

  @NonNull
  public final LinearLayout questionnaireHintContainer;

  @NonNull
  public final TextView questionnaireHintStringInputValue;

  @NonNull
  public final EditText questionnaireStringInputValue;

  @NonNull
  public final TextView questionnaireStringInputValueLabel;

  @NonNull
  public final ImageView sendEmail;

  /**
   * Private so instances come only from bind, after every lookup has succeeded; it stores the
   * references as given with no checks of its own.
   */
  private SvmQuestionnaireEmailInputWidgetBinding(@NonNull LinearLayout rootView,
      @NonNull TextView inputHint, @NonNull TextView inputLabel,
      @NonNull ImageView inputPreresponceIcon, @NonNull TextView questionnaireEmailStatus,
      @NonNull LinearLayout questionnaireHintContainer,
      @NonNull TextView questionnaireHintStringInputValue,
      @NonNull EditText questionnaireStringInputValue,
      @NonNull TextView questionnaireStringInputValueLabel, @NonNull ImageView sendEmail) {
    this.rootView = rootView;
    this.inputHint = inputHint;
    this.inputLabel = inputLabel;
    this.inputPreresponceIcon = inputPreresponceIcon;
    this.questionnaireEmailStatus = questionnaireEmailStatus;
    this.questionnaireHintContainer = questionnaireHintContainer;
    this.questionnaireHintStringInputValue = questionnaireHintStringInputValue;
    this.questionnaireStringInputValue = questionnaireStringInputValue;
    this.questionnaireStringInputValueLabel = questionnaireStringInputValueLabel;
    this.sendEmail = sendEmail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireEmailInputWidgetBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireEmailInputWidgetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated LinearLayout as the returned view instead of the parent; parent
    // still shapes the layout params.
    View root = inflater.inflate(R.layout.svm_questionnaire_email_input_widget, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireEmailInputWidgetBinding bind(@NonNull View rootView) {
    // Breaks out to the error path with the id of the first missing child view.
    int id;
    missingId: {
      // Lookups run in this order, so when several ids are missing the exception names only the
      // earliest, input_hint before input_label and so on.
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

      id = R.id.questionnaire_email_status;
      TextView questionnaireEmailStatus = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireEmailStatus == null) {
        break missingId;
      }

      id = R.id.questionnaire_hint_container;
      LinearLayout questionnaireHintContainer = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireHintContainer == null) {
        break missingId;
      }

      id = R.id.questionnaire_hint_string_input_value;
      TextView questionnaireHintStringInputValue = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireHintStringInputValue == null) {
        break missingId;
      }

      id = R.id.questionnaire_string_input_value;
      // findChildViewById is generic, so the declared type sets the expected class; a view with
      // this id of another type throws ClassCastException at this assignment rather than returning
      // null.
      EditText questionnaireStringInputValue = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireStringInputValue == null) {
        break missingId;
      }

      id = R.id.questionnaire_string_input_value_label;
      TextView questionnaireStringInputValueLabel = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireStringInputValueLabel == null) {
        break missingId;
      }

      id = R.id.send_email;
      ImageView sendEmail = ViewBindings.findChildViewById(rootView, id);
      if (sendEmail == null) {
        break missingId;
      }

      // Reached only after all nine lookups returned non-null; the root cast expects the layout's
      // top element to be a LinearLayout.
      return new SvmQuestionnaireEmailInputWidgetBinding((LinearLayout) rootView, inputHint,
          inputLabel, inputPreresponceIcon, questionnaireEmailStatus, questionnaireHintContainer,
          questionnaireHintStringInputValue, questionnaireStringInputValue,
          questionnaireStringInputValueLabel, sendEmail);
    }
    // id holds the value set just before the failing lookup, so a missing send_email yields a name
    // of the form package:id/send_email.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
