/*
 * Runs the login screen: the user picks a local database from a spinner and either enters its
 * password or sets a new one. Each database item supplies three limits: how many tries are
 * allowed, a lock mode, and a timeout in minutes. A wrong password advances a try counter stored
 * through DBUtils. When the last try fails, the screen is either locked for the timeout or every
 * database is deleted. A correct password loads SecureStorage, resumes or resets sync tasks, and
 * then either opens the database manager or connects the database and starts the launcher module.
 * Receivers and sync listeners are registered in onStart/onResume and removed in onStop/onPause,
 * so those calls must stay paired.
 */
package com.solroren.sw.module.login;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.dbProviders.settings.databases.DbItem;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.DeviceInfoHelper;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.broadcast.BroadcastAction;
import com.solroren.sw.corelib.broadcast.BroadcastManager;
import com.solroren.sw.corelib.db.DbDispatcher;
import com.solroren.sw.corelib.db.DbManager;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.binders.UserProfilesScreenDetails;
import com.solroren.sw.corelib.function.Action0;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.general.adapters.DbListViewModel;
import com.solroren.sw.corelib.general.adapters.DbSpinnerAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRunnerConfig;
import com.solroren.sw.corelib.secure.SecureLevelPassword;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.BackgroundRestrictionsFragment;
import com.solroren.sw.corelib.utils.PowerSavingConfigurationDialog;
import com.solroren.sw.corelib.utils.SpamProtectedAction;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.login.check_update_db.UpdateDbFragment;
import com.solroren.sw.module.login.db.DbDatabaseList;
import com.solroren.sw.module.synchronization.networking.Task;
import com.solroren.sw.module.synchronization.networking.TaskMgr;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * Fragment acting as its own click, editor-action, spinner-selection and dialog-cancel listener;
 * the lock limits read from the selected database and the try counter are shared by the login,
 * lock and wipe paths.
 */
