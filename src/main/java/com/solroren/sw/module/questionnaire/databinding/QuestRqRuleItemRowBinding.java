/*
 * Gives typed access to a LinearLayout holding two text views, a rule item and a page name.
 * inflate builds the layout from R.layout.quest_rq_rule_item_row and hands the root to bind. bind
 * requires both children by id and a LinearLayout root.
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

public final class QuestRqRuleItemRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView rqRuleItem;

  @NonNull
  public final TextView rqRulePageName;

  private QuestRqRuleItemRowBinding(@NonNull LinearLayout rootView, @NonNull TextView rqRuleItem,
      @NonNull TextView rqRulePageName) {
    this.rootView = rootView;
    this.rqRuleItem = rqRuleItem;
    this.rqRulePageName = rqRulePageName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuestRqRuleItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuestRqRuleItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.quest_rq_rule_item_row, parent, false);
    if (attachToParent) {
      // This call needs a non-null parent whenever attachToParent is true; otherwise it throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuestRqRuleItemRowBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    // rq_rule_item is looked up before rq_rule_page_name, so when both are absent the message
    // names rq_rule_item.
    missingId: {
      id = R.id.rq_rule_item;
      TextView rqRuleItem = ViewBindings.findChildViewById(rootView, id);
      if (rqRuleItem == null) {
        break missingId;
      }

      id = R.id.rq_rule_page_name;
      TextView rqRulePageName = ViewBindings.findChildViewById(rootView, id);
      if (rqRulePageName == null) {
        break missingId;
      }

      // A root of another type fails this cast with ClassCastException, but only after both
      // children have been found.
      return new QuestRqRuleItemRowBinding((LinearLayout) rootView, rqRuleItem, rqRulePageName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
