/*
 * Gives typed access to the string input layout, whose root is a TableStringInputWidget. Both
 * inflate overloads end in bind, which rejects null and casts the root, so getRoot returns the
 * widget with its own type.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableStringInputWidget;

public final class SvmGridQuestionnaireStringInputBinding implements ViewBinding {
  @NonNull
  private final TableStringInputWidget rootView;

  private SvmGridQuestionnaireStringInputBinding(@NonNull TableStringInputWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TableStringInputWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmGridQuestionnaireStringInputBinding inflate(@NonNull LayoutInflater inflater) {
    // The view is not attached, and the root's layout params from the layout file are not applied
    // without a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmGridQuestionnaireStringInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps the returned view the child itself; the optional attach follows.
    View root = inflater.inflate(R.layout.svm_grid_questionnaire_string_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmGridQuestionnaireStringInputBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any other root type makes this cast throw ClassCastException.
    return new SvmGridQuestionnaireStringInputBinding((TableStringInputWidget) rootView);
  }
}
