/*
 * Binds the svm_questionnaire_empty_view layout, a LinearLayout with no bound children, so the
 * binding is just a typed holder for the root. inflate builds the tree and passes it to bind,
 * which rejects null and casts.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;

public final class SvmQuestionnaireEmptyViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private SvmQuestionnaireEmptyViewBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireEmptyViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireEmptyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the LinearLayout itself rather than the parent; parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.svm_questionnaire_empty_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireEmptyViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookups happen, so the only failures are a null root or a root that is not a
    // LinearLayout.
    return new SvmQuestionnaireEmptyViewBinding((LinearLayout) rootView);
  }
}
