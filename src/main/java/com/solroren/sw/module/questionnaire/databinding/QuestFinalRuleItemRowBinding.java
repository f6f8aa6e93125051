/*
 * Gives typed access to a LinearLayout holding three text views: an item, an item error and a page
 * name. inflate builds the layout from R.layout.quest_final_rule_item_row and passes it to bind.
 * bind looks up the three children in that order and creates the binding only when all of them
 * exist and the root is a LinearLayout.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;

public final class QuestFinalRuleItemRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView finalRuleItem;

  @NonNull
  public final TextView finalRuleItemError;

  @NonNull
  public final TextView finalRulePageName;

  private QuestFinalRuleItemRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView finalRuleItem, @NonNull TextView finalRuleItemError,
      @NonNull TextView finalRulePageName) {
    this.rootView = rootView;
    this.finalRuleItem = finalRuleItem;
    this.finalRuleItemError = finalRuleItemError;
    this.finalRulePageName = finalRulePageName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuestFinalRuleItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuestFinalRuleItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns this layout's root itself. The parent, if there is
    // one, still supplies layout params, and attachment is done explicitly below.
    View root = inflater.inflate(R.layout.quest_final_rule_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuestFinalRuleItemRowBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    // For example, a layout that has final_rule_item but lacks final_rule_item_error breaks out
    // here with id set to the error view's id, and final_rule_page_name is never searched.
    missingId: {
      id = R.id.final_rule_item;
      TextView finalRuleItem = ViewBindings.findChildViewById(rootView, id);
      if (finalRuleItem == null) {
        break missingId;
      }

      id = R.id.final_rule_item_error;
      TextView finalRuleItemError = ViewBindings.findChildViewById(rootView, id);
      if (finalRuleItemError == null) {
        break missingId;
      }

      id = R.id.final_rule_page_name;
      TextView finalRulePageName = ViewBindings.findChildViewById(rootView, id);
      if (finalRulePageName == null) {
        break missingId;
      }

      return new QuestFinalRuleItemRowBinding((LinearLayout) rootView, finalRuleItem,
          finalRuleItemError, finalRulePageName);
    }
    // getResourceName gives the full resource name for the id, so the thrown message points to the
    // absent view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
