/*
 * Gives read access to an outlet's visits before a given visit: the dates of up to four earlier
 * visits and the order numbers of one of them. The static helpers build content URIs under the
 * recentvisits path and query them through the application's ContentResolver. The nested
 * ClientCardDS matches those URIs, reads the ids back from fixed path positions and runs raw SQL.
 * A slot in the date array and the visitIndex passed to getOrderNumbers refer to the same
 * newest-first ordering of visits.
 */
package com.solroren.sw.SWE.db.units.Order;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.DataSourceReadOnlyUnit;
import com.solroren.sw.SWE.db.utils.RuleKeeper;

import java.util.ArrayList;

import ra.dbengine.ISQLDatabase;

public class DbClientCard implements BaseColumns {
    /**
     * Path segments shared by the URI builders below and the patterns in ClientCardDS; both must
     * spell the same paths, or a query falls through to the unknown-URI error.
     */
    private static final String ORDERS = "orders";
    private static final String DATES = "dates";
    private static final String P_OLCARDID = "olcardid";
    private static final String P_VISIT_IDX = "visitidx";

    private static final String RECENT_VISITS = "recentvisits";

    /**
     * Returns the dates of up to four recent visits preceding the given one
     *
     * @param olCardId the id of OutletCard
     * @return dates as String array
     */
    public static String[] getLastVisitsDate(long olCardId) {
        final Uri uri = getRecentVisitsDatesUri(olCardId);
        ContentResolver cr = SalesWorksApplication.getContext().getContentResolver();
        int pos = 0;
        // Preset to four empty strings so callers always get four slots: with two earlier visits
        // the result is two dates then two empty strings, and with none, or an unknown card id,
        // all four stay empty.
        final String[] result = new String[] { "", "", "", "" };
        final Cursor orders = cr.query(uri, null, null, null, null);
        if (orders != null) {
            boolean moved = orders.moveToFirst();
            if (moved)
                do {
                    // Column 0 is the dd.mm.yyyy date built by the query; pos < 4 in the loop
                    // condition keeps writes inside the four-slot array.
                    result[pos++] = orders.getString(0);
                } while (orders.moveToNext() && pos < 4);
            orders.close();
        }
        return result;
    }

    /**
     * Returns the order numbers, as text, of the visit at position visitIndex in the list
     * getLastVisitsDate reads (0 is the latest earlier visit), or null when that visit does not
     * exist or has no orders.
     */
    public static String[] getOrderNumbers(long olCardId, int visitIndex) {
        final Uri uri = getRecentVisitsOrdersUri(olCardId, visitIndex);
        ContentResolver cr = SalesWorksApplication.getContext().getContentResolver();
        String[] result = null;
        final Cursor orders = cr.query(uri, null, null, null, null);
        if (orders != null) {
            boolean moved = orders.moveToFirst();
            if (moved) {
                final ArrayList<String> orderNumbers = new ArrayList<String>();
                do {
                    orderNumbers.add(orders.getString(0));
                } while (orders.moveToNext());

                if (orderNumbers.size() > 0)
                    result = orderNumbers.toArray(new String[orderNumbers.size()]);
            }
            orders.close();
        }
        return result;
    }


    protected static Uri.Builder makeUriBuilder() {
        final Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("content");
        uriBuilder.authority("com.softserveinc.ssbs.swdata");
        uriBuilder.appendPath(RECENT_VISITS);
        return uriBuilder;
    }

    /**
     * Returns URI for accessing the list of last-visits (dates) for the outlet
     * @param olCardId Id of the visit record
     * @return URI of the recent visit dates
     */
    protected static Uri getRecentVisitsDatesUri(long olCardId) {
        // Yields recentvisits/dates/olcardid/<id>, so the id is path segment 3, where
        // ClientCardDS.query reads it.
        final Uri.Builder uriBuilder = makeUriBuilder();
        uriBuilder.appendPath(DATES);
        uriBuilder.appendPath(P_OLCARDID);
        uriBuilder.appendPath(Long.toString(olCardId));
        return uriBuilder.build();
    }

