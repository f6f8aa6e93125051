/*
 * Wraps a row layout whose root is a TableLayout and holds one LinearLayout child found by ID.
 * Both inflate overloads build the view and then hand it to bind, which callers may also use on a
 * view they already hold. bind looks up the child and either builds the holder or throws, naming
 * the ID it could not find.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemOrderListBinding implements ViewBinding {
  @NonNull
  private final TableLayout rootView;

  @NonNull
  public final LinearLayout lvRowContainer;

  private ItemOrderListBinding(@NonNull TableLayout rootView,
      @NonNull LinearLayout lvRowContainer) {
    this.rootView = rootView;
    this.lvRowContainer = lvRowContainer;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOrderListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOrderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build fitting layout params for the root.
    // Attaching is left to the addView below, so bind still receives the row root and not the
    // parent.
    View root = inflater.inflate(R.layout.item_order_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOrderListBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.lv_row_container;
      LinearLayout lvRowContainer = ViewBindings.findChildViewById(rootView, id);
      if (lvRowContainer == null) {
        break missingId;
      }

      // The cast means the layout's top element must be a TableLayout; any other root type fails
      // here with a ClassCastException.
      return new ItemOrderListBinding((TableLayout) rootView, lvRowContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
