/*
 * Binds the three-state checkbox input layout, whose root is a ThreeStateCheckbox, so the binding
 * holds only that view. Both inflate overloads end in bind, which rejects null and casts the root.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.ThreeStateCheckbox;

public final class SvmQuestionnaireThreeStateCheckboxInputBinding implements ViewBinding {
  @NonNull
  private final ThreeStateCheckbox rootView;

  private SvmQuestionnaireThreeStateCheckboxInputBinding(@NonNull ThreeStateCheckbox rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ThreeStateCheckbox getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireThreeStateCheckboxInputBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireThreeStateCheckboxInputBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the returned view is the checkbox itself, then adds it to parent only
    // when asked; parent must be non-null in that case.
    View root = inflater.inflate(R.layout.svm_questionnaire_three_state_checkbox_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireThreeStateCheckboxInputBinding bind(@NonNull View rootView) {
    // Checked by hand because the @NonNull annotation does not stop a null argument at run time.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails here with ClassCastException.
    return new SvmQuestionnaireThreeStateCheckboxInputBinding((ThreeStateCheckbox) rootView);
  }
}