public class LoginFragment extends Fragment
        implements View.OnClickListener,
        TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener,
        DialogInterface.OnCancelListener {

    private static final String TAG = "com.solroren.sw.module.login.LoginFragment";

    /**
     * Request codes that tell onRequestPermissionsResult which action to rerun once the permission
     * is granted: the login or the database manager.
     */
    private static final int CODE_PERMISSION_PHONE_INDENTYTY_LOGIN = 1233;
    private static final int CODE_PERMISSION_PHONE_INDENTYTY_DB_MANAGER = 1234;

    private static final String TAG_PASSWORD_DIALOG = "com.solroren.sw.module.login.LoginFragment.TAG_PASSWORD_DIALOG";
    private static final String KEY_IS_TABLET = "KEY_IS_TABLET";
    private static final String CHANGING_PASSWORD = "CHANGING_PASSWORD";
    private static final String OLD_PASSWORD = "OLD_PASSWORD";
    private static final String LOGIN_STATE = "LOGIN_STATE";
    private static final String KEY_IS_CRASHED = "KEY_IS_CRASHED";
    private static final String LOGIN_TIMEOUT = "LOGIN_TIMEOUT";
    private static final String LOGIN_MAX_TRIES = "LOGIN_MAX_TRIES ";
    private static final String LOGIN_LOCK_MODE = "LOGIN_LOCK_MODE";
    /**
     * Together with the assets pattern, these are used only by the asset-copy helpers below.
     */
    private static final String DATABASES_DEFAULT_PATH = "/databases/";
    private static final String DATABASES_ASSETS_PATTERN = ".db";
    /**
     * Multiplied with the minute timeout to get milliseconds, e.g. 5 minutes becomes 5 * 60 * 1000
     * = 300000 ms.
     */
    private static final int SECONDS_IN_MINUTE = 60;
    private static final int MILLISECONDS_IN_SECOND = 1000;

    /**
     * Lock limits copied from the selected DbItem in intData and onItemSelected; all three are set
     * to 0 by deleteAllData, which switches the try limit off.
     */
    private int mMinutesTimeout;
    private int mMaxTries;
    private int mLockMode;
    private TextView mUserTextView;
    private Spinner mDbSpinner;
    private boolean mIsTablet = false;
    /**
     * True while login is allowed; false during a timed lock, and written back through
     * DBUtils.setDBLocked by updateLoginState.
     */
    private boolean mLoginState = true;
    private View mLoginButton;
    private View mDbManagerView;
    /**
     * Package-private views; doLogin receives them as parameters, so the password dialog can pass
     * its own fields through the same code.
     */
    EditText mPasswordEditText;
    private ImageView mLogoImageView;
    private TextView mLogoTextView;
    private View mLogoMarginTopView;
    private View mButtonsMarginTopView;
    private View mPasswordArrea;
    private View mChangePasswordArrea;
    EditText mNewPassword;
    EditText mConfirmPassword;

    /**
     * Set when a correct password must be replaced; mOldPassword keeps the entered value for
     * DBUtils.setPassword, and both survive recreation through the saved state.
     */
    private boolean mChangingPassword = false;
    private String mOldPassword = null;
    /**
     * One-based number of the current attempt; persisted through DBUtils so it survives restarts,
     * and reset to 1 on success or unlock.
     */
    private int mCurrentTry = 1;
    /**
     * Used by dbManagerClick to post the dialog creation, so the dialog is shown after the current
     * click callback has returned.
     */
    private Handler mDialogHandler;
    private SyncBroadcastHelper mSyncBroadcastHelper;
    private ToolbarFragment.ToolbarFrgEvent mEvent = new ToolbarFragment.ToolbarFrgEvent();


    /**
     * Set from saved state or from the fragment arguments; it decides whether initViews shows the
     * crash dialog, and the dialog's dismissal clears it.
     */
    boolean mIsCrashed = false;
    /**
     * When true, the login button shows a toast instead of logging in; set by the
     * background-restriction checks.
     */
    private boolean mShowBackgroundRestrictionsToast = false;

    /**
     * Callback for the password dialog: it calls doLogin with logInOperation set to true, so a
     * successful entry there opens the database manager instead of connecting.
     */
    private PasswordDialogFragment.IOnPasswordEntered mOnPasswordEntered = (passwordEditText,
                                                                            mPasswordArrea, mNewPassword, mConfirmPassword,
                                                                            mChangePasswordArrea, setPasswordView) ->
            doLogin(true, passwordEditText, mPasswordArrea, mNewPassword, mConfirmPassword,
                    mChangePasswordArrea, setPasswordView);

    /**
     * Passes a null item, so updateMaxPasswordLength falls back to the spinner's selected
     * database.
     */
    private PasswordDialogFragment.IUpdatePasswordMaxLenght mUpdatePasswordMaxLenght = (passwordEditText, mNewPassword, mConfirmPassword) ->
            updateMaxPasswordLength(null, passwordEditText, mNewPassword, mConfirmPassword);

    private BroadcastReceiver mBroadcastManager= new BroadcastManager.BroadcastManagerReceiver();

    @Override
    public void onCreate(Bundle savedInstance) {
        // A fresh start reads the lock state from DBUtils and may show the background-restriction
        // dialog; a restore takes every value from the bundle instead.
        super.onCreate(savedInstance);

        if (savedInstance == null) {
            mIsTablet = DeviceInfoHelper.isTablet(getActivity().getWindowManager());
            // A lock that was still active when the app last closed keeps the screen locked;
            // onResume then continues the remaining time.
            mLoginState = !DBUtils.isDBLocked();
            showBackgroundRestristionsDialog();
        } else {
            mIsTablet = savedInstance.getBoolean(KEY_IS_TABLET);
            mChangingPassword = savedInstance.getBoolean(CHANGING_PASSWORD);
            mOldPassword = savedInstance.getString(OLD_PASSWORD);
            mLoginState = savedInstance.getBoolean(LOGIN_STATE);
            mMinutesTimeout = savedInstance.getInt(LOGIN_TIMEOUT);
            mMaxTries = savedInstance.getInt(LOGIN_MAX_TRIES);
            mLockMode = savedInstance.getInt(LOGIN_LOCK_MODE);
        }
        mDialogHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSyncBroadcastHelper = new SyncBroadcastHelper(getActivity());
        View view = inflater.inflate(R.layout.frg_login, container, false);
        // The crash flag comes from saved state when the fragment is recreated and from the
        // arguments only on first creation.
        Bundle bundle = getArguments();
        if (savedInstanceState != null) {
            mIsCrashed = savedInstanceState.getBoolean(KEY_IS_CRASHED);
        } else {
            if (bundle != null) {
                mIsCrashed = bundle.getBoolean("CRASHED_KEY ");
            }
        }
        // initViews must run before intData, because intData fills the spinner that later steps
        // read.
        initViews(view);
        intData();
        // With no databases the inputs are disabled and the screen is kept on.
        if(mDbSpinner.getCount() <= 0){
            updateViewState(false);
        }
        initActivityCallBack();

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Observes the shared database list: on every update the adapter is refilled, the active
        // database is selected again, and the user name is cleared when the list is empty.
        if (getActivity() != null) {
            registerDbReceiver();
            // observe Db list update
            DbListViewModel.getViewModel(getActivity()).getData().observe(this, data -> {
                ((DbSpinnerAdapter) mDbSpinner.getAdapter()).setData(data);
                mDbSpinner.setSelection(getActiveDbPosition());
                if (mDbSpinner.getCount() <= 0) {
                    mUserTextView.setText("");
                }
            });
        }
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void registerDbReceiver() {
        // Filters the actions handled by BroadcastManagerReceiver; the receiver is removed in
        // onStop.
        IntentFilter broadcastFilterList = new IntentFilter();
        broadcastFilterList.addAction("com.solroren.sw.SWE.intent.action.UPDATE_DB_SPINNER");
        broadcastFilterList.addAction("com.solroren.sw.SWE.intent.action.SYNC_PING_IS_ALLOWED");
        broadcastFilterList.addAction("com.solroren.sw.SWE.intent.action.SYNC_PING_FINISHED");
        broadcastFilterList.addAction("com.solroren.sw.SWE.intent.action.SYNC_PING_STARTED");
        broadcastFilterList.addAction("com.solroren.sw.SWE.intent.action.SYNC_IN_PROGRESS");

        if (getActivity() != null) {
            // On API 33 and newer, a runtime-registered receiver must declare an export flag, so
            // the three-argument overload is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(mBroadcastManager, broadcastFilterList, Context.RECEIVER_EXPORTED);
            } else
                getActivity().registerReceiver(mBroadcastManager, broadcastFilterList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the no-login activity to gamification whenever the screen becomes visible.
        ModuleManager.Gamification.ChangeActivity.post(ETransportActivity.act_NoLogin.getName(), null, null, null);
        // A lock that started earlier, possibly before a restart, is continued only for the time
        // that is left.
        if (!mLoginState) {
            resumeTimeout();
        }
        // A password dialog restored by the FragmentManager after recreation does not keep its
        // callbacks, so they are attached again here.
        final Fragment fragment = getParentFragmentManager().findFragmentByTag(TAG_PASSWORD_DIALOG);
        if (fragment != null) {
            ((PasswordDialogFragment) fragment).setupListeners(mOnPasswordEntered, mUpdatePasswordMaxLenght);
        }
        // Paired with unregister in onPause; the Listener holds this fragment only weakly.
        mSyncBroadcastHelper.register(new Listener(this));

        mSyncBroadcastHelper.isSyncInProgress();
        mDbSpinner.setSelection(getActiveDbPosition());

        // One-shot request to wipe all data: the flag is cleared before deleting, so the wipe does
        // not run again on the next resume.
        if (SharedPrefsHlpr.getBoolean("EXTRA_NEED_TO_DELETE", false)) {
            SharedPrefsHlpr.putBoolean("EXTRA_NEED_TO_DELETE", false);
            deleteAllData();
            Logger.log(Event.LoginDeleteDB, Activity.Set);
        }

        // isBackgroundRestricted exists only from API 28, so older devices keep the flag's current
        // value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            mShowBackgroundRestrictionsToast = activityManager.isBackgroundRestricted();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mSyncBroadcastHelper.unregister();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_TABLET, mIsTablet);
        outState.putBoolean(CHANGING_PASSWORD, mChangingPassword);
        outState.putString(OLD_PASSWORD, mOldPassword);
        outState.putBoolean(LOGIN_STATE, mLoginState);
        outState.putBoolean(KEY_IS_CRASHED, mIsCrashed);
        outState.putInt(LOGIN_TIMEOUT, mMinutesTimeout);
        outState.putInt(LOGIN_MAX_TRIES, mMaxTries);
        outState.putInt(LOGIN_LOCK_MODE, mLockMode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only a granted request reruns an action; the request code picks which one.
        if (Permissions.validatePermission(grantResults)) {
            switch (requestCode) {
                case CODE_PERMISSION_PHONE_INDENTYTY_DB_MANAGER:
                    dbManagerClick();
                    break;
                case CODE_PERMISSION_PHONE_INDENTYTY_LOGIN:
                    logInClick();
                    break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        boolean handled = false;
        // Accepts the Done action and also action id 100 as a login request from the main password
        // field.
        if ((i == EditorInfo.IME_ACTION_DONE)||(i == 100)) {
            // The fields passed are the fragment's own, and logInOperation is false, so a success
            // connects to the database.
            doLogin(false, mPasswordEditText, mPasswordArrea, mNewPassword, mConfirmPassword,
                    mChangePasswordArrea,null);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onClick(View view) {
        // Both buttons need the same entry permission. checkPermission passes the matching request
        // code, so a later grant reruns the clicked action from onRequestPermissionsResult.
        final Permissions permission = Permissions.getOnEnterPermissionApp();
        permission.setToSnackBarView(R.id.fragment_container);

        int id = view.getId();
        if (id == R.id.frg_login_login_btn
                && Permissions.checkPermission(this, permission, CODE_PERMISSION_PHONE_INDENTYTY_LOGIN)) {
            // When background restrictions are active, login is replaced by a warning toast;
            // otherwise the login runs through the spam-protected wrapper.
            if (mShowBackgroundRestrictionsToast)
                Toast.makeText(getContext(), com.solroren.sw.corelib.R.string.label_background_restrictions_message, Toast.LENGTH_LONG).show();
            else
                mLoginAction.run();
        } else if (id == R.id.frg_login_db_manager
                && Permissions.checkPermission(this, permission, CODE_PERMISSION_PHONE_INDENTYTY_DB_MANAGER)) {
            dbManagerClick();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        // Makes the chosen database active and refreshes the shared list only when it differs from
        // the current one; an empty active name always counts as different.
        DbItem item = (DbItem) mDbSpinner.getAdapter().getItem(i);

        String activeDbName = MainDbProvider.getActiveDbName();
        if (TextUtils.isEmpty(activeDbName) ||
                !TextUtils.equals(activeDbName, item.name)) {
            SettingsDb.getDbList().setActive(item.name);
            // update the list and restore selection
            DbListViewModel.refresh();
        }
        // The active connection is dropped on a new selection, except in lock-only mode.
        if(!SharedPrefsHlpr.getBoolean("spOnlyLock", false)) {
            DbDispatcher.disconnect();
        }
        // Stores the item's GSM content setting in the defPrefs shared preferences.
        final SharedPreferences preferences = CoreApplication.getContext().getSharedPreferences("defPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefsEditor = preferences.edit();
        sharedPrefsEditor.putBoolean("useGsmForContent", item.useGSMForContent);
        sharedPrefsEditor.apply();

        // Takes the length filters, try limit, lock mode and timeout from the selected item; the
        // try counter is read again from storage, so a new selection does not reset it.
        updateMaxPasswordLength(item, mPasswordEditText, mNewPassword, mConfirmPassword);
        mMaxTries = item.passwordFailureTimes;
        mLockMode = item.lockMode;
        mMinutesTimeout = item.loginTimeout;
        mCurrentTry = DBUtils.getPasswordTries();

        ImageView logo = getActivity().findViewById(R.id.login_background);
        // The item's mobile module mode is saved before the background and logo are redrawn.
        SharedPrefsHlpr.putInt("CURRENT_MMOD", item.MMMode);
        ((LoginActivity)getActivity()).setBackground(logo);
        LoginActivity.setLogo(getContext(), mLogoImageView);
        // Reapplies the current lock state to the views and writes it to DBUtils.
        updateLoginState(mLoginState);

        mUserTextView.setText(item.userName);
    }

    private void updateMaxPasswordLength(DbItem item, EditText mPasswordEditText,
                                         EditText mNewPassword, EditText mConfirmPassword) {
        // A null item means the selected database is used; if nothing is selected, a null name
        // goes to DBUtils.useStrongPassword.
        if(item == null) {
            item = (DbItem) mDbSpinner.getSelectedItem();
        }
        @Nullable SecureLevelPassword secureLevelPassword = SecureLevelPassword.getPasswordTypeBySecureLevel(DBUtils.useStrongPassword(item != null ? item.name : null));
        // When no password type matches the secure level, the existing filters are left unchanged.
        if (secureLevelPassword != null) {
            final int maxPasswordLength = secureLevelPassword.getMaxPasswordLength();
            // The same maximum length is applied to the current, new and confirmation fields, so a
            // valid password can be typed in each one.
            mPasswordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxPasswordLength)});
            mNewPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxPasswordLength)});
            mConfirmPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxPasswordLength)});
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling a dialog restores whichever password area matches the current change state.
        toChangePassword(mChangingPassword);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private boolean needNewPassword() {
        // A new password is needed when none is stored yet or when a change has been forced after
        // a correct login.
        return DBUtils.isPasswordEmpty() || mChangingPassword;
    }

    private void initActivityCallBack() {
        // UpdateDbFragment reports through this activity-scoped callback once the database update
        // is done; the connection then proceeds and the orientation lock set in connectToDb is
        // released.
        ViewModelProviders.of(getActivity())
                .get(UpdateDbFragment.ActionCallback.class)
                .observe(this, unused -> {
                    performConnection();
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                });
    }

    private void showBackgroundRestristionsDialog() {
        // The dialog is shown at once only on API 28+ and only when the power-saving configuration
        // dialog is not showing. In the other case, it waits for that dialog's OK callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                getActivity().getSupportFragmentManager().findFragmentByTag("com.solroren.sw.corelib.utils.PowerSavingConfigurationFragment.TAG_FRAGMENT") == null) {
            final ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            // The user can suppress the dialog through the stored
            // DONT_SHOW_BACKGROUND_RESTRICTIONS_DIALOG flag.
            if (activityManager.isBackgroundRestricted() && !SharedPrefsHlpr.getBoolean("DONT_SHOW_BACKGROUND_RESTRICTIONS_DIALOG", false)) {
                BackgroundRestrictionsFragment.getInstance().show(getActivity().getSupportFragmentManager(), "com.solroren.sw.corelib.utils.BackgroundRestrictionsFragment.TAG_FRAGMENT");
                mShowBackgroundRestrictionsToast = true;
            }
        } else {
            new ViewModelProvider(getActivity())
                    .get(PowerSavingConfigurationDialog.ActionCallback.class)
                    .onOkCallback(this, unused -> {
                        // The callback checks the API level again because this branch is also
                        // taken on devices below API 28.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                                ((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE)).isBackgroundRestricted() &&
                                !SharedPrefsHlpr.getBoolean("DONT_SHOW_BACKGROUND_RESTRICTIONS_DIALOG", false)) {
                            // An existing dialog instance with the same tag is reused rather than
                            // created again.
                            DialogFragment backgroundRestrictionsDialog = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("com.solroren.sw.corelib.utils.BackgroundRestrictionsFragment.TAG_FRAGMENT");
                            if (backgroundRestrictionsDialog == null) {
                                backgroundRestrictionsDialog = BackgroundRestrictionsFragment.getInstance();
                            }
                            backgroundRestrictionsDialog.show(getActivity().getSupportFragmentManager(), "com.solroren.sw.corelib.utils.BackgroundRestrictionsFragment.TAG_FRAGMENT");
                            mShowBackgroundRestrictionsToast = true;
                        }
                    });
        }
    }

    private void intData() {
        // Fills the spinner and reads the stored try count. The lock limits are taken from the
        // selected database only when the list is not empty and an active name exists; otherwise
        // the user name is cleared.
        LoginActivity.setLogo(getContext(), mLogoImageView);

        intDbList();
        mCurrentTry = DBUtils.getPasswordTries();
        if(mDbSpinner.getCount() > 0 && !TextUtils.isEmpty(MainDbProvider.getActiveDbName())) {
            DbItem currentDb = (DbItem) mDbSpinner.getSelectedItem();
            mMaxTries = currentDb.passwordFailureTimes;
            mMinutesTimeout = currentDb.loginTimeout;
            mLockMode = currentDb.lockMode;
        } else {
            mUserTextView.setText("");
        }
    }

    private void logInClick() {
        // Uses the fragment's own fields with logInOperation false, so a successful login connects
        // to the database.
        doLogin(false, mPasswordEditText, mPasswordArrea, mNewPassword, mConfirmPassword,
                mChangePasswordArrea, null);
    }

    private void dbManagerClick() {
        mDialogHandler.post(() -> {
            // The dialog opens in new-password mode when no password exists or a change is
            // pending, and it uses the fragment's two callbacks.
            final PasswordDialogFragment passwordFragment =  PasswordDialogFragment.getInstance(needNewPassword());
            passwordFragment.setupListeners(mOnPasswordEntered, mUpdatePasswordMaxLenght);
            passwordFragment.setTargetFragment(LoginFragment.this, 0);
            passwordFragment.show(getParentFragmentManager(), TAG_PASSWORD_DIALOG);
        });
    }

    /**
     * Returns the index of the first active item, or -1 when there is none. When there is exactly
     * one item and it is inactive, it is marked active and 0 is returned. When that single item is
     * already active, the loop below also returns 0.
     */
    private int getActiveDbPosition() {
        int count = mDbSpinner.getAdapter().getCount();
        if (count == 1) {
            DbItem item = ((DbItem) mDbSpinner.getAdapter().getItem(0));
            // a single database is made active if it isn't already
            if (item.active) {
            } else {
                SettingsDb.getDbList().setActive(item.name);
                return 0;
            }
        }
        for (int i = 0; i < count; i++) {
            DbItem item = (DbItem) mDbSpinner.getAdapter().getItem(i);
            if (item.active) {
                return i;
            }
        }

        // no active database
        return -1;
    }

    private void intDbList() {
        // A new adapter is set on each call, and then the active database is selected.
        mDbSpinner.setAdapter(new DbSpinnerAdapter(getActivity()));
        mDbSpinner.setSelection(getActiveDbPosition());
    }

    private void updateLoginState(boolean isEnabled) {
        // The lock flag is written to DBUtils from mLoginState, not from the argument; the
        // argument only controls the views and the database-manager button.
        DBUtils.setDBLocked(!mLoginState);
        updateViewState(isEnabled);
        mDbManagerView.setEnabled(isEnabled);
    }

    private void initViews(View v) {

        mDbSpinner = (Spinner) v.findViewById(R.id.frg_login_db_spinner);
        mDbSpinner.setOnItemSelectedListener(this);
        mUserTextView = v.findViewById(R.id.frg_login_user_spinner);
        mDbManagerView = v.findViewById(R.id.frg_login_db_manager);
        mDbManagerView.setOnClickListener(this);
        // Lock-only mode hides the database manager.
        mDbManagerView.setVisibility(SharedPrefsHlpr.getBoolean("spOnlyLock", false) ? View.GONE : View.VISIBLE);

        mPasswordEditText = (EditText) v.findViewById(R.id.frg_login_pass_edtext);

        mLoginButton = v.findViewById(R.id.frg_login_login_btn);
        mLoginButton.setOnClickListener(this);

        mPasswordEditText.setOnEditorActionListener(this);

        mLogoImageView = (ImageView) v.findViewById(R.id.frg_login_logo);
        mLogoTextView = (TextView) v.findViewById(R.id.frg_login_text);
        mLogoMarginTopView = v.findViewById(R.id.frg_login_logo_margin_top);
        mButtonsMarginTopView = v.findViewById(R.id.frg_login_buttons_margin_top);

        TextView versionTextView = (TextView) v.findViewById(R.id.frg_login_version);
        // The version label shows the value from LoginActivity.getDbVersion formatted into
        // label_login_version.
        versionTextView.setText(
                String.format(getString(R.string.label_login_version), LoginActivity.getDbVersion(getContext())));

        mPasswordArrea = v.findViewById(R.id.frg_login_pass_layout);
        mChangePasswordArrea = v.findViewById(R.id.frg_login_change_password_area);
        // Picks the password area or the change area from the start, depending on whether a
        // password must be set.
        toChangePassword(needNewPassword());

        mNewPassword = (EditText) v.findViewById(R.id.frg_login_new_pass_edtext);
        mNewPassword.setTypeface(Typeface.SANS_SERIF);
        // Done in the new-password field moves focus to the confirmation field instead of
        // submitting.
        mNewPassword.setOnEditorActionListener((v1, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mConfirmPassword.requestFocus();
                handled = true;
            }
            return handled;
        });

        mConfirmPassword = (EditText) v.findViewById(R.id.frg_login_confirm_pass_edtext);
        mConfirmPassword.setTypeface(Typeface.SANS_SERIF);

        // The crash dialog appears only after a crash and not when returning from the database
        // manager; it cannot be closed by touching outside it.
        final boolean isMainActivityRedirect = ((LoginActivity) getActivity()).isFromDbManager();
        if (mIsCrashed && !isMainActivityRedirect) {
            final SWECrashDialog swecrashDialog = new SWECrashDialog(getActivity());
            swecrashDialog.setOnDismissListener(dialog -> mIsCrashed = false);
            swecrashDialog.setCanceledOnTouchOutside(false);
            swecrashDialog.show();
        }
    }

    private void toChangePassword(boolean needNewPassword) {
        if (needNewPassword) {
            mPasswordArrea.setVisibility(View.GONE);
            mChangePasswordArrea.setVisibility(View.VISIBLE);
        } else {
            mPasswordArrea.setVisibility(View.VISIBLE);
            mChangePasswordArrea.setVisibility(View.GONE);
        }
    }

    private void resumeTimeout() {

        // Example: a 5-minute timeout is 300000 ms. If the lock started 120000 ms ago, the timer
        // runs for the remaining 180000 ms; once 300000 ms have passed, the screen unlocks at
        // once.
        if ((System.currentTimeMillis() - DBUtils.getTimeStamp()) <= mMinutesTimeout * SECONDS_IN_MINUTE * MILLISECONDS_IN_SECOND) {
            // wait only for the rest of the lock period
            initTimeOut(mMinutesTimeout * SECONDS_IN_MINUTE * MILLISECONDS_IN_SECOND
                    - (System.currentTimeMillis() - DBUtils.getTimeStamp()));
        } else {
            unlock();
        }
    }

    /** Ends the lock: clears its timestamp and gives all tries back. */
    private void unlock() {
        mLoginState = true;
        // Writing the unlocked state through DBUtils makes a later onCreate start unlocked too.
        updateLoginState(mLoginState);
        DBUtils.writeTimeStampToPrefs(-1);
        DBUtils.writePasswordTriesToSettingsDb(1);
        mCurrentTry = 1;
    }

    private void updateViewState(boolean enabledState) {
        // A disabled screen is kept on, for example while a sync runs or during a lock, so the
        // user can watch it clear.
        if (getActivity() != null) {
            Window w = getActivity().getWindow();
            if (enabledState) {
                w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        DbItem dbItem = (DbItem) mDbSpinner.getSelectedItem();

        // The selected item is looked up again in the settings list to check readyToUse.
        DbDescr descr = dbItem == null ? null : SettingsDb.getDbList().get(dbItem.name);
        // The spinner can be used only when the screen is enabled, the selected database is ready,
        // and lock-only mode is off.
        mDbSpinner.setEnabled(enabledState && descr != null && descr.readyToUse && !SharedPrefsHlpr.getBoolean("spOnlyLock", false));
        if (descr != null && descr.readyToUse) {
            // The stored MMMode is used as an index into MobileModuleMode. The iOS merchandiser
            // and supervisor modes show a warning, but only when the screen is enabled.
            MobileModuleMode mobileModuleMode = MobileModuleMode.values()[descr.MMMode];
            if ((mobileModuleMode == MobileModuleMode.iOSMerch || mobileModuleMode == MobileModuleMode.iOSSupervisor) && enabledState) {
                IosWarningFragment.show(getActivity());
            }
        }

        boolean passwordEditVisible = false;
        // The password field and login button need the same conditions as the spinner, except for
        // lock-only mode.
        if (enabledState && descr != null && descr.readyToUse) {
            passwordEditVisible = true;
        }
        mPasswordEditText.setEnabled(passwordEditVisible);
        mLoginButton.setEnabled(passwordEditVisible);

        if (mDbSpinner.getCount() <= 0) {
            mUserTextView.setText("");
        }

        // The logo, its text and the two top margins are visible only on tablets.
        mLogoMarginTopView.setVisibility(DeviceInfoHelper.isTablet() ? View.VISIBLE : View.GONE);
        mButtonsMarginTopView.setVisibility(DeviceInfoHelper.isTablet() ? View.VISIBLE : View.GONE);
        mLogoImageView.setVisibility(DeviceInfoHelper.isTablet() ? View.VISIBLE : View.GONE);
        mLogoTextView.setVisibility(DeviceInfoHelper.isTablet() ? View.VISIBLE : View.GONE);
    }

    private void startMainBoard() {

        //clean state
        Preferences.resetFull();
        UserPrefs.reset();
        UserProfilesScreenDetails.reset();

        // Only the first launcher configuration is used. If its running condition holds,
        // onBeforeRun is called before the launch and the "Login.AfterLogin" event is sent after
        // it.
        List<ModuleRunnerConfig> launcherConfig = ModuleManager.getInstance().getSpecificConfigs(ModuleRunnerConfig.MODE_LAUNCHER, false, false);

        if (launcherConfig.size() > 0){
            ModuleRunnerConfig config = launcherConfig.get(0);

            if (config.runningCondition()) {
                Intent intent = config.getRunnerIntent();
                config.onBeforeRun();
                startActivity(intent);

                ModuleEvent event = new ModuleEvent("Login.AfterLogin");
                ModuleManager.getInstance().notifyEvent(event);


            } else {
                config.onErrorRunning();
            }

        } else {
            Toast.makeText(getContext(), "Need to sut up launcher config for module", Toast.LENGTH_LONG).show();
        }

    }

    private void connectToDb() {
        // The orientation is locked while connecting. It is released in performConnection, which
        // runs now or, after an update, from the UpdateDbFragment callback.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        Log.d(TAG, "connectToDb");

        // When the version check for the active database fails, the update dialog is shown first
        // and the connection is made later through initActivityCallBack.
        if (!CoreApplication.checkDbVersion(MainDbProvider.getActiveDbName())) {
            UpdateDbFragment.getInstance().show(getFragmentManager(), "UpdateDbFragment");
        } else {
            performConnection();
        }
    }

    private void performConnection() {
        try {
            CoreApplication.connectMainDb(MainDbProvider.getActiveDbName());
            MainDbProvider.setClientName();
            // Import notification and the next screen depend on at least one database being
            // listed.
            if (mDbSpinner.getAdapter().getCount() > 0) {
                SyncTask.notifyIfReadyToImport(getContext(),MainDbProvider.getActiveDbName());
                // In lock-only mode, a successful connection clears the flag and closes the
                // activity instead of starting the launcher.
                if(SharedPrefsHlpr.getBoolean("spOnlyLock", false)){
                    SharedPrefsHlpr.putBoolean("spOnlyLock", false);
                    requireActivity().finish();
                }else {
                    startMainBoard();
                }
            }
        } catch (Exception e) {
            // Any failure closes the active database, and an error dialog is shown.
            MainDbProvider.closeActiveDb();
            showErrorMessage(getString(R.string.label_login_cant_open_database));
        }
        // The orientation is released on both success and failure.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() != null) {
            // Paired with registerDbReceiver in onStart.
            getActivity().unregisterReceiver(mBroadcastManager);
        }
    }

    /**
     * Handles both password entry and setting a new one, and returns true only when an existing
     * password was accepted without needing a change. The view parameters hide the fields of the
     * same names, so the dialog and the main screen share this code. Only the fragment's own
     * password field is cleared at the end.
     */
    private boolean doLogin(
            boolean logInOperation,
            EditText mPasswordEditText,
            View mPasswordArrea,
            EditText mNewPassword,
            EditText mConfirmPassword,
            View mChangePasswordArrea,
            @Nullable View setPasswordView) {

        DbItem currentDb = null;
        boolean result;

        if (mDbSpinner.getCount() > 0) {
            currentDb = (DbItem) mDbSpinner.getSelectedItem();
            // The time until the next required password change is refreshed for the selected
            // database before any check.
            DBUtils.refreshTimeUntilPasswordChange(currentDb.name);
        }

        String dbPasswd = DBUtils.getPassword();
        String enteredPasswd = String.valueOf(mPasswordEditText.getText());
        // With no stored password, or while a change is pending, the new and confirm fields are
        // validated and saved; on success, the user is logged in with the new password.
        if (TextUtils.isEmpty(dbPasswd) || mChangingPassword) {

            String newPasswd = String.valueOf(mNewPassword.getText());
            result = DBUtils.setPassword(mNewPassword, mConfirmPassword, currentDb != null ? currentDb.name : null, mOldPassword, setPasswordView, getActivity());
            if (result) {
                mChangingPassword = false;
                mOldPassword = null;
                onLoggedIn(logInOperation, newPasswd);
                toChangePassword(false);
                Logger.log(Event.LoginSavePassword, Activity.Click);
            }

        } else {

            // The stored value is compared with the SHA-256 hash of the entered text.
            if (TextUtils.isEmpty(dbPasswd) || !dbPasswd.equals(SecureStorage.getSHA256(enteredPasswd))) {
                // Example with 3 tries and a nonzero lock mode: the 1st and 2nd failures raise the
                // counter to 2 and then 3, and the 3rd failure, when the counter equals 3,
                // triggers the penalty. A zero limit or lock mode 0 only counts failures.
                if ((mCurrentTry == mMaxTries) && (mMaxTries > 0) && (mLockMode != 0)) {
                    // Lock mode 2 wipes every database. Any other nonzero mode saves the current
                    // time and locks the screen for the timeout.
                    if (mLockMode == 2) {
                        deleteAllData();
                        Logger.log(Event.LoginDeleteDB, Activity.Click);
                    } else {
                        DBUtils.writeTimeStampToPrefs(System.currentTimeMillis());

                        String message = String.format(getString(R.string.label_login_blocked), mMinutesTimeout);
                        Toast.makeText(getActivity(),
                                message, Toast.LENGTH_LONG).show();
                        initTimeOut(mMinutesTimeout * SECONDS_IN_MINUTE * MILLISECONDS_IN_SECOND);
                        // The password dialog is closed so that no further tries can be made
                        // during the lock.
                        Fragment dialogFragment = getParentFragmentManager().findFragmentByTag(TAG_PASSWORD_DIALOG);
                        if (dialogFragment instanceof PasswordDialogFragment) {
                            ((PasswordDialogFragment) dialogFragment).dismiss();
                        }
                    }
                } else {
                    mCurrentTry++;
                    DBUtils.writePasswordTriesToSettingsDb(mCurrentTry);
                    passwordError(mPasswordEditText);
                }
                result = false;

            } else {

                // correct password
                DBUtils.writePasswordTriesToSettingsDb(1);
                DBUtils.writeTimeStampToPrefs(-1);
                mCurrentTry = 1;
                int secureLevelPassword = DBUtils.useStrongPassword(currentDb != null ? currentDb.name : null);
                // A forced change, or a password that fails validation for its secure level, leads
                // to the change area instead of logging in. The old password is kept for
                // setPassword.
                if (!DBUtils.needToChangePassword(currentDb != null ? currentDb.name : null)
                        && DBUtils.isPasswordValid(secureLevelPassword, enteredPasswd, enteredPasswd).getErrorTextRes() == 0) {

                    onLoggedIn(logInOperation, enteredPasswd);
                    result = true;

                } else {

                    // password must be changed
                    mPasswordArrea.setVisibility(View.GONE);
                    mChangePasswordArrea.setVisibility(View.VISIBLE);
                    mNewPassword.requestFocus();
                    mChangingPassword = true;
                    mOldPassword = enteredPasswd;
                    Logger.log(Event.LoginChangePassword, Activity.Click);
                    result = false;
                }
            }
        }

        this.mPasswordEditText.setText("");

        // The general login event is recorded only when a database connection is open.
        if (MainDbProvider.isOpened()) {
            Logger.log(Event.Login, Activity.Click);
        }

        return result;
    }

    private void stopServices(){
        // Running services are stopped by the ordinal of the current mobile module mode; nothing
        // is stopped when no mode is set.
        MobileModuleMode mobileMode = Preferences.getObj().getMMMode();
        if (mobileMode != null){
            CoreApplication.getApplication().stopServices(mobileMode.ordinal());
        }
    }

    private void deleteAllData(){
        stopServices();

        List<DbDescr> databasesList = SettingsDb.getDbList().getAll();
        // The active database is closed before its files are deleted.
        MainDbProvider.closeActiveDb();
        for(int i = 0;i < databasesList.size();i++){
            String name = databasesList.get(i).name;
            String fullPath = SettingsDbProvider.getDbFullPath(name).getAbsolutePath();
            DeleteDBDialog.deleteDb(CoreApplication.getContext(), name, fullPath,true);
        }

        // Zero limits switch off the try limit and lock, so the emptied screen cannot lock or wipe
        // again.
        mMaxTries = 0;
        mMinutesTimeout = 0;
        mLockMode = 0;

        // The stored list is deleted, the shared list is refreshed, and the screen is disabled
        // until a database exists again.
        DbDatabaseList.delete();
        DbListViewModel.refresh();
        updateViewState(false);
        mUserTextView.setText("");

        Toast.makeText(getActivity(), R.string.label_toast_databases_have_been_removed, Toast.LENGTH_SHORT).show();
    }

    private void getDbFromAssets() {
        final ApplicationInfo applicationInfo = CoreApplication.getContext().getApplicationInfo();
        File oldBase = new File(applicationInfo.dataDir + DATABASES_DEFAULT_PATH);
        if (!oldBase.exists()) {
            oldBase.mkdir();
        }

        List<String> files = null;
        try {
            files = Arrays.asList(CoreApplication.getContext().getAssets().list(""));
            if (!files.isEmpty()) {
                for (String filename : getResources().getAssets().list("")) {
                    if (filename.endsWith(DATABASES_ASSETS_PATTERN)) {
                        File file = new File(applicationInfo.dataDir + DATABASES_DEFAULT_PATH + filename);
                        if (file.exists()) {
                            boolean deleted = file.delete();
                        }
                        copyDbFromAssets(applicationInfo, filename);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void copyDbFromAssets(ApplicationInfo applicationInfo, String filename) {
        byte[] buffer = new byte[1024];
        int bytesRead;
        File file = new File(applicationInfo.dataDir + DATABASES_DEFAULT_PATH + filename);

        try (
                InputStream inputStream = CoreApplication.getContext().getAssets().open(filename);
                OutputStream outputStream = new FileOutputStream(file);
        ) {
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } catch (IOException e) {
            // the database name is registered even if copying fails
        }
        DbManager.addDbName(filename.substring(0, filename.length() - 3));
    }

    private void onLoggedIn(boolean isDBManagerLaunch, String password) {
        // SecureStorage is loaded with the plain password before any task work. Failed sync tasks
        // have their errors reset; the task manager is resumed only when no task has failed.
        Logger.log(Event.LoginSuccess, Activity.Click);

        SecureStorage.load(getActivity(), password);
        try {
            Task failedTasks[] = Task.getErrors(getActivity());
            if (failedTasks.length > 0) {
                for (Task task : failedTasks) {
                    if (task instanceof SyncTask)
                        ((SyncTask) task).resetError(getActivity());
                }
            } else {
                TaskMgr.resume(getActivity());
            }
            // Any exception from the task work is printed and does not stop the navigation below.
            BroadcastAction.actionContentRestart(requireActivity());
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        // The password dialog route opens the database manager; the main screen route connects to
        // the database.
        if (isDBManagerLaunch) {
            ((LoginActivity) requireActivity()).showDbManagerFragment(true);
        } else {
            connectToDb();
        }
    }

    private void passwordError(EditText passwordEditText) {
        Logger.log(Event.LoginError, Activity.Click);
        // The error mark is cleared after 10 seconds, and the device vibrates for 500 ms.
        passwordEditText.setError(getString(R.string.label_login_incorrect_password), null);
        passwordEditText.setText("");

        new Handler().postDelayed(() -> passwordEditText.setError(null), 10 * MILLISECONDS_IN_SECOND);
        Vibrator vibrator = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
        // Example: with 3 tries, after the first failure mCurrentTry is 2, so 3 - 2 + 1 = 2 tries
        // are shown as left.
        if ((mMaxTries > 0) && (mLockMode != 0)) {
            Toast.makeText(getActivity(),
                    getString(R.string.label_login_tries_left) + " " + (mMaxTries - mCurrentTry + 1),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void initTimeOut(long time) {
        // Disables the screen, stores the locked state, and starts the countdown for the given
        // number of milliseconds.
        mLoginState = false;
        updateLoginState(mLoginState);
        initTimer(time);
    }

    private void initTimer(long time) {
        // Ticks every second but does its work only on finish. It then checks the elapsed time
        // against the stored lock timestamp, and either unlocks or starts again for the remaining
        // time.
        new CountDownTimer(time, MILLISECONDS_IN_SECOND) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if ((System.currentTimeMillis() - DBUtils.getTimeStamp()) >= (long) mMinutesTimeout * SECONDS_IN_MINUTE * MILLISECONDS_IN_SECOND) {
                    unlock();
                } else {
                    // wait only for the rest of the lock period
                    initTimer((long) mMinutesTimeout * SECONDS_IN_MINUTE * MILLISECONDS_IN_SECOND
                            - (System.currentTimeMillis() - DBUtils.getTimeStamp()));
                }
            }
        }.start();
    }

    void showErrorMessage(String message) {
        // The error dialog closes itself after 3000 ms.
        final AlertDialog dialog = new AlertDialog
                .Builder(requireActivity(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                .setTitle(getString(R.string.label_login_error_attention))
                .setMessage(message).show();
        new Handler().postDelayed(() -> dialog.dismiss(), 3000);

    }

    /**
     * The login button runs logInClick through the SpamProtectedAction wrapper rather than calling
     * it directly.
     */
    private final Action0 mLoginAction = new SpamProtectedAction<>((Action0) this::logInClick).getAction();

    /**
     * Receives sync events for the fragment. The WeakReference lets the fragment be collected
     * while the helper still holds this listener, so each callback checks for null.
     */
    private static class Listener implements SyncBroadcastHelper.SyncListener {
        private final WeakReference<LoginFragment> mFragment;

        public Listener(LoginFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void syncStarted() {
            // The screen is disabled, and kept on, while a sync runs.
            LoginFragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.updateViewState(false);
            }
        }

        @Override
        public void syncFinished() {
            LoginFragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.updateViewState(true);
            }
        }

        @Override
        public void updateDbList() {
            // The shared list is refreshed even when the fragment is gone, since other observers
            // may still use it.
            DbListViewModel.refresh();
            LoginFragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.updateViewState(true);
            }
        }

        @Override
        public void syncInProgress(boolean inProgress) {
            // The progress value is not used; each report only refreshes the database list.
            DbListViewModel.refresh();
        }
    }
}
