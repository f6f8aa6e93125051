/*
 * Binds the breakage row layout, whose whole content is a single CheckedTextView. bind does no
 * child lookup, so the root and posBreakageRow are the same object. The inflate overloads load the
 * layout and delegate to bind.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.SWE.R;

public final class ItemPosBreakageRowBinding implements ViewBinding {
  @NonNull
  private final CheckedTextView rootView;

  /**
   * The same view as rootView, exposed publicly under the row's id name.
   */
  @NonNull
  public final CheckedTextView posBreakageRow;

  private ItemPosBreakageRowBinding(@NonNull CheckedTextView rootView,
      @NonNull CheckedTextView posBreakageRow) {
    this.rootView = rootView;
    this.posBreakageRow = posBreakageRow;
  }

  @Override
  @NonNull
  public CheckedTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPosBreakageRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPosBreakageRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_pos_breakage_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPosBreakageRowBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so without this check a null root would produce a holder with
    // null fields instead of failing here.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view passed in is not a CheckedTextView.
    CheckedTextView posBreakageRow = (CheckedTextView) rootView;

    return new ItemPosBreakageRowBinding((CheckedTextView) rootView, posBreakageRow);
  }
}
