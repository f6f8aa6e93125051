/*
 * Binds the svm_questionnaire_dual_long_input layout, whose top element is a DualLongInputWidget,
 * so the binding holds just that root and no child views. Both inflate paths end in bind, which
 * null-checks and casts.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.DualLongInputWidget;

public final class SvmQuestionnaireDualLongInputBinding implements ViewBinding {
  @NonNull
  private final DualLongInputWidget rootView;

  private SvmQuestionnaireDualLongInputBinding(@NonNull DualLongInputWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public DualLongInputWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireDualLongInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireDualLongInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater attaches nothing so the widget, not the parent, comes back; manual addView
    // below needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.svm_questionnaire_dual_long_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireDualLongInputBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other class throws ClassCastException at this cast.
    return new SvmQuestionnaireDualLongInputBinding((DualLongInputWidget) rootView);
  }
}
