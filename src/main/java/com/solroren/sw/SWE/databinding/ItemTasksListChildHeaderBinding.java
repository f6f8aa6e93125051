/*
 * Binds the LinearLayout root of item_tasks_list_child_header and its two text views, one for a
 * status change and one for a title. Inflating passes the new root to bind, which looks up both
 * IDs and builds the object only when both exist. Otherwise it throws a NullPointerException
 * carrying the missing ID's resource name.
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

public final class ItemTasksListChildHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemTasksListHeaderStatusChangedTv;

  @NonNull
  public final TextView itemTasksListHeaderTitleTv;

  private ItemTasksListChildHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemTasksListHeaderStatusChangedTv,
      @NonNull TextView itemTasksListHeaderTitleTv) {
    this.rootView = rootView;
    this.itemTasksListHeaderStatusChangedTv = itemTasksListHeaderStatusChangedTv;
    this.itemTasksListHeaderTitleTv = itemTasksListHeaderTitleTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTasksListChildHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTasksListChildHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToParent is true, parent must be non-null, since the add below calls it directly.
    View root = inflater.inflate(R.layout.item_tasks_list_child_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTasksListChildHeaderBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out of the block so its ID can be reported.
    int id;
    // The status view is checked before the title, so when both are absent the error names the
    // status view's ID.
    missingId: {
      id = R.id.item_tasks_list_header_status_changed_tv;
      TextView itemTasksListHeaderStatusChangedTv = ViewBindings.findChildViewById(rootView, id);
      if (itemTasksListHeaderStatusChangedTv == null) {
        break missingId;
      }

      id = R.id.item_tasks_list_header_title_tv;
      TextView itemTasksListHeaderTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (itemTasksListHeaderTitleTv == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top view is not a LinearLayout.
      return new ItemTasksListChildHeaderBinding((LinearLayout) rootView,
          itemTasksListHeaderStatusChangedTv, itemTasksListHeaderTitleTv);
    }
    // id is the last ID assigned, which is the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
