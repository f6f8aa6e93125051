/*
 * Maps the item_presentation_content_group layout onto typed fields: a LinearLayout root with an
 * ImageView selector and a TextView name. inflate creates the tree and hands it to bind, which
 * finds the two children by id. llContainer is the root itself, so it needs no lookup.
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

/**
 * Instances come only from bind, after both child lookups have succeeded, so no field is null.
 */
public final class ItemPresentationContentGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemRouteRowGroupSelector;

  @NonNull
  public final TextView itemRouteRowName;

  @NonNull
  public final LinearLayout llContainer;

  private ItemPresentationContentGroupBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView itemRouteRowGroupSelector, @NonNull TextView itemRouteRowName,
      @NonNull LinearLayout llContainer) {
    this.rootView = rootView;
    this.itemRouteRowGroupSelector = itemRouteRowGroupSelector;
    this.itemRouteRowName = itemRouteRowName;
    this.llContainer = llContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPresentationContentGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the root no container layout params, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPresentationContentGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns this layout's LinearLayout root rather than the
    // parent. addView below attaches it only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_presentation_content_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPresentationContentGroupBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.item_route_row_group_selector;
      // bind checks only the ids and the root type, so any tree with a LinearLayout root and these
      // two ids binds without error, whatever layout it came from.
      ImageView itemRouteRowGroupSelector = ViewBindings.findChildViewById(rootView, id);
      if (itemRouteRowGroupSelector == null) {
        break missingId;
      }

      id = R.id.item_route_row_name;
      TextView itemRouteRowName = ViewBindings.findChildViewById(rootView, id);
      if (itemRouteRowName == null) {
        break missingId;
      }

      // Taken from the root with no lookup, so llContainer can never be missing and is the same
      // object getRoot() returns.
      LinearLayout llContainer = (LinearLayout) rootView;

      return new ItemPresentationContentGroupBinding((LinearLayout) rootView,
          itemRouteRowGroupSelector, itemRouteRowName, llContainer);
    }
    // If the selector is absent, the name lookup never runs and only
    // id/item_route_row_group_selector is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
