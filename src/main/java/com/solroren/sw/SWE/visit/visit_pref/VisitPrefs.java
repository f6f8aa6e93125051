/*
 * Drives the start of an outlet visit: the visit model is created, opened for editing or restored
 * according to the visit mode, and then a Bluetooth LE label scan may be started. GPS requirements
 * are checked next, and a new visit goes through the customer and visit-type pickers before
 * StartVisitHelper opens the visit screen. The pickers and the GPS dialogs call back into this
 * object through VisitPrefsHelper and GPSInitVisitHelper. mVisibleDialog records which dialog is
 * open, so that saveState and the restoring constructor can reattach callbacks after the activity
 * is recreated. Every cancel path ends in onDismissClick, which runs CancelTask in the background
 * and unbinds the BLE service. setStartVisitHelper must be called before checkPrefsAndStart,
 * because performVisit and onDismissClick both dereference that helper.
 */
package com.solroren.sw.SWE.visit.visit_pref;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.settings.visCoordStack.OutletCoordinates;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.bluetooth_le.scan_service.BluetoothLEService;
import com.solroren.sw.SWE.bluetooth_le.utils.BluetoothLEUtils;
import com.solroren.sw.SWE.db.units.DbCustomers;
import com.solroren.sw.SWE.db.units.DbVisitTypes;
import com.solroren.sw.SWE.dialogs.visCoord.VisCoordDialog;
import com.solroren.sw.SWE.dialogs.visCoord.db.DataProxy;
import com.solroren.sw.SWE.gamification.GamificationVisiter;
import com.solroren.sw.SWE.services.gps.visit_cord.GPSDisabledAlert;
import com.solroren.sw.SWE.services.gps.visit_cord.MobileCoordinatesLogic;
import com.solroren.sw.SWE.services.gps.visit_cord.db.OutletCardGPSDBUnit;
import com.solroren.sw.SWE.services.gps.visit_cord.db.VisitCoordDML;
import com.solroren.sw.SWE.time_keeper.TimeKeeperConfig;
import com.solroren.sw.SWE.time_keeper.TimeSneakVisit;
import com.solroren.sw.SWE.visit.SavingOutletCodeToFile;
import com.solroren.sw.SWE.visit.avtivity_state.ActivityStateUtils;
import com.solroren.sw.SWE.visit.navigation.biz.BizController;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.biz.BizVisit;
import com.solroren.sw.SWE.visit.navigation.biz.ui.VisitProgressDialog;
import com.solroren.sw.SWE.visit.visit_pref.db.DbVisitPref;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.dialog.MessageDialog;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.utils.AsyncTask;
import com.solroren.sw.general.outlet_inventorization.db.DbInventorization;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.login.db.DbUnfinishedData;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Implements both helper interfaces so that the dialog fragments it shows can call performVisit,
 * initVisit, onDismissClick and getBizModel on it.
 */
public class VisitPrefs implements VisitPrefsHelper, GPSInitVisitHelper {
    private static final String TAG = "VisitPrefs";
    public static final String BUNDLE_IS_VISIT_PREFS_SAVED = "BUNDLE_IS_VISIT_PREFS_SAVED";
    private static final String BUNDLE_VISIBLE_DIALOG_ID = "BUNDLE_VISIBLE_DIALOG_ID";
    private static final String BUNDLE_VISIT_OUTLET_ID = "BUNDLE_VISIT_OUTLET_ID";
    private static final String BUNDLE_VISIT_ROUTE_ID = "BUNDLE_VISIT_ROUTE_ID";
    private static final String BUNDLE_VISIT_MODE = "BUNDLE_VISIT_MODE";
    private static final String BUNDLE_VISIT_TYPE_ID = "BUNDLE_VISIT_TYPE_ID";
    /**
     * Holds one DIALOG_* id or DIALOGS_NOT_VISIBLE; saveState writes it and restoreDialogs
     * switches on it after recreation.
     */
    private int mVisibleDialog = -1;
    private static final String DIALOG_TAG_CUSTOMERS = "DIALOG_TAG_CUSTOMERS";
    private static final String DIALOG_TAG_PROGRESS = "DIALOG_TAG_PROGRESS";
    private static final String DIALOG_TAG_GPS_PROGRESS = "DIALOG_TAG_GPS_PROGRESS";
    private static final String DIALOG_TAG_GPS_ENABLE = "DIALOG_TAG_GPS_ENABLE";
    private static final String DIALOG_TAG_TYPES = "DIALOG_TAG_TYPES";
    /**
     * Each id below has a matching case in restoreDialogs that reattaches or rebuilds that dialog.
     */
    private static final int DIALOG_ENABLE_GPS = 1;
    private static final int DIALOG_ENFORCE_GPS = 2;
    private static final int DIALOG_UNSUPPORTED_BLE = 3;
    private static final int DIALOG_VISIT_CUSTOMERS = 4;
    private static final int DIALOG_VISIT_TYPE = 5;
    private static final int DIALOGS_NOT_VISIBLE = -1;
    private ToolbarActivity mActivity;
    private VisCoordDialog mGpsDialog;
    /**
     * Cleared by validateGpsStatus whenever its result is not 1; CancelTask then neither shows nor
     * dismisses its progress dialog.
     */
    private boolean mShowVisitProgressDialog = true;
    private StartVisitHelper mStartVisitHelper;
    private long mOutletId;
    private long mRouteId;
    /**
     * Null means no visit type was given; saveState stores null as -1.
     */
    private Integer mVisitTypeId;
    /**
     * 1 creates a new visit, 2 edits the outlet's existing visit, 3 restores a visit;
     * constructVisit and initVisit switch on it.
     */
    private int mVisitMode;
    /**
     * Copied from the visit once construction succeeds; read by hasVisitCoordinates and by the GPS
     * exit callback.
     */
    private long mOlCardId;
    private BizModel mBizModel;
    private TimeSneakVisit mTimeSneak;
    /**
     * Set when an unfinished visit blocks this one; validateGPSAndInitVisit then returns at once
     * and initVisit skips the pickers, so the flow stops.
     */
    private boolean mIsDoubleVisit = false;
    /**
     * True from CancelTask.onPreExecute until onPostExecute; while set, checkPrefsAndStart does
     * nothing and initTimeSneak is skipped.
     */
    private boolean mIsSaving = false;
    /**
     * Result of the last GPS capture; the remoteness dialog restored in restoreGPSCallbacks passes
     * it to the exit callback.
     */
    private boolean mGotGpsResult;
    /**
     * Request code for the system prompt to enable Bluetooth; the host activity receives the
     * user's answer under this code.
     */
    public static final int ENABLE_BT_REQUEST_CODE = 33;
    /**
     * Set and cleared by the service connection callbacks; unbindBLEService checks it so
     * unbindService is only called while bound.
     */
    private boolean mBLEServiceIsBound;

