/*
 * Builds and runs the SQL behind warehouse equipment inventory: it lists the equipment to check at
 * a warehouse, records a result for each item, and moves results between the working tables whose
 * names end in _E and the saved tables. Most queries are string templates whose bracketed
 * placeholders are filled with String.replace, with quoted values passed through escapeLiteral.
 * sGET_POS_LIST is the shared core that the list, lookup, counting and bulk-absent methods each
 * fill in differently. getEquipmentList should run first, because its DbPosListCmd constructor
 * sets the static session id, review flag and category mode that the other static methods read.
 * startEdit copies the saved rows of the current session into the working tables, saveTempData and
 * setAbsentAllPosWithNoStatus write there, and save copies the rows back while cancel discards
 * them.
 */
package com.solroren.sw.supervisor.inventorization.db;

import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerDao;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.inventorization.InventorizationDao;
import com.solroren.dbProviders.mainDb.supervisor.inventorization.InventorizationModel;
import com.solroren.dbProviders.mainDb.supervisor.inventorization.Warehouse;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.bluetooth_le.utils.POSBeaconItemModel;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.db.DBVisitPhotosClassification;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.supervisor.inventorization.utils.ListStateHolder;

import java.io.Serializable;
import java.util.List;

/**
 * Only static members and static nested helpers; it is never instantiated, and every call shares
 * the static state declared further down.
 */
public class DbInventorization {
    /**
     * Used by isInventorizationActive when a session id is given: it checks the saved session
     * detail table, not the _E working copy, for an item type 4 row of that session, and yields 1
     * or 0 through EXISTS.
     */
    private static final String CHECK_REVIEW_EVENT_AVAILABILITY = "SELECT EXISTS ( SELECT SessionId FROM tblEventExecutionSessionD WHERE ItemTypeId = 4 AND SessionId = '[id]' ) ";
    /**
     * Used when no session id is given: it is true only if some warehouse already recorded as item
     * type 4 in the working session detail has an inventory period with Destination 1 whose date
     * range covers today, and that warehouse belongs to the current user's org structure.
     */
    private static final String CHECK_NEW_EVENT_AVAILABILITY_SQL = "SELECT EXISTS ( "
            + "SELECT p.InvPeriodId periodid "
            + "FROM tblPOSInventoryPeriods p, "
            + "tblPOSInventoryPeriodByWarehouse wi, "
            + "tblEventExecutionSessionD_E de, "
            + "tblPOSWarehousesByOrganizationalStructure wo, "
            + "tblMobileModuleUser u "
            + "WHERE p.Destination = 1 "
            + "AND date('now', 'localtime') BETWEEN date(p.StartInventPeriod) AND date(p.EndInventPeriod) "
            + "AND p.InvPeriodId = wi.InvPeriodId "
            + "AND wi.POSW_ID = wo.POSW_ID "
            + "AND de.ItemTypeId = 4 "
            + "AND de.ItemId = wi.POSW_ID "
            + "AND wo.OrgStructureID = u.OrgStructureID )";

    private static final String GET_APPEARANCE = ("SELECT p.InvPeriodId "
            + "FROM tblPOSInventoryPeriodByWarehouse w, tblPOSInventoryPeriods p "
            + "WHERE w.POSW_ID='[Warehouse_ID]' AND w.InvPeriodId=p.InvPeriodId AND p.Destination=1 AND date('now', 'localtime') "
            + "BETWEEN date(p.StartInventPeriod) AND date(p.EndInventPeriod) "
            + "/*Condition*/ "
            + "ORDER BY p.DLM DESC LIMIT 1")
            .replace("/*Condition*/", " AND p.AppearanceEvaluation<>0");

    /**
     * [invPeriodId] is filled with an escaped period id; getPhotoObligatory narrows the result to
     * int.
     */
    private static final String GET_PHOTO_MODE = "SELECT IsPhotoObligatory FROM tblPOSInventoryPeriods WHERE InvPeriodId='[invPeriodId]'";
    /**
     * Any row means the entity has at least one linked file whose Status is not 9;
     * isContentFileExisting tests the count with > 0.
     */
    private static final String s_IS_CONTENT_EXIST = "SELECT 1 FROM tblContentFiles_E cf INNER JOIN tblContentByEntity_E ce ON ce.ContentID=cf.ContentID WHERE ce.EntityId='[entityId]' AND cf.Status!=9";

    /**
     * Yields a row when a POS carrying an NFC code is located at the given warehouse. POS rows
     * from the working table and the main table are both searched, and [WAREHOUSE] must be given
     * already escaped, because the quotes sit in the template.
     */
    private static final String sHAS_BLUETOOTH_DATA = "SELECT 1 "
            + "FROM ( "
            + "SELECT p.NFC_Code, p.POS_Id FROM tblPOS_E p LEFT JOIN tblPOS ee ON ee.POS_Id = p.POS_Id "
            + "UNION ALL "
            + "SELECT p.NFC_Code, p.POS_Id FROM tblPOS p LEFT JOIN tblPOS_E ee ON ee.POS_Id <> p.POS_Id ) i "
            + "LEFT JOIN tblPOSLocation l ON l.POS_ID = i.POS_Id "
            + "WHERE i.NFC_Code IS NOT NULL "
            + "AND l.POSW_ID = '[WAREHOUSE]'";
    /**
     * deleteEquipment reads only the first content id linked to the item, because of LIMIT 1.
     */
    private static final String sGET_CONTENTID_FOR_ITEM = "SELECT ContentID FROM tblContentByEntity_E WHERE EntityTypeId=27 AND EntityId='[invId]' LIMIT 1";

    private static final String GET_CURRENT_INV_PERIOD_ID =
            "SELECT p.InvPeriodId "
                    + "FROM tblPOSInventoryPeriodByWarehouse w, tblPOSInventoryPeriods p "
                    + "WHERE w.POSW_ID='[Warehouse_ID]' AND w.InvPeriodId=p.InvPeriodId AND p.Destination=1 AND date('now', 'localtime') "
                    + "BETWEEN date(p.StartInventPeriod) AND date(p.EndInventPeriod) "
                    + "/*Condition*/ "
                    + "ORDER BY p.DLM DESC LIMIT 1";

    /**
     * Looked up by warehouse id; with no match, the result is whatever
     * MainDbProvider.queryForString returns for an empty cursor.
     */
    private static final String GET_WAREHOUSE_EXTERNAL_CODE =
            "SELECT pw.ExternalCode "
                    + "FROM tblPOSWarehouses pw "
                    + "WHERE pw.POSW_ID = '[Warehouse_ID]'  ";

    /**
     * Lists serial numbers of POS whose type is inventoried, non-concurrent and in the given
     * group. The POS must stand either at any warehouse linked to the same customer as
     * [WAREHOUSE_ID] or at an outlet of that customer. Serials already present in the working
     * inventory items are left out, so one serial cannot be offered twice in a session. Both
     * halves are joined with UNION ALL and sorted by serial.
     */
    private static final String GET_SERIAL_NO_BY_GROUP_ID_SQL =
            "WITH pos_type_id AS (SELECT tp.POSType_Id FROM tblPOS tp INNER JOIN tblPOSTypes tpt ON tp.POSType_Id = tpt.POSType_Id WHERE tpt.POSGroup_Id = '[GROUP_ID]' AND tpt.IsInvent = 1 AND tpt.IsConcurrent = 0 ORDER BY tp.POSType_Id), " +
                    "customer_id AS (SELECT Cust_id FROM tblPOSWarehouseByCustomer WHERE POSW_ID = '[WAREHOUSE_ID]') SELECT Serial_No FROM tblPOS tp INNER JOIN tblPOSLocation tpl ON tp.POS_Id = tpl.POS_Id  WHERE tp.POSType_Id IN " +
                    "(SELECT POSType_Id FROM pos_type_id GROUP BY POSType_Id)  AND tpl.POSW_ID IN (SELECT POSW_ID FROM tblPOSWarehouseByCustomer WHERE Cust_id = (SELECT Cust_id FROM customer_id)) AND Serial_No NOT " +
                    "IN (SELECT Serial_No FROM tblPOSWarehouseInventoryItems_E) UNION ALL SELECT Serial_No FROM tblPOS tp INNER JOIN tblPOSLocation tpl ON tp.POS_Id = tpl.POS_Id WHERE tpl.Ol_id IN " +
                    "(SELECT OL_Id FROM tblOutlets WHERE Cust_id = (SELECT Cust_id FROM customer_id)) AND tp.POSType_Id IN (SELECT POSType_Id FROM pos_type_id GROUP BY POSType_Id) AND Serial_No NOT IN (SELECT Serial_No FROM tblPOSWarehouseInventoryItems_E) ORDER BY Serial_No";

    /**
     * Same shape as the group query above, but it matches a single POS type, with [TYPE_ID] filled
     * in both halves of the UNION ALL.
     */
    private static final String GET_SERIAL_NO_BY_TYPE_ID_SQL =
            "WITH customer_id AS (SELECT Cust_id FROM tblPOSWarehouseByCustomer WHERE POSW_ID = '[WAREHOUSE_ID]') SELECT Serial_No FROM tblPOS tp INNER JOIN tblPOSLocation tpl ON tp.POS_Id = tpl.POS_Id " +
                    " WHERE tp.POSType_Id = '[TYPE_ID]' AND tpl.POSW_ID IN " +
                    " (SELECT POSW_ID FROM tblPOSWarehouseByCustomer WHERE Cust_id = (SELECT Cust_id FROM customer_id)) AND Serial_No NOT " +
                    "IN (SELECT Serial_No FROM tblPOSWarehouseInventoryItems_E) UNION ALL SELECT Serial_No FROM tblPOS tp INNER JOIN tblPOSLocation tpl ON tp.POS_Id = tpl.POS_Id WHERE tpl.Ol_id IN " +
                    "(SELECT OL_Id FROM tblOutlets WHERE Cust_id = (SELECT Cust_id FROM customer_id)) AND tp.POSType_Id = '[TYPE_ID]' AND Serial_No NOT IN (SELECT Serial_No FROM tblPOSWarehouseInventoryItems_E) ORDER BY Serial_No";

