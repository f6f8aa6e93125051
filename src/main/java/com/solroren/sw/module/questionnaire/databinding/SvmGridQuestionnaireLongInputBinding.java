/*
 * Gives typed access to the long input layout, whose root is a TableLongInputWidget. The
 * one-argument inflate delegates with no parent, the three-argument one optionally attaches, and
 * both finish in bind, which checks the root and casts it.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableLongInputWidget;

public final class SvmGridQuestionnaireLongInputBinding implements ViewBinding {
  @NonNull
  private final TableLongInputWidget rootView;

  private SvmGridQuestionnaireLongInputBinding(@NonNull TableLongInputWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TableLongInputWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmGridQuestionnaireLongInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmGridQuestionnaireLongInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached; attachToParent true with a null parent fails at addView
    // with NullPointerException.
    View root = inflater.inflate(R.layout.svm_grid_questionnaire_long_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmGridQuestionnaireLongInputBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a TableLongInputWidget makes this cast throw ClassCastException.
    return new SvmGridQuestionnaireLongInputBinding((TableLongInputWidget) rootView);
  }
}
