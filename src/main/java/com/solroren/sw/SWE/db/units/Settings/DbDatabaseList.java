/*
 * Keeps the settings database's `databases` table, the list of registered databases and which one
 * is active, along with its single-row `password` table, all through DbSettingBase. Reads map the
 * shared column list into DbItem rows. Writes fill placeholders in fixed SQL text, doubling single
 * quotes in the inserted text, or bind values by position. updateSecureOptions,
 * updateUseGSMForContent and checkPasswordReset each open a separate database at the given path,
 * read options from it, disconnect, and copy the result into the settings row named dbName or into
 * the password row.
 */
package com.solroren.sw.SWE.db.units.Settings;

import android.database.Cursor;

import com.solroren.sw.core.db.collection.DbSettingBase;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.db.DbEngineProvider;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;
import ra.dbengine.interfaces.DbEngine;

public class DbDatabaseList {

	public static final String SHARED_PREFERENCES_MMODE_KEY = "CURRENT_MMOD";

	private static final String SQL_DB_LIST = "SELECT name, displayName, userName, active, MMMode, loginTimeout, securePassword, daysPasswordIsActive, loginAfterScreenBlock, passwordFailureTimes, useGSMForContent FROM databases ";
	private static final String SQL_DB_LIST_ORDER = "ORDER BY displayName ASC ";

    private static final String SQL_DB_GET_ACTIVE = "SELECT name, displayName, userName, active, MMMode, loginTimeout, securePassword, daysPasswordIsActive, loginAfterScreenBlock, passwordFailureTimes, useGSMForContent FROM databases  WHERE active = 1 ";

    /**
     * REPLACE on passwordId 1 keeps a single password row. The subquery reads
     * lastFivePasswordsHistory from the current row before it is replaced, so the history carries
     * over. changePassword is written as 0.
     */
    private static final String SQL_DB_SET_PASSWORD = "REPLACE INTO password (passwordId, userPassword,  LastPasswordUpdate, lastFivePasswordsHistory, changePassword) SELECT 1, '[PASSWORD]', julianday('now', 'localtime'), (SELECT lastFivePasswordsHistory FROM password LIMIT 1), 0 ";
    /**
     * There is no WHERE clause, so every password row is flagged.
     */
    private static final String SQL_DB_RESET_PASSWORD = "UPDATE password SET changePassword = 1 ";

	public static final String[] NOTIFICATION_TAGS = { "databases" };

	/**
	 * The statements run in order as one block. The first deletes the named row. The second marks
	 * the alphabetically first name active, but only when no active row remains. Example: deleting
	 * the active "b" from {a, b, c} makes "a" active, while deleting an inactive row leaves the
	 * active one as it is.
	 */
	private static final String[] SQL_DB_UNREGISTER = {
			"DELETE FROM databases WHERE name = '[DB_NAME]' ",
			"UPDATE databases SET active = 1 WHERE NOT EXISTS " +
			"(SELECT 1 FROM databases WHERE active = 1) " +
			"AND name = (SELECT name FROM " +
			"databases ORDER BY name ASC LIMIT 1) "
	 };

	/**
	 * Clearing comes before setting, so at most the named row ends up active. An unknown name
	 * leaves no row active.
	 */
	private static final String[] SQL_DB_SET_ACTIVE = {
			"UPDATE databases SET active = 0 WHERE active = 1 ",
			"UPDATE databases SET active = 1 WHERE name = '[DB_NAME]' " 
	};
    
    private static final String SQL_DB_SET_USERNAME = "UPDATE databases SET userName = '[USERNAME]' WHERE name = '[DB_NAME]' ";
    /**
     * The positional parameters follow the order of the array built in updateSecureOptions.
     */
    private static final String SQL_UPDATE_SECURE_OPTIONS = "UPDATE databases SET passwordFailureTimes = ?, loginTimeout = ?, securePassword = ?, daysPasswordIsActive = ? , loginAfterScreenBlock = ? WHERE name = ? ";
    private static final String SQL_UPDATE_USE_FOR_GSM_CONTENT = "UPDATE databases  SET useGSMForContent = ? WHERE name = ? ";

	/**
	 * Only builds the ordered list query; it does not run it.
	 */
	public static CursorOrder getDatabaseListCO() {
		return new CursorOrder(new SqlCommand(SQL_DB_LIST + SQL_DB_LIST_ORDER));
	}

	/**
	 * One mapped row of the `databases` table. In a spinner it shows displayName as its value and
	 * userName as its label.
	 */
	public static class DbItem implements SpinnerWidget.ISpinnerWidgetTwoItem {
		@Column(id = true)
		public long id = System.currentTimeMillis();

		@Column(name = "name")
		public String dbName;

        @Column(name = "displayName")
		public String displayName;

		@Column(name = "userName")
		public String userName;


		@Column(name = "active")
		public boolean active;
        
        @Column(name = "MMMode")
        public int mMMode;
        
        @Column(name = "loginTimeout")
        public int loginTimeout;
                
        @Column(name = "securePassword")
        public boolean securePassword;
        
        @Column(name = "daysPasswordIsActive")
        public int daysPasswordIsActive;
        
        @Column(name = "loginAfterScreenBlock")
        public boolean loginAfterScreenBlock;
        
        @Column(name = "passwordFailureTimes")
        public int passwordFailureTimes;
        
        @Column(name = "useGSMForContent")
        public boolean useGSMForContent;

		@Override
		public String getValue() {
			return displayName;
		}

		@Override
		public String getLabel() {
			return userName;
		}
		
	}

	/**
	 * Maps the rows where active = 1 and returns item 0 of the collection.
	 */
	public static DbItem getActive() {
		DbCollection<DbItem> itemList = new DbCollection<DbItem>(DbItem.class, DbSettingBase.open(SQL_DB_GET_ACTIVE));
		return itemList.getItem(0);
	}

