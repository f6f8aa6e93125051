/*
 * Wraps the three state checkbox layout, whose root is a TableThreeStateCheckbox, and returns that
 * widget from getRoot without looking up children. Both inflate overloads funnel into bind, which
 * rejects null and casts the root before the private constructor stores it.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableThreeStateCheckbox;

public final class SvmGridQuestionnaireThreeStateCheckboxInputBinding implements ViewBinding {
  @NonNull
  private final TableThreeStateCheckbox rootView;

  private SvmGridQuestionnaireThreeStateCheckboxInputBinding(
      @NonNull TableThreeStateCheckbox rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TableThreeStateCheckbox getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmGridQuestionnaireThreeStateCheckboxInputBinding inflate(
      @NonNull LayoutInflater inflater) {
    // The result stays detached, and the root's layout_* attributes are not applied because no
    // parent is given.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmGridQuestionnaireThreeStateCheckboxInputBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the checkbox view itself is returned; attaching, if asked for,
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.svm_grid_questionnaire_three_state_checkbox_input, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmGridQuestionnaireThreeStateCheckboxInputBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    return new SvmGridQuestionnaireThreeStateCheckboxInputBinding(
        (TableThreeStateCheckbox) rootView);
  }
}
