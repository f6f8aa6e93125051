/*
 * Binds the item_expandable_child_row layout, a LinearLayout root holding a single title text
 * view. inflate creates the tree and passes it to bind, which finds the title by id and throws
 * with that id's name if it is absent.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemExpandableChildRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemExpandableChildRowTitle;

  private ItemExpandableChildRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemExpandableChildRowTitle) {
    this.rootView = rootView;
    this.itemExpandableChildRowTitle = itemExpandableChildRowTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExpandableChildRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the row is inflated without container layout params and left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExpandableChildRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.item_expandable_child_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExpandableChildRowBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception below.
    int id;
    missingId: {
      // This is the only lookup, so any failure reports item_expandable_child_row_title.
      id = R.id.item_expandable_child_row_title;
      TextView itemExpandableChildRowTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemExpandableChildRowTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout and throws ClassCastException otherwise.
      return new ItemExpandableChildRowBinding((LinearLayout) rootView,
          itemExpandableChildRowTitle);
    }
    // getResourceName turns the int id into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
