/*
 * Binds the svm_questionnaire_multi_choice_input layout, whose root element is a
 * MultipleChoiceInputWidget, so the binding carries only that root and no child lookups. Both
 * inflate overloads funnel into bind, which throws on null and casts the view.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.multiple_choice_input_widget.MultipleChoiceInputWidget;

public final class SvmQuestionnaireMultiChoiceInputBinding implements ViewBinding {
  @NonNull
  private final MultipleChoiceInputWidget rootView;

  private SvmQuestionnaireMultiChoiceInputBinding(@NonNull MultipleChoiceInputWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MultipleChoiceInputWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireMultiChoiceInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireMultiChoiceInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the widget itself rather than the parent; attachment is done by
    // hand below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.svm_questionnaire_multi_choice_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireMultiChoiceInputBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a MultipleChoiceInputWidget, such as a view
    // inflated from a different layout.
    return new SvmQuestionnaireMultiChoiceInputBinding((MultipleChoiceInputWidget) rootView);
  }
}
