/*
 * Wraps the item_merch_audit_expandable_parent_group layout, a LinearLayout with an icon image and
 * a title text, in a typed holder. inflate creates the view and passes it to bind, which must find
 * both children by id before building the holder. If either is missing, bind throws with the
 * missing id's name.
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

public final class ItemMerchAuditExpandableParentGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView itemMerchAuditExpandableIcon;

  @NonNull
  public final TextView itemMerchAuditExpandableParentGroupTitle;

  private ItemMerchAuditExpandableParentGroupBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView itemMerchAuditExpandableIcon,
      @NonNull TextView itemMerchAuditExpandableParentGroupTitle) {
    this.rootView = rootView;
    this.itemMerchAuditExpandableIcon = itemMerchAuditExpandableIcon;
    this.itemMerchAuditExpandableParentGroupTitle = itemMerchAuditExpandableParentGroupTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMerchAuditExpandableParentGroupBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMerchAuditExpandableParentGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then added to the parent only when asked; attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.item_merch_audit_expandable_parent_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMerchAuditExpandableParentGroupBinding bind(@NonNull View rootView) {
    int id;
    // The icon is looked up before the title, so a layout missing both reports
    // item_merch_audit_expandable_icon.
    missingId: {
      id = R.id.item_merch_audit_expandable_icon;
      ImageView itemMerchAuditExpandableIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditExpandableIcon == null) {
        break missingId;
      }

      id = R.id.item_merch_audit_expandable_parent_group_title;
      TextView itemMerchAuditExpandableParentGroupTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditExpandableParentGroupTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after both lookups
      // have succeeded.
      return new ItemMerchAuditExpandableParentGroupBinding((LinearLayout) rootView,
          itemMerchAuditExpandableIcon, itemMerchAuditExpandableParentGroupTitle);
    }
    // Reached only when a lookup breaks out; id then holds the id whose view was null, converted
    // to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
