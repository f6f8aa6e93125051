/*
 * Lists the QR codes recorded for one activity name and lets the user scan new ones through the
 * ZXing CaptureActivity. The activity name comes from the arguments set by newInstance, or from
 * saved state after recreation, and it keys every database query and insert. The add button checks
 * camera permission and then starts the scan; if permission still has to be granted,
 * onRequestPermissionsResult starts the scan instead. onActivityResult stores a code only when it
 * is not already recorded for this activity, marks the matching POS entry and reloads the list so
 * the adapter shows the new code.
 */
package com.solroren.sw.SWE.visit.navigation.scan_codes;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

/**
 * Fragment showing the list of scanned codes and allowing to scan new ones.
 */
public class ScannedCodesFragment extends ToolbarFragment {

    /**
     * The same key is used for the creation arguments and for the saved instance state, so
     * onCreate can read the name from either bundle.
     */
    public static final String BUNDLE_KEY_ACTIVITY_NAME = "ScannedCodesFragment" + ".BUNDLE_KEY_ACTIVITY_NAME";
    /**
     * Request code passed to the permission check and matched again in onRequestPermissionsResult.
     */
    private final static int CODE_PERMISSION_CAMERA = 1001;
    /**
     * Request code for the CaptureActivity launch; onActivityResult only handles results carrying
     * this code.
     */
    public final static int SCAN_REQUEST = 0;

    private String mActivityName;
    private ScannedCodesAdapter mAdapter;
    private DbScannedCodes.DbScannedCodesListCmd dbScannedCodesListCmd;

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_ScanCode.getName();
    }

    @Override
    protected int getGamificationNotifyMode() {
        return 1;
    }

    /**
     * New instance of fragment
     *
     * @param activityName activity name
     * @return ScannedCodesFragment
     */
    public static ScannedCodesFragment newInstance(String activityName) {

        // The activity name travels in the arguments bundle so it survives the system recreating
        // the fragment through its empty constructor.
        Bundle arguments = new Bundle();
        ScannedCodesFragment fragment = new ScannedCodesFragment();

        arguments.putString(BUNDLE_KEY_ACTIVITY_NAME, activityName);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the arguments when the fragment is recreated; on a first creation
        // the fragment expects to have been built through newInstance so that the arguments exist.
        if (savedInstanceState != null)
            mActivityName = savedInstanceState.getString(BUNDLE_KEY_ACTIVITY_NAME);
        else
            mActivityName = getArguments().getString(BUNDLE_KEY_ACTIVITY_NAME);

        // These flags are set before the view is built: the toolbar shows a back arrow and no
        // common menu.
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;

        Logger.log(Event.QrScannedCodes, Activity.Create);
    }


    @Override
    public void onStart() {
        super.onStart();

        Logger.log(Event.QrScannedCodes, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {

        mFragmentToolbar.setTitle(R.string.label_local_pos_scanned_codes);

        // The layout is inflated without a parent because the base class supplies the container
        // and the view is attached explicitly at the end of this method.
        View fragment = inflater.inflate(R.layout.act_scanned_codes_new, null);

        ListView listScanCodes = (ListView) fragment.findViewById(R.id.act_scanned_codes_list_new);
        // create new adapter or use active cursor (avoids requery)
        dbScannedCodesListCmd = (dbScannedCodesListCmd == null)
                ? DbScannedCodes.createScannedCodesList(mActivityName, null, 0, true, false, -1L, null)
                : dbScannedCodesListCmd;
        // Both the list command and the adapter are kept when only the view is rebuilt, for
        // example when returning from the back stack, so the list is not queried again; they are
        // created only on the first pass.
        mAdapter = (mAdapter == null)
                ? new ScannedCodesAdapter(getActivity(), dbScannedCodesListCmd.getItems())
                : mAdapter;
        listScanCodes.setAdapter(mAdapter);

        final Button addScan = (Button) fragment.findViewById(R.id.act_scanned_codes_add_scan_code_new);

        addScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ask permission to camera usage
                Permissions permissions = Permissions.getPermissionToCamera();
                // A permission snackbar, if shown, is anchored to the list view.
                permissions.setToSnackBarView(R.id.act_scanned_codes_list_new);
                // When this returns false the scan is not started here; it starts from
                // onRequestPermissionsResult once the same request code comes back granted.
                if (Permissions.checkPermission(ScannedCodesFragment.this, permissions, CODE_PERMISSION_CAMERA)) {

                    Logger.log(Event.QrScannedCodes, Activity.Click);

                    // A barcode-scanning timing is opened for the current visit's outlet card id
                    // before the scanner starts; onActivityResult closes it.
                    if (mIsTimingEnabled)
                        TimingsController.createBarcodeScanningActivity(
                                String.valueOf(BizModel.getActive().getVisit().getOlCardId()),
                                TimingsActivities.BARCODE_SCANNING.getActivityCode());

                    startActivityForResult(new Intent(getActivity(), CaptureActivity.class), SCAN_REQUEST);
                }
            }
        });

        // The inflated layout is added to the container only after the list and button are wired.
        container.addView(fragment);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // user answered about permission to camera usage
        if (requestCode == CODE_PERMISSION_CAMERA) {
            // The scan starts only if the grant results validate; otherwise nothing happens and
            // the user can tap the button again.
            if (Permissions.validatePermission(grantResults)) {

                Logger.log(Event.QrScannedCodes, Activity.Click);

                startActivityForResult(new Intent(getActivity(), CaptureActivity.class), SCAN_REQUEST);
            }
        }

        // The superclass is still called for every request code so that codes this fragment does
        // not own reach it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the activity name so onCreate can restore it without relying on the arguments.
        outState.putString(BUNDLE_KEY_ACTIVITY_NAME, mActivityName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SCAN_REQUEST) {

            // The timing is closed whenever the scanner returns, so a cancelled scan also ends the
            // sub-activity.
            if (mIsTimingEnabled)
                TimingsController.setEndDateTimeForSubActivity(
                        String.valueOf(BizModel.getActive().getVisit().getOlCardId()),
                        TimingsActivities.BARCODE_SCANNING.getActivityCode());

            // The scan text is read from the result intent only on RESULT_OK; a cancelled scan
            // leaves the list and database unchanged.
            if (resultCode == android.app.Activity.RESULT_OK) {
                // Handle successful scan
                String result = data.getStringExtra("SCAN_RESULT");
                // check if such scan code already exist
                if (DbScannedCodes.isQRUnique(result, mActivityName, -1L, null)) {
                    // add new
                    DbScannedCodes.addScanCode(result, mActivityName, 0, -1L, null);
                    // mark this item as POS exist
                    DbLocalPos.setItemExistenceCode(result);
                    // update cursor to all new changes
                    dbScannedCodesListCmd.update(mActivityName, null, 0, true, false, -1L, null);
                    // refresh with new data
                    mAdapter.setItems(dbScannedCodesListCmd.getItems());
                } else {
                    // A duplicate code is not written again; the user only sees a long toast.
                    Toast.makeText(getContext(), R.string.msg_pos_qr_already_scanned, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_local_pos_scanned_codes;
    }

    /**
     * Get information about scanned codes
     * @return true if any code was scanned
     */
    public boolean isScannedCodes() {
        // Reflects the adapter's current item count, which onActivityResult refreshes after each
        // new code is saved.
        return mAdapter.getCount() > 0;
    }

}
