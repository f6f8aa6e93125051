/*
 * Holds typed references to the views of the edit_visit_item_merch_audit layout: a LinearLayout
 * root with two text views and two image views. inflate produces that root, and bind resolves the
 * four children by id. bind returns a binding only when all four exist; otherwise it throws a
 * NullPointerException naming the first absent id.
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

public final class EditVisitItemMerchAuditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemMerchAuditAddress;

  @NonNull
  public final ImageView itemMerchAuditLastSoldIndicator;

  @NonNull
  public final ImageView itemMerchAuditOutletIcon;

  @NonNull
  public final TextView itemMerchAuditOutletName;

  /**
   * Private, so the only instances are the ones bind builds after checking all four lookups. Each
   * reference is stored once and never changes.
   */
  private EditVisitItemMerchAuditBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemMerchAuditAddress,
      @NonNull ImageView itemMerchAuditLastSoldIndicator,
      @NonNull ImageView itemMerchAuditOutletIcon, @NonNull TextView itemMerchAuditOutletName) {
    this.rootView = rootView;
    this.itemMerchAuditAddress = itemMerchAuditAddress;
    this.itemMerchAuditLastSoldIndicator = itemMerchAuditLastSoldIndicator;
    this.itemMerchAuditOutletIcon = itemMerchAuditOutletIcon;
    this.itemMerchAuditOutletName = itemMerchAuditOutletName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditVisitItemMerchAuditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditVisitItemMerchAuditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root even when parent is given,
    // which the LinearLayout cast in bind relies on. The parent then only provides layout params,
    // and attaching happens through addView, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.edit_visit_item_merch_audit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditVisitItemMerchAuditBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be reported by name.
    int id;
    // Lookups run in this order: address, last-sold indicator, outlet icon, outlet name. If both
    // image views are missing, only item_merch_audit_last_sold_indicator is reported, because the
    // break leaves id at the first failure.
    missingId: {
      id = R.id.item_merch_audit_address;
      TextView itemMerchAuditAddress = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditAddress == null) {
        break missingId;
      }

      id = R.id.item_merch_audit_last_sold_indicator;
      // The assignment checks the found view against ImageView. A different widget under this id
      // throws ClassCastException rather than a missing-view error.
      ImageView itemMerchAuditLastSoldIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditLastSoldIndicator == null) {
        break missingId;
      }

      id = R.id.item_merch_audit_outlet_icon;
      ImageView itemMerchAuditOutletIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditOutletIcon == null) {
        break missingId;
      }

      id = R.id.item_merch_audit_outlet_name;
      TextView itemMerchAuditOutletName = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditOutletName == null) {
        break missingId;
      }

      // Casting the root means a view that is not a LinearLayout fails here with
      // ClassCastException, after all four lookups have succeeded.
      return new EditVisitItemMerchAuditBinding((LinearLayout) rootView, itemMerchAuditAddress,
          itemMerchAuditLastSoldIndicator, itemMerchAuditOutletIcon, itemMerchAuditOutletName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
