/*
 * Static helpers that read and write the device user's settings, device details and statistics in
 * tblMobileModuleUser, plus its options table, through MainDbProvider. Most writes build SQL by
 * replacing bracketed placeholders in fixed templates, doubling single quotes in text that lands
 * inside quoted literals. Every write to tblMobileModuleUser also sets SyncStatus to 1. Its UPDATE
 * statements carry no WHERE clause, so they apply to every row of that table.
 */
package com.solroren.sw.corelib.units;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.UserPrefs;

import java.util.Set;

public class DbMobileModuleUser {
    /**
     * Template for reading one column; [column] is replaced by the column name.
     */
    private static final String sGET_QUERY = "SELECT [column] FROM tblMobileModuleUser";
    /**
     * Shared setter template: besides the chosen column it sets SyncStatus to 1 and DLM to the
     * current local time as a Julian day number, so each caller stamps both.
     */
    private static final String sSET_QUERY = "UPDATE tblMobileModuleUser SET [columnName] = [columnValue],"
            + "SyncStatus = 1,DLM = julianday('now','localtime')";
    /**
     * One-row summary: the left join leaves Cust_Name NULL when no customer matches, and the
     * client name comes from a scalar subquery.
     */
    private static final String sGET_INFO = "SELECT m.OrgstructureId, m.Cust_Id, c.Cust_Name, m.MerchName, " +
            "(SELECT ClientName FROM tblUseGoogleAnalytics) clientName " +
            "FROM tblMobileModuleUser m " +
            "LEFT JOIN tblCustomers c ON c.Cust_Id = m.Cust_id";
    /**
     * Sets StartCustNumber to the table's maximum plus one; when max finds no non-null value it
     * yields NULL and the column becomes -1.
     */
    private static final String sUPDATE_CUSTNUMBER =
            "UPDATE tblMobileModuleUser SET "
                    + "StartCustNumber = "
                    + "( SELECT ifnull(max(StartCustNumber)+1 ,-1) StartCustNumber FROM tblMobileModuleUser )"
                    + ",SyncStatus = 1, DLM = julianday('now', 'localtime') ";


    private static final String SQL_GET_PREFERENCES = "SELECT Code, Value FROM tblMobileModuleUserOptions";

    /**
     * Both placeholders sit inside quotes, so substituted text needs its single quotes doubled.
     */
    private static final String SQL_UPDATE_USER_OPTIONS = "UPDATE tblMobileModuleUserOptions SET Value = '[Value]' "
            + "WHERE Code='[Code]' ";

    /**
     * Parameterised lookup of one option; the caller binds the option Code to the question mark.
     */
    public static final String SQL_GET_PREFERENCE = "SELECT Value FROM tblMobileModuleUserOptions "
            + "WHERE Code=?";

    /**
     * Each right is a distinct single bit, so rights combine with | and are tested with &.
     */
    public static final int CREATION = 1;
    public static final int EDITING = 1 << 1;
    public static final int CHANGE_BINDING_TO_ROUTE = 1 << 2;
    public static final int EDIT_CUSTOM_FIELDS = 1 << 3;
    public static final int GET_COORDINATES = 1 << 4;

    /**
     * Builds the outlet-rights mask from four user preferences, e.g. creation and editing on with
     * the rest off gives 1 | 2 = 3.
     */
    public static int getAllowEditOutlet() {
        int option = 0;
        boolean creation = UserPrefs.getObj().OUTLET_CREATION.get();
        boolean editing = UserPrefs.getObj().OUTLET_EDITING.get();
        boolean changeBindingToRoute = UserPrefs.getObj().OUTLET_BINDING_TO_ROUTE.get();
        boolean editCustomFields = UserPrefs.getObj().OUTLET_EDIT_CUSTOM_FIELDS.get();

        if (editCustomFields)
            option |= EDIT_CUSTOM_FIELDS;

        if (creation)
            option |= CREATION;
        if (editing)
            option |= EDITING;
        if (changeBindingToRoute)
            option |= CHANGE_BINDING_TO_ROUTE;

        return option;
    }

    public static void setMerchPassword(String merchPassword) {
        // single quotes are doubled so the value stays inside the SQL literal
        final String escapedPassword = merchPassword == null ? null : merchPassword.replace("'", "''");
        // Two statements run in turn: the first stores the password, the second records
        // LastPasswordUpdate as the current local Julian day; each also refreshes SyncStatus and
        // DLM.
        final String sSetMerchPassword = sSET_QUERY
                .replace("[columnName]", "MerchPassword")
                .replace("[columnValue]", String.format("'%s'", escapedPassword));
        MainDbProvider.execSQL(sSetMerchPassword);

        final String sSetLastPasswordUpdate = sSET_QUERY
                .replace("[columnName]", "LastPasswordUpdate")
                .replace("[columnValue]", "julianday('now', 'localtime')");
        MainDbProvider.execSQL(sSetLastPasswordUpdate);
    }

