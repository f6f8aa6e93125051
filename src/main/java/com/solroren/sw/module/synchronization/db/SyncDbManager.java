/*
 * Registers a database file with the app by building or updating its descriptor, filling defaults
 * and then overwriting them with values read from the database's own user, option, customer and
 * preference tables. addDbName drives the flow, and fillDbProp opens the file, fills the
 * descriptor and returns whether the database should be encrypted. The descriptor is saved twice:
 * first with readyToUse false, then with readyToUse true after encryption or password clearing.
 * Three module events follow in a fixed order: pre-registration, secure config, then registration.
 * The engine is disconnected before the first save and again before the encryption step.
 */
package com.solroren.sw.module.synchronization.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.persistence.db.ISQLiteDatabase;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.DbEngineProvider;
import com.solroren.sw.corelib.db.DbManager;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.sql_cipher.SQLCipher;

import java.io.File;

import lombok.SneakyThrows;

public class SyncDbManager extends DbManager {

    @Override
    public void addDbName(String dbName, int syncType) {
        DbDescr db = getDb(dbName);
        if (db == null) {
            db = new DbDescr();
            db.name = dbName;
            db.syncType = syncType == -1 ? 1 : syncType;
        } else if (syncType != -1) {
            db.syncType = syncType;
        }

        // These defaults are applied to new and existing descriptors alike, and fillDbProp may
        // overwrite most of them from the file's tables.
        db.displayName = "unknown";
        db.userName = "unknown";
        db.locationType = DbLocationType.Default.ordinal();
        db.syncPoint = getSyncPoint(dbName);
        db.useGSMForContent = false;
        db.securePassword = Preferences.getObj().B_SECURE_PASSWORD.getDefaultValue();
        db.daysPasswordIsActive = Preferences.getObj().I_DAYS_PASSWORD_IS_ACTIVE.getDefaultValue();
        // The first save stores the descriptor as not yet usable, and only the second save below
        // marks it ready.
        db.readyToUse = false;
        //disconnect from current db
        DbEngineProvider.disconnect();
        saveDb(db);
        // The returned flag starts from the encryption preference default and can be overridden by
        // preference 489 stored in the database itself.
        boolean isDbEncrypted = fillDbProp(db);

        DbEngineProvider.disconnect();
        // An encrypted database is encrypted in place at its full path, and otherwise any stored
        // password for this name is removed.
        if (isDbEncrypted)
            SQLCipher.encryptDb(CoreApplication.getContext(), db.name, new File(db.getFullPath()));
        else
            SecureStorage.clearDbPassword(db.name);
        ModuleManager.AddDB.DbPreRegistration.post(db.name);
        db.readyToUse = true;
        // The secure-config event carries the password flag as read from preference 460, or the
        // preference default when that row is absent.
        ModuleManager.AddDB.SecureConfig.post(db.name, db.securePassword);
        saveDb(db);

        // Registration is posted only after the descriptor has been saved with readyToUse true.
        ModuleManager.AddDB.DbRegistration.post(db.name);
    }

    /**
     * The customer linked to the mobile user is tagged 0 and every customer is tagged 1, so
     * ordering by SO prefers the user's own customer and falls back to any customer. With no
     * customers, the query returns no row.
     */
    private static final String sGET_CUST_NAME = "SELECT Cust_Name FROM "
            + "(SELECT c.Cust_Name, 0 SO FROM tblCustomers c, tblMobileModuleUser m WHERE c.cust_id=m.cust_id "
            + "UNION ALL SELECT Cust_Name, 1 FROM tblCustomers) ORDER BY SO LIMIT 1";

    /**
     * Lets checked exceptions from opening or querying the database propagate without a throws
     * clause.
     */
    @SneakyThrows
    private boolean fillDbProp(DbDescr db) {
        db.MMMode = 0;
        boolean isDbEncrypted = Preferences.getObj().B_USE_DB_ENCRYPTING.getDefaultValue();
        // Try-with-resources closes the connection even when a query throws.
        try (MainDbProvider.IConnection con = MainDbProvider.openMainDb(db.getFullPath())) {
            ISQLiteDatabase d = con.getDb();
            String sqlUser = "SELECT MerchName, MMMode FROM tblMobileModuleUser";

            try (Cursor cursor = d.query(sqlUser)) {
                if (cursor != null) {
                    // Only the first tblMobileModuleUser row is read, and with no row userName
                    // stays "unknown" and MMMode stays 0.
                    if (cursor.moveToFirst()) {
                        db.userName = cursor.getString(0);
                        db.MMMode = cursor.getInt(1);
                    }
                }
            }
            final String sqlGetSynGSMAsIntOption =
                    "SELECT Value FROM tblMobileModuleUserOptions WHERE Code='[Code]'".
                            replace("[Code]", "UseGSMForContent"
                            );
            // Only a stored value of exactly 1 enables GSM for content, and any other value leaves
            // it false.
            db.useGSMForContent = d.queryForLong(sqlGetSynGSMAsIntOption) == 1;

            db.displayName = d.queryForString(sGET_CUST_NAME);

            // No customer row leaves the display name at its placeholder.
            if (db.displayName == null) {
                db.displayName = "unknown";
            }

            // Each listed Pref_Id sets one field, and ids missing from the table keep the values
            // set earlier. For example, rows (1, 460) and (0, 489) give securePassword true and no
            // encryption.
            final String sqlGetPrefs = "SELECT PrefValue, Pref_Id FROM tblPreferences WHERE Pref_Id IN(460, 461, 463, 464, 487, 489)";
            try (Cursor cursor = d.query(sqlGetPrefs)) {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            int prefId = cursor.getInt(1);
                            int prefValue = cursor.getInt(0);

                            switch (prefId) {
                                case 460:
                                    db.securePassword = prefValue == 1;
                                    break;
                                case 461:
                                    db.daysPasswordIsActive = prefValue;
                                    break;
                                case 463:
                                    db.passwordFailureTimes = prefValue;
                                    break;
                                case 464:
                                    db.loginTimeout = prefValue;
                                    break;
                                case 487:
                                    db.lockMode = prefValue;
                                    break;
                                case 489:
                                    // Any positive value turns encryption on, and zero or a
                                    // negative value turns it off even when the preference default
                                    // was true.
                                    if (prefValue > 0)
                                        isDbEncrypted = true;
                                    else
                                        isDbEncrypted = false;
                                    break;
                                default:
                                    break;
                            }
                        } while (cursor.moveToNext());
                    }
                }
            }
            db.logLevel = d.queryForString(
                    "SELECT Value FROM tblMobileModuleUserOptions WHERE Code=?",
                    "LoggingLevel"
            );
            // A missing LoggingLevel option falls back to the logger's default level.
            if (db.logLevel == null) {
                db.logLevel = UserPrefs.getObj().LOGGER_LOG_LEVEL.getDefaultValue();
            }
        }

        return isDbEncrypted;
    }
}
