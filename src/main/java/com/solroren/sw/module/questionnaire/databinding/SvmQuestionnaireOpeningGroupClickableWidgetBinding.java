/*
 * Binds the svm_questionnaire_opening_group_clickable_widget layout: a LinearLayout root with a
 * label TextView, a RelativeLayout item and a chevron ImageView. inflate builds the view tree and
 * hands it to bind. bind looks up each required child by ID and returns a binding holding the
 * three references. If any child is absent, it throws a single NullPointerException naming the
 * first missing ID, so callers never receive a partly filled binding.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;

public final class SvmQuestionnaireOpeningGroupClickableWidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView inputLabel;

  @NonNull
  public final RelativeLayout openingGroupItem;

  @NonNull
  public final ImageView svmQuestionnaireChevron;

  private SvmQuestionnaireOpeningGroupClickableWidgetBinding(@NonNull LinearLayout rootView,
      @NonNull TextView inputLabel, @NonNull RelativeLayout openingGroupItem,
      @NonNull ImageView svmQuestionnaireChevron) {
    this.rootView = rootView;
    this.inputLabel = inputLabel;
    this.openingGroupItem = openingGroupItem;
    this.svmQuestionnaireChevron = svmQuestionnaireChevron;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireOpeningGroupClickableWidgetBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireOpeningGroupClickableWidgetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated with attachToParent false, so parent only supplies layout params.
    // parent must be non-null when attachToParent is true, because addView is then called on it.
    View root = inflater.inflate(R.layout.svm_questionnaire_opening_group_clickable_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireOpeningGroupClickableWidgetBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each lookup, so when a lookup returns null and breaks out of this
    // block, id still holds the ID that was missing. The order is label, item, chevron, and only
    // the first absent view is reported.
    missingId: {
      id = R.id.input_label;
      TextView inputLabel = ViewBindings.findChildViewById(rootView, id);
      if (inputLabel == null) {
        break missingId;
      }

      id = R.id.opening_group_item;
      RelativeLayout openingGroupItem = ViewBindings.findChildViewById(rootView, id);
      if (openingGroupItem == null) {
        break missingId;
      }

      id = R.id.svm_questionnaire_chevron;
      ImageView svmQuestionnaireChevron = ViewBindings.findChildViewById(rootView, id);
      if (svmQuestionnaireChevron == null) {
        break missingId;
      }

      // Reached only when all three children were found. The cast throws ClassCastException if the
      // layout root is not a LinearLayout.
      return new SvmQuestionnaireOpeningGroupClickableWidgetBinding((LinearLayout) rootView,
          inputLabel, openingGroupItem, svmQuestionnaireChevron);
    }
    // getResourceName turns the numeric ID into its package:type/entry name. For example, a
    // missing chevron is reported by its resource name rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