    public static void setPasswordHistory(String passwordHistory) {
        final String sSetPasswordHistory = sSET_QUERY
                .replace("[columnName]", "LastFivePasswordsHistory")
                .replace("[columnValue]", "?");
        MainDbProvider.execSQL(sSetPasswordHistory, passwordHistory);
    }

    public static String getOrgstructureId() {
        return getStringValue("OrgstructureId");
    }

    public static String getMerchName() {
        return getStringValue("MerchName");
    }

    /**
     * Writes device details from a single-row subquery over the same table. CPU and camera text
     * replace the stored value only when longer than it, with NULL counting as empty, and are cut
     * to 128 characters. For example, stored CPU_Info 'ARMv7' (5 chars) and new 'ARMv8 octa' (10
     * chars) keeps the new text.
     */
    public static void setMerchDeviceInfo(final String mobileVersion,
                                          final String devOsVersion,
                                          final String devModelName,
                                          final int ramSize,
                                          final int flashSize,
                                          final String cpuInfo,
                                          final String cameraInfo,
                                          final boolean isTablet,
                                          final String displaySize) {
        final String sSetQuery = "UPDATE tblMobileModuleUser "
                + "SET (MobileVersion,DevOsVersion,DevModelName,RAM,ROM,CPU_Info,Camera,TypeDevice,DisplaySize,SyncStatus) = "
                + "(SELECT '[MOBILE_VERSION]','[DEV_OS_VERSION]','[DEV_MODEL_NAME]','[ramSize]',"
                + "'[flashSize]',"
                + "CASE WHEN length('[cpuInfo]')>length(ifnull(CPU_Info,'')) THEN substr('[cpuInfo]',1,128) ELSE CPU_Info END,"
                + "CASE WHEN length('[cameraInfo]')>length(ifnull(Camera,'')) THEN substr('[cameraInfo]',1,128) ELSE Camera END,"
                + "'[deviceType]','[displaySize]',1 FROM tblMobileModuleUser LIMIT 1)";
        MainDbProvider.execSQL(sSetQuery.replace("[MOBILE_VERSION]", quoteLiteral(mobileVersion))
                .replace("[DEV_OS_VERSION]", quoteLiteral(devOsVersion))
                .replace("[DEV_MODEL_NAME]", quoteLiteral(devModelName))
                .replace("[ramSize]", Integer.toString(ramSize))
                .replace("[flashSize]", Integer.toString(flashSize))
                .replace("[cpuInfo]", quoteLiteral(cpuInfo))
                .replace("[cameraInfo]", quoteLiteral(cameraInfo))
                .replace("[deviceType]", isTablet ? "Tablet" : "Phone")
                .replace("[displaySize]", quoteLiteral(displaySize)));
    }

    /**
     * Skipped when the set is empty or the database is not open. Otherwise the names are joined
     * with commas in the set's iteration order and stored only if longer than the current
     * GPS_Type, cut to 50 characters. For example, {GPS, GLONASS} becomes 'GPS,GLONASS' (11
     * chars).
     */
    public static void setGpsDeviceInfo(final Set<String> gpsInfos) {
        if (!gpsInfos.isEmpty() && MainDbProvider.isOpened()) {
            final String sSetQuery = "UPDATE tblMobileModuleUser "
                    + "SET (GPS_Type,SyncStatus) = "
                    + "(SELECT CASE WHEN length('[gpsInfo]')>length(ifnull(GPS_Type,'')) THEN substr('[gpsInfo]',1,50) ELSE GPS_Type END,1 FROM tblMobileModuleUser LIMIT 1)";
            MainDbProvider.execSQL(sSetQuery.replace("[gpsInfo]", quoteLiteral(TextUtils.join(",", gpsInfos))));
        }
    }

