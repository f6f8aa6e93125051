/*
 * Binds the svm_questionnaire_double_input layout, whose root element is itself a
 * DoubleInputWidget, so the binding holds only that root and exposes no child fields. inflate
 * builds the tree and hands it to bind, which rejects null and casts.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.DoubleInputWidget;

public final class SvmQuestionnaireDoubleInputBinding implements ViewBinding {
  @NonNull
  private final DoubleInputWidget rootView;

  private SvmQuestionnaireDoubleInputBinding(@NonNull DoubleInputWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public DoubleInputWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireDoubleInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireDoubleInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the widget itself is returned rather than the parent; parent
    // only contributes layout params and must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.svm_questionnaire_double_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireDoubleInputBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at runtime, so a null root fails here with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SvmQuestionnaireDoubleInputBinding((DoubleInputWidget) rootView);
  }
}
