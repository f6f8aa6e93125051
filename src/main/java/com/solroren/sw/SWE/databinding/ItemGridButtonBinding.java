/*
 * Binds a grid button item holding a badge text and a label text. inflate builds the view from the
 * layout and passes it to bind, which fetches the two children by ID. bind returns a binding whose
 * getRoot gives the LinearLayout root, or throws a NullPointerException naming the first ID it
 * could not find.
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

public final class ItemGridButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemGridButtonBadgeText;

  @NonNull
  public final TextView itemGridButtonTextView;

  private ItemGridButtonBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemGridButtonBadgeText, @NonNull TextView itemGridButtonTextView) {
    this.rootView = rootView;
    this.itemGridButtonBadgeText = itemGridButtonBadgeText;
    this.itemGridButtonTextView = itemGridButtonTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGridButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent given, the root's layout params are left to whichever container later adds
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGridButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_grid_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGridButtonBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its ID.
    int id;
    missingId: {
      // The badge is looked up first, so when both children are absent the error names
      // item_grid_button_badge_text.
      id = R.id.item_grid_button_badge_text;
      TextView itemGridButtonBadgeText = ViewBindings.findChildViewById(rootView, id);
      if (itemGridButtonBadgeText == null) {
        break missingId;
      }

      id = R.id.item_grid_button_text_view;
      TextView itemGridButtonTextView = ViewBindings.findChildViewById(rootView, id);
      if (itemGridButtonTextView == null) {
        break missingId;
      }

      // Reached only with both views found, so callers may use the public fields without null
      // checks.
      return new ItemGridButtonBinding((LinearLayout) rootView, itemGridButtonBadgeText,
          itemGridButtonTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
