/*
 * Binds the svm_questionnaire_spiner_widget_list_item_single_choise layout: a LinearLayout root
 * holding a RadioButton and a TextView. Either inflate method builds the tree and passes it to
 * bind. bind looks up both children by ID and returns a binding holding them with the root. If
 * either child is absent, it throws a NullPointerException naming the first missing ID instead.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;

public final class SvmQuestionnaireSpinerWidgetListItemSingleChoiseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up under an ID spelled with "spinner", while the layout and class names use "spiner".
   * Any rename must keep both spellings as they are in the resources.
   */
  @NonNull
  public final RadioButton svmQuestionnaireSpinnerWidgetListItemSingleChoiseSelected;

  @NonNull
  public final TextView svmQuestionnaireSpinnerWidgetListItemSingleChoiseText;

  private SvmQuestionnaireSpinerWidgetListItemSingleChoiseBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton svmQuestionnaireSpinnerWidgetListItemSingleChoiseSelected,
      @NonNull TextView svmQuestionnaireSpinnerWidgetListItemSingleChoiseText) {
    this.rootView = rootView;
    this.svmQuestionnaireSpinnerWidgetListItemSingleChoiseSelected = svmQuestionnaireSpinnerWidgetListItemSingleChoiseSelected;
    this.svmQuestionnaireSpinnerWidgetListItemSingleChoiseText = svmQuestionnaireSpinnerWidgetListItemSingleChoiseText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireSpinerWidgetListItemSingleChoiseBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireSpinerWidgetListItemSingleChoiseBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout params. A true attachToParent with a null parent
    // makes addView throw.
    View root = inflater.inflate(R.layout.svm_questionnaire_spiner_widget_list_item_single_choise, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireSpinerWidgetListItemSingleChoiseBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a null result breaks out with id naming the missing view.
    // The RadioButton is checked first, so if both children are absent, only its ID is reported.
    missingId: {
      id = R.id.svm_questionnaire_spinner_widget_list_item_single_choise_selected;
      RadioButton svmQuestionnaireSpinnerWidgetListItemSingleChoiseSelected = ViewBindings.findChildViewById(rootView, id);
      if (svmQuestionnaireSpinnerWidgetListItemSingleChoiseSelected == null) {
        break missingId;
      }

      id = R.id.svm_questionnaire_spinner_widget_list_item_single_choise_text;
      TextView svmQuestionnaireSpinnerWidgetListItemSingleChoiseText = ViewBindings.findChildViewById(rootView, id);
      if (svmQuestionnaireSpinnerWidgetListItemSingleChoiseText == null) {
        break missingId;
      }

      // Reached only when both children exist. The cast fails with ClassCastException if the
      // layout root is not a LinearLayout.
      return new SvmQuestionnaireSpinerWidgetListItemSingleChoiseBinding((LinearLayout) rootView,
          svmQuestionnaireSpinnerWidgetListItemSingleChoiseSelected,
          svmQuestionnaireSpinnerWidgetListItemSingleChoiseText);
    }
    // getResourceName turns the leftover id into a readable package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