    /**
     * Option lists for the list filter UI. The columns are aliased to FilterIntId, FilterValue and
     * FilterStringId because ListItemValueModel is built from those names.
     */
    public static class DbFilters {
        /**
         * Reads the static mPOSCategoryMode, so it lists the right categories only after
         * getEquipmentList has set that field. The empty condition keeps concurrent brands in the
         * list, unlike getBrandList.
         */
        public static List<ListItemValueModel> getBrands() {
            final String SELECTION = "(brands.POSBrand_Id) FilterIntId, (brands.POSBrand_Name) FilterValue, ('') FilterStringId ";

            String condition = "";

            String selectAllBrandsSqlCmd = GET_BRANDS_SQL
                    .replace("[selection]", SELECTION)
                    .replace("[new_equipment_condition]", condition)
                    .replace("[POS_CATEGORY_ID]", mPOSCategoryMode != 100 ? String.valueOf(mPOSCategoryMode) : "1, 2");

            return FiltersDao.get().getListItemValueModels(selectAllBrandsSqlCmd).asList(ListItemValueModel::new);
        }

        /**
         * The labels come from localized resources and are embedded in quoted SQL literals, so
         * each passes through escapeLiteral: a label containing an apostrophe would otherwise end
         * the literal early.
         */
        public static List<ListItemValueModel> getInventoryStatuses() {
            Resources resources = SalesWorksApplication.getContext().getResources();

            String getInventoryStatusesSqlCmd = GET_INVENTORY_STATUSES_SQL
                    .replace("[UNCHECKED]", escapeLiteral(resources.getString(R.string.label_pos_uncheked)))
                    .replace("[ABSENT]", escapeLiteral(resources.getString(R.string.label_pos_absent)))
                    .replace("[PRESENT]", escapeLiteral(resources.getString(R.string.label_pos_present)))
                    .replace("[RESULT_UNABLE_TO_SCAN]", escapeLiteral(resources.getString(R.string.label_pos_unable_to_scan)))
                    .replace("[EDIT]", escapeLiteral(resources.getString(R.string.label_pos_changed)))
                    .replace("[NEW]", escapeLiteral(resources.getString(R.string.label_pos_added)));


            return FiltersDao.get().getListItemValueModels(getInventoryStatusesSqlCmd).asList(ListItemValueModel::new);
        }
    }

    /**
     * Holds the fully built equipment list SQL. getItems and getItem run it again on every call,
     * so results follow the database, and update must be called again to change the warehouse or
     * the filters.
     */
    public static class DbPosListCmd {
        private String mSqlCmd;

        /**
         * The constructor writes the outer class's static fields, not instance fields. The last
         * DbPosListCmd created therefore decides the session, review mode and category mode that
         * every static query in the class uses.
         */
        private DbPosListCmd(String warehouseId, String sessionId, boolean isReviewMode, int posCategoryMode, ListStateHolder filterParams) {
            mIsReviewMode = isReviewMode;
            mSessionId = sessionId;
            mPOSCategoryMode = posCategoryMode;
            update(warehouseId, filterParams);
        }

        public List<InventorizationModel> getItems() {
            return InventorizationDao.get().getInventorizationModels(mSqlCmd);
        }

        /**
         * The argument is compared with p.POS_ID, not used as a row index. For 57 the marker
         * becomes " p.POS_ID =57 AND ", which leads the WHERE clause and narrows the result to
         * that POS. New items, whose POS_ID is NULL, never match.
         */
        public InventorizationModel getItem(int position) {
            String singleProductFilter = " p.POS_ID =" + position + " AND ";
            return InventorizationDao.get().getInventorizationModel(mSqlCmd.replace("/*[singleProductFilter]*/", singleProductFilter));
        }
    
        /**
         * Rebuilds mSqlCmd from sGET_POS_LIST. Without filter parameters the list is sorted by
         * localized POS name with no filter or search. The [FILTER] slot follows a complete
         * condition, so each piece appended to filter must begin with AND.
         */
        public void update(String warehouseId, ListStateHolder filterParams) {
            String order_by = " ORDER BY POS_Name COLLATE LOCALIZED ASC ";
            String filter = "";
            String search = "";
    
            if (filterParams != null) {
                if (!TextUtils.isEmpty(filterParams.mSortString)) {
                    // The sort string is inserted as raw SQL after ORDER BY, so it must name
                    // columns or aliases of the list query, such as POS_Name.
                    order_by = (" ORDER BY " + filterParams.mSortString);
                }
                filter = getFilterExpression(filterParams);
                if (!TextUtils.isEmpty(filterParams.mSearchQuery)) {
                    // The search looks at name, group, brand, type, serial and scan code. The
                    // brand expression prefers the brand recorded on the inventory item over the
                    // POS's own brand, just as the SELECT does.
                    search = Utils.genSearchStr(
                            new String[]{
                                    "p.POS_Name",
                                    "g.POSGroup_Name",
                                    "ifnull(bi.POSBrand_Name, bp.POSBrand_Name)",
                                    "t.POSType_Name",
                                    "p.Serial_No",
                                    "p.PosScanCode"},
                            filterParams.mSearchQuery);
                }
            }
            // The incomplete filter refers to i and ip, which the list query provides through its
            // left joins of the inventory item and its period.
            if (filterParams != null && filterParams.mIncompleteFilterSelected) {
                filter += sINCOMPLETE_INVENTORY_FILTER_EXPRESSION;
            }
            // The rules expression is appended as it stands, padded with spaces, after any status
            // and incomplete filters.
            if (filterParams != null && !TextUtils.isEmpty(filterParams.mRulesFilterExpression)) {
                filter += " " + filterParams.mRulesFilterExpression + " ";
            }
    
            // The review flag switches every [POS_WAREHOUSE_INV_ITEMS] placeholder from the
            // working table to the saved table. Category mode 100 expands to "1, 2" and any other
            // value to itself, so mode 2 yields IN (2).
            mSqlCmd = sGET_POS_LIST
                    .replace("[SELECT]", sGET_POS_LIST_SELECT)
                    .replace("[WAREHOUSE]", "'" + escapeLiteral(warehouseId) + "'")
                    .replace("[FOR_POS_CATEGORIES_SELECTION]", "")
                    .replace("[ORDER]", order_by)
                    .replace("[FILTER]", filter)
                    .replace("[SEARCH]", search)
                    .replace("[POS_CATEGORY_MODE]", mPOSCategoryMode != 100 ? String.valueOf(mPOSCategoryMode) : "1, 2")
                    .replace("[SESSION_ID]", escapeLiteral(mSessionId))
                    .replace("[POS_WAREHOUSE_INV_ITEMS]", mIsReviewMode ? "tblPOSWarehouseInventoryItems" : "tblPOSWarehouseInventoryItems_E");
        }

        /**
         * Model takes precedence over type: when both are set, only the POSType filter is added.
         * The value -1 means a field is unset, and -10 means no status filter. For example, model
         * -1, type 7, brand 3 and status 3 build " AND t.POSGroup_id=7 AND p.POSBrand_Id=3 AND
         * (InventoryStatus = 3 OR InventoryStatus = 5) ".
         */
        private String getFilterExpression(ListStateHolder filterParams) {
            String mFilterExpression = "";

            if (filterParams.mModelId != -1) {
                mFilterExpression = " AND p.POSType_id=" + filterParams.mModelId;
            } else if (filterParams.mTypeId != -1) {
                mFilterExpression = " AND t.POSGroup_id=" + filterParams.mTypeId;
            }
            if (filterParams.mBrandId != -1) {
                mFilterExpression += " AND p.POSBrand_Id=" + filterParams.mBrandId;
            }
            if (filterParams.mInventoryStatus != -10) {
                // Choosing RESULT_NEW also matches RESULT_NEW_NEED_CHECK, which has no entry of
                // its own in the status list.
                if (filterParams.mInventoryStatus == RESULT_NEW) {
                    mFilterExpression += " AND (InventoryStatus = " + RESULT_NEW + " OR InventoryStatus = " + RESULT_NEW_NEED_CHECK + ") ";
                } else {
                    // Unchecked items carry InventoryStatus -1 because the SELECT uses
                    // ifnull(i.Result, -1), so RESULT_UNCHECKED matches them here.
                    mFilterExpression += " AND InventoryStatus = " + filterParams.mInventoryStatus;
                }
            }

            return mFilterExpression;
        }
    }

    public static class DbSerialNo {
        /**
         * Both ids are escaped before being placed in quoted literals. A null id throws, because
         * escapeLiteral calls replace on it.
         */
        public static List<String> getListSerialNoByGroupId(String groupId, String warehouseId) {
            String getSerialListSqlCmd = GET_SERIAL_NO_BY_GROUP_ID_SQL
                    .replace("[GROUP_ID]", escapeLiteral(groupId))
                    .replace("[WAREHOUSE_ID]", escapeLiteral(warehouseId));

            return InventorizationDao.get().getListSerialNo(getSerialListSqlCmd);
        }

        public static List<String> getListSerialNoByTypeId(String typeId, String warehouseId) {
            String getSerialListSqlCmd = GET_SERIAL_NO_BY_TYPE_ID_SQL
                    .replace("[TYPE_ID]", escapeLiteral(typeId))
                    .replace("[WAREHOUSE_ID]", escapeLiteral(warehouseId));

            return InventorizationDao.get().getListSerialNo(getSerialListSqlCmd);
        }
    }

