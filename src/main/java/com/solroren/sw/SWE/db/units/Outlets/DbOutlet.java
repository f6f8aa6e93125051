/*
 * Manages outlet records in two tables: a committed table and a staging copy in which one outlet
 * is edited at a time. An edit starts with startEditOutlet, which copies the committed row, or
 * with createOutlet, which inserts a new row filled with the defaults from populateRuleKeeper.
 * saveOutlet then updates the staging row, and finalSaveOutlet copies it back, deletes it and
 * marks the committed row as not synced; cancelEdit simply deletes it. getOutletEditMode and
 * allowGetGPSForOutlet combine the user's settings, who owns the outlet and its status into a set
 * of permission bits for the edit screen.
 */
package com.solroren.sw.SWE.db.units.Outlets;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.db.units.SysInfoDlmColumns;
import com.solroren.sw.SWE.db.units.SysInfoStatusColumns;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.units.DbMobileModuleUser;

import java.util.Date;

public class DbOutlet implements BaseColumns, SysInfoDlmColumns, SysInfoStatusColumns {

    /**
     * Committed outlet table; getOutlet reads it and finalSaveOutlet writes back into it.
     */
    private static final String TABLE_NAME = "tblOutlets";
    /**
     * Staging table holding the outlet being edited. startEditOutlet and createOutlet fill it,
     * saveOutlet changes it, and finalSaveOutlet or cancelEdit remove the row again.
     */
    private static final String TABLE_NAME_EDITED = "tblOutlets_E";

    /**
     * Key column; every WHERE clause in this class is built by appending the numeric id straight
     * after it, e.g. "OL_Id=42".
     */
    public static final String ID_key = "OL_Id";

    public static final String SUBTYPE_ID_i = "OLSubType_Id";

    public static final String NAME_s = "OLName";
    public static final String TRAIDING_NAME_s = "OLTradingName";
    public static final String DIRECTOR_s = "OLDirector";
    public static final String ADDRESS_s = "OLAddress";
    public static final String DELIVERY_ADDRESS_s = "OLDeliveryAddress";

    public static final String TELEPHONE_s = "OLTelephone";
    public static final String FAX_s = "OLFax";
    public static final String EMAIL_s = "OLEmail";

    public static final String ACCOUNTANT_s = "OLAccountant";
    public static final String ACCOUNTANT_PHONE_s = "OLAccountantPhone";

    public static final String MARK_MANAGER_s = "OLMarkManager";
    public static final String MARK_MANAGER_PHONE_s = "OLMarkManagerPhone";
    public static final String PURCH_MANAGER_s = "OLPurchManager";

    public static final String OPEN_TIME_dt = "OLOpenTime";
    public static final String CLOSE_TIME_dt = "OLCloseTime";
    public static final String BREAK_TIME_FROM_dt = "OLBreakTimeFrom";
    public static final String BREAK_TIME_TO_dt = "OLBreakTimeTo";

    public static final String STOCK_COVER_DAYS_ti_ = "OLStockCoverDays";
    /**
     * Column Ol_Code is separate from the literal OLCode column; both are copied as distinct
     * columns by startEditOutlet and finalSaveOutlet, and createOutlet sets only this one.
     */
    public static final String CODE_s = "Ol_Code";
    public static final String ZKPO_s = "ZKPO";
    public static final String IPN_s = "IPN";
    public static final String VATN_s = "VATN";
    public static final String RR_s = "RR";
    public static final String SIZE_f_ = "OLSize";
    public static final String WHSIZE_f_ = "OLWHSize";
    public static final String VISIT_RATE_ID_ti_ = "VisitRate_Id";
    public static final String DELIVERY_DELAY_ti_ = "DeliveryDelay";
    public static final String CASH_FLOW_ID_ti_ = "CashFloW_Id";
    public static final String STATUS_ti = "Status";
    public static final String SYNC_STATUS_ti = "SyncStatus";
    public static final String LOCATION_i_ = "Location";
    public static final String PROXIMITY_i_ = "Proximity";
    public static final String VISIT_FREQUENCY_i = "VisitFrequency";

    public static final String BANK_CODE_s = "BankCode";
    public static final String BANK_NAME_s = "BankName";
    public static final String BANK_ADDRESS_s = "BankAddress";

    public static final String CONTRACT_NUMBER_s_ = "ContractNumber";
    public static final String CONTRACT_DATE_dt_ = "ContractDate";
    public static final String CONTRACT_DATE_FINISH_dt_ = "ContractDateFinish";

    public static final String CP_CODE_s_ = "CPCode";

    public static final String CREATION_DATE_dt = "CreationDate";

    public static final String NETWORK_ID_i_ = "Network_Id";
    public static final String PARENT_COMP_ID_id_ = "ParentComp_Id";
    public static final String AREA_ID_i = "Area_Id";
    public static final String DISTRIBUTION_CENTER_bi_ = "OLDistributionCentre";
    public static final String DC_DELIVERY_b = "DC_Delivery";
    public static final String DC_PAYER_b = "DC_Payer";
    public static final String DISTRIBUTION_SHARE_f_ = "OlDistributionShare";
    public static final String AT_ID_i_ = "AT_ID";
    public static final String DC_ALLOW_ti = "DC_Allow";
    public static final String ORGSTRUCTURE_ID = "OrgstructureId";
    public static final String GEOGRAPHY_ID_s = "GeographyId";
    public static final String CUSTOMER_ID_i = "Cust_Id";
    public static final String ExternalFormat_ID_i_ = "ExternalFormat_ID";
    public static final String LICENSE_USAGE_ti = "LicenseUsage";

