/*
 * Wraps the item_ol_menu_payment_row layout as a ViewBinding with a RelativeLayout root and nine
 * required children: four ImageViews, four TextViews and two LinearLayouts, held in final public
 * fields. inflate builds the tree, optionally attaches it to a parent and passes it to bind. bind
 * looks up each child in the order its fields are declared and builds the instance only after all
 * nine are found. Callers get the root through getRoot and the children through the fields, which
 * stay fixed for the life of the binding.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemOlMenuPaymentRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView itemEncashmentCompleted;

  @NonNull
  public final TextView itemOutletmenuPaymetsBase;

  @NonNull
  public final TextView itemOutletmenuPaymetsCurrency;

  @NonNull
  public final TextView itemOutletmenuPaymetsDate;

  @NonNull
  public final ImageView itemOutletmenuPaymetsMenu;

  @NonNull
  public final ImageView itemOutletmenuPaymetsSyncStatus;

  @NonNull
  public final TextView itemOutletmenuPaymetsTotalSum;

  @NonNull
  public final LinearLayout rowPaymentData;

  @NonNull
  public final LinearLayout rowPaymentIcoContainer;

  /**
   * Private, so instances come only from bind, which has already checked each argument for null.
   */
  private ItemOlMenuPaymentRowBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView itemEncashmentCompleted, @NonNull TextView itemOutletmenuPaymetsBase,
      @NonNull TextView itemOutletmenuPaymetsCurrency, @NonNull TextView itemOutletmenuPaymetsDate,
      @NonNull ImageView itemOutletmenuPaymetsMenu,
      @NonNull ImageView itemOutletmenuPaymetsSyncStatus,
      @NonNull TextView itemOutletmenuPaymetsTotalSum, @NonNull LinearLayout rowPaymentData,
      @NonNull LinearLayout rowPaymentIcoContainer) {
    this.rootView = rootView;
    this.itemEncashmentCompleted = itemEncashmentCompleted;
    this.itemOutletmenuPaymetsBase = itemOutletmenuPaymetsBase;
    this.itemOutletmenuPaymetsCurrency = itemOutletmenuPaymetsCurrency;
    this.itemOutletmenuPaymetsDate = itemOutletmenuPaymetsDate;
    this.itemOutletmenuPaymetsMenu = itemOutletmenuPaymetsMenu;
    this.itemOutletmenuPaymetsSyncStatus = itemOutletmenuPaymetsSyncStatus;
    this.itemOutletmenuPaymetsTotalSum = itemOutletmenuPaymetsTotalSum;
    this.rowPaymentData = rowPaymentData;
    this.rowPaymentIcoContainer = rowPaymentIcoContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOlMenuPaymentRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the returned root is unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOlMenuPaymentRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the inflater create layout params from it,
    // and keeps the return value as the layout's own root. The next step then attaches only on
    // request.
    View root = inflater.inflate(R.layout.item_ol_menu_payment_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOlMenuPaymentRowBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID of the lookup in progress. For example, if
    // item_outletmenu_paymets_date, the fourth lookup, is absent, the block exits with that ID and
    // the five lookups after it never run.
    missingId: {
      id = R.id.item_encashment_completed;
      ImageView itemEncashmentCompleted = ViewBindings.findChildViewById(rootView, id);
      if (itemEncashmentCompleted == null) {
        break missingId;
      }

      id = R.id.item_outletmenu_paymets_base;
      TextView itemOutletmenuPaymetsBase = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletmenuPaymetsBase == null) {
        break missingId;
      }

      id = R.id.item_outletmenu_paymets_currency;
      TextView itemOutletmenuPaymetsCurrency = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletmenuPaymetsCurrency == null) {
        break missingId;
      }

      id = R.id.item_outletmenu_paymets_date;
      TextView itemOutletmenuPaymetsDate = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletmenuPaymetsDate == null) {
        break missingId;
      }

      id = R.id.item_outletmenu_paymets_menu;
      ImageView itemOutletmenuPaymetsMenu = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletmenuPaymetsMenu == null) {
        break missingId;
      }

      id = R.id.item_outletmenu_paymets_sync_status;
      ImageView itemOutletmenuPaymetsSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletmenuPaymetsSyncStatus == null) {
        break missingId;
      }

      id = R.id.item_outletmenu_paymets_total_sum;
      TextView itemOutletmenuPaymetsTotalSum = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletmenuPaymetsTotalSum == null) {
        break missingId;
      }

      id = R.id.row_payment_data;
      LinearLayout rowPaymentData = ViewBindings.findChildViewById(rootView, id);
      if (rowPaymentData == null) {
        break missingId;
      }

      id = R.id.row_payment_ico_container;
      LinearLayout rowPaymentIcoContainer = ViewBindings.findChildViewById(rootView, id);
      if (rowPaymentIcoContainer == null) {
        break missingId;
      }

      // Every argument has been checked for null above; the cast throws ClassCastException if the
      // layout root is not a RelativeLayout.
      return new ItemOlMenuPaymentRowBinding((RelativeLayout) rootView, itemEncashmentCompleted,
          itemOutletmenuPaymetsBase, itemOutletmenuPaymetsCurrency, itemOutletmenuPaymetsDate,
          itemOutletmenuPaymetsMenu, itemOutletmenuPaymetsSyncStatus, itemOutletmenuPaymetsTotalSum,
          rowPaymentData, rowPaymentIcoContainer);
    }
    // getResourceName maps the numeric ID back to its name. The message then reads "Missing
    // required view with ID:" followed by the package, type and entry of the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
