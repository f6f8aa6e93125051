/*
 * Lets the user manage the app's local databases from one screen: a spinner fed by DbListViewModel
 * shows the databases and switching it makes the chosen one active, while buttons start
 * SyncActivity, delete, compact, zip-and-copy, zip-and-share or import database files. Copy and
 * send both run click → checkIsDbEncrypted → copyDb/sendDb → permission check → copyToSDCard →
 * ZipFilesFragment, and when sending, ZipFilesFragment calls back copyingFinished, which opens a
 * share chooser through sendTo. Broadcast receivers are registered in onStart and removed in
 * onStop, and the sync listener is registered in onResume and removed in onPause. Long work runs
 * on bgExec with orientation locked and views disabled, and both are restored on the UI thread
 * afterwards.
 */
package com.solroren.sw.module.login;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.dbProviders.settings.databases.DbItem;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.broadcast.BroadcastManager;
import com.solroren.sw.corelib.compat.widgets.SmartOnClickListener;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.db.DbManager;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.general.adapters.DbListViewModel;
import com.solroren.sw.corelib.general.adapters.DbSpinnerAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.ui.lock_orientation.LockOrientationHelper;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.BgExecutor;
import com.solroren.sw.corelib.utils.StorageHelper;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.login.db.DbVacuum;
import com.solroren.sw.module.login.experimental.drive_sharing.DriveHelper;
import com.solroren.sw.module.login.experimental.drive_sharing.UploadAndShareIntentService;
import com.solroren.sw.module.synchronization.sync_activity.SyncActivity;
import com.solroren.swe.sync.ie.ClientDbParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

/**
 * Implements OnDbCopyingFinished so it can pass itself to ZipFilesFragment as the listener that
 * turns a finished archive into a share intent.
 */
public class DbManagerFragment extends Fragment implements View.OnClickListener, OnDbCopyingFinished {
    private static final String TAG = "DbManagerFragment";

    /**
     * Request code for the document picker that loadDB opens; onActivityResult acts only on
     * results carrying this code.
     */
    public static final int REQUEST_ACTION_OPEN_DOCUMENT = 0x2252;
    /**
     * Chunk size used by the read/write loops of both copyFile overloads.
     */
    private static final int DB_TRANSFER_BUFFER_SIZE = 1024;
    private static final String TAG_DB_DELETE_DIALOG = "dbDelete_dialog";
    /**
     * Bundle key that carries mDbIsUploading across recreation.
     */
    private static final String DB_IS_UPLOADING_KEY = "DB_IS_UPLOADING_KEY";

    private Spinner mDbSpinner;
    private Button mDbNew;
    private Button mDbDelete;
    private Button mDbVacuum;
    private Button mDbSend;
    private Button mDbCopy;

    /**
     * Assigned at the end of onActivityCreated; bg runs a task off the main thread and ui posts
     * back with the live fragment passed as fr.
     */
    private BgExecutor<DbManagerFragment> bgExec;

    //services
    private SyncBroadcastHelper mSyncBroadcastHelper;
    /**
     * Receives the spinner-update and sync actions listed in registerDbReceiver.
     */
    private BroadcastReceiver mBroadcastManager = new BroadcastManager.BroadcastManagerReceiver();
    /**
     * Given the withStack strategy in onCreate, before any lockOrientation call.
     */
    protected final LockOrientationHelper mLockOrientationHelper = new LockOrientationHelper();

    /**
     * Receives onCreate only on first creation, not after the fragment is restored.
     */
    private ToolbarFragment.ToolbarFrgEvent event = new ToolbarFragment.ToolbarFrgEvent();

