/*
 * Drives the queue-sync screen: connection settings (HTTPS address or PIN), sync and image flags,
 * database profile choice, APK update download and install, export, import and a sync progress
 * panel. The fragment is the passive view of a presenter built in createPresenter with a
 * QueueSyncModel ViewModel. Clicks and check changes go to the presenter, and the presenter calls
 * back through the contract methods to fill, enable or hide widgets. Dialogs shown from here
 * answer through ViewModels, mostly activity-scoped and some keyed by the same string handed to
 * the dialog, which initObsCallBack observes and routes to the presenter. Widgets are bound in
 * initViews before initViewData runs, so presenter callbacks always find them set.
 */
package com.solroren.sw.module.synchronization.queue_sync.queue_sync_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.ViewModelStoreOwner;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.settings.lastSync.LastSyncItem;
import com.solroren.sw.StyledSpinner;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.settings.SettingsBoardActivity;
import com.solroren.sw.corelib.ui.toolbar.patterns.mvpbase.MvpFragment;
import com.solroren.sw.corelib.utils.PowerSavingConfigurationDialog;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.sw.module.synchronization.outlet_set_limitation.OLSubjectTypesActivity;
import com.solroren.sw.module.synchronization.queue_sync.CertificateDialogFragment;
import com.solroren.sw.module.synchronization.queue_sync.ErrorActionDialogFragment;
import com.solroren.sw.module.synchronization.queue_sync.PinCodeFragmentDialog;
import com.solroren.sw.module.synchronization.queue_sync.QueueSyncModeChooserDialog;
import com.solroren.sw.module.synchronization.queue_sync.QueueSyncPagerFragment;
import com.solroren.sw.module.synchronization.queue_sync.WarningDialog;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.export.QueueSyncExportDialog;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueImportDialogCallBackViewModel;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueSyncImportDialog;
import com.solroren.sw.module.synchronization.queue_sync.queue_sync_db_list.ServerDbListDialog;
import com.solroren.sw.module.synchronization.settings.SyncSettingsFragment;
import com.solroren.sw.module.synchronization.sync_activity.SyncActivity;
import com.solroren.sw.module.synchronization.sync_info.SyncInfoHelper;
import com.solroren.sw.module.synchronization.sync_info.SyncInfoView;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.swe.sync.exceptions.CertificateException;
import com.solroren.swe.sync.transport.enums.Protocols;
import com.solroren.swe.sync.utils.Url;

import java.util.List;

