/*
 * Wraps the item_outlet_territory layout, whose root is a LinearLayout, and exposes sixteen of its
 * child views as typed fields: six TextViews, five ImageViews, four LinearLayout containers and
 * one FrameLayout. Control reaches the constructor only through bind, either directly or by way of
 * the inflate overloads, which inflate the layout first and then pass its root to bind. bind
 * checks the sixteen ids in a fixed order and stops at the first one it cannot find. The fields
 * are final, so a binding keeps pointing at the views of the one row it was created for.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

/**
 * Unlike the task-row bindings, the root here is a LinearLayout, so both getRoot and the cast in
 * bind use that type.
 */
public final class ItemOutletTerritoryBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each field's declared class must match the view class in the layout. A mismatch does not
   * produce a null; it fails with ClassCastException inside bind.
   */
  @NonNull
  public final LinearLayout itemLocalPointsContainer;

  @NonNull
  public final ImageView itemOutletLastSoldIndicator;

  @NonNull
  public final LinearLayout itemOutletTerritoryAdditionalInfoContainer;

  @NonNull
  public final TextView itemOutletTerritoryAddress;

  @NonNull
  public final TextView itemOutletTerritoryCurrentDistanceLabel;

  @NonNull
  public final ImageView itemOutletTerritoryExpand;

  @NonNull
  public final ImageView itemOutletTerritoryIndicator;

  /**
   * The only FrameLayout among the child fields, looked up by item_outlet_territory_iv_container.
   */
  @NonNull
  public final FrameLayout itemOutletTerritoryIvContainer;

  @NonNull
  public final ImageView itemOutletTerritoryMenuMore;

  @NonNull
  public final TextView itemOutletTerritoryName;

  @NonNull
  public final TextView itemOutletTerritoryNetwork;

  @NonNull
  public final TextView itemOutletTerritoryNetworkFormat;

  @NonNull
  public final ImageView itemOutletTerritoryOlSelectorCheckbox;

  @NonNull
  public final TextView itemOutletTerritoryParentCompany;

  @NonNull
  public final LinearLayout itemOutletTerritoryTypeContainer;

  @NonNull
  public final LinearLayout outletTerritoryPssReportsContainer;

  /**
   * The argument order must match the call in bind exactly. Several parameters share a type, such
   * as the six TextViews, so swapping two of them would still compile but would wire the wrong
   * views to the fields.
   */
  private ItemOutletTerritoryBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout itemLocalPointsContainer, @NonNull ImageView itemOutletLastSoldIndicator,
      @NonNull LinearLayout itemOutletTerritoryAdditionalInfoContainer,
      @NonNull TextView itemOutletTerritoryAddress,
      @NonNull TextView itemOutletTerritoryCurrentDistanceLabel, @NonNull ImageView itemOutletTerritoryExpand,
      @NonNull ImageView itemOutletTerritoryIndicator, @NonNull FrameLayout itemOutletTerritoryIvContainer,
      @NonNull ImageView itemOutletTerritoryMenuMore, @NonNull TextView itemOutletTerritoryName,
      @NonNull TextView itemOutletTerritoryNetwork, @NonNull TextView itemOutletTerritoryNetworkFormat,
      @NonNull ImageView itemOutletTerritoryOlSelectorCheckbox,
      @NonNull TextView itemOutletTerritoryParentCompany,
      @NonNull LinearLayout itemOutletTerritoryTypeContainer,
      @NonNull LinearLayout outletTerritoryPssReportsContainer) {
    this.rootView = rootView;
    this.itemLocalPointsContainer = itemLocalPointsContainer;
    this.itemOutletLastSoldIndicator = itemOutletLastSoldIndicator;
    this.itemOutletTerritoryAdditionalInfoContainer = itemOutletTerritoryAdditionalInfoContainer;
    this.itemOutletTerritoryAddress = itemOutletTerritoryAddress;
    this.itemOutletTerritoryCurrentDistanceLabel = itemOutletTerritoryCurrentDistanceLabel;
    this.itemOutletTerritoryExpand = itemOutletTerritoryExpand;
    this.itemOutletTerritoryIndicator = itemOutletTerritoryIndicator;
    this.itemOutletTerritoryIvContainer = itemOutletTerritoryIvContainer;
    this.itemOutletTerritoryMenuMore = itemOutletTerritoryMenuMore;
    this.itemOutletTerritoryName = itemOutletTerritoryName;
    this.itemOutletTerritoryNetwork = itemOutletTerritoryNetwork;
    this.itemOutletTerritoryNetworkFormat = itemOutletTerritoryNetworkFormat;
    this.itemOutletTerritoryOlSelectorCheckbox = itemOutletTerritoryOlSelectorCheckbox;
    this.itemOutletTerritoryParentCompany = itemOutletTerritoryParentCompany;
    this.itemOutletTerritoryTypeContainer = itemOutletTerritoryTypeContainer;
    this.outletTerritoryPssReportsContainer = outletTerritoryPssReportsContainer;
  }

  /**
   * Returns the LinearLayout root set by bind, narrowing the View type that ViewBinding declares.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to calling the three-argument overload with a null parent and attachToParent false,
   * so the returned row is unattached.
   */
  @NonNull
  public static ItemOutletTerritoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent is valid only with attachToParent false; otherwise addView is called on null and
   * throws NullPointerException.
   */
  @NonNull
  public static ItemOutletTerritoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the return value as the territory row's own root,
    // not parent, and parent is used only to create matching layout params. The optional addView
    // below then performs the attach.
    View root = inflater.inflate(R.layout.item_outlet_territory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up sixteen ids under rootView in declaration order and either returns a binding with
   * every field set or throws NullPointerException naming the first absent id. rootView itself
   * must be a LinearLayout.
   */
  @NonNull
  public static ItemOutletTerritoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // findChildViewById is generic, so assigning its result to LinearLayout inserts a checked
      // cast; a view with this id but a different class throws ClassCastException rather than
      // being treated as missing.
      id = R.id.item_local_points_container;
      LinearLayout itemLocalPointsContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemLocalPointsContainer == null) {
        break missingId;
      }

      id = R.id.item_outlet_last_sold_indicator;
      ImageView itemOutletLastSoldIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletLastSoldIndicator == null) {
        break missingId;
      }

      id = R.id.item_outlet_territory_additional_info_container;
      LinearLayout itemOutletTerritoryAdditionalInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTerritoryAdditionalInfoContainer == null) {
        break missingId;
      }

      id = R.id.item_outlet_territory_address;
      TextView itemOutletTerritoryAddress = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTerritoryAddress == null) {
        break missingId;
      }

      id = R.id.item_outlet_territory_current_distance_label;
      TextView itemOutletTerritoryCurrentDistanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTerritoryCurrentDistanceLabel == null) {
        break missingId;
      }

      id = R.id.item_outlet_territory_expand;
      ImageView itemOutletTerritoryExpand = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTerritoryExpand == null) {
        break missingId;
      }

      id = R.id.item_outlet_territory_indicator;
      ImageView itemOutletTerritoryIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTerritoryIndicator == null) {
        break missingId;
      }

      // Resolved as a FrameLayout, unlike the other containers in this layout, which are
      // LinearLayouts.
      id = R.id.item_outlet_territory_iv_container;
      FrameLayout itemOutletTerritoryIvContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTerritoryIvContainer == null) {
        break missingId;
      }

      id = R.id.item_outlet_territory_menu_more;
      ImageView itemOutletTerritoryMenuMore = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTerritoryMenuMore == null) {
        break missingId;
      }

      id = R.id.item_outlet_territory_name;
      TextView itemOutletTerritoryName = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTerritoryName == null) {
        break missingId;
      }

      id = R.id.item_outlet_territory_network;
      TextView itemOutletTerritoryNetwork = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTerritoryNetwork == null) {
        break missingId;
      }

      id = R.id.item_outlet_territory_network_format;
      TextView itemOutletTerritoryNetworkFormat = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTerritoryNetworkFormat == null) {
        break missingId;
      }

      id = R.id.item_outlet_territory_ol_selector_checkbox;
      ImageView itemOutletTerritoryOlSelectorCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTerritoryOlSelectorCheckbox == null) {
        break missingId;
      }

      id = R.id.item_outlet_territory_parent_company;
      TextView itemOutletTerritoryParentCompany = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTerritoryParentCompany == null) {
        break missingId;
      }

      id = R.id.item_outlet_territory_type_container;
      LinearLayout itemOutletTerritoryTypeContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletTerritoryTypeContainer == null) {
        break missingId;
      }

      // This is the last lookup, so reaching the constructor call below means all sixteen ids were
      // found.
      id = R.id.outlet_territory_pss_reports_container;
      LinearLayout outletTerritoryPssReportsContainer = ViewBindings.findChildViewById(rootView, id);
      if (outletTerritoryPssReportsContainer == null) {
        break missingId;
      }

      // Casts the root to LinearLayout; a root of any other class throws ClassCastException even
      // though every child was found.
      return new ItemOutletTerritoryBinding((LinearLayout) rootView, itemLocalPointsContainer,
          itemOutletLastSoldIndicator, itemOutletTerritoryAdditionalInfoContainer,
          itemOutletTerritoryAddress, itemOutletTerritoryCurrentDistanceLabel,
          itemOutletTerritoryExpand, itemOutletTerritoryIndicator, itemOutletTerritoryIvContainer,
          itemOutletTerritoryMenuMore, itemOutletTerritoryName, itemOutletTerritoryNetwork,
          itemOutletTerritoryNetworkFormat, itemOutletTerritoryOlSelectorCheckbox,
          itemOutletTerritoryParentCompany, itemOutletTerritoryTypeContainer,
          outletTerritoryPssReportsContainer);
    }
    // Example: if all views except outlet_territory_pss_reports_container are present, id ends as
    // R.id.outlet_territory_pss_reports_container, and the thrown message is "Missing required
    // view with ID: " plus the qualified name ending in id/outlet_territory_pss_reports_container.
    // If item_local_points_container is missing, it is reported alone, because it is checked
    // first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
