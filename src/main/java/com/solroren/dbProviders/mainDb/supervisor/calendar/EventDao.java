/*
 * Holds the SQL text and the abstract queries for calendar events: categories, event types,
 * organisational structure, and per-event outlets, items, attendees and warehouses. Callers get a
 * working instance through get(), which returns the EventDao_Impl subclass. The one concrete
 * query, getOrgStructureName(List, String), builds its SQL by putting the ID list and the staff
 * caption into SQL_GET_ORGSTRUCTURE_NAMES, then hands the text to the protected abstract overload.
 * Several category queries embed the FILTER_WAREHOUSES_AND_OTHERS marker, and that filter reaches
 * the outer table through the alias c.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.InaccessibleReasonModel;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.OutletInfoModel;

import java.util.List;

public abstract class EventDao {

    /**
     * Excludes a category that has an item of type 4 together with at least one item of type 0 or
     * 1. When no type-4 row exists, the scalar subquery yields NULL, so "1 = NULL" leaves
     * warehouses NULL and the row is ignored. When one exists, the comparison gives 0, which is
     * not NULL. The enclosing query must alias tblEventCategories as c.
     */
    private static final String FILTER_WAREHOUSES_AND_OTHERS = " AND NOT EXISTS ( "
            + "SELECT 1 FROM ( "
            + "SELECT count(ItemTypeId) others, 1 = ( "
            + "SELECT inn.ItemTypeId FROM tblEventCategoryItems inn "
            + "WHERE inn.EventCategoryId = c.EventCategoryId "
            + "AND inn.ItemTypeId = 4"
            + " ) warehouses "
            + "FROM tblEventCategoryItems "
            + "WHERE EventCategoryId = c.EventCategoryId "
            + "AND (ItemTypeId = 0"
            + " OR ItemTypeId = 1"
            + ") ) i "
            + "WHERE i.others > 0 AND i.warehouses IS NOT NULL ) ";

    /**
     * Lists categories that have no item of either audit type, at least one event type and at
     * least one item, sorted by name with the LOCALIZED collation. A DefaultColor of 0 is reported
     * as -30107.
     */
    private static final String GET_CATEGORIES_SQL = "SELECT c.EventCategoryId, c.Name, CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor, c.IsPrivate, c.Status "
            + "FROM tblEventCategories c "
            + "WHERE NOT EXISTS ( "
            + "SELECT 1 FROM tblEventCategoryItems i WHERE i.EventCategoryId = c.EventCategoryId AND i.ItemTypeId IN (:item_type_audit_merch:, :item_type_audit_date:) "
            + ") "
            + "AND EXISTS (SELECT 1 from tblEventTypes WHERE EventCategoryId = c.EventCategoryId) "
            + "AND EXISTS (SELECT 1 from tblEventCategoryItems WHERE EventCategoryId = c.EventCategoryId) "
            + "[FILTER_WAREHOUSES_AND_OTHERS] "
            + "ORDER BY c.Name COLLATE LOCALIZED ASC";

    private static final String GET_CATEGORY_SQL = "SELECT EventCategoryId,Name,CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor,IsPrivate,Status FROM tblEventCategories WHERE EventCategoryId=:categoryId:";

    /**
     * The parameter names match the :item_type_audit_merch: and :item_type_audit_date:
     * placeholders in GET_CATEGORIES_SQL.
     */
    public abstract List<EventCategory> getCategories(
            int itemTypeAuditMerch,
            int itemTypeAuditDate
    );

    public abstract EventCategory getEventCategory(String categoryId);

    public abstract EventCategory getDefaultCategoryAuditTerritory(
            int mItemTypeOutletsId,
            int mItemTypeAuditMerch,
            int mItemTypeAuditDate
    );

    /**
     * Joins each category to its mandatory (IsOptional = 0) items of the outlets type, so only
     * categories that require outlets remain. It then applies the same audit-type, event-type and
     * marker filters as GET_CATEGORIES_SQL.
     */
    private static final String GET_CATEGORIES_AUDIT_TERRITORY_SQL = "SELECT c.EventCategoryId EventCategoryId, Name, CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor, IsPrivate, c.Status Status FROM tblEventCategories c " +
            "INNER JOIN tblEventCategoryItems ci ON c.EventCategoryId = ci.EventCategoryId " +
            "WHERE ci.ItemTypeId = :item_type_outlets_id: " +
            "AND ci.IsOptional = 0 " +
            "AND NOT EXISTS (SELECT 1 FROM tblEventCategoryItems i WHERE i.EventCategoryId = c.EventCategoryId AND i.ItemTypeId IN (:item_type_audit_merch:, :item_type_audit_date:) ) " +
            "AND EXISTS (SELECT 1 from tblEventTypes WHERE EventCategoryId = c.EventCategoryId) " +
            "[FILTER_WAREHOUSES_AND_OTHERS] " +
            "ORDER BY c.Name COLLATE LOCALIZED ASC";

    public abstract List<EventCategory> getCategoriesAuditTerritory(
            int mItemTypeOutletsId,
            int mItemTypeAuditMerch,
            int mItemTypeAuditDate
    );

    // Категории без обязательных торговых точек и без аудита
    private static final String GET_CATEGORIES_VISIT_WITHOUT_TT = "SELECT DISTINCT c.EventCategoryId, c.Name, CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor, c.IsPrivate, c.Status "
            + "FROM tblEventCategories c "
            + "INNER JOIN tblEventCategoryItems i ON c.EventCategoryId = i.EventCategoryId "
            + "WHERE NOT EXISTS( "
            + "SELECT EventCategoryId FROM tblEventCategoryItems WHERE EventCategoryId = i.EventCategoryId AND ItemTypeId = 0 AND IsOptional = 0) "
            + "AND i.EventCategoryId NOT IN( "
            + "SELECT EventCategoryId FROM tblEventCategoryItems WHERE ItemTypeId = 2 OR ItemTypeId = 3) "
            + "[FILTER_WAREHOUSES_AND_OTHERS] "
            + "ORDER BY c.Name COLLATE LOCALIZED ASC";

    /**
     * GET_CATEGORIES_VISIT_WITHOUT_TT joins categories to their items, so DISTINCT keeps one row
     * per category. A category is dropped if it has a mandatory type-0 item or any item of type 2
     * or 3.
     */
    public abstract List<EventCategory> getCategoriesVisitWithoutTt();

    public abstract EventCategory getDefaultWithoutTTCategory();

    // Категории с тем же набором типов элементов, что и у заданной категории
    private static final String GET_CATEGORIES_VISIT_FOR_CLONE = "WITH EventCharacteristics AS ( "
            + "SELECT eci.EventCategoryId, group_concat( eci.ItemTypeId || eci.IsMultiSelect ) characteristics "
            + "FROM (SELECT EventCategoryId, ItemTypeId, IsMultiSelect FROM tblEventCategoryItems "
            + "ORDER BY EventCategoryId, ItemTypeId, IsMultiSelect) eci "
            + "GROUP BY eci.EventCategoryId "
            + ") "
            + "SELECT c.EventCategoryId, c.Name, CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor, c.IsPrivate, c.Status "
            + "FROM tblEventCategories c "
            + "INNER JOIN EventCharacteristics ec ON c.EventCategoryId = ec.EventCategoryId "
            + "WHERE ec.characteristics == ( "
            + "SELECT characteristics FROM EventCharacteristics WHERE EventCategoryId = :categoryId:)";

    /**
     * GET_CATEGORIES_VISIT_FOR_CLONE describes each category by concatenating ItemTypeId and
     * IsMultiSelect per item, sorted first so that equal sets give equal strings; items (0, 1) and
     * (2, 0) give "01,20". Categories whose string equals that of :categoryId: are returned, the
     * given one included. If it has no items, the comparison is with NULL and nothing matches.
     */
    public abstract List<EventCategory> getCategoriesVisitForClone(
            String categoryId
    );

    /**
     * Keeps categories whose items are exactly one each of types 0, 2 and 3: the total count must
     * be 3, and the distinct count among those types must also be 3. So types 0, 2, 2 or 0, 2, 3,
     * 5 fail. An event type must also exist.
     */
    private static final String GET_CATEGORIES_AUDIT_TA_SQL = "SELECT EventCategoryId, Name, CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor, IsPrivate, Status "
            + "FROM tblEventCategories c "
            + "WHERE EXISTS ( "
            + "SELECT i.EventCategoryId FROM tblEventCategoryItems i "
            + "WHERE i.EventCategoryId = c.EventCategoryId "
            + "AND i.ItemTypeId IN (0, 2, 3) "
            + "AND (SELECT count(*) FROM tblEventCategoryItems WHERE EventCategoryId = c.EventCategoryId)=3 "
            + "GROUP BY i.EventCategoryId "
            + "HAVING COUNT(DISTINCT ItemTypeId) = 3 "
            + ") "
            + "AND EXISTS (SELECT 1 from tblEventTypes WHERE EventCategoryId = c.EventCategoryId) "
            + "ORDER BY c.Name COLLATE LOCALIZED ASC";

    public abstract List<EventCategory> getCategoriesAuditTa();

    public abstract EventCategory getDefaultCategoryAuditTa();

    public abstract String getCategoryByType(String categoryId);

    public abstract List<EventType> getEventTypesByCategory(String eventCategoryId);

    public abstract EventType getEventTypeByCategory(String eventCategoryId);

    public abstract EventType getEventType(String typeId);

    public static EventDao get() {
        // Creates a new EventDao_Impl on every call; no instance is cached.
        return new EventDao_Impl();
    }

    /**
     * Выборка оргструктуры.
     */
    private static final String SQL_GET_MY_ORGSTRUCTURE_TREE = "SELECT o.OrgStructureID Id,"
            + "o.ParentId,"
            + "o.ListLevel Level,"
            + "o.Name,"
            + "gl.LValue LevelName, "
            + "(SELECT count(*) FROM tblOrganizationalStructure co WHERE co.ParentID=o.OrgStructureID) ChildCount,"
            + "ifnull(o.MMMode IN(0,2) AND m.OrgStructureID!=o.OrgStructureID, 0) CheckEnabled,"
            + "o.Delegated "
            + "FROM tblMobileModuleUserByOrgStructure m, tblOrganizationalStructure mo, tblOrganizationalStructure o "
            + "LEFT JOIN tblGlobalLookup gl ON gl.LKey=o.Level AND gl.TableName='tblOrganizationalStructure' AND gl.FieldName='Level' "
            + "WHERE m.OrgStructureID=mo.OrgStructureID "
            + "AND o.TreeNodeHierarchy LIKE mo.TreeNodeHierarchy||'%' "
            + "ORDER BY m.SortOrder, o.TreeNodeHierarchy";

    /**
     * SQL_GET_MY_ORGSTRUCTURE_TREE returns each node the user is assigned, plus every descendant
     * found by prefix match on TreeNodeHierarchy. Rows are ordered by SortOrder, then by
     * hierarchy, so a parent comes before its children. ChildCount counts direct children only.
     * CheckEnabled is true for MMMode 0 or 2, except on the assigned node itself, and ifnull turns
     * NULL into 0.
     */
    public abstract List<ModelItemML> getOrganizationStructure();

    public abstract EventEntity getEventEntity(String id);

    public abstract ResultSet<EventEntity> getEventEntitys(String id);

    public abstract ResultSet<EventCategoryItem> getEventCategoryItems(
            String categoryId
    );

    public abstract EventWarehouseEntity getEventWarehouseEntity(String id);

    public abstract ResultSet<EventWarehouseEntity> getEventWarehouseEntitys(String id);

    public abstract List<OutletInfoModel> getOutletInfoModels(String mEvent_ID);

    public abstract List<EventItemModel> getEventItemModels(String mEvent_ID);

    public abstract List<EventAttendeesAndSessionsModel> getEventAttendeesAndSessionsModels(String mEvent_ID);

    public abstract List<EventInfoWarehouseModel> getEventInfoWarehouseModels(String mEvent_ID);

    public abstract List<InaccessibleReasonModel> getInaccessibleReasonModels(String mEvent_ID);

    // [items] - список ID оргструктур, [staffName] - подпись при отсутствии сотрудника
    private static final String SQL_GET_ORGSTRUCTURE_NAMES = "SELECT os.OrgStructureID Id, "
            + "os.Name || coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')',' ('||st.Name||')', '[staffName]') Name, "
            + "gl.LValue Lvl "
            + "FROM tblOrganizationalStructure os "
            + "LEFT JOIN tblGlobalLookup gl ON gl.LKey = os.Level AND gl.TableName = 'tblOrganizationalStructure' AND gl.FieldName = 'Level' "
            + "LEFT JOIN tblStaffOrganizationalStructureLinks osl ON osl.OrgStructureID = os.OrgStructureID AND osl.IsMain = 1 "
            + "LEFT JOIN tblStaff st ON st.Staff_id = osl.Staff_id "
            + "WHERE os.OrgStructureID IN ([items]) "
            + "ORDER BY os.Name COLLATE LOCALIZED ";

    /**
     * Quotes each ID after a leading '' entry, so the IN list is never empty: ["a", "b'c"] becomes
     * '','a','b''c', and an empty list gives just ''. String.valueOf renders a null ID as 'null',
     * and a null names list or strStaffName throws NullPointerException.
     */
    public List<OrgStructureName> getOrgStructureName(List<String> names, final String strStaffName) {
        StringBuilder items = new StringBuilder("''");
        for (String id : names) {
            // апострофы удваиваются, чтобы значение осталось внутри SQL-литерала
            items.append(",'").append(String.valueOf(id).replace("'", "''")).append("'");
        }
        // The caption sits inside a quoted literal in the coalesce, hence the doubled apostrophes.
        // The coalesce picks " (LName FName SName)" while the main staff member's LName is set,
        // then " (Name)", then the caption; with LName A, FName B and SName NULL the result is
        // "Name (A B)".
        final String sqlSelect = SQL_GET_ORGSTRUCTURE_NAMES
                .replace("[items]", items.toString())
                .replace("[staffName]", strStaffName.replace("'", "''"));

        // The protected overload receives the finished SQL text.
        return getOrgStructureName(sqlSelect);
    }

    /**
     * Получение ID оргструктуры и ее имени
     */
    protected abstract List<OrgStructureName> getOrgStructureName(String sql);
}