    /**
     * Spinner sources. The queries alias their columns to ColumnId and ColumnName for
     * SpinnerItemModel.
     */
    public static class DbSpinners {
        @Deprecated
        public static List<Warehouse> getWarehouses() {
            // GET_WAREHOUSES lists every warehouse that qualifies until the working inventory
            // table has rows; from then on it lists only the warehouse of those rows.
            return InventorizationDao.get().getWarehouses(GET_WAREHOUSES);
        }

        public static List<SpinnerItemModel> getTConditionList() {
            String sqlCmdTechnicalConditionsList = "SELECT ID ColumnId, Name ColumnName FROM tblPOSTechnicalConditions WHERE ForWarehouseInventory=1 ORDER BY Name COLLATE LOCALIZED";
            return SpinnerDao.get().getSpinnerItemModels(sqlCmdTechnicalConditionsList);
        }

        /**
         * Lists equipment groups of the selected categories that have at least one inventoried
         * type. When the warehouse's current period names groups, only those are listed; when it
         * names none, every such group is.
         */
        public static List<SpinnerItemModel> getTypesList(String warehouseId) {
            String sqlCmdTypesList = GET_EQUIPMENT_GROUPS
                    .replace("[posWarehouseId]", escapeLiteral(warehouseId))
                    .replace("[POS_CATEGORY_ID]", mPOSCategoryMode != 100 ? String.valueOf(mPOSCategoryMode) : "1, 2");

            return SpinnerDao.get().getSpinnerItemModels(sqlCmdTypesList);
        }

        /**
         * A null group becomes "-1", which keeps escapeLiteral from failing on null and sends a
         * literal group id of -1 to the types query.
         */
        public static ModelsSqlCmd getModelsList(String groupId) {
            if (groupId == null) {
                groupId = "-1";
            }

            return new ModelsSqlCmd(groupId);
        }

        /**
         * Unlike DbFilters.getBrands, this version excludes concurrent brands by adding the
         * IsConcurrent condition into the [new_equipment_condition] slot.
         */
        public static List<SpinnerItemModel> getBrandList() {
            final String SELECTION = "brands.POSBrand_Id ColumnId, brands.POSBrand_Name ColumnName ";

            String condition = " AND brands.IsConcurrent == 0 ";

            String selectAllBrandsSqlCmd = GET_BRANDS_SQL
                    .replace("[selection]", SELECTION)
                    .replace("[new_equipment_condition]", condition)
                    .replace("[POS_CATEGORY_ID]", mPOSCategoryMode != 100 ? String.valueOf(mPOSCategoryMode) : "1, 2");


            return SpinnerDao.get().getSpinnerItemModels(selectAllBrandsSqlCmd);
        }

        /**
         * Holds the types query for one group so a spinner can reload it. update swaps the group,
         * and getItems runs the stored SQL again on each call.
         */
        public static class ModelsSqlCmd {
            private String mSqlCmd;

            private ModelsSqlCmd(String groupId) {
                update(groupId);
            }

            public List<SpinnerItemModel> getItems() {
                return SpinnerDao.get().getSpinnerItemModels(mSqlCmd);
            }

            public void update(String groupId) {
                mSqlCmd = GET_EQUIPMENT_TYPES
                        .replace("[groupId]", escapeLiteral(groupId));
            }
        }
    }

    /**
     * One row of the unchecked-equipment summary: a category name, how many POS in it still have
     * no result, and whether the session may still be continued.
     */
    public static class PosCategoriesWithNoStatusModel implements Serializable {
        @Column(name = "CategoryName")
        public String mCategoryName;
        @Column(name = "PosQuantity")
        public int mPosQuantity;
        @Column(name = "canContinueTomorrow")
        public boolean mCanContinueTomorrow;

        public PosCategoriesWithNoStatusModel() {
        }

        private PosCategoriesWithNoStatusModel(Cursor cursor) {
            mCategoryName = cursor.getString(cursor.getColumnIndex("CategoryName"));
            mPosQuantity = cursor.getInt(cursor.getColumnIndex("PosQuantity"));
            // Any stored value other than 1 maps to false.
            mCanContinueTomorrow = (cursor.getInt(cursor.getColumnIndex("canContinueTomorrow")) == 1);
        }
    }

    /**
     * Result codes stored in the Result column. RESULT_UNCHECKED is not stored; it is what the
     * list query reports when no result exists.
     */
    public static final short RESULT_UNABLE_TO_SCAN = 4;
    public static final short RESULT_ABSENT = 0;
    public static final short RESULT_PRESENT = 1;
    public static final short RESULT_EDIT = 2;
    public static final short RESULT_NEW = 3;
    public static final short RESULT_NEW_NEED_CHECK = 5;
    public static final short RESULT_UNCHECKED = -1;

    /**
     * Category mode shared by every query builder. 100 means categories 1 and 2; it is set only in
     * the DbPosListCmd constructor.
     */
    private static int mPOSCategoryMode;

    /**
     * Built while the class initializes, so the CountDaysSession option is read once, at that
     * point. canContinueTomorrow compares today with the session's BeginDate plus that many days.
     * With 3 days and a BeginDate on the 10th it is true through the 12th and false from the 13th.
     */
    private static final String sGET_POS_WITH_NO_STATUS_SELECTION ="SELECT c.POSCategory_name CategoryName, count(g.PosCategory_ID) PosQuantity, "
                                        +"date('now', 'localtime') < (SELECT date(BeginDate, 'localtime', '+"+getWarehouseSessionEditAvailableDaysCount()+" days') data "
                                        + "FROM tblEventExecutionSessionH_E "
                                        + "WHERE SessionId = '[SESSION_ID]') canContinueTomorrow ";

    /**
     * Lists brands used by at least one POS whose type's group is in the [POS_CATEGORY_ID] list,
     * excluding brand -1. [selection] sets the column aliases, and [new_equipment_condition] can
     * narrow the outer brand set.
     */
    private static final String GET_BRANDS_SQL =
            "SELECT [selection]"
                    + "FROM tblPOSBrands brands "
                    + "WHERE brands.POSBrand_Id !=-1 "
                    + "AND brands.POSBrand_Id IN ( "
                    + "SELECT DISTINCT pos.POSBrand_Id "
                    + "FROM tblPOS pos "
                    + "WHERE pos.POSType_Id IN ( "
                    + "SELECT type.POSType_Id "
                    + "FROM tblPOSTypes type "
                    + "WHERE type.POSGroup_Id IN ( "
                    + "SELECT groups.POSGroup_Id "
                    + "FROM tblPOSGroups groups "
                    + "WHERE groups.POSCategory_Id IN ([POS_CATEGORY_ID]) ) ) ) "
                    + "[new_equipment_condition] "
                    + "ORDER BY brands.POSBrand_Name COLLATE LOCALIZED";

    /**
     * The groups CTE holds the groups tied to the latest current period of the warehouse.
     * gc.gcount=0 lets every group through when that period names none.
     */
    private static final String GET_EQUIPMENT_GROUPS =
            "WITH groups AS (SELECT ig.POSGroup_Id "
                    + "FROM (SELECT ip.InvPeriodId FROM tblPOSInventoryPeriodByWarehouse iw, tblPOSInventoryPeriods ip "
                    + "WHERE iw.POSW_ID='[posWarehouseId]' AND iw.InvPeriodId=ip.InvPeriodId AND ip.Destination=1 AND date('now', 'localtime') "
                    + "BETWEEN date(ip.StartInventPeriod) AND date(ip.EndInventPeriod) ORDER BY ip.dlm DESC LIMIT 1) p, "
                    + "tblPOSInventoryPeriodByGroup ig "
                    + "WHERE p.InvPeriodId=ig.InvPeriodId) "
                    + "SELECT pg.POSGroup_Id ColumnId,pg.POSGroup_Name ColumnName FROM tblPOSGroups pg, (SELECT count(*) gcount FROM groups) gc "
                    + "LEFT JOIN groups g ON g.POSGroup_Id=pg.POSGroup_Id WHERE pg.POSGroup_Id!=0 "
                    + "AND (gc.gcount=0 OR g.POSGroup_Id IS NOT NULL) AND EXISTS(SELECT 1 FROM tblPOSTypes t WHERE t.POSGroup_Id=pg.POSGroup_Id AND t.IsInvent!=0) "
                    + "AND pg.POSCategory_Id IN ([POS_CATEGORY_ID]) "
                    + "ORDER BY pg.POSGroup_Name COLLATE LOCALIZED";
    private static final String GET_EQUIPMENT_TYPES =
            "SELECT POSType_Id ColumnId,POSType_Name ColumnName "
                    + "FROM tblPOSTypes WHERE POSGroup_Id='[groupId]' AND IsInvent=1 "
                    + "AND IsConcurrent=0 ORDER BY ColumnName COLLATE LOCALIZED";
    /**
     * The ifnull term compares each warehouse with the warehouse of the first working inventory
     * row, or with itself when that table is empty.
     */
    private static final String GET_WAREHOUSES =
            "SELECT DISTINCT w.POSW_ID ColumnId,w.Name ColumnName "
                    + "FROM tblPOSWarehousesByOrganizationalStructure s, tblMobileModuleUser u, tblPOSWarehouses w, "
                    + "tblPOSInventoryPeriodByWarehouse pw, tblPOSInventoryPeriods p "
                    + "WHERE s.OrgStructureID=u.OrgStructureID AND s.POSW_ID=w.POSW_ID "
                    + "AND w.POSW_ID=pw.POSW_ID AND pw.InvPeriodId=p.InvPeriodId AND p.Destination=1 AND date('now', 'localtime') "
                    + "BETWEEN date(p.StartInventPeriod) AND date(p.EndInventPeriod) "
                    + "AND ifnull((SELECT POSW_ID FROM tblPOSWarehouseInventoryItems_E LIMIT 1),w.POSW_ID)=w.POSW_ID "
                    + "ORDER BY ColumnName COLLATE LOCALIZED";

