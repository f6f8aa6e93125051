/*
 * Hosts a tabbed editor for one outlet. It reads the outlet id and mode flags from the launching
 * intent and picks create, edit or read-only review mode. On a first launch, edit mode calls
 * startEditOutlet and initialises content files and route bindings; create mode allocates a new id
 * and creates the row. Saving walks the registered pages in order and stops at the first page that
 * fails validation; otherwise it saves each ready page, commits the outlet, custom fields, routes,
 * images and coordinates, and finishes with RESULT_OK. Back with saving enabled asks for
 * confirmation and, on OK, rolls back the same stores.
 */
package com.solroren.sw.SWE.outlet_editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Counters;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCustFields;
import com.solroren.sw.SWE.outlet_editor.db.Outlet;
import com.solroren.sw.SWE.outlet_editor.route.db.RouteBindingDataProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWAppCompatActivity;
import com.solroren.sw.corelib.widget.datetimepicker.time.TimePickerDialog;
import com.solroren.sw.module.content.db.DbContentFiles;

public class OutletPagerActivity extends SWAppCompatActivity {

    /**
     * Intent extra keys; EXTRA_OUTLET_ID is also the saved-state key for the id of an outlet being
     * created.
     */
    public static final String EXTRA_OUTLET_ID = "outlet id";
    public static final String EXTRA_RECOVERY_MODE = "recovery mode";
    public static final String EXTRA_SUPERVISOR_MODE = "supervisor mode";

    /**
     * Tag under which onConfigurationChanged looks up the time picker dialog fragment.
     */
    public static String DIALOG_TIME_PICKER = "DIALOG_TIME_PICKER";

    private Toolbar mActivityToolbar;
    private Outlet mOutlet;

    /**
     * Shared by both buttons of the discard dialog built in onBackPressed; assigned in onCreate.
     */
    private DialogInterface.OnClickListener mSaveDialogClickListener;
    /**
     * Stays null when onCreateOptionsMenu did not inflate the menu, and clickSaveDialog then does
     * nothing.
     */
    private MenuItem saveMenuItem;

    private OutletPagerAdapter mPagerAdapter;
    private boolean mIsCreate;
    private boolean mIsRecoveryMode;
    private long mOutletId;
    /**
     * Set to false only in review mode, so back then finishes without the discard dialog.
     */
    private boolean mSaveEnabled = true;
    private boolean mIsStartedFromSupervisor = false;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    public static Intent createIntent(Context context, long outletId) {
        return createIntent(context, outletId, false, false);
    }

