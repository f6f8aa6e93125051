/*
 * Wraps a layout whose root is a single FrameLayout. inflate builds it from
 * R.layout.questionnaire_act_content_layout, and bind casts the root without any child lookup.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;

public final class QuestionnaireActContentLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout fragmentFrameLayout;

  private QuestionnaireActContentLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout fragmentFrameLayout) {
    this.rootView = rootView;
    this.fragmentFrameLayout = fragmentFrameLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuestionnaireActContentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuestionnaireActContentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.questionnaire_act_content_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuestionnaireActContentLayoutBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so without this check a null root would pass both casts and
    // the binding would hold null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // fragmentFrameLayout is the root itself, not a child, so both fields refer to the same view.
    // A root that is not a FrameLayout throws ClassCastException here.
    FrameLayout fragmentFrameLayout = (FrameLayout) rootView;

    return new QuestionnaireActContentLayoutBinding((FrameLayout) rootView, fragmentFrameLayout);
  }
}
