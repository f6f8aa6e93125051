/*
 * Keeps outlet-filter choices in the temporary SQLite table outletFilterSubjects and holds the SQL
 * that builds, fills, reads and edits it. The statements are meant to run in order:
 * SQL_RECREATE_FILTER_TABLE empties and recreates the table, and the REPLACE statements fill it
 * with subjects. The type and item queries are then opened as CursorOrder lists, and updateSubject
 * writes the user's checks back, setting isChanged on the rows it touches.
 * SQL_GET_CHECKED_SUBJECT_FILTER_ITEMS returns checked rows only while some row has isChanged set,
 * and SQL_RESET_ALL_CHECKED_SUBJECT_ITEMS clears those flags. Concrete subclasses supply
 * sendRequest, and the stored IRequestListener is the hook for start and finish callbacks.
 */
package com.solroren.sw.SWE.synchronization.outlet_set_limitation;

import android.content.Context;
import android.support.annotation.Nullable;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.ArrayList;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public abstract class OLDataProxy {


    protected static final String SYNC_REQUEST_ID = "checkOutletCount";
    protected static final String SYNC_REQUEST_FOR_QUEUE_SYNC_ID = "checkOutletCountForQueueSync";

    /**
     * Dropping before creating means running the three statements again wipes every earlier row
     * and choice. As a TEMP table it lasts only for the database connection. The parentId index
     * serves the ChildCount subqueries in the by-level queries. isChanged defaults to 0, so newly
     * inserted rows count as unchanged.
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
                    "isChanged NOT NULL DEFAULT (0))",
        "CREATE INDEX I_outletFilterSubjects_parentId ON outletFilterSubjects(parentId asc)"};

    /**
     * The EXISTS guard makes the whole result empty unless at least one row has isChanged set. An
     * untouched filter therefore yields no rows even if rows are checked. The order by type and
     * then id keeps the output stable.
     */
    protected static final String SQL_GET_CHECKED_SUBJECT_FILTER_ITEMS =
        "SELECT subjType, subjId FROM outletFilterSubjects " +
        "WHERE EXISTS(SELECT 1 FROM outletFilterSubjects WHERE isChanged) AND isChecked " +
        "ORDER BY subjType, subjId";

    /**
     * Callers replace [exportValue] with a row source such as a SELECT. It must supply the six
     * listed columns in this order. isChanged is not listed, so it takes its default of 0.
     */
    protected static final String SQL_SAVE_SUBJECT_QUEUE_ITEM = "REPLACE INTO outletFilterSubjects " +
                "(subjType, subjId, subjLevel, parentId, isChecked, subjName) [exportValue] ";

    /**
     * Bind arguments in column order: type, id, level, parent id, checked flag, name.
     */
    protected static final String SQL_SAVE_SUBJECT_ITEM = "REPLACE INTO outletFilterSubjects " +
            "(subjType, subjId, subjLevel, parentId, isChecked, subjName) VALUES (?,?,?,?,?,?)";

    /**
     * After this runs, SQL_GET_CHECKED_SUBJECT_FILTER_ITEMS returns nothing until updateSubject
     * marks rows again.
     */
    protected static final String SQL_RESET_ALL_CHECKED_SUBJECT_ITEMS = "UPDATE outletFilterSubjects SET isChanged=0 WHERE isChanged!=0";

    /**
     * The inline SELECT lists ten fixed types, and createSubjectsTypesList fills in their label
     * placeholders. IsLoaded is 1 when any row of that type exists, and SelectedCount counts its
     * checked rows. A type that has a '<empty_list_marker>' row is dropped entirely. [loaded] then
     * keeps only loaded or only unloaded types. Example: type 15 with three rows, one checked,
     * gives IsLoaded 1 and SelectedCount 1, and it is listed only when [loaded] is 1.
     */
    private static final String SQL_GET_SUBJECT_TYPES =
            "SELECT TypeId, TypeName, " +
            "EXISTS(SELECT 1 FROM outletFilterSubjects WHERE TypeId=subjType) IsLoaded," +
            "(SELECT count(*) FROM outletFilterSubjects WHERE TypeId=subjType AND isChecked) SelectedCount " +
            "FROM ( " +
                "SELECT 0 TypeId, '[LABEL_GROUPS]' TypeName UNION ALL " +
                "SELECT 1 TypeId, '[LABEL_TYPES]' TypeName  UNION ALL " +
                "SELECT 2 TypeId, '[LABEL_SUBTYPES]' TypeName UNION ALL " +
                "SELECT 3 TypeId, '[LABEL_PROXIMITY]' TypeName UNION ALL " +
                "SELECT 4 TypeId, '[LABEL_ALT_CLASSIFICATION]' TypeName UNION ALL " +
                "SELECT 8 TypeId, '[LABEL_ACTIVITY_TYPES]' TypeName UNION ALL " +
                "SELECT 9 TypeId, '[LABEL_NETWORKS]' TypeName UNION ALL " +
                "SELECT 10 TypeId, '[LABEL_FORMATS]' TypeName UNION ALL " +
                "SELECT 15 TypeId, '[LABEL_GEOGRAPHY]' TypeName UNION ALL " +
                "SELECT 17 TypeId, '[LABEL_ORG_STRUCTURE]' TypeName " +
            ") " +
            "WHERE NOT EXISTS(SELECT 1 FROM outletFilterSubjects WHERE TypeId=subjType AND subjId='<empty_list_marker>') " +
            "AND IsLoaded=[loaded] " +
            "ORDER BY TypeName COLLATE LOCALIZED";

    /**
     * Ids are stored as TEXT and cast to integers here. The marker row is filtered out, so it
     * never appears as a selectable item. [SEARCH] receives the name filter clause built by
     * DbSubjectsListCmd.update.
     */
    private static final String SQL_GET_SUBJECT_ITEMS =
            "SELECT cast(subjId AS int) Id, subjName Name, isChecked IsChecked FROM outletFilterSubjects " +
            "WHERE subjType=[subjectType] " +
            "AND subjId!='<empty_list_marker>' " +
            "[SEARCH] " +
            "ORDER BY Name COLLATE LOCALIZED";
    /**
     * Only checked rows of type 15 (KEY_GEOGRAPHY), read by OLGeographyFragment to seed its
     * checked set.
     */
    private static final String SQL_GET_SELECTED_GEOGRAPHY = "SELECT subjId GeographyId FROM outletFilterSubjects WHERE subjType=15 AND isChecked";
    private static final String SQL_GET_SELECTED_ORG_STRUCTURE = "SELECT subjId OrgStructureID FROM outletFilterSubjects WHERE subjType=17 AND isChecked";

    /**
     * isChanged becomes 1 only on rows that really were checked, because the isChecked!=0
     * condition skips rows already clear.
     */
    private static final String SQL_RESET_CHECKED_SUBJECT_ITEMS = "UPDATE outletFilterSubjects SET isChecked=0, isChanged=1 WHERE subjType=[SUBJECT_TYPE_ID] AND isChecked!=0";
    /**
     * Only a row that is currently unchecked matches. After the reset in updateSubject, that
     * covers every row of the type.
     */
    private static final String SQL_CHECK_SUBJECT_ITEM = "UPDATE outletFilterSubjects SET isChecked=1, isChanged=1 WHERE subjType=[SUBJECT_TYPE_ID] AND subjId='[SUBJECT_ID]' AND isChecked=0";

    /**
     * ChildCount counts rows of type 15 whose ParentId equals this row's id, which the parentId
     * index supports. The LEFT JOIN keeps rows with no tblGlobalLookup entry, whose LevelName is
     * then null. [LEVEL] is filled by getGeographyByLevelSQL.
     */
    private static final String SQL_GET_GEOGRAPHY_BY_LEVEL =
            "SELECT m.subjId Id, m.ParentID, m.subjName Name, m.subjLevel Level, gl.LValue LevelName, " +
            "(SELECT count(*) FROM outletFilterSubjects WHERE ParentId=m.subjId AND subjType=15) ChildCount " +
            "FROM outletFilterSubjects m LEFT JOIN tblGlobalLookup gl " +
            "ON gl.LKey = m.subjLevel AND gl.TableName = 'tblGeography' AND gl.FieldName = 'Level' " +
            "WHERE m.subjType=15 AND Level=[LEVEL] " +
            "ORDER BY Name COLLATE LOCALIZED";

    /**
     * Same shape as the geography query. Only the subject type (17) and the lookup TableName
     * differ.
     */
    private static final String SQL_GET_ORG_STRUCTURE_BY_LEVEL =
            "SELECT m.subjId Id, m.ParentID, m.subjName Name, m.subjLevel Level, gl.LValue LevelName, " +
            "(SELECT count(*) FROM outletFilterSubjects WHERE ParentId=m.subjId AND subjType=17) ChildCount " +
            "FROM outletFilterSubjects m LEFT JOIN tblGlobalLookup gl " +
            "ON gl.LKey = m.subjLevel AND gl.TableName = 'tblOrganizationalStructure' AND gl.FieldName = 'Level' " +
            "WHERE m.subjType=17 AND Level=[LEVEL] " +
            "ORDER BY Name COLLATE LOCALIZED";

    /**
     * These match the type ids hard-coded in SQL_GET_SUBJECT_TYPES and in the geography and
     * org-structure queries.
     */
    public static final int KEY_GEOGRAPHY = 15;
    public static final int KEY_ORG_STRUCTURE = 17;

    /**
     * Values for sendRequest's requestType. Their handling belongs to the subclass that implements
     * sendRequest.
     */
    public static final int REQUEST_TYPE_INIT_FIRST_SYNC = 0;
    public static final int REQUEST_TYPE_INIT_NEXT_SYNC = 1;
    public static final int REQUEST_TYPE_SUBSEQUENT = 2;

    /**
     * Stays null until setOnRequestListener is called.
     */
    protected IRequestListener onRequestListener;

    public void setOnRequestListener(IRequestListener onRequestListener) {
        this.onRequestListener = onRequestListener;
    }

    public static class SubjectTypeModel {

        @Column(id = true, name = "TypeId")
        public int mSubjectTypeId;

        @Column(name = "TypeName")
        public String mSubjectTypeName;

        @Column(name = "IsLoaded")
        public boolean mIsLoaded;

        @Column(name = "SelectedCount")
        public int mSelectedCount;
    }

    /**
     * One row of SQL_GET_SUBJECT_ITEMS, mapped by the Id, Name and IsChecked aliases.
     */
    public static class SubjectModel {

        @Column(name = "Id")
        public String mId;

        @Column(name = "Name")
        public String mName;

        @Column(name = "IsChecked")
        public boolean mIsChecked;
    }

    /**
     * Fills every label placeholder with a localized string. In MARS mode, three labels (types,
     * subtypes, organizational structure) come from alternate resources. requiredLoaded sets
     * [loaded] to 1 or 0, choosing loaded or not-yet-loaded types. The SQL is fixed when the
     * CursorOrder is built, so a later preference or locale change needs a new list.
     */
    static CursorOrder createSubjectsTypesList(boolean requiredLoaded) {
        Context context = SalesWorksApplication.getContext();
        String sql;
        if (Preferences.getObj().B_MARS_MODE.get()) {
            sql = SQL_GET_SUBJECT_TYPES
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
                    .replace("[loaded]", requiredLoaded ? "1" : "0");
        } else {
            sql = SQL_GET_SUBJECT_TYPES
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
                    .replace("[loaded]", requiredLoaded ? "1" : "0");
        }
        return new CursorOrder(new SqlCommand(sql));
    }

    /**
     * Wraps a DbSubjectsListCmd rather than a plain SqlCommand, so updateSubjectsList can later
     * rewrite its search clause.
     */
    static CursorOrder createSubjectsList(final int subjectType) {
        return new CursorOrder(new DbSubjectsListCmd(subjectType));
    }

    /**
     * Acts only on lists made by createSubjectsList; any other CursorOrder is left untouched. The
     * SQL is rewritten before the requery, so the same list object shows the filtered rows.
     */
    static void updateSubjectsList(final CursorOrder items, String searchString) {
        if (items.getCmdProvider() instanceof DbSubjectsListCmd) {
            ((DbSubjectsListCmd)items.getCmdProvider()).update(searchString);
            DbBase.requery(items);
        }
    }

    /**
     * Replaces the checked set of one subject type inside one transaction. First every checked row
     * of the type is cleared, then each given id is checked. Example: checked {a,b} and input [b]
     * leaves only b checked, with isChanged=1 on a and b. An empty list unchecks the whole type,
     * and ids not in the table match no rows.
     */
    public static void updateSubject(int subjectType, ArrayList<String> checkedItems) {
        String subjectTypeId = Integer.toString(subjectType);

        // Ids are pasted straight into the SQL text, so they must not contain a single quote.
        DbBase.beginTransaction();
        DbBase.execute(SQL_RESET_CHECKED_SUBJECT_ITEMS.replace("[SUBJECT_TYPE_ID]", subjectTypeId));

        for (String subjectId : checkedItems) {
            DbBase.execute(SQL_CHECK_SUBJECT_ITEM.replace("[SUBJECT_TYPE_ID]", subjectTypeId).replace("[SUBJECT_ID]", subjectId));
        }
        DbBase.setTransactionSuccessful();
        DbBase.endTransaction();
    }

    /**
     * Example: level 2 produces the condition "Level=2".
     */
    static String getGeographyByLevelSQL(int level) {
        return SQL_GET_GEOGRAPHY_BY_LEVEL.replace("[LEVEL]", Integer.toString(level));
    }

    static String getSelectedGeographyIdsSQL() {
        return SQL_GET_SELECTED_GEOGRAPHY;
    }

    static String getOrgStructureByLevelSQL(int level) {
        return SQL_GET_ORG_STRUCTURE_BY_LEVEL.replace("[LEVEL]", Integer.toString(level));
    }

    static String getSelectedOrgStructureIdsSQL() {
        return SQL_GET_SELECTED_ORG_STRUCTURE;
    }

    public interface IRequestListener {

        /**
         * Start request to server
         */
        void onRequestStart();

        /**
         * Request to server finished
         * @param isSuccess flag was request successful or failed
         * @param responseCode response code if was triggered receiving of response on response stage
         * @param outletsCount count of outlets after request
         * @param errMsg error message from server or null
         */
        void onRequestFinish(boolean isSuccess, @Nullable Integer responseCode, @Nullable Integer outletsCount, @Nullable String errMsg);
    }

    /**
     * sections may be null.
     */
    public abstract void sendRequest(int requestType, @Nullable int[] sections);

    /**
     * Keeps the subject type so the item query can be rebuilt with a new search string while the
     * type stays the same.
     */
    private static class DbSubjectsListCmd extends SqlCommand {

        private final int mSubjectType;

        public DbSubjectsListCmd(int subjectType) {
            mSubjectType = subjectType;
            // Builds the SQL at construction, so the command is ready before its first use.
            update(null);
        }

        void update(String searchString) {
            // Writes SqlCommand's mSqlCmd. The caller must requery for the new text to take
            // effect, as updateSubjectsList does.
            mSqlCmd = SQL_GET_SUBJECT_ITEMS
                    .replace("[subjectType]", Integer.toString(mSubjectType))
                    .replace("[SEARCH]", Utils.genSearchStr(new String[]{"Name"}, searchString));
        }
    }
}
