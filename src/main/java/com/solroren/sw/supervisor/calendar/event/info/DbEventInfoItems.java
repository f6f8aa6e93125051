/*
 * Builds and runs the SQL behind the event info screens. Commands are created through static
 * factories, and each holds SQL text with its parameters already substituted. The
 * attendees/sessions query is tied to an outlet, the warehouse query to an event, and the
 * equipment category queries to a warehouse or session. Placeholders in brackets are filled with
 * String.replace, which replaces every occurrence. Text values go through escapeLiteral before
 * being placed inside quoted literals. Results are mapped by EventDao or MainDbProvider into
 * models and lists.
 */
package com.solroren.sw.supervisor.calendar.event.info;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventAttendeesAndSessionsModel;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventDao;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventInfoWarehouseModel;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.utils.Utils;

import java.io.Serializable;
import java.util.List;

public class DbEventInfoItems {
    /**
     * Unions two row kinds with aligned columns. Session rows (DecisionMakerId is NULL) have
     * status 2 and belong to the user's org structure, and their item is an outlet (type 0) or
     * warehouse (type 4) whose id equals [outletId]. Decision-maker rows (SessionId is NULL) come
     * from the event's type-1 items linked to that outlet. canEditSession is 1 if SyncStatus is 1
     * or BeginDateTime plus NumberDaysEditingSessions days is today or later. nullif turns an
     * option of '0' into NULL, so ifnull yields 0. Example: begun on the 10th with option 3,
     * editable through the 13th.
     */
    private static final String GET_EVENT_INFO_ATTENDEES_BY_OUTLET = "SELECT NULL DecisionMakerId, NULL Name, NULL Birthday, mn.Id Item_Id, mn.SessionId SessionId, mn.Comment Comment, mn.BeginDateTime BeginDateTime, mn.ItemName ItemName, mn.ItemTypeId ItemTypeId, mn.Inaccessible Inaccessible, mn.AttendeesNames AttendeesNames, mn.SyncStatus, " +
            "(esg.Latitude IS NOT NULL) HasEventGpsData, " +
            "(oc.Latitude IS NOT NULL) HasOutletGpsData, " +
            "esg.Latitude SessionLatitude, " +
            "esg.Longitude SessionLongitude, " +
            "mn.SyncStatus=1 OR ifnull(date(mn.BeginDateTime, '+'||nullif((SELECT Value FROM tblMobileModuleUserOptions WHERE Code='NumberDaysEditingSessions'),'0')||' days') >= date('now','localtime'),0) canEditSession " +
            "FROM " +
            "(SELECT h.SessionId SessionId, h.Comment Comment, datetime(h.BeginDate) BeginDateTime, " +
            "ifnull(o.OL_Id, w.posw_id) Id, ifnull(o.OLName, w.Name) ItemName, d.ItemTypeId ItemTypeId, h.Inaccessible, '' AttendeesNames, h.SyncStatus " +
            "FROM tblEventExecutionSessionH h " +
            "LEFT JOIN tblEventExecutionSessionD d ON d.SessionId = h.SessionId " +
            "LEFT JOIN tblOutlets o ON o.OL_Id = d.ItemId AND d.ItemTypeId = 0 " +
            "LEFT JOIN tblPOSWarehouses w ON w.POSW_Id = d.ItemId AND d.ItemTypeId = 4 " +
            "WHERE h.EventId = '[eventId]' AND h.OrgStructureID = ( SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1) AND h.Status = 2 AND ( d.ItemTypeId = 0 OR d.ItemTypeId = 4) " +
            "ORDER BY BeginDateTime DESC " +
            ") mn " +
            "LEFT JOIN tblEventSessionGPS esg ON esg.SessionId = mn.SessionId " +
            "LEFT JOIN tblOutletCoordinates oc ON oc.Ol_Id = mn.Id " +
            "WHERE mn.ID = [outletId] " +
            "UNION " +
            "SELECT dm.DecisionMakerId, dm.Name, strftime('%d.%m.%Y', dm.Birthday) Birthday, dmo.Ol_Id Ol_Id, NULL SessionId, NULL Comment, NULL BeginDateTime, NULL ItemName, NULL ItemTypeId, NULL Inaccessible, NULL AttendeesNames, NULL SyncStatus," +
            " NULL HasEventGpsData, NULL HasOutletGpsData, NULL SessionLatitude, NULL SessionLongitude, NULL canEditSession " +
            "FROM tblEventItems ei " +
            "INNER JOIN tblDecisionMakers dm ON dm.DecisionMakerId = ei.ItemId AND ei.ItemTypeId = 1 " +
            "INNER JOIN tblDecisionMakerByOutlet dmo ON dmo.DecisionMakerId = dm.DecisionMakerId " +
            "WHERE ei.EventId = '[eventId]' AND  dmo.Ol_id = [outletId] " +
            "ORDER BY mn.BeginDateTime";

