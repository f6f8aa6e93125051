/*
 * Drives the queue-based synchronization screen: the user picks a database profile, host, protocol
 * and port, and sync requests become background tasks in a queue rather than running inline. A
 * sync click checks the host, saves the connection settings, makes sure a stored password exists
 * (or asks for a PIN), clears any pending error on the database, and then adds a FirstSync or Sync
 * task through the Exporting background task. Counters for queued, sent, downloadable and
 * downloaded tasks come from DbQueueSync and refresh when a task is queued, when an import
 * succeeds, or when the queue service reports a finished task. The screen also offers update
 * download and install buttons, outlet limitation for the Supervisor module, and import of
 * downloaded data.
 */
package com.solroren.sw.general.queue_sync;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solroren.sw.SWE.DbList;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.db.units.Settings.DbSyncSettings;
import com.solroren.sw.SWE.settings.SettingsBoardActivity;
import com.solroren.sw.module.synchronization.settings.SyncSettingsFragment;
import com.solroren.sw.SWE.synchronization.outlet_set_limitation.OLSubjectTypesActivity;
import com.solroren.sw.SWE.utils.AsyncTask;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.db.collection.DbSettingBase;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.general.queue_sync.db.DbQueueSync;
import com.solroren.sw.general.queue_sync.sync.AppUpdater;
import com.solroren.sw.general.queue_sync.sync.QueueSyncService;
import com.solroren.sw.general.queue_sync.sync.SecurityManager;
import com.solroren.sw.general.queue_sync.sync.SyncTask;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.swe.sync.ie.ClientDbParams;
import com.solroren.swe.sync.exceptions.ErrorCode;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.transport.enums.Protocols;
import com.solroren.swe.sync.utils.IProgressListener;
import com.solroren.swe.sync.utils.Version;

import java.lang.ref.WeakReference;

import ra.dbengine.CursorOrder;

/**
 * Acts as the click and spinner-selection listener for its own views, and receives the import
 * result callback from ImportSyncData.
 */
public class QueueSyncFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, ImportSyncData.IOnImportDone {

    public static final String TAG = QueueSyncFragment.class.getCanonicalName();
    private static final String TAG_PIN_CODE_DIALOG_FRAGMENT = TAG + ".TAG_PIN_CODE_DIALOG_FRAGMENT";
    /**
     * These four keys carry screen state across recreation; onCreate reads them into the mSaved*
     * fields, which initSyncData applies once and then clears.
     */
    private static final String KEY_SAVED_DB_NAME = "KEY_SAVED_DB_NAME";
    private static final String KEY_SAVED_HOST = "KEY_SAVED_HOST";
    private static final String KEY_SAVED_PORT = "KEY_SAVED_PORT";
    private static final String KEY_SELECTED_PROFILE_POSITION = "KEY_SELECTED_PROFILE_POSITION";
    private static final String KEY_MMODE = "KEY_MMODE";

    private EditText mHostValue;
    private EditText mPortValue;
    private View mPortArea;
    private Spinner mSpinnerDbProfile;
    private Spinner mSpinnerConnectionTypes;
    private TextView mToSend;
    private TextView mSent;
    private TextView mToDownload ;
    private TextView mDownloaded;
    private Button mSyncButton;
    private Button mImportButton;
    private CheckBox mDownloadHistory;
    private CheckBox mDownloadSalouts;
    private CheckBox mDownloadImages;
    private CheckBox mUploadImages;

    private DbProfilerAdapter mDbProfileAdapter;
    private CursorOrder mCursorOrderDbProfiler;
    private SecurityManager mPm;
    private String mDbName;
    private String mSavedDbName;
    private String mSavedHost;
    private String mSavedPort;
    /**
     * True when opened from the database manager; this enables the profile spinner and hides the
     * import and image-upload controls.
     */
    private boolean mStartFromDbManager;
    /**
     * The value -1 means no profile is restored yet, so initDbProfile selects the profile of the
     * active database instead.
     */
    private int mSelectedProfile = -1;
    /**
     * The value -1 means initConnectionTypes still has to pick the protocol from the profile's
     * stored host.
     */
    private int mSelectedConnectionType = -1;
    private MobileModuleMode mCurrentModule;