	/**
	 * Quotes are doubled before substitution, so a name such as O'Neil becomes O''Neil inside the
	 * literal. Both statements are sent together through executeBlock.
	 */
	public static void setActive(String dbName) {
		String[] select = new String[] {
				SQL_DB_SET_ACTIVE[0],
				SQL_DB_SET_ACTIVE[1].replace("[DB_NAME]", dbName.replace("'", "''")) 
		};
		
		DbSettingBase.executeBlock(new SqlCommand(select, NOTIFICATION_TAGS));
	}

	public static void unregister(String dbName) {
		String[] unregister = new String[] { 
				SQL_DB_UNREGISTER[0].replace("[DB_NAME]", dbName.replace("'", "''")), 
				SQL_DB_UNREGISTER[1] };
			
		DbSettingBase.executeBlock(new SqlCommand(unregister, NOTIFICATION_TAGS));
	}

    public static void setPassword(String password) {
        DbSettingBase.execute(SQL_DB_SET_PASSWORD.replace("[PASSWORD]", password.replace("'", "''")));
    }

    public static void setToChangePassword() {
        DbSettingBase.execute(SQL_DB_RESET_PASSWORD);
    }

    public static void setUserName(String dbName, String userName) {
        DbSettingBase.execute(SQL_DB_SET_USERNAME.replace("[DB_NAME]", dbName.replace("'", "''"))
                .replace("[USERNAME]", userName.replace("'", "''")));
    }
    
    /**
     * A null path does nothing. Preferences 460–464 are read from the given database. Any id with
     * no row keeps its default here: 0, or false, except loginAfterScreenBlock, which defaults to
     * true. The settings row is written only when the cursor has at least one row, and the finally
     * block disconnects even if reading throws.
     */
    public static void updateSecureOptions(String mainDbPath, String dbName) {
        if (mainDbPath != null) {
            DbEngine dbe = DbEngineProvider.openCustomDatabase(mainDbPath);
            CursorOrder co = new CursorOrder(new SqlCommand("SELECT PrefValue, Pref_Id FROM tblPreferences WHERE Pref_Id IN(460, 461, 462, 463, 464)"));
            int passwordFailureTimes = 0;
            int loginTimeout = 0;
            boolean securePassword = false;
            int daysPasswordIsActive = 0;
            boolean loginAfterScreenBlock = true;
            
            Cursor c = dbe.openCursor(co);
            try {
                if (c != null && c.moveToFirst()) {
                    do {
                        // Column indexes follow the SELECT order, with PrefValue at 0 and Pref_Id
                        // at 1.
                        int prefId = c.getInt(1);
                        int prefValue = c.getInt(0);
                        
                        switch (prefId) {
                        case 460:
                            // Only exactly 1 counts as true, so a stored 2 gives false.
                            securePassword = prefValue == 1 ? true : false;
                            break;
                        case 461:
                            daysPasswordIsActive = prefValue;
                            break;
                        case 462:
                            loginAfterScreenBlock = prefValue == 1 ? true : false;
                            break;
                        case 463:
                            passwordFailureTimes = prefValue;
                            break;
                        case 464:
                            loginTimeout = prefValue;
                            break;
                        }
                        
                    } while (c.moveToNext());
                    c.close();
                    // The Object array order must match the placeholders of
                    // SQL_UPDATE_SECURE_OPTIONS.
                    DbSettingBase.executeBind(SQL_UPDATE_SECURE_OPTIONS, new Object[] { passwordFailureTimes, loginTimeout,
                        securePassword, daysPasswordIsActive, loginAfterScreenBlock, dbName });
                }
            } finally {
                dbe.dbDisconnect();
            }
        }
    }
    
    /**
     * The first matching option row decides the flag. With a null cursor or no row, false is
     * written, so the settings row is always overwritten. The source database is disconnected
     * before the settings write.
     */
    public static void updateUseGSMForContent(String mainDbPath, String dbName) {
        boolean useGSMForContent = false;
        DbEngine dbe = DbEngineProvider.openCustomDatabase(mainDbPath);
        String sql = "SELECT Value FROM tblMobileModuleUserOptions WHERE Code='[Code]'".replace("[Code]", "UseGSMForContent");
        Cursor c = dbe.openCursor(new CursorOrder(new SqlCommand(sql)));
        
        if (c != null) {
            if (c.moveToFirst()) {
                useGSMForContent = c.getInt(0) == 1 ? true : false;
            }
            c.close();
        }
        dbe.dbDisconnect();
        
        DbSettingBase.executeBind(SQL_UPDATE_USE_FOR_GSM_CONTENT, new Object[] { useGSMForContent, dbName } );
    }

    /**
     * When the user table's ChangePassword value is greater than 0, the settings password row is
     * flagged first and then the source flag is cleared to 0, so a later call does not flag it
     * again until the source sets it anew.
     */
    public static void checkPasswordReset(String mainDbPath, String dbName) {
        if (mainDbPath != null) {
            DbEngine dbe = DbEngineProvider.openCustomDatabase(mainDbPath);
            if (dbe != null) {
                try {
                    Cursor c = dbe
                            .openCursor(new CursorOrder(new SqlCommand("SELECT ChangePassword FROM tblMobileModuleUser")));
                    if (c.moveToFirst()) {
                        if (c.getInt(0) > 0) {
                            setToChangePassword();
                            dbe.execute(new SqlCommand("UPDATE tblMobileModuleUser SET ChangePassword = 0 "));
                        }
                    }
                } finally {
                    dbe.dbDisconnect();
                }
            }
        }
    }
}
