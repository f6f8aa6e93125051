/*
 * Wraps the item_ml_row layout as a ViewBinding whose root is a CheckableLinearLayout, exposing a
 * CheckedTextView, two ImageViews and a TextView as final fields. inflate creates the tree,
 * optionally attaches it to a parent, and delegates to bind. bind resolves the four children in
 * the order checkmark, next, prev, value. It constructs the binding only when all are present, and
 * otherwise throws with the name of the first one missing.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.CheckableLinearLayout;

public final class ItemMlRowBinding implements ViewBinding {
  @NonNull
  private final CheckableLinearLayout rootView;

  @NonNull
  public final CheckedTextView itemMlRowCheckmark;

  @NonNull
  public final ImageView itemMlRowNext;

  @NonNull
  public final ImageView itemMlRowPrev;

  @NonNull
  public final TextView spinnerItemValue;

  private ItemMlRowBinding(@NonNull CheckableLinearLayout rootView,
      @NonNull CheckedTextView itemMlRowCheckmark, @NonNull ImageView itemMlRowNext,
      @NonNull ImageView itemMlRowPrev, @NonNull TextView spinnerItemValue) {
    this.rootView = rootView;
    this.itemMlRowCheckmark = itemMlRowCheckmark;
    this.itemMlRowNext = itemMlRowNext;
    this.itemMlRowPrev = itemMlRowPrev;
    this.spinnerItemValue = spinnerItemValue;
  }

  @Override
  @NonNull
  public CheckableLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMlRowBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent skips attachment and leaves the inflater no parent from which to generate
    // layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMlRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_ml_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMlRowBinding bind(@NonNull View rootView) {
    // Each lookup first stores its ID here, so the exception path below can report exactly which
    // child was the first one missing.
    int id;
    missingId: {
      id = R.id.item_ml_row_checkmark;
      CheckedTextView itemMlRowCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (itemMlRowCheckmark == null) {
        break missingId;
      }

      id = R.id.item_ml_row_next;
      ImageView itemMlRowNext = ViewBindings.findChildViewById(rootView, id);
      if (itemMlRowNext == null) {
        break missingId;
      }

      id = R.id.item_ml_row_prev;
      ImageView itemMlRowPrev = ViewBindings.findChildViewById(rootView, id);
      if (itemMlRowPrev == null) {
        break missingId;
      }

      id = R.id.spinner_item_value;
      TextView spinnerItemValue = ViewBindings.findChildViewById(rootView, id);
      if (spinnerItemValue == null) {
        break missingId;
      }

      // rootView must be a CheckableLinearLayout; the cast throws ClassCastException for any other
      // root type.
      return new ItemMlRowBinding((CheckableLinearLayout) rootView, itemMlRowCheckmark,
          itemMlRowNext, itemMlRowPrev, spinnerItemValue);
    }
    // The numeric ID is turned into its resource name for the message. Throwing a
    // NullPointerException here means no binding is ever built with a null field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
