/*
 * Wraps a layout whose root view is itself a TableTimeInputWidget, so the binding holds only that
 * root and exposes no child fields. inflate creates the view, adds it to a parent if asked, and
 * passes it to bind, which checks for null and casts.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableTimeInputWidget;

public final class SvmGridQuestionnaireTimeInputBinding implements ViewBinding {
  @NonNull
  private final TableTimeInputWidget rootView;

  private SvmGridQuestionnaireTimeInputBinding(@NonNull TableTimeInputWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TableTimeInputWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmGridQuestionnaireTimeInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmGridQuestionnaireTimeInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below, so bind always receives the inflated root; a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.svm_grid_questionnaire_time_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmGridQuestionnaireTimeInputBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is any other view type.
    return new SvmGridQuestionnaireTimeInputBinding((TableTimeInputWidget) rootView);
  }
}
