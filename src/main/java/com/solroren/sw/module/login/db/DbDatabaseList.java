/*
 * Static helpers that keep the settings database in step with a main database file. Each update
 * method opens the main database through a try-with-resources connection, reads preferences,
 * options or user rows, and closes the connection. It then writes the values into the settings
 * database under the given dbName. The remaining methods remove or unregister databases and force
 * a password change. updateSecureOptions also triggers image extraction while its connection is
 * still open.
 */
package com.solroren.sw.module.login.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.userInfo.UserInfo;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.corelib.general.adapters.DbListViewModel;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.secure.SecureLevelPassword;
import com.solroren.sw.logback.Log;

import java.io.File;

public class DbDatabaseList {

    private static final String TAG = DbDatabaseList.class.getName();
    public static final String SHARED_PREFERENCES_MMODE_KEY = "CURRENT_MMOD";

    /**
     * Calls the no-argument delete on both the database list and the user info stores, not one
     * named entry.
     */
    public static void delete() {
        SettingsDb.getDbList().delete();
        SettingsDb.getUserInfo().delete();
    }

    public static void unregister(String dbName) {
        // Both deletions and ensureActive share one transaction, so a removed active database is
        // replaced within the same commit.
        SettingsDb.doInTransaction(() -> {
            SettingsDb.getDbList().delete(dbName);
            SettingsDb.getUserInfo().delete(dbName);
            //check current database if it was deleted make one active
            SettingsDb.getDbList().ensureActive();
        });
        // The refresh runs after the transaction, so the list reflects the committed state.
        DbListViewModel.refresh();
    }

    public static void setToChangePassword() {
        SettingsDb.getPassword().resetPassword();
    }


    public static void updateSecureOptions(String dbPath, String dbName) {
        // A null or missing path returns at once without opening anything or touching settings.
        if (dbPath == null || !new File(dbPath).exists()) {
            //no folder - nothing to do
            return;
        }
        Log.d(TAG, "getWritableDatabase: dbPath: " + dbPath);
        try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(dbPath)) {
            ISQLiteDatabase db = connection.getDb();
            // These defaults are stored when a preference row is missing. For example, if only
            // Pref_Id 460 is present, the other four values stay 0, 0, 0 and 1.
            int security = SecureLevelPassword.PASSWORD_OFF.getLevel();
            int iconsMaxSize = 0;
            int imageSize = 0;
            int isExtract = 0;
            int isShortcutsInfo = 1;
            try (Cursor cursor = db.query("SELECT PrefValue, Pref_Id FROM tblPreferences WHERE Pref_Id IN(460, 461, 463, 464, 487)")) {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // Column indexes follow the SELECT order: PrefValue is 0 and Pref_Id is 1.
                        int prefIdIndex = 1;
                        int prefIdValue = cursor.getInt(prefIdIndex);
                        int prefValueIndex = 0;
                        int prefValueValue = cursor.getInt(prefValueIndex);

                        // An id outside the listed cases is ignored, and if an id appears twice,
                        // the last row read wins.
                        switch (prefIdValue) {
                            case 460:
                                security = prefValueValue;
                                break;
                            case 461:
                                imageSize = prefValueValue;
                                break;
                            case 463:
                                isExtract = prefValueValue;
                                break;
                            case 464:
                                iconsMaxSize = prefValueValue;
                                break;
                            case 487:
                                isShortcutsInfo = prefValueValue;
                                break;
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                    // The settings are written only when the query returned at least one row. An
                    // empty result leaves the stored options unchanged.
                    SettingsDb.getDbList().updateSecurityOptions(dbName, isExtract, iconsMaxSize, security, imageSize, isShortcutsInfo);
                }
                // Extraction runs whether or not any preference rows were found, using the same
                // open connection.
                DbImageLoader.extract(db);
            }
        }
    }

    public static void updateLogLvl(String dbPath, String dbName) {
        String levelLvl;
        try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(dbPath)) {
            Log.d(TAG, "getWritableDatabase: updateLogLvl: dbPath: " + dbPath);
            String sql = "SELECT Value FROM tblMobileModuleUserOptions WHERE Code='LoggingLevel'";
            levelLvl = connection.getDb().queryForString(sql);
            // A missing LoggingLevel option is stored as "0".
            levelLvl = (levelLvl == null) ? "0" : levelLvl;
        }
        SettingsDb.getDbList().updateLogLevel(dbName, levelLvl);
        // This runs only after the new level is stored in the settings database.
        Logger.cleanLogLevel();
    }

    public static void updateUserInfo(String dbPath, String dbName) {
        // The record carries dbName even when no user row exists, so replace then writes it with
        // the other fields at their defaults.
        UserInfo userInfo = new UserInfo();
        userInfo.dbName = dbName;
        try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(dbPath)) {
            ISQLiteDatabase db = connection.getDb();
            Log.d(TAG, "getWritableDatabase: updateUserInfo: dbPath: " + dbPath);
            String sql = "SELECT m.OrgstructureId, m.Cust_Id, c.Cust_Name, " +
                    "(SELECT ClientName FROM tblUseGoogleAnalytics) clientName " +
                    "FROM tblMobileModuleUser m LEFT JOIN tblCustomers c ON c.Cust_Id = m.Cust_id";
            try (Cursor userData = db.query(sql);) {
                if (userData != null) {
                    // Only the first user row is read.
                    if (userData.moveToFirst()) {
                        userInfo.OrgStructureID = userData.getString(0);
                        userInfo.Cust_Id = userData.getInt(1);
                        userInfo.Cust_Name = userData.getString(2);
                        // The LEFT JOIN keeps the user row when no customer matches, so Cust_Name
                        // can be null. ClientName comes from a scalar subquery.
                        userInfo.ClientName = userData.getString(3);
                    }
                }
            }
        }
        SettingsDb.getUserInfo().replace(userInfo);
    }

    public static void updateUseGSMForContent(String dbPath, String dbName) {
        boolean useGSMForContent;
        try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(dbPath)) {
            Log.d(TAG, "getWritableDatabase: updateUseGSMForContent: dbPath: " + dbPath);
            ISQLiteDatabase db = connection.getDb();
            String sql = "SELECT Value FROM tblMobileModuleUserOptions WHERE Code='[Code]'".
                    replace("[Code]", "UseGSMForContent");
            // Only a stored value of exactly 1 enables it; 0 or any other number gives false.
            useGSMForContent = (db.queryForLong(sql) == 1);
        }
        SettingsDb.getDbList().updateUseGSMForContent(dbName, useGSMForContent);
    }

    public static void checkPasswordReset(String dbPath, String dbName) {
        if (dbPath == null || !new File(dbPath).exists()) {
            //no folder - nothing to do
            return;
        }
        try (MainDbProvider.IConnection connection = MainDbProvider.openMainDb(dbPath)) {
            Log.d(TAG, "getWritableDatabase: checkPasswordReset: dbPath: " + dbPath);
            ISQLiteDatabase db = connection.getDb();
            // Any value above 0 forces a reset. The flag is then cleared to 0 on the same
            // connection, so the next check does not reset the password again.
            if (db.queryForLong("SELECT ChangePassword FROM tblMobileModuleUser") > 0) {
                //when user change password on the web.
                //password has reset and now - force user to change it on device
                DbDatabaseList.setToChangePassword();
                db.execSQL("UPDATE tblMobileModuleUser SET ChangePassword = 0");
            }
        }
    }
}
