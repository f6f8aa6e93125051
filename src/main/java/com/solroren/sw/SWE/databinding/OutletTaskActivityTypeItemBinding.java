/*
 * Binds the outlet_task_activity_type_item layout, a LinearLayout root holding a CheckBox and a
 * name TextView. inflate builds the view tree, and bind resolves both children by id. If a child
 * is not found, bind fails with a NullPointerException naming the first one missing; otherwise the
 * binding exposes both as non-null final fields.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class OutletTaskActivityTypeItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox activityTypeItemCheck;

  @NonNull
  public final TextView activityTypeItemName;

  private OutletTaskActivityTypeItemBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox activityTypeItemCheck, @NonNull TextView activityTypeItemName) {
    this.rootView = rootView;
    this.activityTypeItemCheck = activityTypeItemCheck;
    this.activityTypeItemName = activityTypeItemName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OutletTaskActivityTypeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OutletTaskActivityTypeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned root is the item itself. It is added to parent
    // afterwards only when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.outlet_task_activity_type_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OutletTaskActivityTypeItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // The check box is looked up first, so if both views are missing, the error names
      // activity_type_item_check.
      id = R.id.activity_type_item_check;
      CheckBox activityTypeItemCheck = ViewBindings.findChildViewById(rootView, id);
      if (activityTypeItemCheck == null) {
        break missingId;
      }

      id = R.id.activity_type_item_name;
      TextView activityTypeItemName = ViewBindings.findChildViewById(rootView, id);
      if (activityTypeItemName == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after both lookups succeed, so a missing child is
      // reported before a wrong root type would be.
      return new OutletTaskActivityTypeItemBinding((LinearLayout) rootView, activityTypeItemCheck,
          activityTypeItemName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
