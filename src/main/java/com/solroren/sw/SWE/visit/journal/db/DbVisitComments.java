/*
 * Reads and writes the comments stored on visit rows of tblOutletCardH for an outlet or a single
 * card. Each method copies a fixed SQL template and fills its bracketed placeholders by plain text
 * replacement, then hands the finished statement to VisitCommentsDao or MainDbProvider.
 */
package com.solroren.sw.SWE.visit.journal.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.visit_comments.VisitCommentsDao;
import com.solroren.dbProviders.mainDb.SWE.visit.visit_comments.VisitCommentsModel;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

public class DbVisitComments
{
    /**
     * The display date is formatted as dd-mm-yyyy, which does not sort by time, so a separate
     * date() column is used for ordering: newest visits first, and visits on the same day by
     * BeginTime, latest first.
     */
    private static final String SQL_VISIT_COMMENTS_LIST = "" +
            "SELECT " +
            "     OLCard_Id " +
            "    ,strftime('%d-%m-%Y',OLCardDate) OLCardDate" +
            "    ,date(OLCardDate) SortByDateField" +
            "    ,Comments" +
            "    ," + SyncStatusFlag.qryIsSynced("SyncStatus") + " IsSynced " +
            "FROM tblOutletCardH " +
            "WHERE OL_Id=[OL_Id] " +
            "ORDER BY SortByDateField DESC, BeginTime DESC ";

    private static final String SQL_GET_VISIT_COMMENT = "" +
            "SELECT Comments " +
            "FROM tblOutletCardH " +
            "WHERE OLCard_Id=[OlCard_Id]";


    private static final String SQL_SET_VISIT_COMMENT = "" +
            "UPDATE tblOutletCardH " +
            "   SET Comments='[Comments]'" +
            "WHERE OLCard_Id=[OlCard_Id]";


    public static List<VisitCommentsModel> getVisitCommentsList(long olId)
    {
        String sql = SQL_VISIT_COMMENTS_LIST;
        return VisitCommentsDao.get().getVisitCommentsList(sql.replace("[OL_Id]", String.valueOf(olId)));
    }

    public static String getVisitComment(long olCardId)
    {
        String sql = SQL_GET_VISIT_COMMENT;
        String comment = MainDbProvider.queryForString(sql.replace("[OlCard_Id]", String.valueOf(olCardId)));
        // Callers never get null: a missing row or a NULL Comments column both come back as an
        // empty string.
        return comment == null ? "" : comment;
    }

    public static void setVisitComment(long olCardId, String comments)
    {
        String sql = SQL_SET_VISIT_COMMENT;
        // The card id is substituted before the comment text, so a comment that itself contains
        // "[OlCard_Id]" stays literal. The text goes through Utils.fixField before it lands
        // between the template's single quotes.
        MainDbProvider.execSQL(sql.replace("[OlCard_Id]", String.valueOf(olCardId)).replace("[Comments]", Utils.fixField(comments)));
    }
}
