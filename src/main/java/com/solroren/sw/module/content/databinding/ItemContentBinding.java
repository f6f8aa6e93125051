/*
 * Maps an item_content row, a LinearLayout with an icon and a name, onto typed fields. bind checks
 * the icon first and the name second, so when both are missing the exception reports the icon's
 * ID. The inflate overloads merely build the tree and call bind.
 */
package com.solroren.sw.module.content.databinding;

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

import com.solroren.sw.module.content.R;

public final class ItemContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemContentIcon;

  @NonNull
  public final TextView itemContentName;

  /**
   * Only bind calls this, after both lookups have succeeded.
   */
  private ItemContentBinding(@NonNull LinearLayout rootView, @NonNull ImageView itemContentIcon,
      @NonNull TextView itemContentName) {
    this.rootView = rootView;
    this.itemContentIcon = itemContentIcon;
    this.itemContentName = itemContentName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent; the row gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_content, parent, false);
    if (attachToParent) {
      // Attaching by hand after inflation keeps root pointing at the row; this branch requires
      // parent to be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.item_content_icon;
      ImageView itemContentIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemContentIcon == null) {
        break missingId;
      }

      // id is reassigned before each lookup so the message below always names the view that
      // failed.
      id = R.id.item_content_name;
      TextView itemContentName = ViewBindings.findChildViewById(rootView, id);
      if (itemContentName == null) {
        break missingId;
      }

      return new ItemContentBinding((LinearLayout) rootView, itemContentIcon, itemContentName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