    /**
     * Same as the constructor below with no visit type; if constructVisit flags a double visit, no
     * BizModel is created.
     */
    public VisitPrefs(long outletId, long routeId, boolean allowDoubleVisit, int visitMode, ToolbarActivity activity) {
        this.mActivity = activity;
        this.mOutletId = outletId;
        this.mRouteId = routeId;
        this.mVisitMode = visitMode;
        this.mVisitTypeId = null;
        // Runs database and model work synchronously on the calling thread.
        constructVisit(allowDoubleVisit);
    }

    /**
     * The visit type id is passed to BizModel.create when mode is 1, and DbVisitTypes.gpsEnabled
     * checks it.
     */
    public VisitPrefs(long outletId, long routeId, boolean allowDoubleVisit, int visitMode, Integer visitTypeId, ToolbarActivity activity) {
        this.mActivity = activity;
        this.mOutletId = outletId;
        this.mRouteId = routeId;
        this.mVisitMode = visitMode;
        this.mVisitTypeId = visitTypeId;
        constructVisit(allowDoubleVisit);
    }

    /**
     * Restores the state written by {@link #saveState(Bundle)} for an unfinished visit.
     */
    public VisitPrefs(ToolbarActivity activity, Bundle savedState) {
        // Without an unfinished visit nothing is restored, and mActivity and mBizModel stay null.
        if (DbUnfinishedData.hasUnfinishedVisit()) {
            this.mActivity = activity;

            // Takes the already active model instead of creating one, so the visit in progress is
            // resumed.
            BizModel biz = BizModel.getActive();
            BizVisit bizVisit = biz.getVisit();
            mOlCardId = bizVisit.getOlCardId();
            mBizModel = biz;

            // Must be read before restoreDialogs, which switches on it.
            mVisibleDialog = savedState.getInt(BUNDLE_VISIBLE_DIALOG_ID);

            mOutletId = savedState.getLong(BUNDLE_VISIT_OUTLET_ID);
            mRouteId = savedState.getLong(BUNDLE_VISIT_ROUTE_ID);
            mVisitMode = savedState.getInt(BUNDLE_VISIT_MODE);
            mVisitTypeId = savedState.getInt(BUNDLE_VISIT_TYPE_ID);
            // -1 is the marker saveState writes for null; for example, a saved -1 becomes null and
            // a saved 7 stays 7.
            if (mVisitTypeId == -1) {
                mVisitTypeId = null;
            }
            // Registers the time keeper again for the restored card id.
            initTimeSneak();
            // Dialog fragments recreated by the FragmentManager lose their listener fields, so
            // they are reattached here.
            restoreDialogs();

        }
    }

    /**
     * Writes every field that the restoring constructor reads; the BUNDLE_IS_VISIT_PREFS_SAVED
     * flag is a public key that callers can test.
     */
    public void saveState(Bundle state) {
        state.putInt(BUNDLE_VISIBLE_DIALOG_ID, mVisibleDialog);
        state.putLong(BUNDLE_VISIT_OUTLET_ID, mOutletId);
        state.putLong(BUNDLE_VISIT_ROUTE_ID, mRouteId);
        state.putInt(BUNDLE_VISIT_MODE, mVisitMode);
        // A Bundle int cannot hold null, so -1 stands for it; a real type id of -1 would read back
        // as null.
        state.putInt(BUNDLE_VISIT_TYPE_ID, mVisitTypeId == null ? -1 : mVisitTypeId);
        state.putBoolean(BUNDLE_IS_VISIT_PREFS_SAVED, true);
    }


