/*
 * Wraps the item_merch_audit_expandable_list_group layout, whose root is a RelativeLayout, in a
 * holder with typed references to a title, an event title and an expand-indicator image. Both
 * inflate overloads end in bind, which resolves each child by id in turn. If any child is missing,
 * bind throws a NullPointerException naming the first id it cannot find. A returned holder has all
 * three fields set, and getRoot exposes the root as a RelativeLayout.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemMerchAuditExpandableListGroupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView itemMerchAuditExpandableListGroupEventTitle;

  @NonNull
  public final ImageView itemMerchAuditExpandableListGroupExpandIndicator;

  @NonNull
  public final TextView itemMerchAuditExpandableListGroupTitle;

  private ItemMerchAuditExpandableListGroupBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView itemMerchAuditExpandableListGroupEventTitle,
      @NonNull ImageView itemMerchAuditExpandableListGroupExpandIndicator,
      @NonNull TextView itemMerchAuditExpandableListGroupTitle) {
    this.rootView = rootView;
    this.itemMerchAuditExpandableListGroupEventTitle = itemMerchAuditExpandableListGroupEventTitle;
    this.itemMerchAuditExpandableListGroupExpandIndicator = itemMerchAuditExpandableListGroupExpandIndicator;
    this.itemMerchAuditExpandableListGroupTitle = itemMerchAuditExpandableListGroupTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMerchAuditExpandableListGroupBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMerchAuditExpandableListGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the parent's layout params still apply; attachToParent then
    // adds it, and with that flag true the parent must not be null.
    View root = inflater.inflate(R.layout.item_merch_audit_expandable_list_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMerchAuditExpandableListGroupBinding bind(@NonNull View rootView) {
    // Tracks which lookup is running so the error path below can name the missing child.
    int id;
    missingId: {
      // The event title is checked first, so if it is missing, the error names it even when the
      // other two children are also absent.
      id = R.id.item_merch_audit_expandable_list_group_event_title;
      TextView itemMerchAuditExpandableListGroupEventTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditExpandableListGroupEventTitle == null) {
        break missingId;
      }

      id = R.id.item_merch_audit_expandable_list_group_expand_indicator;
      ImageView itemMerchAuditExpandableListGroupExpandIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditExpandableListGroupExpandIndicator == null) {
        break missingId;
      }

      id = R.id.item_merch_audit_expandable_list_group_title;
      TextView itemMerchAuditExpandableListGroupTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditExpandableListGroupTitle == null) {
        break missingId;
      }

      // This layout's root must be a RelativeLayout rather than the LinearLayout the other item
      // holders expect, or the cast throws ClassCastException.
      return new ItemMerchAuditExpandableListGroupBinding((RelativeLayout) rootView,
          itemMerchAuditExpandableListGroupEventTitle, itemMerchAuditExpandableListGroupExpandIndicator,
          itemMerchAuditExpandableListGroupTitle);
    }
    // Converts the leftover id into its resource name so the exception message identifies which
    // child the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
