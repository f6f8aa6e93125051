/*
 * Builds and runs SQL on the main database for the local POS equipment of the outlet whose card is
 * being edited, meaning the tblOutletCardH row with Edit=1. Edits go into the workset table
 * tblLocalPOSOperations_E. SAVE_WS_QUERIES moves the workset into tblLocalPOSOperations and
 * CANCEL_WS_QUERY discards it, while preInitTblLocalPOSOperations seeds an empty workset from the
 * saved rows. Queries are text templates whose bracketed placeholders are filled with
 * String.replace, with single quotes doubled in string values. DbLocalPosListCmd fills the list
 * template from a ListStateHolder and loads the rows through LocalPosDao.
 */
package com.solroren.sw.SWE.visit.navigation.local_pos.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos.LocalPosDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos.LocalPosDetails;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos.LocalPosDetailsDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos.LocalPosModel;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWE.visit.navigation.local_pos.ListStateHolder;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.List;

public class DbLocalPos {
    /**
     * A value of -1 means no restriction at that classifier level, and getClassifierFilter
     * compares against these values.
     */
    public static final long L_TYPES_ALL = -1;
    public static final long L_GROUPS_ALL = -1;
    public static final long L_CATEGORIES_ALL = -1;

    /**
     * Selects 1 when at least one tblLocalPOS row belongs to the outlet of the card being edited,
     * and hasData treats a result above zero as true.
     */
    private static final String HAS_DATA_QUERY =
            "SELECT 1 FROM tblLocalPOS WHERE Ol_id=(SELECT Ol_id FROM tblOutletCardH WHERE Edit=1) LIMIT 1";

    /**
     * The inner joins to brands, types and groups drop POS rows without a matching brand, type or
     * group. The LEFT JOIN keeps POS that have no workset operation; for those, EquipmentExists
     * and EquipmentCondition become -1. A nonzero EquipmentExists maps to 1. CodeWasScanned is 1
     * when the POS ScanCode appears in either scan-code table for the act_LocalPOS activity.
     * CanSetExists is 1 only when preference 344 is 0 and no such scan exists. Each filter
     * fragment follows the WHERE conditions, so it must start with its own AND.
     */
    private static final String LOCAL_POS_LIST_QUERY_TEMPLATE =
            "SELECT " +
                    "p.LocalPOS_ID LocalPOS_ID," +
                    "p.LocalPOS_Code LocalPOS_Code, " +
                    "p.LocalPOSName Name," +
                    "ifnull(o.EquipmentExists!=0,-1) EquipmentExists," +
                    "ifnull(o.EquipmentCondition,-1) EquipmentCondition," +
                    "ifnull(o.Comments,'') Comments," +
                    "ifnull(p.Serial_No,'') Serial_No," +
                    "p.Invent_No Invent_No," +
                    "ifnull(strftime('%d.%m.%Y',p.InstallationDate), '') InstallationDate," +
                    "ifnull(p.ThreeSideContractNumber, '') ThreeSideContractNumber," +
                    "ifnull(strftime('%d.%m.%Y',p.ThreeSideContractStartDate),'') ThreeSideContractStartDate," +
                    "ifnull(strftime('%d.%m.%Y',p.ThreeSideContractEndDate),'') ThreeSideContractEndDate," +
                    "((SELECT CAST(PrefValue AS INT) FROM tblPreferences WHERE Pref_Id=344)=0 AND sc.HasCode IS NULL) CanSetExists, " +
                    "sc.HasCode IS NOT NULL CodeWasScanned, " +
                    "p.POSType_id POSType_id, " +
                    "t.POSGroup_Id POSGroup_Id, " +
                    "g.POSCategory_Id POSCategory_Id " +
                    "FROM (SELECT OlCard_id, Ol_id FROM tblOutletCardH WHERE Edit=1) c, tblLocalPOS p, tblPOSBrands b, tblPOSTypes t, tblPOSGroups g " +
                    "LEFT JOIN tblLocalPOSOperations_E o ON c.OlCard_id=o.OlCard_id AND o.LocalPOS_ID=p.LocalPOS_ID " +
                    "LEFT JOIN " +
                    "(SELECT 1 HasCode, ScanCode FROM tblOutletCardScanCode " +
                    "WHERE OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1) " +
                    "AND Activity_Id=(SELECT Activity_id FROM tblActivities WHERE Name='act_LocalPOS' LIMIT 1) " +
                    "UNION " +
                    "SELECT 1 HasCode, ScanCODE FROM tblOutletCardScanCode_E " +
                    "WHERE Activity_Id=(SELECT Activity_id FROM tblActivities WHERE Name='act_LocalPOS' LIMIT 1) " +
                    ") sc ON sc.ScanCode=p.ScanCode " +
                    "WHERE p.Ol_id=c.Ol_id " +
                    "AND p.POSBrand_ID=b.POSBrand_ID " +
                    "AND p.POSType_ID=t.POSType_ID AND t.POSGroup_Id=g.POSGroup_Id " +
                    "[$$filter$$] " +
                    "[SELECTION] " +
                    "[SORT_ORDER]";

