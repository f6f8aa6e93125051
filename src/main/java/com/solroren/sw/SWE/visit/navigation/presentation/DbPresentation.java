/*
 * Builds and runs the SQLite queries behind the presentation list for the outlet whose card header
 * row has Edit=1. The list query unions presentations linked to that outlet (ItemTypeId 0) with
 * presentations linked to no subject at all. It then keeps only those whose date range covers
 * today. PresentationCommand fills the type and search placeholders of that query on each call.
 * Visits are written to tblActivityVisited, and the status query compares that table against the
 * same set of presentations to tell whether any are still unvisited.
 */
package com.solroren.sw.SWE.visit.navigation.presentation;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.presentation.PresentationDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.presentation.PresentationListModel;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.module.content.PresentationContentSearchUtil;

import java.util.List;

import javax.annotation.Nullable;

public class DbPresentation
{
    /**
     * Each UNION branch contains the [typeFilter] and [searchFilter] placeholders once, and
     * String.replace substitutes every occurrence, so both branches always get the same filter.
     * The placeholders follow a closing parenthesis inside each branch, so any text put there must
     * begin with AND. The date check sits on the outer query and covers both branches.
     */
    private static final String SQL_LIST =
            "SELECT * FROM (\n" +
                    "SELECT \n" +
                    "p.PresentationId,\n" +
                    "p.PresentationName, \n" +
                    "p.Comment, \n" +
                    "p.IsObligatory,\n" +
                    "p.StartDate,\n" +
                    "p.EndDate\n" +
                    "FROM tblPresentation p WHERE \n" +
                    "PresentationId IN (\n" +
                    "SELECT PresentationId FROM tblPresentationSubjects s WHERE s.ItemTypeId = 0 AND s.ItemId = (SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)\n" +
                    ") [typeFilter] [searchFilter]\n" +
                    "UNION ALL \n" +
                    "SELECT \n" +
                    "p.PresentationId,\n" +
                    "p.PresentationName, \n" +
                    "p.Comment, \n" +
                    "p.IsObligatory,\n" +
                    "p.StartDate,\n" +
                    "p.EndDate\n" +
                    "FROM tblPresentation p WHERE \n" +
                    "PresentationId NOT IN (\n" +
                    "SELECT PresentationId FROM tblPresentationSubjects\n" +
                    ") [typeFilter] [searchFilter]\n" +
                    ") p WHERE \n" +
                    "julianday('now', 'localtime', 'start of day') BETWEEN p.StartDate AND p.EndDate";

    /**
     * The columns are aliased to the shape the generic filter list model reads: the lookup key as
     * the integer id, the lookup text as the value, and an empty string id.
     */
    private static final String SQL_TYPES =
            "SELECT LKey FilterIntId, LValue FilterValue, '' FilterStringId "+
            "FROM tblGlobalLookup "+
            "WHERE TableName='tblPresentation' AND FieldName='Type' "+
            "ORDER BY LKey";

    /**
     * Sentinel for no type filter: update leaves out the Type condition when it sees this value,
     * so a lookup key equal to Short.MAX_VALUE would act as all types.
     */
    public static final short S_TYPES_ALL = Short.MAX_VALUE;

    public static PresentationCommand createList(short typeFilter, String searchQuery)
    {
        return new PresentationCommand(typeFilter, searchQuery);
    }

    public static List<ListItemValueModel> getTypeList()
    {
        return FiltersDao.get().getListItemValueModels(SQL_TYPES)
                .asList(entity -> new ListItemValueModel(entity));
    }

    /**
     * REPLACE INTO behaves as a plain insert unless a unique key of tblActivityVisited conflicts,
     * in which case the old row is removed first; the fragment calls this on every list click.
     */
    public static void saveVisitedItem(String olCardId, String actId, String itemId){
        String SQL_REPLACE_DATA = "REPLACE INTO tblActivityVisited(OlCard_Id,ActivityId,ItemId) VALUES(?,?,?)";
        MainDbProvider.execSQL(SQL_REPLACE_DATA, olCardId, actId, itemId);
    }

