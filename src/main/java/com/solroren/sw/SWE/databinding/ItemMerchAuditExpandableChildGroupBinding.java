/*
 * Wraps the item_merch_audit_expandable_child_group layout, a LinearLayout holding a radio button
 * and a title text, in a typed holder. inflate passes the new view to bind, which finds both
 * children by id and throws if either is absent. Callers therefore get both references or an
 * exception.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemMerchAuditExpandableChildGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton itemMerchAuditExpandableListChildRadio;

  @NonNull
  public final TextView itemMerchAuditExpandableListChildTitle;

  private ItemMerchAuditExpandableChildGroupBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton itemMerchAuditExpandableListChildRadio,
      @NonNull TextView itemMerchAuditExpandableListChildTitle) {
    this.rootView = rootView;
    this.itemMerchAuditExpandableListChildRadio = itemMerchAuditExpandableListChildRadio;
    this.itemMerchAuditExpandableListChildTitle = itemMerchAuditExpandableListChildTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMerchAuditExpandableChildGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMerchAuditExpandableChildGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent only lends layout params; attaching happens
    // separately below and requires a non-null parent.
    View root = inflater.inflate(R.layout.item_merch_audit_expandable_child_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMerchAuditExpandableChildGroupBinding bind(@NonNull View rootView) {
    int id;
    // The radio button is looked up first, so if both children are missing, the error names the
    // radio's id rather than the title's.
    missingId: {
      id = R.id.item_merch_audit_expandable_list_child_radio;
      RadioButton itemMerchAuditExpandableListChildRadio = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditExpandableListChildRadio == null) {
        break missingId;
      }

      id = R.id.item_merch_audit_expandable_list_child_title;
      TextView itemMerchAuditExpandableListChildTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemMerchAuditExpandableListChildTitle == null) {
        break missingId;
      }

      return new ItemMerchAuditExpandableChildGroupBinding((LinearLayout) rootView,
          itemMerchAuditExpandableListChildRadio, itemMerchAuditExpandableListChildTitle);
    }
    // getResourceName turns the int id left from the failed lookup into a readable resource name
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
