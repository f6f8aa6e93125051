/*
 * Static helpers for the login flow: opening the main database, checking and storing new
 * passwords, counting failed entries and deciding whether a password change is due. Per-database
 * rules (securePassword, daysPasswordIsActive) come from the settings database's databases table,
 * while the password table holds the hash, entry tries, change flag, last update date and hash
 * history. The lock flag and failure timestamp live in shared preferences reached through the
 * stored fragment, so setFragment or resetPasswordTries must run before those methods. setPassword
 * runs every check through isPasswordValidAndCheckHistory before storing the SHA-256 hash.
 */
package com.solroren.sw.SWE.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.LoginHelper;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbSettingBase;
import com.solroren.sw.corelib.db.utils.JulianDay;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.general.queue_sync.sync.SecurityManager;

import java.util.Date;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;
import ra.dbengine.exceptions.DbIncorrectVersionException;
import ra.dbengine.exceptions.DbOpenErrorException;

public class DBUtils {

	/**
	 * Shared preferences file holding the DB lock flag and the timestamp of the last failed
	 * password entry.
	 */
	private static final String mPrefFileName = "dbPasswordManager";
	private static final String mDBLocked = "DB_LOCKED";
	private static final String mFailureTimeStamp = "TIME_STAMP";

	private static final String mPasswordTriesTableName = "password";
	private static final String sGET_PASSWORD_CHANGE_DATE = "SELECT LastPasswordUpdate FROM "
		+ mPasswordTriesTableName;
	private static final String sGET_MERCH_NAME = "select MerchName FROM tblMobileModuleUser";
	private static final String SQL_NEED_CHAGE_PASSWORD = "SELECT changePassword FROM password LIMIT 1;";

	/**
	 * [COLUMN_NAME] is inserted as given; [DB_NAME] is filled by getSecurityPreference with single
	 * quotes doubled to stay inside the literal.
	 */
	private static final String sGET_SECURITY_PREFERENCE = "SELECT [COLUMN_NAME] FROM databases WHERE name='[DB_NAME]'";

	/**
	 * The history value is a run of hashes, each followed by a dot, as built by
	 * writeNewPasswordToHistorySdb.
	 */
	private static final String sUPDATE_PASSWORDS_HISTORY_SDB = "UPDATE password SET lastFivePasswordsHistory='[PASSWORD_HISTORY]'";
	private static final String sGET_PASSWORDS_HISTORY_SDB = "SELECT lastFivePasswordsHistory FROM password LIMIT 1 ";

	private static final int MILISECONDS_IN_SECOND = 1000;
	private static final int SECONDS_IN_MINUTE = 60;
	private static final int MINUTES_IN_HOUR = 60;
	private static final int HOURS_IN_DAY = 24;

    private static final String SQL_GET_PASSWORD = "SELECT userPassword FROM password LIMIT 1;";
	
	/**
	 * Expiry period in milliseconds; keeps its previous value (initially 0) when no databases row
	 * matches, and 0 disables the age check in needToChangePassword.
	 */
	private static long mMillisecondsUntilPasswordChange;
	/**
	 * Source of error messages and of the Context for shared preferences; the preference methods
	 * dereference it without a null check.
	 */
	private static LoginFragment mFragment;

	/** Returns if application open DB successfully */
	public static boolean performDbConnection() {
		boolean isConnected = false;
		try {
			// isConnected becomes true only if this returns, so the finally block disconnects on
			// every failure, including exceptions other than the two caught, which still
			// propagate.
			DbEngineProvider.connectAndUnlock();
			isConnected = true;
		} catch (DbIncorrectVersionException e) {
			// Errors are shown only when a fragment is registered; otherwise the caller sees only
			// the false result.
			if (mFragment != null) {
				mFragment.showErrorMessage(mFragment
						.getString(R.string.label_login_wrong_database_version));
			}
		} catch (DbOpenErrorException e) {
			if (mFragment != null) {
				mFragment.showErrorMessage(mFragment
						.getString(R.string.label_login_cant_open_database));
			}
		} finally {
			if (!isConnected)
				DbEngineProvider.disconnect();
		}
		return isConnected;
	}

	/** set current fragment to be able to change error message */
	public static void setFragment(LoginFragment passedFragment) {
		mFragment = passedFragment;
	}

