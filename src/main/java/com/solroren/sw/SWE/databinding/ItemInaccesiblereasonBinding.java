/*
 * Binds an item whose RelativeLayout root holds a single title text. inflate creates the view and
 * bind looks up the title. bind returns a binding, or throws a NullPointerException with the
 * title's resource name when the title is absent.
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

public final class ItemInaccesiblereasonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView itemInaccessibleTitle;

  private ItemInaccesiblereasonBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView itemInaccessibleTitle) {
    this.rootView = rootView;
    this.itemInaccessibleTitle = itemInaccessibleTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInaccesiblereasonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInaccesiblereasonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching the view, so root is this item's RelativeLayout
    // rather than the parent.
    View root = inflater.inflate(R.layout.item_inaccesiblereason, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInaccesiblereasonBinding bind(@NonNull View rootView) {
    // Leaves the block if the view is missing and reports its ID.
    int id;
    missingId: {
      id = R.id.item_inaccessible_title;
      TextView itemInaccessibleTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemInaccessibleTitle == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails here with a ClassCastException even when the
      // title exists.
      return new ItemInaccesiblereasonBinding((RelativeLayout) rootView, itemInaccessibleTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
