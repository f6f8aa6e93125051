/*
 * Runs the screen where a visit to an outlet is created, edited or restored, and then saved
 * directly or passed on to TargetActivity. onCreateActivity picks the BizModel from the intent
 * extras or the saved state, attaches VisitPrefFragment, and may start a GPS check and a BLE scan.
 * The GPS flags are set by checkGPS, enforceGPS and the coordinate dialog callbacks. updateState
 * reads them to decide which save items the toolbar shows. Saving and cancelling run in SaveTask
 * or CancelTask, where mIsSaving and the static sActiveInstance let a finished task reach the live
 * activity even if it was recreated meanwhile. A back press opens DismissDialog, and its answer
 * returns through onDismissClick.
 */
package com.solroren.sw.SWE.visit.visit_pref.redesign;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.activity_model.activities.NewVisitPhotoActivity;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.SWE.bluetooth_le.scan_service.BluetoothLEService;
import com.solroren.sw.SWE.bluetooth_le.utils.BluetoothLEUtils;
import com.solroren.sw.SWE.content.db.DbContentFiles;
import com.solroren.sw.SWE.dialogs.visCoord.VisCoordDialog;
import com.solroren.sw.SWE.dialogs.visCoord.db.DataProxy;
import com.solroren.sw.SWE.pos.inventorization.DbInventorization;
import com.solroren.sw.SWE.report.ReportActivity;
import com.solroren.sw.SWE.services.gps.visit_cord.VisitCoordinatesService;
import com.solroren.sw.SWE.services.gps.visit_cord.db.OutletCardGPSDBUnit;
import com.solroren.sw.SWE.time_keeper.TimeKeeperConfig;
import com.solroren.sw.SWE.time_keeper.TimeSneakVisit;
import com.solroren.sw.SWE.visit.avtivity_state.ActivityStateUtils;
import com.solroren.sw.SWE.visit.navigation.biz.BizController;
import com.solroren.sw.SWE.visit.navigation.biz.BizFastSync;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.biz.BizVisit;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;
import com.solroren.sw.SWE.visit.navigation.biz.ui.VisitProgressDialog;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.core.toolbar.ToolbarActivity;

import org.apache.log4j.Logger;

/**
 * Implements the fragment's listener so VisitPrefFragment can ask for updateState when the visit
 * changes, for example to refresh which save items are visible.
 */
public class VisitPrefActivity extends ToolbarActivity implements VisitPrefFragment.VisitPrefUpdateStateListener {
    private static final Logger LOG = Logger.getLogger(VisitPrefActivity.class);

    private static final String KEY_GOT_GPS_RESULT = "KEY_GOT_GPS_RESULT";
    private static final String KEY_GOT_GPS_FINISH = "KEY_GOT_GPS_FINISH";
    private static final String KEY_CHECK_GPS = "KEY_CHECK_GPS";
    private static final String KEY_BLE_DIALOG_VISIBILITY = "KEY_BLE_DIALOG_VISIBILITY";
    private static final String KEY_SAVING = "KEY_SAVING";
    /**
     * Intent extra read in onCreateActivity; when true the activity reuses the active BizModel,
     * adds no time tracking or BLE, and its save only validates and finishes instead of saving or
     * opening TargetActivity.
     */
    public static final String KEY_START_FROM_TARGET = "key_mode_new_visit";

    private static final String DIALOG_TAG_PROGRESS = "DIALOG_TAG_PROGRESS";

    private static final String DIALOG_TAG_GPS_PROGRESS = "DIALOG_TAG_GPS_PROGRESS";
    private static final String DIALOG_TAG_DISMISS_VISIT = "DIALOG_TAG_DISMISS_VISIT";

    private MenuItem mSaveSendMenuItem;
    private MenuItem mSaveMenuItem;

    /**
     * Request code that onActivityResult matches to recognise the answer to the system prompt for
     * enabling Bluetooth.
     */
    private final int ENABLE_BT_REQUEST_CODE = 33;
    /**
     * Item id of the save submenu; onCreateOptionsMenu uses it to find the submenu item again so
     * updateState can toggle its visibility.
     */
    private static final int SAVE_SUBMENU_KEY = 42;
    private MenuItem mSaveSubMenu;

    private BizModel mBizModel;
    private TimeSneakVisit mTimeSneak;