    /**
     * Passing -1 as outletId makes onCreate create a new outlet instead of opening one.
     */
    public static Intent createIntent(Context context, long outletId, boolean isRecoveryMode, boolean isSupervisor) {
        Intent intent = new Intent(context, OutletPagerActivity.class);
        intent.putExtra(EXTRA_OUTLET_ID, outletId);
        intent.putExtra(EXTRA_RECOVERY_MODE, isRecoveryMode);
        intent.putExtra(EXTRA_SUPERVISOR_MODE, isSupervisor);
        return intent;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        FragmentManager fm = getSupportFragmentManager();
        // save the current state of the time picker dialog and dismiss
        TimePickerDialog dpd = (TimePickerDialog) fm.findFragmentByTag(DIALOG_TIME_PICKER);
        // The picker's instance state is saved before it is dismissed and set as its initial state
        // before it is shown again, so the reshown dialog starts from the saved state.
        if (dpd != null) {
            Fragment.SavedState savedState = fm.saveFragmentInstanceState(dpd);
            dpd.dismiss();
            // execute now to commit the dismiss and remove
            fm.executePendingTransactions();
            // set the saved fragment state
            dpd.setInitialSavedState(savedState);
            // show the dialog fragment again
            dpd.show(fm, DIALOG_TIME_PICKER);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_new_outlet_pager_activity);
        //extract intent
        Intent intent = getIntent();

        mIsRecoveryMode = intent.getBooleanExtra(EXTRA_RECOVERY_MODE, false);
        mOutletId = intent.getLongExtra(EXTRA_OUTLET_ID, -1);
        mIsStartedFromSupervisor = intent.getBooleanExtra(EXTRA_SUPERVISOR_MODE, false);

        int title;
        // doesn't open transaction for screen recovering
        if (mIsRecoveryMode || isEditEnabled()) {
            title = R.string.pager_outlet_title_edit;
            if (!mIsRecoveryMode) {
                if (savedInstanceState == null) {
                    DbOutlet.startEditOutlet(mOutletId);
                    DbContentFiles.initOutletImagesContent(String.valueOf(mOutletId));
                    RouteBindingDataProvider.init(mOutletId);
                }
            }
        } else {
            title = R.string.pager_outlet_title_review;
        }
        
        // For id -1 isEditEnabled is false, so without recovery the review branch ran above; the
        // create title set here replaces it, which leaves saving enabled at the check below.
        if (mOutletId == -1) {
            mIsCreate = true;
            // After recreation the id stored by onSaveInstanceState is reused, so no second id is
            // taken from Counters and no second row is created.
            if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_OUTLET_ID)) {
                // Recreated: keep the id of the outlet that is already being created.
                mOutletId = savedInstanceState.getLong(EXTRA_OUTLET_ID);
            } else {
                mOutletId = Counters.getNewOutletId();
                DbOutlet.createOutlet(mOutletId);
                DbContentFiles.initOutletImagesContent(String.valueOf(mOutletId));
            }
            title = R.string.pager_outlet_title_create;
        }

        mOutlet = Outlet.getOutletNew(mOutletId);
        mActivityToolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(mActivityToolbar);
        getSupportActionBar().setTitle(title);
        mActivityToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        mActivityToolbar.setNavigationOnClickListener(v -> onBackPressed());
        mTabLayout = findViewById(R.id.outlet_tab_layout);
        mViewPager = findViewById(R.id.viewPagerMain);
        // Keeps up to two pages on each side of the current one attached.
        mViewPager.setOffscreenPageLimit(2);
        // The adapter builds every page and fills its fragment registry in its constructor.
        mPagerAdapter = new OutletPagerAdapter(getSupportFragmentManager(), OutletPagerActivity.this,
                mOutlet, mIsCreate, mIsStartedFromSupervisor);
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        mSaveDialogClickListener = (dialog, which) -> {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    // OK rolls back every store touched by the session (outlet edit, image
                    // content, custom field temp table, coordinates, route bindings) before
                    // finishing; Cancel only closes the dialog and editing goes on.
                    DbOutlet.cancelEdit(mOutletId);
                    cancelImagesContentChanges();
                    DbOutletCustFields.clearTempTableByOlId(mOutletId);
                    DbOutletCoordinates.cancelEditData();
                    RouteBindingDataProvider.cancel(mIsStartedFromSupervisor);
                    dialog.dismiss();
                    Logger.log(Event.EditCreateOutlet, Activity.Back);
                    finish();
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        };
        if (title == R.string.pager_outlet_title_review) {
            mSaveEnabled = false;}
        Logger.log(Event.EditCreateOutlet, Activity.Create);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(Event.EditCreateOutlet, Activity.Open);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a newly created outlet needs its id kept; an existing one is read again from the
        // intent.
        if (mIsCreate) {
            outState.putLong(EXTRA_OUTLET_ID, mOutletId);
        }
    }

    private void saveImageContentChanges() {
        // Each statement from ContentController's save list runs in order on the main database;
        // cancelImagesContentChanges does the same with the cancel list.
        for (String sql : new DbContentFiles.ContentController().getSQLtoSave(null)) {
            MainDbProvider.execSQL(sql);
        }
    }

    private void cancelImagesContentChanges() {
        for (String sql : new DbContentFiles.ContentController().getSQLtoCancel(null)) {
            MainDbProvider.execSQL(sql);
        }
    }


    /**
     *
     * @return true if outlet editing is allowed
     * see DbOutlet#getOutletEditMode for details
     */
    private boolean isEditEnabled() {
        boolean isEditEnabled = false;
        // Editing needs a real id, any of the bits 2, 4, 8 or 16 set in the edit mode, and
        // B_MARS_MODE off. Example: mode 1 fails all four tests and gives false; mode 6 passes
        // because 6 & 2 is 2, so it gives true unless the preference is on.
        if (mOutletId != -1) {
            int outletEditMode = DbOutlet.getOutletEditMode(mOutletId);
            if (((outletEditMode & 2) > 0 || (outletEditMode & 4) > 0 || (outletEditMode & 8) > 0 || (outletEditMode & 16) > 0)
                    && !Preferences.getObj().B_MARS_MODE.get()) {
                isEditEnabled = true;
            }
        }

        return isEditEnabled;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Runs the edit check again. The save menu appears in recovery mode, when editing is
        // allowed, or when sync status is 9; otherwise saveMenuItem stays null.
        if (mIsRecoveryMode || isEditEnabled()
                || mOutlet.getSyncStatus() == 9) {
            getMenuInflater().inflate(R.menu.outlet_pager_menu, menu);
            saveMenuItem = menu.findItem(R.id.pager_save);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.pager_save:
                // If editing is not allowed, for example when the menu exists only because of
                // recovery mode or sync status 9, Save falls back to the back handling.
                if (isEditEnabled()) {
                    BaseEditOutletFragment currentPage;
                    // The photo page is never registered and is always last, so keys run 0..n-1
                    // and i is also the tab index. Pages before a failing one may already have
                    // saved their data.
                    for (int i = 0; i < mPagerAdapter.getRegisteredFragments().size(); i++) {
                        if (!mPagerAdapter.getRegisteredFragments().get(i).validateData()) {
                            mViewPager.setCurrentItem(i);
                            final int index = i;
                            // The failing page's views are validated 1000 ms after the switch to
                            // its tab is requested.
                            mTabLayout.postDelayed(() -> mPagerAdapter.getRegisteredFragments().get(index).validateViews(), 1000);
                            return true;
                        } else {
                            currentPage = mPagerAdapter.getRegisteredFragments().get(i);
                            if (currentPage.isReadyToSave()) {
                                currentPage.saveData();
                            }
                        }
                    }
                    // Runs only after every registered page passed validation; commits each store
                    // in turn, then returns RESULT_OK with an empty intent.
                    DbOutletCustFields.updatePrimaryTable(mOutletId);
                    mOutlet.finalSave();
                    RouteBindingDataProvider.save(mIsStartedFromSupervisor);
                    saveImageContentChanges();
                    DbOutletCoordinates.saveEditData();
                    setResult(RESULT_OK, new Intent());
                    Logger.log(Event.EditCreateOutlet, Activity.Save);
                    finish();
                    return true;
                } else {
                    onBackPressed();
                }
                // Falls through to the superclass handling after the back path.
                break;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Any mode other than review asks before discarding; review just logs and closes.
        if (mSaveEnabled) {
            new AlertDialog.Builder(this, R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.msg_cancel_outlet)
                    .setPositiveButton(R.string.label_ok, mSaveDialogClickListener)
                    .setNegativeButton(R.string.label_cancel, mSaveDialogClickListener)
                    .setCancelable(false)
                    .show();
        } else {
            Logger.log(Event.EditCreateOutlet, Activity.Back);
            finish();
        }
    }

    /**
     * Lets other code run the same path as tapping Save.
     */
    public void clickSaveDialog() {
        if (saveMenuItem != null) {
            onOptionsItemSelected(saveMenuItem);
        }
    }

    @Override
    public Integer getActivityNameId() {
        // No activity name id is supplied for this screen.
        return null;
    }
}