    /**
     * The aliases FilterIntId, FilterValue and FilterStringId are the columns the filter DAO
     * reads. Brand id -1 and brands without HasEquipment=1 are left out.
     */
    private static final String GET_BRANDS_SQL =
            "SELECT (POSBrand_Id) FilterIntId, (POSBrand_Name) FilterValue, ('') FilterStringId " +
                    "FROM tblPOSBrands " +
                    "WHERE POSBrand_Id !=-1 AND HasEquipment=1 " +
                    "ORDER BY POSBrand_Id COLLATE LOCALIZED";

    /**
     * There are no wildcards, so LIKE acts as an ASCII case-insensitive equality on the table and
     * field names.
     */
    private static final String LOCAL_POS_STATES_SQL = "SELECT LKey, LValue FROM tblGlobalLookup " +
            "WHERE TableName LIKE 'tblLocalPOSOperations' " +
            "AND FieldName LIKE 'EquipmentCondition' ORDER BY LKey";

    /**
     * Writes one workset row for the edited card. The LEFT JOIN reads any earlier row for the same
     * POS, so a substituted SQL null for existence keeps the old value, and -1 for state keeps the
     * old condition. Existence 0 always clears the condition. The comment is inserted as a quoted
     * literal.
     */
    private static final String SET_ITEM_QUERY =
            "REPLACE INTO tblLocalPOSOperations_E (OlCard_id, LocalPOS_ID, EquipmentExists, EquipmentCondition, Comments, Edit) " +
                    "SELECT " +
                    "c.OlCard_id," +
                    "'[localPosId]'," +
                    "ifnull([equipmentExists], o.EquipmentExists)," +
                    "case when [equipmentExists]=0 then null else ifnull(nullif([equipmentState], -1), o.EquipmentCondition) end," +
                    "ifnull('[comments]', o.Comments)," +
                    "1 " +
                    "FROM tblOutletCardH c " +
                    "LEFT JOIN tblLocalPOSOperations_E o " +
                    "ON o.OlCard_id=c.OlCard_id " +
                    "AND o.LocalPOS_ID='[localPosId]' " +
                    "WHERE c.Edit=1";

    /**
     * Marks as existing (1) every POS of the edited card's outlet whose ScanCode equals the code.
     * It keeps the condition and comments from any earlier workset row for that POS.
     */
    private static final String SET_ITEM_QUERY_EXISTS_SCAN_CODE =
            "REPLACE INTO tblLocalPOSOperations_E (OlCard_id, LocalPOS_ID, EquipmentExists, EquipmentCondition, Comments, Edit) " +
                    "SELECT " +
                    "c.OlCard_id," +
                    "lp.LocalPOS_Id," +
                    "1 EquipmentExists," +
                    "o.EquipmentCondition," +
                    "o.Comments," +
                    "1 " +
                    "FROM tblOutletCardH c, tblLocalPOS lp " +
                    "LEFT JOIN tblLocalPOSOperations_E o " +
                    "ON o.OlCard_id=c.OlCard_id " +
                    "AND o.LocalPOS_ID=lp.LocalPOS_Id " +
                    "WHERE c.Edit=1 AND lp.ScanCode='[SCAN_CODE]' AND lp.OL_Id=c.OL_Id ";