    public static final String VISITING_DAY_s = "VisitingDay";
    public static final String VISIT_CYCLE_s = "VisitCycle";
    public static final String VISIT_FREQUENCY_TEXT_s = "VisitFrequencyText";

    public static final String  NEXT_DAY_VISIT_USER_1_dt_ = "NextDayVisitUser1";

    public static final String  NEXT_DAY_VISIT_USER_2_dt_ = "NextDayVisitUser2";

    /**
     * Yields the smallest customer id, plus an extra -1 row added only when the customer table
     * holds more than one row. One customer with id 5 gives 5; customers 3 and 8 give -1; with no
     * customers the SQL min is NULL.
     */
    private static final String sGET_INITIAL_CUSTOMER_ID_QUERY = "SELECT min(cust_id) FROM (SELECT cust_id FROM tblCustomers UNION ALL SELECT -1 WHERE (SELECT count(*) FROM tblCustomers)>1) x";

    /**
     * Equals Long.MAX_VALUE; passing it to getOutlet or getEditedOutlet drops the WHERE clause so
     * every row is selected.
     */
    public static final long ALL_THAT_SHE_WANTS = 9223372036854775807l;

    /**
     * No instances are created; all members are static.
     */
    private DbOutlet() {}

    /**
     * Callback that populateRuleKeeper calls once per column with its default and rules. The
     * constants declared here are implicitly static final and serve as the default values passed
     * to add.
     */
    private interface RuleKeeper {
        // base
        String JULIANDAY = "_Jx8\u0445D:";
        String JULIANTIME = "_Jx8\u0445T:";

        // constants
        String EMPTY_STR = "";
        String HYPHEN = "-";
        String ZERO = "0";
        String M2 = "-2";
        String M1 = "-1";
        String M1_DOUBLE = "-1.0";
        String P1 = "1";
        String P2 = "2";
        String P7 = "7";
        String P9 = "9";

        /**
         * Default used for the four opening and break time columns.
         */
        String TIME_ZERO = "2415018.5";

        /**
         * Add data
         *
         * @param fld      - column name
         * @param min      - min value
         * @param def      - default value
         * @param insRule  - insert rule
         * @param updRule  - update rule
         * @param rsColumn - result column name
         */
        void add(String fld, String min, String def, Rule insRule,
                 Rule updRule, String rsColumn);
    }

    /**
     * Per-column insert and update actions handed to RuleKeeper.add. The keeper in createOutlet
     * ignores them and uses only the column name and default.
     */
    enum Rule {
        NO_ACTION,
        REMOVE,
        UPDATE_WITH_DEF,
        SET_TO_DEF,
        ADD_DEF
    }