    /**
     * One row per event warehouse item with status 2. WasChecked is 1 when any session of the
     * event includes the warehouse. LastSession is the latest session start, or ''. canEditSession
     * is 1 when the days since LastSession are at most CountDaysSession (0 if unset). Example:
     * last session 2 days ago and option 3 gives 1. With no session, the date is NULL, the
     * comparison is NULL, and the CASE gives 0.
     */
    private static final String sGET_SELECTED_WAREHOUSES = "SELECT i.ItemId POSW_ID, w.Name Name, ifnull((SELECT 1 FROM tblEventExecutionSessionH sh WHERE sh.EventId = '[EventId]' AND EXISTS(SELECT 1 FROM tblEventExecutionSessionD sd WHERE sd.SessionId = sh.SessionId AND sd.ItemId = w.POSW_ID)), 0) WasChecked, ifnull((SELECT datetime(sh.BeginDate) FROM tblEventExecutionSessionH sh WHERE sh.EventId = '[EventId]' AND EXISTS(SELECT 1 FROM tblEventExecutionSessionD sd WHERE sd.SessionId = sh.SessionId AND sd.ItemId = w.POSW_ID) ORDER BY sh.BeginDate DESC LIMIT 1), '')LastSession, (SELECT sd.SessionId FROM tblEventExecutionSessionD sd LEFT JOIN tblEventExecutionSessionH sh ON sh.SessionId = sd.SessionId WHERE sd.ItemId = w.POSW_ID AND sh.EventId = '[EventId]' ) SessionId, " +
            "CASE WHEN " +
            "( SELECT CAST (d1 - d2 AS int) days_diff FROM (" +
            "SELECT julianday('now') d1,julianday(date(ifnull((SELECT datetime(sh.BeginDate) FROM tblEventExecutionSessionH sh WHERE sh.EventId = '[EventId]' AND EXISTS(SELECT 1 FROM tblEventExecutionSessionD sd WHERE sd.SessionId = sh.SessionId AND sd.ItemId = w.POSW_ID) ORDER BY sh.BeginDate DESC LIMIT 1), '')" +
            ")) d2)) " +
            "<= " +
            "ifnull ( " +
            "(SELECT value FROM tblMobileModuleUserOptions WHERE code = 'CountDaysSession'), 0) THEN 1 ELSE 0 END canEditSession " +
            "FROM tblEventItems i, tblPOSWarehouses w " +
            "WHERE i.ItemId = w.POSW_ID AND i.EventId = '[EventId]' AND i.Status = 2" +
            " [FILTER]" +
            " [SEARCH] " +
            "[ORDER]";

    /**
     * Same expression as the WasChecked column of sGET_SELECTED_WAREHOUSES.
     */
    private static final String SQL_WAREHOUSE_WAS_CHECKED_SELECTION = "ifnull((SELECT 1 FROM tblEventExecutionSessionH sh WHERE sh.EventId = '[EventId]' AND EXISTS(SELECT 1 FROM tblEventExecutionSessionD sd WHERE sd.SessionId = sh.SessionId AND sd.ItemId = w.POSW_ID)), 0)";
    /**
     * Same expression as the LastSession column of sGET_SELECTED_WAREHOUSES.
     */
    private static final String SQL_WAREHOUSE_LAST_SESSION_SELECTION = "ifnull((SELECT datetime(sh.BeginDate) FROM tblEventExecutionSessionH sh WHERE sh.EventId = '[EventId]' AND EXISTS(SELECT 1 FROM tblEventExecutionSessionD sd WHERE sd.SessionId = sh.SessionId AND sd.ItemId = w.POSW_ID) ORDER BY sh.BeginDate DESC LIMIT 1), '')";

