/*
 * Keeps a "databases" table in the settings database, one row per database name holding its
 * location, display name, user, sync point, active flag and login/password options. Rows are
 * written by the long addDbName through replaceOrThrow. Reads map each row through getDb(Cursor)
 * into a DbDescriptor, whose file path is derived from the stored location and the default
 * location kept in Settings. The active flag is read from the table here but set through
 * DbDatabaseList. addDbName(String, int) writes a default row, makes it active, reads user options
 * from the content database engine, then writes the row again with those values.
 */
package com.solroren.sw.SWE;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.broadcast.BroadcastAction;
import com.solroren.sw.SWE.db.units.Settings.DbDatabaseList;
import com.solroren.sw.SWE.login.LoginActivity;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.db.DbImageLoader;

import java.util.ArrayList;

import org.apache.log4j.Logger;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;
import ra.dbengine.interfaces.DbEngine;

public class DbList {

    private final static Logger LOG = Logger.getLogger(DbList.class);

    /**
     * Settings engine fetched once in the constructor; every instance query on the databases table
     * runs on it, while the static getDbDevId fetches its own.
     */
    private DbEngine mDbSettingsEngine;
    private Context mContext;


    /**
     * New rows are active unless another database is already active. Example: active "a", adding
     * "b" gives active 0; re-adding "a" gives 1; with no active row getActive returns "" and the
     * row gets 1, so the first database added becomes active.
     */
    public void addDbName(String name, DbLocationType location, String displayName,
                          String userName, String syncPoint, int mmMode,
                          int loginTimeout, boolean securePassword,
                          int daysPasswordIsActive, boolean loginAfterScreenBlock,
                          int passwordFailureTimes, int syncType, boolean useGSMForContent){
        String actDb = getActive();
        boolean inactive = !actDb.equals("") && !actDb.equals(name);

        ContentValues values = new ContentValues();
        values.put(FIELD_DBNAME, name);
        // Location is stored as its enum ordinal and read back with values()[n], so reordering
        // DbLocationType changes the meaning of stored rows, and an out-of-range stored number
        // throws ArrayIndexOutOfBoundsException on read.
        values.put(FIELD_LOCATIONTYPE, location.ordinal());
        values.put(DbList.FIELD_DBDISPLAYNAME, displayName);
        values.put(FIELD_USERNAME, userName);
        values.put(FIELD_ACTIVE, inactive ? 0 : 1);
        values.put(DbList.FIELD_SYNCPOINT, syncPoint);
        values.put(DbList.FIELD_MMMODE, mmMode);
        values.put(DbList.FIELD_LOGIN_TIMEOUT, loginTimeout);
        values.put(DbList.FIELD_SECURE_PASSWORD, securePassword ? 1 : 0);
        values.put(DbList.FIELD_DAYS_PASSWORD_IS_ACTIVE, daysPasswordIsActive);
        values.put(DbList.FIELD_LOGIN_AFTER_SCREEN_BLOCK, loginAfterScreenBlock ? 1 : 0);
        values.put(DbList.FIELD_MAX_PASSWORD_FAILURE_TIMES, passwordFailureTimes);
        values.put(DbList.FIELD_SYNC_TYPE, syncType);
        // Stored from a Boolean; getDb reads it back with getInt > 0 rather than == 1 like the
        // other flags.
        values.put(DbList.FIELD_USE_GSM_FOR_CONTENT, useGSMForContent);

        // replaceOrThrow throws SQLException on failure instead of returning -1, so nothing is
        // broadcast when the write fails.
        mDbSettingsEngine.getProcessor().getISQLiteConcreteDb().replaceOrThrow(TABLE_NAME, null, values);

        // Listeners refresh their database spinner only after the row is written.
        BroadcastAction.actionUpdateDatabaseSpinner(mContext);
    }

    /**
     * Column names of the databases table, except FIELD_CUSTOM_NAME, which names a column of
     * tblCustomers in the content database.
     */
    private static final String FIELD_DBNAME = "name";
    private static final String FIELD_LOCATIONTYPE = "locationType";
    private static final String FIELD_DBDISPLAYNAME = "displayName";
    private static final String FIELD_USERNAME = "userName";
    private static final String FIELD_ACTIVE = "active";
    private static final String FIELD_SYNCPOINT = "syncPoint";
    private static final String FIELD_CUSTOM_NAME = "Cust_Name";
    private static final String FIELD_MMMODE = "MMMode";
    private static final String FIELD_MAX_PASSWORD_FAILURE_TIMES = "passwordFailureTimes";
    private static final String FIELD_SYNC_TYPE = "syncType";
    private static final String FIELD_USE_GSM_FOR_CONTENT = "useGSMForContent";
    private static final String FIELD_LOGIN_TIMEOUT = "loginTimeout";
    private static final String FIELD_SECURE_PASSWORD = "securePassword";
    private static final String FIELD_DAYS_PASSWORD_IS_ACTIVE = "daysPasswordIsActive";
    private static final String FIELD_LOGIN_AFTER_SCREEN_BLOCK = "loginAfterScreenBlock";

