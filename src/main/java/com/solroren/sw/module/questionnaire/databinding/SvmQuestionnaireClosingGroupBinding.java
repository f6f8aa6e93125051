/*
 * Wraps a layout whose root view is a ClosingGroupWidget, holding only that root and no child
 * views. inflate builds the view, adds it to a parent if asked, and hands it to bind, which
 * rejects null and casts the root to the widget type.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.ClosingGroupWidget;

public final class SvmQuestionnaireClosingGroupBinding implements ViewBinding {
  @NonNull
  private final ClosingGroupWidget rootView;

  private SvmQuestionnaireClosingGroupBinding(@NonNull ClosingGroupWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ClosingGroupWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireClosingGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireClosingGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by the addView below, so bind always gets the widget itself; a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.svm_questionnaire_closing_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireClosingGroupBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a ClosingGroupWidget.
    return new SvmQuestionnaireClosingGroupBinding((ClosingGroupWidget) rootView);
  }
}
