/*
 * Binds the multiple choice input layout, whose root is a TableMultipleChoiceInputWidget, and
 * returns that widget from getRoot without looking up children. Both inflate overloads funnel into
 * bind, which rejects null and casts the root before storing it.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableMultipleChoiceInputWidget;

public final class SvmGridQuestionnaireMultiChoiceInputBinding implements ViewBinding {
  @NonNull
  private final TableMultipleChoiceInputWidget rootView;

  private SvmGridQuestionnaireMultiChoiceInputBinding(
      @NonNull TableMultipleChoiceInputWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TableMultipleChoiceInputWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmGridQuestionnaireMultiChoiceInputBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent the view is left detached, and the root's layout_* attributes go unused
    // because there is no parent to build params for.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmGridQuestionnaireMultiChoiceInputBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated view, not the parent, comes back; attaching is done
    // separately below.
    View root = inflater.inflate(R.layout.svm_grid_questionnaire_multi_choice_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmGridQuestionnaireMultiChoiceInputBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another view type raises ClassCastException here.
    return new SvmGridQuestionnaireMultiChoiceInputBinding(
        (TableMultipleChoiceInputWidget) rootView);
  }
}
