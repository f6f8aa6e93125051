/*
 * Binds the svm_questionnaire_dual_double_input layout, whose top element is a
 * DualDoubleInputWidget, so the binding carries just that root with no child lookups. Both inflate
 * overloads funnel into bind, which null-checks and casts the view.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.DualDoubleInputWidget;

public final class SvmQuestionnaireDualDoubleInputBinding implements ViewBinding {
  @NonNull
  private final DualDoubleInputWidget rootView;

  private SvmQuestionnaireDualDoubleInputBinding(@NonNull DualDoubleInputWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public DualDoubleInputWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireDualDoubleInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireDualDoubleInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the widget itself instead of the parent; attachment
    // happens in the next step, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.svm_questionnaire_dual_double_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireDualDoubleInputBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view passed in is not a DualDoubleInputWidget, e.g. when
    // bind is given a root from another layout.
    return new SvmQuestionnaireDualDoubleInputBinding((DualDoubleInputWidget) rootView);
  }
}
