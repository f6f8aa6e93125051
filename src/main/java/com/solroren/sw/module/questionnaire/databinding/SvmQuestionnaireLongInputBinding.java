/*
 * Binds the svm_questionnaire_long_input layout, whose top element is a LongInputWidget, so the
 * binding stores only that root with no child fields. inflate builds the tree and hands it to
 * bind, which rejects null and casts.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.LongInputWidget;

public final class SvmQuestionnaireLongInputBinding implements ViewBinding {
  @NonNull
  private final LongInputWidget rootView;

  private SvmQuestionnaireLongInputBinding(@NonNull LongInputWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LongInputWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireLongInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireLongInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the widget itself as the result instead of the parent, with parent used only for
    // layout params; it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.svm_questionnaire_long_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireLongInputBinding bind(@NonNull View rootView) {
    // Explicit runtime guard because @NonNull is not checked when the code runs.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SvmQuestionnaireLongInputBinding((LongInputWidget) rootView);
  }
}
