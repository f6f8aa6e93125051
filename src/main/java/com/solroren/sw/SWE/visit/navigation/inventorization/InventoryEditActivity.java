/*
 * Hosts the inventory edit screen by passing the item model and visit ids from the launch intent
 * to InventoryEditFragment. When the intent has no extras, the ids stay -1 and the model stays
 * null. An existing fragment found by tag, such as one restored after recreation, is reused rather
 * than rebuilt.
 */
package com.solroren.sw.SWE.visit.navigation.inventorization;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.pos.inventorization.InventorizationModel;
import com.solroren.sw.core.toolbar.ToolbarActivity;

public class InventoryEditActivity extends ToolbarActivity {

    public static final String EXTRAS_KEY_MODEL = "key_model";
    public static final String EXTRAS_KEY_OL_CARD_ID = "key_ol_card_id";
    public static final String EXTRAS_KEY_OUTLET_ID = "key_outlet_id";

    private final static String FRAGMENT_TAG_EDIT_INVENTORY = "edit_inventory_tag";

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        InventorizationModel model = null;
        long outletId = -1, olCardId = -1;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getLong returns 0, not -1, when the bundle exists but lacks the key.
            outletId = bundle.getLong(EXTRAS_KEY_OUTLET_ID);
            olCardId = bundle.getLong(EXTRAS_KEY_OL_CARD_ID);
            model = bundle.getParcelable(EXTRAS_KEY_MODEL);
        }
        // Reusing the tagged fragment keeps its state when the activity is recreated.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_EDIT_INVENTORY);
        if (fragment == null) {
            fragment = InventoryEditFragment.newInstance(model, olCardId, outletId);
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_frame_layout, fragment, FRAGMENT_TAG_EDIT_INVENTORY)
                .commit();
    }
}
