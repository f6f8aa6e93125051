/*
 * Offers a popup menu of requests for one equipment item at an outlet: relocation (movement or
 * deinstallation), repair, and QR scanning. The constructor inflates the layout, wires each item
 * to onClick, and hides items based on the row model's flags. onClick either starts a request
 * activity, with extras taken from the model and outlet fields, or sends a local broadcast for QR
 * scanning, and then dismisses the popup. update swaps the model that later clicks read.
 */
package com.solroren.sw.SWE.visit.navigation.pos;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.equipment.db.PosEquipmentModel;
import com.solroren.sw.SWE.visit.navigation.pos.requests.PosRelocationRequestActivity;
import com.solroren.sw.SWE.visit.navigation.pos.requests.PosRepairRequestActivity;

public class EquipmentRequestMenu extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private PosEquipmentModel mPosRowModel;
    private long mOutletId;
    private int mOutletEditMode;
    public final static String SCAN_QR = "Scan Qr";
    public final static String QR_ID = "QR_ID";
    /**
     * Compared with the model's technical condition id in the repair case to set the
     * is_write_off_state extra.
     */
    private final int writeOffTechnicalConditionID = 7;

    public EquipmentRequestMenu(Context context, PosEquipmentModel posRowModel, long outletId, int outletEditMode) {
        super(context);
        mContext = context;
        mPosRowModel = posRowModel;
        mOutletId = outletId;
        mOutletEditMode = outletEditMode;

        setFocusable(true);
        View view = LayoutInflater.from(mContext).inflate(R.layout.frg_pos_equipment_contex_menu,
                null);

        setContentView(view);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        view.findViewById(R.id.menu_pos_request_movement).setOnClickListener(this);
        view.findViewById(R.id.menu_pos_request_deinstall).setOnClickListener(this);
        view.findViewById(R.id.menu_pos_request_repair).setOnClickListener(this);
        view.findViewById(R.id.menu_pos_request_scan_qr).setOnClickListener(this);

        // The main request group stays visible only for an item that is both new and in inventory;
        // if either flag is false, the group is removed from the layout.
        if ((!mPosRowModel.mIsNew || !mPosRowModel.mIsInventory)) {
            view.findViewById(R.id.menu_pos_main_requests).setVisibility(View.GONE);
        }

        // Scan QR shows only for inventory items that have no QR code yet, i.e. mIsInventory true
        // and mIsQRAvailable false.
        if (mPosRowModel.mIsQRAvailable || !mPosRowModel.mIsInventory) {
            view.findViewById(R.id.menu_pos_request_scan_qr).setVisibility(View.GONE);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // With Gravity.CENTER the offsets are measured from the window centre, so an anchor 300 px
        // wide and 90 px tall shifts the popup 150 px right and 30 px down.
        showAtLocation(anchor, Gravity.CENTER, anchor.getWidth() / 2, anchor.getHeight() / 3);
        super.showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Movement and deinstallation share one activity and differ only in the request type
        // extra; repair also passes the inventory and write-off flags; scan QR starts no activity,
        // so intent stays null.
        switch (v.getId()) {
            case R.id.menu_pos_request_movement:
            case R.id.menu_pos_request_deinstall:
                intent = new Intent(mContext, PosRelocationRequestActivity.class);
                intent.putExtra("PosRelocationRequestActivity.OUTLET_ID", mOutletId);
                intent.putExtra("PosRelocationRequestActivity.POS_ID", mPosRowModel.mPosId);
                intent.putExtra("PosRelocationRequestActivity.POS_NAME", mPosRowModel.mPosName);
                intent.putExtra("PosRelocationRequestActivity.POS_SERIAL_NUMBER", mPosRowModel.mSerialNo);
                // request type: 2 for movement, 1 for deinstallation
                intent.putExtra("PosRelocationRequestActivity.POS_REQUEST_TYPE", v.getId() == R.id.menu_pos_request_movement
                        ? 2
                        : 1);
                break;
            case R.id.menu_pos_request_repair:
                boolean isWriteOffState = mPosRowModel.mTechnicalConditionID == writeOffTechnicalConditionID;
                intent = new Intent(mContext, PosRepairRequestActivity.class);
                intent.putExtra("equipment_name", mPosRowModel.mPosName);
                intent.putExtra("inventory_number", mPosRowModel.mInventNo);
                intent.putExtra("serial_number", mPosRowModel.mSerialNo);
                intent.putExtra("pos_id", mPosRowModel.mPosId);
                intent.putExtra("outlet_id", mOutletId);
                intent.putExtra("is_inventory", mPosRowModel.mIsInventory);
                intent.putExtra("is_write_off_state", isWriteOffState);
                intent.putExtra("edit_mode", mOutletEditMode);
                break;
            case R.id.menu_pos_request_scan_qr:
                // Sent through LocalBroadcastManager, so only receivers registered in this app for
                // the SCAN_QR action get the item id under QR_ID.
                Intent scanQRIntent = new Intent(SCAN_QR);
                scanQRIntent.putExtra(QR_ID, mPosRowModel.mPosId);
                LocalBroadcastManager.getInstance(mContext)
                        .sendBroadcast(scanQRIntent);
                break;
        }
        // Skipped for scan QR and for any unmatched view id, while the popup is dismissed in every
        // case.
        if (intent != null)
            mContext.startActivity(intent);
        dismiss();
    }

    /**
     * Only later clicks see the new model; the menu item visibility set in the constructor is not
     * recomputed.
     */
    public void update(PosEquipmentModel posRowModel) {
        mPosRowModel = posRowModel;
    }
}
