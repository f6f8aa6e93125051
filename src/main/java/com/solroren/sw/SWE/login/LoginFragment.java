/*
 * Drives the login screen: it lists the configured databases in a spinner, checks the typed
 * password against a stored SHA-256 digest, and on success connects to the chosen database and
 * opens the main activity for the mobile module mode. Failed tries are counted through DBUtils.
 * Reaching the configured maximum locks the screen for a number of minutes, and the lock start is
 * kept as a timestamp so the countdown can be resumed in onResume. A missing or forced-change
 * password switches the form to a new-password area. The same doLogin path serves both the inline
 * form and the PasswordDialogFragment, and a weakly held sync listener turns the form on and off
 * around syncs.
 */
package com.solroren.sw.SWE.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.SyncBroadcastHelper;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.SWE.db.units.Settings.DbDatabaseList;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.services.InformationNotificationsService;
import com.solroren.sw.SWE.services.UPLService;
import com.solroren.sw.SWE.services.gps.visit_cord.VisitCoordinatesService;
import com.solroren.sw.core.db.collection.DbSettingBase;
import com.solroren.sw.core.util.EmailReportSender;
import com.solroren.sw.core.util.LoggerReportSenderFactory;
import com.solroren.sw.SWE.crash_handler.SWECrashHandler;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.general.adapters.DbSpinnerAdapter;
import com.solroren.sw.general.queue_sync.sync.QueueSyncService;
import com.solroren.sw.general.queue_sync.sync.SecurityManager;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.calendar.SupervisorActivity;
import com.solroren.sw.supervisor.services.gps.event.MDBWritter;

import java.lang.ref.WeakReference;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;

import ra.dbengine.CursorOrder;

