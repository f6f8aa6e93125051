/*
 * Wraps the views of R.layout.row_check_box_list_filter. inflate inflates the layout and passes
 * the root to bind, which looks up a CheckedTextView and a TextView by id. bind then either
 * returns a binding holding both views plus the RelativeLayout root, or throws a
 * NullPointerException naming the first id not found.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class RowCheckBoxListFilterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckedTextView rowCheckBoxFilter;

  @NonNull
  public final TextView rowCheckBoxFilterText;

  /**
   * Private, so every instance comes from bind with both fields non-null.
   */
  private RowCheckBoxListFilterBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckedTextView rowCheckBoxFilter, @NonNull TextView rowCheckBoxFilterText) {
    this.rootView = rootView;
    this.rowCheckBoxFilter = rowCheckBoxFilter;
    this.rowCheckBoxFilterText = rowCheckBoxFilterText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowCheckBoxListFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false. Inflation itself never attaches, so root
   * stays the RelativeLayout and is added to parent by hand.
   */
  @NonNull
  public static RowCheckBoxListFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_check_box_list_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowCheckBoxListFilterBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The check box is looked up first, so when both views are missing the message names
      // row_check_box_filter.
      id = R.id.row_check_box_filter;
      CheckedTextView rowCheckBoxFilter = ViewBindings.findChildViewById(rootView, id);
      if (rowCheckBoxFilter == null) {
        break missingId;
      }

      id = R.id.row_check_box_filter_text;
      TextView rowCheckBoxFilterText = ViewBindings.findChildViewById(rootView, id);
      if (rowCheckBoxFilterText == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after both lookups, so a root of another class fails
      // with a ClassCastException instead of the missing-view message.
      return new RowCheckBoxListFilterBinding((RelativeLayout) rootView, rowCheckBoxFilter,
          rowCheckBoxFilterText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
