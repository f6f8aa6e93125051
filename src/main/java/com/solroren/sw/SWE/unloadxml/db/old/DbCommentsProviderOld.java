/*
 * Fetches the comment text of one order header as a single COMMENT_TEXT column, turning a NULL
 * comment into an empty string. An unknown order number yields no rows.
 */
package com.solroren.sw.SWE.unloadxml.db.old;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

public class DbCommentsProviderOld {

    private static String COMMENTS_SQL =
            "SELECT ifnull(Comments, '') " + UnloadXmlNamesOld.COMMENT_TEXT.getXmlName() + " " +
            "FROM tblOutletOrderH " +
            "WHERE OrderNo=[OrderNo] ";

    public static Cursor getCommentsCursor(long orderNo) {
        return MainDbProvider.query(COMMENTS_SQL.replace("[OrderNo]", String.valueOf(orderNo)));
    }
}