    /**
     * Method for checking that all preferences are performed and used for starting an activity.
     */
    public void checkPrefsAndStart() {
        //Do not check preferences again if visit saving process is running, wait for completing.
        if (mIsSaving) {
            return;
        }

        // The BLE path runs only when all three hold: the current visit has an inventory period,
        // label scanning is enabled, and the outlet is inventoried on every visit.
        if (DbInventorization.getCurrentInventoryPeriodIdForCurrentVisit() != null
                && UserPrefs.getObj().USE_SCAN_BLUETOOTH_LABELS.get()
                && DbInventorization.getInventoryType(mOutletId) == DbInventorization.TYPE_EVERY_VISIT) {
            // initBLE continues to validateGPSAndInitVisit itself when Bluetooth is on or
            // unsupported; when Bluetooth is off it only sends the enable request.
            initBLE();
        } else {
            validateGPSAndInitVisit();
        }
    }

    /**
     * Entry point for the GPS checks; it returns immediately for a blocked double visit.
     */
    public void validateGPSAndInitVisit() {
        if (mIsDoubleVisit)
            return;

        mVisibleDialog = DIALOGS_NOT_VISIBLE;

        // validateGpsStatus returns 1 to go on, 0 when an enforced GPS dialog is open and its exit
        // callback will continue, and -1 when GPS is required but off.
        final int res = validateGpsStatus();
        if (res == 1) {
            // Even after the capture check passes, asks the user to enable GPS when the provider
            // is off. A new visit (mode 1) is always asked; an edited or restored visit is asked
            // only if its card has no coordinates yet.
            if (UserPrefs.getObj().USE_GPS.get()
                    && !CoordinatesUtils.isProviderEnabled()
                    && (UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get() != 0)
                    && (mVisitMode == 1 || !hasVisitCoordinates())
                    && DbVisitTypes.gpsEnabled(mVisitTypeId)) {
                GPSDisabledAlert disabledDialog = new GPSDisabledAlert();
                // The alert gets this object as its GPSInitVisitHelper so that it can call back
                // into the visit flow.
                disabledDialog.setGPSInitVisitHelper(this);
                FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                ft.add(disabledDialog, DIALOG_TAG_GPS_ENABLE);
                // Allowing state loss lets the commit happen without throwing if the activity has
                // already saved its state.
                ft.commitAllowingStateLoss();

                mVisibleDialog = DIALOG_ENABLE_GPS;
            } else {
                initVisit();
            }
        } else if (res == -1) {
            onDismissClick();
        }
    }

    /**
     * The query yields 1 when the card's GPS row has latitude or longitude set and 0 when both are
     * null.
     */
    private boolean hasVisitCoordinates() {
        final String hasCoordinatesQuery = "SELECT (Latitude IS NOT NULL OR Longitude IS NOT NULL) FROM tblOutletCardGPS WHERE OLCard_Id=" + mOlCardId;
        return MainDbProvider.queryForInt(hasCoordinatesQuery) != 0;
    }

    /**
     * Only a new visit goes through the customer and type pickers; edit and restore modes open the
     * visit directly.
     */
    @Override
    public void initVisit() {
        mVisibleDialog = DIALOGS_NOT_VISIBLE;
        switch (mVisitMode) {
            case 1:
                if (!mIsDoubleVisit) {
                    initDialogs();
                }
                break;
            case 2:
            case 3:
                performVisit();
                break;
        }
    }

    @Override
    public void performVisit() {
        getBizModel().getVisit().setDistributionMode(UserPrefs.getObj().DISTRIBUTION_CAPTURE_MODE.get());
        mVisibleDialog = DIALOGS_NOT_VISIBLE;
        mStartVisitHelper.startVisitActivity();
    }

    /**
     * Cancels the visit: it reads the ids from the model, starts the asynchronous cancel, deletes
     * the saved outlet code file, unbinds BLE and clears the helper's reference.
     */
    @Override
    public void onDismissClick() {
        mVisibleDialog = DIALOGS_NOT_VISIBLE;

        BizVisit biz = getBizModel().getVisit();

        long olCardId = biz.getOlCardId();
        long outletId = biz.getOutletId();

        CancelTask task = new CancelTask();
        // The argument order must match doInBackground, which reads params[0] as the card id and
        // params[1] as the outlet id.
        task.execute(olCardId, outletId);

        SavingOutletCodeToFile.deleteFile();

        unbindBLEService();
        // Runs right after the task starts, not after it finishes, because CancelTask is
        // asynchronous.
        mStartVisitHelper.cleanVisitPrefs();
    }

    @Override
    public BizModel getBizModel() {
        return mBizModel;
    }