    /**
     * Builds "UPDATE [table] SET [c1]=?,[c2]=? WHERE ..." with one placeholder per key of values
     * and returns execSQL's result, which saveOutlet treats as a count of changed rows. values
     * must hold at least one key, otherwise the SET list is empty. A null whereClause adds no
     * WHERE, so the statement applies to every row. Example: {OLName:"A"} with "OL_Id=7" gives
     * "UPDATE [tblOutlets_E] SET [OLName]=? WHERE OL_Id=7".
     */
    private static int update(String table, ContentValues values,
                              String whereClause) {
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE [");
        sb.append(table);
        sb.append("] SET ");
        // Column names and arguments both come from this single array, so the i-th placeholder
        // always binds the i-th value, whatever order keySet returns.
        String[] fields = values.keySet()
                .toArray(new String[]{});
        Object[] updArgs = new Object[fields.length];
        int i = 0;
        for (String column : fields) {
            // A comma goes before every column except the first.
            if (i > 0) {
                sb.append(",");
            }
            sb.append("[");
            sb.append(column);
            sb.append("]=?");
            updArgs[i] = values.get(column);
            i++;
        }

        // The clause is appended as raw SQL text with no arguments of its own.
        if (whereClause != null) {
            sb.append(" WHERE ");
            sb.append(whereClause);
        }

        return MainDbProvider.execSQL(sb.toString(), updArgs);
    }

    /**
     * Builds "REPLACE INTO [table]([c1],[c2])values(?,?)" from the keys of values. Because it is
     * REPLACE, an existing row with the same key is overwritten instead of the insert failing. The
     * column list and placeholder list are grown in lockstep, so their counts always match.
     */
    private static void insert(String table, ContentValues values) {
        StringBuilder qry = new StringBuilder();
        StringBuilder qryPart = new StringBuilder();
        qry.append("REPLACE INTO [");
        qry.append(table);
        qry.append("](");

        String[] fields = values.keySet()
                .toArray(new String[]{});
        Object[] insArgs = new Object[fields.length];
        int i = 0;
        for (String column : fields) {
            if (i > 0) {
                qry.append(",");
                qryPart.append(",");
            }
            qry.append("[");
            qry.append(column);
            qry.append("]");
            qryPart.append("?");
            insArgs[i] = values.get(column);
            i++;
        }
        // Joins the bracketed column list to the placeholder list, e.g.
        // "([OL_Id],[OLName])values(?,?)".
        qry.append(")values(");
        qry.append(qryPart);
        qry.append(")");
        // The result of execSQL is ignored here; callers get no row count.
        MainDbProvider.execSQL(qry.toString(), insArgs);
    }

    /**
     * Feeds the keeper one entry per outlet column: name, minimum, default, insert rule, update
     * rule and result column (always the same name here). A null default reaches createOutlet as a
     * null value, so that column is inserted as NULL. Defaults built from new Date() are
     * recomputed on every call, so each new outlet is stamped with the current time.
     */
    private static void populateRuleKeeper(RuleKeeper keeper) {
        // columnName; minValue; defValue; insertRules; updateRules
        keeper.add(ID_key, null, null, Rule.REMOVE, Rule.REMOVE, ID_key);
        keeper.add(SUBTYPE_ID_i, null, RuleKeeper.ZERO, Rule.NO_ACTION, Rule.ADD_DEF, SUBTYPE_ID_i);
        keeper.add(AREA_ID_i, null, RuleKeeper.ZERO, Rule.NO_ACTION, Rule.ADD_DEF, AREA_ID_i);
        keeper.add(GEOGRAPHY_ID_s, null, RuleKeeper.EMPTY_STR, Rule.NO_ACTION, Rule.ADD_DEF, GEOGRAPHY_ID_s);
        keeper.add(NAME_s, null, RuleKeeper.EMPTY_STR, Rule.NO_ACTION, Rule.ADD_DEF, NAME_s);
        keeper.add(TRAIDING_NAME_s, null, RuleKeeper.EMPTY_STR, Rule.NO_ACTION,
                Rule.ADD_DEF, TRAIDING_NAME_s);
        keeper.add(DIRECTOR_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION,
                Rule.ADD_DEF, DIRECTOR_s);
        keeper.add(ADDRESS_s, null, RuleKeeper.EMPTY_STR, Rule.NO_ACTION,
                Rule.ADD_DEF, ADDRESS_s);
        keeper.add(DELIVERY_ADDRESS_s, null, RuleKeeper.EMPTY_STR,
                Rule.NO_ACTION, Rule.ADD_DEF, DELIVERY_ADDRESS_s);
        keeper.add(TELEPHONE_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION,
                Rule.ADD_DEF, TELEPHONE_s);
        keeper.add(FAX_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF,
                FAX_s);
        keeper.add(EMAIL_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION,
                Rule.ADD_DEF, EMAIL_s);
        keeper.add(ACCOUNTANT_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION,
                Rule.ADD_DEF, ACCOUNTANT_s);
        keeper.add(ACCOUNTANT_PHONE_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION,
                Rule.ADD_DEF, ACCOUNTANT_PHONE_s);
        keeper.add(MARK_MANAGER_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION,
                Rule.ADD_DEF, MARK_MANAGER_s);
        keeper.add(MARK_MANAGER_PHONE_s, null, RuleKeeper.HYPHEN,
                Rule.NO_ACTION, Rule.ADD_DEF, MARK_MANAGER_PHONE_s);
        keeper.add(PURCH_MANAGER_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION,
                Rule.ADD_DEF, PURCH_MANAGER_s);
        keeper.add(OPEN_TIME_dt, null, RuleKeeper.TIME_ZERO, Rule.NO_ACTION,
                Rule.ADD_DEF, OPEN_TIME_dt);
        keeper.add(CLOSE_TIME_dt, null, RuleKeeper.TIME_ZERO, Rule.NO_ACTION,
                Rule.ADD_DEF, CLOSE_TIME_dt);
        keeper.add(BREAK_TIME_FROM_dt, null, RuleKeeper.TIME_ZERO,
                Rule.NO_ACTION, Rule.ADD_DEF, BREAK_TIME_FROM_dt);
        keeper.add(BREAK_TIME_TO_dt, null, RuleKeeper.TIME_ZERO,
                Rule.NO_ACTION, Rule.ADD_DEF, BREAK_TIME_TO_dt);
        keeper.add(ZKPO_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION,
                Rule.ADD_DEF, ZKPO_s);
        keeper.add(IPN_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF,
                IPN_s);
        keeper.add(VATN_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION,
                Rule.ADD_DEF, VATN_s);
        keeper.add(RR_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF,
                RR_s);
        // Network id is the only column whose minimum and default are both -2.
        keeper.add(NETWORK_ID_i_, RuleKeeper.M2, RuleKeeper.M2, Rule.NO_ACTION, Rule.ADD_DEF, NETWORK_ID_i_);
        // Size columns get a minimum but no default, so a new outlet stores NULL for them.
        keeper.add(SIZE_f_, RuleKeeper.M1_DOUBLE, null, Rule.NO_ACTION,
                Rule.NO_ACTION, SIZE_f_);
        keeper.add(WHSIZE_f_, RuleKeeper.M1_DOUBLE, null, Rule.NO_ACTION,
                Rule.NO_ACTION, WHSIZE_f_);
        keeper.add(VISIT_RATE_ID_ti_, RuleKeeper.M1, RuleKeeper.M1,
                Rule.NO_ACTION, Rule.ADD_DEF, VISIT_RATE_ID_ti_);
        keeper.add(STOCK_COVER_DAYS_ti_, RuleKeeper.M1, RuleKeeper.M1,
                Rule.NO_ACTION, Rule.ADD_DEF, STOCK_COVER_DAYS_ti_);
        keeper.add(DELIVERY_DELAY_ti_, RuleKeeper.M1, RuleKeeper.ZERO,
                Rule.NO_ACTION, Rule.ADD_DEF, DELIVERY_DELAY_ti_);
        keeper.add(CASH_FLOW_ID_ti_, RuleKeeper.M1, RuleKeeper.M1,
                Rule.NO_ACTION, Rule.ADD_DEF, CASH_FLOW_ID_ti_);
        // Dlm defaults to today's date converted by JulianDay, as a decimal string.
        keeper.add("Dlm", null, Double.toString(JulianDay.dateToJulianDay(new Date())),
                Rule.UPDATE_WITH_DEF, Rule.SET_TO_DEF, "Dlm");
        keeper.add(STATUS_ti, null, RuleKeeper.ZERO, Rule.NO_ACTION,
                Rule.ADD_DEF, STATUS_ti);
        keeper.add(CODE_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION,
                Rule.ADD_DEF, CODE_s);
        keeper.add(PROXIMITY_i_, RuleKeeper.M1, RuleKeeper.M1, Rule.NO_ACTION,
                Rule.ADD_DEF, PROXIMITY_i_);
        keeper.add(LOCATION_i_, RuleKeeper.M1, RuleKeeper.M1, Rule.NO_ACTION,
                Rule.ADD_DEF, LOCATION_i_);
        keeper.add(VISIT_FREQUENCY_i, null, RuleKeeper.P7, Rule.NO_ACTION,
                Rule.ADD_DEF, VISIT_FREQUENCY_i);
        keeper.add(BANK_CODE_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF, BANK_CODE_s);
        keeper.add(BANK_NAME_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF, BANK_NAME_s);
        keeper.add(BANK_ADDRESS_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF, BANK_ADDRESS_s);
        keeper.add(ORGSTRUCTURE_ID, RuleKeeper.M1, RuleKeeper.M1, Rule.NO_ACTION,
                Rule.ADD_DEF, ORGSTRUCTURE_ID);
        keeper.add(CONTRACT_NUMBER_s_, null, RuleKeeper.HYPHEN, Rule.NO_ACTION,
                Rule.ADD_DEF, CONTRACT_NUMBER_s_);
        // The contract date default is a keeper constant, not a computed date.
        keeper.add(CONTRACT_DATE_dt_, RuleKeeper.M1_DOUBLE, RuleKeeper.JULIANDAY,
                Rule.NO_ACTION, Rule.ADD_DEF, CONTRACT_DATE_dt_);
        keeper.add(PARENT_COMP_ID_id_, RuleKeeper.M1, RuleKeeper.M1,
                Rule.NO_ACTION, Rule.ADD_DEF, PARENT_COMP_ID_id_);
        // Creation date and both next-visit dates below use today's converted date, like Dlm.
        keeper.add(CREATION_DATE_dt, null, Double.toString(JulianDay.dateToJulianDay(new Date())), Rule.REMOVE,
                Rule.SET_TO_DEF, CREATION_DATE_dt);
        keeper.add(CP_CODE_s_, RuleKeeper.EMPTY_STR, RuleKeeper.EMPTY_STR,
                Rule.NO_ACTION, Rule.ADD_DEF, CP_CODE_s_);
        keeper.add(DC_ALLOW_ti, null, RuleKeeper.ZERO, Rule.NO_ACTION,
                Rule.ADD_DEF, DC_ALLOW_ti);
        keeper.add(DISTRIBUTION_CENTER_bi_, RuleKeeper.M1, RuleKeeper.M1,
                Rule.NO_ACTION, Rule.ADD_DEF, DISTRIBUTION_CENTER_bi_);
        keeper.add(DISTRIBUTION_SHARE_f_, RuleKeeper.M1_DOUBLE, null, Rule.NO_ACTION, Rule.NO_ACTION, DISTRIBUTION_SHARE_f_);
        keeper.add(DC_DELIVERY_b, null, RuleKeeper.ZERO,
                Rule.NO_ACTION, Rule.ADD_DEF, DC_DELIVERY_b);
        keeper.add(DC_PAYER_b, null, RuleKeeper.ZERO, Rule.NO_ACTION,
                Rule.ADD_DEF, DC_PAYER_b);
        keeper.add(LICENSE_USAGE_ti, null, RuleKeeper.ZERO, Rule.NO_ACTION,
                Rule.ADD_DEF, LICENSE_USAGE_ti);
        keeper.add(CONTRACT_DATE_FINISH_dt_, RuleKeeper.M1_DOUBLE, null,
                Rule.NO_ACTION, Rule.NO_ACTION, CONTRACT_DATE_FINISH_dt_);
        // Customer id defaults to -1 but createOutlet replaces it with getInitialCustId.
        keeper.add(CUSTOMER_ID_i, null, RuleKeeper.M1
                , Rule.NO_ACTION, Rule.ADD_DEF, CUSTOMER_ID_i);
        keeper.add(VISITING_DAY_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF, VISITING_DAY_s);
        keeper.add(VISIT_CYCLE_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF, VISIT_CYCLE_s);
        keeper.add(VISIT_FREQUENCY_TEXT_s, null, RuleKeeper.HYPHEN, Rule.NO_ACTION, Rule.ADD_DEF, VISIT_FREQUENCY_TEXT_s);
        keeper.add(NEXT_DAY_VISIT_USER_1_dt_, null, Double.toString(JulianDay.dateToJulianDay(new Date())), Rule.REMOVE,
                Rule.SET_TO_DEF, NEXT_DAY_VISIT_USER_1_dt_);
        keeper.add(NEXT_DAY_VISIT_USER_2_dt_, null, Double.toString(JulianDay.dateToJulianDay(new Date())), Rule.REMOVE,
                Rule.SET_TO_DEF, NEXT_DAY_VISIT_USER_2_dt_);

        // Unlike every other entry, this one passes null as the insert rule; the stored default is
        // the string "9".
        keeper.add(SYNC_STATUS_ti, null, String.valueOf(9), null, Rule.SET_TO_DEF, SYNC_STATUS_ti);

        // AT_ID is given a default of 1 and a minimum of -1.
        keeper.add(AT_ID_i_, RuleKeeper.M1, RuleKeeper.P1, Rule.NO_ACTION, Rule.ADD_DEF, AT_ID_i_);
    }

    /**
     * Save edited outlet
     * @param outletId outletId
     * @param values ContentValues keeper
     */
    public static void saveOutlet(long outletId, ContentValues values) {
        // The id is concatenated into the clause, e.g. outletId 42 gives "OL_Id=42".
        String whereClause = ID_key + "=" + outletId;
        // Works only on a row already in the staging table, so startEditOutlet or createOutlet
        // must run first. When no row matches, nothing is updated and no events fire.
        if (update(TABLE_NAME_EDITED, values, whereClause) > 0) {
            Notifier.tblOutlets.fireEvent();
            Notifier.tblOutlets_E.fireEvent();
        }
    }

    /**
     * Confirm edited Outlet
     *
     * @param olId OL_Id
     */
    public static void finalSaveOutlet(long olId) {
        // SELECT * supplies values by position, so the staging table's column order must match the
        // column list built below exactly. startEditOutlet fills that table in the same order.
        StringBuilder sbInc = new StringBuilder();
        sbInc.append("SELECT * FROM ");
        sbInc.append(TABLE_NAME_EDITED);
        sbInc.append(" WHERE ");
        sbInc.append(ID_key);
        sbInc.append("=");
        sbInc.append(olId);

        // Explicit column list for the committed table, in the same order as the select list of
        // startEditOutlet. Adding or reordering a column here requires the same change there and
        // in the staging table schema.
        StringBuilder sbRep = new StringBuilder();
        sbRep.append("REPLACE INTO ");
        sbRep.append(TABLE_NAME);
        sbRep.append(" (");
        sbRep.append(ID_key);
        sbRep.append(", ");
        sbRep.append(SUBTYPE_ID_i);
        sbRep.append(", ");
        sbRep.append(AREA_ID_i);
        sbRep.append(", ");
        sbRep.append(NAME_s);
        sbRep.append(", ");
        sbRep.append(TRAIDING_NAME_s);
        sbRep.append(", ");
        sbRep.append(DIRECTOR_s);
        sbRep.append(", ");
        sbRep.append(ADDRESS_s);
        sbRep.append(", ");
        sbRep.append(DELIVERY_ADDRESS_s);
        sbRep.append(", ");
        sbRep.append(TELEPHONE_s);
        sbRep.append(", ");
        sbRep.append(FAX_s);
        sbRep.append(", ");
        sbRep.append(EMAIL_s);
        sbRep.append(", ");
        sbRep.append(ACCOUNTANT_s);
        sbRep.append(", ");
        sbRep.append(ACCOUNTANT_PHONE_s);
        sbRep.append(", ");
        sbRep.append(MARK_MANAGER_s);
        sbRep.append(", ");
        sbRep.append(MARK_MANAGER_PHONE_s);
        sbRep.append(", ");
        sbRep.append(PURCH_MANAGER_s);
        sbRep.append(", ");
        sbRep.append(OPEN_TIME_dt);
        sbRep.append(", ");
        sbRep.append(CLOSE_TIME_dt);
        sbRep.append(", ");
        sbRep.append(BREAK_TIME_FROM_dt);
        sbRep.append(", ");
        sbRep.append(BREAK_TIME_TO_dt);
        sbRep.append(", ");
        sbRep.append("OLCode");
        sbRep.append(", ");
        sbRep.append(ZKPO_s);
        sbRep.append(", ");
        sbRep.append(IPN_s);
        sbRep.append(", ");
        sbRep.append(VATN_s);
        sbRep.append(", ");
        sbRep.append(RR_s);
        sbRep.append(", ");
        sbRep.append(NETWORK_ID_i_);
        sbRep.append(", ");
        sbRep.append(SIZE_f_);
        sbRep.append(", ");
        sbRep.append(WHSIZE_f_);
        sbRep.append(", ");
        sbRep.append(VISIT_RATE_ID_ti_);
        sbRep.append(", ");
        sbRep.append(STOCK_COVER_DAYS_ti_);
        sbRep.append(", ");
        sbRep.append(CASH_FLOW_ID_ti_);
        sbRep.append(", ");
        sbRep.append("Dlm");
        sbRep.append(", ");
        sbRep.append(STATUS_ti);
        sbRep.append(", ");
        sbRep.append(CODE_s);
        sbRep.append(", ");
        sbRep.append(PROXIMITY_i_);
        sbRep.append(", ");
        sbRep.append(LOCATION_i_);
        sbRep.append(", ");
        sbRep.append(VISIT_FREQUENCY_i);
        sbRep.append(", ");
        sbRep.append(BANK_CODE_s);
        sbRep.append(", ");
        sbRep.append(BANK_NAME_s);
        sbRep.append(", ");
        sbRep.append(BANK_ADDRESS_s);
        sbRep.append(", ");
        sbRep.append("Owner_Id");
        sbRep.append(", ");
        sbRep.append(CONTRACT_NUMBER_s_);
        sbRep.append(", ");
        sbRep.append(CONTRACT_DATE_dt_);
        sbRep.append(", ");
        sbRep.append(PARENT_COMP_ID_id_);
        sbRep.append(", ");
        sbRep.append(CREATION_DATE_dt);
        sbRep.append(", ");
        sbRep.append(CP_CODE_s_);
        sbRep.append(", ");
        sbRep.append(DC_ALLOW_ti);
        sbRep.append(", ");
        sbRep.append(DISTRIBUTION_CENTER_bi_);
        sbRep.append(", ");
        sbRep.append(DISTRIBUTION_SHARE_f_);
        sbRep.append(", ");
        sbRep.append(DC_DELIVERY_b);
        sbRep.append(", ");
        sbRep.append(DC_PAYER_b);
        sbRep.append(", ");
        sbRep.append(LICENSE_USAGE_ti);
        sbRep.append(", ");
        sbRep.append(CONTRACT_DATE_FINISH_dt_);
        sbRep.append(", ");
        sbRep.append(AT_ID_i_);
        sbRep.append(", ");
        sbRep.append(CUSTOMER_ID_i);
        sbRep.append(", ");
        sbRep.append(DELIVERY_DELAY_ti_);
        sbRep.append(", ");
        sbRep.append(ORGSTRUCTURE_ID);
        sbRep.append(", ");
        sbRep.append(GEOGRAPHY_ID_s);
        sbRep.append(", ");
        sbRep.append(ExternalFormat_ID_i_);
        sbRep.append(", ");
        sbRep.append("Appartments");
        sbRep.append(", ");
        sbRep.append("KLADR_ID");

        sbRep.append(", ");
        sbRep.append("Block");
        sbRep.append(", ");
        sbRep.append("BlockLetter");
        sbRep.append(", ");
        sbRep.append("HouseLetter");
        sbRep.append(", ");
        sbRep.append("Place");
        sbRep.append(", ");
        sbRep.append("Comment");

        sbRep.append(", ");
        sbRep.append("CloseReason");

        sbRep.append(", ");
        sbRep.append("Category");

        sbRep.append(", ");
        sbRep.append("SaleType");
        sbRep.append(", ");
        sbRep.append("ReturnOrderOnly");

        sbRep.append(", ");
        sbRep.append(VISIT_CYCLE_s);
        sbRep.append(", ");
        sbRep.append(VISITING_DAY_s);
        sbRep.append(", ");
        sbRep.append(VISIT_FREQUENCY_TEXT_s);
        sbRep.append(", ");
        sbRep.append(NEXT_DAY_VISIT_USER_1_dt_);
        sbRep.append(", ");
        sbRep.append(NEXT_DAY_VISIT_USER_2_dt_);
        sbRep.append(", ");
        sbRep.append("TelesellerCallDate");

        sbRep.append(", ");
        sbRep.append(SYNC_STATUS_ti);
        sbRep.append(", ");
        sbRep.append("SyncSessNo");
        sbRep.append(")");
        // Appends the SELECT directly after ")", producing "REPLACE INTO tblOutlets (...)SELECT *
        // FROM tblOutlets_E WHERE OL_Id=..".
        sbRep.append(sbInc.toString());

        String delTmp = "DELETE FROM [" + TABLE_NAME_EDITED + "] WHERE " + ID_key + "=" + olId;
        // Runs on the committed row after the copy. It resets SyncStatus through the expression
        // from SyncStatusFlag.qrySetNotSynced and sets Area_Id to the GeographyOldId of the
        // tblGeography row whose GeographyId matches the outlet's, or to 0 when none matches.
        String updOutlet = "UPDATE tblOutlets set SyncStatus=" + SyncStatusFlag.qrySetNotSynced(SYNC_STATUS_ti) + ", Area_id=ifnull((select GeographyOldId from tblGeography g where g.GeographyId=tblOutlets.GeographyId),0) WHERE " + ID_key + "=" + olId;
        // The order matters: copy first, then delete the staging row (deleting first would lose
        // the edits), then update the committed row. If there is no staging row, the copy inserts
        // nothing but the update still changes an existing committed row.
        MainDbProvider.execSQL(sbRep.toString());
        MainDbProvider.execSQL(delTmp);
        MainDbProvider.execSQL(updOutlet);

        // Events fire every time, whether or not any row changed.
        Notifier.tblOutlets.fireEvent();
        Notifier.tblOutlets_E.fireEvent();
    }

    /**
     * Fill tblOutlets_E by {selected_id} outlet
     * @param outletId outletId
     */
    public static void startEditOutlet(long outletId) {
        // Copies one committed row into the staging table by position without a column list, so
        // the staging table's columns must follow this order. REPLACE overwrites any earlier
        // staging copy of the same id; a missing id copies nothing. No change events are fired
        // here.
        final String sQry = "REPLACE INTO [" + TABLE_NAME_EDITED + "] " +
                "SELECT OL_Id, OLSubType_Id, Area_Id, " +
                "OLName, OLTradingName, OLDirector, OLAddress, OLDeliveryAddress, " +
                "OLTelephone, OLFax, OLEmail, OLAccountant, OLAccountantPhone, " +
                "OLMarkManager, OLMarkManagerPhone, OLPurchManager, OLOpenTime, " +
                "OLCloseTime, OLBreakTimeFrom, OLBreakTimeTo, " +
                "OLCode, ZKPO, IPN, VATN, RR, " +
                "Network_Id, OLSize, OLWHSize, VisitRate_Id, OLStockCoverDays, " +
                "CashFloW_Id, Dlm, Status, Ol_Code, " +
                "Proximity, Location, VisitFrequency, BankCode, " +
                "BankName, BankAddress, Owner_Id, ContractNumber, " +
                "ContractDate, ParentComp_Id, CreationDate, CPCode, DC_Allow, " +
                "OLDistributionCentre, OlDistributionShare, DC_Delivery, DC_Payer, " +
                "LicenseUsage, ContractDateFinish, AT_ID, " +
                "Cust_Id, DeliveryDelay, OrgstructureId, GeographyId, " +
                "ExternalFormat_ID, Appartments, KLADR_ID, " +
                "Block, BlockLetter, HouseLetter, Place, Comment" +
                ", CloseReason" +
                ", Category" +
                ", SaleType" +
                ", ReturnOrderOnly" +
                ", " + VISIT_CYCLE_s +
                ", " + VISITING_DAY_s +
                ", " + VISIT_FREQUENCY_TEXT_s +
                ", " + NEXT_DAY_VISIT_USER_1_dt_ +
                ", " + NEXT_DAY_VISIT_USER_2_dt_ +
                ", TelesellerCallDate" +
                ", " + SYNC_STATUS_ti +
                ", SyncSessNo" +
                " " +
                " FROM " + TABLE_NAME +
                " WHERE " + ID_key + "=" + outletId;
        MainDbProvider.execSQL(sQry);
    }

    /**
     * Cancel editing. Just clear tblOutlets_E record.
     */
    public static void cancelEdit(long outletId) {
        // Discards the staging copy; the committed row is left as it was.
        final String sQry = "DELETE FROM " + TABLE_NAME_EDITED + " WHERE " + DbOutlet.ID_key + "=" + outletId;

        // Events fire only when a staging row was actually deleted.
        if (MainDbProvider.execSQL(sQry) > 0) {
            Notifier.tblOutlets.fireEvent();
            Notifier.tblOutlets_E.fireEvent();
        }
    }

    /**
     * Add new record to tblOutlets_E
     *
     * @param outletId new outlet Id
     */
    public static void createOutlet(long outletId) {
        // Collects a default for every column, then overrides the key, org structure, code and
        // customer id before inserting into the staging table.
        ContentValues values = new ContentValues();
        // Anonymous keeper that keeps only the column name and default; minimums and rules are
        // dropped.
        populateRuleKeeper(new RuleKeeper() {
            @Override
            public void add(String fld, String min, String def,
                            Rule insRule, Rule updRule, String rsColumn) {
                // Each default is stored as a String or null; for a column added twice, the later
                // value wins.
                values.put(fld, def);
            }
        });
        // Must follow populateRuleKeeper, which put a null key; this put replaces it.
        values.put(ID_key, outletId);
        values.put(ORGSTRUCTURE_ID, String.valueOf(DbMobileModuleUser.getOrgstructureId()));
        // Code is the id with a leading hyphen, e.g. id 42 gives "-42".
        values.put(CODE_s, "-" + outletId);
        values.put(CUSTOMER_ID_i, getInitialCustId());
        // REPLACE, so a leftover staging row with the same id is overwritten.
        insert(TABLE_NAME_EDITED, values);
        Notifier.tblOutlets.fireEvent();
        Notifier.tblOutlets_E.fireEvent();
    }

    /**
     * Select Cust_Id from tblCustomers or -1 if there are more than one
     *
     * @return   Cust_Id
     */
    private static int getInitialCustId() {
        // Returns whatever queryForInt yields for the single-value query above.
        return MainDbProvider.queryForInt(sGET_INITIAL_CUSTOMER_ID_QUERY);
    }


    /**
     * Returns SQL text, not data: outletId 7 gives "SELECT * FROM tblOutlets WHERE OL_Id=7", and
     * ALL_THAT_SHE_WANTS gives the query without a WHERE clause.
     */
    public static String getOutlet(long outletId) {
        return outletId!=ALL_THAT_SHE_WANTS ? "SELECT * FROM " + TABLE_NAME + " WHERE " + ID_key + "=" + outletId : "SELECT * FROM " + TABLE_NAME;
    }

    /**
     * Same as getOutlet, but against the staging table.
     */
    public static String getEditedOutlet(long outletId) {
        return outletId!=ALL_THAT_SHE_WANTS ? "SELECT * FROM " + TABLE_NAME_EDITED + " WHERE " + ID_key + "=" + outletId : "SELECT * FROM " + TABLE_NAME_EDITED;
    }

    /**
     * Starts from the user's allowed bits and adjusts them for one outlet. The staging-table query
     * is passed before the committed-table query. If no row comes back, the user's bits are
     * returned unchanged.
     */
    public static int getOutletEditMode(long outletId) {

        // bits: 2 - edit fields, 4 - edit phones, 8 - edit custom fields, 0x10 - get coordinates
        int outletEditMode = DbMobileModuleUser.getAllowEditOutlet();
        try (Cursor cursor = MainDbProvider.queryFindFirstResult(DbOutlet.getEditedOutlet(outletId), DbOutlet.getOutlet(outletId))) {
            if (cursor.moveToFirst()) {
                // The sync status of the row found decides whether the outlet is treated as new.
                int syncStatus = cursor.getInt(cursor.getColumnIndex(SYNC_STATUS_ti));
                // A new outlet gets bits 2, 4, 8 and 0x10 whatever the user's setting, because
                // each guarded or-assignment simply sets its bit.
                if (SyncStatusFlag.isNew(syncStatus)) {
                    if ((outletEditMode & 2) == 0)
                        outletEditMode |= 2;
                    if ((outletEditMode & 4) == 0)
                        outletEditMode |= 4;
                    if ((outletEditMode & 8) == 0)
                        outletEditMode |= 8;
                    outletEditMode |= 0x10;
                } else {
                    // For an existing outlet, ownership means its org structure string equals the
                    // user's according to equals; a null org structure means not owned.
                    String outletOrg = cursor.getString(cursor.getColumnIndex(DbOutlet.ORGSTRUCTURE_ID));
                    String statusId = String.valueOf(cursor.getInt(cursor.getColumnIndex(DbOutlet.STATUS_ti)));
                    boolean isUsersOutlet = outletOrg != null && outletOrg.equals(DbMobileModuleUser.getOrgstructureId());
                    // Only values 0 and 2 of this permission are tested below; any other value
                    // lets the status and ownership checks alone decide bit 8.
                    int canEditCustomFields = (int) UserPrefs.getObj().PERMISSION_TO_EDIT_TT_CUSTOM_FIELDS.get();
                    // The GPS bit is decided before bits 2 and 4 may be cleared, so an outlet that
                    // is not the user's can still gain 0x10 if the user's setting includes bit 2.
                    if ((outletEditMode & 2) > 0) {
                        if (allowGetGPSForOutlet(outletId, isUsersOutlet, statusId)) {
                            outletEditMode |= 0x10;
                        }
                    }
                    // XOR after a set-bit test clears the bit. Fields and phones stay editable
                    // only for the user's own outlet in one of the configured editing statuses.
                    if (!isUsersOutlet || !isStatusInEditingStatuses(statusId)) {
                        if ((outletEditMode & 2) > 0)
                            outletEditMode ^= 2;
                        if ((outletEditMode & 4) > 0)
                            outletEditMode ^= 4;
                    }
                    // Bit 8 is cleared when the outlet is not the user's and the permission is 0,
                    // when the permission is 2, or when the status is not editable. Example: user
                    // bits 0x0E, outlet not owned, editable status, permission 1: bits 2 and 4 are
                    // cleared here, 8 stays, and the result is 0x08, or 0x18 with GPS.
                    if ((!isUsersOutlet && canEditCustomFields == 0) || canEditCustomFields == 2 || !isStatusInEditingStatuses(statusId)) {
                        if ((outletEditMode & 8) > 0)
                            outletEditMode ^= 8;
                    }
                }
            }
        }
        return outletEditMode;
    }

    /**
     * False when MARS mode is on, GPS is off or the status is not editable. Otherwise, with the
     * only-if-absent setting on, it requires the outlet to have no coordinates. With that setting
     * off, it requires the outlet coordinates preference to be enabled and the outlet to be the
     * user's or to have no coordinates. Because && binds tighter than ||, each of the two
     * alternatives carries its own test of the setting.
     */
    public static boolean allowGetGPSForOutlet(long outletId, boolean isUsersOutlet, String outletStatusId) {
        Preferences preferences = Preferences.getObj();
        UserPrefs prefs = UserPrefs.getObj();

        return !preferences.B_MARS_MODE.get()
                && prefs.USE_GPS.get()
                && isStatusInEditingStatuses(outletStatusId)
                && (prefs.GET_COORDINATES_ONLY_IF_ABSENT.get()
                && !DbOutletCoordinates.hasCoordinates(outletId)
                ||
                !prefs.GET_COORDINATES_ONLY_IF_ABSENT.get()
                        && preferences.getOutletCoordinates()
                        && (isUsersOutlet || !DbOutletCoordinates.hasCoordinates(outletId)));
    }

    /**
     * Splits the comma-separated editing-status setting, removes every space from each entry and
     * compares the result exactly with statusId. Example: setting "1, 3" and status "3" match;
     * spaces inside an entry are removed too, so " 1 0" is compared as "10".
     */
    private static boolean isStatusInEditingStatuses(String statusId) {
        String[] statusesForEditing = UserPrefs.getObj().OUTLET_EDITING_STATUSES.get().split(",");
        boolean isInAllowedStatuses = false;

        // Stops at the first matching entry.
        for (String eStatusId : statusesForEditing) {
            if (eStatusId.replace(" ", "").equals(statusId)) {
                isInAllowedStatuses = true;
                break;
            }
        }

        return isInAllowedStatuses;
    }

}
