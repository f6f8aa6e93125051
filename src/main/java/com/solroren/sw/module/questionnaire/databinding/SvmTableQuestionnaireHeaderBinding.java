/*
 * Binds the header layout of a questionnaire table, an expand icon and a text view under a
 * RelativeLayout root. inflate builds the view and may attach it to a parent before calling bind.
 * bind checks that both children exist and throws with the missing id's resource name if one does
 * not.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;

/**
 * Built only through the static factories; both public view fields are guaranteed non-null.
 */
public final class SvmTableQuestionnaireHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView svmTableQuestionnaireHeaderExpandIcon;

  @NonNull
  public final TextView svmTableQuestionnaireHeaderText;

  private SvmTableQuestionnaireHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView svmTableQuestionnaireHeaderExpandIcon,
      @NonNull TextView svmTableQuestionnaireHeaderText) {
    this.rootView = rootView;
    this.svmTableQuestionnaireHeaderExpandIcon = svmTableQuestionnaireHeaderExpandIcon;
    this.svmTableQuestionnaireHeaderText = svmTableQuestionnaireHeaderText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmTableQuestionnaireHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached header with no parent layout params; the caller is expected to add it to
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmTableQuestionnaireHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params; attaching happens below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.svm_table_questionnaire_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmTableQuestionnaireHeaderBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so after a break it identifies the view that was not
    // found.
    int id;
    missingId: {
      id = R.id.svm_table_questionnaire_header_expand_icon;
      ImageView svmTableQuestionnaireHeaderExpandIcon = ViewBindings.findChildViewById(rootView, id);
      if (svmTableQuestionnaireHeaderExpandIcon == null) {
        break missingId;
      }

      id = R.id.svm_table_questionnaire_header_text;
      TextView svmTableQuestionnaireHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (svmTableQuestionnaireHeaderText == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; another root type throws ClassCastException.
      return new SvmTableQuestionnaireHeaderBinding((RelativeLayout) rootView,
          svmTableQuestionnaireHeaderExpandIcon, svmTableQuestionnaireHeaderText);
    }
    // Resolves the id to its resource name so the failure message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
