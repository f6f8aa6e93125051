/*
 * Binds the six child views of the frg_pos_repair_list layout to final fields on a RelativeLayout
 * root. Either inflate method builds the hierarchy and hands its root to bind. bind resolves the
 * ids in a fixed order and returns an instance only when all six are present; otherwise it throws
 * with the name of the first absent id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

public final class FrgPosRepairListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The lookup in bind casts to this library AddFloatingActionButton type, so a view of another
   * class under this id raises ClassCastException.
   */
  @NonNull
  public final AddFloatingActionButton frgPosRepairAddRequest;

  @NonNull
  public final TextView frgPosRepairEquipmentName;

  @NonNull
  public final LinearLayout frgPosRepairHeader;

  @NonNull
  public final TextView frgPosRepairInventoryNo;

  /**
   * Held as the corelib ListViewEmpty type. This class attaches no adapter or listener to it.
   */
  @NonNull
  public final ListViewEmpty frgPosRepairListview;

  @NonNull
  public final TextView frgPosRepairSerialNo;

  private FrgPosRepairListBinding(@NonNull RelativeLayout rootView,
      @NonNull AddFloatingActionButton frgPosRepairAddRequest,
      @NonNull TextView frgPosRepairEquipmentName, @NonNull LinearLayout frgPosRepairHeader,
      @NonNull TextView frgPosRepairInventoryNo, @NonNull ListViewEmpty frgPosRepairListview,
      @NonNull TextView frgPosRepairSerialNo) {
    this.rootView = rootView;
    this.frgPosRepairAddRequest = frgPosRepairAddRequest;
    this.frgPosRepairEquipmentName = frgPosRepairEquipmentName;
    this.frgPosRepairHeader = frgPosRepairHeader;
    this.frgPosRepairInventoryNo = frgPosRepairInventoryNo;
    this.frgPosRepairListview = frgPosRepairListview;
    this.frgPosRepairSerialNo = frgPosRepairSerialNo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's declared layout parameters are not resolved, and the view stays
   * detached until the caller adds it.
   */
  @NonNull
  public static FrgPosRepairListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgPosRepairListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach, so it returns the layout root, which bind needs. Attaching
    // happens on the next line when requested and requires parent to be non-null.
    View root = inflater.inflate(R.layout.frg_pos_repair_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgPosRepairListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view for the error message.
    int id;
    // The first id whose lookup returns null decides the message. For example, with the inventory
    // number and the serial number both absent, it names frg_pos_repair_inventory_no.
    missingId: {
      id = R.id.frg_pos_repair_add_request;
      AddFloatingActionButton frgPosRepairAddRequest = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRepairAddRequest == null) {
        break missingId;
      }

      id = R.id.frg_pos_repair_equipment_name;
      TextView frgPosRepairEquipmentName = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRepairEquipmentName == null) {
        break missingId;
      }

      id = R.id.frg_pos_repair_header;
      LinearLayout frgPosRepairHeader = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRepairHeader == null) {
        break missingId;
      }

      id = R.id.frg_pos_repair_inventory_no;
      TextView frgPosRepairInventoryNo = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRepairInventoryNo == null) {
        break missingId;
      }

      id = R.id.frg_pos_repair_listview;
      ListViewEmpty frgPosRepairListview = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRepairListview == null) {
        break missingId;
      }

      id = R.id.frg_pos_repair_serial_no;
      TextView frgPosRepairSerialNo = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRepairSerialNo == null) {
        break missingId;
      }

      // The root is cast last, after all six children have been found.
      return new FrgPosRepairListBinding((RelativeLayout) rootView, frgPosRepairAddRequest,
          frgPosRepairEquipmentName, frgPosRepairHeader, frgPosRepairInventoryNo,
          frgPosRepairListview, frgPosRepairSerialNo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as NullPointerException, with the resource name appended to the fixed
    // prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
