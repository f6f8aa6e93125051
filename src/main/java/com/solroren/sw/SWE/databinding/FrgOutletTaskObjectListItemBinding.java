/*
 * Gives typed access to the two text views of the frg_outlet_task_object_list_item layout, whose
 * root is a CheckableLinearLayout. The inflate overloads build the tree, and bind checks that both
 * text views exist before constructing the binding.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.CheckableLinearLayout;

public final class FrgOutletTaskObjectListItemBinding implements ViewBinding {
  @NonNull
  private final CheckableLinearLayout rootView;

  @NonNull
  public final TextView objectItemName;

  @NonNull
  public final TextView objectItemParentName;

  private FrgOutletTaskObjectListItemBinding(@NonNull CheckableLinearLayout rootView,
      @NonNull TextView objectItemName, @NonNull TextView objectItemParentName) {
    this.rootView = rootView;
    this.objectItemName = objectItemName;
    this.objectItemParentName = objectItemParentName;
  }

  /**
   * Returns the root with its CheckableLinearLayout type, so callers can use that class's own
   * methods without casting.
   */
  @Override
  @NonNull
  public CheckableLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgOutletTaskObjectListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgOutletTaskObjectListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false gives the root layout params for that parent without attaching
    // it. Only attachToParent true adds it, and then parent must not be null.
    View root = inflater.inflate(R.layout.frg_outlet_task_object_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgOutletTaskObjectListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // objectItemName is checked before objectItemParentName, so when both are absent only
    // object_item_name appears in the exception.
    missingId: {
      id = R.id.object_item_name;
      TextView objectItemName = ViewBindings.findChildViewById(rootView, id);
      if (objectItemName == null) {
        break missingId;
      }

      id = R.id.object_item_parent_name;
      TextView objectItemParentName = ViewBindings.findChildViewById(rootView, id);
      if (objectItemParentName == null) {
        break missingId;
      }

      // A root that is not a CheckableLinearLayout fails at this cast with a ClassCastException,
      // even after both children were found.
      return new FrgOutletTaskObjectListItemBinding((CheckableLinearLayout) rootView,
          objectItemName, objectItemParentName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
