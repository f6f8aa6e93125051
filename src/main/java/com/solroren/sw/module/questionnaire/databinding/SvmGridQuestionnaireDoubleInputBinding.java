/*
 * Wraps a layout whose root view is itself a TableDoubleInputWidget, so the binding holds just
 * that widget and looks up no children. Both inflate overloads end in bind, which checks and casts
 * the root before the private constructor stores it.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableDoubleInputWidget;

public final class SvmGridQuestionnaireDoubleInputBinding implements ViewBinding {
  @NonNull
  private final TableDoubleInputWidget rootView;

  private SvmGridQuestionnaireDoubleInputBinding(@NonNull TableDoubleInputWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TableDoubleInputWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmGridQuestionnaireDoubleInputBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmGridQuestionnaireDoubleInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params that suit it; attaching is
    // left to the branch below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.svm_grid_questionnaire_double_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmGridQuestionnaireDoubleInputBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the inflated or supplied root is any other view type.
    return new SvmGridQuestionnaireDoubleInputBinding((TableDoubleInputWidget) rootView);
  }
}
