/*
 * Declares a loader that turns a SQL string into VisitCommentsModel rows; get() returns a new
 * VisitCommentsDao_Impl on each call.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.visit_comments;

import java.util.List;

public abstract class VisitCommentsDao {
    public abstract List<VisitCommentsModel> getVisitCommentsList(String query);

    public static VisitCommentsDao get() {
        return new VisitCommentsDao_Impl();
    }
}