    private static final String TABLE_NAME = "databases";

    /**
     * Plain holder filled by getDb(Cursor); fullPath is not a column but is computed when the row
     * is read.
     */
    public static class DbDescriptor {
        public String name;
        public DbLocationType location;
        public String fullPath;
        public String displayName;
        public String userName;
        public String syncPoint;
        public boolean active;
        public int mmMode;
        public int loginTimeout;
        public boolean securePassword;
        public int daysPasswordIsActive;
        public boolean loginAfterScreenBlock;
        public int passwordFailureTimes;
        public int syncType;
        public boolean useGSMForContent;
    }

    /**
     * Declaration order is the stored value: Default 0, Local 1, Sdcard 2.
     */
    public static enum DbLocationType {
        Default,
        Local,
        Sdcard
    }

    public DbList(Context context){
        mContext = context;
        mDbSettingsEngine = DbEngineProvider.getSettingsEngine();

    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escape(String value) {
        // A null value stays null, and String.format then writes the text null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Reads the row the cursor currently points at; the caller must position the cursor and close
     * it, since it is neither moved nor closed here. Computing fullPath opens Settings once for
     * every row read.
     */
    private DbDescriptor getDb(Cursor dbCursor){
        DbDescriptor desc = new DbDescriptor();
        desc.name = dbCursor.getString(dbCursor.getColumnIndex(FIELD_DBNAME));

        int loc = dbCursor.getInt(dbCursor.getColumnIndex(FIELD_LOCATIONTYPE));
        desc.location = DbLocationType.values()[loc];

        desc.displayName = dbCursor.getString(dbCursor.getColumnIndex(FIELD_DBDISPLAYNAME));
        desc.userName = dbCursor.getString(dbCursor.getColumnIndex(FIELD_USERNAME));

        desc.active = dbCursor.getInt(dbCursor.getColumnIndex(FIELD_ACTIVE)) == 1;
        desc.syncPoint = dbCursor.getString(dbCursor.getColumnIndex(FIELD_SYNCPOINT));
        desc.mmMode = dbCursor.getInt(dbCursor.getColumnIndex(FIELD_MMMODE));
        desc.loginTimeout = dbCursor.getInt(dbCursor.getColumnIndex(FIELD_LOGIN_TIMEOUT));
        desc.securePassword = dbCursor.getInt(dbCursor.getColumnIndex(FIELD_SECURE_PASSWORD)) == 1;
        desc.daysPasswordIsActive = dbCursor.getInt(dbCursor.getColumnIndex(FIELD_DAYS_PASSWORD_IS_ACTIVE));
        desc.loginAfterScreenBlock = dbCursor.getInt(dbCursor.getColumnIndex(FIELD_LOGIN_AFTER_SCREEN_BLOCK)) == 1;
        desc.passwordFailureTimes = dbCursor.getInt(dbCursor.getColumnIndex(FIELD_MAX_PASSWORD_FAILURE_TIMES));
        desc.syncType = dbCursor.getInt(dbCursor.getColumnIndex(FIELD_SYNC_TYPE));
        desc.useGSMForContent = dbCursor.getInt(dbCursor.getColumnIndex(FIELD_USE_GSM_FOR_CONTENT)) > 0;
        desc.fullPath = getDbFullPath(desc.name, desc.location);

        return desc;
    }

    /**
     * Returns rows in the order the query yields them; a null cursor gives an empty array, never
     * null.
     */
    public DbDescriptor[] getDbList(){
        final String query = "SELECT * FROM databases;";
        Cursor settingsCursor = mDbSettingsEngine.openCursor(new CursorOrder(new SqlCommand(query)));

        ArrayList<DbDescriptor> dbList = new ArrayList<DbDescriptor>();
        if (settingsCursor != null) {
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            settingsCursor.moveToFirst();
            while (!settingsCursor.isAfterLast()){
                DbDescriptor desc = getDb(settingsCursor);
                dbList.add(desc);
                settingsCursor.moveToNext();
            }
            settingsCursor.close();
        }

        return dbList.toArray(new DbDescriptor[dbList.size()]);
    }

    /**
     * Returns Default both when no row matches and when the cursor is null.
     */
    public DbLocationType getDbLocation(String dbName){
        final String query = String.format("SELECT * FROM databases WHERE name = '%s';", escape(dbName));
        Cursor settingsCursor = mDbSettingsEngine.openCursor(new CursorOrder((new SqlCommand(query))));

        DbLocationType loc = DbLocationType.Default;
        if (settingsCursor != null) {
            if (settingsCursor.moveToFirst()) {
                loc = DbLocationType.values()[settingsCursor.getInt(settingsCursor.getColumnIndex(FIELD_LOCATIONTYPE))];
            }
            settingsCursor.close();
        }
        return loc;
    }

    /**
     * Returns null when no row has this name.
     */
    public DbDescriptor getDb(String dbName){
        final String query = String.format("SELECT * FROM databases WHERE name = '%s';", escape(dbName));
        Cursor settingsCursor = mDbSettingsEngine.openCursor(new CursorOrder(new SqlCommand(query)));

        DbDescriptor desc = null;
        if (settingsCursor.moveToFirst())
            desc = getDb(settingsCursor);
        settingsCursor.close();

        return desc;
    }

    /**
     * If the deleted row was the active one, or no row was active, the first remaining row in
     * getDbList order becomes active; deleting the last row leaves no active database.
     */
    public void delDbName(String dbName) {
        final String query = String.format("DELETE FROM databases WHERE name = '%s';", escape(dbName));
        mDbSettingsEngine.execute(new SqlCommand(query));

        if (getActive().equals("")){
            DbDescriptor[] dbList = getDbList();
            if (dbList.length > 0)
                setActive(dbList[0].name);
        }
    }

    public void addDbName(String dbName, String displayName, String userName, String syncPoint,
                          int mmMode, int loginTimeout, boolean securePassword, int daysPasswordIsActive,
                          boolean loginAfterScreenBlock, int passwordFailureTimes, int syncType, boolean useGSMForContent) {
        addDbName(dbName, DbLocationType.Default, displayName, userName, syncPoint, mmMode, loginTimeout,
                securePassword, daysPasswordIsActive, loginAfterScreenBlock, passwordFailureTimes, syncType, useGSMForContent);
    }


    /**
     * Adds with syncType 0.
     */
    public void addDbName(String dbName) {
        addDbName(dbName, 0);
    }
    /**
     * The row is written twice: first with defaults so the database can be made active, then again
     * with the values read from its own tables.
     */
    public void addDbName(String dbName, int syncType) {
        boolean useGSMForContent = false;
        String displayName = "unknown";
        String userName = "unknown";
        // Keeps the sync point already stored for this name, or null for a new name.
        String syncPoint = getSyncPoint(dbName);
        int mmMode = 0;
        // Login and password options start from Preferences defaults and are overridden below only
        // for rows that exist in tblPreferences.
        int loginTimeout = Preferences.getObj().I_LOGIN_TIMEOUT.getDefaultValue();
        boolean securePassword = Preferences.getObj().B_SECURE_PASSWORD.getDefaultValue() != 0;
        int daysPasswordIsActive = Preferences.getObj().I_DAYS_PASSWORD_IS_ACTIVE.getDefaultValue();
        boolean loginAfterScreenBlock = Preferences.getObj().B_LOGIN_AFTER_SCREEN_BLOCK.getDefaultValue();
        int passwordFailureTimes = Preferences.getObj().I_PASSWORD_FAILURE_TIMES.getDefaultValue();

        //add
        addDbName(dbName, DbLocationType.Default, displayName, userName, syncPoint, mmMode, loginTimeout, securePassword,
                daysPasswordIsActive, loginAfterScreenBlock, passwordFailureTimes, syncType, useGSMForContent);
        //change active db
        setActive(dbName);

        // Reads run on the content engine, not the settings engine; any exception is logged and
        // the values read so far, plus defaults for the rest, are still written below.
        try {
            // merch info
            Cursor timeStmpCursor = DbEngineProvider.getDbEngine().openCursor(new CursorOrder(new SqlCommand("SELECT MerchName, MerchPassword, MMMode, LastFivePasswordsHistory FROM tblMobileModuleUser")));
            if (timeStmpCursor != null) {
                // Only the first user row is used: column 0 gives the user name, column 2 the
                // MMMode.
                if (timeStmpCursor.moveToFirst()){
                    userName = timeStmpCursor.getString(0);
                    mmMode = timeStmpCursor.getInt(2);
                }
                timeStmpCursor.close();
            }

            //use gsm
            String sql = "SELECT Value FROM tblMobileModuleUserOptions WHERE Code='[Code]'";
            // The placeholder is replaced with the option code, giving WHERE
            // Code='UseGSMForContent'.
            sql =  sql.replace("[Code]", "UseGSMForContent");
            timeStmpCursor = DbEngineProvider.getDbEngine().openCursor(new CursorOrder(new SqlCommand(sql)));
            if (timeStmpCursor != null) {
                if (timeStmpCursor.moveToFirst())
                    useGSMForContent = timeStmpCursor.getInt(0) == 1;
                timeStmpCursor.close();
            }

            //check custom name
            final String CUSTOM_NAME_QUERY = "SELECT Cust_Name FROM tblCustomers";
            timeStmpCursor = DbEngineProvider.getDbEngine().openCursor(new CursorOrder(new SqlCommand(CUSTOM_NAME_QUERY)));
            if (timeStmpCursor != null) {
                // The first customer's Cust_Name becomes the display name; with no customers it
                // stays "unknown".
                if (timeStmpCursor.moveToFirst()) {
                    int nameColumn = timeStmpCursor.getColumnIndex(FIELD_CUSTOM_NAME);
                    displayName = timeStmpCursor.getString(nameColumn);
                }
                timeStmpCursor.close();
            }
            //preferencies
            final String QUERY = "SELECT PrefValue, Pref_Id FROM tblPreferences WHERE Pref_Id IN(460, 461, 462, 463, 464)";
            // Each row maps by Pref_Id as the switch shows: 460 securePassword, 461
            // daysPasswordIsActive, 462 loginAfterScreenBlock, 463 passwordFailureTimes, 464
            // loginTimeout. Flags are true only when the value is 1, and a repeated id keeps the
            // last row's value.
            timeStmpCursor = DbEngineProvider.getDbEngine().openCursor(new CursorOrder(new SqlCommand(QUERY)));
            if (timeStmpCursor != null) {
                if (timeStmpCursor.moveToFirst()) {
                    do {
                        int prefId = timeStmpCursor.getInt(1);
                        int value = timeStmpCursor.getInt(0);
                        switch (prefId) {
                            case 464:
                                loginTimeout = value;
                                break;//loginTimeout
                            case 460:
                                securePassword = value == 1;
                                break;//securePassword
                            case 461:
                                daysPasswordIsActive = value;
                                break;//daysPasswordIsActive
                            case 462:
                                loginAfterScreenBlock = value == 1;
                                break;//loginAfterScreenBlock
                            case 463:
                                passwordFailureTimes = value;
                                break;//passwordFailureTimes
                            default:
                                break;
                        }
                    }
                    while (timeStmpCursor.moveToNext());
                }
                timeStmpCursor.close();
            }
        }
        catch (Exception e){
            LOG.fatal(e.getMessage());
        }

        // Runs whether or not the reads above failed, and closes the content engine connection
        // before the second write.
        DbImageLoader.extract();
        DbEngineProvider.disconnect();

        // When secure password is on and this is at most the only listed database, the password is
        // flagged for change and the login screen is restarted before the final write.
        if (securePassword){
            DbDescriptor[] dbList = getDbList();
            if (dbList != null && dbList.length <= 1){
                DbDatabaseList.setToChangePassword();
                LoginActivity.startAndCloseAllOther();
            }
        }

        // Second write with the gathered values; its active flag is computed again from getActive
        // at this point.
        addDbName(dbName, DbLocationType.Default, displayName, userName, syncPoint, mmMode, loginTimeout, securePassword,
                daysPasswordIsActive, loginAfterScreenBlock, passwordFailureTimes, syncType, useGSMForContent);
    }


    /**
     * Default resolves to Sdcard or Local from defLocation. Example: database path
     * ".../databases/shop" with Default and defLocation Sdcard becomes
     * "/mnt/sdcard.../databases/shop.db"; Local gives ".../databases/shop.db". The ".db" suffix is
     * always appended, so name should not carry it.
     */
    public static String getDbFullPath(Context context, String name, DbLocationType location, DbLocationType defLocation){
        String ret = context.getDatabasePath(name).getAbsolutePath();
        if (location == DbLocationType.Default){
            if (defLocation == DbLocationType.Sdcard)
                location = DbLocationType.Sdcard;
            else
                location = DbLocationType.Local;
        }

        if (location == DbLocationType.Sdcard && !ret.startsWith("/mnt/sdcard/"))
            ret = "/mnt/sdcard" + ret;

        return ret + ".db";
    }

    /**
     * Opens Settings to read the stored default ordinal and closes it before returning.
     */
    public DbLocationType getDefaultLocationType(){
        Settings sets = new Settings(mContext);
        DbLocationType defLocation = DbLocationType.values()[sets.getDefaultDbLocation()];
        sets.close();
        return defLocation;
    }

    public String getDbFullPath(String name, DbLocationType location){
        return getDbFullPath(mContext, name, location, getDefaultLocationType());
    }

    /**
     * Looks up the stored location first, which is Default for unknown names, then resolves it
     * against the default location.
     */
    public String getDbFullPath(String name){
        return getDbFullPath(name, getDbLocation(name));
    }

    /**
     * Does not broadcast a spinner update, unlike the writes in this class.
     */
    public void setActive(String name){
        DbDatabaseList.setActive(name);
    }

    /**
     * Returns "" when no row is active or the cursor is null; only the null cursor logs a warning.
     * If several rows are active, the first one returned wins.
     */
    public String getActive(){
        final String query = "SELECT name FROM databases WHERE active = 1;";
        String ret = "";
        Cursor settingsCursor = mDbSettingsEngine.openCursor(new CursorOrder(new SqlCommand(query)));
        if (settingsCursor != null){
            if (settingsCursor.moveToFirst())
                ret = settingsCursor.getString(settingsCursor.getColumnIndex(FIELD_DBNAME));
            settingsCursor.close();
        }
        else {
            LOG.warn("Active database not found");
        }
        return ret;
    }

    /**
     * Returns null when no row is active.
     */
    public DbDescriptor getActiveDbDesc(){
        final String query = "SELECT * FROM databases WHERE name in (SELECT name FROM databases WHERE active = 1);";
        DbDescriptor dbDesc = null;
        Cursor settingsCursor = mDbSettingsEngine.openCursor(new CursorOrder(new SqlCommand(query)));
        if (settingsCursor != null) {
            if (settingsCursor.moveToFirst())
                dbDesc = getDb(settingsCursor);
            settingsCursor.close();
        }
        return dbDesc;
    }

    /**
     * userPassword is not among the FIELD constants and is not read into DbDescriptor.
     */
    public void setPassword(String name, String password){
        final String query = String.format("UPDATE databases SET userPassword = '%s' WHERE name = '%s';", escape(password), escape(name));
        mDbSettingsEngine.execute(new SqlCommand(query));
    }

    public void setSyncPoint(String name, String syncPoint){
        final String query = String.format("UPDATE databases SET syncPoint = '%s' WHERE name = '%s';", escape(syncPoint), escape(name));
        mDbSettingsEngine.execute(new SqlCommand(query));

        BroadcastAction.actionUpdateDatabaseSpinner(mContext);
    }

    /**
     * Returns null when no row matches or the cursor is null; only the null cursor logs an error.
     */
    public String getSyncPoint(String name){
        final String query = String.format("SELECT syncPoint FROM databases WHERE name = '%s';", escape(name));
        String ret = null;
        Cursor settingsCursor = mDbSettingsEngine.openCursor(new CursorOrder(new SqlCommand(query)));
        if (settingsCursor != null){
            if (settingsCursor.moveToFirst())
                ret = settingsCursor.getString(settingsCursor.getColumnIndex(FIELD_SYNCPOINT));
            settingsCursor.close();
        }
        else {
            LOG.error("syncPoint not found");
        }
        return ret;
    }

    /**
     * Static, so it fetches the settings engine itself and reads the dbIds table; returns "" when
     * no id is stored.
     */
    public static String getDbDevId(String dbName) {
        final String query = "SELECT id FROM dbIds WHERE name = '" + escape(dbName) + "'";
        String res = "";
        Cursor cursor = DbEngineProvider.getSettingsEngine().openCursor(new CursorOrder(new SqlCommand(query)));
        if (cursor != null) {
            if (cursor.moveToFirst())
                res = cursor.getString(cursor.getColumnIndex("id"));
            cursor.close();
        }
        return res;
    }
}
