/*
 * Wraps the item_ol_routes_row layout as a ViewBinding, exposing a CheckBox and two TextViews from
 * a LinearLayout root. inflate creates and optionally attaches the view. bind then finds the
 * checkbox, name and time children in that order and returns a binding only when all three exist.
 * Otherwise it throws with the first missing view's resource name.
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

public final class ItemOlRoutesRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox itemOlRoutesCheckBox;

  @NonNull
  public final TextView itemOlRoutesName;

  @NonNull
  public final TextView itemOlRoutesTime;

  private ItemOlRoutesRowBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox itemOlRoutesCheckBox, @NonNull TextView itemOlRoutesName,
      @NonNull TextView itemOlRoutesTime) {
    this.rootView = rootView;
    this.itemOlRoutesCheckBox = itemOlRoutesCheckBox;
    this.itemOlRoutesName = itemOlRoutesName;
    this.itemOlRoutesTime = itemOlRoutesTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOlRoutesRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOlRoutesRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_ol_routes_row, parent, false);
    // Attaching here instead of inside inflate means bind always receives the row's own root. A
    // null parent with attachToParent true throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOlRoutesRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The resource name uses mixed case (checkBox) and the lookup uses the generated constant,
      // so the layout's ID must keep exactly this spelling.
      id = R.id.item_ol_routes_checkBox;
      CheckBox itemOlRoutesCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (itemOlRoutesCheckBox == null) {
        break missingId;
      }

      id = R.id.item_ol_routes_name;
      TextView itemOlRoutesName = ViewBindings.findChildViewById(rootView, id);
      if (itemOlRoutesName == null) {
        break missingId;
      }

      id = R.id.item_ol_routes_time;
      TextView itemOlRoutesTime = ViewBindings.findChildViewById(rootView, id);
      if (itemOlRoutesTime == null) {
        break missingId;
      }

      return new ItemOlRoutesRowBinding((LinearLayout) rootView, itemOlRoutesCheckBox,
          itemOlRoutesName, itemOlRoutesTime);
    }
    // The message names only the first missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
