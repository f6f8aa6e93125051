package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

/**
 * Holds typed references to every view with an ID in item_bat_pos_request_row, resolved once in
 * bind so callers skip repeated lookups. All twelve child views are required: a layout that lacks
 * any of them fails in bind and never yields a null field.
 */
public final class ItemBatPosRequestRowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View itemBottomDivider;

  @NonNull
  public final LinearLayout itemPosRelocationRequestRowEquipmentNameVisibility;

  @NonNull
  public final TextView itemPosRelocationRequestRowEquipmentTypeLabel;

  @NonNull
  public final LinearLayout itemPosRelocationRequestRowEquipmentTypeVisibility;

  @NonNull
  public final LinearLayout itemPosRelocationRequestRowExpectedOutletVisibility;

  @NonNull
  public final LinearLayout itemPosRelocationRequestRowOutletNameVisibility;

  @NonNull
  public final TextView itemPosRequestCreationDate;

  @NonNull
  public final TextView itemPosRequestInventoryNumber;

  @NonNull
  public final TextView itemPosRequestNumber;

  @NonNull
  public final TextView itemPosRequestPosName;

  @NonNull
  public final TextView itemPosRequestSerialNumber;

  @NonNull
  public final TextView itemPosRequestType;

  /**
   * Private so instances come only from bind, which has already checked every argument for null.
   */
  private ItemBatPosRequestRowBinding(@NonNull FrameLayout rootView,
      @NonNull View itemBottomDivider,
      @NonNull LinearLayout itemPosRelocationRequestRowEquipmentNameVisibility,
      @NonNull TextView itemPosRelocationRequestRowEquipmentTypeLabel,
      @NonNull LinearLayout itemPosRelocationRequestRowEquipmentTypeVisibility,
      @NonNull LinearLayout itemPosRelocationRequestRowExpectedOutletVisibility,
      @NonNull LinearLayout itemPosRelocationRequestRowOutletNameVisibility,
      @NonNull TextView itemPosRequestCreationDate, @NonNull TextView itemPosRequestInventoryNumber,
      @NonNull TextView itemPosRequestNumber, @NonNull TextView itemPosRequestPosName,
      @NonNull TextView itemPosRequestSerialNumber, @NonNull TextView itemPosRequestType) {
    this.rootView = rootView;
    this.itemBottomDivider = itemBottomDivider;
    this.itemPosRelocationRequestRowEquipmentNameVisibility = itemPosRelocationRequestRowEquipmentNameVisibility;
    this.itemPosRelocationRequestRowEquipmentTypeLabel = itemPosRelocationRequestRowEquipmentTypeLabel;
    this.itemPosRelocationRequestRowEquipmentTypeVisibility = itemPosRelocationRequestRowEquipmentTypeVisibility;
    this.itemPosRelocationRequestRowExpectedOutletVisibility = itemPosRelocationRequestRowExpectedOutletVisibility;
    this.itemPosRelocationRequestRowOutletNameVisibility = itemPosRelocationRequestRowOutletNameVisibility;
    this.itemPosRequestCreationDate = itemPosRequestCreationDate;
    this.itemPosRequestInventoryNumber = itemPosRequestInventoryNumber;
    this.itemPosRequestNumber = itemPosRequestNumber;
    this.itemPosRequestPosName = itemPosRequestPosName;
    this.itemPosRequestSerialNumber = itemPosRequestSerialNumber;
    this.itemPosRequestType = itemPosRequestType;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBatPosRequestRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_* attributes on the XML root get no container to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBatPosRequestRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are generated for it. Attaching is
    // done separately so the inflated root, not the parent, is what gets bound.
    View root = inflater.inflate(R.layout.item_bat_pos_request_row, parent, false);
    // Although parent is @Nullable, passing true with a null parent throws NullPointerException at
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBatPosRequestRowBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up, so after a break the error names the first view that
    // was not found.
    int id;
    // Each failed lookup breaks out of this block; only a complete set of views reaches the
    // return.
    missingId: {
      id = R.id.item_bottom_divider;
      View itemBottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (itemBottomDivider == null) {
        break missingId;
      }

      id = R.id.item_pos_relocation_request_row_equipment_name_visibility;
      LinearLayout itemPosRelocationRequestRowEquipmentNameVisibility = ViewBindings.findChildViewById(rootView, id);
      if (itemPosRelocationRequestRowEquipmentNameVisibility == null) {
        break missingId;
      }

      id = R.id.item_pos_relocation_request_row_equipment_type_label;
      TextView itemPosRelocationRequestRowEquipmentTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemPosRelocationRequestRowEquipmentTypeLabel == null) {
        break missingId;
      }

      id = R.id.item_pos_relocation_request_row_equipment_type_visibility;
      LinearLayout itemPosRelocationRequestRowEquipmentTypeVisibility = ViewBindings.findChildViewById(rootView, id);
      if (itemPosRelocationRequestRowEquipmentTypeVisibility == null) {
        break missingId;
      }

      id = R.id.item_pos_relocation_request_row_expected_outlet_visibility;
      LinearLayout itemPosRelocationRequestRowExpectedOutletVisibility = ViewBindings.findChildViewById(rootView, id);
      if (itemPosRelocationRequestRowExpectedOutletVisibility == null) {
        break missingId;
      }

      id = R.id.item_pos_relocation_request_row_outlet_name_visibility;
      LinearLayout itemPosRelocationRequestRowOutletNameVisibility = ViewBindings.findChildViewById(rootView, id);
      if (itemPosRelocationRequestRowOutletNameVisibility == null) {
        break missingId;
      }

      id = R.id.item_pos_request_creation_date;
      TextView itemPosRequestCreationDate = ViewBindings.findChildViewById(rootView, id);
      if (itemPosRequestCreationDate == null) {
        break missingId;
      }

      id = R.id.item_pos_request_inventory_number;
      TextView itemPosRequestInventoryNumber = ViewBindings.findChildViewById(rootView, id);
      if (itemPosRequestInventoryNumber == null) {
        break missingId;
      }

      id = R.id.item_pos_request_number;
      TextView itemPosRequestNumber = ViewBindings.findChildViewById(rootView, id);
      if (itemPosRequestNumber == null) {
        break missingId;
      }

      id = R.id.item_pos_request_pos_name;
      TextView itemPosRequestPosName = ViewBindings.findChildViewById(rootView, id);
      if (itemPosRequestPosName == null) {
        break missingId;
      }

      id = R.id.item_pos_request_serial_number;
      TextView itemPosRequestSerialNumber = ViewBindings.findChildViewById(rootView, id);
      if (itemPosRequestSerialNumber == null) {
        break missingId;
      }

      id = R.id.item_pos_request_type;
      TextView itemPosRequestType = ViewBindings.findChildViewById(rootView, id);
      if (itemPosRequestType == null) {
        break missingId;
      }

      // Unchecked cast: if the layout's root element is not a FrameLayout, this throws
      // ClassCastException.
      return new ItemBatPosRequestRowBinding((FrameLayout) rootView, itemBottomDivider,
          itemPosRelocationRequestRowEquipmentNameVisibility,
          itemPosRelocationRequestRowEquipmentTypeLabel,
          itemPosRelocationRequestRowEquipmentTypeVisibility,
          itemPosRelocationRequestRowExpectedOutletVisibility,
          itemPosRelocationRequestRowOutletNameVisibility, itemPosRequestCreationDate,
          itemPosRequestInventoryNumber, itemPosRequestNumber, itemPosRequestPosName,
          itemPosRequestSerialNumber, itemPosRequestType);
    }
    // Reached only through a break. The numeric ID is turned into its resource name so the message
    // is readable. The local String shares the label's name legally, because Java keeps labels and
    // variables in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
