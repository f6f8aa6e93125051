/*
 * Holds typed references to the views of the row_upl_filter layout, a RelativeLayout root with a
 * CheckedTextView and a TextView beneath it. Both inflate overloads end in bind, which finds each
 * child by id and builds the instance. Every field is set once at construction and never changes.
 * A layout missing either id makes bind throw instead of returning a partial binding.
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

public final class RowUplFilterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckedTextView rowUplFilterCheckBox;

  @NonNull
  public final TextView rowUplFilterText;

  private RowUplFilterBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckedTextView rowUplFilterCheckBox, @NonNull TextView rowUplFilterText) {
    this.rootView = rootView;
    this.rowUplFilterCheckBox = rowUplFilterCheckBox;
    this.rowUplFilterText = rowUplFilterText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowUplFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowUplFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but with attachToParent false lets the parent supply layout
    // parameters without adding the view. The explicit addView below then attaches it, so passing
    // true with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.row_upl_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowUplFilterBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one is reported by its resource name.
    int id;
    // id always holds the id of the latest lookup, so breaking out of the block leaves it naming
    // the child that was not found.
    missingId: {
      id = R.id.row_upl_filter_check_box;
      CheckedTextView rowUplFilterCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (rowUplFilterCheckBox == null) {
        break missingId;
      }

      id = R.id.row_upl_filter_text;
      TextView rowUplFilterText = ViewBindings.findChildViewById(rootView, id);
      if (rowUplFilterText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a RelativeLayout, even when both
      // children were found.
      return new RowUplFilterBinding((RelativeLayout) rootView, rowUplFilterCheckBox,
          rowUplFilterText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
