/*
 * Runs the screen that hosts a store visit: a flipper of pages with Prev/Next buttons, plus the
 * steps to save, save-and-send or cancel the visit. Page movement goes through VisitNavigator, and
 * the current page can veto hiding through onViewHide, so each move, save and back press asks it
 * first. A GPS gate (mLockWithoutVisitCoord) keeps Next hidden until visit coordinates pass the
 * checks in setupGPS and handleKFU. The outlet's BLE beacon scan is also started here. Saving and
 * cancelling run off the UI thread under a shared progress dialog, then finish the host activity.
 * The host's RESULT_OK is set only after a save.
 */
package com.solroren.sw.SWE.activity_model;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.BaseActionBarFrAct;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.SWE.biz.order.OrderRemover;
import com.solroren.sw.SWE.biz.ordering.OutletRecommendWorksetOperations;
import com.solroren.sw.SWE.biz.pricing.PricingContracts;
import com.solroren.sw.SWE.bluetooth_le.scan_service.BluetoothLEService;
import com.solroren.sw.SWE.bluetooth_le.utils.BluetoothLEUtils;
import com.solroren.sw.SWE.content.db.DbContentFiles;
import com.solroren.sw.SWE.core.AbsModel;
import com.solroren.sw.SWE.core.AbsVisitModel;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.db.units.Order.DbOrders;
import com.solroren.sw.SWE.db.units.Pricing.DbOutletContract;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.dialogs.progress.TimeCounterProgressDialogFragmentExt;
import com.solroren.sw.SWE.dialogs.visCoord.VisCoordDialog;
import com.solroren.sw.SWE.dialogs.visCoord.db.DataProxy;
import com.solroren.sw.SWE.pos.inventorization.DbInventorization;
import com.solroren.sw.SWE.pos.local_pos.db.LocalPosWorksetOperations;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchResultsData;
import com.solroren.sw.SWE.scan_codes.db.ScannedCodesWorksetOpeartions;
import com.solroren.sw.SWE.services.gps.visit_cord.VisitCoordinatesService;
import com.solroren.sw.SWE.services.gps.visit_cord.db.OutletCardGPSDBUnit;
import com.solroren.sw.SWE.tax_monitor.TAXNumbersMonitor;
import com.solroren.sw.SWE.time_keeper.TimeKeeperConfig;
import com.solroren.sw.SWE.time_keeper.TimeSneakVisit;
import com.solroren.sw.SWE.visit.OrderingTime;
import com.solroren.sw.SWE.visit.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.document_pref.DocumentPrefActivityModel;
import com.solroren.sw.SWE.visit.journal.DocumentTemplatesActivity;
import com.solroren.sw.SWE.visit.journal.db.DbDocumentTemplates;
import com.solroren.sw.SWE.visit.navigation.pos.db.DbPosEquipment;
import com.solroren.sw.SWE.visit.order.db.DbEstimateOrder;
import com.solroren.sw.SWE.visit.order.db.block_reader.BlockReader;
import com.solroren.sw.SWE.visit.order_total.db.DBOrderTotalInfo;
import com.solroren.sw.SWE.visit.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.pre_order.db.DbPreOrder;
import com.solroren.sw.SWE.visit.price_cut.db.DbPriceCut;
import com.solroren.sw.SWE.visit.pricing.db.DbOutletBonuses;
import com.solroren.sw.SWE.visit.transactions.VisitNavigator;
import com.solroren.sw.SWE.visit.transactions.VisitValidator;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.SWE.visit.visit_pref.VisitPrefActivityModel;
import com.solroren.sw.SWE.widget.PageIndicator;
import com.solroren.sw.SWSync.FastSync;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.general.questionnaire.db.DbQResponses;

import java.lang.ref.WeakReference;

import org.apache.log4j.Logger;

import ra.dbengine.SqlCommand;
import ra.dbengine.interfaces.ChangeListener;

public class VisitFlipperActivityModel extends AbsVisitModel {

    private static final Logger LOG = Logger.getLogger(VisitFlipperActivityModel.class.getSimpleName());

    // Flag on visit recovering
    public static final String FLAG_VISIT_RECOVERING = "isVisitRecovering";

    public static final String FLAG_CREATE_NEW_VISIT = "createNewVisit";

    // Initialization variables
    public static final String VISIT_ROUTE_ID = "visitRouteId";
    public static final String VISIT_OUTLET_ID = "visitOutletId";
    public static final String OLCARD_ID = "olCardId";
    /**
     * The host intent extra read by saveVisit and CancelVisitTask, where -2 means no order, and
     * forwarded to DocumentTemplatesActivity by onSaveTemplateClick.
     */
    public static final String ORDER_NO = "orderNo";

    public static final String VISIT_TYPE_KEY = "visitType";

    // Flag to know that new document is made
    public static final String VISIT_NEW_DOCUMENT_LABEL_ENABLE = "visitNewDocumentLabel";

    // Flipper buttons
    private static final int FLIPPER_BUTTONS_UNLOCK_TIMEOUT = 300;

    /**
     * saveVisit refuses to save when the order total is at or above this value; it shows a warning
     * and returns NotSaved instead.
     */
    private static final double MAX_ORDER_SUM = 9.9999999999999E13;

    // BLE Search
    private final int ENABLE_BT_REQUEST_CODE = 33;

    /**
     * Built lazily by showMoockDialog and then reused, so repeated calls show the same dialog
     * instead of stacking new ones.
     */
    private AlertDialog mMockLocEnabled;
    /**
     * Kept so that CancelVisitTask.onPostExecute can dismiss a coordinate dialog that is still
     * open when the visit is cancelled.
     */
    private VisCoordDialog mVisCoordDialog;
    /**
     * Debounce flag for Prev/Next: moveNext and moveBack clear it, and mRunnable sets it back
     * after FLIPPER_BUTTONS_UNLOCK_TIMEOUT (300 ms), so rapid taps within that window are ignored.
     */
    private boolean mFlipperButtonsUnlocked = true;

    private Button mBtnNext, mBtnPrev;
    private TextView mGPSMark;
    private ImageView mGPSMarkerNoCoordinates;

    /**
     * Starts true only when the preferences both enforce visit coordinates and use GPS. While it
     * is true, canMoveNext always returns false, so Next stays hidden until setupGPS, handleKFU or
     * initGPS clears it.
     */
    private boolean mLockWithoutVisitCoord =
            Preferences.getObj().getEnforceVisitCoordinates() & Preferences.getObj().getUseGPS();

