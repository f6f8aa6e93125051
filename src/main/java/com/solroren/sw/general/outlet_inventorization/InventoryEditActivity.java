/*
 * Hosts a single inventory edit fragment and hands it the outlet, card, session, model, inventory
 * type and scan data read from the launching intent's extras. An existing fragment is looked up by
 * tag before a new one is built. Back presses are forwarded to that fragment.
 */
package com.solroren.sw.general.outlet_inventorization;

import android.os.Bundle;

import com.solroren.dbProviders.mainDb.outlets.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class InventoryEditActivity extends ToolbarActivity {

    private static final String FRAGMENT_TAG_EDIT_INVENTORY = "edit_inventory_tag";

    public static final String EXTRAS_KEY_OUTLET_ID = "key_outlet_id";
    public static final String EXTRAS_KEY_OL_CARD_ID = "key_ol_card_id";
    public static final String EXTRAS_KEY_SESSION_ID = "key_session_id";
    public static final String EXTRAS_KEY_MODEL = "key_model";
    public static final String EXTRAS_KEY_INVENTORY_TYPE = "key_inventory_type";
    public static final String EXTRAS_KEY_SCAN_CODE = "key_scan_code";
    public static final String EXTRAS_KEY_SCAN_CODE_TYPE = "key_scan_code_type";

    private InventoryEditFragment mFragment;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // These defaults apply only when the intent has no extras. With extras present, a missing
        // long, short or int key reads as 0 and a missing string as null, not as these values.
        String sessionId = "";
        long outletId = -1;
        long olCardId = -1;
        InventorizationModel model = null;
        short inventoryType = -1;
        String scanCode = null;
        int scanCodeType = 0;
        Bundle b = getIntent().getExtras();
        if (b != null) {
            sessionId = b.getString(EXTRAS_KEY_SESSION_ID);
            outletId = b.getLong(EXTRAS_KEY_OUTLET_ID);
            olCardId = b.getLong(EXTRAS_KEY_OL_CARD_ID);
            model = b.getParcelable(EXTRAS_KEY_MODEL);
            inventoryType = b.getShort(EXTRAS_KEY_INVENTORY_TYPE);
            scanCode = b.getString(EXTRAS_KEY_SCAN_CODE);
            scanCodeType = b.getInt(EXTRAS_KEY_SCAN_CODE_TYPE);
        }

        // After the activity is recreated, this reuses the fragment already registered under the
        // tag instead of building a second one from the extras.
        mFragment = (InventoryEditFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_EDIT_INVENTORY);
        if (mFragment == null) {
            // The add/edit flag is true exactly when no model came in the extras.
            mFragment = InventoryEditFragment.newInstance(model, olCardId, outletId, sessionId, inventoryType, model == null, scanCode, scanCodeType);
        }

        // Replacing under the same tag lets the lookup above find this fragment the next time the
        // activity is created.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_frame_layout, mFragment, FRAGMENT_TAG_EDIT_INVENTORY)
                .commit();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        // drawer locked closed
        return 1;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    /**
     * Forwards the press to the fragment and returns true whether or not a fragment exists.
     */
    @Override
    protected boolean onBackPress() {
        if (mFragment != null)
            mFragment.onNavigationBackClick();
        return true;
    }
}
