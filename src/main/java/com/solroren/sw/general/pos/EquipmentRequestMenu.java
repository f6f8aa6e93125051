/*
 * Popup menu offering requests (movement, deinstall, repair, QR scan) for one piece of equipment,
 * either at an outlet or in a warehouse. The private constructor inflates the layout, and each
 * public constructor then picks which items are visible and wires their clicks. The outlet variant
 * routes clicks through onClick using the stored model, while the warehouse variant uses lambdas
 * that capture their model directly. A choice starts an activity or sends a local broadcast, and
 * every handled click dismisses the popup.
 */
package com.solroren.sw.general.pos;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solroren.dbProviders.mainDb.pos.PosEquipmentModel;
import com.solroren.dbProviders.mainDb.supervisor.warehouse.WarehousePosEquipmentModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.general.pos.requests.PosRelocationRequestActivity;
import com.solroren.sw.general.pos.requests.PosRepairRequestActivity;

public class EquipmentRequestMenu extends PopupWindow implements View.OnClickListener {

    /**
     * Default action for the scan broadcast; QR_ID is the extra key that holds the equipment id.
     */
    public static final String SCAN_QR_POS = "Scan_Qr_Pos_Equipment";
    public static final String QR_ID = "QR_ID";
    /**
     * Condition id compared with the model's technical condition to fill the is_write_off_state
     * extra.
     */
    private final int writeOffTechnicalConditionID = 7;

    private Context mContext;
    private PosEquipmentModel mPosRowModel;
    private long mOutletId;
    private boolean mIsReviewMode;
    private int mOutletEditMode;
    private String mWarehouseId;
    /**
     * Action used by the scan case in onClick; change it through setmBroadcastIntentFilter before
     * any click happens.
     */
    private String mBroadcastIntentFilter = SCAN_QR_POS;

    private EquipmentRequestMenu(Context context) {
        super(context);

        mContext = context;

        // Focusable so the popup receives key events such as back.
        setFocusable(true);

        final LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.frg_pos_equipment_contex_menu, null);
        setContentView(layout);

        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public EquipmentRequestMenu(Context context, PosEquipmentModel posRowModel,
                                long outletId, int mOutletEditMode, boolean isReviewMode) {
        this(context);

        mPosRowModel = posRowModel;
        mOutletId = outletId;
        this.mOutletEditMode = mOutletEditMode;
        mIsReviewMode = isReviewMode;

        View root = getContentView();
        root.findViewById(R.id.menu_pos_request_movement).setOnClickListener(this);
        root.findViewById(R.id.menu_pos_request_deinstall).setOnClickListener(this);
        root.findViewById(R.id.menu_pos_request_repair).setOnClickListener(this);
        // In this variant the scan item is hidden and gets no listener, so the scan case in
        // onClick is not reached through it.
        root.findViewById(R.id.menu_pos_request_scan_qr).setVisibility(View.GONE);

        // The main requests group stays visible only when the equipment is both new and inventory;
        // if either flag is false, the group is hidden.
        if (!mPosRowModel.mIsNew || !mPosRowModel.mIsInventory) {
            root.findViewById(R.id.menu_pos_main_requests).setVisibility(View.GONE);
        }
    }

