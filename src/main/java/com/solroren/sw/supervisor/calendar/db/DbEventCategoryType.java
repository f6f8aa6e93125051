/*
 * Chooses which event categories are offered for a calendar type and reads category, type and
 * category-item data through EventDao, plus a category list for a filter through FiltersDao. The
 * int constants name calendar types for createCategoriesList and item type IDs;
 * ITEM_TYPE_AUDIT_MERCH and ITEM_TYPE_AUDIT_DATE carry the same values, 2 and 3, as DbAudit's
 * private constants.
 */
package com.solroren.sw.supervisor.calendar.db;

import android.util.SparseArray;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventCategory;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventCategoryItem;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventDao;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventType;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.List;

public class DbEventCategoryType {

    private static final int TYPE_COMMON_CALENDAR = 0;
    public static final int TYPE_AUDIT_TERRITORY = 1;
    public static final int TYPE_AUDIT_TA = 2;
    public static final int TYPE_ANOTHER_VISIT = 3;
    public static final int TYPE_CLONE_EVENT = 4;

    public static final int ITEM_TYPE_OUTLETS_ID = 0;
    public static final int ITEM_TYPE_ATTENDEES_ID = 1;
    public static final int ITEM_TYPE_AUDIT_MERCH = 2;
    public static final int ITEM_TYPE_AUDIT_DATE = 3;
    public static final int ITEM_TYPE_WAREHOUSES_ID = 4;

    /**
     * Columns are aliased FilterIntId, FilterValue and FilterStringId for the filter rows, taking
     * rowid, Name and EventCategoryId; Status 9 categories are left out and names sort by the
     * LOCALIZED collation.
     */
    private static final String GET_CATEGORIES_FOR_FILTER =
            "SELECT rowid FilterIntId, " +
                    "(Name) FilterValue," +
                    "(EventCategoryId) FilterStringId " +
                    "FROM tblEventCategories " +
                    "WHERE Status<>9 " +
                    "ORDER BY Name COLLATE LOCALIZED ASC";

    /**
     * cloneEventId is read only for TYPE_CLONE_EVENT; TYPE_COMMON_CALENDAR has no case of its own,
     * so it and any unlisted value take the default branch.
     */
    public static List<EventCategory> createCategoriesList(int calendarType, String cloneEventId){
        List<EventCategory> eventCategoryList;
        switch (calendarType) {
            case DbEventCategoryType.TYPE_CLONE_EVENT:
                eventCategoryList = EventDao.get().getCategoriesVisitForClone(cloneEventId);
                break;
            case DbEventCategoryType.TYPE_ANOTHER_VISIT:
                eventCategoryList = EventDao.get().getCategoriesVisitWithoutTt();
                break;
            case DbEventCategoryType.TYPE_AUDIT_TERRITORY:
                eventCategoryList = EventDao.get().getCategoriesAuditTerritory(0,2, 3);
                break;
            case DbEventCategoryType.TYPE_AUDIT_TA:
                eventCategoryList = EventDao.get().getCategoriesAuditTa();
                break;
            default:
                eventCategoryList = EventDao.get().getCategories(2, 3);
                break;
        }
        return eventCategoryList;
    }

    private static List<ListItemValueModel> getListItemValueModelList(String sql) {
        // Each row becomes a ListItemValueModel through its constructor reference.
        return FiltersDao.get().getListItemValueModels(sql)
                .asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getCategoryForFilter() {
        return getListItemValueModelList(GET_CATEGORIES_FOR_FILTER);
    }

    public static String getCategoryByType(String type) {
        return EventDao.get().getCategoryByType(type);
    }

    public static EventCategory getDefaultWithoutTTCategory() {
        return EventDao.get().getDefaultWithoutTTCategory();
    }

    /**
     * Keys are mItemTypeId, so when two items share a type the later row overwrites the earlier;
     * try-with-resources closes the ResultSet even when reading throws.
     */
    public static SparseArray<EventCategoryItem> getEventCategoryItems(String eventCategoryId) {
        SparseArray<EventCategoryItem> eventItemTypes = new SparseArray<>();
        try (ResultSet<EventCategoryItem> rs = EventDao.get().getEventCategoryItems(eventCategoryId)) {
            for (EventCategoryItem eventItem : rs) {
                eventItemTypes.put(eventItem.mItemTypeId, eventItem);
            }
        }
        return eventItemTypes;
    }

    public static EventCategory getEventCategory(String eventCategoryId) {
        return EventDao.get().getEventCategory(eventCategoryId);
    }

    public static EventType getEventTypeModel(String eventTypeId) {
        return EventDao.get().getEventType(eventTypeId);
    }
}
