/*
 * Binds the svm_questionnaire_dual_integer_input layout, whose root is a DualIntegerInputWidget,
 * so the binding stores only that root and has no child fields. inflate creates the tree and
 * delegates to bind, which throws on null and casts.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.DualIntegerInputWidget;

public final class SvmQuestionnaireDualIntegerInputBinding implements ViewBinding {
  @NonNull
  private final DualIntegerInputWidget rootView;

  private SvmQuestionnaireDualIntegerInputBinding(@NonNull DualIntegerInputWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public DualIntegerInputWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireDualIntegerInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireDualIntegerInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here keeps the returned view as the inflated widget; the parent is used only for
    // layout params until addView, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.svm_questionnaire_dual_integer_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireDualIntegerInputBinding bind(@NonNull View rootView) {
    // A null argument fails here with the message rootView, since the annotation alone does not
    // stop null at runtime.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SvmQuestionnaireDualIntegerInputBinding((DualIntegerInputWidget) rootView);
  }
}
