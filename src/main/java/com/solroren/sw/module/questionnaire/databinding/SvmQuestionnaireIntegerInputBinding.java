/*
 * Binds the svm_questionnaire_integer_input layout, whose root is an IntegerInputWidget, so the
 * binding holds just that root and no child views. Both inflate overloads end in bind, which
 * null-checks the view and casts it.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.IntegerInputWidget;

public final class SvmQuestionnaireIntegerInputBinding implements ViewBinding {
  @NonNull
  private final IntegerInputWidget rootView;

  private SvmQuestionnaireIntegerInputBinding(@NonNull IntegerInputWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public IntegerInputWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireIntegerInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireIntegerInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here keeps the widget as the returned view; the manual addView below requires
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.svm_questionnaire_integer_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireIntegerInputBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    return new SvmQuestionnaireIntegerInputBinding((IntegerInputWidget) rootView);
  }
}