    /**
     * Visit mode from the intent: 1 creates, 2 edits and 3 restores, per the switch in
     * onCreateActivity; it is also forwarded to the fragment and to DismissDialog.
     */
    private int mVisitMode;
    private boolean mCheckGps;
    /**
     * True only when started from the target screen and work without GPS is allowed; it then skips
     * the initial GPS check and makes validateGpsStatus pass.
     */
    private boolean mShowSingle;
    private boolean mGotGpsResult;
    /**
     * Set once the coordinate dialog exits or finishes, or once outlet coordinates are copied;
     * together with mGotGpsResult it drives updateState, and both are kept across recreation.
     */
    private boolean mGotGpsFinish;
    /**
     * Starts as the product of the enforce-coordinates and use-GPS preferences; checkGPS clears it
     * when earlier coordinates are acceptable, which unlocks the save items.
     */
    private boolean mEnforceGpsLock;
    private boolean mStartFromTarget;
    private boolean mIsBLEDialogVisible;
    private boolean mBLEServiceIsBinded;
    /**
     * Set in onActivityResult when the user declines to enable Bluetooth; onPostResume consumes it
     * to cancel the visit.
     */
    private boolean mBLEInitCanceled;
    /**
     * True from a task's onPreExecute until its onPostExecute and saved in the bundle, so a
     * recreated activity knows a save or cancel is still running.
     */
    private boolean mIsSaving = false;
    /**
     * Points to the most recently created instance; it lets a running task's completion find the
     * live activity after a configuration change.
     */
    private static VisitPrefActivity sActiveInstance;

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().setTitle(R.string.label_visit_title);
        // Registered first so a task started by an earlier instance can find this one through
        // getSavingInstance.
        sActiveInstance = this;
        Bundle extras = getIntent().getExtras();

        // Requires intent extras; outlet id, route id and mode fall back to 0 when the keys are
        // absent, as Bundle getters do.
        mStartFromTarget = extras.getBoolean(KEY_START_FROM_TARGET, false);
        long outletId = extras.getLong("KEY_OUTLET_ID");
        long routeId = extras.getLong("KEY_ROUTE_ID");
        mVisitMode = extras.getInt("KEY_VISIT_MODE");

        // boolean value defines that Visit UI should be switched on a single Visit screen
        mShowSingle = mStartFromTarget && !Preferences.getObj().B_DENY_WORK_WITHOUT_GPS.get();
        LOG.debug("Start from target activity: " + mStartFromTarget);

