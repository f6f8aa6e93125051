/*
 * Opens an outlet in a tabbed pager for review, editing or creation, based on the intent extras
 * and the outlet's edit mode. onCreate first puts the database into the matching state, starting
 * an edit of the outlet and its images or creating a new outlet with a fresh id, and only then
 * builds the Outlet model and the page adapter. Save checks the pages in order, saves them and
 * commits each pending part: custom fields, the outlet, route bindings, images and coordinates.
 * Leaving with edits allowed asks for confirmation and then rolls back the same parts. mOutletId
 * and mOutlet are shared by all these steps and keep the same values once onCreate has set them.
 */
package com.solroren.sw.SWE.outlet_editor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Counters;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.content.db.DbContentFiles;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCustFields;
import com.solroren.sw.SWE.outlet_editor.db.Outlet;
import com.solroren.sw.SWE.pure.outlet.pages.routes.db.RouteBindingDataProvider;
import com.solroren.sw.core.db.collection.DbBase;

/**
 * Class that creates new Outlet, saves result of editing Outlet and finish Activity
 */
public class NewOutletPagerActivity extends AppCompatActivity {
    /**
     * Extra holding the outlet id as a long; -1 or absent means a new outlet is created.
     */
    public static final String EXTRA_OUTLET_ID = "outlet id";
    /**
     * Extra that forces edit mode whatever the outlet's edit mode allows.
     */
    public static final String EXTRA_RECOVERY_MODE = "recovery mode";

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private OutletPagerAdapter mPagerAdapter;
    private Outlet mOutlet;
    private Toolbar mActivityToolbar;
    private DialogInterface.OnClickListener mSaveDialogClickListener;
    private long mOutletId;
    /**
     * Set at the end of onCreate by checkSaveEnabled; decides whether back asks for confirmation.
     */
    private boolean mSaveEnabled = true;
    private boolean mIsRecoveryMode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_new_outlet_pager_activity);

        Intent in = getIntent();
        mIsRecoveryMode = in.getBooleanExtra(EXTRA_RECOVERY_MODE, false);
        // -1 is the marker for a new outlet and is replaced by a generated id further down.
        mOutletId = in.getLongExtra(EXTRA_OUTLET_ID, -1);
        // Title starts as review and is overridden by the edit branch and then by the create
        // branch.
        int titleResId = R.string.pager_outlet_title_review;

        // Editing must begin in the database before Outlet.getOutletNew reads the outlet, so these
        // calls come first.
        if (mIsRecoveryMode || isEditEnabled()) {
            DbOutlet.startEditOutlet(mOutletId);
            DbContentFiles.initOutletImagesContent(String.valueOf(mOutletId));
            titleResId = R.string.pager_outlet_title_edit;
        }

        // isEditEnabled returns false for -1, so outside recovery mode a new outlet goes only
        // through this branch.
        if (mOutletId == -1) {
            mOutletId = Counters.getNewOutletId();
            DbOutlet.createOutlet(mOutletId);
            DbContentFiles.initOutletImagesContent(String.valueOf(mOutletId));
            titleResId = R.string.pager_outlet_title_create;
        }

        // Built after the create and edit branches so that it sees the prepared records.
        mOutlet = Outlet.getOutletNew(mOutletId);



        mActivityToolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(mActivityToolbar);
        getSupportActionBar().setTitle(titleResId);
        mActivityToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        mActivityToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mTabLayout = (TabLayout) findViewById(R.id.outlet_tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.viewPagerMain);
        mViewPager.setOffscreenPageLimit(2);
        // The fourth argument is true only when the create branch ran.
        mPagerAdapter = new OutletPagerAdapter(getSupportFragmentManager(), this, mOutlet,
                titleResId == R.string.pager_outlet_title_create, false);

        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        // Positive button throws away every pending change (outlet, images, temporary custom
        // fields, coordinates and route bindings) and finishes without setting a result; negative
        // only closes the dialog.
        mSaveDialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        DbOutlet.cancelEdit(mOutletId);
                        cancelImagesContentChanges();
                        DbOutletCustFields.clearTempTableByOlId(mOutlet.getOutletId());
                        DbOutletCoordinates.cancelEditData();
                        RouteBindingDataProvider.cancel();
                        dialog.dismiss();
                        finish();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }

            }
        };

        checkSaveEnabled();
    }

    /**
     * Asks the content controller for the SQL statements that commit pending image changes and
     * runs each in the order returned.
     */
    private void saveImageContentChanges(){
        DbContentFiles.ContentController contentController = new DbContentFiles.ContentController();
        for(String cmd : contentController.getSQLtoSave(null)){
            DbBase.execute(cmd);
        }
    }

    /**
     * Same as saveImageContentChanges but runs the statements that roll the pending image changes
     * back.
     */
    private void cancelImagesContentChanges(){
        DbContentFiles.ContentController contentController = new DbContentFiles.ContentController();
        for(String cmd : contentController.getSQLtoCancel(null)){
            DbBase.execute(cmd);
        }
    }

    /**
     * Editing needs a known id and an edit mode other than 0; mode 3 counts only when GPS use is
     * on and the outlet has no coordinates yet. Mars mode turns editing off in every case.
     */
    private boolean isEditEnabled() {
        boolean isEditEnabled = false;
        if (mOutletId != -1) {
            int outletMode = DbOutlet.getOutletEditMode(mOutletId);
            isEditEnabled =
                    outletMode != 0 &&
                            (outletMode != 3 ||
                                    Preferences.getObj().getUseGPS() &&
                                            !DbOutletCoordinates.hasCoordinates(mOutletId)) &&
                            !Preferences.getObj().B_MARS_MODE.get();
        }
        return isEditEnabled;
    }

    /**
     * Same mode rules as isEditEnabled but without the Mars mode check and the -1 check, since by
     * now the id has been assigned.
     */
    private void checkSaveEnabled(){
        int outletMode = DbOutlet.getOutletEditMode(mOutletId);
        mSaveEnabled =
                outletMode != 0 &&
                (outletMode != 3 ||
                        Preferences.getObj().getUseGPS() &&
                                !DbOutletCoordinates.hasCoordinates(mOutletId));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save item is added only when editing is possible, so pager_save can only be picked
        // in that state.
        if (mIsRecoveryMode || isEditEnabled()) {
            getMenuInflater().inflate(R.menu.outlet_pager_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.pager_save:
                // Pages are checked in tab order and the first invalid one stops the save; each
                // valid page that is added saves its data as the loop reaches it.
                for (int i = 0; i < mPagerAdapter.getRegisteredFragments().size(); i++) {
                    if (!mPagerAdapter.getRegisteredFragments().get(i).validateData()) {
                        mViewPager.setCurrentItem(i);
                        final int fragmentPosition = i;
                        // The page is switched first, and its views are marked one second later on
                        // the fragment at that position.
                        mTabLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPagerAdapter.getRegisteredFragments().get(fragmentPosition).validateViews();
                            }
                        }, 1000);
                        return true;
                    } else {
                        BaseEditOutletFragment currentFragment = mPagerAdapter.getRegisteredFragments().get(i);
                        if (currentFragment.isAdded()) {
                            currentFragment.saveData();
                        }
                    }
                }
                // Commits run only after every page passed validation; the result is RESULT_OK
                // with an empty intent.
                DbOutletCustFields.updatePrimaryTable(mOutletId);
                mOutlet.finalSave();
                RouteBindingDataProvider.save();
                saveImageContentChanges();
                DbOutletCoordinates.saveEditData();
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();

                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // With edits allowed, back asks before discarding; otherwise the activity simply closes.
        if (mSaveEnabled) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.msg_cancel_outlet)
                    .setPositiveButton(R.string.label_yes, mSaveDialogClickListener)
                    .setNegativeButton(R.string.label_no, mSaveDialogClickListener)
                    .setCancelable(false)
                    .show();
        } else {
            finish();
        }
    }

    /**
     * Opens the outlet without recovery mode.
     */
    public static Intent createIntent(Context context, long outletId) {
        return createIntent(context, outletId, false);
    }

    public static Intent createIntent(Context context, long outletId, boolean recoveryMode) {
        Intent intent = new Intent(context, NewOutletPagerActivity.class);
        intent.putExtra(EXTRA_OUTLET_ID, outletId);
        intent.putExtra(EXTRA_RECOVERY_MODE, recoveryMode);

        return intent;
    }
}
