/*
 * Shows the synchronization screen, where the user picks a sync target and image/history options
 * and then starts a sync through the presenter. onCreateView reads the launch argument.
 * onActivityCreated then builds the state model and presenter and loads the active database's sync
 * settings into mLastSync before init binds the views and initHostAndPort fills the sync point
 * spinner. Each host, port, sync point, server and checkbox choice is written straight to shared
 * preferences through SharedPrefsHlpr, which the presenter's sync run is expected to read. A
 * connectivity receiver is registered only between onResume and onPause, and it recomputes the
 * image checkboxes when the network changes.
 */
package com.solroren.sw.SWE.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.solroren.sw.SWE.DbList;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.SWE.db.units.Settings.DbDatabaseList;
import com.solroren.sw.SWE.db.units.Settings.DbSyncSettings;
import com.solroren.sw.SWE.settings.SettingsBoardActivity;
import com.solroren.sw.SWE.settings.SyncSettingsFragment;
import com.solroren.sw.SWE.synchronization.SyncFragmentProxyImpl;
import com.solroren.sw.SWE.synchronization.SynchronizationActivityPresenter;
import com.solroren.sw.SWE.synchronization.db.SyncLogProvider;
import com.solroren.sw.SWE.synchronization.model.SyncPointListItem;
import com.solroren.sw.SWE.synchronization.model.SyncPointServerListItem;
import com.solroren.sw.SWE.synchronization.model.SyncStateModel;
import com.solroren.sw.SWE.synchronization.outlet_set_limitation.OLSubjectTypesActivity;
import com.solroren.sw.SWSync.SyncPoint;
import com.solroren.sw.core.Synchronization;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.ui.settings.adapters.SpinnerAdapterInt;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.general.queue_sync.sync.AppUpdater;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.swe.sync.transport.enums.Protocols;
import com.solroren.swe.sync.utils.Version;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Registers itself as the listener for button clicks, for both spinners and for the checkboxes, so
 * each callback switches on the view id to tell its sources apart.
 */
