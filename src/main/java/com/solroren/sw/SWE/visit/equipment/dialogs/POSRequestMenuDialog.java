/*
 * Shows a small menu for one equipment row with three items. Movement and deinstallation both open
 * a relocation request screen, and repair opens a request list screen. Each click builds an intent
 * from the row model plus the outlet id and edit mode given at construction, starts it, and then
 * closes the menu. All items are disabled when the row is not marked as inventory.
 */
package com.solroren.sw.SWE.visit.equipment.dialogs;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.activity_model.activities.PosRelocationRequestActivity;
import com.solroren.sw.SWE.activity_model.activities.PosRequestListActivity;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.SWE.visit.equipment.db.PosEquipmentModel;

public class POSRequestMenuDialog extends BaseDialog implements View.OnClickListener{

    private PosEquipmentModel mPosRowModel;
    private long mOutletId;
    private int mOutletEditMode;

    /**
     * Compared with the row's technical condition id; when they are equal, the repair intent sends
     * is_write_off_state as true.
     */
    private final int writeOffTechnicalConditionID = 7;

    public POSRequestMenuDialog(Context context, PosEquipmentModel posRowModel, long outletId, int outletEditMode) {
        super(context);
        setContentView(R.layout.menu_pos_request);
        setCancelable(true);
        mOutletId = outletId;
        mOutletEditMode = outletEditMode;

        // The window wraps its content and drops the dialog's background drawable.
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(null);

        findViewById(R.id.menu_pos_request_movement).setOnClickListener(this);
        findViewById(R.id.menu_pos_request_deinstall).setOnClickListener(this);
        findViewById(R.id.menu_pos_request_repair).setOnClickListener(this);

        // The model must be stored before the inventory check reads it, and a null row model
        // throws here.
        mPosRowModel = posRowModel;
        // The listeners are already attached, but disabled views do not deliver clicks, so onClick
        // never runs for a non-inventory row.
        if(!mPosRowModel.mIsInventory){
            disableMenuItems();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {

            case R.id.menu_pos_request_movement:
            // Both items share this branch and differ only in the request type extra; for example,
            // the movement item sends 2.
            case R.id.menu_pos_request_deinstall: {
                intent = new Intent(getContext(), PosRelocationRequestActivity.class);
                // request type: 2 - movement, 1 - deinstallation
                intent.putExtra("PosRelocationRequestActivity.OUTLET_ID", mOutletId)
                        .putExtra("PosRelocationRequestActivity.POS_ID", mPosRowModel.mPosId)
                        .putExtra("PosRelocationRequestActivity.POS_NAME", mPosRowModel.mPosName)
                        .putExtra("PosRelocationRequestActivity.POS_SERIAL_NUMBER", mPosRowModel.mSerialNo)
                        .putExtra("PosRelocationRequestActivity.POS_REQUEST_TYPE", v.getId() == R.id.menu_pos_request_movement ? 2 : 1);
                break;
            }
            case R.id.menu_pos_request_repair: {
                // For example, a row with technical condition 7 sends is_write_off_state as true,
                // and any other id sends false.
                boolean isWriteOff = mPosRowModel.mTechnicalConditionID == writeOffTechnicalConditionID;
                intent = new Intent(getContext(), PosRequestListActivity.class);
                intent.putExtra("equipment_name", mPosRowModel.mPosName);
                intent.putExtra("inventory_number", mPosRowModel.mInventNo);
                intent.putExtra("serial_number", mPosRowModel.mSerialNo);
                intent.putExtra("pos_id", mPosRowModel.mPosId);
                intent.putExtra("outlet_id", mOutletId);
                intent.putExtra("is_inventory", mPosRowModel.mIsInventory);
                intent.putExtra("is_write_off_state", isWriteOff);
                intent.putExtra("edit_mode", mOutletEditMode);
                break;
            }
        }

        // The intent stays null for a view id outside the three items, and then nothing is
        // started.
        if (intent != null)
            getContext().startActivity(intent);

        // The menu closes after every click, whether or not a screen was started.
        dismiss();
    }

    protected void disableMenuItems() {
        findViewById(R.id.menu_pos_request_movement).setEnabled(false);
        findViewById(R.id.menu_pos_request_deinstall).setEnabled(false);
        findViewById(R.id.menu_pos_request_repair).setEnabled(false);
    }

}
