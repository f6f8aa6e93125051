/*
 * Holds typed references to the RelativeLayout root of item_summary_dialog and five children under
 * it: a check box, an icon, a container, and title and value text views. Callers either inflate
 * the layout, optionally adding it to a parent, or bind a view that already exists. Both paths end
 * in bind, which looks up every child by ID and builds the object only when all five are present.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemSummaryDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox itemSummaryDialogCheck;

  @NonNull
  public final ImageView itemSummaryDialogIcon;

  @NonNull
  public final LinearLayout itemSummaryDialogLinearLayoutContainer;

  @NonNull
  public final TextView itemSummaryDialogTitle;

  @NonNull
  public final TextView itemSummaryDialogValue;

  private ItemSummaryDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox itemSummaryDialogCheck, @NonNull ImageView itemSummaryDialogIcon,
      @NonNull LinearLayout itemSummaryDialogLinearLayoutContainer,
      @NonNull TextView itemSummaryDialogTitle, @NonNull TextView itemSummaryDialogValue) {
    this.rootView = rootView;
    this.itemSummaryDialogCheck = itemSummaryDialogCheck;
    this.itemSummaryDialogIcon = itemSummaryDialogIcon;
    this.itemSummaryDialogLinearLayoutContainer = itemSummaryDialogLinearLayoutContainer;
    this.itemSummaryDialogTitle = itemSummaryDialogTitle;
    this.itemSummaryDialogValue = itemSummaryDialogValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSummaryDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSummaryDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only to size the root's layout params. When attachToParent is true,
    // parent must be non-null, because addView is called on it directly.
    View root = inflater.inflate(R.layout.item_summary_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSummaryDialogBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out of the block so its ID can be reported.
    int id;
    // Lookups run in field order, and the first absent ID stops the search, so only that one is
    // reported even if several are missing.
    missingId: {
      id = R.id.item_summary_dialog_check;
      // A view found under this ID but of another type fails with ClassCastException at this
      // assignment, not with the missing-view error.
      CheckBox itemSummaryDialogCheck = ViewBindings.findChildViewById(rootView, id);
      if (itemSummaryDialogCheck == null) {
        break missingId;
      }

      id = R.id.item_summary_dialog_icon;
      ImageView itemSummaryDialogIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemSummaryDialogIcon == null) {
        break missingId;
      }

      id = R.id.item_summary_dialog_linear_layout_container;
      LinearLayout itemSummaryDialogLinearLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemSummaryDialogLinearLayoutContainer == null) {
        break missingId;
      }

      id = R.id.item_summary_dialog_title;
      TextView itemSummaryDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemSummaryDialogTitle == null) {
        break missingId;
      }

      id = R.id.item_summary_dialog_value;
      TextView itemSummaryDialogValue = ViewBindings.findChildViewById(rootView, id);
      if (itemSummaryDialogValue == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the root cast still requires the layout's
      // top view to be a RelativeLayout.
      return new ItemSummaryDialogBinding((RelativeLayout) rootView, itemSummaryDialogCheck,
          itemSummaryDialogIcon, itemSummaryDialogLinearLayoutContainer, itemSummaryDialogTitle,
          itemSummaryDialogValue);
    }
    // id still holds the last ID tried, the one whose lookup came back null. For a missing title,
    // getResourceName yields a name ending in id/item_summary_dialog_title, which is appended to
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