	public static void refreshTimeUntilPasswordChange(String dbName){
		String command = "SELECT daysPasswordIsActive FROM databases WHERE name = [DB_NAME];";
	    Cursor cursor = DbEngineProvider.getSettingsEngine().openCursor(new CursorOrder(new SqlCommand(
	    		command.replace("[DB_NAME]", DatabaseUtils.sqlEscapeString(dbName)))));
	    if (cursor.moveToFirst()) {
	    	// getLong makes the product a long, so it cannot overflow int; 30 days gives
	    	// 30*24*60*60*1000 = 2,592,000,000 ms.
	    	mMillisecondsUntilPasswordChange = cursor.getLong(0) * HOURS_IN_DAY * MINUTES_IN_HOUR * SECONDS_IN_MINUTE * MILISECONDS_IN_SECOND;
	    }
	    cursor.close();
	}
	
	/**
	 * Checks whether the password contains the merchandiser name.
	 */

	private static boolean checkForTpName(String login) {
		boolean result = false;

		Cursor cur = DbBase.open(new CursorOrder(new SqlCommand(sGET_MERCH_NAME)));
		if (cur.moveToFirst()) {
			String merchName = cur.getString(0);
			if (merchName != null)
				result = login.toLowerCase().contains(merchName.toLowerCase());
		}
		cur.close();
		return result;
	}

	public static void writePasswordTriesToSettingsDb(int passwordAttempts) {

		String command = "UPDATE " + mPasswordTriesTableName + " SET passwordEnterTries = [tries];";

		DbEngineProvider.getSettingsEngine().execute(new SqlCommand(
				command.replace("[tries]", String.valueOf(passwordAttempts))));
	}