    // Files sending
    private static final int CODE_PERMISSION_COPY_TO_SD_CARD = 1321;
    private static final int CODE_PERMISSION_SEND_TO = 1322;
    private static final int CODE_PERMISSION_SHARE = 1323;
    /**
     * Tri-state flag: null until restored from the bundle, and sendDb treats null like false;
     * onSaveInstanceState writes it only when it is non-null.
     */
    private Boolean mDbIsUploading;
    /**
     * Clears the upload flag when a broadcast whose action is UploadAndShareIntentService's class
     * name arrives.
     */
    private BroadcastReceiver mDbUploadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mDbIsUploading = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the upload flag so a recreated screen still refuses a second send.
        if (savedInstanceState != null) {
            mDbIsUploading = savedInstanceState.getBoolean(DB_IS_UPLOADING_KEY);
        }
        // Set here so the strategy is in place before lockOrientation can first be called.
        mLockOrientationHelper.setChangeOrientationStrategy(LockOrientationHelper.ChangeStrategy.withStack());
        Logger.log(Event.DbManager, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the unregister in onStop.
        registerDbReceiver();

        IntentFilter filter = new IntentFilter();
        // The action is the service's class name, matching what the upload receiver expects.
        filter.addAction(UploadAndShareIntentService.class.getName());
        if (getActivity() != null) {
            // On Android 13 and up a receiver must declare its export state; NOT_EXPORTED limits
            // it to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(mDbUploadedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(mDbUploadedReceiver, filter);
            }

            // Each new list replaces the adapter data, reselects the active item and enables the
            // spinner and the four action buttons only when the list is non-empty; for an empty
            // list getActiveDbPosition yields -1 and everything is disabled.
            DbListViewModel.getViewModel(getActivity()).getData().observe(this, data -> {
                ((DbSpinnerAdapter)mDbSpinner.getAdapter()).setData(data);
                mDbSpinner.setSelection(getActiveDbPosition());
                boolean isEnabled = data != null && data.size() > 0;
                mDbSpinner.setEnabled(isEnabled);
                mDbDelete.setEnabled(isEnabled);
                mDbVacuum.setEnabled(isEnabled);
                mDbSend.setEnabled(isEnabled);
                mDbCopy.setEnabled(isEnabled);
            });
        }
        // Triggers a reload whose result reaches the observer above.
        DbListViewModel.refresh();