    @Override
    public void setVisibleDialog(int visibleDialog) {
        this.mVisibleDialog = visibleDialog;
    }

    /**
     * Creates the dialog on the first call and caches it; later calls return the same instance,
     * even if the model's ids have changed.
     */
    public VisCoordDialog getGPSDialog() {
        long olCardId = mBizModel.getVisit().getOlCardId();
        long outletId = mBizModel.getVisit().getOutletId();

        if (mGpsDialog == null) {
            mGpsDialog = VisCoordDialog.newInstance(olCardId, outletId, null, false);
        }

        return mGpsDialog;
    }

    public boolean isShowVisitProgressDialog() {
        return mShowVisitProgressDialog;
    }

    public void setStartVisitHelper(StartVisitHelper activity) {
        this.mStartVisitHelper = activity;
    }

    /**
     * Brings back the dialog recorded in mVisibleDialog; fragment dialogs are found by tag and
     * rewired, and the BLE notice, which is not a fragment, is built again.
     */
    private void restoreDialogs() {
        switch (mVisibleDialog) {
            case DIALOGS_NOT_VISIBLE:
                break;
            case DIALOG_ENABLE_GPS: {
                GPSDisabledAlert dialogEnableGPS = (GPSDisabledAlert) mActivity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_GPS_ENABLE);
                // The fragment may already have been dismissed before recreation, in which case
                // nothing is rewired.
                if (dialogEnableGPS != null) {
                    dialogEnableGPS.setGPSInitVisitHelper(this);
                }
                break;
            }
            case DIALOG_ENFORCE_GPS:
                restoreGPSCallbacks();
                break;
            case DIALOG_UNSUPPORTED_BLE:
                showUnsupportedDialog();
                break;
            case DIALOG_VISIT_CUSTOMERS:
                // setUpDialog reloads the customer list as well as the listener, because the
                // recreated fragment's onCreateView iterates that list.
                CustomerDialog customerDialog = (CustomerDialog) mActivity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_CUSTOMERS);
                if (customerDialog != null) {
                    setUpDialog(customerDialog);
                }
                break;
            case DIALOG_VISIT_TYPE:
                OlCardTypeDialog olCardTypeDialog = (OlCardTypeDialog) mActivity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_TYPES);
                if (olCardTypeDialog != null) {
                    olCardTypeDialog.setVisitPrefsHelper(this);
                }
                break;
        }
    }

    /**
     * For mode 1, an unfinished visit blocks creation unless double visits are allowed. Mode 2
     * edits only when no visit is unfinished. Mode 3 restores the stored visit.
     */
    private void constructVisit(boolean allowDoubleVisit) {
        switch (mVisitMode) {
            case 1: {
                if (!allowDoubleVisit && DbUnfinishedData.hasUnfinishedVisit()) {
                    mIsDoubleVisit = true;
                    return;
                }

                Log.d(TAG, "Create new visit. routeId: " + mRouteId + "; outletId: " + mOutletId);
                mBizModel = BizModel.create(mRouteId, mOutletId, mVisitTypeId);

                // Clears the report rules table before the new visit starts.
                DbVisitPref.deleteRulesTableForReportsAfterSynchronization();

                // The CREATE_VISIT timing has equal begin and end times, so it marks a single
                // moment; the GPS timing is opened only while the location provider is on.
                if (TimingsController.isVisitTimingEnabled()) {
                    TimingsController.createActivityWithSameBeginAndEndDateTime(String.valueOf(mBizModel.getVisit().getOlCardId()),
                            TimingsActivities.CREATE_VISIT.getActivityCode());
                    if (CoordinatesUtils.isProviderEnabled()) {
                        TimingsController.createActivity(String.valueOf(BizModel.getActive().getVisit().getOlCardId()),
                                TimingsActivities.GPS_COORDINATES.getActivityCode());
                    }
                }

                // Wipes the saved activity state for the outlet so that the new visit starts
                // fresh, whereas edit mode prepares it instead.
                ActivityStateUtils.clearActivityState(mOutletId);
                DbContentFiles.initVisitImagesContent(String.valueOf(mBizModel.getVisit().getOlCardId()));
                break;
            }
            case 2: {
                Log.d(TAG, "Edit visit. outletId: " + mOutletId);

                // Editing while another visit is unfinished is treated as a double visit, and
                // nothing further is built.
                if (!DbUnfinishedData.hasUnfinishedVisit()) {
                    mBizModel = BizModel.get(mOutletId);
                    ActivityStateUtils.prepareActivityState(mOutletId);
                    DbContentFiles.initVisitImagesContent(String.valueOf(mBizModel.getVisit().getOlCardId()));
                } else {
                    Log.d(TAG, "constructVisit: Edit visit. outletId: " + mOutletId + " - visit is already editing ");
                    mIsDoubleVisit = true;
                    return;
                }
                break;
            }
            case 3:
                Log.d(TAG, "Restore visit");
                mBizModel = BizModel.restore();
                break;
        }

        // Reached only when no early return happened, so mBizModel has been set by create, get or
        // restore.
        mOlCardId = mBizModel.getVisit().getOlCardId();
        initTimeSneak();
    }

    /**
     * Switches the time keeper to visit tracking for this card and saves the starting snapshot; it
     * is skipped while a cancel is saving or when the model has no visit.
     */
    private void initTimeSneak() {
        if (!mIsSaving && mBizModel.getVisit() != null) {
            TimeKeeperConfig.getInstance().setSneakType(TimeKeeperConfig.TIME_KEEPER_VISIT, new Object[]{mBizModel.getVisit().getOlCardId()});
            mTimeSneak = (TimeSneakVisit) TimeKeeperConfig.getInstance().getSneak();
            mTimeSneak.saveInitialVisitSneak();
        }
    }

    /**
     * The pickers run in a fixed order, customer then visit type then the visit itself; each step
     * is skipped when it does not apply.
     */
    private void initDialogs() {
        // The customer picker appears only when the outlet has several customers, so a single
        // customer needs no choice.
        boolean hasVisitCustomers = DbCustomers.hasSeveralCustomers(mOutletId);
        if (hasVisitCustomers) {
            mVisibleDialog = DIALOG_VISIT_CUSTOMERS;
            CustomerDialog dialog = CustomerDialog.newInstance();
            setUpDialog(dialog);
            dialog.show(mActivity.getSupportFragmentManager(), DIALOG_TAG_CUSTOMERS);
        } else if (UserPrefs.getObj().SHOW_IS_VISIT_TYPE_REQUIRED_ON_SCREEN.get()) {
            mVisibleDialog = DIALOG_VISIT_TYPE;
            OlCardTypeDialog dialog = OlCardTypeDialog.newInstance();
            dialog.setVisitPrefsHelper(this);
            dialog.show(mActivity.getSupportFragmentManager(), DIALOG_TAG_TYPES);
        } else {
            performVisit();
        }
    }

    /**
     * Gives the dialog its list and a listener; OK goes to onOkClick and cancel goes to
     * onDismissClick.
     */
    private void setUpDialog(CustomerDialog dialog) {
        dialog.setDbCollection(DbCustomers.getVisitCustomersNew(mOutletId));
        dialog.setDialogButtonsClickListener(new DialogButtonsClickListener() {
            @Override
            public void onOkClick(int iGrpId) {
                // Qualified with VisitPrefs.this because the listener's own onOkClick would
                // otherwise call itself.
                VisitPrefs.this.onOkClick(iGrpId);
            }

            @Override
            public void onCancelClick() {
                onDismissClick();
            }
        });
    }

    /**
     * Stores the chosen customer on the visit, then takes the same visit-type step that
     * initDialogs takes.
     */
    private void onOkClick(int iGrpId) {
        getBizModel().getVisit().setCustId(iGrpId);
        if (UserPrefs.getObj().SHOW_IS_VISIT_TYPE_REQUIRED_ON_SCREEN.get()) {
            setVisibleDialog(VisitPrefs.DIALOG_VISIT_TYPE);
            OlCardTypeDialog dialog = OlCardTypeDialog.newInstance();
            dialog.setVisitPrefsHelper(VisitPrefs.this);
            dialog.show(mActivity.getSupportFragmentManager(), VisitPrefs.DIALOG_TAG_TYPES);
        } else {
            performVisit();
        }
    }

    /**
     * Rewires the enforced GPS dialog and, if shown, the remoteness message, whose OK passes the
     * stored mGotGpsResult to the exit callback.
     */
    private void restoreGPSCallbacks() {
        mGpsDialog = (VisCoordDialog) mActivity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_GPS_PROGRESS);
        if (mGpsDialog != null) {
            mGpsDialog.setOnExitCallback(mGPSOnExitCallback);
        }

        MessageDialog remotenessDialog = (MessageDialog) mActivity.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG_REMOTENESS");
        if (remotenessDialog != null) {
            remotenessDialog.setOnOkListener((dialogCustomerGroup, which) -> mGPSOnExitCallback.onExit(mGotGpsResult));
        }
    }

    /**
     * GPS is demanded only when GPS is on in the preferences, the card has no earlier GPS record,
     * the start timeout is above 0 and the visit type allows GPS. Otherwise the result is 1.
     */
    private int validateGpsStatus() {
        long olCardId = mBizModel.getVisit().getOlCardId();
        long outletId = mBizModel.getVisit().getOutletId();

        int result = 1;
        if (UserPrefs.getObj().USE_GPS.get()
                && !OutletCardGPSDBUnit.checkPreviousGPS(olCardId)
                && UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get() > 0
                && DbVisitTypes.gpsEnabled(mBizModel.getVisit().getVisitTypeId())) {
            // Starts as true; enforceGPS and the exit callback may overwrite it.
            mGotGpsResult = true;
            // Any nonzero enforce setting blocks on enforceGPS. Otherwise the capture runs in the
            // background and the visit goes on.
            if (UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() != 0) {
                initCoordinates(olCardId);
                result = enforceGPS(olCardId, outletId);
            } else {
                if (CoordinatesUtils.isProviderEnabled()) {
                    initCoordinates(olCardId);
                    runGPS(olCardId);
                } else {
                    // When the provider is off and working without GPS is not denied, the result
                    // stays 1 and the visit proceeds without a capture.
                    if (Preferences.getObj().B_DENY_WORK_WITHOUT_GPS.get()) {
                        // show the GPS disabled dialog
                        GPSDisabledAlert disabledDialog = new GPSDisabledAlert();
                        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                        ft.add(disabledDialog, DIALOG_TAG_GPS_ENABLE);
                        ft.commitAllowingStateLoss();
                        result = -1;
                    }
                }
            }
        }
        // For example, an enforced dialog (0) or a denied start (-1) turns off the cancel progress
        // dialog.
        if (result != 1) {
            mShowVisitProgressDialog = false;
        }
        return result;
    }

    /**
     * Writes the card's coordinate row, holding the start timeout and today's date as a Julian
     * day, before any measurement is taken.
     */
    public void initCoordinates(long olCardId) {
        OutletCoordinates coord = new OutletCoordinates(olCardId,
                UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get(),
                JulianDay.dateToJulianDay(Calendar.getInstance()), false, false);
        new VisitCoordDML(coord).execute();
    }

    /**
     * Does not wait for the result; validateGpsStatus returns 1 right after this call.
     */
    public void runGPS(long olCardId) {
        // fire and forget
        CoordinatesService.performOnBackgroundThread(
                () -> {
                    MobileCoordinatesLogic coordinatesLogic = new MobileCoordinatesLogic();
                    coordinatesLogic.requestOnVisitStart(mActivity, olCardId);
                }
        );
    }

    /**
     * Returns 1 when the outlet allows no inaccuracy and no remoteness is configured, and the
     * outlet's stored coordinates are copied in without a measurement. Returns -1 when the
     * provider is off. Otherwise it shows a GPS dialog the user cannot cancel and returns 0.
     */
    private int enforceGPS(long olCardId, long outletId) {
        if (DataProxy.getOutletMaxInaccuracy(outletId) == 0
                && Preferences.getObj().I_OUTLET_REMOTENESS.get() == 0) {
            DataProxy.copyOutletCoordToVisit(olCardId, false);
            mGotGpsResult = true;
            return 1;
        }

        // Enforce options with inaccuracy
        if (!CoordinatesUtils.isProviderEnabled()) {
            GPSDisabledAlert disabledDialog = new GPSDisabledAlert();
            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
            ft.add(disabledDialog, DIALOG_TAG_GPS_ENABLE);
            ft.commitAllowingStateLoss();
            return -1;
        }

        // Reuses a dialog that already exists after recreation, so that a second copy is not
        // shown; only a newly built dialog is shown.
        Fragment dialog = mActivity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_GPS_PROGRESS);
        mGpsDialog = dialog == null ? VisCoordDialog.newInstance(olCardId, outletId, null, false) :
                (VisCoordDialog) dialog;
        mGpsDialog.setAllowCancelProcess(false);
        mGpsDialog.setOnExitCallback(mGPSOnExitCallback);

        mVisibleDialog = DIALOG_ENFORCE_GPS;

        if (dialog == null) {
            mGpsDialog.show(mActivity.getSupportFragmentManager(), DIALOG_TAG_GPS_PROGRESS);
        }
        return 0;
    }

    /**
     * Without a result, an enforce setting of exactly 1 deletes the card's GPS row and cancels the
     * visit; any other setting, for example 2, still continues to initVisit.
     */
    private VisCoordDialog.OnExitCallback mGPSOnExitCallback = new VisCoordDialog.OnExitCallback() {
        @Override
        public void onExit(boolean gotResult) {
            mGotGpsResult = gotResult;
            if (!gotResult && (UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() == 1)) {
                OutletCardGPSDBUnit.delete(mOlCardId);
                onDismissClick();
            } else {
                initVisit();
            }
        }
    };

    /**
     * onPreExecute and onPostExecute run on the main thread around the background cancel; they
     * raise and clear mIsSaving and show and dismiss the progress dialog.
     */
    private class CancelTask extends AsyncTask<Long, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {
            mIsSaving = false;

            if (mShowVisitProgressDialog) {
                Fragment visitProgressFragment = mActivity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_PROGRESS);
                if (visitProgressFragment != null) {
                    ((VisitProgressDialog) visitProgressFragment).dismissAllowingStateLoss();
                }
            }
            GamificationVisiter.getInstance().getPreviousLocation().setVisitState("VISIT_CANCEL");
        }

        @Override
        protected void onPreExecute() {
            mIsSaving = true;

            if (mShowVisitProgressDialog) {
                VisitProgressDialog.newInstance(R.string.target_activity_progress_title_cancel)
                        .show(mActivity.getSupportFragmentManager(), DIALOG_TAG_PROGRESS);
            }
        }

        @Override
        protected Void doInBackground(Long... params) {
            long olCardId = params[0];
            long outletId = params[1];
            Log.d(TAG, String.format(Locale.US, "Cancel visit. olCardId: %d; outletId: %d", olCardId, outletId));

            BizController controller = new BizController(outletId);

            // Drops the per-card preference key; for card 42 the key is "last_shown_dialog_id42".
            SharedPrefsHlpr.remove("last_shown_dialog_id" + olCardId);
            controller.cancel(olCardId, false);

            // Relies on mTimeSneak having been set by initTimeSneak; the time keeper is torn down
            // once the visit is cancelled.
            mTimeSneak.cancelVisitSneak();
            TimeKeeperConfig.getInstance().destroy();
            return null;
        }
    }


    /**
     * Lists the visit types as radio buttons whose ids equal their index in the list, so the
     * checked id selects the type directly.
     */
    public static class OlCardTypeDialog extends DialogFragment implements View.OnClickListener {

        private List<DbVisitTypes.OlCardTypeModel> mDbCollection;
        private VisitPrefsHelper mVisitPrefsHelper;
        private RadioGroup mRadioGroup;

        public static OlCardTypeDialog newInstance() {
            return new OlCardTypeDialog();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // A back press or a tap outside is treated the same as the Cancel button.
            mVisitPrefsHelper.onDismissClick();
        }

        @Override
        public void show(FragmentManager fragmentManager, String tag) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }


        @Override
        public void onResume() {
            super.onResume();

            // The width is 90% of the smaller screen side; on a 1080x2340 screen the values are
            // 972 and 2106, so 972 is used, and in landscape the 972 height value is used.
            int dialogWidth = (int) (getActivity().getResources().getDisplayMetrics().widthPixels * 0.9);
            int dialogHeight = (int) (getActivity().getResources().getDisplayMetrics().heightPixels * 0.9);

            if (dialogHeight > dialogWidth) {
                getDialog().getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                getDialog().getWindow().setLayout(dialogHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style._AlertDialogThemeRounded);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.dialog_multi_type_visit, null);
            rootView.findViewById(R.id.dialog_type_button_cancel).setOnClickListener(this);
            final Button buttonOk = (Button) rootView.findViewById(R.id.dialog_type_button_ok);
            buttonOk.setOnClickListener(this);

            // The type list is reloaded from the database each time the view is created.
            mDbCollection = DbVisitTypes.getOlCardTypeList();
            mRadioGroup = (RadioGroup) rootView.findViewById(R.id.types_radio_group);

            for (int i = 0; i < mDbCollection.size(); i++) {
                RadioButton radio = new RadioButton(rootView.getContext());
                radio.setId(i);
                radio.setText(mDbCollection.get(i).getValue());
                radio.setTextAppearance(rootView.getContext(), R.style._TextAppearance_RadioButton);

                // The first entry has blank text; when a type is required, checking it disables
                // and greys OK, and checking any other entry enables OK again.
                if (i == 0) {
                    radio.setText("");
                    if (UserPrefs.getObj().IS_VISIT_TYPE_REQUIRED.get()) {
                        radio.setOnCheckedChangeListener((buttonView, isChecked) -> {
                            if (isChecked) {
                                buttonOk.setEnabled(false);
                                buttonOk.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color._color_black_250));
                            } else {
                                buttonOk.setEnabled(true);
                                buttonOk.setTextColor(ContextCompat.getColor(rootView.getContext(), R.color.c__btn_flat_text));
                            }
                        });
                    }
                }

                mRadioGroup.addView(radio);
            }
            // Checking entry 0 after its listener is attached fires that listener, so in the
            // required case OK starts disabled.
            mRadioGroup.check(0);
            //remove the header of dialog
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            return rootView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_type_button_ok: {
                    dismiss();
                    // The checked radio id is the list index, because each button was given its
                    // index as its id.
                    int typeId = mDbCollection.get(mRadioGroup.getCheckedRadioButtonId()).mKey;
                    mVisitPrefsHelper.getBizModel().getVisit().setOlCardTypeId(typeId);
                    mVisitPrefsHelper.performVisit();
                    break;
                }

                case R.id.dialog_type_button_cancel: {
                    dismiss();
                    mVisitPrefsHelper.onDismissClick();
                    break;
                }
            }
        }

        public void setVisitPrefsHelper(VisitPrefsHelper visitPrefsHelper) {
            mVisitPrefsHelper = visitPrefsHelper;
        }
    }

    /**
     * setDbCollection must be called before the view is created, because onCreateView iterates the
     * list; restoreDialogs does this again after recreation.
     */
    public static class CustomerDialog extends DialogFragment implements View.OnClickListener {

        private List<DbCustomers.CustomerModel> mDbCollection;
        private RadioGroup mRadioGroup;
        private DialogButtonsClickListener mDialogButtonsClickListener;

        public static CustomerDialog newInstance() {
            Bundle args = new Bundle();
            CustomerDialog fragment = new CustomerDialog();
            fragment.setArguments(args);
            return fragment;
        }

        public void setDbCollection(List<DbCustomers.CustomerModel> dbCollection) {
            mDbCollection = dbCollection;
        }

        public void setDialogButtonsClickListener(DialogButtonsClickListener listener) {
            mDialogButtonsClickListener = listener;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            mDialogButtonsClickListener.onCancelClick();
        }

        @Override
        public void show(FragmentManager fragmentManager, String tag) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }


        @Override
        public void onResume() {
            super.onResume();

            int dialogWidth = (int) (getActivity().getResources().getDisplayMetrics().widthPixels * 0.9);
            int dialogHeight = (int) (getActivity().getResources().getDisplayMetrics().heightPixels * 0.9);

            if (dialogHeight > dialogWidth) {
                getDialog().getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                getDialog().getWindow().setLayout(dialogHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(DialogFragment.STYLE_NORMAL, R.style._AlertDialogThemeRounded);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Orientation stays locked while the picker is open; both the OK and Cancel buttons
            // set it back to FULL_USER.
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

            View rootView = inflater.inflate(R.layout.dialog_multi_customer_visit, null);
            rootView.findViewById(R.id.dialog_customer_button_cancel).setOnClickListener(this);
            rootView.findViewById(R.id.dialog_customer_button_ok).setOnClickListener(this);

            mRadioGroup = (RadioGroup) rootView.findViewById(R.id.customers_radio_group);

            for (int i = 0; i < mDbCollection.size(); i++) {
                RadioButton radio = new RadioButton(rootView.getContext());
                radio.setId(i);
                radio.setText(mDbCollection.get(i).getValue());
                radio.setTextAppearance(rootView.getContext(), R.style._TextAppearance_RadioButton);
                mRadioGroup.addView(radio);
            }
            mRadioGroup.check(0);
            //remove the header of dialog
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            return rootView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_customer_button_ok: {
                    dismiss();
                    // Passes the chosen customer's id, not its list index, on to the listener.
                    int CustomerId = mDbCollection.get(mRadioGroup.getCheckedRadioButtonId()).mCustId;
                    mDialogButtonsClickListener.onOkClick(CustomerId);
                    requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                    break;
                }

                case R.id.dialog_customer_button_cancel: {
                    dismiss();
                    mDialogButtonsClickListener.onCancelClick();
                    requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                    break;
                }
            }
        }
    }

    /**
     * Lets the host react to the customer picker without the dialog knowing about VisitPrefs.
     */
    public interface DialogButtonsClickListener {
        void onOkClick(int grpId);

        void onCancelClick();
    }

    /**
     * On a device with BLE support, a missing or disabled adapter triggers the system enable
     * prompt; otherwise scanning starts and the GPS checks follow at once. Without BLE support, a
     * notice appears and its dismissal continues the flow.
     */
    private void initBLE() {
        if (BluetoothLEUtils.isBLESupport()) {
            BluetoothManager btManager = (BluetoothManager) mActivity.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter btAdapter = btManager.getAdapter();
            if (btAdapter == null || !btAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                mActivity.startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_CODE);
            } else {
                startBLEScan();
                validateGPSAndInitVisit();
            }
        } else {
            showUnsupportedDialog();
        }
    }

    /**
     * Dismissing the notice clears the dialog id and continues with the GPS checks; the id is set
     * after show so that restoreDialogs can rebuild the notice.
     */
    private void showUnsupportedDialog() {
        new AlertDialog.Builder(mActivity, R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.msg_unsupported_feature_ble)
                .setPositiveButton(R.string.label_ok, null)
                .setOnDismissListener(dialog -> {
                    mVisibleDialog = DIALOGS_NOT_VISIBLE;
                    validateGPSAndInitVisit();
                })
                .create()
                .show();
        mVisibleDialog = DIALOG_UNSUPPORTED_BLE;
    }

    /**
     * Starts the service in the foreground and then binds it; the scan request is sent once the
     * connection callback fires.
     */
    public void startBLEScan() {
        Intent intent = new Intent(mActivity, BluetoothLEService.class);
        ContextCompat.startForegroundService(mActivity, intent);
        mActivity.bindService(intent, mBLEServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindBLEService() {
        if (mBLEServiceIsBound) {
            mActivity.unbindService(mBLEServiceConnection);
            mBLEServiceIsBound = false;
        }
    }

    /**
     * On connect, marks the service bound and sends it a message through a Messenger wrapping the
     * binder; if the send fails, the binding is dropped.
     */
    private ServiceConnection mBLEServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBLEServiceIsBound = true;
            Messenger messengerOut = new Messenger(service);
            // message 3 asks the service to start scanning
            Message msgFromReceiver = Message.obtain(null, 3);
            // The send is attempted only when a message was obtained.
            if (msgFromReceiver != null) {
                try {
                    messengerOut.send(msgFromReceiver);
                } catch (RemoteException e) {
                    mBLEServiceIsBound = false;
                    mActivity.unbindService(mBLEServiceConnection);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the flag so that unbindBLEService does not unbind a service that is already
            // disconnected.
            mBLEServiceIsBound = false;
            Log.d(TAG, "Error connecting to BluetoothLEService");
        }
    };

}
