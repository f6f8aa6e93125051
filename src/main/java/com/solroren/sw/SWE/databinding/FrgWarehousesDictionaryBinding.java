/*
 * Exposes the views of the frg_warehouses_dictionary layout: a plain ListView, an order label with
 * its icon, and two balance rows, each made of a container, an icon and a title. inflate creates
 * the tree, and bind resolves nine children by id in a fixed order. bind breaks out at the first
 * absent child and throws with its resource name. The tenth field,
 * frgWarehousesWarehouseRootContainer, is not looked up at all: it is the root LinearLayout
 * itself, so it and getRoot return the same view.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgWarehousesDictionaryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A plain ListView rather than a ListViewEmpty, so it offers only the framework ListView
   * methods.
   */
  @NonNull
  public final ListView frgWarehousesListview;

  @NonNull
  public final TextView frgWarehousesOrder;

  @NonNull
  public final ImageView frgWarehousesOrderIcon;

  @NonNull
  public final LinearLayout frgWarehousesVanBalanceContainer;

  @NonNull
  public final ImageView frgWarehousesVanBalanceIcon;

  @NonNull
  public final TextView frgWarehousesVanBalanceTitle;

  @NonNull
  public final LinearLayout frgWarehousesWarehouseBalanceContainer;

  @NonNull
  public final ImageView frgWarehousesWarehouseBalanceIcon;

  @NonNull
  public final TextView frgWarehousesWarehouseBalanceTitle;

  /**
   * Holds the same object as rootView; bind assigns it from the root instead of finding it by id.
   */
  @NonNull
  public final LinearLayout frgWarehousesWarehouseRootContainer;

  private FrgWarehousesDictionaryBinding(@NonNull LinearLayout rootView,
      @NonNull ListView frgWarehousesListview, @NonNull TextView frgWarehousesOrder,
      @NonNull ImageView frgWarehousesOrderIcon,
      @NonNull LinearLayout frgWarehousesVanBalanceContainer,
      @NonNull ImageView frgWarehousesVanBalanceIcon,
      @NonNull TextView frgWarehousesVanBalanceTitle,
      @NonNull LinearLayout frgWarehousesWarehouseBalanceContainer,
      @NonNull ImageView frgWarehousesWarehouseBalanceIcon,
      @NonNull TextView frgWarehousesWarehouseBalanceTitle,
      @NonNull LinearLayout frgWarehousesWarehouseRootContainer) {
    this.rootView = rootView;
    this.frgWarehousesListview = frgWarehousesListview;
    this.frgWarehousesOrder = frgWarehousesOrder;
    this.frgWarehousesOrderIcon = frgWarehousesOrderIcon;
    this.frgWarehousesVanBalanceContainer = frgWarehousesVanBalanceContainer;
    this.frgWarehousesVanBalanceIcon = frgWarehousesVanBalanceIcon;
    this.frgWarehousesVanBalanceTitle = frgWarehousesVanBalanceTitle;
    this.frgWarehousesWarehouseBalanceContainer = frgWarehousesWarehouseBalanceContainer;
    this.frgWarehousesWarehouseBalanceIcon = frgWarehousesWarehouseBalanceIcon;
    this.frgWarehousesWarehouseBalanceTitle = frgWarehousesWarehouseBalanceTitle;
    this.frgWarehousesWarehouseRootContainer = frgWarehousesWarehouseRootContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgWarehousesDictionaryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgWarehousesDictionaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the root itself for bind. The parent, if
    // given, only supplies layout params until addView attaches the root, and a true
    // attachToParent with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.frg_warehouses_dictionary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgWarehousesDictionaryBinding bind(@NonNull View rootView) {
    // Looks up each required child in order and reports the first one that is missing.
    int id;
    // id always holds the id of the lookup in progress, so a break leaves it pointing at the first
    // missing view. If, say, the van balance icon is absent, the later warehouse balance views are
    // never searched and the message names frg_warehouses_van_balance_icon.
    missingId: {
      id = R.id.frg_warehouses_listview;
      ListView frgWarehousesListview = ViewBindings.findChildViewById(rootView, id);
      if (frgWarehousesListview == null) {
        break missingId;
      }

      id = R.id.frg_warehouses_order;
      TextView frgWarehousesOrder = ViewBindings.findChildViewById(rootView, id);
      if (frgWarehousesOrder == null) {
        break missingId;
      }

      id = R.id.frg_warehouses_order_icon;
      ImageView frgWarehousesOrderIcon = ViewBindings.findChildViewById(rootView, id);
      if (frgWarehousesOrderIcon == null) {
        break missingId;
      }

      id = R.id.frg_warehouses_van_balance_container;
      LinearLayout frgWarehousesVanBalanceContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgWarehousesVanBalanceContainer == null) {
        break missingId;
      }

      id = R.id.frg_warehouses_van_balance_icon;
      ImageView frgWarehousesVanBalanceIcon = ViewBindings.findChildViewById(rootView, id);
      if (frgWarehousesVanBalanceIcon == null) {
        break missingId;
      }

      id = R.id.frg_warehouses_van_balance_title;
      TextView frgWarehousesVanBalanceTitle = ViewBindings.findChildViewById(rootView, id);
      if (frgWarehousesVanBalanceTitle == null) {
        break missingId;
      }

      id = R.id.frg_warehouses_warehouse_balance_container;
      LinearLayout frgWarehousesWarehouseBalanceContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgWarehousesWarehouseBalanceContainer == null) {
        break missingId;
      }

      id = R.id.frg_warehouses_warehouse_balance_icon;
      ImageView frgWarehousesWarehouseBalanceIcon = ViewBindings.findChildViewById(rootView, id);
      if (frgWarehousesWarehouseBalanceIcon == null) {
        break missingId;
      }

      id = R.id.frg_warehouses_warehouse_balance_title;
      TextView frgWarehousesWarehouseBalanceTitle = ViewBindings.findChildViewById(rootView, id);
      if (frgWarehousesWarehouseBalanceTitle == null) {
        break missingId;
      }

      // The root itself serves as the warehouse root container, so no lookup can fail for it. This
      // cast and the one below throw ClassCastException for a root that is not a LinearLayout.
      LinearLayout frgWarehousesWarehouseRootContainer = (LinearLayout) rootView;

      return new FrgWarehousesDictionaryBinding((LinearLayout) rootView, frgWarehousesListview,
          frgWarehousesOrder, frgWarehousesOrderIcon, frgWarehousesVanBalanceContainer,
          frgWarehousesVanBalanceIcon, frgWarehousesVanBalanceTitle,
          frgWarehousesWarehouseBalanceContainer, frgWarehousesWarehouseBalanceIcon,
          frgWarehousesWarehouseBalanceTitle, frgWarehousesWarehouseRootContainer);
    }
    // Converts the failing numeric id into its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
