/*
 * Wraps a layout whose root view is a DateInputWidget, holding only that root and exposing no
 * children. inflate builds the view, adds it to a parent if asked, and hands it to bind, which
 * rejects null and casts.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.DateInputWidget;

public final class SvmQuestionnaireDateInputBinding implements ViewBinding {
  @NonNull
  private final DateInputWidget rootView;

  private SvmQuestionnaireDateInputBinding(@NonNull DateInputWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public DateInputWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireDateInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireDateInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The addView below does the attaching, so bind always gets the widget; a true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.svm_questionnaire_date_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireDateInputBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a DateInputWidget.
    return new SvmQuestionnaireDateInputBinding((DateInputWidget) rootView);
  }
}
