/*
 * Binds the category-and-type list item layout, which holds a name label and a RadioButton for the
 * item's state. The inflate overloads create the tree from
 * R.layout.svm_category_and_type_list_item_view and then call bind. bind checks for both child
 * views and returns a binding whose fields point at them.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class SvmCategoryAndTypeListItemViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView svmCategoryAndTypeListItemName;

  @NonNull
  public final RadioButton svmCategoryAndTypeListItemState;

  /**
   * Only bind calls this, and it does so after both lookups succeed, so neither field is ever
   * null.
   */
  private SvmCategoryAndTypeListItemViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView svmCategoryAndTypeListItemName,
      @NonNull RadioButton svmCategoryAndTypeListItemState) {
    this.rootView = rootView;
    this.svmCategoryAndTypeListItemName = svmCategoryAndTypeListItemName;
    this.svmCategoryAndTypeListItemState = svmCategoryAndTypeListItemState;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmCategoryAndTypeListItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmCategoryAndTypeListItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout parameters only, because the inflater is told not to attach.
    // Adding happens below when attachToParent is true, and that path needs a non-null parent.
    View root = inflater.inflate(R.layout.svm_category_and_type_list_item_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmCategoryAndTypeListItemViewBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order, name first and then state. If both views are missing, the
    // exception reports only the name id, because the break leaves the block at the first miss.
    missingId: {
      id = R.id.svm_category_and_type_list_item_name;
      TextView svmCategoryAndTypeListItemName = ViewBindings.findChildViewById(rootView, id);
      if (svmCategoryAndTypeListItemName == null) {
        break missingId;
      }

      id = R.id.svm_category_and_type_list_item_state;
      // The result is cast to RadioButton at this assignment, so a view of another class under
      // this id throws ClassCastException rather than being bound.
      RadioButton svmCategoryAndTypeListItemState = ViewBindings.findChildViewById(rootView, id);
      if (svmCategoryAndTypeListItemState == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast to succeed.
      return new SvmCategoryAndTypeListItemViewBinding((RelativeLayout) rootView,
          svmCategoryAndTypeListItemName, svmCategoryAndTypeListItemState);
    }
    // Reached only by a break, with id still holding the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