    /**
     * Every change of the lock immediately recomputes button visibility, so callers need no
     * separate refresh.
     */
    private void setLockWithoutVisitCoord(boolean state) {
        mLockWithoutVisitCoord = state;
        refreshNextPrevButtons();
    }

    /**
     * Created on the thread that builds the model (the UI thread), so the save threads use it to
     * post their results back to the UI.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mFlipperButtonsUnlocked = true;
        }
    };

    /**
     * setGpsMark switches from whole metres to kilometres with one decimal at this distance.
     */
    private static final int TEN_KILOMETERS = 10000;
    private static final int METERS_PER_ONE_KILOMETER = 1000;

    /**
     * Null until postInflatingInit builds it; refreshNextPrevButtons checks for that, but most
     * other methods assume it already exists.
     */
    private VisitNavigator mNavigator = null;

    /**
     * Single shared progress dialog. showProgressDialog creates it only when it is null, and
     * hideProgressDialog cancels it and nulls it.
     */
    private TimeCounterProgressDialogFragmentExt mProgressDialog;

    /**
     * Only set in init for transactions other than ordering view, so it stays null in that mode;
     * CancelVisitTask null-checks it.
     */
    private TimeSneakVisit mSneak = null;

    private FrameLayout mPageContainer;

    /**
     * At most one is registered at a time. setupGPS replaces it, and onDestroy unregisters it.
     */
    private GPSOutletContentObserver mGPSOutletContentObserver = null;

    /**
     * Tag attached to the no-op update in FastSyncListener.Finish, so listeners registered on that
     * table tag are told something changed.
     */
    private static final String[] sNOTIFY_CHANGE_TAG = {"tblOutletCardH"};

    private static final String sDUMMY_QUERY = "UPDATE tblMobileModuleUser SET prefix=prefix";

    /**
     * The last visibilities pushed to the buttons; calculateIndicatorState reads them to pick the
     * page indicator state.
     */
    private boolean mCanMovePrev = false;
    private boolean mCanMoveNext = false;

    /**
     * Handed to VisitNavigator; each page change reported through it recomputes Prev/Next
     * visibility.
     */
    private PageChangeCallBack mPageChangeCallBack = new PageChangeCallBack() {
        @Override
        public void onChanged() {
            refreshNextPrevButtons();
        }
    };


    /**
     * Once bound to BluetoothLEService, sends it a single MSG_START_SCAN message through a
     * Messenger wrapped around the returned binder.
     */
    private ServiceConnection mBLEServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Messenger messenger = new Messenger(service);
            Message msg = Message.obtain(null, BluetoothLEService.MSG_START_SCAN);
            if (msg != null) {
                try {
                    messenger.send(msg);
                } catch (RemoteException e) {
                    // If the message cannot be delivered, the binding is dropped. The service
                    // itself was started with startService, so it keeps running until
                    // stopBLEService.
                    getHostActivity().unbindService(mBLEServiceConnection);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LOG.debug("Error connecting to BluetoothLEService");
        }
    };

    /**
     * Hides the button entirely (GONE) rather than disabling it, and stores the flag for the page
     * indicator.
     */
    public void setCanMovePrev(boolean canMovePrev) {
        mCanMovePrev = canMovePrev;
        mBtnPrev.setVisibility(mCanMovePrev ? View.VISIBLE : View.GONE);
    }

