/*
 * Inflates or wraps the item_territory_audit_expandable_parent_group layout and resolves its four
 * required child views into public final fields beside a private LinearLayout root. Both inflate
 * overloads end in bind, and bind is the only caller of the private constructor. So an instance
 * exists only when every view was found; otherwise bind throws a NullPointerException naming the
 * first missing id.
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

public final class ItemTerritoryAuditExpandableParentGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemMerchAuditExpandableIcon;

  @NonNull
  public final TextView itemMerchAuditExpandableParentGroupAdress;

  @NonNull
  public final ImageView itemMerchAuditExpandableParentGroupLastSoldIndicator;

  @NonNull
  public final TextView itemMerchAuditExpandableParentGroupTitle;

  private ItemTerritoryAuditExpandableParentGroupBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView itemMerchAuditExpandableIcon,
      @NonNull TextView itemMerchAuditExpandableParentGroupAdress,
      @NonNull ImageView itemMerchAuditExpandableParentGroupLastSoldIndicator,
      @NonNull TextView itemMerchAuditExpandableParentGroupTitle) {
    this.rootView = rootView;
    this.itemMerchAuditExpandableIcon = itemMerchAuditExpandableIcon;
    this.itemMerchAuditExpandableParentGroupAdress = itemMerchAuditExpandableParentGroupAdress;
    this.itemMerchAuditExpandableParentGroupLastSoldIndicator = itemMerchAuditExpandableParentGroupLastSoldIndicator;
    this.itemMerchAuditExpandableParentGroupTitle = itemMerchAuditExpandableParentGroupTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root given to bind, narrowed to LinearLayout so callers need no cast.
    return rootView;
  }

  @NonNull
  public static ItemTerritoryAuditExpandableParentGroupBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTerritoryAuditExpandableParentGroupBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, the inflater uses it to build layout parameters for the root.
    // attachToRoot stays false, so the root is added only in the explicit step below.
    View root = inflater.inflate(R.layout.item_territory_audit_expandable_parent_group, parent, false);
    // A true flag needs a non-null parent; otherwise addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTerritoryAuditExpandableParentGroupBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be named in the exception.
    int id;
    // Any break leaves this labeled block past the return, with id still holding the id that was
    // not found.
    missingId: {
      id = R.id.item_merch_audit_expandable_icon;
      ImageView itemMerchAuditExpandableIcon = ViewBindings.findChildViewById(rootView, id);
      // Lookups run in this order, so if both the icon and the title are missing only the icon's
      // id is reported.
      if (itemMerchAuditExpandableIcon == null) {
        break missingId;
      }

      id = R.id.item_merch_audit_expandable_parent_group_adress;
      TextView itemMerchAuditExpandableParentGroupAdress = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditExpandableParentGroupAdress == null) {
        break missingId;
      }

      id = R.id.item_merch_audit_expandable_parent_group_last_sold_indicator;
      ImageView itemMerchAuditExpandableParentGroupLastSoldIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditExpandableParentGroupLastSoldIndicator == null) {
        break missingId;
      }

      id = R.id.item_merch_audit_expandable_parent_group_title;
      TextView itemMerchAuditExpandableParentGroupTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditExpandableParentGroupTitle == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout; another root type throws
      // ClassCastException here, even after all four children were found.
      return new ItemTerritoryAuditExpandableParentGroupBinding((LinearLayout) rootView,
          itemMerchAuditExpandableIcon, itemMerchAuditExpandableParentGroupAdress,
          itemMerchAuditExpandableParentGroupLastSoldIndicator,
          itemMerchAuditExpandableParentGroupTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