    public EquipmentRequestMenu(Context context, WarehousePosEquipmentModel posRowModel,
                                String warehouseId, boolean isReviewMode) {
        this(context);
        final View root = getContentView();
        root.findViewById(R.id.menu_pos_request_movement).setVisibility(View.GONE);
        root.findViewById(R.id.menu_pos_request_deinstall).setVisibility(View.GONE);
        this.mWarehouseId = warehouseId;
        mIsReviewMode = isReviewMode;
        View scanReqMenuItem = root.findViewById(R.id.menu_pos_request_scan_qr);
        // Scan is offered only while the model has no scan code, and it stays visible but disabled
        // in review mode.
        scanReqMenuItem.setVisibility(TextUtils.isEmpty(posRowModel.scanCode) ? View.VISIBLE : View.GONE);
        scanReqMenuItem.setEnabled(!mIsReviewMode);
        scanReqMenuItem.setOnClickListener(view -> {
            // This broadcast uses a fixed action rather than mBroadcastIntentFilter.
            sendScanQRBroadcast(posRowModel.posId, "scan_request_warehouse_repair");
            dismiss();
        });

        root.findViewById(R.id.menu_pos_request_repair).setOnClickListener(view -> {
            // True only for an inventory number that is neither null nor empty.
            final boolean isInventar = (posRowModel.inventNum != null) && !posRowModel.inventNum.isEmpty();
            final Intent intent = new Intent(mContext, PosRepairRequestActivity.class);
            intent.putExtra("equipment_name", posRowModel.posName);
            intent.putExtra("inventory_number", posRowModel.inventNum);
            intent.putExtra("serial_number", posRowModel.serialNum);
            intent.putExtra("pos_id", posRowModel.posId);
            intent.putExtra("warehouse_id", mWarehouseId);
            intent.putExtra("is_inventory", isInventar);
            intent.putExtra("is_write_off_state", posRowModel.tConditionId == writeOffTechnicalConditionID);
            // mOutletEditMode is not set by this constructor, so this extra carries the int
            // default 0.
            intent.putExtra("edit_mode", mOutletEditMode);
            intent.putExtra("review_mode", mIsReviewMode);

            mContext.startActivity(intent);

            dismiss();
        });
    }

    public void setmBroadcastIntentFilter(String mBroadcastIntentFilter) {
        this.mBroadcastIntentFilter = mBroadcastIntentFilter;
    }

    /**
     * Centres the popup on the anchor, shifted by half its width and a third of its height; a
     * 300x90 view gives offsets of 150 and 30.
     */
    public void showAsDropDown(View view) {
        showAtLocation(view, Gravity.CENTER, view.getWidth() / 2, view.getHeight() / 3);
        super.showAsDropDown(view);
    }

    public void onClick(View view) {
        Intent intent = null;
        // Movement and deinstall share the relocation screen and differ only in POS_REQUEST_TYPE.
        // The repair case sends outlet_id where the warehouse variant sends warehouse_id. The scan
        // case builds no intent, so only its broadcast happens.
        switch (view.getId()) {
            case R.id.menu_pos_request_movement:
            case R.id.menu_pos_request_deinstall:
                intent = new Intent(mContext, PosRelocationRequestActivity.class);
                intent.putExtra("PosRelocationRequestActivity.OUTLET_ID", mOutletId);
                intent.putExtra("PosRelocationRequestActivity.POS_ID", mPosRowModel.mPosId);
                intent.putExtra("PosRelocationRequestActivity.POS_NAME", mPosRowModel.mPosName);
                intent.putExtra("PosRelocationRequestActivity.REVIEW_MODE", mIsReviewMode);
                intent.putExtra("PosRelocationRequestActivity.POS_SERIAL_NUMBER", mPosRowModel.mSerialNo);
                // 2 - movement request, 1 - deinstall request
                intent.putExtra("PosRelocationRequestActivity.POS_REQUEST_TYPE", view.getId() == R.id.menu_pos_request_movement
                        ? 2 : 1);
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
                intent.putExtra("review_mode", mIsReviewMode);
                intent.putExtra("edit_mode", mOutletEditMode);
                break;
            case R.id.menu_pos_request_scan_qr:
                sendScanQRBroadcast(mPosRowModel.mPosId, mBroadcastIntentFilter);
                break;
        }
        // Only the two activity cases reach here with an intent, while dismiss runs for every
        // click.
        if (intent != null) {
            mContext.startActivity(intent);
        }
        dismiss();
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app's process for
     * the filter action get the equipment id under QR_ID.
     */
    private void sendScanQRBroadcast(int posId, String filter) {
        Intent intent = new Intent(filter);
        intent.putExtra(QR_ID, posId);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Later clicks in the outlet variant read this model, but the item visibility set in the
     * constructor is not recomputed.
     */
    public void update(PosEquipmentModel model) {
        mPosRowModel = model;
    }
}