        // On recreation the model is taken from BizModel.getActive() instead of being rebuilt, and
        // the GPS, BLE-dialog and saving flags come back from the bundle.
        if (savedInstanceState != null) {
            LOG.debug("Load active visit data");
            mBizModel = BizModel.getActive();
            mGotGpsResult = savedInstanceState.getBoolean(KEY_GOT_GPS_RESULT);
            mGotGpsFinish = savedInstanceState.getBoolean(KEY_GOT_GPS_FINISH);
            mCheckGps = savedInstanceState.getBoolean(KEY_CHECK_GPS);
            mIsBLEDialogVisible = savedInstanceState.getBoolean(KEY_BLE_DIALOG_VISIBILITY);
            mIsSaving = savedInstanceState.getBoolean(KEY_SAVING);
        } else {
            if (mStartFromTarget) {
                mBizModel = BizModel.getActive();

            } else {
                // Mode 1 creates the visit and clears the outlet's stored activity state, mode 2
                // loads it and prepares that state; both then initialise image content keyed by
                // the visit's olCardId, while mode 3 only restores the model.
                switch (mVisitMode) {
                    case 1: {
                        LOG.debug("Create new visit. routeId: " + routeId + "; outletId: " + outletId);
                        mBizModel = BizModel.create(routeId, outletId, null);
                        ActivityStateUtils.clearActivityState(outletId);
                        DbContentFiles.initVisitImagesContent(String.valueOf(getBizModel().getVisit().getOlCardId()));
                        break;
                    }

                    case 2: {
                        LOG.debug("Edit visit. outletId: " + outletId);
                        mBizModel = BizModel.get(outletId);
                        ActivityStateUtils.prepareActivityState(outletId);
                        DbContentFiles.initVisitImagesContent(String.valueOf(getBizModel().getVisit().getOlCardId()));
                        break;
                    }

                    case 3: {
                        LOG.debug("Restore visit");
                        mBizModel = BizModel.restore();
                        break;
                    }
                }
            }
        }
        // While a save or cancel task is still running, setup is skipped; the recreated activity
        // only waits for that task to dismiss the progress dialog and finish it.
        if (!mIsSaving) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
            // The fragment manager reattaches the fragment after recreation, so a new one is added
            // only when none is in the frame; the same extras Bundle gains olCardId and mode as
            // its arguments.
            if (fragment == null) {
                Fragment frg = new VisitPrefFragment();
                extras.putLong("KEY_OLCARD_ID", mBizModel.getVisit().getOlCardId());
                extras.putInt("KEY_VISIT_MODE", mVisitMode);
                frg.setArguments(extras);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, frg, "VisitPrefFragmentTag").commit();
            }

            // The non-short-circuit & still yields true only when both preferences are true.
            mEnforceGpsLock = Preferences.getObj().getEnforceVisitCoordinates() & Preferences.getObj().getUseGPS();

            // The GPS check runs once, on first creation, and not in single-screen mode; after
            // recreation the restored flags carry its outcome.
            if (savedInstanceState == null) {
                if (!mShowSingle) {
                    checkGPS();
                }
            }

            // Time tracking is tied to the visit's olCardId and only for visits opened here;
            // CancelTask later cancels this sneak.
            if (!mStartFromTarget) {
                if (mBizModel.getVisit() != null) {
                    TimeKeeperConfig.getInstance().setSneakType(
                            TimeKeeperConfig.TIME_KEEPER_VISIT, new Object[]{mBizModel.getVisit().getOlCardId()});
                    mTimeSneak = (TimeSneakVisit) TimeKeeperConfig.getInstance().getSneak();
                    mTimeSneak.saveInitialVisitSneak();
                }
            }

            // Shows the BLE warning again if it was open when the activity was recreated.
            if (mIsBLEDialogVisible) {
                showUnsupportedDialog();
            }


            // BLE scanning starts only on first creation, when an inventory period exists for the
            // visit, BLE is enabled in preferences and the outlet's inventory type is every-visit.
            if (!mStartFromTarget && savedInstanceState == null) {
                if (DbInventorization.getCurrentInventoryPeriodIdForCurrentVisit() != null) {
                    if (Preferences.getObj().getUseBLE() && DbInventorization.getInventoryType(outletId) == DbInventorization.TYPE_EVERY_VISIT) {
                        initBLE();
                    }
                }
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onActivityResult runs before the activity resumes, so a declined Bluetooth prompt is
        // acted on here by cancelling the visit; the flag is reset so this happens once.
        onDismissClick(mBLEInitCanceled);
        mBLEInitCanceled = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the GPS, BLE-dialog and saving flags, which onCreateActivity reads back when the
        // bundle is present.
        outState.putBoolean(KEY_GOT_GPS_RESULT, mGotGpsResult);
        outState.putBoolean(KEY_GOT_GPS_FINISH, mGotGpsFinish);
        outState.putBoolean(KEY_CHECK_GPS, mCheckGps);
        outState.putBoolean(KEY_BLE_DIALOG_VISIBILITY, mIsBLEDialogVisible);
        outState.putBoolean(KEY_SAVING, mIsSaving);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The plain save item is always added; visits started from the target screen get only it
        // plus the photo and report items.
        mSaveMenuItem = menu.add(Menu.NONE, R.id.ab_action_bar_save, Menu.NONE, R.string.visit_pref_menu_save)
                .setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(mSaveMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        if (!mStartFromTarget) {
            // The save-or-draft submenu appears only in B_MARS_MODE and when the outlet has no
            // unsynced visit.
            if (Preferences.getObj().B_MARS_MODE.get() && !DbBizVisit.existNotSyncedVisit(mBizModel.getVisit().getOutletId())) {
                SubMenu subMenu = menu.addSubMenu(Menu.NONE, SAVE_SUBMENU_KEY, Menu.NONE, R.string.target_activity_menu_save_visit).setIcon(R.drawable._ic_ab_done);
                subMenu.add(Menu.NONE, R.id.ab_action_bar_save, Menu.NONE, R.string.target_activity_menu_save_visit);
                subMenu.add(Menu.NONE, R.id.ab_action_bar_save_as_draft, Menu.NONE, R.string.target_activity_menu_save_visit_as_draft);

                mSaveSubMenu = menu.findItem(SAVE_SUBMENU_KEY);
                MenuItemCompat.setShowAsAction(mSaveSubMenu, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
            }

            mSaveSendMenuItem = menu.add(Menu.NONE, R.id.visit_action_bar_save_and_send, Menu.NONE, R.string.target_activity_menu_save_visit_and_send)
                    .setIcon(R.drawable._ic_ab_send_report);
            MenuItemCompat.setShowAsAction(mSaveSendMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }

        MenuItem menuItem = menu.add(Menu.NONE, R.id.visit_action_bar_photo, Menu.NONE, R.string.label_visit_photo)
                .setIcon(R.drawable._ic_ab_took_photo);
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        menuItem = menu.add(Menu.NONE, R.id.visit_action_bar_report, Menu.NONE, R.string.label_reports)
                .setIcon(R.drawable._ic_ab_html_report);
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // Applies the GPS-based visibility at once, as the items did not exist before this call.
        updateState();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Save, draft and save-and-send all go through performSave as (false,false), (false,true)
        // and (true,false).
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.ab_action_bar_save:
                performSave(false, false);
                break;
            case R.id.ab_action_bar_save_as_draft:
                performSave(false, true);
                break;
            case R.id.visit_action_bar_photo: {
                Intent intent = new Intent(this, NewVisitPhotoActivity.class);
                intent.putExtra("olCardId", getBizModel().getVisit().getOlCardId());
                // Limits are passed as a pair: maximum photos at visit start, then at visit end.
                int[] photosLimits = {Preferences.getObj().getMaxCountOfPhotosOnVisitStart(), Preferences.getObj().getMaxCountOfPhotosOnVisitEnd()};
                intent.putExtra("PhotoOfTheVisitLimits", photosLimits);
                startActivity(intent);
                break;
            }
            case R.id.visit_action_bar_report: {
                Intent intent = new Intent(this, ReportActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.visit_action_bar_save_and_send:
                performSave(true, false);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected boolean onBackPress() {
        // A visit opened here is never left directly: the dialog asks first and its answer returns
        // through onDismissClick; from the target screen the base back handling applies.
        if (!mStartFromTarget) {
            DismissDialog dissmissDialog = DismissDialog.newInstance();
            dissmissDialog.setVisitMode(mVisitMode);
            dissmissDialog.show(getSupportFragmentManager(), DIALOG_TAG_DISMISS_VISIT);
            return false;
        } else {
            return super.onBackPress();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Bluetooth prompt is handled; accepting starts the scan, declining is deferred
        // to onPostResume.
        if (requestCode == ENABLE_BT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                startBLEScan();
            } else {
                mBLEInitCanceled = true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static only if it still points here, so destroying an old instance after
        // recreation does not drop the newer one.
        if (sActiveInstance == this) {
            sActiveInstance = null;
        }
        // Unbinds only if onServiceConnected marked the binding as live.
        if (mBLEServiceIsBinded) {
            unbindService(mBLEServiceConnection);
            mBLEServiceIsBinded = false;
        }
    }

    /**
     * false does nothing; true cancels the visit in CancelTask, which finishes the activity, and
     * stops the BLE service.
     */
    public void onDismissClick(boolean dismiss) {
        if (dismiss) {
            BizVisit bizVisit = mBizModel.getVisit();
            long olCardId = bizVisit.getOlCardId();
            long outletId = bizVisit.getOutletId();
            new CancelTask().execute(olCardId, outletId);

            stopBLEService();
        }
    }

    /**
     * Fails only when the visit type is both shown and required and no type is chosen (id 0); the
     * fragment, if present, is asked to flag its spinner.
     */
    private boolean isOrderTypeCorrect() {
        if (Preferences.getObj().getShowVisitType() && Preferences.getObj().getIsVisitTypeRequired()) {
            if (getBizModel().getVisit().getVisitTypeId() == 0) {
                Fragment frg = getSupportFragmentManager().findFragmentByTag("VisitPrefFragmentTag");
                if (frg != null) {
                    ((VisitPrefFragment) frg).checkVisitTypeSpinnerState();
                }
                return false;
            }
        }
        return true;
    }

    /**
     * From the target screen a valid visit just finishes. Otherwise an inaccessible visit is saved
     * at once, with send and draft encoded as 1L or 0L for SaveTask; an accessible one opens
     * TargetActivity with this intent and its extras.
     */
    private void performSave(boolean send, boolean draft) {
        if (mStartFromTarget) {
            // The && stops at the first failing check, so only that check shows its prompt; the
            // two branches run the checks in opposite order.
            if (isOrderTypeCorrect() && validateGpsStatus()) {
                finish();
            }
        } else {
            BizVisit bizVisit = mBizModel.getVisit();
            if (bizVisit.isInaccessible()) {
                long olCardId = bizVisit.getOlCardId();
                long outletId = bizVisit.getOutletId();
                new SaveTask().execute(olCardId, outletId, send ? 1L : 0L, draft ? 1L : 0L);

                stopBLEService();

            } else if (validateGpsStatus() && isOrderTypeCorrect()) {
                Intent intent = getIntent();
                intent.setClass(this, TargetActivity.class);
                // FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to
                // TargetActivity, so the result set there reaches the original caller.
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void updateState() {
        // gpsLock holds when enforcement is on and GPS finished without a result. Example:
        // enforcement on, any positive timeout, finished true, result false gives gpsLock true and
        // lockSaveBtn false, so save-and-send is hidden and plain save shows only for an
        // inaccessible visit.
        boolean gpsLock = mEnforceGpsLock && mGotGpsFinish && !mGotGpsResult;
        boolean lockSaveBtn = true;
        if (mEnforceGpsLock && Preferences.getObj().getOnVisitStartGPSTimeout() > 0) {
            lockSaveBtn = mGotGpsFinish && mGotGpsResult;
        }

        if (mSaveSendMenuItem != null) {
            mSaveSendMenuItem.setVisible(Preferences.getObj().B_ENABLE_FAST_SYNC.get()
                    && mBizModel.getVisit().isInaccessible() && !gpsLock);
        }

        // An inaccessible visit can always be saved, whatever the GPS state.
        boolean showSaveItem = lockSaveBtn || mBizModel.getVisit().isInaccessible();

        // With the submenu present, an inaccessible visit shows only the submenu and the plain
        // item is hidden; otherwise the plain item follows showSaveItem.
        if (mSaveSubMenu != null) {
            boolean isVisitInAccessible = mBizModel.getVisit().isInaccessible();
            mSaveSubMenu.setVisible(isVisitInAccessible);
            mSaveMenuItem.setVisible(!isVisitInAccessible && showSaveItem);
        } else if (mSaveMenuItem != null) {
            mSaveMenuItem.setVisible(showSaveItem);
        }
    }

    public BizModel getBizModel() {
        return mBizModel;
    }

    /**
     * Returns the instance a finishing task should act on: the live instance if it was recreated
     * with mIsSaving restored to true, otherwise this one.
     */
    private VisitPrefActivity getSavingInstance() {
        VisitPrefActivity active = sActiveInstance;
        return (active != null && active.mIsSaving) ? active : this;
    }

    /**
     * Blocks only when all five hold: GPS in use, work without GPS denied, location provider off,
     * no earlier coordinates for the visit, and a positive timeout; it then reruns checkGPS so the
     * user is prompted again.
     */
    private boolean validateGpsStatus() {
        if (mShowSingle) {
            return true;
        }

        long olCardID = mBizModel.getVisit().getOlCardId();
        if (Preferences.getObj().getUseGPS() && Preferences.getObj().B_DENY_WORK_WITHOUT_GPS.get()
                && !VisitCoordinatesService.isProviderEnabled()
                && !OutletCardGPSDBUnit.checkPreviousGPS(olCardID)
                && (Preferences.getObj().getOnVisitStartGPSTimeout() > 0)) {
            checkGPS();
            return false;
        }

        return true;
    }

    /**
     * Does nothing unless GPS is used. Without earlier coordinates, a positive timeout either
     * enforces them through the dialog or requests them in the background.
     */
    private void checkGPS() {
        final long olCardId = mBizModel.getVisit().getOlCardId();
        final long outletId = mBizModel.getVisit().getOutletId();

        if (Preferences.getObj().getUseGPS()) {
            if (!OutletCardGPSDBUnit.checkPreviousGPS(olCardId)) {
                mGotGpsResult = true;
                if (Preferences.getObj().getOnVisitStartGPSTimeout() > 0) {
                    if (Preferences.getObj().getEnforceVisitCoordinates()) {
                        enforceGPS(olCardId, outletId);
                    } else {
                        runGPS(olCardId);
                    }
                }
            } else if (!Preferences.getObj().getEnforceVisitCoordinates() ||
                    (OutletCardGPSDBUnit.checkPreviousGPS(olCardId)
                            && DataProxy.getDistance(olCardId, outletId) <= DataProxy.getOutletMaxInaccuracy(outletId))) {
                mEnforceGpsLock = false;
            }
        }
    }

    /**
     * Requests visit-start coordinates on a background thread; the result is not reported back
     * through the GPS flags.
     */
    private void runGPS(final long olCardId) {
        VisitCoordinatesService.performOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                VisitCoordinatesService.getInstance(VisitPrefActivity.this).requestOnVisitStart(VisitPrefActivity.this, olCardId);
            }
        });
    }

    /**
     * With zero maximum inaccuracy and zero remoteness, no measurement is made: outlet coordinates
     * are copied to the visit and both flags set, so saving is unlocked at once.
     */
    private void enforceGPS(final long olCardId, final long outletId) {
        //If we have 0 max inaccuracy then we just copy coordinates from outlet card to visit
        if ((DataProxy.getOutletMaxInaccuracy(outletId) == 0) && (Preferences.getObj().I_OUTLET_REMOTENESS.get() == 0)) {
            DataProxy.copyOutletCoordToVisit(olCardId, false);
            this.mGotGpsResult = true;
            this.mGotGpsFinish = true;
        } else {
            // After recreation the existing dialog is found by tag and reused; its callbacks are
            // set again so they update this instance, and show is called only for a new dialog.
            if (!mGotGpsFinish) {
                androidx.fragment.app.Fragment frg = getDialogFragmentManager().findFragmentByTag(DIALOG_TAG_GPS_PROGRESS);
                VisCoordDialog gpsDialog;
                if (frg == null) { //защита от пересоздания самого окна
                    gpsDialog = VisCoordDialog.newInstance(olCardId, outletId, null, false);
                } else {
                    gpsDialog = (VisCoordDialog) frg;
                }

                // Exit and finish are handled alike: the success value becomes the result, the GPS
                // step is marked finished, and the menu is refreshed.
                gpsDialog.setOnExitCallback(new VisCoordDialog.OnExitCallback() {
                    @Override
                    public void onExit(boolean successful) {
                        mGotGpsResult = successful;
                        mGotGpsFinish = true;
                        updateState();
                    }
                });
                gpsDialog.setOnFinishCallback(new VisCoordDialog.OnFinishCallback() {
                    @Override
                    public void onFinish(boolean successful) {
                        mGotGpsResult = successful;
                        mGotGpsFinish = true;
                        updateState();
                    }
                });
                if (frg == null) {
                    gpsDialog.show(getDialogFragmentManager(), DIALOG_TAG_GPS_PROGRESS);
                }
            }
        }
    }

    /**
     * Without BLE support the warning dialog is shown; with a missing or disabled adapter the
     * system prompt is launched and handled in onActivityResult; otherwise scanning starts at
     * once.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initBLE() {
        if (BluetoothLEUtils.isBLESupport()) {
            BluetoothManager bm = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bm.getAdapter();
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_CODE);
            } else {
                startBLEScan();
            }
        } else {
            showUnsupportedDialog();
        }
    }

    /**
     * The flag is set after showing and cleared on dismiss, so the saved state records whether to
     * show the dialog again after recreation.
     */
    private void showUnsupportedDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.msg_unsupported_feature_ble)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mIsBLEDialogVisible = false;
                    }
                })
                .create()
                .show();
        mIsBLEDialogVisible = true;
    }

    /**
     * The service is both started and bound, so it keeps running after unbinding until
     * stopBLEService stops it; the binding supplies the Messenger used in onServiceConnected.
     */
    private void startBLEScan() {
        Intent intent = new Intent(this, BluetoothLEService.class);
        startService(intent);
        bindService(intent, mBLEServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * On connection a single message with code 3 is sent through a Messenger; if sending fails the
     * binding is released and marked as not bound.
     */
    private ServiceConnection mBLEServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBLEServiceIsBinded = true;
            Messenger mesService = new Messenger(service);
            Message msgSend = Message.obtain(null, 3);
            if (msgSend != null) {
                try {
                    mesService.send(msgSend);
                } catch (RemoteException e) {
                    mBLEServiceIsBinded = false;
                    unbindService(mBLEServiceConnection);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBLEServiceIsBinded = false;
            LOG.debug("Error connecting to BluetoothLEService");
        }
    };

    /** VisCoordDialog and VisitProgressDialog are AndroidX; this support-library activity cannot host them (old chain only). */
    private androidx.fragment.app.FragmentManager getDialogFragmentManager() {
        return ((androidx.fragment.app.FragmentActivity) (Object) this).getSupportFragmentManager();
    }

    /**
     * Confirms leaving the visit; mode 2 selects the edit-cancel text, any other mode the
     * visit-cancel text.
     */
    public static class DismissDialog extends DialogFragment {
        private int mVisitMode = 0;

        public void setVisitMode(int visitMode) {
            this.mVisitMode = visitMode;
        }

        public static DismissDialog newInstance() {
            DismissDialog dialog = new DismissDialog();
            // Not cancelable, so the dialog closes only through its Yes or No buttons.
            dialog.setCancelable(false);
            return dialog;
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Both buttons cast the host to VisitPrefActivity, so this dialog must be shown from
            // that activity.
            return new AlertDialog.Builder(getActivity())
                    .setMessage(mVisitMode == 2 ? R.string.target_activity_visit_cancel_edit_message
                            : R.string.target_activity_visit_cancel_message)
                    .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((VisitPrefActivity) getActivity()).onDismissClick(true);
                        }
                    })
                    .setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((VisitPrefActivity) getActivity()).onDismissClick(false);
                        }
                    })
                    .create();
        }
    }

    /**
     * Stops the scanning service started in startBLEScan; a bound connection is released
     * separately in onDestroy.
     */
    private void stopBLEService() {
        Intent intent = new Intent(VisitPrefActivity.this, BluetoothLEService.class);
        stopService(intent);
    }

    @WorkerThread
    private class CancelTask extends AsyncTask<Long, Void, Void> {

        @Override
        protected void onPostExecute(Void aVoid) {
            VisitPrefActivity activity = getSavingInstance();
            // Both flags are cleared because the instance that started the task may differ from
            // the one now shown.
            mIsSaving = false;
            activity.mIsSaving = false;
            androidx.fragment.app.Fragment frg = activity.getDialogFragmentManager().findFragmentByTag(DIALOG_TAG_PROGRESS);
            if (frg != null) {
                ((VisitProgressDialog) frg).dismiss();
            }
            activity.finish();
        }

        @Override
        protected void onPreExecute() {
            mIsSaving = true;
            VisitProgressDialog dialog = VisitProgressDialog.newInstance(R.string.target_activity_progress_title_cancel);
            dialog.show(getDialogFragmentManager(), DIALOG_TAG_PROGRESS);
        }

        @Override
        protected Void doInBackground(Long... params) {
            // Expects exactly olCardId then outletId, as onDismissClick passes them.
            long olCardId = params[0];
            long outletId = params[1];

            LOG.debug(String.format("Cancel visit. olCardId: %d; outletId: %d", olCardId, outletId));

            BizController controller = new BizController(outletId);
            SharedPrefsHlpr.remove("last_shown_dialog_id" + olCardId);

            controller.cancel(olCardId, false);

            mTimeSneak.cancelVisitSneak();
            TimeKeeperConfig.getInstance().destroy();
            return null;
        }
    }

    @WorkerThread
    private class SaveTask extends AsyncTask<Long, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            VisitPrefActivity activity = getSavingInstance();
            mIsSaving = false;
            activity.mIsSaving = false;
            androidx.fragment.app.Fragment frg = activity.getDialogFragmentManager().findFragmentByTag(DIALOG_TAG_PROGRESS);
            if (frg != null) {
                ((VisitProgressDialog) frg).dismiss();
            }

            // RESULT_OK tells the caller the visit was saved; CancelTask finishes without setting
            // a result.
            activity.setResult(RESULT_OK);
            activity.finish();
        }

        @Override
        protected void onPreExecute() {
            mIsSaving = true;
            VisitProgressDialog dialog = VisitProgressDialog.newInstance(R.string.target_activity_progress_title_save);
            dialog.show(getDialogFragmentManager(), DIALOG_TAG_PROGRESS);
        }

        @Override
        protected Void doInBackground(Long... params) {
            long olCardId = params[0];
            long outletId = params[1];
            boolean send = (params[2] == 1L);
            boolean draft = (params[3] == 1L);

            LOG.debug(String.format("Save visit. olCardId: %d; outletId: %d", olCardId, outletId));

            BizController controller = new BizController(outletId);
            controller.save(olCardId, draft, false);

            if (send) {
                BizFastSync.startFastSync(VisitPrefActivity.this, olCardId);
            }
            return null;
        }
    }
}
