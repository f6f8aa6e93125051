/*
 * Wraps an inflated svm_questionnaire_opening_group_clickable_layout whose root view is itself an
 * OpeningGroupWidget, so the binding holds only that root and looks up no children. Both inflate
 * methods end in bind, which rejects null and casts the root.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.OpeningGroupWidget;

public final class SvmQuestionnaireOpeningGroupClickableLayoutBinding implements ViewBinding {
  @NonNull
  private final OpeningGroupWidget rootView;

  private SvmQuestionnaireOpeningGroupClickableLayoutBinding(@NonNull OpeningGroupWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public OpeningGroupWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireOpeningGroupClickableLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireOpeningGroupClickableLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is given parent only so it can build layout params for the root, and attaching
    // is done separately below. This means parent must be non-null whenever attachToParent is
    // true, or addView throws.
    View root = inflater.inflate(R.layout.svm_questionnaire_opening_group_clickable_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireOpeningGroupClickableLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view passed in is not an OpeningGroupWidget.
    return new SvmQuestionnaireOpeningGroupClickableLayoutBinding((OpeningGroupWidget) rootView);
  }
}
