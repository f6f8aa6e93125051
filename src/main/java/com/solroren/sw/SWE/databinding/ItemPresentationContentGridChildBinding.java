/*
 * Maps the item_presentation_content_grid_child layout onto a FrameLayout root that holds a single
 * GridViewForListView. inflate creates the tree and delegates to bind, which finds the grid by id
 * and wraps both views in a new instance.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.module.content.widget.GridViewForListView;

/**
 * An instance exists only if bind found the grid, so itemChildContentfileGridview is never null.
 */
public final class ItemPresentationContentGridChildBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final GridViewForListView itemChildContentfileGridview;

  private ItemPresentationContentGridChildBinding(@NonNull FrameLayout rootView,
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
  public static ItemPresentationContentGridChildBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPresentationContentGridChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching, so bind receives the FrameLayout itself and not the
    // parent group, and the addView call below attaches it on request.
    View root = inflater.inflate(R.layout.item_presentation_content_grid_child, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPresentationContentGridChildBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.item_child_contentfile_gridview;
      // There is only one lookup, so a failure here always reports
      // id/item_child_contentfile_gridview.
      GridViewForListView itemChildContentfileGridview = ViewBindings.findChildViewById(rootView, id);
      if (itemChildContentfileGridview == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other root type throws ClassCastException at this
      // cast.
      return new ItemPresentationContentGridChildBinding((FrameLayout) rootView,
          itemChildContentfileGridview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