    /**
     * Builds a fixed status list from the RESULT constants, with -1 for unchecked, and sorts it by
     * the localized label.
     */
    private static final String GET_INVENTORY_STATUSES_SQL = "SELECT -1 FilterIntId, '[UNCHECKED]' FilterValue, '' FilterStringId "
            + "UNION ALL SELECT " + RESULT_UNABLE_TO_SCAN + ", '[RESULT_UNABLE_TO_SCAN]', '' "
            + "UNION ALL SELECT " + RESULT_ABSENT + ", '[ABSENT]', '' "
            + "UNION ALL SELECT " + RESULT_PRESENT + ", '[PRESENT]', '' "
            + "UNION ALL SELECT " + RESULT_EDIT + ", '[EDIT]', '' "
            + "UNION ALL SELECT " + RESULT_NEW + ", '[NEW]', '' "
            + "ORDER BY FilterValue COLLATE LOCALIZED";

    // region SQL commands for savings/canceling
    private static final String sCANCEL_DATA[] = {"DELETE FROM tblPOS_E",
            "DELETE FROM tblPOSWarehouseInventoryItems_E"};
    /**
     * The order matters: the saved POS rows that have edited copies, and the saved items of the
     * current session, are deleted first, so the inserts that follow do not duplicate them. While
     * copying items, -1 in TechnicalConditionID and AbsentReason is stored as NULL.
     */
    private static final String sSAVE_DATA[] = {"DELETE FROM tblPOS WHERE pos_id IN(SELECT pos_id FROM tblPOS_E)",
            "DELETE FROM tblPOSWarehouseInventoryItems WHERE SessionId=(SELECT SessionId FROM tblEventExecutionSessionH_E LIMIT 1)",
            "INSERT INTO tblPOS (POS_Id, ScanCode, LastDateOfConfirmation, POSType_Id, POS_Name, POSBrand_Id, IsInvent, Serial_No, " +
                    "Invent_No, YearProduction, IsConcurrent,TechnicalCondition, ReservationDate, RecoveryDate, ManufacturerId, Project, Comment, NFC_Code, "+
                    "AllowMobileInstall, AllowMobileRemove,AllowMobileOrder, AllowMobileConfirmation, ActivityTypes, Status, SyncStatus, SyncSessNo) " +
                    "SELECT POS_Id, ScanCode, LastDateOfConfirmation, POSType_Id, POS_Name, POSBrand_Id, IsInvent, Serial_No, " +
                    "Invent_No, YearProduction, IsConcurrent,TechnicalCondition, ReservationDate, RecoveryDate, ManufacturerId, Project, Comment, NFC_Code, " +
                    "AllowMobileInstall, AllowMobileRemove,AllowMobileOrder, AllowMobileConfirmation, ActivityTypes, Status, SyncStatus, SyncSessNo FROM tblPOS_E",
            "INSERT INTO tblPOSWarehouseInventoryItems (WI_ID,InventoryDate,POS_ID,POSType_ID,POSBrand_ID,POSW_ID,InvPeriodId,OrgStructureID,SessionId,TechnicalConditionID,Result," +
                    "AbsentReason,Serial_No,YearProduction,Status,DLM,Comment,IsSidesOK,AreScreenAndBrandOK,IsBottomGridOnFront,AreDoorsOK,ShelvesAmmount," +
                    "AreShelvesOK,ShelveHoldersAmmount,IsClean,IsPackedIsMarked,IsCasingOK,HasPump,HasBeerContour,NoBathDefects,HasCompressor,ScanCode,BT_Code) " +
                    "SELECT WI_ID,InventoryDate,POS_ID,POSType_ID,POSBrand_ID,POSW_ID,InvPeriodId,OrgStructureID,SessionId," +
                    "nullif(TechnicalConditionID, -1), Result,nullif(AbsentReason, -1),Serial_No,YearProduction,Status,DLM," +
                    "Comment,IsSidesOK,AreScreenAndBrandOK,IsBottomGridOnFront,AreDoorsOK,ShelvesAmmount," +
                    "AreShelvesOK,ShelveHoldersAmmount,IsClean,IsPackedIsMarked,IsCasingOK,HasPump,HasBeerContour,NoBathDefects," +
                    "HasCompressor,ScanCode,BT_Code FROM tblPOSWarehouseInventoryItems_E"};

    /**
     * Reads the CountDaysSession user option.
     */
    private static int getWarehouseSessionEditAvailableDaysCount() {
        return MainDbProvider.queryForInt("SELECT value FROM tblMobileModuleUserOptions WHERE code = 'CountDaysSession'");
    }

    /**
     * Doubles single quotes so a value can sit inside a '...' SQL literal, turning O'Neil into
     * O''Neil. The value must not be null, and callers add the surrounding quotes themselves.
     */
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * Clears both working tables through sCANCEL_DATA, then copies the saved items of the current
     * session back into the working table, turning an AbsentReason of -1 into NULL.
     * TechnicalConditionID is copied unchanged.
     */
    private static final String[] sSTART_EDIT_DATA = {sCANCEL_DATA[0],
            sCANCEL_DATA[1],
            "INSERT INTO tblPOSWarehouseInventoryItems_E (WI_ID,InventoryDate,POS_ID,POSType_ID,POSBrand_ID,POSW_ID,InvPeriodId,OrgStructureID," +
                    "SessionId,TechnicalConditionID,Result,AbsentReason,Serial_No,YearProduction,Status," +
                    "DLM,Comment,IsSidesOK,AreScreenAndBrandOK,IsBottomGridOnFront,AreDoorsOK,ShelvesAmmount," +
                    "AreShelvesOK,ShelveHoldersAmmount,IsClean,IsPackedIsMarked,IsCasingOK,HasPump,HasBeerContour," +
                    "NoBathDefects,HasCompressor,ScanCode,BT_Code) " +
                    "SELECT WI_ID,InventoryDate,POS_ID,POSType_ID,POSBrand_ID,POSW_ID,InvPeriodId," +
                    "OrgStructureID,SessionId, TechnicalConditionID,Result,nullif(AbsentReason, -1)," +
                    "Serial_No,YearProduction,Status,DLM," +
                    "Comment,IsSidesOK,AreScreenAndBrandOK,IsBottomGridOnFront,AreDoorsOK,ShelvesAmmount," +
                    "AreShelvesOK,ShelveHoldersAmmount,IsClean,IsPackedIsMarked,IsCasingOK,HasPump,HasBeerContour," +
                    "NoBathDefects,HasCompressor,ScanCode,BT_Code " +
                    "FROM tblPOSWarehouseInventoryItems WHERE SessionId=(SELECT SessionId FROM tblEventExecutionSessionH_E LIMIT 1)"};
    //endregion

    // region regular sql queries for inventorization
    private static final String sGET_BLE_POS_LIST = "SELECT '[recognized]' Name,0 Type "
            + "WHERE EXISTS (SELECT 1 FROM tblPOSWarehouseInventoryItems_E pe "
            + "WHERE pe.BT_Code IS NOT NULL AND pe.TechnicalConditionID = -1 AND pe.Result <> 0) "
            + "UNION ALL "
            + "SELECT i.POS_Name Name, 1 Type "
            + "FROM tblPOSWarehouseInventoryItems_E e "
            + "INNER JOIN ( "
            + "SELECT p.POS_Name, p.POS_Id FROM tblPOS_E p LEFT JOIN tblPOS ee ON ee.POS_Id = p.POS_Id "
            + "UNION ALL "
            + "SELECT p.POS_Name, p.POS_Id FROM tblPOS p LEFT JOIN tblPOS_E ee ON ee.POS_Id = p.POS_Id WHERE ee.POS_Id IS NULL "
            + ")i "
            + "ON i.POS_ID = e.POS_ID "
            + "WHERE e.BT_Code IS NOT NULL ";

    /**
     * Columns of the equipment list. Values recorded on the inventory item win over the POS's own
     * values through ifnull, while the Initial columns keep the POS values. QRIconMode is 0 when
     * neither scan code is set, 1 when only the expected code is set, 2 when both match, and 3
     * otherwise. BTIconMode compares the NFC code and the BT code the same way. hasContent is true
     * when the content join found the item.
     */
    public final static String sGET_POS_LIST_SELECT =
            " SELECT  i.WI_ID WI_ID,i.InventoryDate InventoryDate,p.POS_ID POS_Id,i.POSW_ID POSW_ID,i.InvPeriodId InvPeriodId,"
                    + "i.OrgStructureID OrgStructureID,i.SessionId SessionId,ifnull(i.TechnicalConditionID, -1) TechnicalConditionID,"
                    + "ifnull(i.Result, -1) InventoryStatus,ifnull(i.AbsentReason, -1) AbsentReason,i.Status Status,i.DLM DLM,"
                    + "ifnull(i.Serial_No,p.Serial_No) Serial_No,"
                    + "i.Comment Comment,i.IsSidesOK IsSidesOK,"
                    + "i.AreScreenAndBrandOK AreScreenAndBrandOK,i.IsBottomGridOnFront IsBottomGridOnFront,i.AreDoorsOK AreDoorsOK,"
                    + "i.ShelvesAmmount ShelvesAmmount,i.AreShelvesOK AreShelvesOK,i.ShelveHoldersAmmount ShelveHoldersAmmount,"
                    + "i.IsClean IsClean,i.IsPackedIsMarked IsPackedIsMarked,i.IsCasingOK IsCasingOK,i.HasPump HasPump,"
                    + "i.HasBeerContour HasBeerContour,i.NoBathDefects NoBathDefects,i.HasCompressor HasCompressor,p.POS_Name POS_Name,"
                    + "p.PosScanCode PosScanCode,i.ScanCode ScanCode,i.BT_Code BT_Code,p.NFC_Code NFC_Code," +
                    "ifnull(i.YearProduction,p.YearProduction) YearProduction," +
                    "p.YearProduction InitialYearProduction," +
                    "p.RecoveryDate RecoveryDate," +
                    "ifnull(i.TechnicalConditionID, p.TechnicalCondition) TechnicalCond," +
                    "tgl.LValue TechCondValue," +
                    "g.POSGroup_Id POSGroup_Id," +
                    "g.POSGroup_Name POSGroup_Name,p.POSType_ID POSType_ID," +
                    "t.POSType_Name POSType_Name,ifnull(i.POSBrand_ID,p.POSBrand_ID) POSBrand_ID,p.POSBrand_ID InitialPOSBrand_ID," +
                    "ifnull(bi.POSBrand_Name, bp.POSBrand_Name) POSBrand_Name,CASE WHEN nullif(p.PosScanCode,'') IS NULL AND nullif(i.ScanCode, '') IS NULL THEN 0 " +
                    "WHEN nullif(p.PosScanCode,'') IS NOT NULL AND nullif(i.ScanCode, '') IS NULL THEN 1 " +
                    "WHEN p.PosScanCode=i.ScanCode THEN 2 " +
                    "ELSE 3 END QRIconMode,0 BTIconMode,CASE WHEN nullif(p.NFC_Code,'') IS NULL AND i.BT_Code IS NULL THEN 0 WHEN nullif(p.NFC_Code,'') IS NOT NULL AND i.BT_Code IS NULL THEN 1 ELSE 2 END BTIconMode," +
                    "co.EntityId IS NOT NULL hasContent";