    public static void setStatisticInfo(final String osVersion,
                                        final String devModelName,
                                        final String freeMemory,
                                        final String RAMFreeMemory,
                                        final String batChargeLevel,
                                        final boolean isDeviceRooted) {
        // Text fields are quoted, but the memory and battery values are inserted bare, so they
        // have to be SQL numeric text; DLM is written here directly instead of through sSET_QUERY.
        final String sSetQuery = "UPDATE tblMobileModuleUser "
                + "SET (DLM,OSVersion,DevModelName,FreeMemory,RAMFreeMemory,BatChargeLevel,IsRootDevice,SyncStatus) = "
                + "(SELECT julianday('now','localtime'),'[OS_VERSION]','[DEV_MODEL_NAME]',[FREE_MEMORY],[RAM_FREE_MEMORY],[BAT_CHARGE_LEVEL],[IS_DEVICE_ROOTED],1 FROM tblMobileModuleUser LIMIT 1)";
        MainDbProvider.execSQL(sSetQuery.replace("[OS_VERSION]", quoteLiteral(osVersion))
                .replace("[DEV_MODEL_NAME]", quoteLiteral(devModelName))
                .replace("[FREE_MEMORY]", freeMemory)
                .replace("[RAM_FREE_MEMORY]", RAMFreeMemory)
                .replace("[BAT_CHARGE_LEVEL]", batChargeLevel)
                .replace("[IS_DEVICE_ROOTED]", isDeviceRooted ? "1" : "0"));
    }

    /**
     * Name and value are spliced in as given, so a text value has to arrive already quoted, e.g.
     * setField("Prefix", "'A1'").
     */
    public static void setField(String columnName, String columnValue) {
        final String sSetQuery = sSET_QUERY.replace("[columnName]", columnName)
                .replace("[columnValue]", columnValue);
        MainDbProvider.execSQL(sSetQuery);
    }

    public static boolean getUseCustNumber() {
        // True only when the stored value is exactly 1.
        return MainDbProvider.queryForLong(sGET_QUERY
                .replace("[column]", "UseCustNumber")) == 1;
    }

    /**
     * Reads, then advances: it returns the current StartCustNumber (-1 when there is no row or it
     * is NULL) and bumps the stored number. For example, stored 41 returns 41 and leaves 42.
     * Running the update first would skip 41.
     */
    public static int getCustNumber() {
        final String sGetStartCustNumber = "SELECT ifnull((SELECT StartCustNumber FROM tblMobileModuleUser), -1)";
        int startCustNumber = MainDbProvider.queryForInt(sGetStartCustNumber);
        MainDbProvider.execSQL(sUPDATE_CUSTNUMBER);
        return startCustNumber;
    }

    public static String getUserPrefix() {
        // Yields an empty string when the table has no row or Prefix is NULL.
        final String sUser_Prefix = "SELECT ifnull((SELECT Prefix FROM tblMobileModuleUser), '')";
        return MainDbProvider.queryForString(sUser_Prefix);
    }

    /**
     * The outlet's OrgstructureId, or -1 when NULL, is fetched as text and compared with the
     * user's OrgstructureId by String.equals.
     */
    public static boolean isOutletOwner(long outletId) {
        final String sGetOrgId = "SELECT (ifnull(OrgstructureId ,- 1)) OrgstructureId FROM "
                + "tblOutlets WHERE (OL_Id = '[outletId]') ORDER BY OLName ASC";
        String orgStructId = getOrgstructureId();
        String orgId = MainDbProvider.queryForString(sGetOrgId.replace("[outletId]", String.valueOf(outletId)));
        return orgStructId.equals(orgId);
    }

    // single quotes are doubled so the value stays inside the SQL literal
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private static int getIntValue(String columnName) {
        return MainDbProvider.queryForInt(sGET_QUERY
                .replace("[column]", columnName));
    }

    private static String getStringValue(String columnName) {
        return MainDbProvider.queryForString(sGET_QUERY
                .replace("[column]", columnName));
    }

    /**
     * Returns a tagged text fragment built from the first row of sGET_INFO, or an empty string
     * when the cursor is null or has no row; try-with-resources closes the cursor.
     */
    public static String getUserInfo() {
        String userInfo = "";
        try (Cursor cursor = MainDbProvider.query(sGET_INFO)) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    userInfo = "<orgStructId>" + cursor.getString(0) + "</orgStructId>"
                            + "<custId>" + cursor.getString(1) + "</custId>"
                            + "<custName>" + cursor.getString(2) + "</custName>"
                            + "<userName>" + cursor.getString(3) + "</userName>"
                            + "<client>" + cursor.getString(4) + "</client>";
                }
            }
        }
        return userInfo;
    }

    /**
     * Hands out the options query so callers can run it themselves and read Code and Value pairs.
     */
    public static String getUserOptionsListSql() {
        return SQL_GET_PREFERENCES;
    }

    public static void updatePreference(String code, String value) {
        // single quotes are doubled so the values stay inside the SQL literals
        String sql = SQL_UPDATE_USER_OPTIONS.replace("[Code]", code.replace("'", "''"))
                .replace("[Value]", value.replace("'", "''"));
        // Only rows whose Code matches are changed; an unknown code updates nothing.
        MainDbProvider.execSQL(sql);
    }
}