    /**
     * Yields recentvisits/orders/olcardid/<id>/visitidx/<index>, putting the id at path segment 3
     * and the index at segment 5, matching what ClientCardDS.query reads.
     */
    protected static Uri getRecentVisitsOrdersUri(long olCardId, int dateIndex) {
        final Uri.Builder uriBuilder = makeUriBuilder();
        uriBuilder.appendPath(ORDERS);
        uriBuilder.appendPath(P_OLCARDID);
        uriBuilder.appendPath(Long.toString(olCardId));
        uriBuilder.appendPath(P_VISIT_IDX);
        uriBuilder.appendPath(Integer.toString(dateIndex));
        return uriBuilder.build();
    }


    /**
     * Read-only data source for the two recentvisits URIs; the URI_ID_* constants index sUris and
     * sTypes and are the match ids passed to query and getType.
     */
    public static class ClientCardDS extends DataSourceReadOnlyUnit {

        private final static int URI_COUNT = 2;
        private final static int URI_ID_RECENT_VISITS_DATES = 0;
        private final static int URI_ID_RECENT_VISITS_ORDERS = 1;
        /**
         * The inner x row gives the outlet id and a date-plus-time string of the given visit;
         * visits of the same outlet whose own string sorts lower are earlier, since both parts are
         * fixed-width text. Inaccessible visits are dropped, and a visit is kept only if an EXISTS
         * branch finds linked orders that are not returns, present distribution, sell-out or
         * estimate-order rows, each gated by a setting row.
         */
        private static final String sRecentVisitsDatesQuery =
                "SELECT strftime('%d.%m.%Y',OlCardDate) FROM tblOutletCardH c, " +
                        "(SELECT Ol_id, date(OLCardDate)||time(BeginTime) timeStamp FROM tblOutletCardH WHERE OlCard_id=[olCardId] LIMIT 1) x " +
                        "WHERE date(c.OLCardDate)||time(c.BeginTime)<x.timeStamp AND c.Inaccessible=0 AND c.Ol_id=x.Ol_id AND " +
                        "EXISTS(SELECT 1 FROM tblPreferences p, tblOutletOrderH o WHERE p.Pref_id=142 AND p.PrefValue=1 AND o.OlCard_id=c.OlCard_id AND o.IsReturn=0 " +
                        "UNION ALL " +
                        "SELECT 1 FROM tblPreferences p, tblOutletDistribution d WHERE p.Pref_id=143 AND p.PrefValue=1 AND d.OlCard_id=c.OlCard_id AND d.IsPresent>0 " +
                        "UNION ALL " +
                        "SELECT 1 FROM tblPreferences p, tblLastSalOut s WHERE p.Pref_id=139 AND p.PrefValue=1 AND s.OlCard_id=c.OlCard_id " +
                        "UNION ALL " +
                        "SELECT 1 FROM tblMobileModuleUserOptions o, tblOutletEstimateOrder e WHERE o.Code='EnableEstimateOrder' AND o.Value=1 AND e.OLCard_Id=c.OlCard_id " +
                        ") " +
                        "ORDER BY date(OlCardDate) DESC, time(BeginTime) DESC LIMIT 4";