    /**
     * Registered only between onResume and onPause, so counters refresh only while the screen is
     * in the foreground.
     */
    private QueueTaskStatusChangeReviver mQueueTaskStatusChangeReviver = new QueueTaskStatusChangeReviver(this);
    /**
     * A local broadcast with action EXTRAS_POSITIVE_CLICK starts a sync; it is registered in
     * onViewCreated and unregistered in onDestroyView.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sync();
        }
    };

    /**
     * A syncType of 1 is the value saveDbSyncConnectionSettings writes, so any database saved from
     * this screen counts as a queue-sync database.
     */
    public static boolean useQueueSync() {
        DbList db = new DbList(SalesWorksApplication.getContext());
        DbList.DbDescriptor desc = db.getActiveDbDesc();

        return desc.syncType == 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SecurityManager keeps the per-database passwords that addTask checks and that
        // onPinEntered generates.
        mPm = new SecurityManager(getContext(), true);
        if (savedInstanceState != null){
            mSelectedProfile = savedInstanceState.getInt(KEY_SELECTED_PROFILE_POSITION);
            mStartFromDbManager = savedInstanceState.getBoolean("start_from_database_manager");
            mSavedDbName = savedInstanceState.getString(KEY_SAVED_DB_NAME, null);
            mSavedHost = savedInstanceState.getString(KEY_SAVED_HOST, null);
            mSavedPort = savedInstanceState.getString(KEY_SAVED_PORT, null);
            // The module is stored by ordinal, so reordering the MobileModuleMode constants would
            // restore the wrong module after recreation.
            mCurrentModule = MobileModuleMode.values()[savedInstanceState.getInt(KEY_MMODE, 0)];
        } else {
            Bundle args = getArguments();
            if (args != null) {
                mStartFromDbManager = getArguments().getBoolean("start_from_database_manager");
            }
            // The module mode is resolved only on a fresh start; after recreation it comes from
            // the saved state above.
            initMMode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.label_sync_title);
        // Views are bound and filled with values here, before onViewCreated registers the helper
        // fragments and receivers.
        View view = inflater.inflate(R.layout.frg_queue_sync, null);
        initViews(view);
        initValues();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The retained helper fragments outlive a rotation, so each new instance must hand them
        // its reference again.
        ImportSyncData.getInstance(getFragmentManager()).setRefData(this, this);
        QueueSyncServerDbListFragment.getInstance(getFragmentManager()).setParent(this);

        // A PIN dialog restored by the FragmentManager has lost its listener, so the current
        // mOnPinEntered is set on it again.
        Fragment frg = getFragmentManager().findFragmentByTag(TAG_PIN_CODE_DIALOG_FRAGMENT);
        if (frg != null && frg instanceof PinCodeFragmentDialog) {
            ((PinCodeFragmentDialog) frg).setOnPinEntered(mOnPinEntered);
        }
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver,
                new IntentFilter("EXTRAS_POSITIVE_CLICK"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The live field values are saved, not the mSaved* fields, because initSyncData has
        // already cleared those to null.
        outState.putInt(KEY_SELECTED_PROFILE_POSITION, mSelectedProfile);
        outState.putBoolean("start_from_database_manager", mStartFromDbManager);
        outState.putString(KEY_SAVED_DB_NAME, mDbName);
        // Whatever the user typed in host and port is kept, so an edited address survives rotation
        // instead of being reset to the profile's stored values.
        outState.putString(KEY_SAVED_HOST, mHostValue.getText().toString());
        outState.putString(KEY_SAVED_PORT, mPortValue.getText().toString());
        outState.putInt(KEY_MMODE, mCurrentModule.ordinal());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered on the activity, which makes the onPause unregister necessary
        // to avoid a leak.
        getActivity().registerReceiver(mQueueTaskStatusChangeReviver, mQueueTaskStatusChangeReviver.getIntentFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mQueueTaskStatusChangeReviver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frg_queue_sync_btn_sync:
                // A Supervisor with more outlets to sync than allowed must first limit outlets;
                // OLSubjectTypesActivity returns RESULT_OK to continue with the sync in
                // onActivityResult.
                if (!mStartFromDbManager && mCurrentModule == MobileModuleMode.Supervisor
                    && Preferences.getObj().I_OUTLET_COUNT_TO_SYNC.get()
                       > Preferences.getObj().I_MAX_AVAILABLE_OUTLET_COUNT.get()) {
                    Intent intent = new Intent(getActivity(), OLSubjectTypesActivity.class);
                    intent.putExtra("EXTRA_KEY_STARTED_FROM_SYNC", true);
                    startActivityForResult(intent, 0);
                } else {
                    sync();
                }
                break;
            case R.id.frg_queue_sync_import_btn:
                ImportSyncData importSyncData = ImportSyncData.getInstance(getFragmentManager());
                importSyncData.startImport(this, mDbName);
                importSyncData.setRefData(this, this);
                break;
            case R.id.frg_queue_sync_update_btn:
                DbQueueSync.SyncDataModel syncData = DbQueueSync.getSyncData(mDbName);
                // Any task in any of the four states blocks installing an update. For example, 0
                // done, 1 new, 0 to download and 0 to upload sums to 1, so only the toast is
                // shown.
                int tasks = syncData.mDoneTask + syncData.mNewTask + syncData.mToDownloadTask + syncData.mToUploadTask;
                if (tasks > 0) {
                    Toast.makeText(getContext(), getContext().getString(R.string.msg_sync_update_necessity), Toast.LENGTH_LONG).show();
                } else {
                    // The button is hidden before the update starts so it cannot be pressed twice.
                    v.setVisibility(View.GONE);
                    AppUpdater updater = new AppUpdater(getContext());
                    updater.startUpdate();
                }
                break;
            case R.id.frg_queue_sync_load_update_btn:
                AppUpdater appUpdater = new AppUpdater(getActivity());
                // The download service starts, and the button hides, only when
                // setAvailableVersionToLoad returns true.
                if (appUpdater.setAvailableVersionToLoad()) {
                    getActivity().startService(new Intent(getActivity(), QueueSyncService.class));
                    v.setVisibility(View.GONE);
                }
                break;
            case R.id.frg_queue_sync_btn_limit_outlets:
                Intent intent = new Intent(getActivity(), OLSubjectTypesActivity.class);
                startActivity(intent);
                break;
            case R.id.frg_queue_sync_settings:
                SettingsBoardActivity.showSettingsPage(getActivity(), SyncSettingsFragment.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any activity finishing with RESULT_OK from this
        // fragment starts a sync.
        if (resultCode == Activity.RESULT_OK){
            sync();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The tag keyed by the spinner id is set to true just before a programmatic setSelection.
        // It makes the handler skip the callback that selection fires and then reset the flag, so
        // only user choices re-run initSyncData or change the protocol.
        Object tag = parent.getTag( parent.getId() );
        Boolean isInit = tag != null ? (Boolean) tag : false;
        switch (parent.getId()) {
            case R.id.frg_queue_sync_db_profiles:
                if (isInit){
                    parent.setTag(R.id.frg_queue_sync_db_profiles, false);
                } else {
                    // Choosing a new profile reloads host, port, protocol and database name, then
                    // the queue counters for that database.
                    initSyncData(position);
                    setSyncData();
                }
                break;
            case R.id.frg_queue_sync_connection_types:
                if (isInit){
                    parent.setTag(R.id.frg_queue_sync_connection_types, false);
                } else {
                    mSelectedConnectionType = position;
                    // The selected protocol decides whether the port field is shown; HTTPS hides
                    // it.
                    Protocols currentProtocol = (Protocols) mSpinnerConnectionTypes.getAdapter().getItem(mSelectedConnectionType);
                    initPortVisibility(currentProtocol);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public void onImportDone(boolean isSuccessful) {
        if (isSuccessful) {
            setSyncData();
        }
    }

    /**
     * A null name is ignored; a non-null name always queues a FirstSync, because addTask(true)
     * forces the first-sync path.
     */
    public void setDb(String db) {
        if (db != null) {
            mDbName = db;
            addTask(true);
        }
    }

    /**
     * Only AuthenticationRequired is handled: the named database is selected and a PIN dialog is
     * opened that clears the error rather than adding a task.
     */
    public void fromNotification(String dbName, ErrorCode error) {
        switch (error) {
            case AuthenticationRequired:
                if (setDbIfExists(dbName)) {
                    showPosPinCodeDialog();
                }
                break;
            default:
                break;
        }
    }

    private void showPosPinCodeDialog() {

        // Posting defers the dialog to a later message, after the spinner selection made by
        // setDbIfExists has been processed.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showPinCodeDialog(false);
            }
        });
    }

    /**
     * getPositionByName returns 0 when nothing matches, so only positions above 0 count as found.
     * A database in the first row is reported as not found and the spinner is not moved.
     */
    private boolean setDbIfExists(String dbName) {
        final int position = mDbProfileAdapter.getPositionByName(dbName);
        boolean result = false;
        if (position > 0) {
            mSpinnerDbProfile.setSelection(position);
            result = true;
        }
        return result;
    }

    private void sync() {
        if (validateData()) {
            String host = mHostValue.getText().toString();
            String portStr = mPortValue.getText().toString();
            // An empty port falls back to 50050; a non-numeric entry makes Integer.parseInt throw
            // NumberFormatException.
            int port = TextUtils.isEmpty(portStr) ? 50050 : Integer.parseInt(portStr);

            // With no database name yet, the server's database list is shown, built from the host
            // combined with the selected protocol and the port, instead of queueing a task.
            if (!TextUtils.isEmpty(mDbName)) {
                addTask(false);
            } else {
                QueueSyncServerDbListFragment frg = QueueSyncServerDbListFragment.getInstance(getFragmentManager());
                frg.showQueueSyncServerDbList(this, Protocols.combine(host, (Protocols) mSpinnerConnectionTypes.getAdapter().getItem(mSelectedConnectionType)), port);
            }
        }
    }

    private void addTask(boolean isNew) {
        // Settings are saved before the password check, so the entered host, port and protocol
        // persist even when the PIN dialog interrupts the flow.
        saveDbSyncConnectionSettings(mDbName);
        // Without a stored password the PIN dialog is opened with addTask true; onPinEntered then
        // queues a FirstSync directly.
        if (mPm.hasDbPassword(mDbName)) {
            if (canAddNewTask(mDbName)) {
                ClientDbParams params = new ClientDbParams(getContext(), mDbName);
                DbList dbList = new DbList(getContext());
                DbList.DbDescriptor dbDesk = dbList.getDb(mDbName);
                // A FirstSync is chosen for a new database, for one missing from DbList, or for
                // one whose syncType is 0; any other known database gets a regular Sync.
                if (isNew || dbDesk == null || dbDesk.syncType == 0) {
                    addTask(params, SyncTask.SyncTasks.FirstSync);
                } else {
                    addTask(params, SyncTask.SyncTasks.Sync);
                }
            }
        } else {
            showPinCodeDialog(true);
        }
    }

    /**
     * The module mode is read from preferences only if the database engine is already connected;
     * otherwise SalesWorks is assumed.
     */
    private void initMMode()
    {
        try {
            mCurrentModule = DbEngineProvider.isConnected()
                    ? Preferences.getObj().getMMMode()
                    : MobileModuleMode.SalesWorks;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The engine is disconnected in every case, and a null mode left by an exception falls
            // back to SalesWorks.
            DbEngineProvider.disconnect();
            if (mCurrentModule == null) {
                mCurrentModule = MobileModuleMode.SalesWorks;
            }
        }
    }

    private void initViews(View view) {
        mHostValue = (EditText) view.findViewById(R.id.frg_queue_sync_host);
        mPortValue = (EditText) view.findViewById(R.id.frg_queue_sync_port);
        mPortArea = view.findViewById(R.id.frg_sync_point_port_area);
        mSpinnerDbProfile = (Spinner) view.findViewById(R.id.frg_queue_sync_db_profiles);
        mSpinnerDbProfile.setOnItemSelectedListener(this);
        // Outside the database manager the spinner is disabled, so the profile stays fixed to the
        // active database.
        mSpinnerDbProfile.setEnabled(mStartFromDbManager);
        mSpinnerConnectionTypes = (Spinner) view.findViewById(R.id.frg_queue_sync_connection_types);
        mSpinnerConnectionTypes.setOnItemSelectedListener(this);
        mToSend = (TextView) view.findViewById(R.id.frg_queue_sync_to_send);
        mSent = (TextView) view.findViewById(R.id.frg_queue_sync_sent);
        mToDownload = (TextView) view.findViewById(R.id.frg_queue_sync_to_download);
        mDownloaded = (TextView) view.findViewById(R.id.frg_queue_sync_downloaded);
        mSyncButton = (Button) view.findViewById(R.id.frg_queue_sync_btn_sync);
        mSyncButton.setOnClickListener(this);
        mImportButton = (Button) view.findViewById(R.id.frg_queue_sync_import_btn);

        if (mStartFromDbManager) {
            mImportButton.setVisibility(View.GONE);
        } else {
            mImportButton.setVisibility(View.VISIBLE);
            mImportButton.setOnClickListener(this);
        }

        View limitOutletButton = view.findViewById(R.id.frg_queue_sync_btn_limit_outlets);
        // Outlet limitation applies only to the Supervisor module opened outside the database
        // manager, the same condition onClick checks before syncing.
        if (!mStartFromDbManager && mCurrentModule == MobileModuleMode.Supervisor) {
            limitOutletButton.setVisibility(View.VISIBLE);
            limitOutletButton.setOnClickListener(this);
        } else {
            limitOutletButton.setVisibility(View.GONE);
        }

        // One AppUpdater answers both buttons: an available version offers a download, and an
        // already loaded version offers installation.
        AppUpdater upd = new AppUpdater(getActivity());
        Version ver = upd.getAvailableVersion();
        Button btn = (Button) view.findViewById(R.id.frg_queue_sync_load_update_btn);
        if (!ver.isEmpty()) {
            btn.setText(getActivity().getString(R.string.label_sync_btn_load_update, ver.toString()));
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(this);
        } else {
            btn.setVisibility(View.GONE);
        }

        btn = (Button) view.findViewById(R.id.frg_queue_sync_update_btn);
        ver = upd.getLoadedVersion();
        if (!ver.isEmpty()) {
            btn.setText(getActivity().getString(R.string.label_sync_btn_update, ver.toString()));
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(this);
        } else {
            btn.setVisibility(View.GONE);
        }

        mDownloadHistory = (CheckBox) view.findViewById(R.id.frg_queue_sync_download_history_on_device);

        mDownloadSalouts = (CheckBox) view.findViewById(R.id.frg_queue_sync_download_salouts_on_device);
        // The salouts checkbox is shown only for SalesWorks; in the other modules getFlags never
        // reads it.
        mDownloadSalouts.setVisibility(mCurrentModule == MobileModuleMode.SalesWorks ? View.VISIBLE : View.GONE);

        mDownloadImages = (CheckBox) view.findViewById(R.id.frg_queue_syn_download_images);
        mUploadImages = (CheckBox) view.findViewById(R.id.frg_queue_syn_upload_images);
        // Image upload is hidden in database-manager mode, but getFlags still reads its checked
        // state.
        mUploadImages.setVisibility(mStartFromDbManager ? View.GONE : View.VISIBLE);

        View settings = view.findViewById(R.id.frg_queue_sync_settings);
        settings.setOnClickListener(this);
    }

    private void initValues() {
        initDbProfile();
        setSyncData();
    }

    private void initDbProfile() {
        mCursorOrderDbProfiler = DbQueueSync.getProfilesList();
        mDbProfileAdapter = new DbProfilerAdapter(getContext(), DbSettingBase.open(mCursorOrderDbProfiler));
        DbList dbList = new DbList(getContext());
        mSpinnerDbProfile.setAdapter(mDbProfileAdapter);
        // A profile position restored from saved state wins; otherwise the position of DbList's
        // active database is looked up by name.
        if (mSelectedProfile != -1) {
            initSyncData(mSelectedProfile);
        } else {
            mSelectedProfile = initSyncData(dbList.getActive());
        }
        // The skip flag is set before setSelection so the callback it fires does not reload the
        // values initSyncData has just applied.
        mSpinnerDbProfile.setTag(R.id.frg_queue_sync_db_profiles, true);
        mSpinnerDbProfile.setSelection(mSelectedProfile);
    }

    private Protocols initConnectionTypes(String pref){
        MyArrayAdapter adapter = new MyArrayAdapter(getContext(),
                android.R.layout.simple_list_item_1, Protocols.values());
        mSpinnerConnectionTypes.setAdapter(adapter);

        // The protocol is taken from the stored host only when none is chosen yet.
        // MyArrayAdapter.getPosition returns 0 for a null or unknown name, so the first protocol
        // is the default.
        if (mSelectedConnectionType == -1) {
            mSelectedConnectionType = adapter.getPosition(pref);
        }

        // The skip flag is set only when the spinner already shows the target position. Otherwise
        // the following callback runs normally and applies port visibility for the same protocol
        // again.
        if (mSelectedConnectionType == mSpinnerConnectionTypes.getSelectedItemPosition()) {
            mSpinnerConnectionTypes.setTag(R.id.frg_queue_sync_connection_types, true);
        }

        mSpinnerConnectionTypes.setSelection(mSelectedConnectionType);
        // The returned protocol lets initSyncData set port visibility without waiting for the
        // selection callback.
        return adapter.getItem(mSelectedConnectionType);
    }

    /**
     * Returns the resolved position, which is 0 when the name is not found.
     */
    private int initSyncData(String dbName) {
        int position = mDbProfileAdapter.getPositionByName(dbName);
        initSyncData(position);
        return position;
    }

    private void initSyncData(int selectedPosition) {
        mSelectedProfile = selectedPosition;
        DbQueueSync.DbProfileModel model = mDbProfileAdapter.getItem(mSelectedProfile);
        // The stored host may carry the protocol as a second part after splitting; with a single
        // part, the protocol falls back to the adapter default.
        String[] addrs = Protocols.splitAddr(model.mHost);
        Protocols currentProtocol = initConnectionTypes( addrs.length > 1 ? addrs[1] : null);
        // Saved host and port from before recreation override the profile's values. A stored port
        // of 0 is shown as an empty field, which later means 50050.
        String host = (mSavedHost != null) ? mSavedHost : addrs[0];
        String port = (mSavedPort != null) ? mSavedPort : model.mPort==0 ? "" : Integer.toString(model.mPort);
        mHostValue.setText(host);
        mPortValue.setText(port);
        mDbName = mSavedDbName != null ? mSavedDbName : model.mDbName;
        // The saved values are cleared after one use, so later profile changes show each profile's
        // own host, port and name.
        mSavedDbName = mSavedPort = mSavedHost = null;

        initPortVisibility(currentProtocol);
        // allowSync depends on mDbName, so it must run after the name is assigned above.
        mSyncButton.setEnabled(allowSync());
    }

    private void initPortVisibility(Protocols protocol) {
        switch (protocol){
            case HTTPS:
                mPortArea.setVisibility(View.GONE);
                break;
            default:
                mPortArea.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setSyncData() {
        DbQueueSync.SyncDataModel dbInfo = DbQueueSync.getSyncData(mDbName);
        // The queued count adds upload-pending and new tasks. For example, 2 to upload and 1 new
        // shows 3.
        String strToSend = String.format(getString(R.string.label_sync_to_send), dbInfo.mToUploadTask + dbInfo.mNewTask);
        String strSent = String.format(getString(R.string.label_sync_sent), dbInfo.mToDownloadTask);
        String strToDownload = String.format(getString(R.string.label_sync_to_download), dbInfo.mToDownloadTask);
        String strDownloaded = String.format(getString(R.string.label_sync_downloaded), dbInfo.mDoneTask);

        mToSend.setText(strToSend);
        mSent.setText(strSent);
        mToDownload.setText(strToDownload);
        mDownloaded.setText(strDownloaded);

        // Import is enabled only when at least one task is done, since only finished tasks have
        // data to import.
        mImportButton.setEnabled(dbInfo.mDoneTask > 0);
    }

    /**
     * Only the host is required; the port may be empty and then defaults.
     */
    private boolean validateData() {
        boolean result = true;
        if (TextUtils.isEmpty(mHostValue.getText())) {
            result = false;
            setError(mHostValue);
        }
        return result;
    }

    private boolean canAddNewTask(String dbName) {
        // A pending AuthenticationRequired or CertificateError on the database opens the matching
        // dialog and blocks a new task; any other code allows it.
        ErrorCode errorCode = SyncTask.hasError(dbName);
        boolean result = false;
        switch (errorCode){
            case AuthenticationRequired:
                showPinCodeDialog(false);
                break;
            case CertificateError:
                CertificateDialogFragment dialogFragment = CertificateDialogFragment.getInstance(mHostValue.getText().toString(),
                        (Protocols) mSpinnerConnectionTypes.getAdapter().getItem(mSelectedConnectionType));
                dialogFragment.show(getFragmentManager(), "com.solroren.sw.general.queue_sync.CertificateDialogFragment.TAG_FRAGMENT");
                break;
            default:
                result = true;
                break;
        }
        return result;
    }

    private void setError(final EditText view) {
        view.setError(getString(R.string.svm_msg_event_required_field));
        // The required-field error clears itself after 3000 ms. The Handler is created on the
        // calling thread, so this must be called from the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setError(null);
            }
        }, 3000);
    }

    /**
     * The addTask flag travels into the dialog and comes back in onPinEntered, where it chooses
     * between queueing a FirstSync and clearing the authentication error.
     */
    private void showPinCodeDialog(boolean addTask) {
        PinCodeFragmentDialog pinCodeFragmentDialog = PinCodeFragmentDialog.getInstance(addTask);
        pinCodeFragmentDialog.setOnPinEntered(mOnPinEntered);
        pinCodeFragmentDialog.show(getFragmentManager(), TAG_PIN_CODE_DIALOG_FRAGMENT);
    }

    private void showError(String errorMessage) {
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Non-cancelable progress dialog for queueing a task, with its OK button hidden.
     */
    public static class ExportDialog extends DialogFragment {
        private static final String KEY_PROGRESS = "KEY_PROGRESS";
        private ProgressBar mProgressBar;
        /**
         * Progress is kept as a 0 to 100 value and saved, so a recreated dialog redraws the same
         * position.
         */
        private double mProgress = 0;

        public static ExportDialog getInstance() {
            ExportDialog frg = new ExportDialog();
            frg.setCancelable(false);

            Bundle args = new Bundle();
            frg.setArguments(args);

            return frg;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (savedInstanceState != null) {
                mProgress = savedInstanceState.getDouble(KEY_PROGRESS);
            }
            View view = LayoutInflater.from(getContext()).
                    inflate(R.layout.dialog_queue_sync_progress, null);
            Button btnOk = (Button) view.findViewById(R.id.dialog_queue_sync_progress_ok_button);
            btnOk.setVisibility(View.INVISIBLE);

            TextView title = (TextView) view.findViewById(R.id.dialog_queue_sync_progress_title);
            title.setText(getString(R.string.label_sync_exporting));
            TextView progressMessage = (TextView) view.findViewById(R.id.dialog_queue_sync_progress_message);
            progressMessage.setText(getString(R.string.label_sync_export_files));

            mProgressBar = (ProgressBar) view.findViewById(R.id.dialog_queue_sync_progress_bar);
            // A maximum of 1000 with progress times 10 keeps one decimal place; for example, 45.5
            // becomes 455.
            mProgressBar.setMax(1000);
            updateProgress(mProgress);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(view);
            return builder.create();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putDouble(KEY_PROGRESS, mProgress);
        }

        /**
         * onCreateDialog must run first, because mProgressBar is only assigned there.
         */
        public void updateProgress(double progress) {
            mProgress = progress;
            mProgressBar.setProgress((int) (mProgress * 10));
        }
    }

    /**
     * Queues a sync task off the main thread with parameters context, ClientDbParams, task type
     * and flags, in that order. It returns any exception to onPostExecute instead of throwing.
     */
    private static class Exporting extends AsyncTask<Object, Double, Exception> {
        private static final String TAG_PROGRESS_DIALOG = "TAG_PROGRESS_DIALOG";
        /**
         * A weak reference keeps the background task from holding a destroyed fragment; the dialog
         * is then found by tag in the fragment's current FragmentManager.
         */
        private WeakReference<Fragment> mWeekFragment;

        public Exporting(Fragment frg) {
            mWeekFragment = new WeakReference<>(frg);
        }

        @Override
        protected void onPreExecute() {
            Fragment frg = mWeekFragment.get();
            if (frg != null) {
                // No dialog is shown if the fragment is already gone before the task starts.
                ExportDialog.getInstance().show(frg.getFragmentManager(), TAG_PROGRESS_DIALOG);
            }
        }

        @Override
        protected void onProgressUpdate(Double ... values) {
            ExportDialog exportDialog = getDialog();
            if (exportDialog != null) {
                exportDialog.updateProgress(values[0]);
            }
        }

        @Override
        protected Exception doInBackground(Object... params) {
            Context context = (Context) params[0];
            Exception exception = null;
            try {
                // The listener never cancels, so SyncTask.addTask always runs to completion or
                // throws.
                SyncTask.addTask(context, (ClientDbParams) params[1],
                        (SyncTask.SyncTasks) params[2], (int) params[3], new IProgressListener() {
                            @Override
                            public boolean isCanceled() {
                                return false;
                            }

                            @Override
                            public void onProgress(double value) {
                            }
                        });
            } catch (Exception e) {
                // Any failure, including SyncException, is caught and passed on as the result for
                // the caller's onPostExecute to handle.
                exception = e;
            }
            return exception;
        }

        @Override
        protected void onPostExecute(Exception ex) {
            // The dialog is dismissed on both success and failure; getDialog returns null once the
            // fragment or its FragmentManager is gone.
            ExportDialog exportDialog = getDialog();
            if (exportDialog != null) {
                exportDialog.dismiss();
            }
        }

        private ExportDialog getDialog() {
            Fragment frg = mWeekFragment.get();
            if (frg != null && frg.getFragmentManager() != null) {
                Fragment frgD = frg.getFragmentManager().findFragmentByTag(TAG_PROGRESS_DIALOG);
                if (frgD != null && frgD instanceof ExportDialog) {
                    return (ExportDialog) frgD;
                }
            }
            return null;
        }

        private void setParent(Fragment parent) {
            mWeekFragment = new WeakReference<>(parent);
        }
    }

    /**
     * Short toast for success messages; showError uses a long toast for errors.
     */
    private void showMassage(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    // Bit flags describing which data the sync task exchanges for the current module
    private int getFlags(SyncTask.SyncTasks task) {
        // Bits are combined with OR. A FirstSync starts from one fixed base for every module, and
        // other tasks OR in a module-specific base. Then the module's checkbox bits are added.
        int flags = 0;
        switch (mCurrentModule) {
            case SalesWorks:
                if (SyncTask.SyncTasks.FirstSync == task) {
                    flags = 133636;
                } else {
                    // For example, a SalesWorks Sync with history and image download checked gives
                    // 0x214 (532), then 532 | 32 = 564, then 564 | 128 = 692.
                    flags |= 0x214;
                }
                flags |= mDownloadHistory.isChecked() ? 32 : 0;
                flags |= mDownloadSalouts.isChecked() ? 64 : 0;
                flags |= mDownloadImages.isChecked() ? 128 : 0;
                flags |= mUploadImages.isChecked() ? 256 : 0;
                break;
            case Builders:
                if (SyncTask.SyncTasks.FirstSync == task) {
                    // Builders uses its own checkbox bits (8192, 16384, 32768), which differ from
                    // the SalesWorks and Supervisor bits.
                    flags = 133636;
                } else {
                    flags |= 0x1800;
                }
                flags |= mDownloadHistory.isChecked() ? 8192 : 0;
                flags |= mDownloadImages.isChecked() ? 16384 : 0;
                flags |= mUploadImages.isChecked() ? 32768 : 0;
                break;
            case Supervisor:
                if (SyncTask.SyncTasks.FirstSync == task) {
                    flags = 133636;
                } else {
                    // Supervisor reuses the SalesWorks bits for history and images but has no
                    // salouts bit.
                    flags |= 0x60000;
                }
                flags |= mDownloadHistory.isChecked() ? 32 : 0;
                flags |= mDownloadImages.isChecked() ? 128 : 0;
                flags |= mUploadImages.isChecked() ? 256 : 0;
                break;
        }
        return flags;
    }

    private void addTask(final ClientDbParams params, final SyncTask.SyncTasks task){
        // The flags are computed on the main thread when execute is called, so they reflect the
        // checkboxes at the time of the click.
        new Exporting(this) {

            @Override
            protected void onPostExecute(Exception ex) {
                // The base method is called first so the progress dialog is dismissed before any
                // follow-up dialog appears.
                super.onPostExecute(ex);
                // After a rotation this instance is detached and has no context; the new instance
                // shows the queue from its own set-up and the task-status broadcasts.
                if (!isAdded()) {
                    return;
                }
                // On success the counters and sync button are refreshed, because the queue and
                // DbList may have changed.
                if (ex == null) {
                    setSyncData();
                    mSyncButton.setEnabled(allowSync());
                    showMassage(getString(R.string.label_sync_add_data_to_queue));
                } else if (ex instanceof SyncException && ((SyncException) ex).code == ErrorCode.FirstSyncMainDbExists){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.label_sync_delete_main_db);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The database's queued tasks are cleaned and the main database file
                            // deleted before sync() runs again. That retry then takes the
                            // FirstSync path, because addTask picks FirstSync for a database
                            // DbList no longer lists or whose syncType is 0.
                            SyncTask.cleanDbTasks(getContext(), params.getDbName());
                            params.getMainDb().delete();
                            try {
                                sync();
                            } catch (Exception e) {
                                e.printStackTrace();
                                showError(e.getMessage());
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // Any other failure is logged and its message shown as a toast.
                    ex.printStackTrace();
                    showError(ex.getMessage());
                }
            }
        }.execute(getContext(), params, task, getFlags(task));
    }

    private void saveDbSyncConnectionSettings(String dbName) {
        String portStr = mPortValue.getText().toString();
        // Same port default as in sync(): empty means 50050.
        int port = TextUtils.isEmpty(portStr) ? 50050 : Integer.parseInt(portStr);
        DbSyncSettings dbSyncSettings = DbSyncSettings.get(dbName);
        dbSyncSettings.dbName = dbName;
        dbSyncSettings.port = port;
        dbSyncSettings.host = Protocols.combine(mHostValue.getText().toString(),
                (Protocols) mSpinnerConnectionTypes.getAdapter().getItem(mSelectedConnectionType));
        // Writing syncType 1 marks the database as queue-synced, which useQueueSync checks.
        dbSyncSettings.syncType = 1;
        dbSyncSettings.save();
        dbSyncSettings.close();
        // The profile cursor is requeried so a newly saved profile appears in the spinner, and the
        // spinner is then moved back to the current database.
        DbSettingBase.requery(mCursorOrderDbProfiler);
        setDbIfExists(mDbName);
    }

    /**
     * In database-manager mode, sync is allowed only for a database not yet registered in DbList;
     * outside that mode it is always allowed.
     */
    private boolean allowSync() {
        DbList dbList = new DbList(getContext());
        return !mStartFromDbManager || dbList.getDb(mDbName) == null;
    }

    /**
     * Shows protocol enum names in a multi-line, wrap-height dropdown and can find a protocol by
     * name.
     */
    private static class MyArrayAdapter extends ArrayAdapter<Protocols> {
        public MyArrayAdapter(Context context, int resource, Protocols[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).
                        inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
                ((TextView) convertView.findViewById(android.R.id.text1)).setSingleLine(false);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText( getItem(position).name() );
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            convertView.setLayoutParams(params);
            return super.getDropDownView(position, convertView, parent);
        }

        /**
         * Matches by enum name and returns 0 when nothing matches, including for a null name.
         */
        public int getPosition(String name) {
            int result = 0;
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).name().equals(name)) {
                    result = i;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Spinner adapter over the profile cursor; as an inner class it reads the fragment's state.
     */
    private class DbProfilerAdapter extends DbCollectionAdapter<DbQueueSync.DbProfileModel> {

        protected DbProfilerAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            TextView view = (TextView)LayoutInflater.from(mContext).
                    inflate(android.R.layout.simple_list_item_1, parent, false);
            view.setPadding(0,0,0,0);
            view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            return view;
        }

        @Override
        protected void bindView(View view, int position) {
            ((TextView)view).setText(getValue(position));
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).
                        inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
                ((TextView) convertView.findViewById(android.R.id.text1)).setSingleLine(false);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText( getValue(position) );
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            convertView.setLayoutParams(params);
            return super.getDropDownView(position, convertView, parent);
        }

        /**
         * The display name is shown when present; otherwise the raw database name is used.
         */
        private String getValue(int position) {
            DbQueueSync.DbProfileModel item = mCollection.getItem(position);
            return (TextUtils.isEmpty(item.mDbDisplayName) ) ? item.mDbName : item.mDbDisplayName;
        }

        /**
         * Returns the first profile whose database name matches, or 0 when none does; profiles
         * with a null name are skipped.
         */
        private int getPositionByName(String name) {
            int result = 0;
            for(int i = 0; i < mCollection.getCount(); i++) {
                DbQueueSync.DbProfileModel item = mCollection.getItem(i);
                if ( item.mDbName != null && item.mDbName.equals(name)) {
                    result = i;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Listens for the queue service's task-finished broadcast and refreshes the fragment's
     * counters.
     */
    public static class QueueTaskStatusChangeReviver extends BroadcastReceiver {
        IntentFilter intentFilter = new IntentFilter("com.solroren.sw.general.queue_sync.sync.QueueSyncService.ACTION_QUEUE_SYNC_TASK_DONE");
        /**
         * A weak reference keeps the receiver from keeping the fragment alive.
         */
        private WeakReference<QueueSyncFragment> weekFragment;

        private QueueTaskStatusChangeReviver(QueueSyncFragment frg) {
            weekFragment = new WeakReference<>(frg);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            QueueSyncFragment fragment = weekFragment.get();
            // The action is checked again, so intents with any other action are ignored.
            if (fragment != null && intent.getAction().equals("com.solroren.sw.general.queue_sync.sync.QueueSyncService.ACTION_QUEUE_SYNC_TASK_DONE")) {
                fragment.setSyncData();
                // Only a status of SyncTask.STATUS_DONE reloads the profile list and reselects the
                // current database; a missing extra reads as -1 and skips this.
                if (intent.getIntExtra("com.solroren.sw.general.queue_sync.sync.QueueSyncService.ACTION_FLAG_SYNC_CURRENT_TASK_STATUS", -1) == SyncTask.STATUS_DONE) {
                    DbSettingBase.requery(fragment.mCursorOrderDbProfiler);
                    fragment.setDbIfExists(fragment.mDbName);
                }
            }
        }

        public IntentFilter getIntentFilter() {
            return intentFilter;
        }
    }

    /**
     * Shared by newly shown PIN dialogs and by a restored dialog that onViewCreated reattaches.
     */
    private PinCodeFragmentDialog.IOnPinEntered mOnPinEntered = new PinCodeFragmentDialog.IOnPinEntered() {

        @Override
        public void onPinEntered(String pin, boolean AddTask) {
            try {
                // A temporary password is generated from the PIN first, so the task or error fix
                // that follows can authenticate.
                mPm.generateTempPassword(mDbName, pin);
                ClientDbParams params = new ClientDbParams(getContext(), mDbName);
                // True comes from addTask's missing-password path and queues a FirstSync. False
                // comes from an authentication error and marks that error fixed.
                if (AddTask) {
                    addTask(params, SyncTask.SyncTasks.FirstSync);
                } else {
                    SyncTask.fixError(getContext(), mDbName, ErrorCode.AuthenticationRequired);
                }
            } catch (Exception e) {
                // Failures from password generation or task setup are logged and shown as a toast.
                e.printStackTrace();
                showError(e.getMessage());
            }
        }
    };
}
