/*
 * Wraps the item_merch_audit layout in a holder with typed references to an outlet name, an
 * address, an icon and a last-sold indicator image under a LinearLayout root. Both inflate
 * overloads pass the new view to bind, which either finds all four children or throws. A returned
 * holder therefore never carries a null field.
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

public final class ItemMerchAuditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemMerchAuditAddress;

  @NonNull
  public final ImageView itemMerchAuditIcon;

  @NonNull
  public final ImageView itemMerchAuditLastSoldIndicator;

  @NonNull
  public final TextView itemMerchAuditOutletName;

  private ItemMerchAuditBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemMerchAuditAddress, @NonNull ImageView itemMerchAuditIcon,
      @NonNull ImageView itemMerchAuditLastSoldIndicator,
      @NonNull TextView itemMerchAuditOutletName) {
    this.rootView = rootView;
    this.itemMerchAuditAddress = itemMerchAuditAddress;
    this.itemMerchAuditIcon = itemMerchAuditIcon;
    this.itemMerchAuditLastSoldIndicator = itemMerchAuditLastSoldIndicator;
    this.itemMerchAuditOutletName = itemMerchAuditOutletName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMerchAuditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMerchAuditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the parent only supplies layout params; the view is added below when
    // attachToParent is true, and that case needs a non-null parent.
    View root = inflater.inflate(R.layout.item_merch_audit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMerchAuditBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and id keeps the current one. For example, if the last-sold
    // indicator is absent, address and icon are found first, then the break skips to the
    // exception, which names item_merch_audit_last_sold_indicator.
    missingId: {
      id = R.id.item_merch_audit_address;
      TextView itemMerchAuditAddress = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditAddress == null) {
        break missingId;
      }

      id = R.id.item_merch_audit_icon;
      ImageView itemMerchAuditIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditIcon == null) {
        break missingId;
      }

      id = R.id.item_merch_audit_last_sold_indicator;
      ImageView itemMerchAuditLastSoldIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditLastSoldIndicator == null) {
        break missingId;
      }

      id = R.id.item_merch_audit_outlet_name;
      TextView itemMerchAuditOutletName = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditOutletName == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ItemMerchAuditBinding((LinearLayout) rootView, itemMerchAuditAddress,
          itemMerchAuditIcon, itemMerchAuditLastSoldIndicator, itemMerchAuditOutletName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