    public void setCanMoveNext(boolean canMoveNext) {
        mCanMoveNext = canMoveNext;
        mBtnNext.setVisibility(mCanMoveNext ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing before postInflatingInit has created the navigator, because both checks below
     * query it.
     */
    public void refreshNextPrevButtons() {
        if (mNavigator != null) {
            setCanMovePrev(canMovePrev());
            setCanMoveNext(canMoveNext());
        }
    }

    /**
     * Besides answering whether Next is allowed, this also sets Save and Save&Send in the current
     * page's action bar. Those show only on the last screen and never in ordering view, and
     * Save&Send also needs fast sync enabled.
     */
    private boolean canMoveNext() {
        boolean canMove;
        if (mLockWithoutVisitCoord) {
            AbsVisitModel visitModel = mNavigator.getCurrentModel();
            // True unless the navigator has no next page and the current page reports itself as
            // its last screen; so a page with inner screens still counts as having more.
            boolean hasMoreScreens = !(!mNavigator.hasNext() && mNavigator.getCurrentModel().isLastScreen());

            // While locked, Save and Save&Send still follow the last-screen rule, even though Next
            // itself is forced off below.
            boolean buttonEnabled = getCurrentTransaction() != eTransactions.eOrderingView && !hasMoreScreens;
            visitModel.getActionBar().setSaveVisibility(buttonEnabled);
            visitModel.getActionBar().setSaveAndSendVisibility(Preferences.getObj().B_ENABLE_FAST_SYNC.get() && buttonEnabled);

            // moving forward stays locked until visit coordinates are received
            canMove = false;
        } else {
            AbsVisitModel visitModel = mNavigator.getCurrentModel();
            // Example: on the final page with hasNext false and isLastScreen true, canMove is
            // false, so Next hides and Save shows, unless the transaction is ordering view.
            canMove = !(!mNavigator.hasNext() && mNavigator.getCurrentModel().isLastScreen());
            // Unlike the locked branch, this one tolerates a missing current model; the canMove
            // expression above still dereferences it.
            if(visitModel != null) {
                boolean buttonEnabled = getCurrentTransaction() != eTransactions.eOrderingView && !canMove;
                visitModel.getActionBar().setSaveVisibility(buttonEnabled);
                visitModel.getActionBar().setSaveAndSendVisibility(Preferences.getObj().B_ENABLE_FAST_SYNC.get() && buttonEnabled);
            }
        }
        return canMove;
    }

    /**
     * Prev depends only on the navigator; the GPS lock never blocks moving back.
     */
    private boolean canMovePrev() {
        return mNavigator.hasPrev();
    }

    /**
     * Saves from any page once the current page accepts being hidden. The work runs on a worker
     * thread, and the outcome returns to the UI through mHandler.
     */
    @Override
    public void onSaveClick() {
        // Direction 0 tells the page this hide is for a save rather than a page move; if the page
        // refuses, nothing is saved.
        if (notifyViewHide(0)) {
            showProgressDialog(R.string.msg_save_visit_progress);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // saveVisit touches the database and can take time, hence the worker thread.
                    // waitTimeEnd then blocks this worker, not the UI, until the progress dialog's
                    // own timing ends.
                    final SaveStatus saved = saveVisit();
                    mProgressDialog.waitTimeEnd();
                    mHandler.post(new SaveVisitRunnable(saved) {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            // Both Saved and OlNotAccessable close the visit. NotSaved (order
                            // total too large) leaves the screen open with the warning that
                            // saveVisit posted.
                            if (mSaveStatus != SaveStatus.NotSaved) {
                                final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        getHostActivity().setResult(Activity.RESULT_OK);
                                        getHostActivity().finish();
                                        //at the end of the visit set this flag
                                        sIsCameraAvailable = false;
                                    }
                                };

                                // Auto-dismissing message (3000 is passed as its time); its
                                // dismiss listener sets RESULT_OK and finishes the host activity.
                                MessageDialog saveDialog = new MessageDialog(getHostActivity(),
                                        3000,
                                        R.string.msg_data_save);
                                saveDialog.setOnDismissListener(dismissListener);
                                saveDialog.show();
                            }
                        }
                    });
                }
            });
            thread.start();
        }
    }

    @Override
    public void onSaveAndSendClick() {
        // Same flow as onSaveClick, with direction -2 for save-and-send. After a successful save
        // it hands over to FastSync instead of finishing directly; FastSyncListener finishes the
        // activity later.
        if (notifyViewHide(-2)) {
            showProgressDialog(R.string.msg_save_visit_progress);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final SaveStatus saved = saveVisit();
                    mProgressDialog.waitTimeEnd();
                    mHandler.post(new SaveVisitRunnable(saved) {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            if (mSaveStatus != SaveStatus.NotSaved) {
                                try {
                                    // Any exception from creating FastSync is only printed. The
                                    // activity then stays open with the visit already saved.
                                    FastSync.IListener fastSyncListener = new FastSyncListener();
                                    new FastSync(getHostActivity().getApplicationContext(), fastSyncListener);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });
            thread.start();
        }
    }

    /**
     * Opens the document templates screen for the current order and outlet without leaving the
     * visit.
     */
    @Override
    public void onSaveTemplateClick() {
        Intent intent = new Intent(getHostActivity(), DocumentTemplatesActivity.class);
        intent.putExtra(ORDER_NO, mOrder.getOrderNo());
        intent.putExtra("OUTLET_ID", mVisit.getOutletId());
        getHostActivity().startActivity(intent);
    }

    /**
     * Drives the FastSync run that follows save-and-send. Dismissing saveDialog is what finishes
     * the activity with RESULT_OK, so whichever of Started or Finish dismisses it first closes the
     * visit screen.
     */
    private class FastSyncListener implements FastSync.IListener {
        FastSync fs;
        /**
         * Overriding cancel with an empty body means back or outside taps cannot dismiss it; only
         * the explicit dismiss calls below can.
         */
        MessageDialog saveDialog = new MessageDialog(getHostActivity()) {
            @Override
            public void cancel() {
            } // just prohibit canceling
        };

        /**
         * Shared by saveDialog and the fallback dialog in showCannotStart, so every path out of
         * fast sync finishes the host with RESULT_OK.
         */
        final DialogInterface.OnDismissListener fastSyncDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getHostActivity().setResult(Activity.RESULT_OK);
                getHostActivity().finish();
                //at the end of the visit set this flag
                sIsCameraAvailable = false;
            }
        };

        /**
         * Fallback when the sync service cannot start: still reports the data as saved and closes
         * the visit, and also posts an error notification. Relies on fs having been set in
         * onCreate.
         */
        private void showCannotStart() {
            MessageDialog saveDialog = new MessageDialog(getHostActivity(), 3000, R.string.msg_data_save);
            saveDialog.setOnDismissListener(fastSyncDismissListener);
            saveDialog.show();

            FastSync.Notification.ShowError(fs.getContext(), fs.getContext().getString(R.string.msg_fast_sync_start_service_error));
        }

        /**
         * Receives the FastSync instance and stores it in fs before StartSync, because
         * showCannotStart and Finish read the context from it.
         */
        @Override
        public void onCreate(FastSync fs) {
            saveDialog.setMessage(R.string.msg_data_save);
            saveDialog.setOnDismissListener(fastSyncDismissListener);
            saveDialog.setCancelable(false);
            saveDialog.setCanceledOnTouchOutside(false);
            this.fs = fs;
            try {
                // The sync is started for this visit's olCardId. A false result or an exception
                // both fall back to showCannotStart.
                if (fs.StartSync(mVisit.getOlCardId())) {
                    LOG.debug("Fast sync service started");
                    synchronized (saveDialog) {
                        saveDialog.show();
                    }
                } else {
                    showCannotStart();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showCannotStart();
            }
        }

        /**
         * Called with null on success or with an error text. The UI work is posted to the UI
         * thread, and on success the TAX numbers monitor is started and checked.
         */
        @Override
        public void Finish(final String errorMsg) {
            synchronized (saveDialog) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        if (saveDialog.isShowing()) {
                            saveDialog.dismiss();
                        }

                        final Context ctx = fs.getContext();
                        FastSync.Notification.hide(ctx);
                        if (errorMsg != null) {
                            LOG.debug("Fast sync finish: " + errorMsg);
                            FastSync.Notification.ShowError(ctx, errorMsg);
                        } else {
                            TAXNumbersMonitor.start(ctx);
                            TAXNumbersMonitor.checkForNewNumbers(ctx);
                        }
                    }
                });
                // The no-op update (prefix=prefix) is sent with the tblOutletCardH tag only so
                // that listeners on that tag refresh after sync.
                DbEngineProvider.getDbEngine().execute(new SqlCommand(sDUMMY_QUERY, sNOTIFY_CHANGE_TAG));
            }
        }

        /**
         * Dismissing the non-cancelable dialog here triggers fastSyncDismissListener, so the visit
         * screen closes once the sync has started and does not wait for Finish.
         */
        @Override
        public void Started() {
            synchronized (saveDialog) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LOG.debug("Fast sync started");
                        if (saveDialog.isShowing()) {
                            saveDialog.dismiss();
                        }
                    }
                });
            }
        }

    }

    /**
     * Order matters: saveVisit compares ordinals, so only Saved ranks above OlNotAccessable.
     */
    private enum SaveStatus {
        NotSaved,
        OlNotAccessable,
        Saved
    }

    /**
     * Carries the status computed on the worker thread into the runnable that is posted to the UI
     * thread.
     */
    private abstract class SaveVisitRunnable implements Runnable {
        protected SaveStatus mSaveStatus;

        public SaveVisitRunnable(SaveStatus saveStatus) {
            mSaveStatus = saveStatus;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_visit_flipper;
    }

    /**
     * Ordering view is read-only here: back sets I_CURRENT_EDIT_DOCUMENT to 1 and leaves without
     * any save or cancel work. Other modes need the current page's consent and a confirmation.
     */
    @Override
    protected void onBackPressed() {
        if (getCurrentTransaction() == eTransactions.eOrderingView) {
            Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(1);
            getHostActivity().finish();
            //at the end of the visit set this flag
            sIsCameraAvailable = false;
        } else {
            if (mNavigator.getCurrentModel().isBackPressEnabled()) {
                showCancelVisitDialog();
            }
        }
    }

    @Override
    public boolean useBinding() {
        return false;
    }

    /**
     * Must run before the view is inflated. It prepares the visit model, resets the working tables
     * unless the visit is being recovered, and records the visit start time.
     */
    @Override
    public void init(final FragmentActivity context) {
        super.initVisitModel(context);
        refreshTables();

        // Ordering view gets no time-keeper entry, which is why mSneak can stay null.
        if (getCurrentTransaction() != eTransactions.eOrderingView) {
            TimeKeeperConfig.getInstance().setSneakType(TimeKeeperConfig.TIME_KEEPER_VISIT,
                    new Object[]{mVisit.getOlCardId()});
            mSneak = (TimeSneakVisit) TimeKeeperConfig.getInstance().getSneak();
            mSneak.saveInitialVisitSneak();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SalesWorksTracker.getInstance().sendEvent("VISIT", "START");
    }

    /**
     * If Bluetooth is off or has no adapter, the user is asked to enable it, and the answer
     * arrives in onActivityResult under ENABLE_BT_REQUEST_CODE. A device without BLE support only
     * gets a warning, and the visit continues.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initBLE() {
        if (BluetoothLEUtils.isBLESupport()) {
            BluetoothManager bluetoothManager = (BluetoothManager) getHostActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                getHostActivity().startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_CODE);
            } else {
                startBLEScan();
            }
        } else {
            // Non-cancelable, so the user has to acknowledge with OK.
            final MessageDialog warningDialog = new MessageDialog(getHostActivity());

            warningDialog.setTitle(R.string.c_msg_attention);
            warningDialog.setMessage(R.string.msg_unsupported_feature_ble);
            warningDialog.setOnButton(android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    warningDialog.dismiss();
                }
            });
            warningDialog.setCancelable(false);
            warningDialog.show();
        }
    }

    /**
     * Order editing and viewing skip the coordinate check and unlock Next at once; every other
     * transaction goes through setupGPS.
     */
    public void initGPS() {
        final eTransactions currentTransaction = getCurrentTransaction();
        if (currentTransaction == eTransactions.eOrderingEdit ||
                currentTransaction == eTransactions.eOrderingView) {
            setLockWithoutVisitCoord(false);
        } else {
            setupGPS(mVisit.getOlCardId());
        }
    }

    /**
     * Runs once the layout exists. It wires the buttons, creates the navigator (everything else
     * reads it), then optionally starts BLE, and GPS last, because its lock changes refresh
     * buttons through the navigator.
     */
    @Override
    public void postInflatingInit(View modelView) {
        mBtnPrev = (Button) modelView.findViewById(R.id.visit_navigator_btn_prev);
        mBtnNext = (Button) modelView.findViewById(R.id.visit_navigator_btn_next);
        mGPSMarkerNoCoordinates = (ImageView) modelView.findViewById(R.id.visit_navigator_gps_marker_no_coordinates);
        mGPSMark = (TextView) modelView.findViewById(R.id.visit_navigator_gps_mark);
        mPageContainer = (FrameLayout) modelView.findViewById(R.id.visit_flipper);
        mGPSMark.setText("----");
        mBtnPrev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moveBack();
            }
        });
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveNext();
            }
        });

        mNavigator = new VisitNavigator((BaseActionBarFrAct) getHostActivity(),
                getOutletId(),
                getCurrentTransaction(),
                mPageContainer,
                mPageChangeCallBack,
                mVisit.getOlCardId(),
                isCreateNewVisit());

        // BLE scanning starts only when enabled in preferences and the outlet has a POS beacon or
        // its inventory type is 3.
        if (Preferences.getObj().getUseBLE()) {
            if (DbInventorization.isPOSBeaconExists(mVisit.getOutletId()) ||
                    DbInventorization.getInventoryType(mVisit.getOutletId()) == 3) {
                initBLE();
            }
        }
        initGPS();
    }

    /**
     * Warns about mock locations. Yes opens developer settings, and No cancels the whole visit.
     */
    private void showMoockDialog() {
        if (mMockLocEnabled == null) {
            mMockLocEnabled = new AlertDialog.Builder(getHostActivity(), R.style._AlertDialogTheme)
                    .setTitle(R.string.label_disable_mock_location_warning)
                    .setMessage(R.string.label_disable_mock_location_message)
                    .setPositiveButton(R.string.label_yes, null)
                    .setNegativeButton(R.string.label_no, null)
                    .setCancelable(false)
                    .create();

            mMockLocEnabled.setCanceledOnTouchOutside(false);
            mMockLocEnabled.setCancelable(false);
            mMockLocEnabled.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    AlertDialog d = (AlertDialog) dialog;
                    d.setCancelable(false);

                    Button positiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
                    // Setting listeners on the buttons in onShow replaces AlertDialog's automatic
                    // dismissal, so Yes leaves the dialog open after the user returns from
                    // settings.
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent devSettings = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                            getHostActivity().startActivity(devSettings);
                        }
                    });

                    Button negativeButton = d.getButton(DialogInterface.BUTTON_NEGATIVE);
                    // Shows the progress dialog before cancelVisit because CancelVisitTask calls
                    // waitTimeEnd on it.
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showProgressDialog(R.string.msg_cancel_visit_progress);
                            cancelVisit();
                            mMockLocEnabled.dismiss();
                        }
                    });
                }
            });
        }

        mMockLocEnabled.show();
    }

    /**
     * Tells the current page it is shown (direction 1) and syncs the page indicator with the
     * current button state.
     */
    @Override
    protected void onStart() {
        LOG.debug("onStart");
        mNavigator.getCurrentModel().onViewShow(1);

        calculateIndicatorState();
    }

    @Override
    protected void onPause() {
        LOG.debug("onPause");
        mNavigator.getCurrentModel().pauseModel();
    }

    @Override
    protected void onResume() {
        LOG.debug("onResume");

        mNavigator.getCurrentModel().resumeModel();
    }

    /**
     * Only ENABLE_BT_REQUEST_CODE (33) is handled here. Refusing to turn Bluetooth on cancels the
     * whole visit, and every other result is forwarded to the current page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ENABLE_BT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                startBLEScan();
            } else {
                showProgressDialog(R.string.msg_cancel_visit_progress);
                cancelVisit();
            }
        } else {
            mNavigator.getCurrentModel().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The service is both started and bound: binding delivers the start-scan message, and starting
     * keeps it alive after unbinding until stopBLEService.
     */
    private void startBLEScan() {
        final FragmentActivity context = getHostActivity();
        final Intent serviceIntent = new Intent(context, BluetoothLEService.class);
        context.startService(serviceIntent);
        context.bindService(serviceIntent, mBLEServiceConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * Called when a visit is saved with status Saved or cancelled, so the scan does not outlive
     * the visit.
     */
    private void stopBLEService() {
        getHostActivity().stopService(new Intent(getHostActivity(), BluetoothLEService.class));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        AbsModel absModel = mNavigator.getCurrentModel();

        return absModel != null && absModel.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        AbsModel absModel = mNavigator.getCurrentModel();

        return absModel != null && absModel.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        AbsModel absModel = mNavigator.getCurrentModel();
        if (absModel != null) {
            absModel.onOptionsMenuClosed(menu);
        }
    }

    /**
     * Teardown: unbinds BLE if the service is running, destroys the navigator's page models and
     * unregisters the GPS observer before the base class cleans up.
     */
    @Override
    protected void onDestroy() {
        LOG.debug("ONDESTROY");
        if (BluetoothLEUtils.isBLEServiceRunning(getHostActivity())) {
            getHostActivity().unbindService(mBLEServiceConnection);
        }
        SalesWorksTracker.getInstance().sendEvent("VISIT", "END");
        releaseViewModels();

        if (mGPSOutletContentObserver != null) {
            DbEngineProvider.getDbEngine().unRegisterTagChangeListener(new String[]{OutletCardGPSDBUnit.COORD_UPDATE_TAG}, mGPSOutletContentObserver);
            mGPSOutletContentObserver = null;
        }

        super.onDestroy();
    }

    public void moveToOrder() {
        // The navigator jumps to the document preference window to reach the order screen. The
        // page is refreshed after the switch.
        mNavigator.setCurrentActiveModelWindow(VisitValidator.DOCUMENT_PREF_WINDOW_ID);
        mNavigator.getCurrentModel().refresh();
    }

    /**
     * Moves one page forward under the 300 ms debounce. Leaving the visit or document preference
     * page is additionally gated by validateGpsState.
     */
    public void moveNext() {
        if (mNavigator.getCurrentModel() instanceof VisitPrefActivityModel ||
                mNavigator.getCurrentModel() instanceof DocumentPrefActivityModel) {
            // This overwrites the debounce flag. A passing check re-opens it even during the
            // timeout, and a failing one blocks the move; the else branch re-opens it after the
            // timeout.
            mFlipperButtonsUnlocked = validateGpsState();
        }
        // If the current page refuses to hide, the navigator does not move, but the buttons and
        // indicator are still refreshed.
        if (mFlipperButtonsUnlocked) {
            mFlipperButtonsUnlocked = false;
            if (notifyViewHide(1)) {
                mNavigator.moveNext();
                checkIsNfcRead();
                notifyViewShow(1);
            }
            refreshNextPrevButtons();
            // Re-enables the buttons after FLIPPER_BUTTONS_UNLOCK_TIMEOUT; calls that arrive
            // meanwhile fall into the else branch.
            mHandler.postDelayed(mRunnable, FLIPPER_BUTTONS_UNLOCK_TIMEOUT);
            calculateIndicatorState();
        } else {
            mHandler.postDelayed(mRunnable, FLIPPER_BUTTONS_UNLOCK_TIMEOUT);
        }
    }

    private void checkIsNfcRead() {
    }

    /**
     * Mirror of moveNext with direction -1. There is no GPS check, because moving back is never
     * locked.
     */
    public void moveBack() {
        if (mFlipperButtonsUnlocked) {
            mFlipperButtonsUnlocked = false;
            if (notifyViewHide(-1)) {
                mNavigator.movePrev();
                checkIsNfcRead();
                notifyViewShow(-1);
            }
            refreshNextPrevButtons();
            mHandler.postDelayed(mRunnable, FLIPPER_BUTTONS_UNLOCK_TIMEOUT);
            calculateIndicatorState();
        }
    }

    /**
     * Direction convention used here: 1 is forward, -1 back, 0 save, -2 save and send. A false
     * return means the page vetoes leaving.
     */
    private boolean notifyViewHide(int direction) {
        return mNavigator.getCurrentModel().onViewHide(direction);
    }

    private boolean notifyViewShow(int direction) {
        return mNavigator.getCurrentModel().onViewShow(direction);
    }

    /**
     * Cancellation runs only when the host intent carries extras, because CancelVisitTask reads
     * the order number from them.
     */
    private void showCancelVisitDialog() {
        new AlertDialog.Builder(getHostActivity(), R.style._AlertDialogTheme).setTitle(R.string.c_msg_attention)
                .setIcon(R.drawable.ic_dialog_alert)
                .setMessage(R.string.msg_cancel_visit)
                .setCancelable(false)
                .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = getHostActivity().getIntent().getExtras();
                        if (bundle != null) {
                            showProgressDialog(R.string.msg_cancel_visit_progress);
                            cancelVisit();
                        }
                        dialog.dismiss();
                    }

                })
                .setNegativeButton(R.string.label_no, null)
                .create()
                .show();
    }

    /**
     * Safe to call before postInflatingInit, since the navigator may still be null.
     */
    private void releaseViewModels() {
        if (mNavigator != null) {
            mNavigator.destroy();
        }
    }

    /**
     * If a dialog already exists, the new message is ignored and the existing dialog stays.
     */
    private void showProgressDialog(int messageId) {
        if (mProgressDialog == null) {
            mProgressDialog = (TimeCounterProgressDialogFragmentExt) TimeCounterProgressDialogFragmentExt.execute(getHostActivity(),
                    messageId,
                    1000);
        }
    }

    /**
     * Nulling the field lets the next showProgressDialog create a fresh dialog.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    /**
     * Blocks forward movement only when all four hold: GPS is used, work without GPS is denied,
     * the location provider is off, and no visit coordinates are stored. In that case setupGPS
     * runs again to retry.
     */
    private boolean validateGpsState() {
        boolean b = true;

        if (Preferences.getObj().getUseGPS() &&
                Preferences.getObj().B_DENY_WORK_WITHOUT_GPS.get() &&
                !VisitCoordinatesService.isProviderEnabled() &&
                !checkPreviousGPS(mVisit.getOlCardId())) {
            setupGPS(mVisit.getOlCardId());
            b = false;
        }
        return b;
    }

    public PricingContracts getPRContracts() {
        return prContracts;
    }

    private boolean checkPreviousGPS(final long olCardId) {
        // A missing record counts as having no visit coordinates, and so does the fake 85/-15 pair.
        return OutletCardGPSDBUnit.checkPreviousGPS(olCardId);
    }

    /**
     * Three outcomes, all skipped when GPS is off in preferences. With no stored coordinates, it
     * shows "----", watches for a coordinate update and either runs the enforced flow or requests
     * a fix. With stored coordinates that are acceptable, it shows the distance and unlocks. If
     * coordinates are enforced and too far away, it changes nothing.
     */
    private void setupGPS(final long olCardId) {
        if (Preferences.getObj().getUseGPS()) {
            if (!checkPreviousGPS(olCardId)) {
                setGpsMark(false);
                // drop the observer of a previous call so it doesn't stay registered
                if (mGPSOutletContentObserver != null) {
                    DbEngineProvider.getDbEngine().unRegisterTagChangeListener(new String[]{OutletCardGPSDBUnit.COORD_UPDATE_TAG},
                            mGPSOutletContentObserver);
                }
                // The observer only redraws the distance mark when coordinates arrive; it does not
                // clear the lock.
                mGPSOutletContentObserver = new GPSOutletContentObserver(olCardId);
                DbEngineProvider.getDbEngine().registerTagChangeListener(new String[]{OutletCardGPSDBUnit.COORD_UPDATE_TAG},
                        mGPSOutletContentObserver);
                if (Preferences.getObj().getEnforceVisitCoordinates()) {
                    handleKFU();
                } else {
                    runGPS(olCardId);
                }
            } else if (!Preferences.getObj().getEnforceVisitCoordinates() || (checkPreviousGPS(olCardId) && DataProxy.getDistance(olCardId, getOutletId()) <= DataProxy.getOutletMaxInaccuracy(getOutletId()))) {
                // Reached when enforcement is off, or when the stored visit point is within the
                // outlet's maximum inaccuracy. For example, a distance of 40 against a limit of 50
                // unlocks Next.
                setGpsMark(true);
                setLockWithoutVisitCoord(false);
            }
        }
    }

    /**
     * First attempt with the message counter at 0.
     */
    private void runGPS(final long olCardId) {
        runGPS(olCardId, 0);
    }

    /**
     * I_SHOW_MESSAGE_GPS caps the attempts: 0 means one request with no retry dialog. Example with
     * 3: counters 0, 1 and 2 each request a fix; the timeout dialogs say "repeat" at 1 and 2 and
     * "error" at 3, and pressing OK at 3 makes no further request.
     */
    private void runGPS(final long olCardId, final int gpsMessageCounter) {
        final int preferenceValue = Preferences.getObj().I_SHOW_MESSAGE_GPS.get();
        // The listener gets the counter already incremented, and its OK button calls back in with
        // that value.
        if (preferenceValue == 0 || preferenceValue > gpsMessageCounter) {
            final ThreadTimeoutEndListener onThreadTimeoutEndListener = new ThreadTimeoutEndListener(this, preferenceValue,
                    olCardId, gpsMessageCounter + 1);
            VisitCoordinatesService.performOnBackgroundThread(new Runnable() {
                public void run() {
                    VisitCoordinatesService.getInstance(getHostActivity())
                            .requestLocAndAddToStack(getHostActivity(),
                                    olCardId,
                                    null,
                                    onThreadTimeoutEndListener,
                                    false,
                                    1L);

                } // run
            }); // perform(...)
        }//if
    }

    /**
     * Formats the visit-to-outlet distance. For example, 850 becomes "850" plus the metres symbol,
     * and 12345 becomes 12.345 km, shown as "12.3" plus the kilometres symbol.
     */
    private void setGpsMark(boolean isOutletWithGPS) {
        final long distance = DataProxy.getDistance(mVisit.getOlCardId(), getOutletId());
        final String markValue;
        if (!isOutletWithGPS) {
            markValue = "----";
        } else if (distance < TEN_KILOMETERS) {
            markValue = String.format(
                    "%d%s", distance, getHostActivity().getString(R.string.symbol_meters));
        } else {
            float value = ((float) distance) / METERS_PER_ONE_KILOMETER;
            markValue = String.format(
                    "%.1f%s", value, getHostActivity().getString(R.string.symbol_kilometers));
        }
        // An outlet without stored coordinates gets the no-coordinates icon instead of a distance,
        // but only when the outlet counts as having GPS.
        if (!DataProxy.isCoordinatesAvailable(getOutletId()) && isOutletWithGPS) {
            mGPSMark.setVisibility(View.GONE);
            mGPSMarkerNoCoordinates.setVisibility(View.VISIBLE);
        } else {
            mGPSMark.setText(markValue);
            mGPSMark.setVisibility(View.VISIBLE);
            mGPSMarkerNoCoordinates.setVisibility(View.GONE);
        }
    }

    /**
     * Enforced-coordinates flow. A maximum inaccuracy of 0 copies the outlet's own coordinates
     * into the visit. Otherwise a coordinate dialog is shown, and its result decides Next.
     */
    private void handleKFU() {
        if (DataProxy.getOutletMaxInaccuracy(getOutletId()) == 0) {
            DataProxy.copyOutletCoordToVisit(mVisit.getOlCardId(), false);
            setLockWithoutVisitCoord(false);
        } else {
            setLockWithoutVisitCoord(false);
            // The lock is cleared first, so canMoveNext in the callbacks returns the page-based
            // answer, and the dialog's success flag then narrows it.
            mVisCoordDialog = VisCoordDialog.newInstance(mVisit.getOlCardId(), getOutletId(), null, false);
            mVisCoordDialog.setOnExitCallback(new VisCoordDialog.OnExitCallback() {
                @Override
                public void onExit(boolean successful) {
                    setCanMoveNext(canMoveNext() && successful);
                }
            });
            mVisCoordDialog.setOnFinishCallback(new VisCoordDialog.OnFinishCallback() {
                @Override
                public void onFinish(boolean successful) {
                    setCanMoveNext(canMoveNext() && successful);
                }
            });
            // AndroidX dialog: this support-library host cannot show it (old chain only).
            mVisCoordDialog.show(((androidx.fragment.app.FragmentActivity) (Object) getHostActivity()).getSupportFragmentManager(), null);
        }
    }

    /**
     * Runs when a GPS request times out. It holds the model through a WeakReference, so a pending
     * request does not keep a destroyed visit screen in memory; if the model is gone, nothing is
     * shown.
     */
    private static class ThreadTimeoutEndListener implements VisitCoordinatesService.OnTimeoutEndListener {
        private WeakReference<VisitFlipperActivityModel> mVisitFlipperActivityModel = null;
        private int mPreferenceValue;
        private long mOlCardId;
        private int mGpsMessageCounter;

        public ThreadTimeoutEndListener(VisitFlipperActivityModel visitFlipperActivityModel,
                                        int preferenceValue,
                                        long olCardId,
                                        int gpsMessageCounter) {
            mVisitFlipperActivityModel = new WeakReference<>(visitFlipperActivityModel);
            this.mPreferenceValue = preferenceValue;
            this.mOlCardId = olCardId;
            this.mGpsMessageCounter = gpsMessageCounter;
        }

        @Override
        public void onTimeoutEnd() {
            // A cap of 0 means no retry dialog at all, matching the single attempt in runGPS.
            if (mPreferenceValue != 0) {
                final VisitFlipperActivityModel model = mVisitFlipperActivityModel.get();
                if (model != null) {
                    model.getHostActivity().runOnUiThread(new Runnable() {
                        public void run() {

                            // The final attempt (counter equal to the cap) shows the error text,
                            // and earlier ones show the repeat text.
                            final MessageDialog dialog = new MessageDialog(
                                    model.getHostActivity(),
                                    model.getHostActivity().getResources().getString(
                                            mGpsMessageCounter == mPreferenceValue
                                                    ? R.string.label_dialog_visit_gps_error
                                                    : R.string.label_dialog_visit_gps_repeat
                                    ),
                                    false
                            );
                            dialog.setOnButton(android.R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // OK retries through runGPS, which stops once the counter
                                    // reaches the cap.
                                    model.runGPS(mOlCardId, mGpsMessageCounter);
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } // run
                    }); // runOnUiThread
                }//if
            }
        }

    }

    /**
     * Derives the indicator from the last stored button flags, so it must run after
     * refreshNextPrevButtons.
     */
    private void calculateIndicatorState() {
        PageIndicator pageIndicator = (PageIndicator) getHostActivity().findViewById(R.id.visit_navigator_page_indicator);

        //define pageIndicator state
        if (mCanMoveNext) {
            if (mCanMovePrev) {
                pageIndicator.setPagerIndicatorState(PageIndicator.pagerStates.HAS_PREV_NEXT);
            } else {
                pageIndicator.setPagerIndicatorState(PageIndicator.pagerStates.HAS_NEXT);
            }
        } else {
            // With Next hidden, the state is HAS_PREV even when Prev is also hidden.
            pageIndicator.setPagerIndicatorState(PageIndicator.pagerStates.HAS_PREV);
        }
    }


    /**
     * Runs on a worker thread. If the visit page is missing or marks the outlet accessible, it
     * commits all working sets unless the order total is too large. Otherwise it discards the
     * order data and closes the visit as OlNotAccessable.
     */
    public SaveStatus saveVisit() {
        SaveStatus isSaved = SaveStatus.NotSaved;
        final eTransactions currentTransaction = getCurrentTransaction();
        // The navigator keeps the visit preference model under this window id.
        final VisitPrefActivityModel model =
                (VisitPrefActivityModel) mNavigator.getModelByWindowId(VisitValidator.VISIT_PREF_WINDOW_ID);

        // A null model counts as accessible, so a navigator without a visit preference page always
        // takes the normal save path.
        if (model == null || model.IsAccessible) {
            OrderingTime.writeOrderingTimeToDb(getHostActivity());
            // getExtras must be non-null here. A missing order number yields -2, which getOrderSum
            // treats as an empty order with sum 0.
            final long orderNo = getHostActivity().getIntent().getExtras().getLong(ORDER_NO, -2L);
            final double orderSum = getOrderSum(orderNo, mVisit.getOutletId());

            // Example: a total of 1500.0 passes; a total at or above MAX_ORDER_SUM skips every
            // commit below and leaves the status NotSaved.
            if (orderSum < MAX_ORDER_SUM) {
                if (currentTransaction == eTransactions.ePOS || currentTransaction == eTransactions.eVisit)
                    DbPosEquipment.saveEditSession(mVisit.getOutletId(), mVisit.getOlCardId());

                if (prContracts != null) {
                    prContracts.finalSave();
                }

                if (currentTransaction == eTransactions.eVisit ||
                        currentTransaction == eTransactions.eOrdering ||
                        currentTransaction == eTransactions.eOrderingEdit ||
                        currentTransaction == eTransactions.ePricing) {
                    DbOrders.orderEditFinish();
                    DbOutletBonuses.saveWorkingSet();
                    DbOutletContract.finalSave();
                    DbPreOrder.savePreOrderData();

                }

                isSaved = SaveStatus.Saved;

                // Editing an existing order does not create a new visit record: the visit and its
                // time entry are cancelled, and only the order data committed above is kept.
                if (currentTransaction == eTransactions.eOrderingEdit) {
                    mVisit.cancel();
                    mSneak.cancelVisitSneak();
                } else {
                    mVisit.finalSave();
                }

                // These working sets are committed for every transaction type once the sum check
                // passes.
                LocalPosWorksetOperations.save();
                ScannedCodesWorksetOpeartions.save();
                DbQResponses.saveWorkingSet();
                DbPriceCut.saveWorkingSet();
                DbInventorization.finalSave(mVisit.getOlCardId());
                DBProductsOrdered.finalSaveManufactureDates();
                DbEstimateOrder.saveWorkingSet();

                if (currentTransaction == eTransactions.eVisit || currentTransaction == eTransactions.eMerchandising) {
                    // add all merch results to final base
                    MerchResultsData.saveWorkingSet(isCreateNewVisit());
                }
            } else {
                // saveVisit runs on a thread of its own: the warning is shown on the UI thread
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showWarningOrderSumIncorrect();
                    }
                });
            }
        } else {
            // Inaccessible outlet: distribution and facing data, contracts and orders are dropped,
            // but the visit itself is still saved, presumably as a record of the attempt.
            long olCardId = mVisit.getOlCardId();
            DbDistribution.cancelDistrNFacing(olCardId);

            if (prContracts != null) {
                prContracts.cancel();
            }

            OrderRemover.deleteOrders();
            mVisit.finalSave();

            DbQResponses.deleteWorkingSet();
            isSaved = SaveStatus.OlNotAccessable;
        }
        // Recommendation data is kept for both closing statuses and dropped only when nothing was
        // saved.
        if (isSaved != SaveStatus.NotSaved) {
            OutletRecommendWorksetOperations.save();
        }
        // The ordinal check admits only Saved, because Saved is the only value ordered after
        // OlNotAccessable.
        if (isSaved.ordinal() > SaveStatus.OlNotAccessable.ordinal() && Preferences.getObj().getUseGPS()) {
            final boolean isVisitCoordinateSetted = checkPreviousGPS(mVisit.getOlCardId());
            if (!isVisitCoordinateSetted) {
                VisitCoordinatesService.performOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }


        // The BLE scan is stopped only after a full save; the inaccessible-outlet path leaves the
        // service running.
        if (isSaved == SaveStatus.Saved) {
            stopBLEService();
        }

        return isSaved;
    } // saveVisit()

    /**
     * Appends the currency name to the error text so the user sees the unit of the rejected total.
     */
    private void showWarningOrderSumIncorrect() {
        MessageDialog dlg = new MessageDialog(getHostActivity(), 0,
                getHostActivity().getString(R.string.label_order_total_sum_error) + " " +
                        DbCountryInfo.getCurrencyName());
        dlg.show();
    }

    /**
     * -2 is the value used when the intent has no order number.
     */
    public boolean hasOrderedProducts(long orderNo) {
        return orderNo != -2L && !DBProductsOrdered.isOrderEmpty(orderNo);
    }

    /**
     * Reads TotalInclVatInclDiscount from the first row of the order totals. Without ordered
     * products or a row it returns 0, which always passes the MAX_ORDER_SUM check.
     */
    private double getOrderSum(long orderNo, long olId) {
        double orderSum = 0;
        if (hasOrderedProducts(orderNo)) {
            // The cursor is closed only when it has a first row.
            final Cursor cursor = DbBase.open(DBOrderTotalInfo.getOrderTotalInfo(orderNo, olId, false));
            if (cursor != null && cursor.moveToFirst()) {
                orderSum = cursor.getDouble(cursor.getColumnIndex("TotalInclVatInclDiscount"));
                cursor.close();
            }
        }
        return orderSum;
    }

    // cancel visit
    public void cancelVisit() {
        // Callers show the progress dialog before this, because CancelVisitTask waits on it and
        // then hides it.
        stopBLEService();
        new CancelVisitTask().execute();
    }

    public boolean hasNext() {
        return mNavigator.hasNext();
    }


    /**
     * Discards every working set of the visit in the background, then closes the host activity and
     * tears down the time keeper on the UI thread.
     */
    private class CancelVisitTask extends AsyncTask<Void, Void, Void> {
        private final String TAG = CancelVisitTask.class.getSimpleName();

        private String getMessage(String message) {
            return TAG + ". " + message;
        }

        @Override
        protected Void doInBackground(Void... params) {
            LOG.debug(getMessage("Cancel visit"));
            // Read only for logging; the orders are cancelled through OrderRemover regardless.
            final long orderNo = getHostActivity().getIntent().getExtras().getLong(ORDER_NO, -2L);
            LOG.debug(getMessage("OrderNo " + String.valueOf(orderNo)));

            // Merchandising data is saved in its hibernation form rather than discarded, unlike
            // the other working sets below.
            MerchResultsData.saveHiberData();

            OrderRemover.cancelOrders();

            if (mVisit != null) {
                LOG.debug(getMessage("Visit cancel " + String.valueOf(mVisit.getOlCardId())));
                mVisit.cancel();
            }

            DbQResponses.deleteWorkingSet();
            DbContentFiles.cancelWorkingSet();
            DbPriceCut.deleteWorkingSet();

            if (prContracts != null) {
                prContracts.cancel();
            }

            DbOutletBonuses.deleteWorkingSet();
            DbOutletContract.deleteWorkingSet();

            DbEstimateOrder.deleteWorkingSet();
            OutletRecommendWorksetOperations.cancel();

            DbInventorization.cancel();
            DBProductsOrdered.clearTempManufactureDates();
            DbDocumentTemplates.cleanTemplate();

            // Null in ordering view, where init creates no time-keeper entry.
            if (mSneak != null) {
                mSneak.cancelVisitSneak();
            }

            // mProgressDialog must already be shown, because this blocks the background thread
            // until its timing ends.
            mProgressDialog.waitTimeEnd();

            return null;
        }

        /**
         * The activity finishes without setting a result, unlike the save paths that set
         * RESULT_OK.
         */
        @Override
        protected void onPostExecute(Void result) {
            LOG.debug(getMessage("onPostExecute"));
            hideProgressDialog();
            getHostActivity().finish();
            //at the end of the visit set this flag
            sIsCameraAvailable = false;
            // Closes a coordinate dialog left open by handleKFU so it does not outlive the
            // finished activity.
            if (mVisCoordDialog != null) {
                mVisCoordDialog.dismiss();
                mVisCoordDialog = null;
            }

            TimeKeeperConfig.getInstance().destroy();
            OrderingTime.onOrderingCancel(getHostActivity());
        }

    }

    /**
     * A recovered visit keeps its working sets. A fresh one starts with new content and estimate
     * working sets, no temporary product sort table, edit document 1 and no remembered product
     * position (-1).
     */
    private void refreshTables() {
        if (!isVisitRecovering()) {
            DbContentFiles.initWorkingSet();
            DbEstimateOrder.initWorkingSet();
            BlockReader.dropTmpProducsSortOrderTable();
            Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(1);
            SharedPrefsHlpr.putInt("FIRST_VISIBLE_PRODUCT_ID", -1);
            SharedPrefsHlpr.putInt("CURRENT_SELECTED_PRODUCT_ID", -1);
        }
    }

    /**
     * Implemented by mPageChangeCallBack; VisitNavigator receives it and calls onChanged to have
     * the buttons recomputed.
     */
    public abstract class PageChangeCallBack {
        public abstract void onChanged();
    }


    // Technical inner classes
    private class GPSOutletContentObserver implements ChangeListener {
        /**
         * The visit card this observer was registered for; it is only logged, since setGpsMark
         * reads the ids from mVisit.
         */
        private long mOlCardId;

        public GPSOutletContentObserver(long olCardId) {
            mOlCardId = olCardId;
        }

        /**
         * Fires on any change tagged COORD_UPDATE_TAG and redraws the distance mark as an outlet
         * with GPS; Next stays locked if it was locked.
         */
        @Override
        public void onChanged(final Object inciter) {
            LOG.debug("GPSOutletContentObserver: " + inciter + "; " + mOlCardId);
            //THIS IS CALLED NOT ON UI THREAD SO WE RUN THIS ON UI THREAD
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setGpsMark(true);
                }
            });
        }
    }

}
