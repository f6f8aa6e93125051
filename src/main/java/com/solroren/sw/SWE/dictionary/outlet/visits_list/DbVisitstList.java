/*
 * Builds the query for one outlet's visits that have start or end images and maps its rows to
 * VisitsListModel.
 */
package com.solroren.sw.SWE.dictionary.outlet.visits_list;

import com.solroren.sw.corelib.db.collection.Column;

import java.util.Calendar;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbVisitstList {
    /**
     * UNION merges visit ids from the stored and temporary image tables without duplicates;
     * SyncStatus = 0 produces a 1/0 column that maps to the synced flag.
     */
    final private static String GET_VISITS_WITH_IMAGES_LIST_SQL = "" +
            "SELECT OLCard_Id, strftime('%Y-%m-%d %H:%M:%S', OLCardDate) OLCardDate, SyncStatus = 0 isVisitSynchronized " +
            "FROM tblOutletCardH " +
            "WHERE OL_Id = [OL_Id] " +
            "AND OLCard_Id IN (" +
                "SELECT OLCardId FROM tblOutletCardStartEndImagesD " +
                "UNION " +
                "SELECT OLCardId FROM tmpOutletCardStartEndImages" +
            ")";

    public static CursorOrder createVisitsListList(long OL_Id) {
        // The outlet id is placed into the SQL as text; since it is a long, only digits and a
        // minus sign can appear.
        return new CursorOrder(new SqlCommand(GET_VISITS_WITH_IMAGES_LIST_SQL.replace("[OL_Id]", String.valueOf(OL_Id))));
    }

    public static class VisitsListModel {
        /**
         * Each model instance gets the creation time in milliseconds as its id, not a value from
         * the database.
         */
        @Column(id = true)
        public long id = Calendar.getInstance().getTimeInMillis();

        /**
         * Kept as a String; the visits list parses it with Long.parseLong before passing it on.
         */
        @Column(name = "OLCard_Id")
        public String olCardId;

        @Column(name = "OLCardDate")
        public String olCardDate;

        @Column(name = "IsVisitSynchronized")
        public boolean isVisitSynchronized;
    }
}
