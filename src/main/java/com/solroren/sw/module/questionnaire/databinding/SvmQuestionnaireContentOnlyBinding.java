/*
 * Wraps a layout whose root view is a ContentOnlyWidget, keeping only that root and exposing no
 * child views. inflate builds the view, adds it to a parent if asked, and passes it to bind, which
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
import com.solroren.sw.module.questionnaire.widgets.ContentOnlyWidget;

public final class SvmQuestionnaireContentOnlyBinding implements ViewBinding {
  @NonNull
  private final ContentOnlyWidget rootView;

  private SvmQuestionnaireContentOnlyBinding(@NonNull ContentOnlyWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ContentOnlyWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireContentOnlyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireContentOnlyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The addView below does the attaching, so bind always receives the widget; a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.svm_questionnaire_content_only, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireContentOnlyBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a ContentOnlyWidget.
    return new SvmQuestionnaireContentOnlyBinding((ContentOnlyWidget) rootView);
  }
}
