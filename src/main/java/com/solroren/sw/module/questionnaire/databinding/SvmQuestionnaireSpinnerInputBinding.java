/*
 * Wraps an inflated svm_questionnaire_spinner_input layout whose root is a SpinnerInputWidget. The
 * binding exposes only that root, and bind does no child lookups beyond a null check and a cast.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.SpinnerInputWidget;

public final class SvmQuestionnaireSpinnerInputBinding implements ViewBinding {
  @NonNull
  private final SpinnerInputWidget rootView;

  private SvmQuestionnaireSpinnerInputBinding(@NonNull SpinnerInputWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public SpinnerInputWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireSpinnerInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireSpinnerInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. When attachToParent is true, parent must be
    // non-null for the addView below.
    View root = inflater.inflate(R.layout.svm_questionnaire_spinner_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireSpinnerInputBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view passed in is not a SpinnerInputWidget.
    return new SvmQuestionnaireSpinnerInputBinding((SpinnerInputWidget) rootView);
  }
}