    /**
     * The CTEs take the latest current period of the warehouse, the types of its groups, and its
     * allowed technical conditions, or all conditions when it lists none. The p union holds edited
     * POS from tblPOS_E, unedited POS located at the warehouse, POS located elsewhere but
     * inventoried here, and new items without a POS id. fakeId is text, so it can match either an
     * item's POS_ID or its WI_ID. [WAREHOUSE] must be a complete SQL value, either a quoted id or
     * a subquery.
     */
    public final static String sGET_POS_LIST = "WITH " +
            "inventoryPeriod AS (SELECT ip.InvPeriodId FROM tblPOSInventoryPeriodByWarehouse iw, tblPOSInventoryPeriods ip "
            + "WHERE iw.POSW_ID=[WAREHOUSE] AND iw.InvPeriodId=ip.InvPeriodId AND ip.Destination=1 AND date('now', 'localtime') "
            + "BETWEEN date(ip.StartInventPeriod) AND date(ip.EndInventPeriod) ORDER BY ip.dlm DESC LIMIT 1)," +
            "typeScope AS (SELECT t.POSType_Id FROM inventoryPeriod p, tblPOSInventoryPeriodByGroup ig, tblPOSTypes t "
            + "WHERE p.InvPeriodId=ig.InvPeriodId AND ig.POSGroup_Id=t.POSGroup_Id)," +
            "techConditions AS (SELECT c.TechnicalConditionID TechnicalCondition FROM tblPOSInventoryPeriodsByTechnicalCondition c, inventoryPeriod p "
            + "WHERE c.InvPeriodId=p.InvPeriodId UNION ALL SELECT id FROM tblPOSTechnicalConditions "
            + "WHERE NOT EXISTS(SELECT 1 FROM tblPOSInventoryPeriodsByTechnicalCondition c, inventoryPeriod p WHERE c.InvPeriodId=p.InvPeriodId))" +
            " [SELECT] " +
            " FROM (SELECT cast(POS_id as text) fakeId, POS_id, POS_Name, ScanCode PosScanCode, NFC_Code," +
            " YearProduction, RecoveryDate, POSType_Id, POSBrand_Id, Serial_No, TechnicalCondition FROM tblPOS_E UNION ALL" +
            " SELECT cast(p.POS_id as text), p.POS_id, p.POS_Name, p.ScanCode, p.NFC_Code, p.YearProduction," +
            " p.RecoveryDate, p.POSType_Id, p.POSBrand_Id, p.Serial_No, p.TechnicalCondition FROM tblPOSLocation l" +
            " INNER JOIN tblPOS p ON p.POS_id=l.POS_id AND p.IsInvent INNER JOIN techConditions tc ON p.TechnicalCondition=tc.TechnicalCondition" +
            " LEFT JOIN tblPOS_E e ON e.POS_id=l.POS_id" + " LEFT JOIN typeScope ts ON ts.POSType_ID=p.POSType_ID" +
            " WHERE l.POSW_ID=[WAREHOUSE] AND e.POS_id IS NULL AND (NOT EXISTS(SELECT 1 FROM typeScope) OR p.POSType_ID=ts.POSType_ID)" +
            " UNION ALL" +
            " SELECT cast(p.POS_id as text), p.POS_id, p.POS_Name, p.ScanCode, p.NFC_Code, p.YearProduction, p.RecoveryDate," +
            " p.POSType_Id, p.POSBrand_Id, p.Serial_No, p.TechnicalCondition FROM tblPOSLocation l" +
            " INNER JOIN tblPOS p ON p.POS_id=l.POS_id AND p.IsInvent" +
            " INNER JOIN [POS_WAREHOUSE_INV_ITEMS] i ON l.POS_id=i.POS_id" +
            " INNER JOIN techConditions tc ON p.TechnicalCondition=tc.TechnicalCondition" +
            " LEFT JOIN tblPOS_E e ON e.POS_id=l.POS_id" +
            " LEFT JOIN typeScope ts ON ts.POSType_ID=p.POSType_ID" +
            " WHERE i.POSW_ID=[WAREHOUSE] AND l.POSW_ID!=[WAREHOUSE] AND e.POS_id IS NULL AND (NOT EXISTS(SELECT 1 FROM typeScope) OR p.POSType_ID=ts.POSType_ID)" +
            " UNION ALL" +
            " SELECT WI_ID, null POS_id, '' POS_Name, ScanCode, null NFC_Code," +
            " YearProduction, NULL RecoveryDate," +
            " POSType_Id, POSBrand_Id, Serial_No, ifnull(TechnicalConditionID, -1)" +
            " FROM [POS_WAREHOUSE_INV_ITEMS] WHERE POS_id IS NULL)" +
            " p, tblPOSTypes t, tblPOSGroups g [FOR_POS_CATEGORIES_SELECTION]" +
            "INNER JOIN tblPOSBrands bp on bp.POSBrand_Id=p.POSBrand_ID" +

            " LEFT JOIN [POS_WAREHOUSE_INV_ITEMS] i ON p.fakeId=i.pos_id OR p.fakeId=i.WI_ID" +
            " LEFT JOIN tblPOSBrands bi on bi.POSBrand_Id=i.POSBrand_ID" +
            " LEFT JOIN tblGlobalLookup tgl ON tgl.TableName = 'pos.tblPOS'" +
            " AND tgl.FieldName = 'TechnicalCondition' AND tgl.LKey = ifnull(i.TechnicalConditionID, p.TechnicalCondition)" +
            " LEFT JOIN tblPOSInventoryPeriods ip ON i.InvPeriodId=ip.InvPeriodId" +
            " LEFT JOIN (SELECT EntityId FROM (" +
            "SELECT e.EntityId FROM tblContentByEntity_E e, tblContentFiles_E f, tblContent_E c " +
            "WHERE e.EntityTypeID=27 AND e.ContentID=f.ContentID AND e.ContentID=c.ContentID AND e.Status=2 AND f.Status=2 AND c.Status=2 " +
            "UNION ALL SELECT e.EntityId FROM tblContentByEntity e, tblContentFiles f, tblContent c " +
            "WHERE e.EntityTypeID=27 AND e.ContentID=f.ContentID AND e.ContentID=c.ContentID AND e.Status=2 AND f.Status=2 AND c.Status=2) " +
            "GROUP BY EntityId) co ON co.EntityId=i.WI_ID" +
            " WHERE /*[singleProductFilter]*/ p.POSType_ID=t.POSType_ID AND t.POSGroup_Id!=0" +
            " AND t.POSGroup_Id=g.POSGroup_Id AND g.POSCategory_Id IN ([POS_CATEGORY_MODE])" +
            " AND (SessionId = '[SESSION_ID]' OR SessionId IS NULL) [FILTER] [SEARCH] [ORDER]";

    /**
     * Searches the edited POS, the new items that have no POS id, and the POS located at the
     * warehouse. isScanCodeFound treats any match as found.
     */
    private static final String SQL_CHECK_SCANCODE_PRESENCE = "SELECT 1 FROM tblPOS_E WHERE ScanCode='[SCAN_CODE]' " +
            "UNION ALL SELECT 1 FROM tblPOSWarehouseInventoryItems_E WHERE ScanCode='[SCAN_CODE]' AND POS_ID is null " +
            "UNION ALL SELECT 1 FROM tblPOS p, tblPOSLocation l WHERE p.ScanCode='[SCAN_CODE]' AND l.POS_ID=p.POS_ID AND l.POSW_ID ='[WAREHOUSE_ID]'";

    /**
     * Same check without the new-item branch, so codes scanned only onto added items are not
     * counted.
     */
    private static final String SQL_CHECK_SCANCODE_PRESENCE_POS = "SELECT 1 FROM tblPOS_E WHERE ScanCode='[SCAN_CODE]' " +
            "UNION ALL SELECT 1 FROM tblPOS p, tblPOSLocation l WHERE p.ScanCode='[SCAN_CODE]' " +
            "AND l.POS_ID=p.POS_ID AND l.POSW_ID ='[WAREHOUSE_ID]'";

