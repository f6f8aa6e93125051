/*
 * Binds R.layout.row_custom_filter: both inflate overloads inflate without attaching and hand the
 * root to bind. bind requires a CheckedTextView and a TextView among the root's descendants and
 * throws a NullPointerException naming the first absent id; otherwise it wraps them with the
 * RelativeLayout root.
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

public final class RowCustomFilterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckedTextView rowCustomFilterCheckBox;

  @NonNull
  public final TextView rowCustomFilterText;

  /**
   * Only bind calls this, after confirming both views exist, so neither public field is ever null.
   */
  private RowCustomFilterBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckedTextView rowCustomFilterCheckBox, @NonNull TextView rowCustomFilterText) {
    this.rootView = rootView;
    this.rowCustomFilterCheckBox = rowCustomFilterCheckBox;
    this.rowCustomFilterText = rowCustomFilterText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowCustomFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent with attachToParent true reaches parent.addView and throws; with false, parent
   * only supplies layout params for the inflated root.
   */
  @NonNull
  public static RowCustomFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_custom_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowCustomFilterBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // Lookup order decides the message: if only row_custom_filter_text is missing, id has
      // already moved on to it before the break.
      id = R.id.row_custom_filter_check_box;
      CheckedTextView rowCustomFilterCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (rowCustomFilterCheckBox == null) {
        break missingId;
      }

      id = R.id.row_custom_filter_text;
      TextView rowCustomFilterText = ViewBindings.findChildViewById(rootView, id);
      if (rowCustomFilterText == null) {
        break missingId;
      }

      return new RowCustomFilterBinding((RelativeLayout) rootView, rowCustomFilterCheckBox,
          rowCustomFilterText);
    }
    // Reached only through a break, with id naming whichever of the two lookups failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