public class QueueSyncFragment extends MvpFragment<QueueSyncFragmentContract.Presenter>
        implements View.OnClickListener, QueueSyncFragmentContract.View, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, SyncInfoView {
    /**
     * Argument key read in onCreate; a missing key counts as false, so a fragment built without
     * getArgs behaves as if not started from the database manager.
     */
    static final String START_FROM_DB_MANAGER_KEY = "start_from_database_manager";
    /**
     * Request code for the sync task list; onActivityResult does not check it, so any RESULT_OK
     * result, including the one from the outlet limitation screen started with code 0, leads to
     * the same follow-up sync.
     */
    static final int REQUEST_SYNC_CODE = 102;

    public static final String TAG = "queue_sync.QueueSyncFragment";
    /**
     * Shared-preferences key set to true when an APK download starts in onClick and back to false
     * in allowInstallNewApk.
     */
    public static final String DOWNLOADING_APK_FILE = "downloadingApkFile";
    /**
     * Tag given to WarningDialog and matched in the fragment-scoped observer in initObsCallBack to
     * know which warning was closed.
     */
    private static final String TAG_WARNING_DIALOG = "TAG_WARNING_DIALOG";

    private View mConnectionSettingsLayout;
    private ImageButton mExpandButton;
    private EditText mEtPort;
    private EditText mEtHost;
    private EditText mPinCode;
    private View mPortArea;
    private View mPinArea;
    private View mHostArea;
    private TextView mInfoText;
    private TextView mInfoPercentage;
    private Button mInfoButton;
    private ProgressBar mInfoProgress;
    private ConstraintLayout frgSyncInfo;
    private View mSwitcherFullSyncArea;
    private Spinner mSpinnerConnectionTypes;
    private StyledSpinner mSpinnerDbProfiles;
    private SyncProtocolsAdapter mSyncProtocolAdapter;
    private TextView mWarningMessage;
    private Switch mSwFullSync;
    private TextView mLbFullSync;
    private View mFullSyncDivider;
    private QueueSyncPagerFragment.QueueSyncPageCallBack mViewModelCallBack;

    private LinearLayout llDownloadProgress;
    private ProgressBar pbDownload;

    private CheckBox mCbDownloadImages;
    private CheckBox mCbUploadImages;
    private CheckBox mCbDownloadSalouts;
    private CheckBox mCbDownloadHistory;

    private Button mBtnExport;
    private Button mBtnImport;
    private Button mBtnLimitOutlets;
    private Button mBtnLoadApk;
    private Button mBtnInstallNewApk;

    /**
     * Starts as HTTPS and is only reassigned in onItemSelected, so it follows the spinner
     * selection and not setAddr directly.
     */
    private ConnectionType mConnectionType = ConnectionType.HTTPS;

    private QueueSyncFragmentContract.Presenter mPresenter;
    private SyncInfoHelper mSyncInfoHelper;
    private boolean mStartFromDbManager;

    /**
     * Connection panel states passed to the presenter: onClick sends NOT_COLLAPSED (0) when the
     * panel is being hidden and NOT_EXPANDED (1) when it is being shown; the error setters always
     * send NOT_EXPANDED because they open the panel.
     */
    static final int SYNC_SETTING_STATE_NOT_INIT = -1;
    static final int SYNC_SETTING_STATE_NOT_COLLAPSED = 0;
    static final int SYNC_SETTING_STATE_NOT_EXPANDED = 1;

    private DbProfilerAdapter mDbProfileAdapter;

    /**
     * Factory that attaches the argument bundle, so the flag survives fragment recreation through
     * the framework's saved arguments.
     */
    public static QueueSyncFragment getInstance(boolean startFromDbManager) {
        QueueSyncFragment queueSyncFragment = new QueueSyncFragment();
        queueSyncFragment.setArguments(getArgs(startFromDbManager));
        return queueSyncFragment;
    }

    public static Bundle getArgs(boolean startFromDbManager) {
        Bundle args = new Bundle();
        args.putBoolean(START_FROM_DB_MANAGER_KEY, startFromDbManager);
        return args;
    }

    /**
     * Wires the presenter both ways; the model comes from ViewModelProviders.of(this), so it is
     * kept across configuration changes while the presenter is rebuilt.
     */
    @Override
    protected QueueSyncFragmentContract.Presenter createPresenter() {
        QueueSyncPresenter presenter = new QueueSyncPresenter();
        presenter.setView(this);
        QueueSyncModel model = ViewModelProviders.of(this).get(QueueSyncModel.class);
        presenter.setModel(model);
        return presenter;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_sync_title;
    }

    /**
     * Presenter data is loaded only on first creation; after recreation savedInstanceState is
     * non-null and the retained QueueSyncModel already holds the state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState, QueueSyncFragmentContract.Presenter presenter) {
        super.onCreate(savedInstanceState, presenter);
        mPresenter = presenter;
        mShowNavigationBack = false;
        mShowCommonMenuToolbar = false;
        mStartFromDbManager = getArguments().getBoolean(START_FROM_DB_MANAGER_KEY, false);
        // The helper gets this fragment as its SyncInfoView and feeds the dashboard via
        // setSyncDashBoard and setSyncDashVisible.
        mSyncInfoHelper = new SyncInfoHelper(getContext(), this);
        if (savedInstanceState == null) {
            mPresenter.initData(getArguments());
        }
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout rootFrameLayout, Bundle savedInstanceState) {
        super.onCreateView(inflater, rootFrameLayout, savedInstanceState);
        // Activity-scoped callback shared with the pager, used by setDbName to publish the
        // selected database name outside this fragment.
        mViewModelCallBack = ViewModelProviders.of(requireActivity()).get(QueueSyncPagerFragment.QueueSyncPageCallBack.class);
        ((AppCompatActivity) requireActivity()).getSupportActionBar().hide();
        getToolbarActivity().hideInetAvailabilityView();
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();
        // Inflated with no parent and added to rootFrameLayout afterwards; initViews and
        // initObsCallBack run first so the presenter's initViewData callbacks find every widget
        // bound.
        View view = inflater.inflate(R.layout.frg_queue_sync, null);
        initViews(view);
        initObsCallBack();

        mPresenter.initViewData();
        rootFrameLayout.addView(view);
        // The sync info panel is bound last, after the layout is attached; its views are first
        // used from onResume through showSyncInfo.
        initSyncInfoPanel(view);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.frg_queue_sync_connection_settings_chevron) {
            // The current visibility picks the next state: a visible panel yields NOT_COLLAPSED
            // and collapses, a hidden one yields NOT_EXPANDED and expands, with the presenter told
            // before the animation starts.
            int currentVisibility = mConnectionSettingsLayout.getVisibility();
            int uiMode = currentVisibility == View.VISIBLE
                    ? SYNC_SETTING_STATE_NOT_COLLAPSED
                    : SYNC_SETTING_STATE_NOT_EXPANDED;
            mPresenter.setConnectionSettingsViewState(uiMode);
            showConnectionSettings(uiMode != SYNC_SETTING_STATE_NOT_COLLAPSED, true);
        } else if (viewId == R.id.frg_queue_sync_btn_sync) {
            mPresenter.doSync(true);
        } else if (viewId == R.id.frg_queue_sync_import_btn) {
            mPresenter.doImport();
        } else if (viewId == R.id.frg_queue_sync_btn_limit_outlets) {
            mPresenter.setLimitOutlets();
        } else if (viewId == R.id.frg_queue_sync_settings) {
            mPresenter.setSettings();
        } else if (viewId == R.id.frg_queue_sync_warning_text) {
            mPresenter.showFullWarningMessage();
        } else if (viewId == R.id.frg_queue_sync_load_update_btn) {
            // The flag is stored before the download begins, and the progress bar is reset to 0 of
            // 100, so updateProgress values are read as percentages.
            SharedPrefsHlpr.putBoolean(DOWNLOADING_APK_FILE, true);
            mPresenter.downloadNewApk();
            llDownloadProgress.setVisibility(View.VISIBLE);
            pbDownload.setMax(100);
            pbDownload.setProgress(0);
        } else if (viewId == R.id.frg_queue_sync_update_btn) {
            mPresenter.installNewApk();
        }
    }

    /**
     * Only RESULT_OK matters; a cancelled result leaves everything as is. The presenter receives
     * doSync(false, true), a different overload from the button's doSync(true).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            mPresenter.doSync(false, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dashboard is shown and its receiver registered only when not started from the
        // database manager, matching the unregister in onPause so each resume pairs with one
        // pause.
        if (!mStartFromDbManager) {
            showSyncInfo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!mStartFromDbManager)
            mSyncInfoHelper.unRegisterReceiver();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int selId = parent.getId();
        if (selId == R.id.frg_queue_sync_connection_types) {
            // Switching type clears the other mode's input, so getTypedAddr and getTypedPin never
            // both return text; the port area stays hidden in both modes.
            mConnectionType = mSyncProtocolAdapter.getItem(position);
            if (mConnectionType == ConnectionType.PIN) {
                mEtHost.setText("");
                mPortArea.setVisibility(View.GONE);
                mPinArea.setVisibility(View.VISIBLE);
                mHostArea.setVisibility(View.GONE);
            } else {
                mPinCode.setText("");
                mPortArea.setVisibility(View.GONE);
                mPinArea.setVisibility(View.GONE);
                mHostArea.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void allowEditDbProfiler(boolean allow) {
        mSpinnerDbProfiles.setEnabled(allow);
    }

    @Override
    public void setFlagDownloadHistory(boolean value) {
        mCbDownloadHistory.setChecked(value);
    }

    /**
     * Acts only when the requested state differs from the history box's, so repeated calls neither
     * reload flags nor reset them. When disabling, the boxes are disabled before being unchecked,
     * so onCheckedChanged ignores those unchecks; the upload box is not disabled here, so its
     * uncheck still reaches the presenter if it was checked and enabled.
     */
    @Override
    public void allowSetSyncFlags(boolean allow) {
        if (mCbDownloadHistory.isEnabled() != allow) {
            mCbDownloadHistory.setEnabled(allow);
            mCbDownloadSalouts.setEnabled(allow);
            mCbDownloadImages.setEnabled(allow);
            if (allow) {
                mPresenter.initSyncFlags();
            } else {
                mCbDownloadHistory.setChecked(false);
                mCbDownloadSalouts.setChecked(false);
                mCbDownloadImages.setChecked(false);
                mCbUploadImages.setChecked(false);
            }
        }
    }

    @Override
    public void setFlagDownloadSalouts(boolean value) {
        mCbDownloadSalouts.setChecked(value);
    }

    @Override
    public void setFlagDownloadImage(boolean value) {
        mCbDownloadImages.setChecked(value);
    }

    @Override
    public void setFlagUploadImage(boolean value) {
        mCbUploadImages.setChecked(value);
    }

    /**
     * An empty field is reported as null, so callers test for null only, not for an empty string.
     */
    @Override
    public String getTypedAddr() {
        String addr = mEtHost.getText().toString();
        return TextUtils.isEmpty(addr) ? null : addr;
    }

    @Override
    public String getTypedPin() {
        String pin = mPinCode.getText().toString();
        return TextUtils.isEmpty(pin) ? null : pin;
    }

    @Override
    public ConnectionType getConnectionType() {
        return mConnectionType;
    }

    /**
     * A null address means PIN mode, with the type spinner unlocked only when started from the
     * database manager; an HTTPS address fills the host and locks the spinner; any other protocol
     * throws. Selecting the matching spinner entry is what updates mConnectionType through
     * onItemSelected.
     */
    @Override
    public void setAddr(Url addr) {
        ConnectionType p;
        if (addr != null) {
            if (addr.getProtocol() == Protocols.HTTPS) {
                p = ConnectionType.HTTPS;
                mEtHost.setText(addr.toString());
                mPinCode.setText("");
                mPortArea.setVisibility(View.GONE);
                mPinArea.setVisibility(View.GONE);
                mHostArea.setVisibility(View.VISIBLE);
                mSpinnerConnectionTypes.setEnabled(false);
            } else {
                throw new RuntimeException("Invalid protocol");
            }
        } else {
            p = ConnectionType.PIN;
            mEtHost.setText("");
            mPortArea.setVisibility(View.GONE);
            mPinArea.setVisibility(View.VISIBLE);
            mHostArea.setVisibility(View.GONE);
            mSpinnerConnectionTypes.setEnabled(mStartFromDbManager);
        }
        mSpinnerConnectionTypes.setSelection(mSyncProtocolAdapter.getProtocolPosition(p));
    }

    /**
     * The enabled state is changed only while the box is visible; hiding it leaves its previous
     * enabled state untouched.
     */
    @Override
    public void allowChangeFlagUploadImage(boolean makeVisible, boolean activate) {
        mCbUploadImages.setVisibility(makeVisible ? View.VISIBLE : View.GONE);
        if (makeVisible) {
            mCbUploadImages.setEnabled(activate);
        }
    }

    /**
     * The first string is the ViewModel key the dialog answers through and must equal the key
     * observed in initObsCallBack; the second is only the fragment-manager tag.
     */
    @Override
    public void showCertificateDialog(Url url, CertificateException ex) {
        CertificateDialogFragment.getInstance(url, ex,
                "queue_sync.QueueSyncFragmentcom.ssbs.sw.general.queue_sync.CertificateDialogFragment.TAG_FRAGMENT")
                .show(getFragmentManager(), "com.solroren.sw.general.queue_sync.CertificateDialogFragment.TAG_FRAGMENT");

    }

    @Override
    public void showDbListDialog(Url addr) {
        ServerDbListDialog.getInstance(addr).show(getFragmentManager(), "queue_sync_db_list.ServerDbListDialog");
    }

    /**
     * The string passed to getInstance is the ViewModel key observed in initObsCallBack;
     * "PinCodeFragmentDialog" is the fragment-manager tag.
     */
    @Override
    public void showPinCodeDialog(boolean hasPreviousExportImport) {
        PinCodeFragmentDialog.getInstance(hasPreviousExportImport, "queue_sync.QueueSyncFragmentPinCodeFragmentDialog")
                .show(getFragmentManager(), "PinCodeFragmentDialog");
    }

    @Override
    public void showExportDialog(String dbName, boolean historical, boolean partial, int flags) {
        QueueSyncExportDialog.getInstance(dbName, historical, partial, flags)
                .show(getFragmentManager(), "QueueSyncExportDialog");
    }

    /**
     * Despite the name, this toggles the sync button, which is the one stored in mBtnExport.
     */
    @Override
    public void allowSync(boolean allow) {
        mBtnExport.setEnabled(allow);
    }

    @Override
    public void showImportDialog(String path) {
        QueueSyncImportDialog.getInstance(path).show(getFragmentManager(), "importing.QueueSyncImportDialog");
    }

    @Override
    public void allowImport(boolean allow) {
        mBtnImport.setEnabled(allow);
    }

    @Override
    public void allowShowImport(boolean allow) {
        mBtnImport.setVisibility(allow ? View.VISIBLE : View.GONE);
    }

    /**
     * With automatic limitation the screen is started for a result with request code 0 and an
     * extra marking the start from sync; that result reaches onActivityResult like any other.
     */
    @Override
    public void showLimitOutletsActivity(boolean autoLimitation) {
        if (autoLimitation) {
            Intent limitOLsIntent = new Intent(getActivity(), OLSubjectTypesActivity.class);
            limitOLsIntent.putExtra("EXTRA_KEY_STARTED_FROM_SYNC", true);
            startActivityForResult(limitOLsIntent, 0);
        } else {
            startActivity(new Intent(getActivity(), OLSubjectTypesActivity.class));
        }

    }

    @Override
    public void allowLimitOutlets(boolean allow) {
        mBtnLimitOutlets.setVisibility(allow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showSettingsPage() {
        SettingsBoardActivity.showSettingsPage(getActivity(), SyncSettingsFragment.class);
    }

    /**
     * The version string is formatted into the button label; it is ignored when hiding.
     */
    @Override
    public void allowLoadNewApk(boolean allow, String version) {
        if (allow) {
            mBtnLoadApk.setVisibility(View.VISIBLE);
            mBtnLoadApk.setText(getString(R.string.label_sync_btn_load_update, version));
        } else {
            mBtnLoadApk.setVisibility(View.GONE);
        }
    }

    /**
     * Showing the install button also marks the download as finished: the progress row is hidden
     * and the downloading flag cleared.
     */
    @Override
    public void allowInstallNewApk(boolean allow, String version) {
        if (allow) {
            llDownloadProgress.setVisibility(View.GONE);
            SharedPrefsHlpr.putBoolean(DOWNLOADING_APK_FILE, false);
            mBtnInstallNewApk.setVisibility(View.VISIBLE);
            mBtnInstallNewApk.setText(getString(R.string.label_sync_btn_update, version));
        } else {
            mBtnInstallNewApk.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateProgress(int progress) {
        pbDownload.setProgress(progress);
    }

    @Override
    public void hideProgressBar() {
        llDownloadProgress.setVisibility(View.GONE);
    }

    /**
     * The chevron icon is switched at once; only the panel height is animated. Without animation
     * the panel jumps straight to visible or gone.
     */
    @Override
    public void showConnectionSettings(boolean needShow, boolean needAnimation) {
        mExpandButton.setBackgroundResource(needShow ? com.solroren.sw.corelib.R.drawable._chevron_up : com.solroren.sw.corelib.R.drawable._chevron_down);
        if (needAnimation) {
            if (needShow)
                expandView(mConnectionSettingsLayout);
            else
                collapseView(mConnectionSettingsLayout);
        } else {
            mConnectionSettingsLayout.setVisibility(needShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setUrlError(int msg) {
        setUrlError(getString(msg));
    }

    /**
     * Opens the connection panel, recording the expanded state with the presenter first, so the
     * error is visible; the error text clears itself after three seconds.
     */
    @Override
    public void setUrlError(String msg) {
        mPresenter.setConnectionSettingsViewState(SYNC_SETTING_STATE_NOT_EXPANDED);
        showConnectionSettings(true, true);
        setError(mEtHost, msg);
    }

    @Override
    public void setPinError(int msg) {
        setPinError(getString(msg));
    }

    @Override
    public void setPinError(String msg) {
        mPresenter.setConnectionSettingsViewState(SYNC_SETTING_STATE_NOT_EXPANDED);
        showConnectionSettings(true, true);
        setError(mPinCode, msg);
    }

    @Override
    public void setDbName(String dbName) {
        // Published through the activity-scoped pager callback; setValue must run on the main
        // thread.
        mViewModelCallBack.getDbNameObs().setValue(dbName);
    }

    @Override
    public void showWarningMessage(String message) {
        // A null or empty message hides the warning line instead of showing a blank one.
        if (TextUtils.isEmpty(message)) {
            mWarningMessage.setVisibility(View.GONE);
        } else {
            mWarningMessage.setVisibility(View.VISIBLE);
            mWarningMessage.setText(message);
        }
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showMessage(int message) {
        showMessage(getString(message));
    }

    @Override
    public void showWarningDialog(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                com.solroren.sw.corelib.R.style._AlertDialogThemeRounded);
        builder.setTitle(getString(R.string.label_sync_service_error));
        builder.setMessage(errorMessage);
        builder.setIcon(com.solroren.sw.corelib.R.drawable.ic_warning_1);
        builder.show();
    }

    @Override
    public void showErrorDialog(String message, String button) {
        ErrorActionDialogFragment.getInstace(message, button).show(getFragmentManager(), "queue_sync.ErrorActionDialogFragment");
    }

    @Override
    public void setOnOffPartSync(boolean on) {
        mSwFullSync.setChecked(on);
    }

    @Override
    public void enabledOnOffPartSync(boolean enabled) {
        mSwFullSync.setEnabled(enabled);
        mLbFullSync.setEnabled(enabled);
    }

    @Override
    public void allowOnOffPartSync(boolean allow) {
        mSwitcherFullSyncArea.setVisibility(allow ? View.VISIBLE : View.GONE);
        mFullSyncDivider.setVisibility(allow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSyncPointsList(List<LastSyncItem> syncPoints) {
        // A new adapter replaces the old one on each call. The first entry's display name is
        // shown; an empty list leaves the previous text in place.
        mDbProfileAdapter = new DbProfilerAdapter(getContext(), syncPoints);
        mSpinnerDbProfiles.setAdapter(mDbProfileAdapter);
        if (syncPoints.size() > 0) {
            mSpinnerDbProfiles.setText(syncPoints.get(0).DbDisplayName);
        }
    }

    @Override
    public void setSyncPoint(LastSyncItem dbName) {
        setSyncPoint(dbName.DbName);
    }

    @Override
    public void showProgressBar() {
        llDownloadProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSyncPoint(String dbName) {
        // Needs setSyncPointsList to have run, since the adapter is created there. An unknown name
        // selects position 0, yet the raw name passed in is still written as the displayed text.
        mSpinnerDbProfiles.setSelection(mDbProfileAdapter.getPositionByName(dbName));
        mSpinnerDbProfiles.setText(dbName);
    }

    @Override
    public void showActivityListIgnoringBatteryOptimizations() {
        new PowerSavingConfigurationDialog().show(getFragmentManager(), "com.solroren.sw.corelib.utils.PowerSavingConfigurationFragment.TAG_FRAGMENT");
    }

    @Override
    public void showWarningPackagesNotSentDialog(int master) {
        // Shown through the child fragment manager; its close is observed through the
        // fragment-scoped WarningDialog callback, not the activity-scoped ones.
        WarningDialog.getInstance(TAG_WARNING_DIALOG, getString(R.string.msg_queue_sync_warning_packages_not_sent, master))
                .show(getChildFragmentManager(), "WarningDialog");
    }

    @Override
    public void lockScreen() {
        // Orientation stays locked until unLockScreen restores the user's full-sensor setting;
        // doExport applies the same lock directly.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    @Override
    public void unLockScreen() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
    }

    /**
     * Only enabled widgets reach the presenter, so programmatic checks on disabled boxes are
     * dropped. Flags the presenter sets on enabled boxes are echoed back to it whenever the
     * checked state actually changes.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isEnabled()) {
            int viewId = buttonView.getId();
            if (viewId == R.id.frg_queue_sync_download_history_on_device) {
                mPresenter.setFlagDownloadHistory(isChecked);
            } else if (viewId == R.id.frg_queue_sync_download_salouts_on_device) {
                mPresenter.setFlagDownloadSalouts(isChecked);
            } else if (viewId == R.id.frg_queue_syn_download_images) {
                mPresenter.setFlagDownloadImage(isChecked);
            } else if (viewId == R.id.frg_queue_syn_upload_images) {
                mPresenter.setFlagUploadImage(isChecked);
            } else if (viewId == R.id.frg_sync_full_sync_switch) {
                mPresenter.turnOnFullSync(isChecked);
            }
        }
    }

    private void initViews(View v) {
        mConnectionSettingsLayout = v.findViewById(R.id.frg_queue_sync_connection_settings_layout);
        mExpandButton = (ImageButton) v.findViewById(R.id.frg_queue_sync_connection_settings_chevron);
        mExpandButton.setOnClickListener(this::onClick);
        mCbDownloadHistory = (CheckBox) v.findViewById(R.id.frg_queue_sync_download_history_on_device);
        mCbDownloadHistory.setOnCheckedChangeListener(this::onCheckedChanged);
        mCbDownloadSalouts = (CheckBox) v.findViewById(R.id.frg_queue_sync_download_salouts_on_device);
        mCbDownloadSalouts.setOnCheckedChangeListener(this::onCheckedChanged);
        mCbDownloadImages = (CheckBox) v.findViewById(R.id.frg_queue_syn_download_images);
        mCbDownloadImages.setOnCheckedChangeListener(this::onCheckedChanged);
        mCbUploadImages = (CheckBox) v.findViewById(R.id.frg_queue_syn_upload_images);
        mCbUploadImages.setOnCheckedChangeListener(this::onCheckedChanged);
        mBtnExport = (Button) v.findViewById(R.id.frg_queue_sync_btn_sync);
        mBtnExport.setOnClickListener(this::onClick);
        mBtnImport = (Button) v.findViewById(R.id.frg_queue_sync_import_btn);
        mBtnImport.setOnClickListener(this::onClick);
        mBtnLimitOutlets = (Button) v.findViewById(R.id.frg_queue_sync_btn_limit_outlets);
        mBtnLimitOutlets.setOnClickListener(this::onClick);
        v.findViewById(R.id.frg_queue_sync_settings).setOnClickListener(this::onClick);

        mBtnLoadApk = (Button) v.findViewById(R.id.frg_queue_sync_load_update_btn);
        mBtnLoadApk.setOnClickListener(this::onClick);
        mBtnInstallNewApk = (Button) v.findViewById(R.id.frg_queue_sync_update_btn);
        mBtnInstallNewApk.setOnClickListener(this::onClick);

        mEtPort = (EditText) v.findViewById(R.id.frg_queue_sync_port);
        mEtHost = (EditText) v.findViewById(R.id.frg_queue_sync_host);
        mPinCode = (EditText) v.findViewById(R.id.frg_queue_sync_pincode);
        mPortArea = v.findViewById(R.id.frg_queue_sync_port_area);
        mPinArea = v.findViewById(R.id.frg_queue_sync_pincode_area);
        mHostArea = v.findViewById(R.id.frg_queue_sync_host_area);
        mSpinnerConnectionTypes = (Spinner) v.findViewById(R.id.frg_queue_sync_connection_types);
        // Entries are every ConnectionType constant in declaration order; getProtocolPosition
        // searches this list.
        mSyncProtocolAdapter = new SyncProtocolsAdapter(getContext(), android.R.layout.simple_list_item_1, ConnectionType.values());
        mSpinnerConnectionTypes.setAdapter(mSyncProtocolAdapter);
        mSpinnerConnectionTypes.setOnItemSelectedListener(this);
        // The type spinner starts locked unless opened from the database manager; setAddr may
        // change that later.
        mSpinnerConnectionTypes.setEnabled(mStartFromDbManager);
        mWarningMessage = (TextView) v.findViewById(R.id.frg_queue_sync_warning_text);
        mWarningMessage.setOnClickListener(this::onClick);

        mSwFullSync = (Switch) v.findViewById(R.id.frg_sync_full_sync_switch);
        mSwFullSync.setOnCheckedChangeListener(this::onCheckedChanged);
        mLbFullSync = (TextView) v.findViewById(R.id.frg_sync_full_sync_label);
        mSwitcherFullSyncArea = v.findViewById(R.id.frg_sync_full_sync_layout);
        mFullSyncDivider = v.findViewById(R.id.frg_sync_full_divider);

        llDownloadProgress = v.findViewById(R.id.llDownloadProgress);
        llDownloadProgress.setVisibility(View.GONE);
        pbDownload = v.findViewById(R.id.pbDownload);

        mSpinnerDbProfiles = v.findViewById(R.id.frg_queue_sync_db_profiles);
        // Each selection sends the LastSyncItem to the presenter and shows that item's toString in
        // the styled spinner's text.
        mSpinnerDbProfiles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mPresenter.setSyncPoint(mDbProfileAdapter.getItem(position));
                mSpinnerDbProfiles.setText(mSpinnerDbProfiles.getItemAtPosition(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initObsCallBack() {
        // Activity-scoped ViewModels are shared with the dialogs. Observers are bound to this
        // fragment's view lifecycle, so answers are handled only while its view is alive.
        LifecycleOwner owner = getViewLifecycleOwner();
        // Answer from the power-saving dialog; it starts a sync through doSync(false).
        ViewModelProviders.of(getActivity()).get(PowerSavingConfigurationDialog.ActionCallback.class)
                .onSyncCallback(owner, aVoid -> mPresenter.doSync(false));
        // Keyed with the same string passed to PinCodeFragmentDialog.getInstance. Whether or not
        // the answer is positive, the dialog found by the answer's tag is dismissed; only a
        // positive answer passes the PIN and the addTask flag to the presenter.
        ViewModelProviders.of(getActivity()).get("queue_sync.QueueSyncFragmentPinCodeFragmentDialog", PinCodeFragmentDialog.ActionCallback.class).observe(owner, actionStruct -> {
            if (actionStruct.isPositive) {
                mPresenter.setPinCode(actionStruct.pin, actionStruct.addTask);
            }
            Fragment tmp = getFragmentManager().findFragmentByTag(actionStruct.tag);
            if (tmp != null && tmp instanceof PinCodeFragmentDialog) {
                ((PinCodeFragmentDialog) tmp).dismiss();
            }
        });
        // Keyed with the string passed to CertificateDialogFragment.getInstance; a positive answer
        // hands the server URL and the exception's certificate to the presenter, and the dialog is
        // dismissed in either case.
        ViewModelProviders.of(getActivity()).get("queue_sync.QueueSyncFragmentcom.ssbs.sw.general.queue_sync.CertificateDialogFragment.TAG_FRAGMENT", CertificateDialogFragment.ActionCallback.class).observe(owner, actionStruct -> {
            if (actionStruct.isPositive) {
                mPresenter.setCertificate(actionStruct.serverURL, actionStruct.ex.certificate);
            }
            Fragment tmp = getFragmentManager().findFragmentByTag(actionStruct.tag);
            if (tmp != null && tmp instanceof CertificateDialogFragment) {
                ((CertificateDialogFragment) tmp).dismiss();
            }
        });
        // One shared callback carries two events from the database list dialog: a certificate
        // error to be resolved and the chosen database.
        ServerDbListDialog.DbListCallback dbListCallback = ViewModelProviders.of(getActivity()).get(ServerDbListDialog.DbListCallback.class);
        dbListCallback.observeOnCertificateError(owner, actionStruct -> mPresenter.needNewCertificate(actionStruct));
        dbListCallback.observeOnSelectDb(owner, actionStruct -> mPresenter.setDb(actionStruct));

        // The export dialog reports three outcomes, blocked, done or error, each routed to its own
        // presenter method.
        QueueSyncExportDialog.QueueExportDialogCallBackViewModel queueExportDialogCallBack = ViewModelProviders.of(getActivity()).get(QueueSyncExportDialog.QueueExportDialogCallBackViewModel.class);
        queueExportDialogCallBack.onBlockedAction(owner, aVoid -> mPresenter.exportBlocked());
        queueExportDialogCallBack.onDoneAction(owner, aVoid -> mPresenter.exportDone());
        queueExportDialogCallBack.onErrorAction(owner, actionStruct -> mPresenter.exportError(actionStruct));

        // Keyed with the same string used as the error dialog's fragment tag in showErrorDialog;
        // only positive answers are observed.
        ViewModelProviders.of(getActivity()).get("queue_sync.ErrorActionDialogFragment", ErrorActionDialogFragment.ErrorActionDialogCallBackViewModel.class).onPositiveAnswerAction(owner, struct -> mPresenter.positiveChoseErrorDialog(struct));

        // Scoped to this fragment, matching the child fragment manager used in
        // showWarningPackagesNotSentDialog; tags other than TAG_WARNING_DIALOG are ignored.
        ViewModelProviders.of(this).get(WarningDialog.ActionCallback.class).observe(owner, tag -> {
            switch (tag) {
                case TAG_WARNING_DIALOG: {
                    mPresenter.onWarningPackagesNotSentDialogDismiss();
                    break;
                }
            }
        });

        // Signals the end of an import so the presenter can refresh after the dialog finishes.
        ViewModelProviders.of(getActivity()).get(QueueImportDialogCallBackViewModel.class).onImportDoneAction(owner, aVoid -> mPresenter.onImportEnd());
    }

    /**
     * Measures the wrapped height, starts from 1 px and grows toward it frame by frame; at the
     * final frame the height returns to WRAP_CONTENT so later content changes still resize the
     * panel.
     */
    private void expandView(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Duration in milliseconds equals the height in dp, e.g. 480 px at density 3.0 gives 160
        // ms, so taller panels animate longer at the same speed.
        int durationInPx = (int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density);
        a.setDuration(durationInPx);
        v.startAnimation(a);
    }

    /**
     * Shrinks from the current measured height; e.g. 300 px at interpolated time 0.5 gives 300 -
     * 150 = 150 px. At the end the view turns GONE without restoring its height, which expandView
     * resets itself.
     */
    private void collapseView(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        int durationInPx = (int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density);
        a.setDuration(durationInPx);
        v.startAnimation(a);
    }

    /**
     * Shows the field error and clears it after 3000 ms through a Handler on the calling thread's
     * looper.
     */
    private void setError(final EditText view, final String error) {
        view.setError(error);

        new Handler().postDelayed(() -> view.setError(null), 3000);
    }

    /**
     * Spinner adapter over the ConnectionType constants; drop-down rows are multi-line and sized
     * to their text.
     */
    private static class SyncProtocolsAdapter extends ArrayAdapter<ConnectionType> {

        public SyncProtocolsAdapter(Context context, int resource, ConnectionType[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Only newly inflated rows are set to multi-line; recycled rows already have that
            // setting.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
                TextView view = (TextView) convertView.findViewById(android.R.id.text1);
                view.setSingleLine(false);
            }

            TextView view = (TextView) convertView.findViewById(android.R.id.text1);
            ConnectionType protocol = getItem(position);
            view.setText(protocol.name());

            ViewGroup.LayoutParams lp = convertView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            convertView.setLayoutParams(lp);

            // ArrayAdapter reuses the prepared non-null convertView rather than inflating a new
            // row.
            return super.getDropDownView(position, convertView, parent);
        }

        /**
         * Linear search by identity; a type not in the list falls back to position 0, the first
         * constant.
         */
        public int getProtocolPosition(ConnectionType p) {
            int sz = getCount();
            for (int i = 0; i < sz; ++i) {
                if (getItem(i) == p)
                    return i;
            }
            return 0;
        }
    }

    /**
     * Binds the dashboard widgets; the info button's clicks go straight to mSyncInfoHelper.
     */
    private void initSyncInfoPanel(View v) {
        frgSyncInfo = v.findViewById(R.id.frg_sync_info);
        mInfoText = v.findViewById(R.id.sync_info_text);
        mInfoPercentage = v.findViewById(R.id.sync_info_percent);
        mInfoButton = v.findViewById(R.id.sync_info_button);
        mInfoProgress = v.findViewById(R.id.sync_progress);
        mInfoButton.setOnClickListener(mSyncInfoHelper);
    }

    private void showSyncInfo() {
        mSyncInfoHelper.initSyncDashBoard();
    }

    @Override
    public void doShowSyncTaskList() {
        Intent intent = SyncActivity.getSyncActivityIntent(getActivity(), false, true);
        startActivityForResult(intent, REQUEST_SYNC_CODE);
    }

    /**
     * A negative progress hides both the percentage and the bar, e.g. -1; 42 shows "42%" and a bar
     * at 42. The info button is hidden on every update.
     */
    @Override
    public void setSyncDashBoard(String infoText, int infoProgress, String strId) {
        mInfoText.setText(infoText);
        mInfoButton.setVisibility(View.GONE);
        mInfoPercentage.setVisibility(infoProgress >= 0 ? View.VISIBLE : View.GONE);
        mInfoPercentage.setText(infoProgress + "%");
        mInfoProgress.setVisibility(infoProgress >= 0 ? View.VISIBLE : View.GONE);
        mInfoProgress.setProgress(infoProgress);
    }

    @Override
    public void setSyncDashVisible(boolean visible) {
        frgSyncInfo.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Locks orientation, then branches on done tasks for the active database: with any done task
     * the mode chooser opens; otherwise background services for the current module mode are
     * stopped and a full, non-historical export starts with the stored sync flags.
     */
    @Override
    public void doExport() {
        String activeDbName = MainDbProvider.getActiveDbName();
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        if (DbQueueSync.getSyncData(getContext(), activeDbName).mDoneTask > 0) {
            QueueSyncModeChooserDialog
                    .getInstance()
                    .show(getParentFragmentManager(), "QueueSyncModeChooserDialog.tag");
        } else {
            MobileModuleMode mmMode = Preferences.getObj().getMMMode();

            CoreApplication.getApplication().stopServices(mmMode.ordinal());
            QueueSyncExportDialog
                    .getInstance(activeDbName, false, false, SyncSettingsUtils.getSyncFlags(activeDbName, mmMode))
                    .show(getParentFragmentManager(), "QueueSyncExportDialog");
        }
    }

    @Override
    public void doImport() {
        checkNRunImport();
    }

    /**
     * Does nothing if an import dialog is already showing, which prevents a duplicate, or if the
     * active database has no done tasks.
     */
    private void checkNRunImport() {
        Fragment tmpFragment = getFragmentManager().findFragmentByTag("importing.QueueSyncImportDialog");
        if (tmpFragment == null) {
            String activeDbName = MainDbProvider.getActiveDbName();
            if (DbQueueSync.getSyncData(getContext(), activeDbName).mDoneTask > 0) {
                QueueSyncImportDialog
                        .getInstance(activeDbName, false)
                        .show(getFragmentManager(), "importing.QueueSyncImportDialog");
            }
        }
    }

    /**
     * Hands out the fragment itself rather than its view lifecycle, so observers bound through
     * this owner live as long as the fragment.
     */
    @Override
    public LifecycleOwner getLifecycleOwner() {
        return this;
    }

    @Override
    public ViewModelStoreOwner getViewModelStoreOwner() {
        return this;
    }

    /**
     * Spinner adapter over sync points; drop-down rows show each item's toString on multiple
     * lines.
     */
    private class DbProfilerAdapter extends ArrayAdapter<LastSyncItem> {

        protected DbProfilerAdapter(Context context, List<LastSyncItem> objects) {
            super(context, android.R.layout.simple_list_item_1, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
                TextView view = (TextView) convertView.findViewById(android.R.id.text1);
                view.setSingleLine(false);
            }

            TextView view = (TextView) convertView.findViewById(android.R.id.text1);
            view.setText(getValue(position));

            ViewGroup.LayoutParams lp = convertView.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            convertView.setLayoutParams(lp);

            return super.getDropDownView(position, convertView, parent);
        }

        private String getValue(int position) {
            return getItem(position).toString();
        }

        /**
         * Matches on DbName, skipping entries with a null name; no match yields position 0, the
         * first sync point.
         */
        private int getPositionByName(String name) {
            int sz = getCount();
            for (int i = 0; i < sz; ++i) {
                String dbName = getItem(i).DbName;
                if (dbName != null) {
                    if (dbName.equals(name))
                        return i;
                }
            }
            return 0;
        }
    }

}
