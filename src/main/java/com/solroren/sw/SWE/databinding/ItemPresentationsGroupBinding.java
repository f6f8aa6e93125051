/*
 * Maps the item_presentations_group layout onto a LinearLayout root with an ImageView selector and
 * a TextView name. inflate builds the tree and delegates to bind, which finds both children by id
 * and builds the instance, or throws for the first one missing.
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
 * Every field is non-null because the private constructor runs only after both lookups succeed.
 */
public final class ItemPresentationsGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemRouteRowGroupSelector;

  @NonNull
  public final TextView itemRouteRowName;

  private ItemPresentationsGroupBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView itemRouteRowGroupSelector, @NonNull TextView itemRouteRowName) {
    this.rootView = rootView;
    this.itemRouteRowGroupSelector = itemRouteRowGroupSelector;
    this.itemRouteRowName = itemRouteRowName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPresentationsGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPresentationsGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the returned view is this layout's root, which bind
    // casts. parent only shapes the layout params until addView attaches the root.
    View root = inflater.inflate(R.layout.item_presentations_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPresentationsGroupBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // These are the same id names the content-group binding uses, and only the ids and the
      // LinearLayout root are checked, so a tree from either layout passes this bind.
      id = R.id.item_route_row_group_selector;
      ImageView itemRouteRowGroupSelector = ViewBindings.findChildViewById(rootView, id);
      if (itemRouteRowGroupSelector == null) {
        break missingId;
      }

      id = R.id.item_route_row_name;
      TextView itemRouteRowName = ViewBindings.findChildViewById(rootView, id);
      if (itemRouteRowName == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, and any other root type throws ClassCastException.
      return new ItemPresentationsGroupBinding((LinearLayout) rootView, itemRouteRowGroupSelector,
          itemRouteRowName);
    }
    // If the selector is present but the name is not, the message ends with
    // id/item_route_row_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
