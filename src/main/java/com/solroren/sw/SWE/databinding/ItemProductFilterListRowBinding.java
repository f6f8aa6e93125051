/*
 * Binds a product-filter list row: a LinearLayout root holding a divider view, a chevron image, a
 * level-name text and an inner RelativeLayout. inflate creates the row and calls bind, which
 * resolves the four children by ID in that order. Any absent child stops the lookup and raises a
 * NullPointerException naming its ID. Otherwise an immutable holder is returned. itemBottomDivider
 * is typed as plain View, so a view of any class with that ID satisfies its lookup.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemProductFilterListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View itemBottomDivider;

  @NonNull
  public final ImageView itemProductFilterChevron;

  @NonNull
  public final TextView itemProductFilterLevelName;

  /**
   * A child container found by ID, distinct from the root. The outer LinearLayout is reachable
   * only through getRoot.
   */
  @NonNull
  public final RelativeLayout itemProductFilterListRowWithoutDivider;

  private ItemProductFilterListRowBinding(@NonNull LinearLayout rootView,
      @NonNull View itemBottomDivider, @NonNull ImageView itemProductFilterChevron,
      @NonNull TextView itemProductFilterLevelName,
      @NonNull RelativeLayout itemProductFilterListRowWithoutDivider) {
    this.rootView = rootView;
    this.itemBottomDivider = itemBottomDivider;
    this.itemProductFilterChevron = itemProductFilterChevron;
    this.itemProductFilterLevelName = itemProductFilterLevelName;
    this.itemProductFilterListRowWithoutDivider = itemProductFilterListRowWithoutDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProductFilterListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductFilterListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent gives the root matching layout params. With attachToRoot false,
    // attaching is left to the conditional addView that follows.
    View root = inflater.inflate(R.layout.item_product_filter_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductFilterListRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // A failed lookup breaks out while id still holds the ID just tried. For example, if the
    // chevron is missing, id equals R.id.item_product_filter_chevron and the level-name lookup
    // never runs.
    missingId: {
      id = R.id.item_bottom_divider;
      View itemBottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (itemBottomDivider == null) {
        break missingId;
      }

      id = R.id.item_product_filter_chevron;
      ImageView itemProductFilterChevron = ViewBindings.findChildViewById(rootView, id);
      if (itemProductFilterChevron == null) {
        break missingId;
      }

      id = R.id.item_product_filter_level_name;
      TextView itemProductFilterLevelName = ViewBindings.findChildViewById(rootView, id);
      if (itemProductFilterLevelName == null) {
        break missingId;
      }

      id = R.id.item_product_filter_list_row_without_divider;
      RelativeLayout itemProductFilterListRowWithoutDivider = ViewBindings.findChildViewById(rootView, id);
      if (itemProductFilterListRowWithoutDivider == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind was given a root that is not a LinearLayout.
      return new ItemProductFilterListRowBinding((LinearLayout) rootView, itemBottomDivider,
          itemProductFilterChevron, itemProductFilterLevelName,
          itemProductFilterListRowWithoutDivider);
    }
    // getResourceName yields a readable package:id/entry name, so the message points to the layout
    // element rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