    /**
     * Counts warehouse-type (ItemTypeId 4) items configured for an event category.
     */
    private static final String GET_NO_WAREHOUSES_ADDED_FOR_EVENT_CATEGORY_WAREHOUSE =
            "SELECT count(eci.ItemTypeId) " +
                    "FROM tblEventCategoryItems eci " +
                    "WHERE eci.EventCategoryId = '[categoryId]' " +
                    "AND eci.ItemTypeId = 4";

    /**
     * inventoryPeriod picks the most recently modified destination-1 period covering today for the
     * warehouse. categoriesScope always yields one row: the distinct count of categories 1 and 2
     * in that period's groups, plus the smallest of them. Categories 1 and 2 are available when
     * that count is not exactly 1 or the category is the single one found. Row 100 is available
     * only when the count is not 1. Example: only category 2 gives 1 unavailable, 2 available, 100
     * unavailable. No period gives a count of 0, so all three are available.
     */
    private static final String GET_WAREHOUSE_EQUIPMENT_CATEGORIES_SQL =
            "WITH inventoryPeriod AS (" +
                    " SELECT ip.InvPeriodId" +
                    " FROM tblPOSInventoryPeriodByWarehouse iw," +
                    " tblPOSInventoryPeriods ip" +
                    " WHERE iw.POSW_ID = '[WAREHOUSE]'" +
                    " AND iw.InvPeriodId = ip.InvPeriodId" +
                    " AND ip.Destination = 1" +
                    " AND date('now', 'localtime') BETWEEN date(ip.StartInventPeriod) AND date(ip.EndInventPeriod)" +
                    " ORDER BY ip.dlm DESC" +
                    " LIMIT 1" +
                    " )," +
                    " categoriesScope AS (" +
                    " SELECT " +
                    " min(g.POSCategory_ID) POSCategory_ID, " +
                    " count(distinct g.POSCategory_ID) cnt" +
                    " FROM inventoryPeriod p," +
                    " tblPOSInventoryPeriodByGroup ig, tblPOSGroups g" +
                    " WHERE p.InvPeriodId = ig.InvPeriodId" +
                    " AND ig.POSGroup_Id = g.POSGroup_Id" +
                    " AND g.POSCategory_ID IN (1,2)" +
                    " )" +
                    " SELECT cat.POSCategory_ID, cat.POSCategory_name, (cs.cnt!=1 OR cat.POSCategory_ID = cs.POSCategory_ID) isAvailable" +
                    " FROM tblPOSCategories cat, categoriesScope cs" +
                    " WHERE cat.POSCategory_ID in (1, 2)" +
                    " UNION ALL" +
                    " SELECT 100 POSCategory_ID, 'ХШ & ДО' POSCategory_name, cnt!=1 isAvailable" +
                    " FROM categoriesScope";
    /**
     * Sets the chosen category mode on the session's extension row; the mode is inserted unquoted
     * as a number.
     */
    private static final String SET_WAREHOUSE_EQUIPMENT_CATEGORY_SQL =
            "UPDATE tblEventExecutionSessionH_E" +
                    " SET POSCategoryMode = [POSCategoryMode]" +
                    " WHERE SessionId = '[sessionId]'";

    public static EventAttendeesAndSessionsByOutlet createEventAttendeesAndSessionsByOutletList(String eventId, long outletId) {
        return new EventAttendeesAndSessionsByOutlet(eventId, outletId);
    }

    public static EventWarehousesCmd getSelectedWarehousesCmd(String eventId, String filter, String order) {
        return new EventWarehousesCmd(eventId, filter, order);
    }

