/*
 * Binds a dropdown variant of the item: a RadioButton and a title text under a RelativeLayout
 * root. bind looks up the radio button and then the title, and passes both with the cast root to
 * the private constructor, so every binding it returns has non-null fields. inflate only creates
 * the view, optionally attaches it, and forwards it to bind.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemInaccesiblereasonDropdownBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The RadioButton type is enforced at the assignment in bind. A different view class under this
   * ID raises a ClassCastException.
   */
  @NonNull
  public final RadioButton itemInaccessibleStatus;

  @NonNull
  public final TextView itemInaccessibleTitle;

  private ItemInaccesiblereasonDropdownBinding(@NonNull RelativeLayout rootView,
      @NonNull RadioButton itemInaccessibleStatus, @NonNull TextView itemInaccessibleTitle) {
    this.rootView = rootView;
    this.itemInaccessibleStatus = itemInaccessibleStatus;
    this.itemInaccessibleTitle = itemInaccessibleTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInaccesiblereasonDropdownBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInaccesiblereasonDropdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is attached manually after inflation, so the value passed on to bind is always the
    // inflated root, whatever attachToParent is.
    View root = inflater.inflate(R.layout.item_inaccesiblereason_dropdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInaccesiblereasonDropdownBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its ID.
    int id;
    missingId: {
      // The status button is checked first, so a layout missing both children reports
      // item_inaccessible_status.
      id = R.id.item_inaccessible_status;
      RadioButton itemInaccessibleStatus = ViewBindings.findChildViewById(rootView, id);
      if (itemInaccessibleStatus == null) {
        break missingId;
      }

      // Uses the same title ID as ItemInaccesiblereasonBinding. Because this root is also a
      // RelativeLayout, that binding's bind would also accept this layout.
      id = R.id.item_inaccessible_title;
      TextView itemInaccessibleTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemInaccessibleTitle == null) {
        break missingId;
      }

      return new ItemInaccesiblereasonDropdownBinding((RelativeLayout) rootView,
          itemInaccessibleStatus, itemInaccessibleTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
