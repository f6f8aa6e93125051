/*
 * Gives typed access to the dual long input layout, whose root is a TableDualLongInputWidget.
 * inflate creates the view and optionally adds it to a parent, then hands it to bind, which
 * rejects null and casts it.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableDualLongInputWidget;

public final class SvmGridQuestionnaireDualLongInputBinding implements ViewBinding {
  @NonNull
  private final TableDualLongInputWidget rootView;

  private SvmGridQuestionnaireDualLongInputBinding(@NonNull TableDualLongInputWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TableDualLongInputWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmGridQuestionnaireDualLongInputBinding inflate(
      @NonNull LayoutInflater inflater) {
    // The result is not attached, and the root's layout params from the layout file are not
    // applied because there is no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmGridQuestionnaireDualLongInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.svm_grid_questionnaire_dual_long_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmGridQuestionnaireDualLongInputBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast succeeds only when the view passed in is that widget type; any other view raises
    // ClassCastException.
    return new SvmGridQuestionnaireDualLongInputBinding((TableDualLongInputWidget) rootView);
  }
}
