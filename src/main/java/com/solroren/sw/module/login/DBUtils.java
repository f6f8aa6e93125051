/*
 * Static helpers for the app's local password. isPasswordValidAndCheckHistory validates a new
 * password against the secure-level rules and the stored hash history; setPassword then stores its
 * SHA-256 hash, loads SecureStorage, and records the hash in a dot-separated history.
 * Failed-attempt counts live in SettingsDb, while the failure timestamp and the DB-locked flag
 * live in the dbPasswordManager shared preferences. needToChangePassword combines a forced-reset
 * flag with an expiry period measured in days.
 */
package com.solroren.sw.module.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.secure.SecureLevelPassword;
import com.solroren.sw.corelib.secure.SecureStorage;

import java.util.Date;

public class DBUtils {

    /**
     * Together these convert days to milliseconds: one day is 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private final static int MILISECONDS_IN_SECOND = 1000;
    private final static int SECONDS_IN_MINUTE = 60;
    private final static int MINUTES_IN_HOUR = 60;
    private final static int HOURS_IN_DAY = 24;

    /**
     * Static and refreshed on each needToChangePassword check for a login; zero means the period
     * is not enforced.
     */
    private static long mMillisecondsUntilPasswordChange;
    private static final String mPrefFileName = "dbPasswordManager";
    private static final String mDBLocked = "DB_LOCKED";
    private static final String mFailureTimeStamp = "TIME_STAMP";

    private static final String sGET_MERCH_NAME = "select MerchName FROM tblMobileModuleUser";

    static void refreshTimeUntilPasswordChange(String login) {
        // The long cast makes the whole multiplication 64-bit, which is needed because 25 days is
        // already 2,160,000,000 ms, beyond int range. For example, 90 days gives 7,776,000,000 ms.
        mMillisecondsUntilPasswordChange = SettingsDb.getDbList().getDaysPasswordIsActive(login) * ((long) HOURS_IN_DAY * MINUTES_IN_HOUR * SECONDS_IN_MINUTE * MILISECONDS_IN_SECOND);
    }

    public static String getMerchName() {
        return MainDbProvider.queryForString(sGET_MERCH_NAME);
    }

    public static void writePasswordTriesToSettingsDb(int tries) {
        SettingsDb.getPassword().setTries(tries);
    }

