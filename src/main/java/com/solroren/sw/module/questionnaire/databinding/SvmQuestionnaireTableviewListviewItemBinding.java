/*
 * Binds the list view item layout used by the table view: a RelativeLayout root with a card image,
 * title text, several holder layouts, a divider and two icons. The inflate overloads build the
 * tree and pass it to bind. bind looks up nine children by id in a fixed order, treats the root
 * itself as qTableListViewItem, and either builds the binding or throws naming the first id not
 * found. All public fields are final and non-null once constructed.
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

public final class SvmQuestionnaireTableviewListviewItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView cvImage;

  @NonNull
  public final ImageView ivImage;

  @NonNull
  public final TextView name;

  /**
   * Refers to the same RelativeLayout that getRoot returns, not to a child.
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
   * Typed as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View questionnaireSectionItemDivider;

  @NonNull
  public final LinearLayout questionnaireSectionItemViewsHolder;

  @NonNull
  public final ImageView questionnaireUplIcon;

  private SvmQuestionnaireTableviewListviewItemBinding(@NonNull RelativeLayout rootView,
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
  public static SvmQuestionnaireTableviewListviewItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnaireTableviewListviewItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds to parent by hand, so bind always receives this layout's own
    // root.
    View root = inflater.inflate(R.layout.svm_questionnaire_tableview_listview_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnaireTableviewListviewItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookup order decides which id is reported. If both name and questionnaire_upl_icon are
    // missing, only name's id reaches the message, because the block is left at the first failure.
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

      // No lookup happens here because the root is reused as qTableListViewItem. This step can
      // never leave the block, and id still holds R.id.name afterwards.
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
      // Any View subclass with this id satisfies the lookup, since the target type is View.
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

      // Reached only after all nine lookups succeed; the root is cast to RelativeLayout a second
      // time for the rootView argument.
      return new SvmQuestionnaireTableviewListviewItemBinding((RelativeLayout) rootView, cvImage,
          ivImage, name, qTableListViewItem, questionnaireBoFieldsHolder, questionnaireCardViewItem,
          questionnaireProductContent, questionnaireSectionItemDivider,
          questionnaireSectionItemViewsHolder, questionnaireUplIcon);
    }
    // Turns the numeric id into its resource name for the message; this uses rootView's Resources
    // and runs only on the failure path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
