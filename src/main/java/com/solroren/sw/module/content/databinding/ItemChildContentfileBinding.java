/*
 * Binds the child-content item layout, a FrameLayout root whose one required child is a
 * GridViewForListView. inflate inflates the layout and calls bind. bind returns a binding holding
 * that grid, or throws a NullPointerException naming the grid's ID when it is absent.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.widget.GridViewForListView;

public final class ItemChildContentfileBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final GridViewForListView itemChildContentfileGridview;

  /**
   * Private so that every instance passes through bind's null check first.
   */
  private ItemChildContentfileBinding(@NonNull FrameLayout rootView,
      @NonNull GridViewForListView itemChildContentfileGridview) {
    this.rootView = rootView;
    this.itemChildContentfileGridview = itemChildContentfileGridview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChildContentfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChildContentfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind always gets the FrameLayout root. Attaching, when
    // requested, is done afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_child_contentfile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChildContentfileBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.item_child_contentfile_gridview;
      GridViewForListView itemChildContentfileGridview = ViewBindings.findChildViewById(rootView, id);
      if (itemChildContentfileGridview == null) {
        break missingId;
      }

      // The FrameLayout cast follows the lookup; a root of another type ends in ClassCastException
      // rather than the missing-ID message.
      return new ItemChildContentfileBinding((FrameLayout) rootView, itemChildContentfileGridview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
