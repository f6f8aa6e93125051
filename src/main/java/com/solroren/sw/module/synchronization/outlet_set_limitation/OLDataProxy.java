/*
 * Keeps the outlet-set filter selection in a temporary SQLite table, outletFilterSubjects, and
 * builds the SQL that reads and writes it. recreateFilterTable creates the table, so it has to run
 * before any other statement here touches it. createSubjectsTypesList and DbSubjectsListCmd read
 * subject types and their items, updateSubject and updateMapSubject change which rows are checked,
 * and getMapFilter and getMapTypeFilter read the map shape back. Statements are made by replacing
 * bracketed placeholders in fixed text, then run through MainDbProvider or SyncDao. The check and
 * uncheck statements set isChanged=1, which SQL_GET_CHECKED_SUBJECT_FILTER_ITEMS uses to tell
 * whether anything changed since SQL_RESET_ALL_CHECKED_SUBJECT_ITEMS last cleared the marks.
 */
package com.solroren.sw.module.synchronization.outlet_set_limitation;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.synchronization.SubjectModel;
import com.solroren.dbProviders.mainDb.synchronization.SubjectTypeModel;
import com.solroren.dbProviders.mainDb.synchronization.SyncDao;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public abstract class OLDataProxy {

    /**
     * Subject type ids for map shape rows; none of them is among the ids listed in
     * SQL_GET_SUBJECT_TYPES, so map rows never appear as a type in that list.
     */
    public static final String CIRCLE_FILTER_SUBJECT_TYPE = "1001";
    public static final String RECT_FILTER_SUBJECT_TYPE = "1002";
    public static final String LINE_FILTER_SUBJECT_TYPE = "1003";

    /**
     * Type ids of the two tree-based subjects; in SQL_GET_SUBJECT_TYPES these two are the only
     * types with ShowCount 0.
     */
    public static final int KEY_GEOGRAPHY = 15;
    public static final int KEY_ORG_STRUCTURE = 17;

    /**
     * Request kinds passed to sendRequest; what each one triggers is decided by the implementing
     * subclass.
     */
    public static final int REQUEST_TYPE_INIT_FIRST_SYNC = 0;
    public static final int REQUEST_TYPE_INIT_NEXT_SYNC = 1;
    public static final int REQUEST_TYPE_SUBSEQUENT = 2;

    /**
     * Run as one block: drop, then recreate as a TEMP table, so any earlier selection is discarded
     * and the table exists only on the current SQLite connection. isChanged defaults to 0, so
     * newly saved rows count as unchanged; the index serves lookups by parentId.
     */
    protected static final String[] SQL_RECREATE_FILTER_TABLE = {
            "DROP TABLE IF EXISTS outletFilterSubjects",
            "CREATE TEMP TABLE outletFilterSubjects (" +
                    "subjType INT NOT NULL, " +
                    "subjId TEXT NOT NULL, " +
                    "subjLevel INT NULL, " +
                    "parentId TEXT NULL, " +
                    "isChecked INT NOT NULL, " +
                    "subjName TEXT NOT NULL, " +
                    "isChanged NOT NULL DEFAULT (0), " +
                    "realLevel INT NULL)",
            "CREATE INDEX I_outletFilterSubjects_parentId ON outletFilterSubjects(parentId asc)"
    };

    /**
     * Same column list as SQL_SAVE_SUBJECT_ITEM, but the rows come from text put in place of
     * [exportValue] rather than from bound arguments.
     */
    protected static final String SQL_SAVE_SUBJECT_QUEUE_ITEM = "REPLACE INTO outletFilterSubjects " +
            "(subjType, subjId, subjLevel, realLevel, parentId, isChecked, subjName) [exportValue] ";

    /**
     * Bind order is subjType, subjId, subjLevel, realLevel, parentId, isChecked, subjName;
     * isChanged is left to its default 0.
     */
    protected static final String SQL_SAVE_SUBJECT_ITEM = "REPLACE INTO outletFilterSubjects " +
            "(subjType, subjId, subjLevel, realLevel, " +
            "parentId, isChecked, subjName) " +
            "VALUES (?,?,?,?,?,?,?)";

    /**
     * After this runs, SQL_GET_CHECKED_SUBJECT_FILTER_ITEMS returns nothing until some row is
     * checked or unchecked again.
     */
    protected static final String SQL_RESET_ALL_CHECKED_SUBJECT_ITEMS =
            "UPDATE outletFilterSubjects " +
                    "SET isChanged=0 " +
                    "WHERE isChanged!=0";

    /**
     * Returns every checked row, but only while at least one row has isChanged set; with no change
     * since the last reset the EXISTS is false and the result is empty even though rows are
     * checked.
     */
    protected static final String SQL_GET_CHECKED_SUBJECT_FILTER_ITEMS =
            "SELECT subjType, subjId FROM outletFilterSubjects WHERE " +
                    "EXISTS(SELECT 1 FROM outletFilterSubjects WHERE isChanged) AND " +
                    "isChecked ORDER BY subjType, subjId";

    /**
     * Lists a fixed set of ten types whose labels createSubjectsTypesList fills in. IsLoaded tells
     * whether the table holds any row of the type, and SelectedCount counts its checked rows. A
     * type with a '<empty_list_marker>' row is dropped, and [loaded] keeps either the loaded or
     * the not-loaded types. Example: type 9 with three rows, one checked and no marker, appears
     * with IsLoaded 1 and SelectedCount 1, and only when [loaded] is 1.
     */
    private static final String SQL_GET_SUBJECT_TYPES =
            "SELECT TypeId, TypeName, EXISTS(SELECT 1 FROM outletFilterSubjects WHERE TypeId=subjType) IsLoaded," +
                    "(SELECT count(*) FROM outletFilterSubjects WHERE TypeId=subjType AND isChecked) SelectedCount, ShowCount FROM ( " +
                    "SELECT 0 TypeId, '[LABEL_GROUPS]' TypeName, 1 ShowCount UNION ALL " +
                    "SELECT 1 TypeId, '[LABEL_TYPES]' TypeName, 1 ShowCount  UNION ALL " +
                    "SELECT 2 TypeId, '[LABEL_SUBTYPES]' TypeName, 1 ShowCount UNION ALL " +
                    "SELECT 3 TypeId, '[LABEL_PROXIMITY]' TypeName, 1 ShowCount UNION ALL " +
                    "SELECT 4 TypeId, '[LABEL_ALT_CLASSIFICATION]' TypeName, 1 ShowCount UNION ALL " +
                    "SELECT 8 TypeId, '[LABEL_ACTIVITY_TYPES]' TypeName, 1 ShowCount UNION ALL " +
                    "SELECT 9 TypeId, '[LABEL_NETWORKS]' TypeName, 1 ShowCount UNION ALL " +
                    "SELECT 10 TypeId, '[LABEL_FORMATS]' TypeName, 1 ShowCount UNION ALL " +
                    "SELECT 15 TypeId, '[LABEL_GEOGRAPHY]' TypeName, 0 ShowCount UNION ALL " +
                    "SELECT 17 TypeId, '[LABEL_ORG_STRUCTURE]' TypeName, 0 ShowCount ) " +
                    "WHERE NOT EXISTS(SELECT 1 FROM outletFilterSubjects WHERE TypeId=subjType AND subjId='<empty_list_marker>') " +
                    "AND IsLoaded=[loaded] ORDER BY TypeName COLLATE LOCALIZED";

    /**
     * Marker rows are left out and subjId is returned cast to an integer Id; [SEARCH] is replaced
     * by Utils.genSearchStr output for the Name column, placed right after the subjId condition.
     */
    private static final String SQL_GET_SUBJECT_ITEMS =
            "SELECT cast(subjId AS int) Id, subjName Name, isChecked IsChecked " +
                    "FROM outletFilterSubjects " +
                    "WHERE subjType=[subjectType] AND subjId!='<empty_list_marker>' [SEARCH] " +
                    "ORDER BY Name COLLATE LOCALIZED";

    /**
     * Only rows that were checked get isChanged=1, so unchecking a type that had nothing checked
     * leaves no change mark.
     */
    private static final String SQL_RESET_CHECKED_SUBJECT_ITEMS =
            "UPDATE outletFilterSubjects " +
                    "SET isChecked=0, isChanged=1 " +
                    "WHERE subjType=[SUBJECT_TYPE_ID] AND isChecked!=0";

    /**
     * The isChecked=0 condition means a second check of the same id matches no row, so duplicates
     * in the id list do nothing more.
     */
    private static final String SQL_CHECK_SUBJECT_ITEM =
            "UPDATE outletFilterSubjects " +
                    "SET isChecked=1, isChanged=1 " +
                    "WHERE subjType=[SUBJECT_TYPE_ID] AND " +
                    "subjId='[SUBJECT_ID]' AND isChecked=0";

    /**
     * Checks every level-1 row of the type; updateSubject runs this for the "fakeId" entry.
     */
    private static final String SQL_SET_ALL_CHECKED_SUBJECT_ITEMS =
            "UPDATE outletFilterSubjects " +
                    "SET isChecked=1, isChanged=1 " +
                    "WHERE subjType=[SUBJECT_TYPE_ID] AND subjLevel=1";

    /**
     * Unchecks map shape rows without deleting them, so earlier shapes stay in the table as
     * unchecked rows.
     */
    private static final String SQL_RESET_CHECKED_MAP_SUBJECT_ITEMS =
            "UPDATE outletFilterSubjects " +
                    "SET isChecked=0, isChanged=1 " +
                    "WHERE subjType IN (" + CIRCLE_FILTER_SUBJECT_TYPE + ',' + RECT_FILTER_SUBJECT_TYPE + ',' + LINE_FILTER_SUBJECT_TYPE + ")";

    /**
     * Values follow the table's column order: subjType, subjId holding the space-joined
     * coordinates, subjLevel and parentId null, isChecked 1, a fixed name, isChanged 1, realLevel
     * null.
     */
    private static final String SQL_CHECK_MAP_SUBJECT_ITEM =
            "INSERT INTO outletFilterSubjects VALUES ('[SUBJECT_TYPE_ID]', '[SUBJECT_ID]', null, null, 1, 'map filter', 1, null)";

    private static final String SQL_CHECKED_MAP_SUBJECT_ITEM = "SELECT subjId FROM outletFilterSubjects " +
            "WHERE subjType IN (" + CIRCLE_FILTER_SUBJECT_TYPE + ',' + RECT_FILTER_SUBJECT_TYPE + ',' + LINE_FILTER_SUBJECT_TYPE + ")" +
            "AND isChecked!=0";

    /**
     * After updateMapSubject exactly one map row is checked, so LIMIT 1 returns that shape's type.
     */
    private static final String SQL_GET_CHECKED_MAP_SUBJ_TYPE = "SELECT subjType FROM outletFilterSubjects " +
            "WHERE subjType IN (" + CIRCLE_FILTER_SUBJECT_TYPE + ',' + RECT_FILTER_SUBJECT_TYPE + ',' + LINE_FILTER_SUBJECT_TYPE + ")" +
            " AND isChecked!=0" +
            " LIMIT 1";

    /**
     * Null until setOnRequestListener is called.
     */
    protected IRequestListener onRequestListener;

    public abstract void sendRequest(int requestType, int[] subjectTypes);

    public void setOnRequestListener(IRequestListener onRequestListener) {
        this.onRequestListener = onRequestListener;
    }

    /**
     * Fills the label placeholders from string resources, taking the _mars variants for types,
     * subtypes and org structure when B_MARS_MODE is on, sets [loaded] to 1 or 0 and hands the
     * finished SQL to SyncDao. Called with true and then false, it splits the types into those
     * already having rows in the table and those without.
     */
    static List<SubjectTypeModel> createSubjectsTypesList(boolean isLoaded) {
        final Context context = CoreApplication.getContext();
        String getSubjectTypesSQL;
        if (Preferences.getObj().B_MARS_MODE.get()) {
            getSubjectTypesSQL = SQL_GET_SUBJECT_TYPES
                    .replace("[LABEL_GROUPS]", context.getString(R.string.label_outlet_task_outlet_groups))
                    .replace("[LABEL_TYPES]", context.getString(R.string.label_outlet_task_outlet_types_mars))
                    .replace("[LABEL_SUBTYPES]", context.getString(R.string.label_outlet_task_outlet_subtypes_mars))
                    .replace("[LABEL_PROXIMITY]", context.getString(R.string.label_outlet_task_proximity_factors))
                    .replace("[LABEL_ALT_CLASSIFICATION]", context.getString(R.string.label_outlet_task_alternative_classification))
                    .replace("[LABEL_ACTIVITY_TYPES]", context.getString(R.string.label_outlet_task_activity_types))
                    .replace("[LABEL_NETWORKS]", context.getString(R.string.label_outlet_task_networks))
                    .replace("[LABEL_FORMATS]", context.getString(R.string.label_outlet_task_formats))
                    .replace("[LABEL_GEOGRAPHY]", context.getString(R.string.label_outlet_task_geography))
                    .replace("[LABEL_ORG_STRUCTURE]", context.getString(R.string.label_outlet_task_organizational_structure_mars))
                    .replace("[loaded]", isLoaded ? "1" : "0");
        } else {
            getSubjectTypesSQL = SQL_GET_SUBJECT_TYPES
                    .replace("[LABEL_GROUPS]", context.getString(R.string.label_outlet_task_outlet_groups))
                    .replace("[LABEL_TYPES]", context.getString(R.string.label_outlet_task_outlet_types))
                    .replace("[LABEL_SUBTYPES]", context.getString(R.string.label_outlet_task_outlet_subtypes))
                    .replace("[LABEL_PROXIMITY]", context.getString(R.string.label_outlet_task_proximity_factors))
                    .replace("[LABEL_ALT_CLASSIFICATION]", context.getString(R.string.label_outlet_task_alternative_classification))
                    .replace("[LABEL_ACTIVITY_TYPES]", context.getString(R.string.label_outlet_task_activity_types))
                    .replace("[LABEL_NETWORKS]", context.getString(R.string.label_outlet_task_networks))
                    .replace("[LABEL_FORMATS]", context.getString(R.string.label_outlet_task_formats))
                    .replace("[LABEL_GEOGRAPHY]", context.getString(R.string.label_outlet_task_geography))
                    .replace("[LABEL_ORG_STRUCTURE]", context.getString(R.string.label_outlet_task_organizational_structure))
                    .replace("[loaded]", isLoaded ? "1" : "0");
        }
        return SyncDao.get().getSubjectTypeModels(getSubjectTypesSQL);
    }

    /**
     * The returned command starts with no search filter; call update to filter and getItems to run
     * it.
     */
    static DbSubjectsListCmd createSubjectsList(int subjectType) {
        return new DbSubjectsListCmd(subjectType);
    }

    public static void resetMapFilter() {
        MainDbProvider.execSQL(SQL_RESET_CHECKED_MAP_SUBJECT_ITEMS);
    }

    public static void recreateFilterTable() {
        MainDbProvider.execBlock(SQL_RECREATE_FILTER_TABLE);
    }

    /**
     * Parses the coordinate text back into numbers and returns an empty array when no map row is
     * checked. Example: after updateMapSubject with {55.7, 37.6, 500.0} the row holds "55.7 37.6
     * 500.0", which splits on spaces into the same three values. Text that is not a number makes
     * Double.parseDouble throw NumberFormatException.
     */
    public static double[] getMapFilter() {
        double[] values = new double[]{};
        try (Cursor cursor = MainDbProvider.query(SQL_CHECKED_MAP_SUBJECT_ITEM)) {
            if (cursor != null && cursor.moveToFirst()) {
                String[] valStr = cursor.getString(0).split(" ");
                values = new double[valStr.length];
                for (int i = 0; i < valStr.length; i++) {
                    values[i] = Double.parseDouble(valStr[i]);
                }
            }
        }
        return values;
    }

    /**
     * Returns the subjType of a checked map row, or an empty string when none is checked.
     */
    public static String getMapTypeFilter() {
        String type = "";
        /* 1001 -- filter with circle, 1002 -- rect, 1003 -- line */
        try (Cursor cursor = MainDbProvider.query(SQL_GET_CHECKED_MAP_SUBJ_TYPE)) {
            if (cursor != null && cursor.moveToFirst()) {
                type = cursor.getString(0);
            }
        }
        return type;
    }

    /**
     * Unchecks all earlier shapes and inserts the new one inside one runInTransaction call, so the
     * checked shape is swapped in one step. The doubles are boxed and joined with spaces, e.g.
     * {1.0, 2.5} becomes "1.0 2.5", the form getMapFilter splits.
     */
    public static void updateMapSubject(String type, double[] values) {
        MainDbProvider.runInTransaction(() -> {
            resetMapFilter();
            String coordinatesString = SQL_CHECK_MAP_SUBJECT_ITEM.replace("[SUBJECT_TYPE_ID]", type)
                    .replace("[SUBJECT_ID]", TextUtils.join(" ", ArrayUtils.toObject(values)));
            MainDbProvider.execSQL(coordinatesString);
        });
    }

    /**
     * Replaces the checked set of one type: every checked row of the type is unchecked first, then
     * each id in idList is checked, all inside one runInTransaction call. An empty list leaves the
     * type with nothing checked, and the entry "fakeId" checks all level-1 rows rather than a
     * single id. Example: with {3,5} checked and idList [5,7], rows 5 and 7 end checked and rows
     * 3, 5 and 7 are all marked changed.
     */
    public static void updateSubject(final int subjectType, final ArrayList<String> idList) {
        final String subjectTypeId = Integer.toString(subjectType);
        MainDbProvider.runInTransaction(() -> {
            String resetOrdSubjectsCmd = SQL_RESET_CHECKED_SUBJECT_ITEMS
                    .replace("[SUBJECT_TYPE_ID]", subjectTypeId);
            MainDbProvider.execSQL(resetOrdSubjectsCmd);
            for (String subjectId : idList) {
                if (subjectId.equals("fakeId")) {
                    String setAllOrdSubjectsCmd =
                            SQL_SET_ALL_CHECKED_SUBJECT_ITEMS.replace("[SUBJECT_TYPE_ID]", subjectTypeId);
                    MainDbProvider.execSQL(setAllOrdSubjectsCmd);
                } else {
                    String setOrdSubjectsCmd =
                            SQL_CHECK_SUBJECT_ITEM
                                    .replace("[SUBJECT_TYPE_ID]", subjectTypeId)
                                    .replace("[SUBJECT_ID]", subjectId);
                    MainDbProvider.execSQL(setOrdSubjectsCmd);
                }
            }
        });
    }

    public interface IRequestListener {
        void onRequestFinish(boolean isSuccess, Integer firstValue, Integer secondValue, String message);

        void onRequestStart();
    }

    /**
     * Holds the item query for one subject type; getItems runs whatever text update built last, so
     * a search filter stays in effect until update is called again.
     */
    public static class DbSubjectsListCmd {
        private final int mSubjectType;
        private String mSqlCmd;

        public DbSubjectsListCmd(int subjectType) {
            mSubjectType = subjectType;
            // Builds the unfiltered query so getItems works even before any update call.
            update(null);
        }

        public void update(String filter) {
            mSqlCmd = SQL_GET_SUBJECT_ITEMS
                    .replace("[subjectType]", Integer.toString(mSubjectType))
                    .replace("[SEARCH]", Utils.genSearchStr(
                            new String[]{"Name"},
                            filter));
        }

        public List<SubjectModel> getItems() {
            return SyncDao.get().getSubjectModels(mSqlCmd);
        }
    }

}
