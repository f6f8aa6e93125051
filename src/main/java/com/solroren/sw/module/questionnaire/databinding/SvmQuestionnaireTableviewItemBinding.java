/*
 * Binds the table view item layout, whose only referenced view is the LinearLayout root itself, so
 * no child lookup can fail. The inflate overloads pass the inflated root to bind, which checks it
 * for null and casts it.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.questionnaire.R;

public final class SvmQuestionnaireTableviewItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout tableviewItem;

  private SvmQuestionnaireTableviewItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout tableviewItem) {
    this.rootView = rootView;
    this.tableviewItem = tableviewItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireTableviewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireTableviewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.svm_questionnaire_tableview_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireTableviewItemBinding bind(@NonNull View rootView) {
    // Explicit check because @NonNull is not enforced at run time; a null argument fails here with
    // the parameter name as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No lookup is made: tableviewItem and getRoot() return the same LinearLayout instance.
    LinearLayout tableviewItem = (LinearLayout) rootView;

    return new SvmQuestionnaireTableviewItemBinding((LinearLayout) rootView, tableviewItem);
  }
}