    /**
     * Matches a beacon code against the POS's NFC code; the caller escapes the code before it
     * replaces [BtCode].
     */
    private static final String sBTCODE_FILTER_EXPRESSION = " AND p.NFC_Code='[BtCode]'";
    private static final String sSCANCODE_FILTER_EXPRESSION = " AND p.PosScanCode='[scanCode]'";
    /**
     * Selects working items that have a row but are neither absent (Result 0) nor complete.
     * Complete means a positive condition, a year, a serial, a brand and a type, plus appearance
     * answers. Those answers are not needed when the period has AppearanceEvaluation 0; otherwise
     * groups with AddPOSCharack 0 need nine of them and groups with AddPOSCharack 1 need the other
     * five.
     */
    private static final String sINCOMPLETE_INVENTORY_FILTER_EXPRESSION =
            " AND i.WI_ID IS NOT NULL " +
                    "AND NOT (i.Result=0 " +
                    "OR (i.TechnicalConditionID>0 AND i.YearProduction IS NOT NULL AND i.Serial_No IS NOT NULL AND i.POSBrand_ID>=0 AND i.POSType_ID>=0 " +
                    "AND (ip.AppearanceEvaluation=0 OR (g.AddPOSCharack=0 AND i.IsSidesOK IS NOT NULL AND i.AreScreenAndBrandOK IS NOT NULL " +
                    "AND i.IsBottomGridOnFront IS NOT NULL AND i.AreDoorsOK IS NOT NULL AND i.ShelvesAmmount IS NOT NULL AND i.AreShelvesOK IS NOT NULL " +
                    "AND i.ShelveHoldersAmmount IS NOT NULL AND i.IsClean IS NOT NULL AND i.IsPackedIsMarked IS NOT NULL)" +
                    "OR (g.AddPOSCharack=1 AND i.IsCasingOK IS NOT NULL AND i.HasPump IS NOT NULL AND i.HasBeerContour IS NOT NULL " +
                    "AND i.NoBathDefects IS NOT NULL AND i.HasCompressor IS NOT NULL))))";

    /**
     * Used in place of [SELECT] in sGET_POS_LIST, which turns the list query into a REPLACE that
     * writes each selected POS with Result 0 and cleared condition fields. Each row gets a new
     * WI_ID and the current time, and keeps the serial, year, brand, scan and BT codes already on
     * the item.
     */
    private static final String sSET_ALL_POS_WITH_NO_STATUS_REPLACE_SELECTION = "REPLACE INTO tblPOSWarehouseInventoryItems_E (WI_ID,InventoryDate,POS_ID,POSType_ID,POSBrand_ID,POSW_ID,InvPeriodId,OrgStructureID,SessionId,TechnicalConditionID,Result," +
            " AbsentReason,Serial_No,YearProduction,Status,DLM,Comment,IsSidesOK,AreScreenAndBrandOK,IsBottomGridOnFront,AreDoorsOK,ShelvesAmmount," +
            " AreShelvesOK,ShelveHoldersAmmount,IsClean,IsPackedIsMarked,IsCasingOK,HasPump,HasBeerContour,NoBathDefects,HasCompressor,ScanCode,BT_Code) " +
            "SELECT UUID() WI_ID, julianday('now','localtime'), p.POS_ID POS_Id, p.POSType_ID POSType_ID, ifnull( i.POSBrand_ID, p.POSBrand_ID ) POSBrand_ID, [WAREHOUSE] POSW_ID, " +
            "(SELECT p.InvPeriodId FROM tblPOSInventoryPeriodByWarehouse w, tblPOSInventoryPeriods p WHERE w.POSW_ID=[WAREHOUSE] AND w.InvPeriodId=p.InvPeriodId AND p.Destination=1 LIMIT 1) InvPeriodId, " +
            "(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1) OrgStructureID, '[SESSION_ID]' SessionId, NULL TechnicalConditionID, 0 InventoryStatus, NULL AbsentReason, " +
            "ifnull(i.Serial_No, p.Serial_No) Serial_No, ifnull( i.YearProduction, p.YearProduction ) YearProduction, i.Status Status, julianday('now','localtime'), i.Comment Comment, " +
            "NULL IsSidesOK, NULL AreScreenAndBrandOK, NULL IsBottomGridOnFront, NULL AreDoorsOK, NULL ShelvesAmmount, NULL AreShelvesOK, NULL ShelveHoldersAmmount, NULL IsClean, " +
            "NULL IsPackedIsMarked, NULL IsCasingOK, NULL HasPump, NULL HasBeerContour, NULL NoBathDefects, NULL HasCompressor, i.ScanCode ScanCode, i.BT_Code BT_Code ";

    private static final String sDELETE_INVENTORY_ITEM = "DELETE FROM tblPOSWarehouseInventoryItems_E " +
            "WHERE WI_ID='[invId]'";

    /**
     * The ? values form a one-row derived table i. The left join to an existing working row, by
     * WI_ID or by POS_ID, reuses that row's WI_ID, serial and BT code, so saving the same POS
     * again keeps its id. Status is always written as 2 and AbsentReason as NULL. The period, org
     * structure and session are looked up rather than passed in.
     */
    private final static String sSET_INVENTORY_ITEM = "REPLACE INTO tblPOSWarehouseInventoryItems_E (WI_ID,InventoryDate,POS_ID,POSType_ID,POSBrand_ID,POSW_ID,InvPeriodId,OrgStructureID,SessionId,TechnicalConditionID,Result," +
            "AbsentReason,Serial_No,YearProduction,Status,DLM,Comment,IsSidesOK,AreScreenAndBrandOK,IsBottomGridOnFront,AreDoorsOK,ShelvesAmmount," +
            "AreShelvesOK,ShelveHoldersAmmount,IsClean,IsPackedIsMarked,IsCasingOK,HasPump,HasBeerContour,NoBathDefects,HasCompressor,ScanCode,BT_Code) " +
            "SELECT ifnull(e.WI_ID,i.WI_ID),julianday('now','localtime'),i.POS_ID,i.POSType_ID,i.POSBrand_ID,i.POSW_ID," +
            " (SELECT p.InvPeriodId FROM tblPOSInventoryPeriodByWarehouse w, tblPOSInventoryPeriods p WHERE w.POSW_ID=i.POSW_ID AND w.InvPeriodId=p.InvPeriodId AND p.Destination=1 AND date('now', 'localtime') BETWEEN date(p.StartInventPeriod) AND date(p.EndInventPeriod) ORDER BY p.DLM DESC LIMIT 1)," +
            "(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1)," +
            "(SELECT SessionId FROM tblEventExecutionSessionH_E LIMIT 1),i.TechnicalConditionID, i.Result,null,ifnull(e.Serial_No,i.Serial_No),i.YearProduction,2" +
            ",julianday('now','localtime'),i.Comment,i.IsSidesOK,i.AreScreenAndBrandOK,i.IsBottomGridOnFront,i.AreDoorsOK,i.ShelvesAmmount,i.AreShelvesOK,i.ShelveHoldersAmmount" +
            ",i.IsClean,i.IsPackedIsMarked,i.IsCasingOK,i.HasPump,i.HasBeerContour,i.NoBathDefects,i.HasCompressor,i.ScanCode,ifnull(e.BT_Code, i.BT_Code)" +
            " FROM (SELECT ? WI_ID,? POS_ID,? POSType_ID,? POSBrand_ID,? POSW_ID,? TechnicalConditionID,? Result,? Serial_No,? YearProduction,? Comment,? IsSidesOK,? AreScreenAndBrandOK," +
            "? IsBottomGridOnFront,? AreDoorsOK,? ShelvesAmmount,? AreShelvesOK,? ShelveHoldersAmmount,? IsClean,? IsPackedIsMarked," +
            "? IsCasingOK,? HasPump,? HasBeerContour,? NoBathDefects,? HasCompressor,? ScanCode, ? BT_Code ) i LEFT JOIN tblPOSWarehouseInventoryItems_E e " +
            "ON i.WI_ID=e.WI_ID OR i.POS_ID=e.POS_ID";

    /**
     * Parameters are bound in order: the scan code first, then the WI_ID.
     */
    private static final String sUPDATE_INVENTORY_ITEM = "UPDATE tblPOSWarehouseInventoryItems_E " +
            "SET ScanCode=? WHERE WI_ID=?";

    /**
     * Entry point for list screens. Creating the command also stores the session, review flag and
     * category mode statically for the other methods.
     */
    public static DbPosListCmd getEquipmentList(String warehouseId, String sessionId, boolean isReviewMode, int posCategoryMode, ListStateHolder filterParams) {
        return new DbPosListCmd(warehouseId, sessionId, isReviewMode, posCategoryMode, filterParams);
    }

    /**
     * A null session id checks for a new session that can start, and any other id checks the saved
     * detail of that session. An empty id is escaped and used as it stands.
     */
    public static boolean isInventorizationActive(String sessionId) {
        String sql = sessionId == null
                ? CHECK_NEW_EVENT_AVAILABILITY_SQL
                : CHECK_REVIEW_EVENT_AVAILABILITY.replace("[id]", escapeLiteral(sessionId));
        return MainDbProvider.queryForLong(sql) != 0;
    }

    public static boolean isInventorizationActive() {
        return isInventorizationActive(null);
    }

    /**
     * True when at least one row comes back for the warehouse.
     */
    public static boolean hasBleBeacons(String warehouseId) {
        String sql = sHAS_BLUETOOTH_DATA;

        sql = sql.replace("[WAREHOUSE]", escapeLiteral(warehouseId));

        return MainDbProvider.queryForLong(sql) > 0;
    }

