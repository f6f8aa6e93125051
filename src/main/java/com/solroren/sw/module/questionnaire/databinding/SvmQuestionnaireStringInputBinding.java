/*
 * Wraps the string input layout, whose root view is itself a StringInputWidget, so the binding
 * holds only that root and no children. Both inflate overloads build the view tree and pass it to
 * bind, which checks the root for null and casts it to StringInputWidget.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.StringInputWidget;

public final class SvmQuestionnaireStringInputBinding implements ViewBinding {
  @NonNull
  private final StringInputWidget rootView;

  private SvmQuestionnaireStringInputBinding(@NonNull StringInputWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public StringInputWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireStringInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireStringInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching was asked for. When LayoutInflater
    // attaches, it returns the parent instead, so this keeps bind working on the inflated root
    // while parent still supplies layout params.
    View root = inflater.inflate(R.layout.svm_questionnaire_string_input, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireStringInputBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SvmQuestionnaireStringInputBinding((StringInputWidget) rootView);
  }
}
