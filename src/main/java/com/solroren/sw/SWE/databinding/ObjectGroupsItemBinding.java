/*
 * Binds the object_groups_item layout, a RelativeLayout root with one required TextView. Both
 * inflate overloads lead to bind, which finds that TextView by id or throws with its resource
 * name.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ObjectGroupsItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView groupListItemName;

  private ObjectGroupsItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView groupListItemName) {
    this.rootView = rootView;
    this.groupListItemName = groupListItemName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ObjectGroupsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ObjectGroupsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams here. Attaching happens in the next step, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.object_groups_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Has only one lookup, so a failure always reports group_list_item_name. A root that is not a
   * RelativeLayout fails at the cast with ClassCastException.
   */
  @NonNull
  public static ObjectGroupsItemBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.group_list_item_name;
      TextView groupListItemName = ViewBindings.findChildViewById(rootView, id);
      if (groupListItemName == null) {
        break missingId;
      }

      return new ObjectGroupsItemBinding((RelativeLayout) rootView, groupListItemName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
