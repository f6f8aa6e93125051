/*
 * Gives typed access to a block whose root is a LinearLayout, binding a category and type layout,
 * a selector image, category and type labels, a color button and its holder. The inflate methods
 * share one path that ends in bind, and bind can also wrap a view already in place. bind checks
 * six children in a fixed order and stops at the first one absent, throwing with that id's
 * resource name, so no instance ever holds a null view.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class SvmEventEditIncludeCategoryAndTypeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout svmEventEditCategoryAndTypeLayout;

  @NonNull
  public final ImageView svmEventEditCategoryAndTypeSelector;

  @NonNull
  public final TextView svmEventEditCategoryLabel;

  @NonNull
  public final ImageButton svmEventEditColor;

  @NonNull
  public final LinearLayout svmEventEditColorLayoutHolder;

  @NonNull
  public final TextView svmEventEditTypeLabel;

  private SvmEventEditIncludeCategoryAndTypeBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout svmEventEditCategoryAndTypeLayout,
      @NonNull ImageView svmEventEditCategoryAndTypeSelector,
      @NonNull TextView svmEventEditCategoryLabel, @NonNull ImageButton svmEventEditColor,
      @NonNull LinearLayout svmEventEditColorLayoutHolder,
      @NonNull TextView svmEventEditTypeLabel) {
    this.rootView = rootView;
    this.svmEventEditCategoryAndTypeLayout = svmEventEditCategoryAndTypeLayout;
    this.svmEventEditCategoryAndTypeSelector = svmEventEditCategoryAndTypeSelector;
    this.svmEventEditCategoryLabel = svmEventEditCategoryLabel;
    this.svmEventEditColor = svmEventEditColor;
    this.svmEventEditColorLayoutHolder = svmEventEditColorLayoutHolder;
    this.svmEventEditTypeLabel = svmEventEditTypeLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmEventEditIncludeCategoryAndTypeBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, so the root is detached and gets no layout params from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmEventEditIncludeCategoryAndTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because with true the inflater returns the parent instead of the
    // new root; attaching is done by hand below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.svm_event_edit_include_category_and_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmEventEditIncludeCategoryAndTypeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      // The check order decides which id is reported when more than one is absent: if both the
      // category label and the type label were missing, the category label id is the one reported.
      id = R.id.svm_event_edit_category_and_type_layout;
      RelativeLayout svmEventEditCategoryAndTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (svmEventEditCategoryAndTypeLayout == null) {
        break missingId;
      }

      id = R.id.svm_event_edit_category_and_type_selector;
      ImageView svmEventEditCategoryAndTypeSelector = ViewBindings.findChildViewById(rootView, id);
      if (svmEventEditCategoryAndTypeSelector == null) {
        break missingId;
      }

      id = R.id.svm_event_edit_category_label;
      TextView svmEventEditCategoryLabel = ViewBindings.findChildViewById(rootView, id);
      if (svmEventEditCategoryLabel == null) {
        break missingId;
      }

      id = R.id.svm_event_edit_color;
      // The generic lookup result is cast to ImageButton at this assignment, so a view of another
      // class under this id fails with ClassCastException, not with the missing-id message.
      ImageButton svmEventEditColor = ViewBindings.findChildViewById(rootView, id);
      if (svmEventEditColor == null) {
        break missingId;
      }

      id = R.id.svm_event_edit_color_layout_holder;
      LinearLayout svmEventEditColorLayoutHolder = ViewBindings.findChildViewById(rootView, id);
      if (svmEventEditColorLayoutHolder == null) {
        break missingId;
      }

      id = R.id.svm_event_edit_type_label;
      TextView svmEventEditTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (svmEventEditTypeLabel == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all six children are found; a root of another type
      // fails here with ClassCastException.
      return new SvmEventEditIncludeCategoryAndTypeBinding((LinearLayout) rootView,
          svmEventEditCategoryAndTypeLayout, svmEventEditCategoryAndTypeSelector,
          svmEventEditCategoryLabel, svmEventEditColor, svmEventEditColorLayoutHolder,
          svmEventEditTypeLabel);
    }
    // id still holds the lookup that failed, and getResourceName gives its resource name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
