/*
 * Wraps the item_ol_menu_visit_comments_row layout as a ViewBinding: a RelativeLayout root holding
 * two LinearLayout groups and four TextViews. Creation runs inflate and then bind, or bind alone
 * for an existing view. bind resolves the six children in a fixed order and stops at the first one
 * not found; otherwise it passes all of them to the private constructor. The fields are final, so
 * the binding is tied to one view tree for its whole life.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemOlMenuVisitCommentsRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout visitCommentsCommentGroup;

  @NonNull
  public final TextView visitCommentsComments;

  @NonNull
  public final TextView visitCommentsCommentsLbl;

  @NonNull
  public final TextView visitCommentsDate;

  @NonNull
  public final LinearLayout visitCommentsDateGroup;

  @NonNull
  public final TextView visitCommentsDateLbl;

  private ItemOlMenuVisitCommentsRowBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout visitCommentsCommentGroup, @NonNull TextView visitCommentsComments,
      @NonNull TextView visitCommentsCommentsLbl, @NonNull TextView visitCommentsDate,
      @NonNull LinearLayout visitCommentsDateGroup, @NonNull TextView visitCommentsDateLbl) {
    this.rootView = rootView;
    this.visitCommentsCommentGroup = visitCommentsCommentGroup;
    this.visitCommentsComments = visitCommentsComments;
    this.visitCommentsCommentsLbl = visitCommentsCommentsLbl;
    this.visitCommentsDate = visitCommentsDate;
    this.visitCommentsDateGroup = visitCommentsDateGroup;
    this.visitCommentsDateLbl = visitCommentsDateLbl;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOlMenuVisitCommentsRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOlMenuVisitCommentsRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the row's own root. Passing parent
    // still lets the inflater derive layout params from it.
    View root = inflater.inflate(R.layout.item_ol_menu_visit_comments_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOlMenuVisitCommentsRowBinding bind(@NonNull View rootView) {
    // Declared outside the block so the error path after it can read the last ID tried.
    int id;
    missingId: {
      id = R.id.visit_comments_comment_group;
      // findChildViewById searches the root's descendants and returns null when nothing matches.
      // The check below turns that null into an exit from the block.
      LinearLayout visitCommentsCommentGroup = ViewBindings.findChildViewById(rootView, id);
      if (visitCommentsCommentGroup == null) {
        break missingId;
      }

      id = R.id.visit_comments_comments;
      TextView visitCommentsComments = ViewBindings.findChildViewById(rootView, id);
      if (visitCommentsComments == null) {
        break missingId;
      }

      id = R.id.visit_comments_comments_lbl;
      TextView visitCommentsCommentsLbl = ViewBindings.findChildViewById(rootView, id);
      if (visitCommentsCommentsLbl == null) {
        break missingId;
      }

      id = R.id.visit_comments_date;
      TextView visitCommentsDate = ViewBindings.findChildViewById(rootView, id);
      if (visitCommentsDate == null) {
        break missingId;
      }

      id = R.id.visit_comments_date_group;
      LinearLayout visitCommentsDateGroup = ViewBindings.findChildViewById(rootView, id);
      if (visitCommentsDateGroup == null) {
        break missingId;
      }

      id = R.id.visit_comments_date_lbl;
      TextView visitCommentsDateLbl = ViewBindings.findChildViewById(rootView, id);
      if (visitCommentsDateLbl == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the cast requires the layout root to be a
      // RelativeLayout.
      return new ItemOlMenuVisitCommentsRowBinding((RelativeLayout) rootView,
          visitCommentsCommentGroup, visitCommentsComments, visitCommentsCommentsLbl,
          visitCommentsDate, visitCommentsDateGroup, visitCommentsDateLbl);
    }
    // If, say, visit_comments_date_lbl is the one missing, all five earlier lookups have passed
    // and the message carries that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
