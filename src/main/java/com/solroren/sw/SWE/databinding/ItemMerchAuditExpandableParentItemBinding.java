/*
 * Wraps the item_merch_audit_expandable_parent_item layout as a ViewBinding, holding typed
 * references to two ImageViews and two TextViews under a LinearLayout root. Either inflate
 * overload creates the view tree and hands it to bind, and bind can also be called on a view
 * inflated elsewhere. bind resolves each child by ID in a fixed order and builds the instance only
 * when all four are found. The fields are final and set once in the private constructor, so a
 * binding never changes which views it points at.
 */
package com.solroren.sw.SWE.databinding;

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

import com.solroren.sw.SWE.R;

public final class ItemMerchAuditExpandableParentItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemMerchAuditExpandableIcon;

  @NonNull
  public final TextView itemMerchAuditExpandableParentGroupAddress;

  @NonNull
  public final ImageView itemMerchAuditExpandableParentGroupIcon;

  @NonNull
  public final TextView itemMerchAuditExpandableParentGroupTitle;

  private ItemMerchAuditExpandableParentItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView itemMerchAuditExpandableIcon,
      @NonNull TextView itemMerchAuditExpandableParentGroupAddress,
      @NonNull ImageView itemMerchAuditExpandableParentGroupIcon,
      @NonNull TextView itemMerchAuditExpandableParentGroupTitle) {
    this.rootView = rootView;
    this.itemMerchAuditExpandableIcon = itemMerchAuditExpandableIcon;
    this.itemMerchAuditExpandableParentGroupAddress = itemMerchAuditExpandableParentGroupAddress;
    this.itemMerchAuditExpandableParentGroupIcon = itemMerchAuditExpandableParentGroupIcon;
    this.itemMerchAuditExpandableParentGroupTitle = itemMerchAuditExpandableParentGroupTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMerchAuditExpandableParentItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMerchAuditExpandableParentItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params suited to it, but attachToRoot
    // is always false here and attaching is left to addView below. If attachToParent is true and
    // parent is null, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_merch_audit_expandable_parent_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMerchAuditExpandableParentItemBinding bind(@NonNull View rootView) {
    // id is reassigned before every lookup. When the block is left early it therefore holds the ID
    // of the first child not found, and the later children are never checked.
    int id;
    missingId: {
      id = R.id.item_merch_audit_expandable_icon;
      ImageView itemMerchAuditExpandableIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditExpandableIcon == null) {
        break missingId;
      }

      id = R.id.item_merch_audit_expandable_parent_group_address;
      TextView itemMerchAuditExpandableParentGroupAddress = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditExpandableParentGroupAddress == null) {
        break missingId;
      }

      id = R.id.item_merch_audit_expandable_parent_group_icon;
      ImageView itemMerchAuditExpandableParentGroupIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditExpandableParentGroupIcon == null) {
        break missingId;
      }

      id = R.id.item_merch_audit_expandable_parent_group_title;
      TextView itemMerchAuditExpandableParentGroupTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditExpandableParentGroupTitle == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ItemMerchAuditExpandableParentItemBinding((LinearLayout) rootView,
          itemMerchAuditExpandableIcon, itemMerchAuditExpandableParentGroupAddress,
          itemMerchAuditExpandableParentGroupIcon, itemMerchAuditExpandableParentGroupTitle);
    }
    // getResourceName turns the numeric ID into its full name in the form package:id/name, so the
    // message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
