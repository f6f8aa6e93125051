/*
 * Hosts EquipmentEditFragment on a screen whose drawer stays locked closed, handing it the model,
 * QR code string, warehouse id and review flag taken from the intent extras. An existing fragment
 * found by tag is reused, so recreation keeps the same instance. Back presses are logged under the
 * edit event before the base class handles them.
 */
package com.solroren.sw.supervisor.inventorization.edit;

import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.supervisor.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * The activity to hold {@link EquipmentEditFragment} for user interface
 */
public class InventoryEditActivity extends ToolbarActivity {
    /**
     * Keys callers put into the launch intent. Absent extras leave the model, QR code and
     * warehouse id null and the review mode false.
     */
    public static final String EXTRAS_KEY_MODEL = "key_model";
    public static final String EXTRAS_KEY_WAREHOUSE_ID = "key_warehouse_id";
    public static final String EXTRAS_KEY_QR_CODE = "key_model_qr_code";
    public static final String EXTRAS_KEY_MAIN_FORM = "key_main_form";
    public static final String EXTRAS_KEY_REVIEW_MODE = "key_review_mode";

    private static final String FRAGMENT_TAG_EDIT_INVENTORY = "edit_inventory_tag";

    public static String  mActivityName = "InventoryEditActivity";

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        InventorizationModel model  = null;
        String qrCode = null;
        String warehouseId = null;
        boolean reviewMode = false;
        if (bundle != null) {
            model = bundle.getParcelable(EXTRAS_KEY_MODEL);
            qrCode = bundle.getString(EXTRAS_KEY_QR_CODE);
            warehouseId = bundle.getString(EXTRAS_KEY_WAREHOUSE_ID);
            reviewMode = bundle.getBoolean(EXTRAS_KEY_REVIEW_MODE);
        }
        // A lookup by tag finds the fragment kept across recreation; only when it is absent is a
        // new one built from the extras.
        Fragment fragment =
                getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_EDIT_INVENTORY);
        if (fragment == null) {
            fragment = EquipmentEditFragment.newInstance(model, qrCode, warehouseId, reviewMode);
        }
        getSupportFragmentManager().beginTransaction().replace(
                R.id.activity_frame_layout, fragment, FRAGMENT_TAG_EDIT_INVENTORY).commit();
    }

    @Override
    protected boolean onBackPress() {
        // The log entry is written before the base class decides, through the returned boolean,
        // whether the press is consumed.
        Logger.log(Event.InventorizationWarehouseEdit, Activity.Back);
        return super.onBackPress();
    }
}