	/**
	 * writes the time stamp of a failed password entry to preferences
	 */
	public static void writeTimeStampToPrefs(long info) {
		SharedPreferences sharedPref = mFragment.getActivity()
                .getSharedPreferences(mPrefFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putLong(mFailureTimeStamp, info);
		editor.commit();
	}

	public static int getPasswordTries() {
		String command = "SELECT passwordEnterTries FROM " + mPasswordTriesTableName
			+ " LIMIT 1 ";
		// Defaults to 1 when the table has no row, the same value resetPasswordTries writes as the
		// reset state.
		int result=1;
		Cursor cur = DbEngineProvider.getSettingsEngine().openCursor(new CursorOrder(
				new SqlCommand(command)));
		if (cur.moveToFirst()) {

			result = cur.getInt(0);
		}
		cur.close();
		return result;
	}

	/**
	 * reset password attempts and set the current fragment
	 */
	public static void resetPasswordTries(LoginFragment passedFragment) {
		// 1, not 0, is the reset value of the tries counter.
		writePasswordTriesToSettingsDb(1);
		mFragment = passedFragment;

	}

	/** returns the stored failure time stamp, or -1 if none */
	public static long getTimeStamp() {
		SharedPreferences sharedPref = mFragment.getActivity()
                .getSharedPreferences(mPrefFileName, Context.MODE_PRIVATE);
		// -1 means no failure time was recorded.
		return sharedPref.getLong(mFailureTimeStamp, -1);
	}

	/**
	 * checks for possible errors when trying to enter password
	 * 
	 * @return 0 = all good , other values - R.string which will be displayed
	 *         in error box
	 * */

	public static int isPasswordValid(boolean secure, String pass1, String pass2) {
		int message = 0;

		// Checks stop at the first failure; the first five apply only when secure, the match check
		// always. Secure "abcdefgh"/"abcdefgh" passes letters-only, length and repeat checks, then
		// depends on the merch name; "password" fails on the repeated 's'; digits fail the
		// Latin-letters-only rule.
		if (secure && pass1.equals("")) {
			message = R.string.label_password_new_password_empty;
		}  else if (secure && !pass1.matches("[a-zA-Z]+")) {
			// 1.check for english letters
			message = R.string.label_password_only_english_characters;
		} else if (secure && pass1.length() < 8) {
			// 2.check too short
			message = R.string.label_password_too_short;
		} else if (secure && hasSameCharacters(pass1)) {
			// 3.check for repeatable chss
			message = R.string.label_password_repeatable_characters;
		} else if (secure && checkForTpName(pass1)) {
			// 4.check if login contains tp name
			message = R.string.label_password_merch_name;
		} else if (!pass1.equals(pass2)) {
			// 5.check whether pass1 == pass2
			message = R.string.label_login_password_no_same;
		}
		return message;
	}

	public static int isPasswordValidAndCheckHistory(boolean secure, String pass1, String pass2) {
		int message = 0;
		message = isPasswordValid(secure, pass1, pass2);
		// History is consulted only when every other check passed and strong passwords are on,
		// comparing the new password's SHA-256 hash with stored hashes.
		if (message == 0 && secure) {
			if (passwordHasMatchInHistory(SecurityManager.getSHA256(pass1))) {
				message = R.string.label_password_repeated_password;
			}
		}
		return message;
	}

	public static boolean useStrongPassword(String db){
		boolean securePassword = false;

		if(!TextUtils.isEmpty(db)){
			Cursor cursorSecurePassword = DBUtils.getSecurityPreference("securePassword", db);
			try{
				if (cursorSecurePassword.moveToFirst()){
					// Any non-zero securePassword value means strong rules; an empty db name or
					// missing row gives false.
					securePassword = cursorSecurePassword.getInt(0) != 0;
				}
			}finally {
				if (cursorSecurePassword != null){
					cursorSecurePassword.close();
				}
			}
		}


		return securePassword;
	}

	public static boolean setPassword(final EditText pass1, final EditText pass2, String activeDb, String currentDbPassword) {
		boolean passwordIsSaved = false;
		final Context context = SalesWorksApplication.getContext();
		final String newPassword = String.valueOf(pass1.getText());
		final String repeatedPassword = String.valueOf(pass2.getText());
		boolean securePassword = DBUtils.useStrongPassword(activeDb);

		int checkResult = isPasswordValidAndCheckHistory(securePassword, newPassword, repeatedPassword);

		// On failure the first field shows the error, both fields are cleared and the error is
		// removed after 10 seconds; new Handler() binds to the calling thread's Looper, so this
		// must run on a thread that has one, such as the UI thread.
		if (checkResult > 0) {
			pass1.requestFocus();
			pass1.setError(context.getString(checkResult));
			pass1.setText("");
			pass2.setText("");
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pass1.setError(null);

				}
			}, 10000);
		} else {
			//Change a pass phrase SQLCipher DB
			String pass = SecurityManager.getSHA256(newPassword);
			// Re-keying receives the plain new password while LoginHelper receives its hash; it is
			// skipped when no current password is given.
			if (currentDbPassword!=null){
				SecureStorage.changePassword(currentDbPassword, newPassword);
			}
			LoginHelper.setPassword(pass);
			//save new password in password storage
			if (securePassword) {
				// History is kept only for databases using strong passwords.
				writeNewPasswordToHistorySdb(pass);
			}
			pass1.setText("");
			pass2.setText("");
			Toast.makeText(context, R.string.label_login_password_saved,
					Toast.LENGTH_LONG).show();
			passwordIsSaved = true;
		}

		return passwordIsSaved;

	}

	/**
	 * Detects any character occurring twice anywhere, not only next to each other: "abcdefga" is
	 * true via positions 0 and 7. The i != j test skips comparing a position with itself.
	 */
	private static boolean hasSameCharacters(String pass1) {
		boolean identicalCharacters = false;
		for (int i = 0; i < pass1.length(); i++) {
			for (int j = 0; j < pass1.length(); j++) {
				if (pass1.charAt(i) == pass1.charAt(j) && i != j) {
					identicalCharacters = true;
					break;
				}
			}
			if (identicalCharacters) {
				break;
			}
		}
		return identicalCharacters;
	}
	
	private static boolean passwordHasMatchInHistory(String newPassword) {
		boolean hasMatch = false;
		// Compared exactly after lowercasing, so stored hashes match only if they are lowercase;
		// split drops the empty piece after the trailing dot.
		newPassword = newPassword.toLowerCase();
		Cursor passwordsHistoryCursor = DbSettingBase.open(new CursorOrder(
				new SqlCommand(sGET_PASSWORDS_HISTORY_SDB)));
		if (passwordsHistoryCursor.moveToFirst() && !passwordsHistoryCursor.isNull(0)) {
			String[] hashCodesOfOldPasswords = passwordsHistoryCursor.getString(0).split("\\.");
			for (String oldPasswordHashCode : hashCodesOfOldPasswords) {
				if (oldPasswordHashCode.equals(newPassword)) {
					hasMatch = true;
					break;
				}
			}
		}
		passwordsHistoryCursor.close();
		return hasMatch;
	}

	private static void writeNewPasswordToHistorySdb(String newPassword) {
		Cursor passwordsHistoryCursor = DbSettingBase.open(new CursorOrder(
				new SqlCommand(sGET_PASSWORDS_HISTORY_SDB)));
		String value = "";
		final int LAST_PASSWORDS_COUNT = 5;
		if (passwordsHistoryCursor.moveToFirst() && !passwordsHistoryCursor.isNull(0)) {
			value = passwordsHistoryCursor.getString(0);
			String[] oldPasswords = value.split("\\.");
			// With five stored hashes "h1.h2.h3.h4.h5." the oldest is dropped, leaving
			// "h2.h3.h4.h5." before the new hash is appended, so at most five remain; shorter
			// histories just grow.
			if (oldPasswords.length >= LAST_PASSWORDS_COUNT) {
				StringBuilder passwordsHistory = new StringBuilder(LAST_PASSWORDS_COUNT - 1);
				for (int i = 1; i < LAST_PASSWORDS_COUNT; i++) {
					passwordsHistory.append(oldPasswords[i] + ".");
				}
				value = passwordsHistory.toString();
			}
		}
		passwordsHistoryCursor.close();

		value += newPassword + ".";

		DbSettingBase.execute(new SqlCommand(sUPDATE_PASSWORDS_HISTORY_SDB.replace("[PASSWORD_HISTORY]", value)));
	}

	/**
	 * Check if SW password is set to db
	 * @return true -  if password not found or not set, else - false
	 */
	public static boolean isPasswordEmpty(){
		// True both when no row exists (null) and when the stored value is empty.
		return TextUtils.isEmpty(getPassword());
	}

	/**
	 * Get SW current password from SQLCipher db
	 * @return Password or null, enc. by SHA256
	 */
	public static String getPassword(){
		String result = null;
		Cursor cursor = DbSettingBase.open(SQL_GET_PASSWORD);
		try {
			if (cursor.moveToFirst()) {
				// SQL NULL is returned as null rather than a string.
				result = (cursor.isNull(0)) ? null : cursor.getString(0);
			}
		} finally {
			if (cursor != null){
				cursor.close();
			}
		}

		return result;
	}

	public static void setDBLocked(boolean lock) {
		SharedPreferences sharedPref = mFragment.getActivity()
				.getSharedPreferences(mPrefFileName, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putBoolean(mDBLocked, lock);
		editor.commit();
	}

	public static boolean isDBLocked() {
		// Defaults to false when the flag was never written.
		return  mFragment.getActivity()
				.getSharedPreferences(mPrefFileName, Context.MODE_PRIVATE).getBoolean(mDBLocked, false);
	}
	
	public static boolean needToChangePassword(String dbName){
		// The hard-reset flag forces a change on its own; otherwise age is checked only for
		// databases with securePassword set and a recorded LastPasswordUpdate.
		boolean needToChange = needHardResetPassword();
		if (!needToChange && !TextUtils.isEmpty(dbName)) {
			Cursor cursorSecurePassword = DBUtils.getSecurityPreference("securePassword", dbName);
			if(cursorSecurePassword.moveToFirst() && cursorSecurePassword.getInt(0) != 0){
				Cursor cursor = DbSettingBase.open(new CursorOrder(new SqlCommand(sGET_PASSWORD_CHANGE_DATE)));
				if (cursor.moveToFirst() && !cursor.isNull(0)) {
					// LastPasswordUpdate is stored as a Julian day number. Last change 40 days ago
					// with daysPasswordIsActive 30 gives true; 0 days never expires.
					Date lastChangedDate = JulianDay.julianDayToDate(cursor.getDouble(0));
					refreshTimeUntilPasswordChange(dbName);

					if (mMillisecondsUntilPasswordChange != 0
							&& (System.currentTimeMillis() - lastChangedDate.getTime() > mMillisecondsUntilPasswordChange)) {
						needToChange = true;
					}
				}
				cursor.close();
			}
			cursorSecurePassword.close();
		}

		return needToChange;
	}

	private static boolean needHardResetPassword() {
		boolean needToChange = false;
		Cursor cursor = DbSettingBase.open(SQL_NEED_CHAGE_PASSWORD);
		try{
			if (cursor.moveToFirst()) {
				// Any positive changePassword value in the first row demands a change regardless
				// of password age.
				needToChange = cursor.getInt(0) > 0;
			}
		}finally {
			if (cursor != null){
				cursor.close();
			}
		}
		return needToChange;
	}

	/**
	 * The caller owns and must close the returned cursor.
	 */
	public static Cursor getSecurityPreference(String columnName, String dbName){
		CursorOrder cursorOrd = new CursorOrder(new SqlCommand(sGET_SECURITY_PREFERENCE.replace("[COLUMN_NAME]", columnName).
				replace("[DB_NAME]", dbName.replace("'", "''"))));
		return DbSettingBase.open(cursorOrd);
	}
	
}
