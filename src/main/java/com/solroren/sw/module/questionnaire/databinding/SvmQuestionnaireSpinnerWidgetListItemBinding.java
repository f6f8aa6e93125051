/*
 * Binds the svm_questionnaire_spinner_widget_list_item layout, whose root is a single TextView.
 * That same view is exposed both as the root and as text1, and no child lookup is done.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;

public final class SvmQuestionnaireSpinnerWidgetListItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  private SvmQuestionnaireSpinnerWidgetListItemBinding(@NonNull TextView rootView,
      @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireSpinnerWidgetListItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireSpinnerWidgetListItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params. A true attachToParent needs a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.svm_questionnaire_spinner_widget_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireSpinnerWidgetListItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // text1 is the root view itself cast to TextView, so text1 and getRoot return the same object.
    // A root of another type throws ClassCastException here.
    TextView text1 = (TextView) rootView;

    return new SvmQuestionnaireSpinnerWidgetListItemBinding((TextView) rootView, text1);
  }
}
