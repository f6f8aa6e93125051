/*
 * Binds the time input layout, whose root is itself a TimeInputWidget; no child views are looked
 * up, so the binding only holds and returns that root.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.TimeInputWidget;

public final class SvmQuestionnaireTimeInputBinding implements ViewBinding {
  @NonNull
  private final TimeInputWidget rootView;

  private SvmQuestionnaireTimeInputBinding(@NonNull TimeInputWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TimeInputWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireTimeInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireTimeInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; with attachToParent true the parent must be non-null, because
    // addView is called on it.
    View root = inflater.inflate(R.layout.svm_questionnaire_time_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireTimeInputBinding bind(@NonNull View rootView) {
    // Casting null would succeed silently, so this check is what stops a binding from being built
    // around a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SvmQuestionnaireTimeInputBinding((TimeInputWidget) rootView);
  }
}