    /**
     * Copies the tblPOS row with the given POS_Id into tblPOS_E and stores the new ScanCode.
     * SyncStatus is forced to 1 and all other columns are copied unchanged.
     */
    private static final String SET_ITEM_SET_QR_SCAN_CODE =
            "REPLACE INTO tblPOS_E (POS_Id, ScanCode, LastDateOfConfirmation, POSType_Id, POS_Name, POSBrand_Id, IsInvent, " +
                    "Serial_No, Invent_No, YearProduction, IsConcurrent, TechnicalCondition, ReservationDate, RecoveryDate, " +
                    "ActivityTypes, ManufacturerId, Project, Comment, NFC_Code, AllowMobileInstall, AllowMobileRemove, " +
                    "AllowMobileOrder, AllowMobileConfirmation, Status, SyncStatus, SyncSessNo) " +
                    "SELECT POS_Id, '[ScanCode]', LastDateOfConfirmation, POStype_Id, POS_Name, POSBrand_Id, IsInvent, " +
                    "Serial_No, Invent_No, YearProduction, IsConcurrent, TechnicalCondition, ReservationDate, RecoveryDate, " +
                    "ActivityTypes, ManufacturerId, Project, Comment, NFC_Code, AllowMobileInstall, AllowMobileRemove, " +
                    "AllowMobileOrder, AllowMobileConfirmation, Status, 1, SyncSessNo " +
                    "FROM tblPOS WHERE POS_Id = [PosId] ";

    public static final String CANCEL_WS_QUERY = "DELETE FROM tblLocalPOSOperations_E";
    /**
     * The order matters. First the saved rows for the workset's card are deleted, then the workset
     * rows are copied with Edit 0, and only then is the workset emptied. With an empty workset the
     * subquery yields null, so the first DELETE matches nothing.
     */
    public static final String[] SAVE_WS_QUERIES = {
            "DELETE FROM tblLocalPOSOperations WHERE OlCard_id=(SELECT OlCard_id FROM tblLocalPOSOperations_E LIMIT 1)",
            "REPLACE INTO tblLocalPOSOperations (OlCard_id, LocalPOS_ID, EquipmentExists, EquipmentCondition, Comments, Edit) " +
                    "SELECT OlCard_id, LocalPOS_ID, EquipmentExists, EquipmentCondition, Comments, 0 " +
                    "FROM tblLocalPOSOperations_E",
            CANCEL_WS_QUERY
    };

    /**
     * Returns null text and dates as empty strings, with dates formatted as dd.mm.yyyy. The type
     * and brand names come from their tables.
     */
    private static final String GET_LOCAL_POS_DETAILS_QUERY =
            "SELECT LocalPOS_Code LocalPOS_Code,LocalPOSName LocalPOSName, t.POSType_Name POSType_Name," +
                    "b.POSBrand_Name POSBrand_Name,ifnull(Serial_No,'') Serial_No,Invent_No Invent_No, " +
                    "ifnull(strftime('%d.%m.%Y',InstallationDate),'') InstallationDate," +
                    "ifnull(ThreeSideContractNumber,'') ThreeSideContractNumber," +
                    "ifnull(strftime('%d.%m.%Y',ThreeSideContractStartDate),'') ThreeSideContractStartDate," +
                    "ifnull(strftime('%d.%m.%Y',ThreeSideContractEndDate),'') ThreeSideContractEndDate," +
                    "ifnull(Comments1,'') Comments1,ifnull(Comments2,'') Comments2," +
                    "ifnull(Comments3,'') Comments3," +
                    "ifnull(Comments4,'') Comments4,ifnull(Comments5,'') Comments5," +
                    "ifnull(Comments6,'') Comments6,ifnull(Comments7,'') Comments7,ifnull(Comments8,'') Comments8," +
                    "ifnull(Comments9,'') Comments9 " +
                    "FROM tblLocalPOS p, tblPOSBrands b, tblPOSTypes t " +
                    "WHERE p.LocalPOS_ID='[LOCAL_POS_ID]' " +
                    "AND p.POSType_Id=t.POSType_Id AND p.POSBrand_Id=b.POSBrand_Id";

    /**
     * Copies the saved operations of the edited card into the workset, with Edit set to 1.
     */
    public static final String PRE_INIT_TBL_LOCAL_POS_OPERATION_E =
            "REPLACE INTO tblLocalPOSOperations_E (OlCard_id, LocalPOS_ID, EquipmentExists, EquipmentCondition, Comments, Edit) " +
                    "SELECT o.OlCard_id, o.LocalPOS_ID, o.EquipmentExists, o.EquipmentCondition, o.Comments, 1 " +
                    "FROM tblOutletCardH c, tblLocalPOSOperations o " +
                    "WHERE c.Edit=1 AND c.OlCard_id=o.OlCard_id";

    /**
     * The ScanCode placeholder takes a value whose quotes are already doubled by
     * getLocalPosIdByScanCode.
     */
    private static final String SELECT_POS_ID_WHERE_SCANCODE = "SELECT POS_Id FROM vwPOS WHERE ScanCode = '[ScanCode]'";

