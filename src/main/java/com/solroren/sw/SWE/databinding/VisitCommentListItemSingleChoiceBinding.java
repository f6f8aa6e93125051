/*
 * Binds a single-choice list row: a LinearLayout root holding a RadioButton for the selection and
 * a TextView for the label, both looked up by id and held in final fields. The inflate overloads
 * inflate the row layout and hand the root to bind, which builds the instance or throws when a
 * child is absent.
 */
package com.solroren.sw.SWE.databinding;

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

import com.solroren.sw.SWE.R;

public final class VisitCommentListItemSingleChoiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton visitCommentListItemSingleChoiceSelected;

  @NonNull
  public final TextView visitCommentListItemSingleChoiceText;

  /**
   * Called only from bind, once both children have been found.
   */
  private VisitCommentListItemSingleChoiceBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton visitCommentListItemSingleChoiceSelected,
      @NonNull TextView visitCommentListItemSingleChoiceText) {
    this.rootView = rootView;
    this.visitCommentListItemSingleChoiceSelected = visitCommentListItemSingleChoiceSelected;
    this.visitCommentListItemSingleChoiceText = visitCommentListItemSingleChoiceText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VisitCommentListItemSingleChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the row detached, with no parent to resolve its root layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VisitCommentListItemSingleChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false keeps the parent's layout params while returning the row
    // root itself; the optional addView comes after.
    View root = inflater.inflate(R.layout.visit_comment_list_item_single_choice, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VisitCommentListItemSingleChoiceBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // The radio button is looked up before the text, so if both are missing the error names the
    // radio button id.
    missingId: {
      id = R.id.visit_comment_list_item_single_choice_selected;
      RadioButton visitCommentListItemSingleChoiceSelected = ViewBindings.findChildViewById(rootView, id);
      if (visitCommentListItemSingleChoiceSelected == null) {
        break missingId;
      }

      id = R.id.visit_comment_list_item_single_choice_text;
      TextView visitCommentListItemSingleChoiceText = ViewBindings.findChildViewById(rootView, id);
      if (visitCommentListItemSingleChoiceText == null) {
        break missingId;
      }

      // Throws ClassCastException if the row layout's root is not a LinearLayout.
      return new VisitCommentListItemSingleChoiceBinding((LinearLayout) rootView,
          visitCommentListItemSingleChoiceSelected, visitCommentListItemSingleChoiceText);
    }
    // Reached only via break, with id still set to the child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
