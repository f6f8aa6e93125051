/*
 * Screen that shows an outlet's image content in a ContentFragment and either saves or cancels
 * pending image changes. It does this by running SQL lists from DbContentFiles.ContentController.
 * The outlet id, edit-mode bits and read-only flag come from the launching intent built by
 * createIntent. Those values decide whether content is initialised, whether the save menu appears
 * and whether leaving asks for confirmation.
 */
package com.solroren.sw.module.content.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.module.DataBridge;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.List;

public class OutletContentActivity extends AppCompatActivity {
    public static final String EXTRA_READ_ONLY = "EXTRA_READ_ONLY";
    public static final String EXTRA_OUTLET_ID = "outlet id";
    public static final String EXTRA_RECOVERY_MODE = "recovery mode";
    public static final String EXTRA_EDIT_MODE = "edit_mode";

    private Toolbar mActivityToolbar;
    /**
     * -1 when the intent carries no outlet id, which turns editing off in isEditEnabled.
     */
    private long mOutletId;
    private boolean mReadOnlyContent;
    private boolean mSaveEnabled;
    private boolean mIsRecoveryMode;
    private DataBridge mOutlDataBridge;
    /**
     * Bit flags; only the bit with value 2 is tested, as an edit permission.
     */
    private int mOutletEditMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_outlet_content_activity);

        final Intent intentAtt = getIntent();
        mReadOnlyContent = intentAtt.getExtras().getBoolean(EXTRA_READ_ONLY, false);
        mIsRecoveryMode = intentAtt.getBooleanExtra(EXTRA_RECOVERY_MODE, false);
        mOutletId = intentAtt.getLongExtra(EXTRA_OUTLET_ID, -1);

        mOutlDataBridge = ModuleManager.getInstance().getDataBridge("SalesWorks.Mobile.Visit.Outlet");
        // The outlet id must be put before prepareData, and prepareData must run before
        // checkSaveEnabled reads DbOutletCoordinates.hasCoordinates from this bridge.
        mOutlDataBridge.put("outlet", mOutletId);

        mOutletEditMode = intentAtt.getIntExtra(EXTRA_EDIT_MODE, 0);

        mOutlDataBridge.prepareData();

        setSupportActionBar(mActivityToolbar = (Toolbar) findViewById(R.id.activity_toolbar));
        getSupportActionBar().setTitle(R.string.label_outlet_content_menu_outlet_photos);
        mActivityToolbar.setNavigationIcon(com.solroren.sw.corelib.R.drawable.c__ic_ab_home_as_up);
        mActivityToolbar.setNavigationOnClickListener(view -> onBackPressed());

        // Images are initialised in recovery mode, or on a first creation with editing enabled. A
        // recreated activity with saved state keeps its current content instead of reinitialising
        // it.
        if (mIsRecoveryMode || (isEditEnabled() && savedInstanceState == null)) {
            DbContentFiles.initOutletImagesContent(String.valueOf(mOutletId));
        }

        // The first argument is 0 for read-only content and 1 otherwise; the content type list
        // holds only OutletImages.
        EntityArg arg = new EntityArg(mReadOnlyContent ? 0 : 1, String.valueOf(mOutletId), new Integer[]{ContentTypes.OutletImages.getValue()});
        FragmentManager fm = getSupportFragmentManager();
        Fragment imageContentFragment = fm.findFragmentById(R.id.fragment_outlet_content_container);

        // After recreation the FragmentManager has already restored the fragment, so a new one is
        // added only when the container is empty. commitNow attaches it before onCreate returns.
        if (imageContentFragment == null) {
            imageContentFragment = ContentFragment.getInstance(arg, isEditEnabled(), "");

            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_outlet_content_container, imageContentFragment);
            ft.commitNow();
        }

        checkSaveEnabled();
    }

    private void saveImageContentChanges() {
        // The statements run one by one in list order.
        List<String> sqlToSaveImages = new DbContentFiles.ContentController().getSQLtoSave(null);

        for (String sql : sqlToSaveImages) {
            MainDbProvider.execSQL(sql);
        }
    }

    private void cancelImagesContentChanges() {
        List<String> sqlToCancelImages = new DbContentFiles.ContentController().getSQLtoCancel(null);
        for (String sql : sqlToCancelImages) {
            MainDbProvider.execSQL(sql);
        }
    }

    private boolean isEditEnabled() {
        // For example, edit mode 3 gives 3&2=2 and allows editing when an outlet id is present and
        // MARS mode is off; edit mode 1 gives 0 and blocks it.
        return mOutletId != -1 && (this.mOutletEditMode & 2) > 0 &&
                !Preferences.getObj().B_MARS_MODE.get();
    }

    private void checkSaveEnabled() {
        boolean isCoordinatesExist = mOutlDataBridge.getBoolean("DbOutletCoordinates.hasCoordinates", false);

        // True only when the edit bit is set, the GPS preference is on, the outlet has no stored
        // coordinates and MARS mode is off. The value only decides whether leaving the screen asks
        // for confirmation.
        mSaveEnabled = ((this.mOutletEditMode & 2) > 0) &&
                UserPrefs.getObj().USE_GPS.get() &&
                !isCoordinatesExist && !Preferences.getObj().B_MARS_MODE.get();
    }

    @Override
    public void onBackPressed() {
        // Confirming runs the cancel SQL and closes the screen, and the negative button keeps it
        // open. When no confirmation is needed, finish runs without the cancel SQL.
        if (mSaveEnabled && isEditEnabled()) {
            new AlertDialog.Builder(this, com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                    .setTitle(com.solroren.sw.corelib.R.string.c_msg_attention)
                    .setMessage(R.string.msg_cancel_content)
                    .setPositiveButton(com.solroren.sw.corelib.R.string.label_ok, (dialog, which) -> {
                        cancelImagesContentChanges();
                        dialog.dismiss();
                        OutletContentActivity.this.finish();
                    })
                    .setNegativeButton(com.solroren.sw.corelib.R.string.label_cancel, (dialog, which) -> dialog.dismiss())
                    .setCancelable(false)
                    .show();
        } else
            this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save menu is inflated under the same conditions that allow content initialisation in
        // onCreate.
        if (mIsRecoveryMode || isEditEnabled()) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.outlet_content_pager_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (android.R.id.home == id) {
            onBackPressed();
            return true;
        } else if (R.id.pager_save == id) {
            saveImageContentChanges();
            OutletContentActivity.this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static Intent createIntent(Context context, long outletId, int editMode) {
        return createIntent(context, outletId, false, editMode);
    }

    public static Intent createIntent(Context context, long outletId, boolean isRecoveryMode, int editMode) {
        Intent intent = new Intent(context, OutletContentActivity.class);
        intent.putExtra(OutletContentActivity.EXTRA_OUTLET_ID, outletId);
        intent.putExtra(OutletContentActivity.EXTRA_RECOVERY_MODE, isRecoveryMode);
        // Content is read-only whenever the mobile module mode is Supervisor, whatever edit mode
        // is passed.
        intent.putExtra(OutletContentActivity.EXTRA_READ_ONLY, Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor);
        intent.putExtra(OutletContentActivity.EXTRA_EDIT_MODE, editMode);
        return intent;
    }
}
