/*
 * Binds the item_expandable_group_row layout: a LinearLayout root with an indicator image and a
 * title text view. Both inflate overloads pass the inflated tree to bind, which finds the two
 * children by id in order. bind stops at the first one it cannot find and throws a
 * NullPointerException that names it, so a constructed binding always has both views.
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

public final class ItemExpandableGroupRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemExpandableGroupRowIndicator;

  @NonNull
  public final TextView itemExpandableGroupRowTitle;

  private ItemExpandableGroupRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView itemExpandableGroupRowIndicator,
      @NonNull TextView itemExpandableGroupRowTitle) {
    this.rootView = rootView;
    this.itemExpandableGroupRowIndicator = itemExpandableGroupRowIndicator;
    this.itemExpandableGroupRowTitle = itemExpandableGroupRowTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExpandableGroupRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExpandableGroupRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attach set to false so the row itself is returned. It is
    // attached to parent only when attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.item_expandable_group_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExpandableGroupRowBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception below.
    int id;
    missingId: {
      // The indicator is checked before the title. For example, if the indicator exists but the
      // title does not, id holds item_expandable_group_row_title at the break, and the message
      // names that id.
      id = R.id.item_expandable_group_row_indicator;
      ImageView itemExpandableGroupRowIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemExpandableGroupRowIndicator == null) {
        break missingId;
      }

      id = R.id.item_expandable_group_row_title;
      TextView itemExpandableGroupRowTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemExpandableGroupRowTitle == null) {
        break missingId;
      }

      // The cast to LinearLayout fails with ClassCastException if the layout's root has another
      // type.
      return new ItemExpandableGroupRowBinding((LinearLayout) rootView,
          itemExpandableGroupRowIndicator, itemExpandableGroupRowTitle);
    }
    // The numeric id is converted to its resource name, so the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
