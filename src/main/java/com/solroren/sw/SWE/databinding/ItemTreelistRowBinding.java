/*
 * Inflates or wraps the item_treelist_row layout and collects five child views by id, plus the
 * root itself, into public final fields. Both inflate overloads reach bind, which is the only path
 * to the private constructor. It either returns a fully filled binding or throws a
 * NullPointerException naming the first id it could not find.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemTreelistRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View itemBottomDivider;

  @NonNull
  public final TextView itemLevelName;

  @NonNull
  public final ImageView itemTreelistRowCheckmark;

  @NonNull
  public final ImageView itemTreelistRowPrev;

  /**
   * This is the same object as rootView, because bind fills both from the one root; getRoot() and
   * this field are interchangeable.
   */
  @NonNull
  public final LinearLayout itemTreelistRowRootView;

  @NonNull
  public final TextView spinnerItemValue;

  private ItemTreelistRowBinding(@NonNull LinearLayout rootView,
      @NonNull View itemBottomDivider, @NonNull TextView itemLevelName,
      @NonNull ImageView itemTreelistRowCheckmark, @NonNull ImageView itemTreelistRowPrev,
      @NonNull LinearLayout itemTreelistRowRootView, @NonNull TextView spinnerItemValue) {
    this.rootView = rootView;
    this.itemBottomDivider = itemBottomDivider;
    this.itemLevelName = itemLevelName;
    this.itemTreelistRowCheckmark = itemTreelistRowCheckmark;
    this.itemTreelistRowPrev = itemTreelistRowPrev;
    this.itemTreelistRowRootView = itemTreelistRowRootView;
    this.spinnerItemValue = spinnerItemValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTreelistRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTreelistRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. When attaching is asked for, addView does it below, and
    // that needs a non-null parent.
    View root = inflater.inflate(R.layout.item_treelist_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTreelistRowBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be named in the exception.
    int id;
    // A break jumps past the return to the code below, where id holds the lookup that failed.
    missingId: {
      id = R.id.item_bottom_divider;
      // Declared as plain View, so any widget class carrying this id is accepted.
      View itemBottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (itemBottomDivider == null) {
        break missingId;
      }

      id = R.id.item_level_name;
      TextView itemLevelName = ViewBindings.findChildViewById(rootView, id);
      if (itemLevelName == null) {
        break missingId;
      }

      id = R.id.item_treelist_row_checkmark;
      ImageView itemTreelistRowCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (itemTreelistRowCheckmark == null) {
        break missingId;
      }

      id = R.id.item_treelist_row_prev;
      ImageView itemTreelistRowPrev = ViewBindings.findChildViewById(rootView, id);
      if (itemTreelistRowPrev == null) {
        break missingId;
      }

      // This is not a lookup: the root is cast and reused. Because the cast comes before the
      // spinner_item_value lookup, a non-LinearLayout root throws ClassCastException even if that
      // last id is also missing.
      LinearLayout itemTreelistRowRootView = (LinearLayout) rootView;

      id = R.id.spinner_item_value;
      TextView spinnerItemValue = ViewBindings.findChildViewById(rootView, id);
      if (spinnerItemValue == null) {
        break missingId;
      }

      return new ItemTreelistRowBinding((LinearLayout) rootView, itemBottomDivider, itemLevelName,
          itemTreelistRowCheckmark, itemTreelistRowPrev, itemTreelistRowRootView, spinnerItemValue);
    }
    // The resource name is in package:type/entry form, for example ending in id/item_level_name
    // when that view was the first one absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