    public static void writeTimeStampToPrefs(long timeStamp) {
        SharedPreferences preferences = CoreApplication.getContext().getSharedPreferences(mPrefFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(mFailureTimeStamp, timeStamp);
        // commit writes synchronously, so the timestamp is stored before this returns.
        editor.commit();
    }

    public static int getPasswordTries() {
        return SettingsDb.getPassword().getTries();
    }

    public static long getTimeStamp() {
        SharedPreferences preferences = CoreApplication.getContext().getSharedPreferences(mPrefFileName, Context.MODE_PRIVATE);
        // Returns -1 when no failure timestamp has been written yet.
        return preferences.getLong(mFailureTimeStamp, -1);
    }

    public static PasswordValidationResult isPasswordValid(int secureLevelPassword, String password, String confirmPassword) {
        PasswordValidationUtil util = new PasswordValidationUtil();

        return util.validatePassword(secureLevelPassword, password, confirmPassword);
    }

    public static PasswordValidationResult isPasswordValidAndCheckHistory(int secureLevelPassword, String password, String confirmPassword) {
        PasswordValidationResult result = isPasswordValid(secureLevelPassword, password, confirmPassword);
        // History is checked only when basic validation passed, that is when the error resource is
        // 0. Level 1 reports the five-password message; levels 2 and 3 report the ten-password
        // message; any other level skips the history check.
        if (result.getErrorTextRes() == 0
                && secureLevelPassword == 1
                && passwordHasMatchInHistory(SecureStorage.getSHA256(password))) {
            result = new PasswordValidationResult(R.string.label_password_five_passwords_history, ValidationErrorType.REGULAR_ERROR);
        } else if (result.getErrorTextRes() == 0
                && (secureLevelPassword == 2
                || secureLevelPassword == 3)
                && passwordHasMatchInHistory(SecureStorage.getSHA256(password))) {
            result = new PasswordValidationResult(R.string.label_password_ten_passwords_history, ValidationErrorType.REGULAR_ERROR);
        }
        return result;
    }

    public static int useStrongPassword(String login) {
        // A null or empty login gives the PASSWORD_OFF level without querying settings.
        int result = SecureLevelPassword.PASSWORD_OFF.getLevel();
        if (!TextUtils.isEmpty(login)) {
            result = SettingsDb.getDbList().getSecurePassword(login);
        }
        return result;
    }

    /**
     * Returns true when the entered password passed validation and was stored. Both fields are
     * cleared on either outcome.
     */
    public static boolean setPassword(EditText etPassword, EditText etConfirmPassword, String login, String password, View toast, Context context) {
        String samplePassword = String.valueOf(etPassword.getText());
        String confirmPassword = String.valueOf(etConfirmPassword.getText());

        int secureLevelPassword = DBUtils.useStrongPassword(login);
        PasswordValidationResult validationResult = DBUtils.isPasswordValidAndCheckHistory(secureLevelPassword, samplePassword, confirmPassword);

        ValidationErrorType errorType = validationResult.getErrorType();

        if (errorType != ValidationErrorType.NO_ERROR) {
            etPassword.requestFocus();
            etPassword.setError(context.getString(validationResult.getErrorTextRes()));
            etPassword.setText("");
            etConfirmPassword.setText("");

            // A long error hides the toast view while the field error is shown.
            if (errorType == ValidationErrorType.LONG_ERROR) {
                updateViewVisibility(toast, View.INVISIBLE);
            }

            long popUpTime = errorType.getErrorDurationTime();

            final View finalToast = toast;
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, such as the UI thread. After the error type's duration it clears the
            // error and hides the toast view.
            new Handler().postDelayed(() -> {
                etPassword.setError(null);
                updateViewVisibility(finalToast, View.GONE);
            }, popUpTime);

            return false;
        } else {
            String hashStoredPassword = SecureStorage.getSHA256(samplePassword);
            // SecureStorage is loaded with the caller-supplied password when one is given,
            // otherwise with the newly entered one.
            if (password != null) {
                SecureStorage.load(context, password);
            } else {
                SecureStorage.load(context, samplePassword);
            }

            SettingsDb.getPassword().setPassword(hashStoredPassword);

            // History is kept only when a password policy is active.
            if (secureLevelPassword != SecureLevelPassword.PASSWORD_OFF.getLevel()) {
                writeNewPasswordToHistorySdb(hashStoredPassword, secureLevelPassword);
            }

            etPassword.setText("");
            etConfirmPassword.setText("");

            Toast.makeText(context, R.string.label_login_password_saved, Toast.LENGTH_LONG).show();

            return true;
        }
    }

    private static void updateViewVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * History is one string of hashes, each followed by a dot. For example, "ab.cd." splits into
     * ab and cd, with the trailing empty piece dropped. The candidate hash is lowercased before
     * comparing, so stored entries match only in lowercase.
     */
    private static boolean passwordHasMatchInHistory(String password) {
        boolean result = false;
        String actualPassword = password.toLowerCase();
        String passwordsHistory = SettingsDb.getPassword().getPasswordsHistorySdb();
        if (passwordsHistory != null) {
            String[] hashedPasswords = passwordsHistory.split("\\.");
            for (String hashedPassword : hashedPasswords) {
                if (hashedPassword.equals(actualPassword)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private static void writeNewPasswordToHistorySdb(String password, int securePasswordLevel) {
        final StringBuilder newPasswordsHistoryBuilder = new StringBuilder();

        String passwordsHistory = SettingsDb.getPassword().getPasswordsHistorySdb();

        // Levels 2 and 3 keep 10 hashes; every other level keeps 5.
        int passwordsCapacity;
        if (securePasswordLevel == 2
                || securePasswordLevel == 3) {
            passwordsCapacity = 10;
        } else {
            passwordsCapacity = 5;
        }

        if (passwordsHistory != null) {
            String hashedPasswords[] = passwordsHistory.split("\\.");
            // When the history is full, entry 0 (the oldest) is dropped and entries 1 to
            // capacity-1 are kept, before the new hash is appended. With capacity 5, a.b.c.d.e.
            // becomes b.c.d.e.f. after adding f. A 7-entry history under capacity 5 keeps entries
            // 1 to 4 plus the new one, leaving 5.
            if (hashedPasswords.length >= passwordsCapacity) {
                for (int x = 1; x < passwordsCapacity; x++) {
                    newPasswordsHistoryBuilder.append(hashedPasswords[x] + ".");
                }
                passwordsHistory = newPasswordsHistoryBuilder.toString();
            }
        } else {
            passwordsHistory = "";
        }

        passwordsHistory = passwordsHistory + password + ".";

        SettingsDb.getPassword().updatePasswordsHistoryDdb(passwordsHistory);
    }

    public static boolean isPasswordEmpty() {
        // A null or empty stored password both count as empty.
        return TextUtils.isEmpty(getPassword());
    }

    public static String getPassword() {
        return SettingsDb.getPassword().getPassword();
    }

    public static void setDBLocked(boolean isLocked) {
        SharedPreferences preferences = CoreApplication.getContext().getSharedPreferences(mPrefFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(mDBLocked, isLocked);
        editor.commit();
    }

    public static boolean isDBLocked() {
        SharedPreferences preferences = CoreApplication.getContext().getSharedPreferences(mPrefFileName, Context.MODE_PRIVATE);
        // Defaults to unlocked when the flag was never written.
        return preferences.getBoolean(mDBLocked, false);
    }

    /**
     * A forced reset wins outright. Otherwise expiry is checked only with a non-empty login and a
     * recorded change date above zero. For example, with a 30-day period and a change 31 days ago,
     * the elapsed time exceeds the limit and this returns true.
     */
    public static boolean needToChangePassword(String login) {
        boolean hardReset = needHardResetPassword();
        if (!hardReset && !TextUtils.isEmpty(login)) {
            double dateInJulian = SettingsDb.getPassword().getPasswordChangeDate();
            if (dateInJulian > 0) {
                Date dateChanged = JulianDay.julianDayToDate(dateInJulian);
                refreshTimeUntilPasswordChange(login);
                if (mMillisecondsUntilPasswordChange != 0 && (System.currentTimeMillis() - dateChanged.getTime()) > mMillisecondsUntilPasswordChange) {
                    hardReset = true;
                }
            }
        }
        return hardReset;
    }

    private static boolean needHardResetPassword() {
        return SettingsDb.getPassword().needChangePassword();
    }
}
