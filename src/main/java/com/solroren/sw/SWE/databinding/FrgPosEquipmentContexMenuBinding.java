/*
 * Holds typed references to the views of the frg_pos_equipment_contex_menu layout: a LinearLayout
 * container and four TextView entries, under a LinearLayout root. The inflate overloads build the
 * view unattached, optionally add it to a parent, and call bind. bind looks up the five ids in
 * order and either returns a binding holding all of them or throws a NullPointerException naming
 * the first id not found. Instances exist only through bind, as the constructor is private.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgPosEquipmentContexMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound under its own id like the entries; since each lookup searches the whole tree below the
   * root, the four TextViews may sit inside this container or beside it, and bind works the same
   * either way.
   */
  @NonNull
  public final LinearLayout menuPosMainRequests;

  @NonNull
  public final TextView menuPosRequestDeinstall;

  @NonNull
  public final TextView menuPosRequestMovement;

  @NonNull
  public final TextView menuPosRequestRepair;

  @NonNull
  public final TextView menuPosRequestScanQr;

  private FrgPosEquipmentContexMenuBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout menuPosMainRequests, @NonNull TextView menuPosRequestDeinstall,
      @NonNull TextView menuPosRequestMovement, @NonNull TextView menuPosRequestRepair,
      @NonNull TextView menuPosRequestScanQr) {
    this.rootView = rootView;
    this.menuPosMainRequests = menuPosMainRequests;
    this.menuPosRequestDeinstall = menuPosRequestDeinstall;
    this.menuPosRequestMovement = menuPosRequestMovement;
    this.menuPosRequestRepair = menuPosRequestRepair;
    this.menuPosRequestScanQr = menuPosRequestScanQr;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgPosEquipmentContexMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgPosEquipmentContexMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, LayoutInflater returns the inflated LinearLayout itself, which is what bind must
    // receive; passing the parent still lets it supply layout params.
    View root = inflater.inflate(R.layout.frg_pos_equipment_contex_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgPosEquipmentContexMenuBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The ids are checked from menu_pos_main_requests through menu_pos_request_scan_qr. For
    // example, if only repair and scan_qr are absent, id holds menu_pos_request_repair at the
    // break and scan_qr is never looked up.
    missingId: {
      id = R.id.menu_pos_main_requests;
      LinearLayout menuPosMainRequests = ViewBindings.findChildViewById(rootView, id);
      if (menuPosMainRequests == null) {
        break missingId;
      }

      id = R.id.menu_pos_request_deinstall;
      TextView menuPosRequestDeinstall = ViewBindings.findChildViewById(rootView, id);
      if (menuPosRequestDeinstall == null) {
        break missingId;
      }

      id = R.id.menu_pos_request_movement;
      TextView menuPosRequestMovement = ViewBindings.findChildViewById(rootView, id);
      if (menuPosRequestMovement == null) {
        break missingId;
      }

      id = R.id.menu_pos_request_repair;
      TextView menuPosRequestRepair = ViewBindings.findChildViewById(rootView, id);
      if (menuPosRequestRepair == null) {
        break missingId;
      }

      id = R.id.menu_pos_request_scan_qr;
      TextView menuPosRequestScanQr = ViewBindings.findChildViewById(rootView, id);
      if (menuPosRequestScanQr == null) {
        break missingId;
      }

      return new FrgPosEquipmentContexMenuBinding((LinearLayout) rootView, menuPosMainRequests,
          menuPosRequestDeinstall, menuPosRequestMovement, menuPosRequestRepair,
          menuPosRequestScanQr);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
