/*
 * Builds the SQL that selects presentations for the list screen, the type filter choices and the
 * visited marks. A presentation is listed when its subjects match items of a session, or when it
 * has no subjects at all, and only while today lies between its start and end dates.
 * PresentationCommand keeps the built query so the fragment can rebuild it for a new type or
 * session and read rows again. The two hasData methods run the same query without a type filter to
 * test whether any row exists.
 */
package com.solroren.sw.supervisor.presentation.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.presentation.ContentDao;
import com.solroren.dbProviders.mainDb.supervisor.presentation.PresentationModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.List;

public class DbPresentation {

    /**
     * Equals Short.MAX_VALUE; any other value adds a Type condition to the list query.
     */
    public static final short S_TYPES_ALL = 32767;

    /**
     * FilterStringId is always empty here; each choice is identified by its integer LKey.
     */
    private static final String SQL_TYPES = "SELECT LKey FilterIntId, LValue FilterValue, '' FilterStringId " +
            "FROM tblGlobalLookup " +
            "WHERE TableName='tblPresentation' " +
            "AND FieldName='Type' " +
            "ORDER BY LKey";

    /**
     * Used when no session id is given: subjects are matched against the current-visit detail
     * table.
     */
    private static String UNKNOWN_SESSION_ID =
            "SELECT PresentationId " +
            "FROM tblPresentationSubjects s " +
            "INNER JOIN tblEventExecutionSessionD_E e ON " +
            "e.ItemTypeId = s.ItemTypeId " +
            "AND e.ItemId = s.ItemId ";

    /**
     * Used with a session id, which replaces the placeholder after its quotes are doubled.
     */
    private static String KNOWN_SESSION_ID =
            "SELECT PresentationId " +
            "FROM tblPresentationSubjects s " +
            "INNER JOIN tblEventExecutionSessionD e ON " +
            "e.ItemTypeId = s.ItemTypeId " +
            "AND e.ItemId = s.ItemId " +
            "WHERE SessionId = '[$$SessionId$$]'";

    /**
     * The first branch takes presentations whose subjects match and the second those with no
     * subjects, so the two never overlap. [typeFilter] appears in both so the type condition
     * applies to each. The outer test compares today's julian day number with StartDate and
     * EndDate.
     */
    private static String SQL_LIST =
            "SELECT * FROM ( " +
                "SELECT p.PresentationId, " +
                    "p.PresentationName, " +
                    "p.Comment, " +
                    "p.IsObligatory, " +
                    "p.StartDate, " +
                    "p.EndDate " +
                "FROM tblPresentation p " +
                    "WHERE PresentationId IN (  [subQuery] ) " +
                    "[typeFilter] " +
                "UNION ALL " +
                "SELECT p.PresentationId, " +
                    "p.PresentationName, " +
                    "p.Comment, " +
                    "p.IsObligatory, " +
                    "p.StartDate, " +
                    "p.EndDate " +
                "FROM tblPresentation p " +
                    "WHERE PresentationId NOT IN (SELECT PresentationId FROM tblPresentationSubjects) " +
                    "[typeFilter] " +
                ") p " +
            "WHERE julianday('now', 'localtime', 'start of day') BETWEEN p.StartDate AND p.EndDate ";

    /**
     * OlCard_Id takes the session id from the current-visit header, and ItemId takes the
     * presentation id.
     */
    private static final String SQL_SAVE_ACTIVITY_VISITED = "REPLACE INTO tblActivityVisited(OlCard_Id, ActivityId, ItemId)" +
            " VALUES((SELECT SessionId FROM tblEventExecutionSessionH_E), 'svm_Presentation' , '[ItemId]')";

    /**
     * Command object should be used with Presentation list
     * call it to load list items
     * For updating - call "update" method
     */
    public static class PresentationCommand {
        /**
         * The built SQL, overwritten by each update call.
         */
        private String mSqlCmd;

        /**
         * A new command starts with no type filter.
         */
        private PresentationCommand(String sessionId) {
            update(S_TYPES_ALL, sessionId);
        }

        public void update(short typeFilter, String sessionId) {
            String subQuery = TextUtils.isEmpty(sessionId) ? UNKNOWN_SESSION_ID : KNOWN_SESSION_ID.replace("[$$SessionId$$]", sessionId.replace("'", "''"));

            // With typeFilter 2 and an empty session id, ' AND Type=2' goes into both branches and
            // the current-visit subject query is used. [typeFilter] is replaced before [subQuery],
            // so text coming from the session id is not searched for that placeholder.
            mSqlCmd = SQL_LIST.replace("[typeFilter]", typeFilter != S_TYPES_ALL ? " AND Type=" + typeFilter : "")
                    .replace("[subQuery]", subQuery);
        }

        /**
         * Runs the stored query on every call with no caching, so rows reflect the database at
         * call time.
         */
        public List<PresentationModel> getItems() {
            return ContentDao.get().getPresentationModels(mSqlCmd);
        }
    }

    public static List<ListItemValueModel> getTypeList() {
        return FiltersDao.get().getListItemValueModels(SQL_TYPES).asList(entity -> new ListItemValueModel(entity));
    }

    public static PresentationCommand createList(String sessionId) {
        return new PresentationCommand(sessionId);
    }

    public static void saveVisitedItem(String itemId) {
        MainDbProvider.execSQL(SQL_SAVE_ACTIVITY_VISITED.replace("[ItemId]", itemId.replace("'", "''")));
    }

    /**
     * Runs the list query against the current-visit tables without a type filter, to check whether
     * any presentation applies.
     */
    public static boolean hasDataForActivity() {
        return MainDbProvider.hasRows(SQL_LIST.replace("[typeFilter]", "").replace("[subQuery]", UNKNOWN_SESSION_ID));
    }

    /**
     * The review counterpart of hasDataForActivity for a stored session; sessionId must be
     * non-null because its quotes are replaced.
     */
    public static boolean hasReviewDataForActivity(String sessionId) {
        return MainDbProvider.hasRows(SQL_LIST.replace("[typeFilter]", "").replace("[subQuery]", KNOWN_SESSION_ID.replace("[$$SessionId$$]", sessionId.replace("'", "''"))));
    }

}
