/*
 * Wraps a layout whose root view is a DateTimeInputWidget, holding only that root and no child
 * fields. inflate creates the view, adds it to a parent if asked, and passes it to bind, which
 * rejects null and casts the root to the widget type.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.DateTimeInputWidget;

public final class SvmQuestionnaireDateTimeInputBinding implements ViewBinding {
  @NonNull
  private final DateTimeInputWidget rootView;

  private SvmQuestionnaireDateTimeInputBinding(@NonNull DateTimeInputWidget rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public DateTimeInputWidget getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireDateTimeInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireDateTimeInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below, so bind always receives the widget; a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.svm_questionnaire_date_time_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireDateTimeInputBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a DateTimeInputWidget.
    return new SvmQuestionnaireDateTimeInputBinding((DateTimeInputWidget) rootView);
  }
}