/**
 * Acts as its own click, editor-action and spinner-selection listener; initViews wires the views
 * to it.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Bundle keys for the state that onSaveInstanceState writes and onCreate reads back.
     */
    private static final String KEY_IS_TABLET = "KEY_IS_TABLET";
    private static final String KEY_CHANGING_PASSWORD = "CHANGING_PASSWORD";
    private static final String KEY_OLD_PASSWORD = "OLD_PASSWORD";
    private static final String KEY_LOGIN_STATE = "LOGIN_STATE";
    /**
     * Lets onResume find a password dialog that the FragmentManager recreated.
     */
    private static final String TAG_PASSWORD_DIALOG = "com.solroren.sw.SWE.login.LoginFragment.TAG_PASSWORD_DIALOG";
    private static final int MILLISECONDS_IN_SECOND = 1000;
    private static final int SECONDS_IN_MINUTE = 60;

    private Spinner mDbSpinner;
    private TextView mUserTextView;
    private View mDbManagerView;
    EditText mPasswordEditText;
    private View mLoginView;
    private Button mLoginButton;
    private ImageView mLogoImageView;
    private View mPasswordArrea;
    private View mChangePasswordArrea;
    /**
     * Failures allowed before the lock, taken from the selected database; 0 means there is no lock
     * and no tries-left toast.
     */
    private int mMaxTries;
    /**
     * Length of the try lock in minutes, also taken from the selected database.
     */
    private int mMinutesTimeout;
    EditText mNewPassword;
    EditText mConfirmPassword;
    private SyncBroadcastHelper mSyncBroadcastHelper;
    private CursorOrder mDbListCursorOrder;
    private boolean mIsTablet = false;
    /**
     * True while login is allowed and false while the try lock runs; updateLoginState stores its
     * inverse in DBUtils.
     */
    private boolean mLoginState = true;
    /**
     * Set when the stored password matched but must be replaced; mOldPassword then holds the typed
     * old password for DBUtils.setPassword. Both values are saved across recreation.
     */
    private boolean mChangingPassword = false;
    private String mOldPassword = null;
    /**
     * 1-based number of the attempt about to be made; it is reset to 1 on success or unlock.
     */
    private int mCurrentTry = 1;
    /**
     * Comes from the ONLY_LOCK_KEY argument. A lock-only screen hides the database manager, keeps
     * the spinner disabled, keeps the current connection and just finishes the activity on a
     * correct password.
     */
    boolean mOnlyLock = false;

    /**
     * Kept so that starting a lock can dismiss the open dialog.
     */
    private PasswordDialogFragment mDialogFragment = null;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this instance with DBUtils; onResume and doLogin repeat this so a recreated
        // fragment replaces the old one.
        DBUtils.setFragment(this);

        // On a fresh start the lock flag comes from DBUtils. After recreation all four saved
        // values are restored instead, so a running lock or a pending password change is kept.
        if (savedInstanceState == null) {
            mIsTablet = getResources().getBoolean(R.bool.config_has_600dp);
            mLoginState = !DBUtils.isDBLocked();
        } else {
            mIsTablet = savedInstanceState.getBoolean(KEY_IS_TABLET, false);
            mChangingPassword = savedInstanceState.getBoolean(KEY_CHANGING_PASSWORD, false);
            mOldPassword = savedInstanceState.getString(KEY_OLD_PASSWORD);
            mLoginState = savedInstanceState.getBoolean(KEY_LOGIN_STATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mSyncBroadcastHelper = new SyncBroadcastHelper(getActivity());

        View view = inflater.inflate(R.layout.frg_login, container, false);

        Bundle args = getArguments();

        // Read before initViews, which uses mOnlyLock to hide the database manager.
        if (args != null) {
            mOnlyLock = args.getBoolean("ONLY_LOCK_KEY");
        }

        // intData needs the views bound here, and its list setup selects the spinner item that
        // onItemSelected later handles.
        initViews(view);
        intData();

        // With no database configured, the spinner and the login controls are disabled.
        if (mDbSpinner.getCount() <= 0) {
            updateViewState(false);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        DBUtils.setFragment(this);

        // A lock that began earlier continues with only the time still remaining.
        if (!mLoginState) {
            resumeTimeout();
        }

        //Get Password dialog fragment for the set listener
        Fragment frg = getFragmentManager().findFragmentByTag(TAG_PASSWORD_DIALOG);
        // A dialog restored by the FragmentManager has lost its listener, so this fragment's
        // callback is set again.
        if (frg != null) {
            ((PasswordDialogFragment) frg).setOnPasswordEnteredListener(mOnPasswordEntered);
        }

        // Registered here and unregistered in onPause, so sync callbacks reach only a resumed
        // fragment; the sync state is queried right after registering.
        mSyncBroadcastHelper.register(new Listener(this));
        mSyncBroadcastHelper.isSyncInProgress();
    }

    @Override
    public void onPause() {
        super.onPause();
        mSyncBroadcastHelper.unregister();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_IS_TABLET, mIsTablet);
        outState.putBoolean(KEY_CHANGING_PASSWORD, mChangingPassword);
        outState.putString(KEY_OLD_PASSWORD, mOldPassword);
        outState.putBoolean(KEY_LOGIN_STATE, mLoginState);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        // Action id 100 and the IME Done action both submit through the same path as the login
        // view; any other action is left to the system.
        if (actionId == 100 || actionId == EditorInfo.IME_ACTION_DONE) {
            doLogin(false, mPasswordEditText, mPasswordArrea, mNewPassword, mConfirmPassword, mChangePasswordArrea);
            handled = true;
        }

        return handled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frg_login_login_view:
                doLogin(false, mPasswordEditText, mPasswordArrea, mNewPassword, mConfirmPassword, mChangePasswordArrea);
                break;
            case R.id.frg_login_db_manager:
                // Opens the password dialog, in new-password mode when no password exists or a
                // change is pending. Its result comes back through mOnPasswordEntered as a
                // server-password login.
                mDialogFragment = PasswordDialogFragment.getInstance(needNewPassword());
                mDialogFragment.setOnPasswordEnteredListener(mOnPasswordEntered);
                mDialogFragment.show(getFragmentManager(), TAG_PASSWORD_DIALOG);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The chosen database is made active only when its name differs from the current active
        // one.
        DbDatabaseList.DbItem item = (DbDatabaseList.DbItem) mDbSpinner.getAdapter().getItem(position);
        DbDatabaseList.DbItem activeItem = DbDatabaseList.getActive();
        if (activeItem == null || !TextUtils.equals(activeItem.dbName, item.dbName)) {
            DbDatabaseList.setActive(item.dbName);
        }

        // A full login drops the current engine connection so the next connect uses the new
        // selection; a lock-only screen keeps the connection.
        if (!mOnlyLock) {
            DbEngineProvider.disconnect();
        }

        // Copies the database's GSM setting into the defPrefs file.
        final SharedPreferences prefs = SalesWorksApplication.getContext()
                .getSharedPreferences("defPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("useGsmForContent", item.useGSMForContent);
        editor.apply();

        // The try limits follow the selected database, and the try count is read again from
        // DBUtils.
        mMaxTries = item.passwordFailureTimes;
        mMinutesTimeout = item.loginTimeout;
        mCurrentTry = DBUtils.getPasswordTries();

        ImageView bgImageView = (ImageView) getActivity().findViewById(R.id.login_background);
        // activeItem was read before setActive. The stored mode is therefore the item's mode only
        // when some database was already active, and 0 otherwise.
        SharedPrefsHlpr.putInt("CURRENT_MMOD", (activeItem != null)
                ? item.mMMode
                : 0);

        ((LoginActivity) getActivity()).setBackground(bgImageView);
        LoginActivity.setLogo(getContext(), mLogoImageView);

        // Applies the lock flag and view state again for the new database, whose mode decides
        // whether login is allowed.
        updateLoginState(mLoginState);
        mUserTextView.setText(item.userName);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Dialog callback that works like a form login but is flagged as a server password, so success
     * opens the database manager instead of connecting. Its return value tells the dialog whether
     * login went through.
     */
    private PasswordDialogFragment.IOnPasswordEntered mOnPasswordEntered =
            new PasswordDialogFragment.IOnPasswordEntered() {
                @Override
                public boolean onPasswordEntered(EditText enteredPassword, View passwordArea, EditText newPassword,
                                                 EditText confirmPassword, View changePasswordArea) {
                    return doLogin(true, enteredPassword, passwordArea, newPassword, confirmPassword, changePasswordArea);
                }
            };

    /**
     * True when no password is stored or when a change was forced after a correct old password.
     */
    private boolean needNewPassword() {
        return DBUtils.isPasswordEmpty() || mChangingPassword;
    }

    /**
     * Loads the logo and the list, then reads the limits from the selected database. With an empty
     * list both limits are 0, which turns off the lock.
     */
    private void intData() {
        LoginActivity.setLogo(getContext(), mLogoImageView);

        intDbList();

        mCurrentTry = DBUtils.getPasswordTries();

        if (mDbSpinner.getCount() > 0) {
            DbDatabaseList.DbItem activeDb = (DbDatabaseList.DbItem) mDbSpinner.getSelectedItem();
            mMaxTries = activeDb.passwordFailureTimes;
            mMinutesTimeout = activeDb.loginTimeout;
        } else {
            mMaxTries = 0;
            mMinutesTimeout = 0;
        }
    }

    /**
     * Builds the adapter on first use and otherwise requeries the existing cursor order, then
     * selects the active database again.
     */
    private void refreshDbList() {
        if (mDbListCursorOrder == null) {
            mDbListCursorOrder = DbDatabaseList.getDatabaseListCO();
            DbSpinnerAdapter dbAdapter = new DbSpinnerAdapter(getActivity(), DbSettingBase.open(mDbListCursorOrder));
            mDbSpinner.setAdapter(dbAdapter);
        } else {
            DbSettingBase.requery(mDbListCursorOrder);
        }

        mDbSpinner.setSelection(getActiveDbPosition());
    }

    /**
     * Returns the index of the first active database, or -1 when none is active. A single inactive
     * database is made active and returns 0. For example, [A inactive] makes A active and returns
     * 0, and [A, B active, C] returns 1.
     */
    private int getActiveDbPosition() {
        int found = -1;
        int count = mDbSpinner.getAdapter().getCount();

        if ((count == 1) && !((DbDatabaseList.DbItem) mDbSpinner.getAdapter().getItem(0)).active) {
            DbDatabaseList.setActive(((DbDatabaseList.DbItem) mDbSpinner.getAdapter().getItem(0)).dbName);
            return 0;
        } else {
            for (int i = 0; i < count; i++) {
                DbDatabaseList.DbItem item = (DbDatabaseList.DbItem) mDbSpinner.getAdapter().getItem(i);
                if (item.active) {
                    found = i;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Unlike refreshDbList, this always opens a fresh cursor order and a fresh adapter.
     */
    private void intDbList() {
        mDbListCursorOrder = DbDatabaseList.getDatabaseListCO();
        DbSpinnerAdapter dbAdapter = new DbSpinnerAdapter(getActivity(), DbSettingBase.open(mDbListCursorOrder));
        mDbSpinner.setAdapter(dbAdapter);

        mDbSpinner.setSelection(getActiveDbPosition());
    }

    /**
     * Writes the inverse of mLoginState to DBUtils, not of the argument; every caller passes
     * mLoginState, so the two agree. The database manager is enabled only while unlocked.
     */
    private void updateLoginState(boolean state) {
        DBUtils.setDBLocked(!mLoginState);
        updateViewState(state);
        mDbManagerView.setEnabled(state);
    }

    private void initViews(View view) {
        mDbSpinner = (Spinner) view.findViewById(R.id.frg_login_db_spinner);
        mDbSpinner.setOnItemSelectedListener(this);

        mUserTextView = (TextView) view.findViewById(R.id.frg_login_user_spinner);
        mDbManagerView = view.findViewById(R.id.frg_login_db_manager);
        mDbManagerView.setOnClickListener(this);
        // Hidden on a lock-only screen.
        mDbManagerView.setVisibility(mOnlyLock ? View.GONE : View.VISIBLE);

        mPasswordEditText = (EditText) view.findViewById(R.id.frg_login_pass_edtext);
        mLoginView = view.findViewById(R.id.frg_login_login_view);
        mLoginButton = (Button) view.findViewById(R.id.frg_login_login_btn);

        mLoginView.setOnClickListener(this);
        mPasswordEditText.setOnEditorActionListener(this);

        mLogoImageView = (ImageView) view.findViewById(R.id.frg_login_logo);

        TextView versionTextView = (TextView) view.findViewById(R.id.frg_login_version);
        versionTextView.setText(String.format(getString(R.string.label_login_version), LoginActivity.getDbVersion(getContext())));

        mPasswordArrea = view.findViewById(R.id.frg_login_pass_layout);
        mChangePasswordArrea = view.findViewById(R.id.frg_login_change_password_area);

        // Chooses the plain-password area or the new-password area before the new-password fields
        // are looked up.
        toChangePassword(needNewPassword());

        mNewPassword = (EditText) view.findViewById(R.id.frg_login_new_pass_edtext);
        mNewPassword.setTypeface(Typeface.SANS_SERIF);
        mConfirmPassword = (EditText) view.findViewById(R.id.frg_login_confirm_pass_edtext);
        mConfirmPassword.setTypeface(Typeface.SANS_SERIF);
    }

    /**
     * Shows exactly one of the two password areas.
     */
    private void toChangePassword(boolean needChangePassword) {
        if (needChangePassword) {
            mPasswordArrea.setVisibility(View.GONE);
            mChangePasswordArrea.setVisibility(View.VISIBLE);
        } else {
            mPasswordArrea.setVisibility(View.VISIBLE);
            mChangePasswordArrea.setVisibility(View.GONE);
        }
    }

    private void resumeTimeout() {
        // Compares the time since the lock timestamp with the lock length. With a 5-minute timeout
        // the lock lasts 300000 ms: a lock stamped 120000 ms ago leaves a 180000 ms timer, and one
        // stamped 400000 ms ago unlocks at once.
        if (System.currentTimeMillis() - DBUtils.getTimeStamp()
                <= mMinutesTimeout * SECONDS_IN_MINUTE * MILLISECONDS_IN_SECOND) {

            // remaining lock time
            long timerTime = mMinutesTimeout * SECONDS_IN_MINUTE * MILLISECONDS_IN_SECOND
                    - (System.currentTimeMillis() - DBUtils.getTimeStamp());

            initTimeOut(timerTime);

        } else {

            // The lock expired while the screen was away.
            unlock();

        }
    }

    /**
     * Ends the lock: clears the timestamp (-1 means not locked), and resets the try counter, so
     * the user gets the full number of tries again.
     */
    private void unlock() {
        mLoginState = true;
        updateLoginState(mLoginState);
        DBUtils.writeTimeStampToPrefs(-1);
        DBUtils.writePasswordTriesToSettingsDb(1);
        mCurrentTry = 1;
    }

    /**
     * The form is enabled only if the caller allows it, a database exists and that database's mode
     * permits login on this device.
     */
    private void updateViewState(boolean enabled) {
        boolean hasDb = mDbSpinner.getAdapter().getCount() > 0;
        // The spinner additionally stays disabled on a lock-only screen.
        mDbSpinner.setEnabled(enabled && hasDb && !mOnlyLock);

        boolean allowLogin = true;
        if (hasDb) {
            // mMMode is used as an index into MobileModuleMode.values(), so it must be a valid
            // ordinal. SalesWorks and Builders may always log in, and Supervisor may log in only
            // when the 600dp tablet flag is set.
            MobileModuleMode mMMode = MobileModuleMode.values()[((DbDatabaseList.DbItem) mDbSpinner.getSelectedItem()).mMMode];
            allowLogin = (mMMode == MobileModuleMode.SalesWorks) || (mMMode == MobileModuleMode.Builders) ||
                    ((mMMode == MobileModuleMode.Supervisor) && mIsTablet);
        }

        enabled = enabled && allowLogin && hasDb;

        mPasswordEditText.setEnabled(enabled);
        // The login icon switches to its disabled form whenever the controls are disabled.
        mLoginButton.setCompoundDrawablesWithIntrinsicBounds(enabled
                        ? R.drawable._ic_btn_login
                        : R.drawable._ic_btn_login_disabled,
                0, 0, 0);
        mLoginView.setEnabled(enabled);
        mLoginButton.setEnabled(enabled);
    }

    private void startMainBoard() {

        // Cleared because a full session starts from here.
        mOnlyLock = false;

        // The mode comes from Preferences, not from the spinner item, and it also chooses the
        // activity below.
        MobileModuleMode mobileModuleMode = Preferences.getObj().getMMMode();
        SalesWorksTracker.getInstance()
                .initialize(mobileModuleMode)
                .initSendSensitiveData()
                .sendUserData();

        // Picks and stores the crash address; ACRA then creates its senders through the factories.
        new EmailReportSender(getActivity().getApplicationContext(), true);
        ACRA.init(getActivity().getApplication(), new CoreConfigurationBuilder(getActivity().getApplication())
                .setReportSenderFactoryClasses(LoggerReportSenderFactory.class, EmailReportSenderFactory.class));
        // A repeated init drops the crash handler set over ACRA's at start, so it is put back.
        Thread.setDefaultUncaughtExceptionHandler(new SWECrashHandler(Thread.getDefaultUncaughtExceptionHandler()));

        Intent intent;

        // Each mode starts or stops its own services before its activity opens. An unknown mode
        // shows a timed error dialog and starts nothing.
        switch (mobileModuleMode) {
            case SalesWorks:
                SalesWorksApplication.getContext().initializeServices();
                intent = new Intent(getActivity(), MainBoardActivity.class);
                break;
            case Builders:
                getActivity().stopService(new Intent(getActivity(), VisitCoordinatesService.class));
                intent = new Intent(getActivity(), com.solroren.sw.builders.ui.main_board.MainBoardActivity.class);
                break;
            case Supervisor:
                getActivity().startService(new Intent(getActivity(), UPLService.class));
                getActivity().startService(new Intent(getActivity(), InformationNotificationsService.class));
                getActivity().startService(new Intent(getActivity(), MDBWritter.class));
                ((LoginActivity) getActivity()).startDownloadService();
                intent = new Intent(getActivity(), SupervisorActivity.class);
                break;
            default:
                showErrorMessage("Wrong mobile user mode");
                return;
        }

        startActivity(intent);

    }

    /**
     * The version check calls back with a Runnable that is moved onto the UI thread before it
     * touches views. The main board opens only if the connection succeeds and the list is not
     * empty.
     */
    private void connectToDb() {
        DbEngineProvider.checkActiveDbVersion(getActivity(), new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (DBUtils.performDbConnection() && mDbSpinner.getAdapter().getCount() > 0) {
                            startMainBoard();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns true only when a login or password change went through and the next step (connect or
     * database manager) was started. It returns false for a wrong password, a lock, a required
     * change or a rejected new password.
     */
    private boolean doLogin(boolean isServerPassword, EditText passwordEditText, View passwordArea, EditText newPassword,
                            EditText confirmPassword, View changePasswordArea) {
        boolean itsEntered = false;

        DBUtils.setFragment(this);
        DbDatabaseList.DbItem activeDb = null;


        // When a database is selected, its password-change timer is refreshed before the password
        // is read.
        if (mDbSpinner.getCount() > 0) {
            activeDb = ((DbDatabaseList.DbItem) mDbSpinner.getSelectedItem());
            DBUtils.refreshTimeUntilPasswordChange(activeDb.dbName);
        }

        String password = DBUtils.getPassword();
        String typedPassword = String.valueOf(passwordEditText.getText());

        // A stored password with no pending change leads to a normal check; otherwise the
        // new-password fields are used.
        if (!TextUtils.isEmpty(password) && !mChangingPassword) {

            // The stored value is compared with the SHA-256 digest of the typed text.
            if (!TextUtils.isEmpty(password) && password.equals(SecurityManager.getSHA256(typedPassword))) {
                // Success clears the try count and the lock timestamp.
                DBUtils.writePasswordTriesToSettingsDb(1);
                DBUtils.writeTimeStampToPrefs(-1);
                mCurrentTry = 1;

                // On a lock-only screen a correct password simply closes the activity.
                if (mOnlyLock) {
                    this.getActivity().finish();
                } else {
                    boolean useStrongPassword = DBUtils.useStrongPassword((activeDb != null) ? activeDb.dbName : null);
                    boolean needToChangePassword = DBUtils.needToChangePassword((activeDb != null) ? activeDb.dbName : null);
                    // A result of 0 from isPasswordValid counts as valid. If a change is due or
                    // the check fails, the form switches to the change area and keeps the typed
                    // password as the old one.
                    if (!needToChangePassword && (DBUtils.isPasswordValid(useStrongPassword, typedPassword, typedPassword) == 0)) {
                        // The sync service receives the plain typed password.
                        QueueSyncService.startService(getContext(), typedPassword);
                        if (isServerPassword) {
                            ((LoginActivity) getActivity()).showDbManagerFragment(true);
                        } else {
                            connectToDb();
                        }
                        itsEntered = true;
                    } else {
                        passwordArea.setVisibility(View.GONE);
                        changePasswordArea.setVisibility(View.VISIBLE);
                        mChangingPassword = true;
                        mOldPassword = typedPassword;
                    }
                }
            } else {
                // Example with mMaxTries 3: wrong tries 1 and 2 raise mCurrentTry to 2 and then 3.
                // The third wrong try finds 3 == 3, stamps the time and locks for mMinutesTimeout.
                // With mMaxTries 0 the count only grows and nothing locks.
                if ((mCurrentTry == mMaxTries) && (mMaxTries > 0)) {

                    // The stored start time lets resumeTimeout and the timer work out how much
                    // lock time remains.
                    DBUtils.writeTimeStampToPrefs(System.currentTimeMillis());

                    Toast.makeText(this.getActivity(),
                                    String.format(getString(R.string.label_login_blocked), mMinutesTimeout), Toast.LENGTH_SHORT)
                            .show();

                    initTimeOut(mMinutesTimeout * SECONDS_IN_MINUTE * MILLISECONDS_IN_SECOND);

                    if (mDialogFragment != null) {
                        mDialogFragment.dismiss();
                    }

                } else {

                    mCurrentTry++;
                    // Stored so the count is read back by getPasswordTries after recreation or a
                    // database change.
                    DBUtils.writePasswordTriesToSettingsDb(mCurrentTry);

                    passwordError(passwordEditText);
                }
            }
        } else {
            // Read before setPassword so the plain text can be passed on to the sync service.
            String enteredNewPassword = String.valueOf(newPassword.getText());
            // Receives the fields themselves and the old password kept from the earlier check,
            // which is null when no password existed.
            boolean isPasswordSet = DBUtils.setPassword(newPassword, confirmPassword,
                    (activeDb != null) ? activeDb.dbName : null, mOldPassword);

            if (isPasswordSet) {
                mChangingPassword = false;
                mOldPassword = null;
                QueueSyncService.startService(getContext(), enteredNewPassword);
                if (isServerPassword) {
                    ((LoginActivity) getActivity()).showDbManagerFragment(true);
                } else {
                    connectToDb();
                }
                itsEntered = true;
                // Returns the form to the plain password area.
                toChangePassword(false);
            }
        }

        // Clears the inline field on every path, even when the dialog's field was used.
        mPasswordEditText.setText("");
        return itsEntered;
    }

    /**
     * Marks and clears the field, removes the error after 10 seconds, vibrates for 500 ms and,
     * when tries are limited, shows how many remain.
     */
    private void passwordError(EditText editText) {
        editText.setError(getString(R.string.label_login_incorrect_password));
        editText.setText("");

        final EditText finalET = editText;

        final Handler h = new Handler();
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                finalET.setError(null);
            }
        }, 10000);

        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);

        if (mMaxTries > 0) {
            // mCurrentTry has already been raised, so with mMaxTries 3 after the first failure
            // mCurrentTry is 2 and 3 - 2 + 1 = 2 tries remain.
            int leftTries = mMaxTries - mCurrentTry + 1;
            Toast.makeText(this.getActivity(), getString(R.string.label_login_tries_left) + " " + leftTries, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Marks the screen locked, disables the form and starts a countdown of the given length in
     * milliseconds.
     */
    private void initTimeOut(final long time) {
        mLoginState = false;
        updateLoginState(mLoginState);

        initTimer(time);
    }

    private void initTimer(final long time) {
        // Ticks are ignored; only onFinish acts.
        CountDownTimer countDownTimer = new CountDownTimer(time, MILLISECONDS_IN_SECOND) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Checks against the stored timestamp again instead of relying on the timer alone,
                // and schedules the remainder if the lock is not over yet.
                if (System.currentTimeMillis() - DBUtils.getTimeStamp()
                        >= mMinutesTimeout * SECONDS_IN_MINUTE * MILLISECONDS_IN_SECOND) {
                    unlock();
                } else {
                    // wait for the rest of the lock time
                    initTimer(mMinutesTimeout * SECONDS_IN_MINUTE * MILLISECONDS_IN_SECOND
                            - (System.currentTimeMillis() - DBUtils.getTimeStamp()));
                }

            }
        };
        countDownTimer.start();
    }

    /**
     * Shows a titled alert that a Handler dismisses after 3 seconds.
     */
    void showErrorMessage(String message) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.label_login_error_attention))
                .setMessage(message)
                .show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 3000);
    }

    /**
     * Holds the fragment weakly so the registered listener does not keep it reachable; each
     * callback does nothing once the fragment is gone.
     */
    private static class Listener implements SyncBroadcastHelper.SyncListener {
        private WeakReference<LoginFragment> mFragment;
        public Listener(LoginFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void syncStarted() {
            LoginFragment fr = mFragment.get();
            if (fr != null) {
                // The form stays disabled while a sync runs.
                fr.updateViewState(false);
            }
        }

        @Override
        public void syncFinished() {
            LoginFragment fr = mFragment.get();
            if (fr != null) {
                fr.updateViewState(true);
            }
        }

        @Override
        public void updateDbList() {
            // A changed list is reloaded, the active database is selected again and the form is
            // re-enabled.
            LoginFragment fr = mFragment.get();
            if (fr != null) {
                fr.refreshDbList();
                fr.updateViewState(true);
            }
        }

        @Override
        public void syncInProgress(boolean inProgress) {
            // When no sync is running this does the same as updateDbList; otherwise the form is
            // disabled.
            LoginFragment fr = mFragment.get();
            if (fr != null) {
                if (inProgress) {
                    fr.updateViewState(false);
                } else {
                    fr.refreshDbList();
                    fr.updateViewState(true);
                }
            }
        }
    }
}
