/*
 * Binds one item view of the tax numbers notification list: a RelativeLayout root with two
 * ImageViews and three TextViews for order number and date, outlet address and outlet trading
 * name. inflate builds the view tree and hands it to bind. Only bind looks up the children, so a
 * row view inflated elsewhere can be wrapped by calling bind on it directly. The five lookups run
 * in a fixed order, and the first one that finds nothing stops the rest.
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

public final class FrgTaxNumbersNotificationItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView taxNumActionIcon;

  @NonNull
  public final TextView taxNumOrderNumDate;

  @NonNull
  public final TextView taxNumOutletAddress;

  @NonNull
  public final TextView taxNumOutletTradingName;

  /**
   * The constructor is private, so instances come only from bind, after all five children were
   * found non-null.
   */
  private FrgTaxNumbersNotificationItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView icon, @NonNull ImageView taxNumActionIcon,
      @NonNull TextView taxNumOrderNumDate, @NonNull TextView taxNumOutletAddress,
      @NonNull TextView taxNumOutletTradingName) {
    this.rootView = rootView;
    this.icon = icon;
    this.taxNumActionIcon = taxNumActionIcon;
    this.taxNumOrderNumDate = taxNumOrderNumDate;
    this.taxNumOutletAddress = taxNumOutletAddress;
    this.taxNumOutletTradingName = taxNumOutletTradingName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgTaxNumbersNotificationItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout parameters from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgTaxNumbersNotificationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching. If attachToParent is true, parent must not be null,
    // since addView is called on it.
    View root = inflater.inflate(R.layout.frg_tax_numbers_notification_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgTaxNumbersNotificationItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.tax_num_action_icon;
      ImageView taxNumActionIcon = ViewBindings.findChildViewById(rootView, id);
      if (taxNumActionIcon == null) {
        break missingId;
      }

      // For example, in a layout lacking tax_num_order_num_date, icon and tax_num_action_icon are
      // found first, then this lookup returns null and the exception names tax_num_order_num_date.
      // The two later lookups never run.
      id = R.id.tax_num_order_num_date;
      TextView taxNumOrderNumDate = ViewBindings.findChildViewById(rootView, id);
      if (taxNumOrderNumDate == null) {
        break missingId;
      }

      id = R.id.tax_num_outlet_address;
      TextView taxNumOutletAddress = ViewBindings.findChildViewById(rootView, id);
      if (taxNumOutletAddress == null) {
        break missingId;
      }

      id = R.id.tax_num_outlet_trading_name;
      TextView taxNumOutletTradingName = ViewBindings.findChildViewById(rootView, id);
      if (taxNumOutletTradingName == null) {
        break missingId;
      }

      // The root's type was never checked. A root that is not a RelativeLayout throws
      // ClassCastException here instead of the missing-view exception.
      return new FrgTaxNumbersNotificationItemBinding((RelativeLayout) rootView, icon,
          taxNumActionIcon, taxNumOrderNumDate, taxNumOutletAddress, taxNumOutletTradingName);
    }
    // The numeric id is turned back into its resource name so the message shows which layout entry
    // is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
