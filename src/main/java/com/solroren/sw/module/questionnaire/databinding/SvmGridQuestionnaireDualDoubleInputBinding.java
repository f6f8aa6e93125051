/*
 * Binds a layout whose root is a TableDualDoubleInputWidget and returns it from getRoot with that
 * exact type. inflate creates the view and passes it to bind, and bind can also be called on a
 * view of this layout that already exists.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableDualDoubleInputWidget;

public final class SvmGridQuestionnaireDualDoubleInputBinding implements ViewBinding {
  @NonNull
  private final TableDualDoubleInputWidget rootView;

  private SvmGridQuestionnaireDualDoubleInputBinding(@NonNull TableDualDoubleInputWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TableDualDoubleInputWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmGridQuestionnaireDualDoubleInputBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent the inflater has nothing to build layout params from, so the layout_*
    // attributes on the root of the layout are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmGridQuestionnaireDualDoubleInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.svm_grid_questionnaire_dual_double_input, parent, false);
    // A null parent with attachToParent true fails here with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmGridQuestionnaireDualDoubleInputBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SvmGridQuestionnaireDualDoubleInputBinding((TableDualDoubleInputWidget) rootView);
  }
}
