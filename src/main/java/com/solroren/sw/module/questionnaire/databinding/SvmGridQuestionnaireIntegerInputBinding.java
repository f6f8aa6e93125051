/*
 * Wraps the integer input layout, whose root is a TableIntegerInputWidget, and exposes that widget
 * through getRoot. Inflating and binding are split so that bind can also wrap a view inflated
 * elsewhere; both paths check the root and cast it.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableIntegerInputWidget;

public final class SvmGridQuestionnaireIntegerInputBinding implements ViewBinding {
  @NonNull
  private final TableIntegerInputWidget rootView;

  private SvmGridQuestionnaireIntegerInputBinding(@NonNull TableIntegerInputWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TableIntegerInputWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmGridQuestionnaireIntegerInputBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmGridQuestionnaireIntegerInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false keeps layout params suited to that parent while
    // returning the child view; addView below then uses those params.
    View root = inflater.inflate(R.layout.svm_grid_questionnaire_integer_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmGridQuestionnaireIntegerInputBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      // Rejects null with a NullPointerException carrying the message rootView.
      throw new NullPointerException("rootView");
    }

    return new SvmGridQuestionnaireIntegerInputBinding((TableIntegerInputWidget) rootView);
  }
}
