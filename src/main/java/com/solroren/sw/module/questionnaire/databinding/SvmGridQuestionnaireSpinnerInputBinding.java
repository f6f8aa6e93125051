/*
 * Wraps the spinner input layout, whose root is a TableSpinnerInputWidget, and returns that widget
 * from getRoot. inflate builds the view and optionally attaches it, then bind checks it for null
 * and casts it; bind also works on a view that already exists.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableSpinnerInputWidget;

public final class SvmGridQuestionnaireSpinnerInputBinding implements ViewBinding {
  @NonNull
  private final TableSpinnerInputWidget rootView;

  private SvmGridQuestionnaireSpinnerInputBinding(@NonNull TableSpinnerInputWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TableSpinnerInputWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmGridQuestionnaireSpinnerInputBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the view stays detached and its root layout params from the layout are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmGridQuestionnaireSpinnerInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflated view itself is returned and attaching is handled below.
    View root = inflater.inflate(R.layout.svm_grid_questionnaire_spinner_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmGridQuestionnaireSpinnerInputBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the root is any other view type.
    return new SvmGridQuestionnaireSpinnerInputBinding((TableSpinnerInputWidget) rootView);
  }
}