    /**
     * The inner query counts today's presentations for the edited outlet and how many of them have
     * a visit row for that card under 'act_Presentation'; SUM(av.ItemId IS NOT NULL) adds 1 for
     * each matched row. The outer query yields 1 only when there is at least one item and not all
     * are visited: 3 items with 2 visited gives a row, 3 of 3 gives none, and 0 items gives none.
     */
    private static final String SQL_ACT_STATUS_PRESENTATION = "SELECT 1 FROM " +
                "(SELECT COUNT(p.PresentationId) totalItems,SUM(av.ItemId IS NOT NULL) totalVisited FROM (" +
                "SELECT p.PresentationId, p.PresentationName, p.Comment, p.IsObligatory, p.StartDate, p.EndDate " +
                "FROM tblPresentation p " +
                "WHERE PresentationId IN (" +
                "SELECT PresentationId " +
                "FROM tblPresentationSubjects s " +
                "WHERE s.ItemTypeId = 0 AND s.ItemId = (" +
                "SELECT OL_Id " +
                "FROM tblOutletCardH " +
                "WHERE " +
                "Edit=1)) " +
                "UNION ALL " +
                "SELECT p.PresentationId, p.PresentationName, p.Comment, p.IsObligatory, p.StartDate, p.EndDate FROM tblPresentation p " +
                "WHERE PresentationId NOT IN (" +
                "SELECT PresentationId " +
                "FROM tblPresentationSubjects)" +
                ") p LEFT JOIN tblActivityVisited av " +
                "ON av.ItemId = p.PresentationId AND av.OlCard_Id = (" +
                "SELECT OLCard_Id " +
                "FROM tblOutletCardH " +
                "WHERE Edit = 1 LIMIT 1) AND av.ActivityId = 'act_Presentation' " +
                "WHERE julianday('now', 'localtime', 'start of day') BETWEEN julianday(p.StartDate, 'localtime') AND julianday(p.EndDate, 'localtime')) " +
                "WHERE totalItems > 0 AND totalItems <> totalVisited";

    /**
     * The status query yields the value 1 when something is left unvisited and no row otherwise;
     * comparing the result with 0 turns that into the flag.
     */
    public static boolean hasUnvisitedPresentation() {
            return MainDbProvider.queryForLong(SQL_ACT_STATUS_PRESENTATION) > 0;
    }

    /**
     * Keeps the fully substituted SQL, so the fragment can rebuild it in place on each filter or
     * search change and re-read the items without creating a new command.
     */
    public static class PresentationCommand
    {
        private String mSqlCmd;

        public PresentationCommand(short typeFilter, String searchQuery)
        {
            update(typeFilter, searchQuery);
        }

        public List<PresentationListModel> getItems()
        {
            return PresentationDao.get().getPresentationList(mSqlCmd);
        }

        public void update(short typeFilter, @Nullable String searchQuery)
        {
            // For example, typeFilter 2 puts " AND Type=2" into both branches, while S_TYPES_ALL
            // removes the placeholder.
            String typeSql = typeFilter != S_TYPES_ALL ? " AND Type="+typeFilter : "";
            // The search condition comes from PresentationContentSearchUtil over
            // p.PresentationName; a null result is replaced by an empty string so that the
            // placeholder disappears.
            String searchString = PresentationContentSearchUtil.INSTANCE.genSearchStrFor(new String[]{"p.PresentationName"}, searchQuery, true);
            mSqlCmd = SQL_LIST
                    .replace("[typeFilter]", typeSql)
                    .replace("[searchFilter]", searchString == null ? "" : searchString);
        }
    }

    /**
     * Runs the list query with both placeholders emptied, so it checks whether any presentation is
     * current for the edited outlet regardless of type or search.
     */
    public static boolean hasDataForActivity() {
        String query = SQL_LIST.replace("[typeFilter]", "").replace("[searchFilter]", "");
        return MainDbProvider.hasRows(query);
    }
}
