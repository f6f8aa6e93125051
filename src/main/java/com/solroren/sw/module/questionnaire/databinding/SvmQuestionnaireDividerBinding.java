/*
 * Wraps a layout whose root view is a DividerWidget, holding only that root and exposing no
 * children. inflate builds the view, adds it to a parent if asked, and hands it to bind, which
 * rejects null and casts.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.DividerWidget;

public final class SvmQuestionnaireDividerBinding implements ViewBinding {
  @NonNull
  private final DividerWidget rootView;

  private SvmQuestionnaireDividerBinding(@NonNull DividerWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public DividerWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireDividerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The addView below does the attaching, so bind always receives the widget; a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.svm_questionnaire_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireDividerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a DividerWidget.
    return new SvmQuestionnaireDividerBinding((DividerWidget) rootView);
  }
}
