/*
 * Binds the svm_questionnaire_email_input layout, whose root is an EmailInputWidget, so the
 * binding keeps only that root and exposes no children. inflate builds the view tree and passes it
 * to bind, which rejects null and casts.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.EmailInputWidget;

public final class SvmQuestionnaireEmailInputBinding implements ViewBinding {
  @NonNull
  private final EmailInputWidget rootView;

  private SvmQuestionnaireEmailInputBinding(@NonNull EmailInputWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public EmailInputWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireEmailInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireEmailInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the returned view is the widget itself; parent supplies only layout
    // params and must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.svm_questionnaire_email_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireEmailInputBinding bind(@NonNull View rootView) {
    // Runtime guard for callers that ignore @NonNull, failing with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SvmQuestionnaireEmailInputBinding((EmailInputWidget) rootView);
  }
}
