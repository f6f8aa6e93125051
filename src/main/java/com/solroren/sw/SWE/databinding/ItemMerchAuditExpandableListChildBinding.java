/*
 * Wraps the item_merch_audit_expandable_list_child layout in a holder with typed references to a
 * title, an address, a marker image and a last-sold indicator image under a LinearLayout root. The
 * holder is built only by bind, which callers reach directly with an existing view or through
 * either inflate overload. bind checks the four children in a fixed order and throws on the first
 * absent one. Once a holder exists, all its fields are set.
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

public final class ItemMerchAuditExpandableListChildBinding implements ViewBinding {
  /**
   * Private and returned by getRoot typed as LinearLayout, matching the cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemMerchAuditExpandableListChildAddress;

  @NonNull
  public final ImageView itemMerchAuditExpandableListChildLastSoldIndicator;

  @NonNull
  public final ImageView itemMerchAuditExpandableListChildMarker;

  @NonNull
  public final TextView itemMerchAuditExpandableListChildTitle;

  private ItemMerchAuditExpandableListChildBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemMerchAuditExpandableListChildAddress,
      @NonNull ImageView itemMerchAuditExpandableListChildLastSoldIndicator,
      @NonNull ImageView itemMerchAuditExpandableListChildMarker,
      @NonNull TextView itemMerchAuditExpandableListChildTitle) {
    this.rootView = rootView;
    this.itemMerchAuditExpandableListChildAddress = itemMerchAuditExpandableListChildAddress;
    this.itemMerchAuditExpandableListChildLastSoldIndicator = itemMerchAuditExpandableListChildLastSoldIndicator;
    this.itemMerchAuditExpandableListChildMarker = itemMerchAuditExpandableListChildMarker;
    this.itemMerchAuditExpandableListChildTitle = itemMerchAuditExpandableListChildTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMerchAuditExpandableListChildBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument inflate with no parent and no attaching; the root's layout_
    // attributes then have no parent to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMerchAuditExpandableListChildBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_merch_audit_expandable_list_child, parent, false);
    // Adding by hand after a detached inflate attaches the view like attachToRoot true would, but
    // the method still returns the layout root instead of the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMerchAuditExpandableListChildBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is address, last-sold indicator, marker, then title. If the marker is missing,
    // the first two succeed, id holds the marker's id, and the break leads to an exception naming
    // item_merch_audit_expandable_list_child_marker.
    missingId: {
      id = R.id.item_merch_audit_expandable_list_child_address;
      TextView itemMerchAuditExpandableListChildAddress = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditExpandableListChildAddress == null) {
        break missingId;
      }

      id = R.id.item_merch_audit_expandable_list_child_last_sold_indicator;
      ImageView itemMerchAuditExpandableListChildLastSoldIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditExpandableListChildLastSoldIndicator == null) {
        break missingId;
      }

      id = R.id.item_merch_audit_expandable_list_child_marker;
      ImageView itemMerchAuditExpandableListChildMarker = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditExpandableListChildMarker == null) {
        break missingId;
      }

      id = R.id.item_merch_audit_expandable_list_child_title;
      TextView itemMerchAuditExpandableListChildTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditExpandableListChildTitle == null) {
        break missingId;
      }

      return new ItemMerchAuditExpandableListChildBinding((LinearLayout) rootView,
          itemMerchAuditExpandableListChildAddress, itemMerchAuditExpandableListChildLastSoldIndicator,
          itemMerchAuditExpandableListChildMarker, itemMerchAuditExpandableListChildTitle);
    }
    // Reached only after a break, so id always refers to a child whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