        Logger.log(Event.DbManager, Activity.Open);
    }

    private void registerDbReceiver() {
        IntentFilter filter = new IntentFilter();
        // These actions are delivered to the BroadcastManagerReceiver rather than handled here.
        filter.addAction("com.solroren.sw.SWE.intent.action.UPDATE_DB_SPINNER");
        filter.addAction("com.solroren.sw.SWE.intent.action.SYNC_PING_IS_ALLOWED");
        filter.addAction("com.solroren.sw.SWE.intent.action.SYNC_PING_FINISHED");
        filter.addAction("com.solroren.sw.SWE.intent.action.SYNC_PING_STARTED");
        filter.addAction("com.solroren.sw.SWE.intent.action.SYNC_IN_PROGRESS");
        if (getActivity() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Registered as exported on Android 13 and up, unlike the upload receiver.
                getActivity().registerReceiver(mBroadcastManager, filter, Context.RECEIVER_EXPORTED);
            } else {
                getActivity().registerReceiver(mBroadcastManager, filter);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() != null) {
            // Both receivers registered in onStart are released here.
            getActivity().unregisterReceiver(mDbUploadedReceiver);
            getActivity().unregisterReceiver(mBroadcastManager);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_db_manager, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Links ZipFilesFragment back to this fragment each time the view is created, including
        // after recreation.
        ZipFilesFragment.getInstance(getChildFragmentManager()).setRefData(this);
    }

    @Override
    public void onResume() {

        // The listener holds the fragment weakly; isSyncInProgress then asks for the current
        // state, so controls are disabled if a sync is already running.
        mSyncBroadcastHelper.register(new Listener(this));
        mSyncBroadcastHelper.isSyncInProgress();

        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops sync callbacks while the fragment is not in the foreground.
        mSyncBroadcastHelper.unregister();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful picker results are handled, and only on API 30+, where loadDB uses the
        // picker instead of scanning storage.
        if (requestCode == REQUEST_ACTION_OPEN_DOCUMENT && resultCode == android.app.Activity.RESULT_OK) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {

                // Locks orientation and disables every view before the asynchronous import starts.
                lockOrientation(true);
                enableAllViews(false);
                ImportDbFile.INSTANCE.onAsyncImportFile(this, data);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Skipped while null, so a missing key on restore leaves the flag null.
        if (mDbIsUploading != null) {
            outState.putBoolean(DB_IS_UPLOADING_KEY, mDbIsUploading);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skipped on recreation so event.onCreate runs once per fragment.
        if (savedInstanceState == null) {
            event.onCreate(this);
        }

        // Views are bound here rather than in onViewCreated.
        final View view = requireView();
//      UI binding
        view.findViewById(R.id.frg_db_manager_back).setOnClickListener(this);
        mDbSpinner = view.findViewById(R.id.frg_db_manager_select_db);
        mDbSpinner.setPromptId(R.string.label_db_manager_choose_db);
        mDbNew = view.findViewById(R.id.frg_db_manager_new);
        mDbDelete = view.findViewById(R.id.frg_db_manager_delete);
        mDbVacuum = view.findViewById(R.id.frg_db_manager_vacuum);

        mDbSend = view.findViewById(R.id.frg_db_manager_send);
        mDbCopy = view.findViewById(R.id.frg_db_manager_copy);
        Button loadDbButton = view.findViewById(R.id.frg_db_manager_add_sdcard_button);
        Button uploadDb = view.findViewById(R.id.frg_db_manager_download_db_settings);
        Button isDBIncomingExists = view.findViewById(R.id.frg_db_manager_load_data);
        mDbNew.setOnClickListener(this);
        mDbDelete.setOnClickListener(this);
        mDbVacuum.setOnClickListener(this);
        mDbSend.setOnClickListener(this);
        loadDbButton.setOnClickListener(this);
        // The copy button alone is routed through mSmartOnClickListener, which forwards to
        // onClick.
        mDbCopy.setOnClickListener(mSmartOnClickListener);
        // Both buttons stay hidden and get no click listener here.
        uploadDb.setVisibility(View.GONE);
        isDBIncomingExists.setVisibility(View.GONE);

        final ZipFilesFragment zipFilesFragment = ZipFilesFragment.getInstance(this.getChildFragmentManager());
        zipFilesFragment.setDbCopyingFinishedListener(this);
        // Must be created before onResume, which registers on it.
        mSyncBroadcastHelper = new SyncBroadcastHelper(getActivity());
        mDbSpinner.setAdapter(new DbSpinnerAdapter(getActivity()));
        // Initial selection; -1 if the adapter is still empty.
        mDbSpinner.setSelection(getActiveDbPosition());
        mDbSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long l) {
                // Also fires after setSelection; the active database changes only when an active
                // one exists and its name differs, and the list is refreshed so the observer
                // reselects it.
                DbItem item = (DbItem) mDbSpinner.getAdapter().getItem(position);
                DbDescr activeDb = SettingsDb.getDbList().getActive();
                if (activeDb != null && !activeDb.name.equals(item.name)) {
                    SettingsDb.getDbList().setActive(item.name);
                    DbListViewModel.refresh();
                }

                ImageView ivBackground = requireActivity().findViewById(R.id.login_background);
                // Stores the chosen item's MMMode, or 0 when no database was active.
                SharedPrefsHlpr.putInt("CURRENT_MMOD", activeDb != null ? item.MMMode : 0);
                ((LoginActivity)requireActivity()).setBackground(ivBackground);
                // Each selection starts a new log file.
                Logger.startNewFile();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Must run after the views are bound, since click handlers use bgExec.
        bgExec = BgExecutor.attach(this);
    }

    /**
     * Disables or enables the whole view tree, not only the buttons.
     */
    public void enableAllViews(boolean enable) {
        final View view = getView();
        if (view instanceof ViewGroup) {
            enableView(enable, (ViewGroup) view);
        }
    }

    /**
     * Recurses so that nested containers and their children all get the same state.
     */
    private void enableView(boolean enable, ViewGroup view) {
        for (int i=0; i<view.getChildCount(); i++) {
            final View child = view.getChildAt(i);
            child.setEnabled(enable);
            if (child instanceof ViewGroup)
                enableView(enable, (ViewGroup) child);
        }
    }

    /**
     * Delegates to the helper using the host activity.
     */
    public void lockOrientation(boolean isLock) {
        mLockOrientationHelper.lockOrientation(requireActivity(), isLock);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.frg_db_manager_new) {
            Logger.log(Event.DbManagerAdd, Activity.Click);
            showSyncFragment();
        } else if (id == R.id.frg_db_manager_delete) {
            Logger.log(Event.DbManagerDelete, Activity.Click);
            // Deletion itself happens in DeleteDBDialog, which gets the name and absolute path of
            // the selected database.
            String dbName = ((DbItem) mDbSpinner.getSelectedItem()).name;
            String dbPath = SettingsDbProvider.getDbFullPath(dbName).getAbsolutePath();
            DeleteDBDialog dlg = DeleteDBDialog.newInstance(dbName, dbPath);
            dlg.show(requireFragmentManager(), TAG_DB_DELETE_DIALOG);
        } else if (id == R.id.frg_db_manager_vacuum) {
            String dbName = ((DbItem) mDbSpinner.getSelectedItem()).name;
            String dbPath = SettingsDbProvider.getDbFullPath(dbName).getAbsolutePath();
            Logger.log(Event.DbManagerCompact, Activity.Click);
            showVacuumDialog(dbPath);
        } else if (id == R.id.frg_db_manager_send) {
            // Send and copy share the encryption check; the flag picks which action follows.
            checkIsDbEncrypted(true);
        } else if (id == R.id.frg_db_manager_copy) {
            checkIsDbEncrypted(false);
        } else if (id == R.id.frg_db_manager_add_sdcard_button) {
            Logger.log(Event.DbManagerRefresh, Activity.Click);
            // On API 30+ loadDB only launches the picker, so views are re-enabled right away;
            // onActivityResult disables them again for the import itself.
            lockOrientation(true);
            enableAllViews(false);
            bgExec.bg(() -> {
                loadDB();
                bgExec.ui(fr -> {
                    lockOrientation(false);
                    enableAllViews(true);
                });
            });

        } else if (id == R.id.frg_db_manager_back) {
            // Leaves the screen through the host's back handling.
            requireActivity().onBackPressed();
        } else if (id == R.id.frg_db_manager_download_db_settings) {
            Logger.log(Event.DbManagerUpload, Activity.Click);
            // Exports into a "sync__" folder under the app's external files directory.
            String destDir = requireContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "sync__";
            uploadAppFiles(destDir);
        } else if (id == R.id.frg_db_manager_load_data) {
            Logger.log(Event.DbManagerLoad, Activity.Click);
            // Imports from a "swe_in" folder under the app's external files directory.
            String destDir = requireContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + "swe_in";
            importFiles(destDir);
        }
    }

    /**
     * An encrypted database proceeds only when a password valid for today exists, else a warning
     * dialog is shown; an unencrypted one proceeds directly.
     */
    private void checkIsDbEncrypted(boolean isSendToDB) {
        DbItem selectedDb = (DbItem) mDbSpinner.getSelectedItem();

        if (isDbEncrypted(selectedDb.name)) {
            String dbPassword = getPasswordToArchive(selectedDb.name);
            if (TextUtils.isEmpty(dbPassword)) {
                showWarningDialog();
            } else {
                if (isSendToDB) {
                    sendDb();
                } else {
                    copyDb();
                }
            }
        } else {
            if (isSendToDB) {
                sendDb();
            } else {
                copyDb();
            }
        }
    }

    /**
     * Blocked while the upload service is running; otherwise copies once storage permission is
     * held, or later via onRequestPermissionsResult after it is granted.
     */
    private void copyDb() {
        if (isUploadAndShareServiceRunning()) {
            Toast.makeText(getActivity(), R.string.label_dialog_files_upload_in_progress, Toast.LENGTH_SHORT).show();
        } else {
            Logger.log(Event.DbManagerCopy, Activity.Click);
            Permissions permissions = Permissions.getPermissionsToSDCard();
            permissions.setToSnackBarView(R.id.fragment_container);
            if (Permissions.checkPermission(this, permissions, CODE_PERMISSION_COPY_TO_SD_CARD))
            {
                // A null listener means the archive is only written, with no share step after it.
                copyToSDCard(null);
            }
        }
    }

    private void sendDb() {
        // Uses the upload flag, not a running-service check as copyDb does.
        if (mDbIsUploading != null && mDbIsUploading) {
            Toast.makeText(getActivity(), R.string.label_dialog_files_upload_in_progress, Toast.LENGTH_SHORT)
                    .show();
        } else {
            Logger.log(Event.DbManagerShare, Activity.Click);
            Permissions permissions = Permissions.getPermissionsToSDCard();
            permissions.setToSnackBarView(R.id.fragment_container);
            if (Permissions.checkPermission(this, permissions, CODE_PERMISSION_SHARE))
            {
                shareDb();
            }
        }
    }

    /**
     * Requires connectivity; passing this as listener makes copyingFinished open the share chooser
     * after zipping.
     */
    private void shareDb() {
        if (DriveHelper.isInternetConnected(getActivity())) {
            copyToSDCard(this);
        } else {
            DriveHelper.showErrorSnackbar(mDbSend, R.string.internet_connection_error);
        }
    }

    /**
     * Shown on the activity's fragment manager; nothing happens when detached.
     */
    private void showWarningDialog() {
        if(getActivity() != null) {
            SWEDialogFragment infoFragment = SWEDialogFragment.newConfirmationDialogInstance(
                    getString(R.string.security_policy_warning),
                    getString(R.string.label_ok));
            infoFragment.show(getActivity().getSupportFragmentManager(), "SWEDialogFragment");
        }
    }

    /**
     * Compacts the database in the background while a progress dialog is shown.
     * @param path - database file path
     */
    private void showVacuumDialog(String path) {
        // The password is read on the UI thread before the background task starts, and the task
        // captures it.
        lockOrientation(true);
        ProgressDialog dialog = initVacuumDialog();
        String dbPassword = SecureStorage.getDbPassword(((DbItem) mDbSpinner.getSelectedItem()).name);
        bgExec.bg(() -> {
            if (TextUtils.isEmpty(dbPassword)) {
                try {
                    // A SQLiteException is printed and swallowed, so the dialog still closes.
                    DbVacuum.vacuum(path);
                } catch (SQLiteException ex){
                    ex.printStackTrace();
                }
            } else {// encrypted db is not vacuumed, only a short pause is made
                Random generator = new Random();
                // nextInt(2) returns 0 or 1, so the pause is 3 or 4 seconds: 3000 or 4000 ms.
                int randomPause = generator.nextInt(2) + 3;
                int sleepTimeMs = randomPause * 1000;
                bgExec.sleep(sleepTimeMs);
            }

            // Runs whichever branch ran, closing the dialog and releasing orientation.
            bgExec.ui(fr -> {
                dialog.dismiss();
                fr.lockOrientation(false);
            });
        });
    }

    /**
     * Not cancelable by back or outside touch, so only the dismiss in showVacuumDialog closes it.
     */
    private ProgressDialog initVacuumDialog() {
        ProgressDialog dialog = new ProgressDialog(getActivity(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded);

        dialog.setTitle(R.string.label_db_manager_progress_title);
        dialog.setMessage(getString(R.string.label_db_manager_progress_message));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Closes the copy progress dialog, then offers the selected database's zip through a
     * FileProvider URI with a read grant for the receiving app.
     */
    private void sendTo() {
        hideCopyDialog();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("application/octet-stream");
        Uri uri = FileProviderUtils.getFileProviderUri(getContext(), getCopyDestFile(((DbItem)mDbSpinner.getSelectedItem()).name).getAbsolutePath());
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // An empty recipient list leaves the address for the user to fill in.
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
        startActivity(Intent.createChooser(sendIntent, getString(R.string.label_db_manager_cap_sendto)));
    }

    private void hideCopyDialog(){
        // Looked up by tag in the child manager; it may already be gone, hence the null check.
        ZipFilesFragment.CopyFragmentDialog dialog = (ZipFilesFragment.CopyFragmentDialog) this.getChildFragmentManager()
                .findFragmentByTag("com.solroren.sw.SWE.login.SWECopyDataFragment.TAG_PROGRESS_DIALOG");
        if(dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each code re-runs the action that asked for permission, only when the grant is valid.
        switch (requestCode)
        {
            case CODE_PERMISSION_COPY_TO_SD_CARD:
                if (Permissions.validatePermission(grantResults))
                {
                    copyToSDCard(null);
                }
                break;
            case CODE_PERMISSION_SHARE:
                if (Permissions.validatePermission(grantResults))
                {
                    shareDb();
                }
                break;
            case CODE_PERMISSION_SEND_TO:
                if (Permissions.validatePermission(grantResults))
                {
                    sendTo();
                }
        }
        // Called after the custom handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shares the archived database once copying has finished.
     * @param context -
     */
    @Override
    public void copyingFinished(Context context) {
        // Shares only if permission is already held and the fragment is still attached; otherwise
        // the grant path reaches sendTo through CODE_PERMISSION_SEND_TO.
        String dbName = ((DbItem)mDbSpinner.getSelectedItem()).name;
        File destFile = getCopyDestFile(dbName);
        Permissions permissions = Permissions.getPermissionsToSDCard();
        permissions.setToSnackBarView(R.id.fragment_container);
        if (Permissions.checkPermission(this, permissions, CODE_PERMISSION_SEND_TO) && this.isAdded())
        {
            sendTo();
        }
    }

    /**
     *
     * @param listener - Result lister.
     */
    private void copyToSDCard(OnDbCopyingFinished listener){
        // Always archives the spinner's current selection, with sending set to false.
        DbItem item = (DbItem) mDbSpinner.getSelectedItem();
        copyToSdCardNew(item.name, false, listener);
    }

    /**
     * Builds the archive path; for database "main" it yields "main.zip" in the app's external
     * files directory.
     */
    private File getCopyDestFile(String dbName){
        String path = "";
        if(getContext() != null && getContext().getExternalFilesDir(null) != null)
            path = getContext().getExternalFilesDir(null).getAbsolutePath();
        return new File(path, dbName + ".zip");
    }

    private void copyToSdCardNew(String dbName, boolean sending, OnDbCopyingFinished listener){
        // An older archive of the same name is removed so the new one starts fresh.
        final File destFile = getCopyDestFile(dbName);

        if (destFile.exists()) {
            destFile.delete();
        }
        final ZipFilesFragment zipFilesFragment = ZipFilesFragment.getInstance(this.getChildFragmentManager());
        zipFilesFragment.sendByEmail(sending);
        // The password overload is used only when a non-empty password exists for today.
        String password = getPasswordToArchive(dbName);
        if(!TextUtils.isEmpty(password)) {
            zipFilesFragment.copyAndZypFiles(destFile, dbName, listener, this, password);
        }else
            zipFilesFragment.copyAndZypFiles(destFile, dbName, listener, this);
        // Refreshes the back-link after starting the copy.
        zipFilesFragment.setRefData(this);
    }

    /**
     * Opens the main database from ClientDbParams and returns InfoKey from tblMobileDatabaseInfo
     * for a row whose DateFrom..DateTo range includes today's local date, both ends inclusive;
     * returns null when that table is absent.
     */
    private String getPasswordToArchive(String dbName)
    {
        ClientDbParams params = new ClientDbParams(getContext(), dbName);
        try (MainDbProvider.IConnection conn = MainDbProvider.openMainDb(params.getMainDb().getAbsolutePath()))
        {
            Log.d(TAG, "getWritableDatabase: dbPath: " + params.getMainDb());
            ISQLiteDatabase db = conn.getDb();
            // Any sqlite_master row for the table yields 1, otherwise the query result is not
            // above 0.
            String checkSql = "SELECT 1 FROM sqlite_master s WHERE s.tbl_name = 'tblMobileDatabaseInfo'";
            boolean isMobileDatabaseInfoTableExist = db.queryForLong(checkSql) > 0;
            if (isMobileDatabaseInfoTableExist) {
                String sql = "SELECT InfoKey FROM tblMobileDatabaseInfo s WHERE julianday(date('now', 'localtime')) >= julianday(date(s.DateFrom)) "
                        + "and julianday(date('now', 'localtime')) <=  julianday(date(s.DateTo))";
                return db.queryForString(sql);
            } else {
                return null;
            }
        }
    }

    /**
     * Returns true only when tblPreferences holds 1 for Pref_Id 489; a missing row becomes 0
     * through ifnull, and a non-numeric value makes Integer.valueOf throw NumberFormatException.
     */
    private boolean isDbEncrypted(String dbName) {
        boolean isEncripted = false;
        File path = SettingsDbProvider.getDbFullPath(dbName);
        try (MainDbProvider.IConnection conn = MainDbProvider.openMainDb(path.getAbsolutePath()))
        {
            Log.d(TAG, "getWritableDatabase: dbPath: " + path);
            ISQLiteDatabase db = conn.getDb();
            String prefValueSql = "select ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 489),0)";
            int value = Integer.valueOf(db.queryForString(prefValueSql));
            if (value == 1)
                isEncripted = true;
        }
        return isEncripted;
    }

    // Import Files:
    private void loadDB() {
        // API 30+ lets the user pick several documents of any type; older versions scan shared
        // storage instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent, REQUEST_ACTION_OPEN_DOCUMENT);
        } else {
            loadDBFromSdcard();
        }
    }

    /**
     * For "/x/y/sales.db" the loop copies "sales.db" into the database directory, upgrades it and
     * registers "sales"; an IOException ends the loop, skipping the files after it.
     */
    private void loadDBFromSdcard() {
        ArrayList<File> allDBFromSdcard = getAllDBFromSdcard();
        try {
            for (File file : allDBFromSdcard) {
                String copiedFileName = file.toString();
                String copiedFileNameWithoutPath = copiedFileName.substring(copiedFileName.lastIndexOf("/") + 1);
                String copiedDmName = copiedFileNameWithoutPath.substring(0, copiedFileNameWithoutPath.lastIndexOf('.'));

                // getDatabasePath is used only for its parent, the app's database directory.
                File dbDir = getContext().getDatabasePath("1").getParentFile();
                copyFile(copiedFileNameWithoutPath, file, dbDir.getAbsolutePath());
                CoreApplication.upgradeDb(new File(dbDir, copiedFileNameWithoutPath), null);
                try {
                    DbManager.addDbName(copiedDmName);
                } catch (RuntimeException re) {
                    re.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * copies file from one folder to another
     * @param sDestinationFileOrDir - name of incoming file
     * @param incomingFile - incoming file;
     * @param destDir - destination dir. ->!! String !!<-
     * @throws IOException - excpt.
     */
    protected void copyFile(String sDestinationFileOrDir, File incomingFile, String destDir) throws IOException {

        // mkdirs also creates the target as a directory, so the next check deletes that empty
        // directory and FileOutputStream can then create the file.
        File dstFile = new File(destDir, sDestinationFileOrDir);
        if(!dstFile.exists()) {
            dstFile.mkdirs();
            dstFile.createNewFile();
        }
        if (dstFile.exists() && dstFile.isDirectory())
            dstFile.delete();

        // FileNotFoundException is printed and swallowed; other IOExceptions reach the caller.
        try (InputStream in = new FileInputStream(incomingFile);
             OutputStream out = new FileOutputStream(dstFile) ) {

            byte[] buf = new byte[DB_TRANSFER_BUFFER_SIZE];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * gets list of all files with DB format and returns an ArrayList
     * @return allFiles - list of db files se card
     */
    private ArrayList<File> getAllDBFromSdcard()
    {
        // Lists only the top level of the StorageHelper parent folder and keeps entries whose path
        // contains ".db" anywhere, so "a.db-journal" matches too.
        StorageHelper storageHelper = new StorageHelper();
        File exDir = new File(StorageHelper.getParentFile(getContext()).getAbsolutePath());

        ArrayList<File> allFiles = new ArrayList<>();

        if(storageHelper.isExternalStorageReadable()) {
            File[] exFiles = exDir.listFiles();
            // A null listing is treated as empty.
            for(File file : exFiles != null ? exFiles : new File[0]) {
                if (file.toString().toLowerCase().contains(".db".toLowerCase())) {
                    String filename = file.getAbsolutePath();
                    allFiles.add(new File(filename));
                }
            }
        }else {
            // Shows the error on the UI thread and returns an empty list.
            bgExec.ui(fr -> fr.showNoSdcardError());
        }
        return allFiles;
    }

    private void showNoSdcardError()
    {
        Toast.makeText(getContext(), com.solroren.sw.corelib.R.string.label_toast_unload_sd_error, Toast.LENGTH_LONG).show();
    }

    private boolean isUploadAndShareServiceRunning(){
        // Checked by service class name through DriveHelper.
        return DriveHelper.getInstance(this).isServiceRunning(UploadAndShareIntentService.class.getName());
    }

    /**
     * Get active DB position in the db spinner
     * @return active Db position
     */
    private int getActiveDbPosition() {
        // Returns the first active item's index, or -1 when none is active or the list is empty.
        int activeDbPosition = -1;
        for (int i = 0, n = mDbSpinner.getAdapter().getCount(); i < n; i++) {
            DbItem item = (DbItem) mDbSpinner.getAdapter().getItem(i);
            if (item.active) {
                activeDbPosition = i;
                break;
            }
        }
        return activeDbPosition;
    }

    /**
     * Leaves the spinner alone; callers set it separately.
     */
    private void setButtonsState(boolean enable) {
        mDbNew.setEnabled(enable);
        mDbDelete.setEnabled(enable);
        mDbVacuum.setEnabled(enable);
        mDbSend.setEnabled(enable);
        mDbCopy.setEnabled(enable);
    }

    private void showSyncFragment() {
        Intent syncActivityIntent = SyncActivity.getSyncActivityIntent(getActivity(), true);
        getActivity().startActivity(syncActivityIntent);
    }

    /**
     * Holds the fragment weakly so the sync helper does not keep a destroyed fragment alive; every
     * callback checks for null.
     */
    private static class Listener implements SyncBroadcastHelper.SyncListener {
        private WeakReference<DbManagerFragment> mModel;

        Listener(DbManagerFragment fragment) {
            mModel = new WeakReference<>(fragment);
        }

        @Override
        public void syncStarted() {
            DbManagerFragment fragment = mModel.get();
            if (fragment != null) {
                fragment.mDbSpinner.setEnabled(false);
                fragment.setButtonsState(false);
            }
        }

        @Override
        public void syncFinished() {
            DbManagerFragment fragment = mModel.get();
            if (fragment != null) {
                // Re-enables buttons only; the spinner returns when the refreshed list reaches the
                // observer in onStart, enabled if the list is non-empty.
                fragment.setButtonsState(true);
            }
            DbListViewModel.refresh();
        }

        @Override
        public void updateDbList() {
            DbListViewModel.refresh();
        }

        @Override
        public void syncInProgress(boolean inProgress) {
            DbManagerFragment fragment = mModel.get();
            // A false report changes nothing; only a running sync disables the controls.
            if (fragment != null && inProgress) {
                fragment.mDbSpinner.setEnabled(false);
                fragment.setButtonsState(false);
            }
        }
    }

    /**
     * Wraps copy-button clicks in SmartOnClickListener, constructed with 500, then hands them to
     * onClick.
     */
    private SmartOnClickListener mSmartOnClickListener = new SmartOnClickListener(500) {
        @Override public void smartOnClick(View v) {
            DbManagerFragment.this.onClick(v);
        }
    };

    /**
     * upload files from external dir into app dir
     * @param dir - folder
     */
    private void importFiles(String dir) {
        // Copies the external folder recursively into the app's data directory, the parent of
        // getFilesDir, and toasts "Done" or "ERROR:" plus the exception message.
        File outputDir = new File(getActivity().getFilesDir().getParent());
        File inputDir = new File(dir);
        String copyErr = null;
        try {
            copyFile(inputDir, outputDir);
        } catch (Exception e) {
            e.printStackTrace();
            copyErr = "ERROR:" + e.getMessage();
        }
        Toast.makeText(getContext(), copyErr == null || copyErr.length() == 0 ? "Done" : copyErr, Toast.LENGTH_SHORT).show();
    }

    /**
     * copies files from the app dir into the given external dir
     * @param dir - folder to save
     */
    private void uploadAppFiles(String dir) {
        // Clears the destination tree first, then copies the app data directory into it; any
        // failure, including a failed delete, ends in an error toast.
        File inputDir = new File(getActivity().getFilesDir().getParent());
        File outputDir = new File(dir);
        String copyErr = null;
        try {
            deleteFile(outputDir);
            copyFile(inputDir, outputDir);
        } catch (Exception e) {
            copyErr = "ERROR:" + e.getMessage();
        }
        Toast.makeText(getActivity(), copyErr == null || copyErr.length() == 0 ? "Done" : copyErr, Toast.LENGTH_SHORT).show();
    }

    /**
     * @param fileOrDir File class
     * @return result -> true is deleted successfully, exception else
     * @throws Exception - on error;
     */
    private boolean deleteFile(File fileOrDir) throws Exception {
        // A missing path returns true; a directory is emptied depth-first and throws if it or a
        // child cannot be removed, while a plain file just returns delete's result.
        boolean result = true;
        if (fileOrDir.exists()) {
            if (fileOrDir.isDirectory()) {
                File[] subdirs = fileOrDir.listFiles();
                if (subdirs != null && subdirs.length > 0) {
                    for (File subdir : fileOrDir.listFiles()) {
                        if (!deleteFile(subdir)) {
                            throw new Exception("can't delete file: " + subdir.getName());
                        }
                    }
                }
                result = fileOrDir.delete();
                if (!result) {
                    throw new Exception("can't delete dir: " + fileOrDir.getName());
                }
            } else {
                result = fileOrDir.delete();
            }
        }
        return result;
    }

    /**
     * copies file;
     * @param source - source file;
     * @param target - source dest;
     * @throws Exception - runtime
     */
    private void copyFile(File source, File target) throws Exception {
        // Recurses through directories, creating target folders as needed and throwing if one
        // cannot be created; existing target files are replaced. For source dir "a" holding "b",
        // the target becomes "<target>/b".
        if (source.isDirectory()) {
            if (!target.exists() && !target.mkdirs()) {
                throw new Exception("CAN NOT CREATE TO DIR");
            }
            for (File file : source.listFiles()) {
                copyFile(file, new File(target.getAbsolutePath() + "/" + file.getName()));
            }
        } else {
            if (target.exists()) {
                target.delete();
            }
            target.createNewFile();
            try(InputStream input = new FileInputStream(source);
                OutputStream output = new FileOutputStream(target.getAbsolutePath())) {
                byte[] buffer = new byte[DB_TRANSFER_BUFFER_SIZE];
                int length;
                while ((length = input.read(buffer)) != -1) {
                    output.write(buffer, 0, length);
                }
            }
        }
    }

}
