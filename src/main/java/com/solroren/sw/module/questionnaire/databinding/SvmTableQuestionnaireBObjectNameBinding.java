/*
 * Binds the row layout that shows an object's name field, an info text and an image, and gives
 * typed access to these three views. inflate creates the row and may attach it to a parent, then
 * hands it to bind. bind looks up each required view under a RelativeLayout root and throws a
 * NullPointerException naming the first id it could not find.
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
 * Instances come only from inflate or bind; every field is final and non-null once built.
 */
public final class SvmTableQuestionnaireBObjectNameBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView svmQuestionnaireTableObjectInfo;

  @NonNull
  public final TextView svmQuestionnaireTableObjectNameField;

  @NonNull
  public final ImageView svmQuestionnaireTableUplImage;

  /**
   * Private so that only bind, after its null checks, can create an instance.
   */
  private SvmTableQuestionnaireBObjectNameBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView svmQuestionnaireTableObjectInfo,
      @NonNull TextView svmQuestionnaireTableObjectNameField,
      @NonNull ImageView svmQuestionnaireTableUplImage) {
    this.rootView = rootView;
    this.svmQuestionnaireTableObjectInfo = svmQuestionnaireTableObjectInfo;
    this.svmQuestionnaireTableObjectNameField = svmQuestionnaireTableObjectNameField;
    this.svmQuestionnaireTableUplImage = svmQuestionnaireTableUplImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmTableQuestionnaireBObjectNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmTableQuestionnaireBObjectNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout params here; attaching is done by addView just below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.svm_table_questionnaire_b_object_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmTableQuestionnaireBObjectNameBinding bind(@NonNull View rootView) {
    // Carries the id being checked, so the exception after the block can report which view was
    // missing.
    int id;
    missingId: {
      // Checked first, so if both this view and the name field are missing, the message names
      // object_info.
      id = R.id.svm_questionnaire_table_object_info;
      TextView svmQuestionnaireTableObjectInfo = ViewBindings.findChildViewById(rootView, id);
      if (svmQuestionnaireTableObjectInfo == null) {
        break missingId;
      }

      id = R.id.svm_questionnaire_table_object_name_field;
      TextView svmQuestionnaireTableObjectNameField = ViewBindings.findChildViewById(rootView, id);
      if (svmQuestionnaireTableObjectNameField == null) {
        break missingId;
      }

      id = R.id.svm_questionnaire_table_upl_image;
      ImageView svmQuestionnaireTableUplImage = ViewBindings.findChildViewById(rootView, id);
      if (svmQuestionnaireTableUplImage == null) {
        break missingId;
      }

      // Requires the root to be a RelativeLayout; any other root type makes this cast throw
      // ClassCastException.
      return new SvmTableQuestionnaireBObjectNameBinding((RelativeLayout) rootView,
          svmQuestionnaireTableObjectInfo, svmQuestionnaireTableObjectNameField,
          svmQuestionnaireTableUplImage);
    }
    // Reached only through a break, with id still set to the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
