/*
 * Hosts a ContentFragment that shows the photos of one outlet, given by an intent extra, and
 * decides whether they can be edited and saved. Editing depends on the outlet's edit mode from the
 * database, the GPS preference, whether the outlet already has coordinates, and a mode flag in
 * Preferences. In recovery mode, or when editing is allowed, the images content is prepared in the
 * database before the fragment is attached. Pending image changes are then written by the save
 * menu item, or discarded from the back prompt, by running the SQL commands from
 * DbContentFiles.ContentController in order.
 */
package com.solroren.sw.SWE.content.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.content.ContentFragment;
import com.solroren.sw.SWE.content.ContentTypes;
import com.solroren.sw.SWE.content.EntityArg;
import com.solroren.sw.SWE.content.db.DbContentFiles;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.outlet_editor.db.Outlet;
import com.solroren.sw.core.db.collection.DbBase;

/**
 * The class is responsible for showing the outlet related content
 */

public class OutletContentActivity extends AppCompatActivity {


    public static final String EXTRA_OUTLET_ID = "outlet id";
    public static final String EXTRA_RECOVERY_MODE = "recovery mode";

    private Toolbar mActivityToolbar;

    /**
     * -1 when the extra is missing; isEditEnabled treats -1 as read-only.
     */
    private long mOutletId;

    private Outlet mOutlet;

    private boolean mIsRecoveryMode;

    /**
     * Might the outlet content be saved
     */
    private boolean mSaveEnabled;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_outlet_content_activity);

        Intent intent = getIntent();
        mIsRecoveryMode = intent.getBooleanExtra(EXTRA_RECOVERY_MODE, false);
        mOutletId =  intent.getLongExtra(EXTRA_OUTLET_ID, -1);
        mOutlet = Outlet.getOutletNew(mOutletId);

        mActivityToolbar = (Toolbar) findViewById(R.id.activity_toolbar);

        setSupportActionBar(mActivityToolbar);
        getSupportActionBar().setTitle(R.string.label_outlet_menu_outlet_photos);
        mActivityToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);

        mActivityToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The images content is prepared only when the screen may change it, which is the same
        // condition that shows the save menu.
        if (mIsRecoveryMode || isEditEnabled())
            DbContentFiles.initOutletImagesContent(String.valueOf(mOutletId));

        // The fragment's entity id comes from the loaded Outlet rather than from the raw extra.
        EntityArg args = new EntityArg(String.valueOf(mOutlet.getOutletId()), ContentTypes.OutletImages.getValue());
        ContentFragment fragment = ContentFragment.getInstance(args, isEditEnabled());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_outlet_content_container, fragment);
        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved, at the cost of losing it on restore.
        ft.commitAllowingStateLoss();

        checkSaveEnabled();
    }

    private void saveImageContentChanges(){
        // Each command is run in the order ContentController returns it; the null argument is
        // passed through as given.
        for(String command: new DbContentFiles.ContentController().getSQLtoSave(null)){
            DbBase.execute(command);
        }
    }

    private void cancelImagesContentChanges(){
        for(String command: new DbContentFiles.ContentController().getSQLtoCancel(null))
            DbBase.execute(command);
    }

    /**
     * Check if the content info might be changed
     * @return true if the content may be edited
     */
    private boolean isEditEnabled(){
        boolean isEditEnabled;

        // Edit mode 0 always blocks editing. Mode 3 allows it only when GPS is in use and the
        // outlet has no coordinates yet; any other nonzero mode allows it. In every case the
        // Preferences mode flag must be off. Example: mode 3 with GPS on and coordinates already
        // saved gives false.
        if (mOutletId != -1) {
            int editMode = DbOutlet.getOutletEditMode(mOutletId);
            isEditEnabled = (editMode != 0
                    && ((editMode != 3)
                    || (Preferences.getObj().getUseGPS() && !DbOutletCoordinates.hasCoordinates(mOutletId)))
                    && !Preferences.getObj().B_MARS_MODE.get());
        }
        else
            isEditEnabled = false;

        return isEditEnabled;
    }

    private void checkSaveEnabled(){
        int editMode = DbOutlet.getOutletEditMode(mOutletId);
        // Same rule as isEditEnabled but without the Preferences mode flag and without the -1
        // check. onBackPressed needs both to be true before it asks the user anything.
        mSaveEnabled = (editMode != 0
                && ((editMode != 3)
                    || (Preferences.getObj().getUseGPS() && !DbOutletCoordinates.hasCoordinates(mOutletId))));
    }

    @Override
    public void onBackPressed() {
        // The dialog cannot be dismissed by tapping outside it, so the user must choose. Yes rolls
        // back the image changes and closes the screen; No keeps the screen open with the changes
        // pending.
        if (mSaveEnabled && isEditEnabled()){
            // ask whether to discard the changes
               new AlertDialog.Builder(OutletContentActivity.this)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.msg_cancel_content)
                    .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            cancelImagesContentChanges();
                            dialogInterface.dismiss();
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else
            finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save menu appears under the same condition that prepared the images content in
        // onCreate.
        if (mIsRecoveryMode || isEditEnabled())
            getMenuInflater().inflate(R.menu.outlet_pager_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up action goes through the same discard prompt as the back key.
                onBackPressed();
                break;
            case R.id.pager_save:
                // Saving runs the commands and closes the screen without any prompt.
                saveImageContentChanges();
                finish();
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    public static Intent createIntent(Context ctx, long outletId){
        return createIntent(ctx, outletId, false);
    }

    /**
     * The two-argument overload passes false, so recovery mode is only on when a caller asks for
     * it.
     */
    public static Intent createIntent(Context ctx, long outletId, boolean recoveryMode){
        Intent intent = new Intent(ctx, OutletContentActivity.class);
        intent.putExtra(EXTRA_OUTLET_ID, outletId);
        intent.putExtra(EXTRA_RECOVERY_MODE, recoveryMode);
        return intent;
    }
}
