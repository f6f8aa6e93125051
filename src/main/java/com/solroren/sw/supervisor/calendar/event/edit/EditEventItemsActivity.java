/*
 * Hosts one event-item editing screen and picks between a warehouse editor and a general item
 * editor from a boolean intent extra. The chosen fragment sits in the activity's frame layout, and
 * the activity later looks it up there again rather than keeping a reference to it. A Done toolbar
 * action tells that fragment to finish. The back key first asks the fragment whether it is ready
 * to close, and logs the back action only when it is.
 */
package com.solroren.sw.supervisor.calendar.event.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class EditEventItemsActivity extends ToolbarActivity {
    /**
     * Intent extra keys. Of these, this class reads only EXTRAS_IS_WAREHOUSE_TAG.
     */
    public final static String EXTRAS_EVENT_OUTLETS_TAG = "EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG";
    public final static String EXTRAS_EVENT_WAREHOUSES_TAG = "EditEventItemsActivity.EXTRAS_EVENT_WAREHOUSES_TAG";
    public final static String EXTRAS_OUTLETS_MULTI_SELECT_TAG = "EditEventItemsActivity.EXTRAS_OUTLETS_MULTI_SELECT_TAG";
    public final static String EXTRAS_WAREHOUSES_MULTI_SELECT_TAG = "EditEventItemsActivity.EXTRAS_WAREHOUSES_MULTI_SELECT_TAG";
    public final static String EXTRAS_EVENT_ATTENDEES_TAG = "EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG";
    public final static String EXTRAS_ATTENDEES_MULTI_SELECT_TAG = "EditEventItemsActivity.EXTRAS_ATTENDEES_MULTI_SELECT_TAG";
    public final static String EXTRAS_IS_WAREHOUSE_TAG = "EditEventItemsActivity.EXTRAS_IS_WAREHOUSE_TAG";
    public final static String EXTRAS_OUTLETS_ADD_ABILITY_TAG = "EditEventItemsActivity.EXTRAS_OUTLETS_ADD_ABILITY_TAG";
    public final static String EXTRAS_ATTENDEES_ADD_ABILITY_TAG = "EditEventItemsActivity.EXTRAS_ATTENDEES_ADD_ABILITY_TAG";
    public final static String EXTRAS_IS_SUBORDINATE_EVENT_TAG = "EditEventItemsActivity.EXTRAS_IS_SUBORDINATE_EVENT_TAG";
    public final static String EXTRAS_IS_AUDIT_TAG = "EditEventItemsActivity.EXTRAS_IS_AUDIT_TAG";
    public final static String EXTRAS_IS_CLONE_TAG = "EditEventItemsActivity.EXTRAS_IS_CLONE_TAG";
    public final static String EXTRAS_EVENT_ID_TAG = "EditEventItemsActivity.EXTRAS_EVENT_ID_TAG";

    /**
     * Set in onCreateActivity and used by the menu and back handlers, so those handlers depend on
     * it having run first.
     */
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        mFragmentManager = getSupportFragmentManager();

        // After recreation the fragment manager has already restored the fragment, so a non-null
        // result skips adding a second one.
        BaseEditEventItemsFragment fragment = (BaseEditEventItemsFragment) mFragmentManager.findFragmentById(R.id.activity_frame_layout);
        if (fragment == null) {
            Intent intent = getIntent();
            boolean isWarehouses = intent.getBooleanExtra(EXTRAS_IS_WAREHOUSE_TAG, false);
            // A missing extra defaults to false, which gives EditEventItemsFragment.
            fragment = isWarehouses ? new EditEventItemsWarehousesFragment() : new EditEventItemsFragment();
            mFragmentManager.beginTransaction().replace(R.id.activity_frame_layout, fragment).commit();
        }
    }

    @Override
    protected int getDrawerState(Bundle activityHelpState) {
        return 1;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Added on every menu creation with SHOW_AS_ACTION_ALWAYS, so it always shows as an icon
        // in the bar.
        MenuItemCompat.setShowAsAction(menu.add(0, R.id.event_item_edit_menu_action_bar_done, 0, R.string.svm_done_label).setIcon(R.drawable._ic_ab_done), MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.event_item_edit_menu_action_bar_done == item.getItemId()) {
            // The cast assumes the frame holds a BaseEditEventItemsFragment, which holds when
            // onCreateActivity placed it.
            BaseEditEventItemsFragment fragment = (BaseEditEventItemsFragment) mFragmentManager.findFragmentById(R.id.activity_frame_layout);
            fragment.done();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onBackPress() {
        BaseEditEventItemsFragment fragment = (BaseEditEventItemsFragment) mFragmentManager.findFragmentById(R.id.activity_frame_layout);
        // While the fragment is not ready, it handles the back press itself and false is returned
        // with nothing logged.
        if (!fragment.isReadyToClose()) {
            fragment.onBackPressed();
            return false;
        }
        // Any fragment other than EditEventItemsFragment, here the warehouses one, is logged as
        // EditEventItemsWarehouses.
        Event event = fragment instanceof EditEventItemsFragment ? Event.EditEventItems : Event.EditEventItemsWarehouses;
        Logger.log(event, Activity.Back);
        return true;
    }
}
