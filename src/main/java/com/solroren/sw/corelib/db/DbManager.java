/*
 * Registers a database file in the settings list and makes it the active one. addDbName closes the
 * current database, then creates or reuses the descriptor. It resets the descriptor to
 * placeholders and defaults, saves it as not ready, and calls fillDbProp to read user, customer,
 * option and security values from the unencrypted file. Depending on the encryption decision, it
 * encrypts the file or clears the stored password. It then opens the file for pre-registration,
 * marks the descriptor ready, posts module events, saves it, makes it active and broadcasts a
 * spinner update.
 */
package com.solroren.sw.corelib.db;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.broadcast.BroadcastAction;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.sql_cipher.SQLCipher;

import java.io.File;

/*
 * Registers a database when it is added
 */

public class DbManager {
	/**
	 * The customer linked to the mobile user (SO 0) sorts before any other customer (SO 1), and
	 * LIMIT 1 keeps one row. The query returns nothing when tblCustomers is empty.
	 */
	private static final String sGET_CUST_NAME =
		"SELECT Cust_Name FROM "	+
		"(SELECT c.Cust_Name, 0 SO "	+
		"FROM tblCustomers c, "		+
		"tblMobileModuleUser m "	+
		"WHERE c.cust_id=m.cust_id "	+
		"UNION ALL "			+
		"SELECT Cust_Name, 1 "		+
		"FROM tblCustomers) "		+
		"ORDER BY SO LIMIT 1";

	/**
	 * Name of the active database in the settings list, or null when none is active.
	 */
	public String getActiveDb() {
		DbDescr active = SettingsDb.getDbList().getActive();
		return active == null ? null : active.name;
	}

	public static void addDbName(@NonNull String name) {
		MainDbProvider.closeActiveDb();
		DbDescr db = SettingsDb.getDbList().get(name);
		if (db == null) {
			db = new DbDescr();
			db.name = name;
		}
		// Overwrites values kept from an earlier registration of the same name; the descriptor is
		// saved with readyToUse false before the file is touched.
		db.displayName = "unknown";
		db.userName = "unknown";
		db.useGSMForContent = false;
		db.securePassword = Preferences.getObj().B_SECURE_PASSWORD.getDefaultValue();
		db.daysPasswordIsActive = Preferences.getObj().I_DAYS_PASSWORD_IS_ACTIVE.getDefaultValue();
		db.readyToUse = false;
		SettingsDb.getDbList().replace(db);
		// The file is encrypted, or its stored password cleared, before the openMainDb call below
		// opens it.
		if (fillDbProp(db)) {
			SQLCipher.encryptDb(CoreApplication.getContext(), db.name, new File(db.getFullPath()));
		} else {
			SecureStorage.clearDbPassword(db.name);
		}
		try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(db.getFullPath())) {
			ModuleManager.AddDB.DbPreRegistration.post(connection.getDb());
		}
		// This is reached only if pre-registration returns without throwing; otherwise the saved
		// descriptor keeps readyToUse false.
		db.readyToUse = true;

		ModuleManager.AddDB.SecureConfig.post(db.name, db.securePassword);
		SettingsDb.getDbList().replace(db);
		SettingsDb.getDbList().setActive(db.name);
		BroadcastAction.actionUpdateDatabaseSpinner(CoreApplication.getContext());
		ModuleManager.AddDB.DbRegistration.post(db.name);
	}

	private static boolean fillDbProp(DbDescr db) {
		// Stays 0 when tblMobileModuleUser has no row.
		db.MMMode = 0;

		// Starts from the preference default; a Pref_Id 489 row in the file overrides it.
		boolean useEncryption = Preferences.getObj().B_USE_DB_ENCRYPTING.getDefaultValue();

		// we don't know password value yet, raw open
		try (MainDbProvider.IConnection connection = MainDbProvider.openRawDb(db.getFullPath(), null)) {
			ISQLiteDatabase targetDb = connection.getDb();

			try (Cursor cursor = targetDb.query("SELECT MerchName, MMMode FROM tblMobileModuleUser")) {
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						db.userName = cursor.getString(0);
						db.MMMode = cursor.getInt(1);
					}
				}
			}

			// Only a stored value of 1 turns GSM content on; any other value turns it off.
			db.useGSMForContent = targetDb
					.queryForLong(
							"SELECT Value FROM tblMobileModuleUserOptions WHERE Code='[Code]'".replace("[Code]", "UseGSMForContent")
					) == 1;

			db.displayName = targetDb.queryForString(sGET_CUST_NAME);
			if (db.displayName == null)
				db.displayName = "unknown";

			// Each listed Pref_Id overwrites one field, and other ids are ignored. When a row is
			// absent, the field keeps the value set by addDbName. For Pref_Id 489, a value of 1
			// enables encryption and 0 disables it.
			try (Cursor cursor = targetDb
					.query("SELECT PrefValue, Pref_Id FROM tblPreferences WHERE Pref_Id IN(460, 461, 463, 464, 487, 489)")) {
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							int pref = cursor.getInt(1);
							int value = cursor.getInt(0);
							switch (pref) {
								case 460:
									db.securePassword = value;
									break;
								case 461:
									db.daysPasswordIsActive = value;
									break;
								case 463:
									db.passwordFailureTimes = value;
									break;
								case 464:
									db.loginTimeout = value;
									break;
								case 487:
									db.lockMode = value;
									break;
								case 489:
									useEncryption = value > 0;
									break;
								default:
									break;
							}
						} while (cursor.moveToNext());
					}
				}
			}

			// Falls back to the default logger level when the option row is missing.
			db.logLevel = targetDb.queryForString("SELECT Value FROM tblMobileModuleUserOptions WHERE Code=?", "LoggingLevel");
			if (db.logLevel == null) {
				db.logLevel = UserPrefs.getObj().LOGGER_LOG_LEVEL.getDefaultValue();
			}
		}

		return useEncryption;
	}
}
