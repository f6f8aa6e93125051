/*
 * Holds typed references to the seventeen child views of the item_pos_list_warehouse_repairs
 * layout, whose root is a FrameLayout, so callers can reach them without repeated findViewById
 * calls. Both inflate overloads end in bind. bind looks up every id in a fixed order and builds
 * the binding only when all of them are present; otherwise it throws a NullPointerException naming
 * the first id not found. All fields are final and set once by the private constructor, so a
 * binding stays tied to the single view tree it was built from.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

/**
 * Implements ViewBinding so code written against that interface can get the layout root through
 * getRoot without knowing this concrete class.
 */
public final class ItemPosListWarehouseRepairsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout clickableZoneContainer;

  @NonNull
  public final View itemEquipmentSelectionIndicator;

  @NonNull
  public final ImageView itemPosListRepairsBleIndicator;

  @NonNull
  public final TextView itemPosListRepairsBrand;

  @NonNull
  public final ImageView itemPosListRepairsContent;

  @NonNull
  public final TextView itemPosListRepairsDateProduction;

  @NonNull
  public final TextView itemPosListRepairsGroup;

  @NonNull
  public final TextView itemPosListRepairsInventNo;

  @NonNull
  public final TextView itemPosListRepairsName;

  @NonNull
  public final TextView itemPosListRepairsNfcCode;

  @NonNull
  public final TextView itemPosListRepairsQrCode;

  @NonNull
  public final ImageView itemPosListRepairsQrIndicator;

  @NonNull
  public final TextView itemPosListRepairsRestore;

  @NonNull
  public final ImageView itemPosListRepairsResult;

  @NonNull
  public final TextView itemPosListRepairsSerialNo;

  @NonNull
  public final TextView itemPosListRepairsTechCondition;

  @NonNull
  public final TextView itemPosListRepairsType;

  /**
   * Private, so an instance can only come from bind, directly or through inflate, which passes a
   * non-null view for every parameter; the argument order must match the lookup variables in bind
   * one for one.
   */
  private ItemPosListWarehouseRepairsBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout clickableZoneContainer, @NonNull View itemEquipmentSelectionIndicator,
      @NonNull ImageView itemPosListRepairsBleIndicator, @NonNull TextView itemPosListRepairsBrand,
      @NonNull ImageView itemPosListRepairsContent,
      @NonNull TextView itemPosListRepairsDateProduction, @NonNull TextView itemPosListRepairsGroup,
      @NonNull TextView itemPosListRepairsInventNo, @NonNull TextView itemPosListRepairsName,
      @NonNull TextView itemPosListRepairsNfcCode, @NonNull TextView itemPosListRepairsQrCode,
      @NonNull ImageView itemPosListRepairsQrIndicator, @NonNull TextView itemPosListRepairsRestore,
      @NonNull ImageView itemPosListRepairsResult, @NonNull TextView itemPosListRepairsSerialNo,
      @NonNull TextView itemPosListRepairsTechCondition, @NonNull TextView itemPosListRepairsType) {
    this.rootView = rootView;
    this.clickableZoneContainer = clickableZoneContainer;
    this.itemEquipmentSelectionIndicator = itemEquipmentSelectionIndicator;
    this.itemPosListRepairsBleIndicator = itemPosListRepairsBleIndicator;
    this.itemPosListRepairsBrand = itemPosListRepairsBrand;
    this.itemPosListRepairsContent = itemPosListRepairsContent;
    this.itemPosListRepairsDateProduction = itemPosListRepairsDateProduction;
    this.itemPosListRepairsGroup = itemPosListRepairsGroup;
    this.itemPosListRepairsInventNo = itemPosListRepairsInventNo;
    this.itemPosListRepairsName = itemPosListRepairsName;
    this.itemPosListRepairsNfcCode = itemPosListRepairsNfcCode;
    this.itemPosListRepairsQrCode = itemPosListRepairsQrCode;
    this.itemPosListRepairsQrIndicator = itemPosListRepairsQrIndicator;
    this.itemPosListRepairsRestore = itemPosListRepairsRestore;
    this.itemPosListRepairsResult = itemPosListRepairsResult;
    this.itemPosListRepairsSerialNo = itemPosListRepairsSerialNo;
    this.itemPosListRepairsTechCondition = itemPosListRepairsTechCondition;
    this.itemPosListRepairsType = itemPosListRepairsType;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPosListWarehouseRepairsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container; when it is
    // added to a parent later, that parent's default params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPosListWarehouseRepairsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build the root's layout params
    // from the parent's type while still returning the layout root itself. Attaching here would
    // return the parent instead, which bind cannot use, so attachment is done by hand below.
    View root = inflater.inflate(R.layout.item_pos_list_warehouse_repairs, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null; with a null parent this call throws
      // a NullPointerException before any binding exists.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts a view inflated elsewhere, but it must be this layout's FrameLayout root, since the
   * final cast throws ClassCastException for any other root type; each id is searched only among
   * rootView's descendants.
   */
  @NonNull
  public static ItemPosListWarehouseRepairsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so that a missing view can be reported by name.
    int id;
    // Every break leaves this block with id still set to the lookup that failed, skipping the
    // return and falling through to the exception below. For example, if the first three views are
    // found but the brand text view is absent, id equals R.id.item_pos_list_repairs_brand, that
    // name is reported, and later ids are never tried.
    missingId: {
      id = R.id.clickableZoneContainer;
      RelativeLayout clickableZoneContainer = ViewBindings.findChildViewById(rootView, id);
      if (clickableZoneContainer == null) {
        break missingId;
      }

      id = R.id.item_equipment_selection_indicator;
      View itemEquipmentSelectionIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemEquipmentSelectionIndicator == null) {
        break missingId;
      }

      id = R.id.item_pos_list_repairs_ble_indicator;
      ImageView itemPosListRepairsBleIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemPosListRepairsBleIndicator == null) {
        break missingId;
      }

      id = R.id.item_pos_list_repairs_brand;
      TextView itemPosListRepairsBrand = ViewBindings.findChildViewById(rootView, id);
      if (itemPosListRepairsBrand == null) {
        break missingId;
      }

      id = R.id.item_pos_list_repairs_content;
      ImageView itemPosListRepairsContent = ViewBindings.findChildViewById(rootView, id);
      if (itemPosListRepairsContent == null) {
        break missingId;
      }

      id = R.id.item_pos_list_repairs_date_production;
      TextView itemPosListRepairsDateProduction = ViewBindings.findChildViewById(rootView, id);
      if (itemPosListRepairsDateProduction == null) {
        break missingId;
      }

      id = R.id.item_pos_list_repairs_group;
      TextView itemPosListRepairsGroup = ViewBindings.findChildViewById(rootView, id);
      if (itemPosListRepairsGroup == null) {
        break missingId;
      }

      id = R.id.item_pos_list_repairs_invent_no;
      TextView itemPosListRepairsInventNo = ViewBindings.findChildViewById(rootView, id);
      if (itemPosListRepairsInventNo == null) {
        break missingId;
      }

      id = R.id.item_pos_list_repairs_name;
      TextView itemPosListRepairsName = ViewBindings.findChildViewById(rootView, id);
      if (itemPosListRepairsName == null) {
        break missingId;
      }

      id = R.id.item_pos_list_repairs_nfc_code;
      TextView itemPosListRepairsNfcCode = ViewBindings.findChildViewById(rootView, id);
      if (itemPosListRepairsNfcCode == null) {
        break missingId;
      }

      id = R.id.item_pos_list_repairs_qr_code;
      TextView itemPosListRepairsQrCode = ViewBindings.findChildViewById(rootView, id);
      if (itemPosListRepairsQrCode == null) {
        break missingId;
      }

      id = R.id.item_pos_list_repairs_qr_indicator;
      ImageView itemPosListRepairsQrIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemPosListRepairsQrIndicator == null) {
        break missingId;
      }

      id = R.id.item_pos_list_repairs_restore;
      TextView itemPosListRepairsRestore = ViewBindings.findChildViewById(rootView, id);
      if (itemPosListRepairsRestore == null) {
        break missingId;
      }

      id = R.id.item_pos_list_repairs_result;
      ImageView itemPosListRepairsResult = ViewBindings.findChildViewById(rootView, id);
      if (itemPosListRepairsResult == null) {
        break missingId;
      }

      id = R.id.item_pos_list_repairs_serial_no;
      TextView itemPosListRepairsSerialNo = ViewBindings.findChildViewById(rootView, id);
      if (itemPosListRepairsSerialNo == null) {
        break missingId;
      }

      id = R.id.item_pos_list_repairs_tech_condition;
      TextView itemPosListRepairsTechCondition = ViewBindings.findChildViewById(rootView, id);
      if (itemPosListRepairsTechCondition == null) {
        break missingId;
      }

      id = R.id.item_pos_list_repairs_type;
      TextView itemPosListRepairsType = ViewBindings.findChildViewById(rootView, id);
      if (itemPosListRepairsType == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups returned non-null, which is what backs the NonNull
      // annotation on every public field.
      return new ItemPosListWarehouseRepairsBinding((FrameLayout) rootView, clickableZoneContainer,
          itemEquipmentSelectionIndicator, itemPosListRepairsBleIndicator, itemPosListRepairsBrand,
          itemPosListRepairsContent, itemPosListRepairsDateProduction, itemPosListRepairsGroup,
          itemPosListRepairsInventNo, itemPosListRepairsName, itemPosListRepairsNfcCode,
          itemPosListRepairsQrCode, itemPosListRepairsQrIndicator, itemPosListRepairsRestore,
          itemPosListRepairsResult, itemPosListRepairsSerialNo, itemPosListRepairsTechCondition,
          itemPosListRepairsType);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // points at the view in layout terms rather than as a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view fails here rather than yielding a binding with a null field, so a layout edit
    // that drops or renames one of these ids shows up at the first bind call.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
