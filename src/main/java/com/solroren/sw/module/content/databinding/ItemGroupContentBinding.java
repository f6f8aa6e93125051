/*
 * Wraps an item_group_content row, a LinearLayout whose only required child is the name TextView.
 * inflate inflates the layout and passes the root to bind. bind returns a binding around that
 * TextView or throws a NullPointerException naming its ID.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.R;

public final class ItemGroupContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Non-null for every instance, since bind throws before construction when it is absent.
   */
  @NonNull
  public final TextView itemGroupContentName;

  private ItemGroupContentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemGroupContentName) {
    this.rootView = rootView;
    this.itemGroupContentName = itemGroupContentName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so the row root comes back; attaching afterwards requires
    // parent to be non-null.
    View root = inflater.inflate(R.layout.item_group_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.item_group_content_name;
      TextView itemGroupContentName = ViewBindings.findChildViewById(rootView, id);
      if (itemGroupContentName == null) {
        break missingId;
      }

      return new ItemGroupContentBinding((LinearLayout) rootView, itemGroupContentName);
    }
    // Only reached via the break; the ID left in id is converted to its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