    public static void setWarehouseEquipmentCategory(int POSCategoryMode, String sessionId) {
        // A null sessionId fails in escapeLiteral with a NullPointerException before any SQL runs.
        MainDbProvider.execSQL(SET_WAREHOUSE_EQUIPMENT_CATEGORY_SQL
                .replace("[POSCategoryMode]", String.valueOf(POSCategoryMode))
                .replace("[sessionId]", escapeLiteral(sessionId)));
    }

    public static int getNoWarehousesAddedForEventCategoryWarehouse(String categoryId) {
        // Returns the count, so 0 means the category has no warehouse items.
        return MainDbProvider.queryForInt(GET_NO_WAREHOUSES_ADDED_FOR_EVENT_CATEGORY_WAREHOUSE
                .replace("[categoryId]", escapeLiteral(categoryId)));
    }

    /**
     * Doubles single quotes so the value stays inside its quoted SQL literal, e.g. O'Brien becomes
     * O''Brien; null throws NullPointerException.
     */
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }

    public static class EventAttendeesAndSessionsByOutlet {
        private String mSqlCmd;

        private EventAttendeesAndSessionsByOutlet(String eventId, long outletId) {
            update(eventId, outletId);
        }

        public void update(String eventId, long outletId) {
            // The outlet id is a long, so it is inserted unquoted; only the event id needs
            // escaping.
            mSqlCmd = GET_EVENT_INFO_ATTENDEES_BY_OUTLET.replace("[outletId]", String.valueOf(outletId)).replace("[eventId]", escapeLiteral(eventId));

        }

        public List<EventAttendeesAndSessionsModel> getItems() {
            // Runs the stored SQL again on each call, so results reflect the current database.
            return EventDao.get().getEventAttendeesAndSessionsModels(mSqlCmd);
        }
    }

    public static class EventWarehousesCmd {
        private String mSqlCmd;

        private EventWarehousesCmd(String eventId, String filter, String order) {
            update(eventId, filter, order);
        }

        public List<EventInfoWarehouseModel> getItems() {
            return EventDao.get().getEventInfoWarehouseModels(mSqlCmd);
        }

        public void update(String eventId, String filter, String order) {
            if (eventId == null)
                throw new IllegalArgumentException("event id can`t be null");
            String ord = "";
            String searchStr = "";

            if (!TextUtils.isEmpty(order)) {
                // The order text is appended verbatim, so it must be a valid ORDER BY list over
                // the selected columns.
                ord = (" ORDER BY " + order);
            }
            if (!TextUtils.isEmpty(filter)) {
                // Search conditions are built for the Name column only; an empty filter leaves
                // [SEARCH] blank.
                searchStr = Utils.genSearchStr(new String[]{"Name"}, filter);
            }
            mSqlCmd = sGET_SELECTED_WAREHOUSES
                    .replace("[EventId]", escapeLiteral(eventId))
                    .replace("[ORDER]", ord)
                    .replace("[FILTER]", "")
                    .replace("[additional_params]", "")
                    .replace("[SEARCH]", searchStr);
        }

        /**
         * Runs independently of mSqlCmd; each row is mapped by the Cursor constructor of
         * EquipmentCategories.
         */
        public List<EquipmentCategories> getWarehouseEquipmentCategories(String warehouseId) {
            return MainDbProvider.queryForList(EquipmentCategories::new, GET_WAREHOUSE_EQUIPMENT_CATEGORIES_SQL
                    .replace("[WAREHOUSE]", escapeLiteral(warehouseId)));
        }
    }

    public static class EquipmentCategories implements Serializable {

        public EquipmentCategories() {
        }

        /**
         * Reads the three columns by name from the cursor's current row; isAvailable is true only
         * when the stored value is exactly 1.
         */
        public EquipmentCategories(Cursor mCursor) {
            mCategoryId = mCursor.getInt(mCursor.getColumnIndex("POSCategory_ID"));
            mCategoryName = mCursor.getString(mCursor.getColumnIndex("POSCategory_name"));
            mIsAvailable = mCursor.getInt(mCursor.getColumnIndex("isAvailable")) == 1;
        }

        @Column(name = "POSCategory_ID")
        public int mCategoryId;

        @Column(name = "POSCategory_name")
        public String mCategoryName;

        @Column(name = "isAvailable")
        public boolean mIsAvailable;
    }
}
