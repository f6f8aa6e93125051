/*
 * Hosts InventorizationDetailsFragment on a screen whose drawer stays locked closed, passing it
 * the model, warehouse id and review flag read from the launching intent's extras. The fragment is
 * looked up by tag first, so a recreated activity reuses the existing instance. Activity results
 * are forwarded to the fragment, and onBackPress logs the back event before delegating to the base
 * class.
 */
package com.solroren.sw.supervisor.inventorization.details;

import android.content.Intent;
import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;

import com.solroren.dbProviders.mainDb.supervisor.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * The activity to hold {@link com.solroren.sw.supervisor.inventorization.details.InventorizationDetailsFragment} for user interface
 */
public class InventoryDetailsActivity extends ToolbarActivity {
    /**
     * Keys the launching intent must use. Missing extras leave the model and warehouse id null and
     * the review mode false.
     */
    public static final String EXTRAS_KEY_MODEL = "key_model";
    public static final String EXTRAS_KEY_WAREHOUSE_ID = "key_warehouse_id";
    public static final String EXTRAS_KEY_REVIEW_MODE = "key_review_mode";

    private static final String FRAGMENT_TAG_EDIT_INVENTORY = "details_inventory_tag";

    public static final int REQUEST_CODE_EDIT = 12345;

    InventorizationDetailsFragment mFragment;

    public static String  mActivityName = "InventoryDetailsActivity";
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
        // The toolbar arrow goes through onBackButtonPressed, which calls the framework back
        // handling directly.
        mActivityToolbar.setNavigationOnClickListener(v -> onBackButtonPressed());

        Bundle bundle = getIntent().getExtras();
        String warehouseId = null;
        InventorizationModel model  = null;
        boolean reviewMode = false;
        if (bundle != null) {
            model = bundle.getParcelable(EXTRAS_KEY_MODEL);
            warehouseId = bundle.getString(EXTRAS_KEY_WAREHOUSE_ID);
            reviewMode = bundle.getBoolean(EXTRAS_KEY_REVIEW_MODE);
        }
        // After recreation the fragment manager already holds the fragment under this tag, so a
        // new instance is built only on first creation.
        mFragment =
                (InventorizationDetailsFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_EDIT_INVENTORY);
        if (mFragment == null)
            mFragment = InventorizationDetailsFragment.newInstance(model, warehouseId, reviewMode);

        // Replace removes whatever sits in the frame before adding this fragment, so an existing
        // instance found by tag is not shown twice.
        getSupportFragmentManager().beginTransaction().replace(
                R.id.activity_frame_layout, mFragment, FRAGMENT_TAG_EDIT_INVENTORY).commit();
    }
    /**
     * Invokes when toolbar back button pressed.
     */
    public void onBackButtonPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.InventorizationWarehouseDetails, Activity.Back);
        return super.onBackPress();
    }

    /**
     * Every result is passed to mFragment whatever the request code. onCreateActivity always
     * assigns that field before results can arrive.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mFragment.onActivityResult(requestCode, resultCode, data);
    }
}
