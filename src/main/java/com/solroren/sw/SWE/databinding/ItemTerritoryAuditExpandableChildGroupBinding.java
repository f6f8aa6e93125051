/*
 * Binds the LinearLayout root of item_territory_audit_expandable_child_group and three children: a
 * coordinate text view, an icon beside it and a title text view. Their field names follow the
 * item_merch_audit_expandable_list_child_* IDs rather than the class name, so the layout must
 * carry those IDs. Inflation passes the root into bind, which resolves all three children and
 * throws a NullPointerException naming the first missing ID.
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

public final class ItemTerritoryAuditExpandableChildGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemMerchAuditExpandableListChildCoord;

  @NonNull
  public final ImageView itemMerchAuditExpandableListChildCoordIcon;

  @NonNull
  public final TextView itemMerchAuditExpandableListChildTitle;

  private ItemTerritoryAuditExpandableChildGroupBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemMerchAuditExpandableListChildCoord,
      @NonNull ImageView itemMerchAuditExpandableListChildCoordIcon,
      @NonNull TextView itemMerchAuditExpandableListChildTitle) {
    this.rootView = rootView;
    this.itemMerchAuditExpandableListChildCoord = itemMerchAuditExpandableListChildCoord;
    this.itemMerchAuditExpandableListChildCoordIcon = itemMerchAuditExpandableListChildCoordIcon;
    this.itemMerchAuditExpandableListChildTitle = itemMerchAuditExpandableListChildTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTerritoryAuditExpandableChildGroupBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTerritoryAuditExpandableChildGroupBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for the root's layout params. The add happens below if the flag is
    // set, and then parent must be non-null.
    View root = inflater.inflate(R.layout.item_territory_audit_expandable_child_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTerritoryAuditExpandableChildGroupBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out of the block so its ID can be reported.
    int id;
    // Lookup order is coord, coord icon, title.
    missingId: {
      id = R.id.item_merch_audit_expandable_list_child_coord;
      // A view with this ID of another type fails here with ClassCastException instead of the
      // missing-view error.
      TextView itemMerchAuditExpandableListChildCoord = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditExpandableListChildCoord == null) {
        break missingId;
      }

      id = R.id.item_merch_audit_expandable_list_child_coord_icon;
      ImageView itemMerchAuditExpandableListChildCoordIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditExpandableListChildCoordIcon == null) {
        break missingId;
      }

      id = R.id.item_merch_audit_expandable_list_child_title;
      TextView itemMerchAuditExpandableListChildTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditExpandableListChildTitle == null) {
        break missingId;
      }

      // All three children are non-null here; the root must be a LinearLayout or the cast throws.
      return new ItemTerritoryAuditExpandableChildGroupBinding((LinearLayout) rootView,
          itemMerchAuditExpandableListChildCoord, itemMerchAuditExpandableListChildCoordIcon,
          itemMerchAuditExpandableListChildTitle);
    }
    // For example, with only the title absent, id holds
    // R.id.item_merch_audit_expandable_list_child_title and the message ends in
    // id/item_merch_audit_expandable_list_child_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
