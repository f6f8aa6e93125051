/*
 * Binds the table view's tab view item layout. Its views match those of the list view item
 * binding: a RelativeLayout root, a card image, title, holders, a divider and two icons. inflate
 * hands the tree to bind, which checks nine child ids in a fixed order and reuses the root as
 * qTableListViewItem. bind then either returns the full binding or throws with the resource name
 * of the first id not found. Every public field is final and non-null after construction.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;

public final class SvmQuestionnaireTableviewTabviewItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView cvImage;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final TextView name;

  /**
   * Holds the root view itself, the same instance getRoot returns.
   */
  @NonNull
  public final RelativeLayout qTableListViewItem;

  @NonNull
  public final LinearLayout questionnaireBoFieldsHolder;

  @NonNull
  public final LinearLayout questionnaireCardViewItem;

  @NonNull
  public final ImageView questionnaireProductContent;

  /**
   * Declared as View, so any view type in the layout with this id is accepted.
   */
  @NonNull
  public final View questionnaireSectionItemDivider;

  @NonNull
  public final LinearLayout questionnaireSectionItemViewsHolder;

  @NonNull
  public final ImageView questionnaireUplIcon;

  private SvmQuestionnaireTableviewTabviewItemBinding(@NonNull RelativeLayout rootView,
      @NonNull CardView cvImage, @NonNull ImageView ivImage, @NonNull TextView name,
      @NonNull RelativeLayout qTableListViewItem,
      @NonNull LinearLayout questionnaireBoFieldsHolder,
      @NonNull LinearLayout questionnaireCardViewItem,
      @NonNull ImageView questionnaireProductContent, @NonNull View questionnaireSectionItemDivider,
      @NonNull LinearLayout questionnaireSectionItemViewsHolder,
      @NonNull ImageView questionnaireUplIcon) {
    this.rootView = rootView;
    this.cvImage = cvImage;
    this.ivImage = ivImage;
    this.name = name;
    this.qTableListViewItem = qTableListViewItem;
    this.questionnaireBoFieldsHolder = questionnaireBoFieldsHolder;
    this.questionnaireCardViewItem = questionnaireCardViewItem;
    this.questionnaireProductContent = questionnaireProductContent;
    this.questionnaireSectionItemDivider = questionnaireSectionItemDivider;
    this.questionnaireSectionItemViewsHolder = questionnaireSectionItemViewsHolder;
    this.questionnaireUplIcon = questionnaireUplIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnaireTableviewTabviewItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireTableviewTabviewItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false so that inflate returns the item root rather than parent;
    // the explicit addView below does the attaching.
    View root = inflater.inflate(R.layout.svm_questionnaire_tableview_tabview_item, parent, false);
    // parent must be non-null whenever this branch runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireTableviewTabviewItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in field order. Example: with cv_image and iv_image present but name absent, the
    // block exits holding R.id.name, and the later ids are never searched.
    missingId: {
      id = R.id.cv_image;
      CardView cvImage = ViewBindings.findChildViewById(rootView, id);
      if (cvImage == null) {
        break missingId;
      }

      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // Assigned from the root without a lookup, so this step cannot trigger the missing-view
      // path.
      RelativeLayout qTableListViewItem = (RelativeLayout) rootView;

      id = R.id.questionnaire_bo_fields_holder;
      LinearLayout questionnaireBoFieldsHolder = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireBoFieldsHolder == null) {
        break missingId;
      }

      id = R.id.questionnaire_card_view_item;
      LinearLayout questionnaireCardViewItem = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireCardViewItem == null) {
        break missingId;
      }

      id = R.id.questionnaire_product_content;
      ImageView questionnaireProductContent = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireProductContent == null) {
        break missingId;
      }

      id = R.id.questionnaire_section_item_divider;
      // The result is only required to be a View, so no cast to a narrower type can fail for this
      // id.
      View questionnaireSectionItemDivider = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireSectionItemDivider == null) {
        break missingId;
      }

      id = R.id.questionnaire_section_item_views_holder;
      LinearLayout questionnaireSectionItemViewsHolder = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireSectionItemViewsHolder == null) {
        break missingId;
      }

      id = R.id.questionnaire_upl_icon;
      ImageView questionnaireUplIcon = ViewBindings.findChildViewById(rootView, id);
      if (questionnaireUplIcon == null) {
        break missingId;
      }

      // Runs only when none of the nine lookups returned null; the root must be a RelativeLayout
      // for this cast to succeed.
      return new SvmQuestionnaireTableviewTabviewItemBinding((RelativeLayout) rootView, cvImage,
          ivImage, name, qTableListViewItem, questionnaireBoFieldsHolder, questionnaireCardViewItem,
          questionnaireProductContent, questionnaireSectionItemDivider,
          questionnaireSectionItemViewsHolder, questionnaireUplIcon);
    }
    // The message carries the resource name of the id left by the failing lookup, which needs the
    // root's Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
