/*
 * Shows an outlet's photos in a ContentFragment and allows editing only when the outlet's edit
 * mode is neither 0 nor 3. When editing is allowed, onCreate first starts the image content edit
 * and then adds the fragment in its editable form. Save runs the pending image SQL and closes.
 * Back with editing allowed asks for confirmation, and confirming rolls the image changes back.
 */
package com.solroren.sw.SWE.outlet_editor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.content.ContentFragment;
import com.solroren.sw.SWE.content.ContentTypes;
import com.solroren.sw.SWE.content.EntityArg;
import com.solroren.sw.SWE.content.db.DbContentFiles;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.core.db.collection.DbBase;

public class OutletPhotoActivity extends AppCompatActivity {
    /**
     * Extra holding the outlet id as a string; it is parsed as a long for the edit mode lookup.
     */
    public static final String INTENT_TAG_OUTLET_ID = "INTENT_TAG_OUTLET_ID";


    private Toolbar mActivityToolbar;
    /**
     * Set once in onCreate; controls the save menu, the fragment's mode and the back confirmation.
     */
    private boolean mEditEnabled = false;
    private DialogInterface.OnClickListener mSaveDialogClickListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_new_outlet_images);

        Bundle b = getIntent().getExtras();
        String outletId = b.getString(INTENT_TAG_OUTLET_ID);
        // A missing or empty id closes the activity at once, before any view or database work.
        if (TextUtils.isEmpty(outletId)) {
            Log.e(getLocalClassName(), "Outlet id not defined!");
            finish();
            return;
        }

        //activity toolbar
        mActivityToolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(mActivityToolbar);
        mActivityToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        mActivityToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle(R.string.label_outlet_menu_outlet_photos);

        // Long.parseLong throws NumberFormatException if the extra is not a decimal number.
        int outletMode = DbOutlet.getOutletEditMode(Long.parseLong(outletId));
        // Unlike the outlet pager, mode 3 always blocks photo editing here, whatever the GPS
        // setting.
        mEditEnabled = outletMode != 0 &&
                outletMode != 3;
        // load view
        if(mEditEnabled){
            // Starts the image edit before the fragment is created, so the fragment works on the
            // prepared content.
            DbContentFiles.initOutletImagesContent(String.valueOf(outletId));
        }
        // The third argument is the inverse of mEditEnabled, and the same flag goes to
        // getInstance.
        EntityArg arg = new EntityArg(outletId, ContentTypes.OutletImages.getValue(),!mEditEnabled);
        ContentFragment oif = ContentFragment.getInstance(arg, mEditEnabled);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.contentFrame, oif);
        ft.commit();

        // Yes rolls back the pending image changes and closes without a result; No only closes the
        // dialog.
        mSaveDialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        cancelImagesContentChanges();
                        dialog.dismiss();
                        finish();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }

            }
        };

    }

    /**
     * Fetches the SQL statements that commit pending image changes and executes them one by one.
     */
    private void saveImageContentChanges(){
        DbContentFiles.ContentController contentController = new DbContentFiles.ContentController();
        for(String cmd : contentController.getSQLtoSave(null)){
            DbBase.execute(cmd);
        }
    }

    /**
     * Fetches the SQL statements that undo pending image changes and executes them one by one.
     */
    private void cancelImagesContentChanges(){
        DbContentFiles.ContentController contentController = new DbContentFiles.ContentController();
        for(String cmd : contentController.getSQLtoCancel(null)){
            DbBase.execute(cmd);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Reachable only when editing is allowed, because the menu is inflated only in that
            // case.
            case R.id.pager_save:
                saveImageContentChanges();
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
    public boolean onCreateOptionsMenu(Menu menu) {
        if(mEditEnabled) {
            getMenuInflater().inflate(R.menu.outlet_pager_menu, menu);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Shows the cancel confirmation only when edits were possible; read-only viewing closes
        // directly.
        if (mEditEnabled) {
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
}
