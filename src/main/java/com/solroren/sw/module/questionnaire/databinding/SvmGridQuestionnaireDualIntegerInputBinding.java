/*
 * Turns the dual integer input layout into a typed handle on its root TableDualIntegerInputWidget;
 * there are no child fields because the widget is the whole layout. Callers either go through
 * inflate, which ends in bind, or call bind directly on a view that already exists.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableDualIntegerInputWidget;

public final class SvmGridQuestionnaireDualIntegerInputBinding implements ViewBinding {
  @NonNull
  private final TableDualIntegerInputWidget rootView;

  private SvmGridQuestionnaireDualIntegerInputBinding(
      @NonNull TableDualIntegerInputWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TableDualIntegerInputWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmGridQuestionnaireDualIntegerInputBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmGridQuestionnaireDualIntegerInputBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so inflate returns the new view itself rather than the parent,
    // and the attach, if asked for, happens in the next step.
    View root = inflater.inflate(R.layout.svm_grid_questionnaire_dual_integer_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmGridQuestionnaireDualIntegerInputBinding bind(@NonNull View rootView) {
    // A null view fails here with the message rootView, before the cast is tried.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SvmGridQuestionnaireDualIntegerInputBinding(
        (TableDualIntegerInputWidget) rootView);
  }
}