public class SynchronizationFragment extends Fragment
        implements Synchronization, View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener
{
    private static final String TAG = SynchronizationFragment.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger(SynchronizationFragment.class);

    // default sync point port value
    public static final int DEFAULT_PORT = 24986;

    // name of property with host synchronization
    public static final String S_SYNC_HOST = "S_SYNC_HOST";
    // name of property with port synchronization
    public static final String I_SYNC_PORT = "I_SYNC_PORT";

    /**
     * Preference key holding the chosen sync point's name; initHostAndPort compares it
     * case-insensitively to preselect that sync point.
     */
    public static final String S_SYNC_POINT = "S_SYNC_POINT";
    /**
     * Written only when the user picks an entry in the server spinner.
     */
    public static final String S_SERVER_NAME = "S_SERVER_NAME";
    /**
     * Bundle keys for the unsaved host and port text; restored values take precedence over stored
     * settings when the fields are filled.
     */
    private static final String KEY_SAVED_HOST = "KEY_SAVED_HOST";
    private static final String KEY_SAVED_PORT = "KEY_SAVED_PORT";

    // is a server or not
    public static final String B_IS_SERVER_SYNC = "B_IS_SERVER_SYNC";

    /**
     * Read only when automatic image sync is off and upload is not forced.
     */
    public static final String B_SYNC_UPLOAD_IMAGES = "B_SYNC_UPLOAD_IMAGES";

    public static final String B_SYNC_DOWLOAD_HISTORY = "B_SYNC_DOWLOAD_HISTORY";

    public static final String B_SYNC_DOWLOAD_IMAGES = "B_SYNC_DOWLOAD_IMAGES";

    public static final String B_SYNC_DOWLOAD_SALOUTS = "B_SYNC_DOWLOAD_SALOUTS";

    /**
     * Mirror of mForceSyncUploadImages, rewritten on every upload state update so that other
     * readers see the current forced state.
     */
    public static final String B_FORCE_SYNC_UPLOAD_IMAGES = "B_FORCE_SYNC_UPLOAD_IMAGES";
    /**
     * When true, the upload checkbox is checked and disabled and gets no listener, so the user
     * cannot change B_SYNC_UPLOAD_IMAGES.
     */
    public boolean mForceSyncUploadImages = false;

    private EditText mPointHostTextView;
    private EditText mPointPortTextView;
    private Spinner mSyncPointSpinner;
    private Spinner mServerSpinner;

    private CheckBox mUploadImagesCb;
    private CheckBox mDownloadImagesCb;

    private View mPointPortArea;
    private View mSyncPointContainer;
    private View mServerContainer;
    private View mPointHostArea;
    private View mSyncAndUpdBtn;

    /**
     * Sync settings of the active database. Its isSyncPointUsed flag decides whether typed host
     * and port are persisted and whether the custom entry is selected.
     */
    private DbSyncSettings mLastSync;
    /**
     * Built by initHostAndPort; its last element is always the custom entry, whose sync point is
     * null.
     */
    private List<SyncPointListItem> mSyncPointList;

    private SyncStateModel mStateModel;

    private SynchronizationActivityPresenter mPresenter;
    /**
     * Filled in the same order as mServers, so a server spinner position indexes both directly.
     */
    private List<SyncPointServerListItem> mServerSpinnerItems;
    private SyncPoint.Server mServers[];

    /**
     * Taken from the launch argument and copied into the state model. When it is set, the upload
     * checkbox, the update button and the outlet limit button are hidden.
     */
    private boolean isStartFromDbManager = false;

    private ImageView mWifiLabel;

    /**
     * Both stay null unless the fragment is restored from a saved state.
     */
    private String mSavedHost;
    private String mSavedPort;

    /**
     * Reacts to connectivity changes only while the database engine is connected and not locked;
     * otherwise the checkboxes keep their previous state.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (DbEngineProvider.isConnected() && !DbEngineProvider.isLocked())
            {
                getAvailableAccessInternet();
                updateViewStateUpload();
                updateViewStateUnload();
            }
        }
    };

    /**
     * -1 means no active network; otherwise it holds the ConnectivityManager type constant of the
     * active network.
     */
    private int mNetworkType = -1;
    /**
     * Read once when the fragment is constructed, so a later change to this preference only
     * applies to a new fragment instance.
     */
    private boolean mAutoSynchImages = Preferences.getObj().AUTO_SYNCH_IMAGES.get();

    /**
     * Operate with type internet connection
     */
    private void getAvailableAccessInternet()
    {
        ConnectivityManager conMngr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is queried twice; between the calls the null check protects only
        // the first result.
        mNetworkType = conMngr.getActiveNetworkInfo() == null ? -1 : conMngr.getActiveNetworkInfo().getType();
    }

    /**
     * With automatic image sync on, the upload box is checked only on Wi-Fi and is always
     * disabled, and the Wi-Fi icon is enabled to match. Otherwise the box shows the forced state
     * or the stored choice and is locked only when forced. For example, forced=false and a stored
     * true gives a checked, enabled box. Started from the database manager, the box is hidden and
     * only the force flag is written.
     */
    private void updateViewStateUpload()
    {
        mUploadImagesCb.setVisibility(mStateModel.isStartFromDbManager ? View.GONE : View.VISIBLE);
        if (!mStateModel.isStartFromDbManager)
        {
            mForceSyncUploadImages = Preferences.getObj().getForceUploadImages();
            if (mAutoSynchImages)
            {
                if (mNetworkType == ConnectivityManager.TYPE_WIFI)
                {
                    mUploadImagesCb.setChecked(true);
                    mUploadImagesCb.setEnabled(false);
                    mWifiLabel.setEnabled(true);
                } else
                {
                    mUploadImagesCb.setChecked(false);
                    mUploadImagesCb.setEnabled(false);
                    mWifiLabel.setEnabled(false);
                }
            } else
            {
                // A forced upload overrides the stored preference; the stored value is read only
                // when force is off.
                mUploadImagesCb.setChecked(
                        mForceSyncUploadImages ? mForceSyncUploadImages : SharedPrefsHlpr.getBoolean(B_SYNC_UPLOAD_IMAGES, false)
                );
                mUploadImagesCb.setEnabled(!mForceSyncUploadImages ? true : false);
                mWifiLabel.setVisibility(View.GONE);
            }
            // Detaching first and reattaching only when not forced keeps at most one listener and
            // leaves a forced box without one.
            mUploadImagesCb.setOnCheckedChangeListener(null);
            mUploadImagesCb.setOnCheckedChangeListener(mForceSyncUploadImages ? null : this);
        }
        SharedPrefsHlpr.putBoolean(B_FORCE_SYNC_UPLOAD_IMAGES, mForceSyncUploadImages);
    }

    /**
     * Same Wi-Fi rule as the upload box, but without force handling. In manual mode the box shows
     * the stored download choice and its enabled state is not touched here.
     */
    private void updateViewStateUnload()
    {
        if (mAutoSynchImages)
        {
            if (mNetworkType == ConnectivityManager.TYPE_WIFI)
            {
                mDownloadImagesCb.setChecked(true);
                mDownloadImagesCb.setEnabled(false);
                mWifiLabel.setEnabled(true);
            } else
            {
                mDownloadImagesCb.setChecked(false);
                mDownloadImagesCb.setEnabled(false);
                mWifiLabel.setEnabled(false);
            }
        } else
        {
            mDownloadImagesCb.setChecked(
                    SharedPrefsHlpr.getBoolean(B_SYNC_DOWLOAD_IMAGES, false)
            );
            mWifiLabel.setVisibility(View.GONE);
        }
        // On the first call from onActivityCreated, the listener is attached only after
        // setChecked, so showing the initial state does not write the preference.
        mDownloadImagesCb.setOnCheckedChangeListener(this);
    }

    /**
     * The argument has to be read here because onActivityCreated copies isStartFromDbManager into
     * the state model and init depends on it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        if (args != null)
            isStartFromDbManager = args.getBoolean("start_from_database_manager");

        return inflater.inflate(R.layout.frg_synchronization, container, false);
    }

    /**
     * The order matters. The state model and mLastSync must exist before init and initHostAndPort
     * read them, and the network type must be known before the checkbox states are computed.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.label_main_menu_synchronization);
        // The tracker start is recorded only on first creation. On recreation, the typed host and
        // port are restored instead.
        if (savedInstanceState == null)
            SalesWorksTracker.getInstance().activityStart(getActivity(), TAG);
        else
        {
            mSavedHost = savedInstanceState.getString(KEY_SAVED_HOST, null);
            mSavedPort = savedInstanceState.getString(KEY_SAVED_PORT, null);
        }
        mStateModel = new SyncStateModel();
        mStateModel.isStartFromDbManager = isStartFromDbManager;
        mStateModel.syncMode = 0;
        mPresenter = new SynchronizationActivityPresenter(getActivity(), mStateModel, new SyncFragmentProxyImpl(getActivity()));

        DbList dbList = new DbList(getActivity());
        // settings of sync
        mLastSync = DbSyncSettings.get(dbList.getActive());

        // Started from the database manager, the force flag keeps its field default of false, and
        // that value is still written to preferences on the next line.
        if (!isStartFromDbManager)
        {
            mForceSyncUploadImages = Preferences.getObj().getForceUploadImages();
        }
        SharedPrefsHlpr.putBoolean(B_FORCE_SYNC_UPLOAD_IMAGES, mForceSyncUploadImages);
        // init has to run before the two updates because it looks up the checkbox and Wi-Fi icon
        // views they change.
        getAvailableAccessInternet();
        init(getView());
        updateViewStateUpload();
        updateViewStateUnload();
    }

    /**
     * Runs refresh and re-syncs any open progress dialog. It reselects the custom entry when the
     * last sync did not use a sync point, then listens for connectivity changes while visible.
     */
    @Override
    public void onResume()
    {
        refresh();
        if (mPresenter.isSyncProgressDialog())
        {
            mPresenter.refreshSyncProgressDialog();
        }
        if (!mLastSync.isSyncPointUsed)
        {
            // The custom entry is always the last item of mSyncPointList.
            mSyncPointSpinner.setSelection(mSyncPointList.size() - 1);
        }
        // Registration here is paired with the unregistration in onPause, so the receiver never
        // outlives the visible fragment.
        getActivity().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        super.onResume();
    }

    @Override
    public void onPause()
    {
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Looks up the views and wires their listeners. It sets the history and salouts checkboxes
     * from preferences and sets the sync flags for the active database. It then hands off to
     * initHostAndPort, which needs all of these views to be bound.
     */
    private void init(final View view)
    {
        mPointHostArea = view.findViewById(R.id.frg_sync_point_host_area);
        mPointHostTextView = ((EditText) view.findViewById(R.id.frg_sync_point_host_text_id));
        mPointHostTextView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Typed hosts are persisted only in custom mode; an empty field leaves the
                // previously stored host untouched.
                if (!mLastSync.isSyncPointUsed)
                {
                    String host = mPointHostTextView.getText().toString();
                    if (!TextUtils.isEmpty(host))
                    {
                        SharedPrefsHlpr.putString(S_SYNC_HOST, host);
                    }
                }
            }
        });
        mPointPortArea = view.findViewById(R.id.frg_sync_point_port_area);
        mPointPortTextView = ((EditText) view.findViewById(R.id.frg_sync_point_port_text_id));
        mPointPortTextView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (!mLastSync.isSyncPointUsed)
                {
                    String port = mPointPortTextView.getText().toString();
                    // An empty field stores DEFAULT_PORT. Integer.parseInt throws on text that is
                    // not an int, for example 99999999999, which exceeds the int range.
                    SharedPrefsHlpr.putInt(I_SYNC_PORT, TextUtils.isEmpty(port) ? DEFAULT_PORT : Integer.parseInt(port));
                }
            }
        });
        mSyncPointContainer = view.findViewById(R.id.frg_sync_sync_point_area);
        mSyncPointSpinner = (Spinner) view.findViewById(R.id.frg_sync_point_host_spinner);

        mServerContainer = view.findViewById(R.id.frg_sync_servers_area);
        mServerSpinner = (Spinner) view.findViewById(R.id.frg_sync_point_server_id_spinner);

        view.findViewById(R.id.frg_sync_btn_sync_update).setOnClickListener(this);
        mSyncAndUpdBtn = view.findViewById(R.id.frg_sync_btn_sync_update_area);
        view.findViewById(R.id.frg_sync_btn_sync).setOnClickListener(this);
        view.findViewById(R.id.frg_sync_btn_store_log).setOnClickListener(this);

        // The outlet limit button is shown only in Supervisor mode and only when not started from
        // the database manager.
        if (!isStartFromDbManager && Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor)
        {
            view.findViewById(R.id.frg_sync_btn_limit_outlets_area).setVisibility(View.VISIBLE);
            view.findViewById(R.id.frg_sync_btn_limit_outlets).setOnClickListener(this);
        }

        mUploadImagesCb = (CheckBox) view.findViewById(R.id.frg_sync_upload_images);
        mDownloadImagesCb = (CheckBox) view.findViewById(R.id.frg_sync_download_images);
        mWifiLabel = (ImageView) view.findViewById(R.id.frg_synchronization_wifi_label);
        // switch mode [Download history on device]
        CheckBox downloadHistoryCheckBox = (CheckBox) view.findViewById(R.id.frg_sync_download_history_on_device);
        downloadHistoryCheckBox.setChecked(SharedPrefsHlpr.getBoolean(B_SYNC_DOWLOAD_HISTORY, false));
        downloadHistoryCheckBox.setOnCheckedChangeListener(this);

        // Switch mode [Download salouts on device] depends on Module mode: visible only in Sales Works
        CheckBox downloadSalouts = (CheckBox) view.findViewById(R.id.frg_sync_download_salouts_on_device);
        downloadSalouts.setChecked(SharedPrefsHlpr.getBoolean(B_SYNC_DOWLOAD_SALOUTS, false));
        // The stored mode value is compared with the ordinal of MobileModuleMode.SalesWorks. When
        // the key is missing, the default 0 is used.
        downloadSalouts.setVisibility(SharedPrefsHlpr.getInt("CURRENT_MMOD", 0) ==
                MobileModuleMode.SalesWorks.ordinal() ? View.VISIBLE : View.GONE);

        downloadSalouts.setOnCheckedChangeListener(this);

        view.findViewById(R.id.frg_sync_load_settings).setOnClickListener(this);

        DbList db = new DbList(getActivity());
        // Only the normal launch sets the sync flags and the target database; from the database
        // manager, these fields are left as the state model already holds them.
        if (!mStateModel.isStartFromDbManager)// sync flags for currently selected DB
        {
            mStateModel.syncFlags = 15;
            mStateModel.dbToSync = db.getActive();
            LOG.debug("Active DB: " + mStateModel.dbToSync);
        }
        //init default value of sync point
        initHostAndPort();
    }

    /**
     * The current field text is saved so that restoration can put back unpersisted edits.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_SAVED_HOST, mPointHostTextView.getText().toString());
        outState.putString(KEY_SAVED_PORT, mPointPortTextView.getText().toString());
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.frg_sync_load_settings:
                SettingsBoardActivity.showSettingsPage(getActivity(), SyncSettingsFragment.class);
                break;
            case R.id.frg_sync_btn_sync_update: //update and sync
                onClickSync(true);
                break;
            case R.id.frg_sync_btn_sync: //sync
                onClickSync(false);
                break;
            case R.id.frg_sync_btn_limit_outlets: // limit subject type for local DB on SFA
                Intent intent = new Intent(getActivity(), OLSubjectTypesActivity.class);
                startActivity(intent);
                break;
            case R.id.frg_sync_btn_store_log:
                mPresenter.storeSyncLog();
                break;
        }
    }

    /**
     * The host is required only when the host field is visible, which is in custom mode. The error
     * marker is cleared 3000 ms later through a handler.
     */
    private void onClickSync(boolean update)
    {
        if (mPointHostArea.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mPointHostTextView.getText().toString()))
        {
            mPointHostTextView.setError(getString(R.string.svm_msg_event_required_field));
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mPointHostTextView.setError(null);
                }
            }, 3000);
        } else
        {
            // For a supervisor whose outlet count to sync exceeds the allowed maximum (for example
            // 120 against 100), the outlet type limit screen opens instead of a sync.
            if (!isStartFromDbManager
                    && Preferences.getObj().I_OUTLET_COUNT_TO_SYNC.get() > Preferences.getObj().I_MAX_AVAILABLE_OUTLET_COUNT.get()
                    && Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor)
            {
                Intent intent = new Intent(getActivity(), OLSubjectTypesActivity.class);
                intent.putExtra("EXTRA_KEY_STARTED_FROM_SYNC", true);
                // The update flag is not carried into this screen; onActivityResult always starts
                // a sync without the update.
                startActivityForResult(intent, 0);
            } else
            {
                mPresenter.startSync(update);
            }
        }
    }

    /**
     * Any request code is accepted; only RESULT_OK starts the sync, so backing out of the limit
     * screen starts nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            mPresenter.startSync(false);
        }
    }

    /**
     * Shows the sync-and-update button only when the loaded version is newer than a
     * default-constructed Version and the screen was not started from the database manager. It
     * enables the store-log button when a log exists. With a connected database, it copies the
     * first MerchName row into the database list entry's user name.
     */
    @Override
    public void refresh()
    {
        // Check if the panel button should be available
        boolean btnUpdateVisibility = false;
        AppUpdater appUpdater = new AppUpdater(getActivity());
        Version availableVersion = appUpdater.getLoadedVersion();

        if (!mStateModel.isStartFromDbManager)
        {
            if (availableVersion.compareTo(new Version()) > 0)
            {
                btnUpdateVisibility = true;
            } else
            {
                btnUpdateVisibility = false;
            }
        }

        LOG.debug("available update: " + availableVersion);
        mSyncAndUpdBtn.setVisibility(btnUpdateVisibility ? View.VISIBLE : View.GONE);

        getView().findViewById(R.id.frg_sync_btn_store_log).setEnabled(SyncLogProvider.isLogAvailable());
        if (DbEngineProvider.isConnected())
        {
            Cursor cursor = DbBase.open("SELECT MerchName FROM tblMobileModuleUser");
            // The cursor is closed whether or not it has a row; nothing is updated when the table
            // is empty or the settings have no database name.
            if (cursor != null && cursor.moveToFirst())
            {
                if (!TextUtils.isEmpty(mLastSync.dbName)) {
                    DbDatabaseList.setUserName(mLastSync.dbName, cursor.getString(0));
                }
            }
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Handles both spinners. A sync point selection rebuilds the server spinner and writes the
     * host, port and sync point for the preselected server. A custom selection shows the host and
     * port fields instead. A server selection writes that server's host, port and name.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // When the list holds only the custom entry, the sync point row stays hidden, even after a
        // selection.
        if (mSyncPointList.size() <= 1)
        {
            mSyncPointContainer.setVisibility(View.GONE);
        }
        switch (parent.getId())
        {
            case R.id.frg_sync_point_host_spinner:
                SyncPointListItem sel = mSyncPointList.get(position);
                boolean useSyncPoint = (sel.getSyncPoint() != null);
                // The stored flag is true exactly when the chosen entry carries a sync point, so
                // the custom entry stores false.
                SharedPrefsHlpr.putBoolean(B_IS_SERVER_SYNC, useSyncPoint);
                if (!useSyncPoint)
                {
                    mServerContainer.setVisibility(View.GONE);

                    mPointHostArea.setVisibility(View.VISIBLE);
                    String host;
                    // The same precedence as in initHostAndPort: restored text first, then the
                    // host part of the stored address, then the host saved in preferences.
                    if (mSavedHost == null)
                    {
                        if (mLastSync.host.equals(""))
                            host = SharedPrefsHlpr.getString(S_SYNC_HOST, "");
                        else
                            host = Protocols.splitAddr(mLastSync.host)[0];
                    } else
                    {
                        host = mSavedHost;
                    }
                    mPointHostTextView.setText(host);

                    mPointPortArea.setVisibility(View.VISIBLE);
                    String port;
                    if (mSavedPort == null)
                        port = String.valueOf(mLastSync.port != -1 ? mLastSync.port : DEFAULT_PORT);
                    else
                        port = mSavedPort;

                    mPointPortTextView.setText(port);
                } else
                {
                    mServerContainer.setVisibility(View.VISIBLE);

                    mPointHostArea.setVisibility(View.GONE);
                    mPointPortArea.setVisibility(View.GONE);
                    try
                    {
                        SyncPoint sp = (SyncPoint) sel.getSyncPoint();
                        String selName;
                        // The last used server is preselected only when this is the last used sync
                        // point, compared without regard to case.
                        if (sp.getName().compareToIgnoreCase(mLastSync.syncPoint) == 0)
                            selName = mLastSync.server;
                        else
                            selName = "";

                        int selIndex = 0;
                        mServerSpinnerItems = new ArrayList<>();
                        mServers = sp.getServers();
                        SpinnerAdapterInt serverAdapter = new SpinnerAdapterInt(getActivity());
                        for (int i = 0; i < mServers.length; i++)
                        {
                            // For example, with servers A and B and last used server b, selIndex
                            // becomes 1. With duplicate names the last match wins, and with no
                            // match selIndex stays 0.
                            if (selName.compareToIgnoreCase(mServers[i].getName()) == 0)
                                selIndex = mServerSpinnerItems.size();

                            mServerSpinnerItems.add(new SyncPointServerListItem(mServers[i].getName(), mServers[i]));
                            serverAdapter.add(new SpinnerAdapterInt.SettingsItem(i, mServers[i].getName()));
                        }
                        mServerSpinner.setAdapter(serverAdapter);
                        mServerSpinner.setSelection(selIndex);

                        // The preselected server's address is stored right away, so preferences
                        // match the default choice even if the user never touches the server
                        // spinner.
                        SharedPrefsHlpr.putString(S_SYNC_HOST, mServers[selIndex].getHost());
                        int port = mServers[selIndex].getPort() == -1 ? DEFAULT_PORT : mServers[selIndex].getPort();
                        SharedPrefsHlpr.putInt(I_SYNC_PORT, port);

                        SharedPrefsHlpr.putString(S_SYNC_POINT, sp.getName());
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.frg_sync_point_server_id_spinner:
                // The position indexes mServers directly, because the adapter was filled from
                // mServers in the same order.
                SharedPrefsHlpr.putString(S_SYNC_HOST, mServers[position].getHost());
                int port = mServers[position].getPort() == -1 ? DEFAULT_PORT : mServers[position].getPort();
                SharedPrefsHlpr.putInt(I_SYNC_PORT, port);
                SharedPrefsHlpr.putString(S_SERVER_NAME, mServers[position].getName());
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    /**
     * Each checkbox writes only its own preference key; an id with no matching case is ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch (buttonView.getId())
        {
            case R.id.frg_sync_download_history_on_device:
                SharedPrefsHlpr.putBoolean(B_SYNC_DOWLOAD_HISTORY, isChecked);
                break;
            case R.id.frg_sync_download_salouts_on_device:
                SharedPrefsHlpr.putBoolean(B_SYNC_DOWLOAD_SALOUTS, isChecked);
                break;
            case R.id.frg_sync_download_images:
                SharedPrefsHlpr.putBoolean(B_SYNC_DOWLOAD_IMAGES, isChecked);
                break;
            case R.id.frg_sync_upload_images:
                SharedPrefsHlpr.putBoolean(B_SYNC_UPLOAD_IMAGES, isChecked);
                break;
        }
    }

    /**
     * Initializes the host and port widgets, fills the widgets
     */
    private void initHostAndPort()
    {
        DbList db = new DbList(getActivity());
        String host, port;
        int selIndex = 0;

        DbSyncSettings ss;
        if (!isStartFromDbManager)
            ss = DbSyncSettings.get(db.getActive());
        else
            ss = DbSyncSettings.getLast();

        /*
         * first case [ host.equals("") ] - no stored address, so the value
         * is taken from SharedPreferences;
         *
         * second case [ !host.equals("") ] - the stored address is split
         * into HOSTNAME and PORT (port is optional with default 24986);
         */
        if (mSavedHost == null)
        {
            if (ss.host.equals(""))
                host = SharedPrefsHlpr.getString(S_SYNC_HOST, "");
            else
                host = Protocols.splitAddr(ss.host)[0];
        } else
        {
            host = mSavedHost;
        }

        // A stored port of -1 counts as unset and becomes DEFAULT_PORT.
        if (mSavedPort == null)
            port = String.valueOf(ss.port != -1 ? ss.port : DEFAULT_PORT);
        else
            port = mSavedPort;

        mPointHostTextView.setText(host);
        mPointPortTextView.setText(port);
        // ss is closed once both values are read; it is not used after this point.
        ss.close();

        /* fill list of available sync points */
        mSyncPointList = new ArrayList<SyncPointListItem>();

        // first we try to find a default sync point for active DB
        try
        {
            // A default sync point with no servers is skipped, as is any exception while loading
            // it, so the general list below is used instead.
            String syncPointName = db.getSyncPoint(db.getActive());
            if (!TextUtils.isEmpty(syncPointName))
            {
                SyncPoint sp = new SyncPoint(syncPointName);
                if (sp.getServers().length > 0)
                {
                    mSyncPointList.add(new SyncPointListItem(syncPointName, sp));
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // if active DB has no default sync point, list all sync points and preselect the one from shared prefs
        if (mSyncPointList.size() == 0)
        {
            try
            {
                SyncPoint syncPoints[] = SyncPoint.getList();
                for (SyncPoint sp : syncPoints)
                {
                    if (sp.getServers().length > 0)
                    {
                        if (sp.getName().compareToIgnoreCase(SharedPrefsHlpr.getString(S_SYNC_POINT, "")) == 0)
                            selIndex = mSyncPointList.size();

                        mSyncPointList.add(new SyncPointListItem(sp.getName(), sp));
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // and option for custom sync point is always present
        mSyncPointList.add(new SyncPointListItem(getResources().getString(R.string.label_synchronization_syncpoint_custom), null));
        if (!mLastSync.isSyncPointUsed)
        {
            // When the last sync did not use a sync point, the custom entry is selected regardless
            // of any match found above.
            selIndex = mSyncPointList.size() - 1;
        }

        SpinnerAdapterInt syncPointAdapter = new SpinnerAdapterInt(getActivity());
        for (int position = 0; position < mSyncPointList.size(); position++)
        {
            SyncPointListItem sp = mSyncPointList.get(position);
            // Item ids equal list positions, so onItemSelected can index mSyncPointList by
            // position.
            syncPointAdapter.add(new SpinnerAdapterInt.SettingsItem(position, sp.getValue()));
        }

        mSyncPointSpinner.setAdapter(syncPointAdapter);
        // The listeners are attached before the selection is set, so onItemSelected processes the
        // chosen entry and fills the fields.
        mSyncPointSpinner.setOnItemSelectedListener(this);
        mServerSpinner.setOnItemSelectedListener(this);
        mSyncPointSpinner.setSelection(selIndex);

        // hide sync point if no default points present
        if (mSyncPointList.size() <= 1)
        {
            mSyncPointContainer.setVisibility(View.GONE);
            mServerContainer.setVisibility(View.GONE);
        }
    }
}