    public static String getAllowedLengthsForSerial(Integer posTypeId) {
        String sql = "SELECT NULLIF(AllowPOSCharLength,'') AllowPOSCharLength FROM tblPOSTypes WHERE POSType_Id = ?";

        // The type id is bound as a parameter; NULLIF turns an empty setting into NULL.
        return MainDbProvider.queryForString(sql, posTypeId);
    }

    /**
     * Set only by the DbPosListCmd constructor and read by the static list, count, absent-marking
     * and BLE methods.
     */
    private static boolean mIsReviewMode;
    private static String mSessionId;

    public static boolean hasDataForActivity() {
        return isInventorizationActive();
    }

    public static boolean hasReviewDataForActivity(String sessionId) {
        return isInventorizationActive(sessionId);
    }

    /**
     * The model's result must be set, since it is unboxed here. An absent result clears the
     * technical condition and every appearance answer before writing, so an absent item never
     * keeps stale answers. The 26 arguments follow the order of the ? placeholders, and a null
     * scan code is written as an empty string.
     */
    public static void saveTempData(InventorizationModel model) {
        if (model.result.shortValue() == RESULT_ABSENT) {
            model.tConditionId = null;
            model.isSidesOk = null;
            model.areScreenAndBrandOk = null;
            model.isBottomGridOnFront = null;
            model.areDoorsOK = null;
            model.shelvesAmount = null;
            model.areShelvesOK = null;
            model.shelveHoldersAmount = null;
            model.isClean = null;
            model.isPackedIsMarked = null;
            model.isCasingOk = null;
            model.hasPump = null;
            model.hasBeerContour = null;
            model.noBathDefects = null;
            model.hasCompressor = null;
        }
        MainDbProvider.execSQL(sSET_INVENTORY_ITEM,
                model.invId,
                model.posId,
                model.posTypeId,
                model.posBrandId,
                model.posWarehouseId,
                model.tConditionId,
                model.result,
                model.serial,
                model.yearProduction,
                model.comment,
                model.isSidesOk,
                model.areScreenAndBrandOk,
                model.isBottomGridOnFront,
                model.areDoorsOK,
                model.shelvesAmount,
                model.areShelvesOK,
                model.shelveHoldersAmount,
                model.isClean,
                model.isPackedIsMarked,
                model.isCasingOk,
                model.hasPump,
                model.hasBeerContour,
                model.noBathDefects,
                model.hasCompressor,
                model.scanCode == null ? "" : model.scanCode,
                model.btCode);
    }

    /**
     * Returns the same period that sGET_POS_LIST picks in its inventoryPeriod CTE, the latest by
     * DLM among the periods current today.
     */
    public static String getCurrentInvPeriodId(String warehouseId) {
        String sql = GET_CURRENT_INV_PERIOD_ID.replace("[Warehouse_ID]", escapeLiteral(warehouseId));
        return MainDbProvider.queryForString(sql);
    }

    public static String getWarehouseExternalCode(String warehouseId) {
        String sql = GET_WAREHOUSE_EXTERNAL_CODE.replace("[Warehouse_ID]", escapeLiteral(warehouseId));
        return MainDbProvider.queryForString(sql);
    }

    public static String getCurrentWarehouseId() {
        return getCurrentWarehouseId(null);
    }

    /**
     * A null or empty session reads the working session detail, and any other id reads the saved
     * detail of that session.
     */
    public static String getCurrentWarehouseId(String sessionId) {
        String sql = TextUtils.isEmpty(sessionId)
                ? "SELECT ItemId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 4 "
                : "SELECT ItemId FROM tblEventExecutionSessionD WHERE ItemTypeId = 4 AND SessionId = '" + escapeLiteral(sessionId) + "' ";
        return MainDbProvider.queryForString(sql);
    }

    /**
     * The returned value feeds the category mode passed to getEquipmentList; 100 stands for
     * categories 1 and 2.
     */
    public static int getPosCategoryMode() {
        String sql = "SELECT POSCategoryMode FROM tblEventExecutionSessionH_E";
        return MainDbProvider.queryForInt(sql);
    }

    /**
     * Only the working inventory items are checked, so serials held in saved items of other
     * sessions are not counted.
     */
    public static boolean isSerialNumberUsed(String serialNumber) {
        String sql = "SELECT Serial_No FROM tblPOSWarehouseInventoryItems_E WHERE Serial_No = '[SERIAL_NUMBER]' ".replace("[SERIAL_NUMBER]", serialNumber.replace("'", "''"));
        return MainDbProvider.hasRows(sql);
    }

    public static String getCurrentOrgStructureId() {
        String sql = "SELECT m.OrgStructureID FROM tblMobileModuleUser m";
        return MainDbProvider.queryForString(sql);
    }

    /**
     * Deletes every row of both working tables, whatever warehouse or session they belong to.
     */
    public static void cancel() {
        for (String cmd : sCANCEL_DATA) {
            MainDbProvider.execSQL(cmd);
        }
    }

    /**
     * Unregisters the first content linked to the item before deleting the working row. An item
     * without content is simply deleted.
     */
    public static void deleteEquipment(final String invId) {
        try (Cursor c = MainDbProvider.query(sGET_CONTENTID_FOR_ITEM.replace("[invId]", escapeLiteral(invId)))) {
            if (c.moveToFirst()) {
                DbContent.unregisterContentsFromMdb(DBVisitPhotosClassification.generateStringFromArrayForQuery(new String[]{c.getString(0)}));
            }
        }
        String sql = sDELETE_INVENTORY_ITEM.replace("[invId]", escapeLiteral(invId));
        MainDbProvider.execSQL(sql);
    }