    /**
     * Check if LocalPos list contains any data
     *
     * @return <code>true</code> - if list has data, <code>false</code> - otherwise
     */
    public static boolean hasData() {
        // Any positive result counts as data.
        return MainDbProvider.queryForLong(HAS_DATA_QUERY) > 0;
    }

    /**
     * Get columns used for search by.
     *
     * @return column names
     */
    public static String[] getSearchProjection() {
        // These are the column aliases of the list query, so they must stay in step with
        // LOCAL_POS_LIST_QUERY_TEMPLATE. Name is the alias of LocalPOSName.
        return new String[]{"Name", "LocalPOS_Code", "Serial_No", "Invent_No",
                "ThreeSideContractNumber"};
    }

    /**
     * Create DbLocalPos.DbLocalPosListCmd instance
     *
     * @param stateHolder - filters, search
     * @return cmd
     */
    public static DbLocalPosListCmd createLocalPosList(ListStateHolder stateHolder) {
        return new DbLocalPosListCmd(stateHolder);
    }

    public static boolean validateLocalPosQuery(ListStateHolder stateHolder) {
        // Builds the full list SQL that the state holder's filters and sort would produce and
        // hands it to MainDbProvider.validateSql.
        return MainDbProvider.validateSql(new DbLocalPosListCmd(stateHolder).getSqlCommand());
    }

    /**
     * Set local POS states in charged with existing
     */
    public static void setItemLocalPos(LocalPosModel model) {
        // The comment text is trimmed and its quotes are doubled so that it fits inside the quoted
        // literal; for example, it's becomes it''s. The id and the two numbers are inserted as
        // their String.valueOf text.
        MainDbProvider.execSQL(SET_ITEM_QUERY.replace("[localPosId]", model.localPOSID)
                .replace("[equipmentExists]", String.valueOf(model.equipmentExists))
                .replace("[equipmentState]", String.valueOf(model.equipmentState))
                .replace("[comments]", model.comments.trim().replaceAll("'", "''")));
    }

    public static void setItemExistenceCode(String scanCode) {
        // Quotes are doubled because the code sits inside a quoted SQL literal.
        MainDbProvider.execSQL(SET_ITEM_QUERY_EXISTS_SCAN_CODE
                .replace("[SCAN_CODE]", scanCode.replace("'", "''")));
    }

    public static final String sGET_EXISTING_CODES_FROM_POS = "SELECT ScanCode FROM tblPOS WHERE ScanCode IS NOT NULL";

    public static final String sGET_EXISTING_CODES_FROM_POS_E = "SELECT ScanCode FROM tblPOS_E WHERE ScanCode IS NOT NULL";

    /**
     * UNION merges the codes from tblPOS_E and tblPOS and removes duplicates.
     */
    public static final String sGET_EXISTING_CODES_FROM_vwPOS = "SELECT ScanCode FROM tblPOS_E WHERE ScanCode IS NOT NULL UNION SELECT ScanCode FROM tblPOS WHERE ScanCode IS NOT NULL";

    public static void setItemScanCode(int posId, String scanCode) {
        // After the copy, the tblPOS_E notifier fires its event so that listeners of that table
        // learn of the change.
        MainDbProvider.execSQL(SET_ITEM_SET_QR_SCAN_CODE.replace("[ScanCode]", scanCode.replace("'", "''")).replace("[PosId]", "" + posId));
        Notifier.tblPOS_E.fireEvent();
    }

    /**
     * Get List of Brands
     *
     * @return - list of brands
     */
    public static List<ListItemValueModel> getBrands() {
        // Turns each row of GET_BRANDS_SQL into a ListItemValueModel.
        return FiltersDao.get()
                .getListItemValueModels(GET_BRANDS_SQL)
                .asList(localPosBrandEntity -> new ListItemValueModel(localPosBrandEntity));
    }

    /**
     * Get sql for retrieve local pos states
     *
     * @return - local pos states
     */
    public static String getLocalPosStatesSql() {
        // Returns only the SQL text; the caller runs it, and its LKey and LValue columns match
        // LocalPosStateModel.
        return LOCAL_POS_STATES_SQL;
    }

    /**
     * Get detailed info about local pos
     *
     * @return - local pos details
     */
    public static LocalPosDetails getLocalPosInfo(String posId) {
        // Delegates to LocalPosDetailsDao with the given id.
        return LocalPosDetailsDao.get().getLocalPosInfo(posId);
    }