        /**
         * Repeats the visit filter and ordering of the dates query, but LIMIT [visitIdx],1 skips
         * visitIdx visits and keeps one; for visitIdx 2 it picks the visit whose date is in slot 2
         * of getLastVisitsDate, and every OrderNo of that visit is returned as text.
         */
        private static final String sRecentVisitsOrdersQuery =
                "SELECT cast(OrderNo as text) " +
                        "FROM tblOutletOrderH " +
                        "WHERE OLCard_Id=(" +
                        "SELECT OLCard_Id " +
                        "FROM tblOutletCardH c," +
                        "(SELECT Ol_id, date(OLCardDate)||time(BeginTime) timeStamp " +
                        "FROM tblOutletCardH " +
                        "WHERE OlCard_id=[olCardId] " +
                        "LIMIT 1) x " +
                        "WHERE date(c.OLCardDate)||time(c.BeginTime)<x.timeStamp AND Inaccessible=0 AND c.Ol_id=x.Ol_id AND " +
                        "EXISTS(SELECT 1 FROM tblPreferences p, tblOutletOrderH o WHERE p.Pref_id=142 AND p.PrefValue=1 AND o.OlCard_id=c.OlCard_id AND o.IsReturn=0 " +
                        "UNION ALL " +
                        "SELECT 1 FROM tblPreferences p, tblOutletDistribution d WHERE p.Pref_id=143 AND p.PrefValue=1 AND d.OlCard_id=c.OlCard_id AND d.IsPresent>0 " +
                        "UNION ALL " +
                        "SELECT 1 FROM tblPreferences p, tblLastSalOut s WHERE p.Pref_id=139 AND p.PrefValue=1 AND s.OlCard_id=c.OlCard_id " +
                        "UNION ALL " +
                        "SELECT 1 FROM tblMobileModuleUserOptions o, tblOutletEstimateOrder e WHERE o.Code='EnableEstimateOrder' AND o.Value=1 AND e.OLCard_Id=c.OlCard_id " +
                        ") " +
                        "ORDER BY date(OlCardDate) DESC, time(BeginTime) DESC LIMIT [visitIdx],1" +
                        ")";

        private static final String[] sUris =
                new String[URI_COUNT];

        private static final String[] sTypes =
                new String[URI_COUNT];

        static {
            // Written relative to the authority, with '#' in place of the numeric segments; the
            // segment order must match the URI builders above.
            sUris[URI_ID_RECENT_VISITS_DATES] =
                    RECENT_VISITS +
                            "/" + DATES +
                            "/" + P_OLCARDID +
                            "/" + "#";

            sUris[URI_ID_RECENT_VISITS_ORDERS] =
                    RECENT_VISITS +
                            "/" + ORDERS +
                            "/" + P_OLCARDID +
                            "/" + "#" +
                            "/" + P_VISIT_IDX +
                            "/" + "#";

            sTypes[URI_ID_RECENT_VISITS_DATES] = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.softserveinc.ssbs.swdata.";
            sTypes[URI_ID_RECENT_VISITS_ORDERS] = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.softserveinc.ssbs.swdata.";

        }

        @Override
        protected Cursor query(int uriMatchId, Uri uri, ISQLDatabase db,
                String[] projection, String selection, String[] selectionArgs, String sortOrder) {

            Cursor cursor = null;
            switch (uriMatchId) {
                case URI_ID_RECENT_VISITS_DATES: {
                    // Segments count from 0 after the authority, so 3 is the value after olcardid;
                    // it replaces the [olCardId] placeholder in the SQL text and rawQuery gets no
                    // bound arguments.
                    final String olCardId = uri.getPathSegments().get(3);
                    final String q = sRecentVisitsDatesQuery.replace("[olCardId]", olCardId);
                    cursor = db.rawQuery(q, null);
                }
                break;
                case URI_ID_RECENT_VISITS_ORDERS: {
                    final String olCardId = uri.getPathSegments().get(3);
                    // Segment 5 is the value after visitidx and becomes the LIMIT offset.
                    final String visitIdx = uri.getPathSegments().get(5);
                    final String q = sRecentVisitsOrdersQuery.replace("[olCardId]", olCardId).replace("[visitIdx]", visitIdx);
                    cursor = db.rawQuery(q, null);
                }
                break;
                default: {
                    throw new IllegalArgumentException(
                            "Unknown URI or Data Set doesn't allow query: " + uri);
                }
            }

            return cursor;
        }


        @Override
        public String getType(int uriMatchId) {
            // Indexed directly by the match id, so an id outside 0..1 throws
            // ArrayIndexOutOfBoundsException.
            return sTypes[uriMatchId];
        }


        @Override
        public String[] getUris() {
            return sUris;
        }


        @Override
        protected void populateRuleKeeper(RuleKeeper ruleKeeper) {
        }

    }
}