    /**
     * Returns true as soon as the appearance query yields a row. The cursor is closed in finally
     * on both paths.
     */
    public static boolean getAppearanceEvaluation(String warehouseId) {
        String sql = GET_APPEARANCE.replace("[Warehouse_ID]", escapeLiteral(warehouseId));
        Cursor c = MainDbProvider.query(sql);
        try {
            if (c != null && c.moveToFirst())
            {
                Log.d("INV", "GET_APPEARANCE = true");
                return true;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        Log.d("INV", "GET_APPEARANCE = false");
        return false;
    }

    public static int getPhotoObligatory(String invPeriodId) {
        String sql = GET_PHOTO_MODE.replace("[invPeriodId]", escapeLiteral(invPeriodId));
        return (int) MainDbProvider.queryForLong(sql);
    }

    /**
     * Returns null for a null group id or an unknown group, and otherwise AddPosCharack as an int,
     * the same flag the incomplete filter reads as 0 or 1.
     */
    public static Integer getAdditionalAppearanceEvaluationOption(String posGroupId) {  // FYI: the value could be NULL!
        if ( posGroupId == null ) return null;

        Integer result = null;
        String sql = "SELECT AddPosCharack FROM tblPOSGroups WHERE POSGroup_Id = '" + escapeLiteral(posGroupId) + "'";
        Cursor cur = MainDbProvider.query(sql);
        try {
            if ( cur != null && cur.moveToFirst() ) {
                result = cur.getInt(0);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return result;
    }

    /**
     * Both the scan code and the warehouse id are escaped by doubling quotes; the count test is >
     * 0 because the UNION ALL can return several rows.
     */
    public static boolean isScanCodeFound(String scanCode, String warehouseId) {
        String sql = SQL_CHECK_SCANCODE_PRESENCE;
        sql = sql.replace("[SCAN_CODE]", scanCode.replace("'", "''")).replace("[WAREHOUSE_ID]", escapeLiteral(warehouseId));

        return MainDbProvider.queryForLong(sql) > 0;
    }


    public static boolean isPosScanCodeFound(String scanCode, String warehouseId) {
        String sql = SQL_CHECK_SCANCODE_PRESENCE_POS;
        sql = sql.replace("[SCAN_CODE]", scanCode.replace("'", "''")).replace("[WAREHOUSE_ID]", escapeLiteral(warehouseId));

        return MainDbProvider.queryForLong(sql) > 0;
    }

    /**
     * Takes the warehouse from the first working item and uses LIMIT 1 in the order slot. The
     * incomplete filter requires i.WI_ID, which is the first selected column, so a non-null first
     * column means at least one incomplete record exists.
     */
    public static boolean hasIncompleteRecords(String sessionId) {
        String sql = sGET_POS_LIST
                .replace("[SELECT]", sGET_POS_LIST_SELECT)
                .replace("[WAREHOUSE]", "(SELECT posw_id FROM tblPOSWarehouseInventoryItems_E LIMIT 1)")
                .replace("[FOR_POS_CATEGORIES_SELECTION]", "")
                .replace("[ORDER]", "LIMIT 1")
                .replace("[FILTER]", sINCOMPLETE_INVENTORY_FILTER_EXPRESSION)
                .replace("[SEARCH]", "")
                .replace("[POS_CATEGORY_MODE]", mPOSCategoryMode != 100 ? String.valueOf(mPOSCategoryMode) : "1, 2")
                .replace("[SESSION_ID]", escapeLiteral(sessionId))
                .replace("[POS_WAREHOUSE_INV_ITEMS]", mIsReviewMode ? "tblPOSWarehouseInventoryItems" : "tblPOSWarehouseInventoryItems_E");

        return MainDbProvider.queryForString(sql) != null;
    }

    /**
     * Groups the list query by category, adding tblPOSCategories through the extra FROM slot. It
     * keeps only POS with no result or a result of -1, so each row counts the unchecked equipment
     * of one category. The session comes from the static field, not a parameter.
     */
    public static List<PosCategoriesWithNoStatusModel> getPosCategoriesWithNoStatus(final String warehouseId) {
        ResultSet.Function<Cursor, PosCategoriesWithNoStatusModel> transform = PosCategoriesWithNoStatusModel::new;

        String sql = sGET_POS_LIST
                .replace("[SELECT]", sGET_POS_WITH_NO_STATUS_SELECTION)
                .replace("[WAREHOUSE]", "'" + escapeLiteral(warehouseId) + "'")
                .replace("[FOR_POS_CATEGORIES_SELECTION]", ", tblPOSCategories c ")
                .replace("[ORDER]", "GROUP BY g.POSCategory_Id ORDER BY CategoryName ASC")
                .replace("[FILTER]", "AND g.POSCategory_Id = c.POSCategory_Id AND (i.Result IS NULL OR i.Result = " + RESULT_UNCHECKED +")")
                .replace("[SEARCH]", "")
                .replace("[SESSION_ID]", escapeLiteral(mSessionId))
                .replace("[POS_CATEGORY_MODE]", mPOSCategoryMode != 100 ? String.valueOf(mPOSCategoryMode) : "1, 2")
                .replace("[POS_WAREHOUSE_INV_ITEMS]", mIsReviewMode ? "tblPOSWarehouseInventoryItems" : "tblPOSWarehouseInventoryItems_E");

        return MainDbProvider.queryForList(transform, sql);
    }

    /**
     * set Result equals 'Absent' to unchecked items
     */
    public static void setAbsentAllPosWithNoStatus(String warehouseId){
        // Turns the list query into a bulk REPLACE limited to unchecked equipment, so checked
        // items keep their results. The order slot is emptied because the statement writes rows
        // rather than listing them.
        String sql = sGET_POS_LIST
                .replace("[SELECT]", sSET_ALL_POS_WITH_NO_STATUS_REPLACE_SELECTION)
                .replace("[WAREHOUSE]", "'" + escapeLiteral(warehouseId) + "'")
                .replace("[FOR_POS_CATEGORIES_SELECTION]", "")
                .replace("[ORDER]", "")
                .replace("[FILTER]", "AND (i.Result IS NULL OR i.Result = " + RESULT_UNCHECKED +")")
                .replace("[SEARCH]", "")
                .replace("[SESSION_ID]", escapeLiteral(mSessionId))
                .replace("[POS_CATEGORY_MODE]", mPOSCategoryMode != 100 ? String.valueOf(mPOSCategoryMode) : "1, 2")
                .replace("[POS_WAREHOUSE_INV_ITEMS]", mIsReviewMode ? "tblPOSWarehouseInventoryItems" : "tblPOSWarehouseInventoryItems_E");

        MainDbProvider.execSQL(sql);
    }

    public static void startEdit() {
        // 1. clear tblPOS_E and tblPOSWarehouseInventoryItems_E
        // 2. fill tblPOSWarehouseInventoryItems_E by rows of the current session from tblPOSWarehouseInventoryItems (move back)
        MainDbProvider.execBlock(sSTART_EDIT_DATA);
    }

    public static void save() {
        // 1. clear tblPOS rows edited in tblPOS_E and tblPOSWarehouseInventoryItems rows of the current session
        // 2. save from tblPOS_E to tblPOS
        // 3. save from tblPOSWarehouseInventoryItems_E to tblPOSWarehouseInventoryItems
        for (String cmd : sSAVE_DATA) {
            MainDbProvider.execSQL(cmd);
        }
    }

    /**
     * EXCEPT returns working rows that have no identical saved row in the current session; nullif
     * on both sides treats -1 and NULL as equal. Only working rows are compared, so a saved row
     * without a working copy produces nothing. Any returned row makes the result true.
     */
    public static boolean hasUnsavedData() {
        String cmd = "SELECT WI_ID, InventoryDate, POS_ID, POSType_ID, POSBrand_ID, POSW_ID, InvPeriodId, OrgStructureID, SessionId," +
                " nullif(TechnicalConditionID, - 1), Result, nullif(AbsentReason, -1), Serial_No, YearProduction, Status, DLM, Comment, IsSidesOK," +
                " AreScreenAndBrandOK, IsBottomGridOnFront, AreDoorsOK, ShelvesAmmount, AreShelvesOK, ShelveHoldersAmmount, IsClean, IsPackedIsMarked," +
                " IsCasingOK, HasPump, HasBeerContour, NoBathDefects, HasCompressor, ScanCode, BT_Code " +
                "FROM tblPOSWarehouseInventoryItems_E pe " +
                "EXCEPT " +
                "SELECT WI_ID, InventoryDate, POS_ID, POSType_ID, POSBrand_ID, POSW_ID, InvPeriodId, OrgStructureID, SessionId," +
                " nullif(TechnicalConditionID, - 1), Result, nullif(AbsentReason, -1), Serial_No, YearProduction, Status, DLM, Comment, IsSidesOK," +
                " AreScreenAndBrandOK, IsBottomGridOnFront, AreDoorsOK, ShelvesAmmount, AreShelvesOK, ShelveHoldersAmmount, IsClean, IsPackedIsMarked," +
                " IsCasingOK, HasPump, HasBeerContour, NoBathDefects, HasCompressor, ScanCode, BT_Code " +
                "FROM tblPOSWarehouseInventoryItems p " +
                "WHERE p.SessionId = ( SELECT SessionId FROM tblEventExecutionSessionH_E )";
        return MainDbProvider.queryForString(cmd) != null;
    }

    //return "true" if exists at least one file for entity
    public static boolean isContentFileExisting(String invId) {
        // The entity id is the inventory item's WI_ID, escaped for the quoted literal.
        String cmd = s_IS_CONTENT_EXIST.replace("[entityId]", escapeLiteral(invId));
        return MainDbProvider.queryForLong(cmd) > 0;
    }

    /**
     * Finds the POS whose NFC code equals the beacon code, using the static session. It marks the
     * POS present and records the code, creating a WI_ID and filling the warehouse when the POS
     * has no inventory row yet, then saves through saveTempData. An unknown code is only logged.
     */
    public static void saveBleData(String warehouse, String btCode) {
        InventorizationModel equipment = getEquipmentByBtCode(warehouse, mSessionId, btCode);
        if (equipment != null) {
            equipment.btCode = btCode;
            equipment.result = RESULT_PRESENT;
            if (equipment.invId == null)
                equipment.invId = Commons.makeNewGuidForDB();
            if (equipment.posWarehouseId == null)
                equipment.posWarehouseId = warehouse;

            saveTempData(equipment);
            Log.d("bluetooth", "Warehouse inventory: equipment saved successfully");
        } else {
            Log.d("bluetooth", "Warehouse inventory: device with such id is not found");
        }
    }

    public static List<POSBeaconItemModel> getBluetoothBeaconsList() {
        // The label is escaped because it replaces a quoted literal in the header row.
        String sql = sGET_BLE_POS_LIST.replace("[recognized]",
                escapeLiteral(SalesWorksApplication.getContext().getString(R.string.label_pos_inventory_recognized_beacons)));
        return MainDbProvider.queryForList(POSBeaconItemModel::new, sql);
    }

    /**
     * A null warehouse throws IllegalArgumentException. Otherwise the list query is narrowed by
     * the NFC code filter, and the first matching row, if any, is returned through
     * InventorizationDao.
     */
    private static InventorizationModel getEquipmentByBtCode(String warehouseId, String sessionId, String btCode) {
        InventorizationModel returnValue = null;
        if (warehouseId != null) {
            String sql = sGET_POS_LIST
                    .replace("[SELECT]", sGET_POS_LIST_SELECT)
                    .replace("[WAREHOUSE]", "'" + escapeLiteral(warehouseId) + "'")
                    .replace("[FOR_POS_CATEGORIES_SELECTION]", "")
                    .replace("[ORDER]", "")
                    .replace("[FILTER]", sBTCODE_FILTER_EXPRESSION.replace("[BtCode]", btCode.replace("'", "''")))
                    .replace("[SEARCH]", "")
                    .replace("[POS_CATEGORY_MODE]", mPOSCategoryMode != 100 ? String.valueOf(mPOSCategoryMode) : "1, 2")
                    .replace("[SESSION_ID]", escapeLiteral(sessionId))
                    .replace("[POS_WAREHOUSE_INV_ITEMS]", mIsReviewMode ? "tblPOSWarehouseInventoryItems" : "tblPOSWarehouseInventoryItems_E");
            returnValue = InventorizationDao.get().getInventorizationModel(sql);
        } else {
            throw new IllegalArgumentException("warehouse Id can`t be null");
        }

        return returnValue;
    }

    /**
     * Like getEquipmentByBtCode but matches the POS's own scan code. A null warehouse or session
     * fails inside escapeLiteral rather than with a message.
     */
    public static InventorizationModel getEquipmentByScanCode(String warehouseId, String sessionId, String barcode) {
            String sql = sGET_POS_LIST
                    .replace("[SELECT]", sGET_POS_LIST_SELECT)
                    .replace("[WAREHOUSE]", "'" + escapeLiteral(warehouseId) + "'")
                    .replace("[FOR_POS_CATEGORIES_SELECTION]", "")
                    .replace("[ORDER]", "")
                    .replace("[FILTER]", sSCANCODE_FILTER_EXPRESSION.replace("[scanCode]", barcode.replace("'", "''")))
                    .replace("[SEARCH]", "")
                    .replace("[POS_CATEGORY_MODE]", mPOSCategoryMode != 100 ? String.valueOf(mPOSCategoryMode) : "1, 2")
                    .replace("[SESSION_ID]", escapeLiteral(sessionId))
                    .replace("[POS_WAREHOUSE_INV_ITEMS]", mIsReviewMode ? "tblPOSWarehouseInventoryItems" : "tblPOSWarehouseInventoryItems_E");
            return InventorizationDao.get().getInventorizationModel(sql);
    }



    /**
     * Changes only the scan code of an existing working item; when the WI_ID matches no row,
     * nothing is changed.
     */
    public static void updateInventoryItem(String invId, String barcode){
        String sql = sUPDATE_INVENTORY_ITEM;
        MainDbProvider.execSQL(sql, barcode, invId);
    }

}