    public static int getLocalPosIdByScanCode(String scanCode) {
        // The result on no match depends on MainDbProvider.queryForInt.
        return MainDbProvider.queryForInt(SELECT_POS_ID_WHERE_SCANCODE.replace("[ScanCode]", scanCode.replace("'", "''")));
    }

    /**
     * Copy saved operations into the workset if it is still empty
     */
    public static void preInitTblLocalPOSOperations() {
        // NOT EXISTS returns 1 only while the workset is empty, so unsaved edits are never
        // overwritten by saved data. The try-with-resources block closes the cursor.
        try (Cursor cursor = MainDbProvider.query("SELECT NOT EXISTS (SELECT 1 FROM tblLocalPOSOperations_E)")) {
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                MainDbProvider.execSQL(PRE_INIT_TBL_LOCAL_POS_OPERATION_E);
            }
        }
    }

    /**
     * Holds the list SQL in mSqlCmd. update rebuilds it and getItems runs it.
     */
    public static class DbLocalPosListCmd extends FilterSqlCommand {

        public DbLocalPosListCmd() {
            // A null state yields every POS of the edited card's outlet, sorted by name.
            update(null);
        }

        public DbLocalPosListCmd(ListStateHolder lListStateHolder) {
            update(lListStateHolder);
        }

        @Override
        public List<LocalPosModel> getItems() {
            // Runs mSqlCmd as last built, so update must be called again after the state changes.
            return LocalPosDao.get().getLocalPosList(mSqlCmd);
        }

        public void update(ListStateHolder lListStateHolder) {
            // selection is never changed here, so the [SELECTION] placeholder is always removed.
            String selection = "", lSortOrder = "ORDER BY p.LocalPOSName";
            // A new builder on each call keeps filters from earlier updates from piling up.
            mSqlFilterExpression = new StringBuilder();

            if (lListStateHolder != null) {
                if (lListStateHolder.mFilterLocalPosInfo != null)
                    mSqlFilterExpression.append(getClassifierFilter(lListStateHolder.mFilterLocalPosInfo.categoryId,
                            lListStateHolder.mFilterLocalPosInfo.groupId,
                            lListStateHolder.mFilterLocalPosInfo.typeId)).append(" ");
                // A null brand or -1 means every brand.
                if (lListStateHolder.mBrandId != null && lListStateHolder.mBrandId != -1)
                    mSqlFilterExpression.append(" AND p.POSBrand_ID = ")
                            .append(Integer.toString(lListStateHolder.mBrandId)).append(" ");
                if (!TextUtils.isEmpty(lListStateHolder.mRulesFilter))
                    mSqlFilterExpression.append(lListStateHolder.mRulesFilter).append(" ");
                // The given sort text replaces the default name order entirely.
                if (!TextUtils.isEmpty(lListStateHolder.mSortString))
                    lSortOrder = "ORDER BY " + lListStateHolder.mSortString;
                if (!TextUtils.isEmpty(lListStateHolder.mSearchString))
                    mSqlFilterExpression.append(lListStateHolder.mSearchString).append(" ");
                if (!TextUtils.isEmpty(lListStateHolder.mCustomFilter))
                    mSqlFilterExpression.append(lListStateHolder.mCustomFilter).append(" ");
                if (!TextUtils.isEmpty(lListStateHolder.mFavoritesFilter))
                    mSqlFilterExpression.append(lListStateHolder.mFavoritesFilter).append(" ");
            }

            // The filter text passes through FilterHelper.setupGps before it replaces
            // [$$filter$$].
            mSqlCmd = LOCAL_POS_LIST_QUERY_TEMPLATE
                    .replace("[SORT_ORDER]", lSortOrder)
                    .replace("[SELECTION]", selection)
                    .replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString()));
        }

        /**
         * The most specific set level wins: type, then group, then category. For example, category
         * 3, group -1 and type 12 give " AND p.POSType_id=12", and all three at -1 give an empty
         * string.
         */
        private String getClassifierFilter(long lCategoryID, long lGroupID, long lTypeID) {
            String s;
            if (lTypeID != L_TYPES_ALL)
                s = " AND p.POSType_id=" + lTypeID;
            else if (lGroupID != L_GROUPS_ALL)
                s = " AND t.POSGroup_Id=" + lGroupID;
            else if (lCategoryID != L_CATEGORIES_ALL)
                s = " AND g.POSCategory_Id=" + lCategoryID;
            else
                s = "";
            return s;
        }
    }

}
