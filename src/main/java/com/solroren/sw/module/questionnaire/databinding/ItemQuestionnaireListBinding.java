/*
 * Binds the item_questionnaire_list layout: a RelativeLayout root holding an inner RelativeLayout
 * container, four TextViews (header, filling date, name, status) and two ImageViews (info and
 * state icon). The inflate overloads build the tree and pass its root to bind. bind resolves the
 * seven children by id in a fixed order and returns a binding over all of them, or throws naming
 * the first id it could not find. Every field is final and set once by the private constructor, so
 * a binding keeps referring to the same views.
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

public final class ItemQuestionnaireListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Inner container, a separate view from rootView even though both are RelativeLayouts.
   */
  @NonNull
  public final RelativeLayout svmItemQuestionnaireContainer;

  @NonNull
  public final TextView svmItemQuestionnaireExHeader;

  @NonNull
  public final TextView svmItemQuestionnaireListFillingDate;

  @NonNull
  public final ImageView svmItemQuestionnaireListInfo;

  @NonNull
  public final TextView svmItemQuestionnaireListName;

  @NonNull
  public final ImageView svmItemQuestionnaireListStateIco;

  @NonNull
  public final TextView svmItemQuestionnaireListStatus;

  private ItemQuestionnaireListBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout svmItemQuestionnaireContainer,
      @NonNull TextView svmItemQuestionnaireExHeader,
      @NonNull TextView svmItemQuestionnaireListFillingDate,
      @NonNull ImageView svmItemQuestionnaireListInfo,
      @NonNull TextView svmItemQuestionnaireListName,
      @NonNull ImageView svmItemQuestionnaireListStateIco,
      @NonNull TextView svmItemQuestionnaireListStatus) {
    this.rootView = rootView;
    this.svmItemQuestionnaireContainer = svmItemQuestionnaireContainer;
    this.svmItemQuestionnaireExHeader = svmItemQuestionnaireExHeader;
    this.svmItemQuestionnaireListFillingDate = svmItemQuestionnaireListFillingDate;
    this.svmItemQuestionnaireListInfo = svmItemQuestionnaireListInfo;
    this.svmItemQuestionnaireListName = svmItemQuestionnaireListName;
    this.svmItemQuestionnaireListStateIco = svmItemQuestionnaireListStateIco;
    this.svmItemQuestionnaireListStatus = svmItemQuestionnaireListStatus;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemQuestionnaireListBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached root that has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemQuestionnaireListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns this layout's root rather than parent. A
    // true attachToParent adds the root in the next step and then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_questionnaire_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemQuestionnaireListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      // The seven lookups run top to bottom and stop at the first miss. For example, if the
      // container, header and filling date are found but the info image is not, id is left at
      // svm_item_questionnaire_list_info. The message names that id, and the last three ids are
      // never searched.
      id = R.id.svm_item_questionnaire_container;
      RelativeLayout svmItemQuestionnaireContainer = ViewBindings.findChildViewById(rootView, id);
      if (svmItemQuestionnaireContainer == null) {
        break missingId;
      }

      id = R.id.svm_item_questionnaire_ex_header;
      TextView svmItemQuestionnaireExHeader = ViewBindings.findChildViewById(rootView, id);
      if (svmItemQuestionnaireExHeader == null) {
        break missingId;
      }

      id = R.id.svm_item_questionnaire_list_filling_date;
      TextView svmItemQuestionnaireListFillingDate = ViewBindings.findChildViewById(rootView, id);
      if (svmItemQuestionnaireListFillingDate == null) {
        break missingId;
      }

      id = R.id.svm_item_questionnaire_list_info;
      ImageView svmItemQuestionnaireListInfo = ViewBindings.findChildViewById(rootView, id);
      if (svmItemQuestionnaireListInfo == null) {
        break missingId;
      }

      id = R.id.svm_item_questionnaire_list_name;
      TextView svmItemQuestionnaireListName = ViewBindings.findChildViewById(rootView, id);
      if (svmItemQuestionnaireListName == null) {
        break missingId;
      }

      id = R.id.svm_item_questionnaire_list_state_ico;
      ImageView svmItemQuestionnaireListStateIco = ViewBindings.findChildViewById(rootView, id);
      if (svmItemQuestionnaireListStateIco == null) {
        break missingId;
      }

      id = R.id.svm_item_questionnaire_list_status;
      TextView svmItemQuestionnaireListStatus = ViewBindings.findChildViewById(rootView, id);
      if (svmItemQuestionnaireListStatus == null) {
        break missingId;
      }

      // Reached only when all seven views were found; the root must be a RelativeLayout or the
      // cast throws ClassCastException.
      return new ItemQuestionnaireListBinding((RelativeLayout) rootView,
          svmItemQuestionnaireContainer, svmItemQuestionnaireExHeader,
          svmItemQuestionnaireListFillingDate, svmItemQuestionnaireListInfo,
          svmItemQuestionnaireListName, svmItemQuestionnaireListStateIco,
          svmItemQuestionnaireListStatus);
    }
    // getResourceName expands the id kept from the failed step into its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
