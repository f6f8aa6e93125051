/*
 * Lists the breakages that can be picked for a repair of a point of sale, served through a content
 * URI. Callers build a URI of the form posbreakages/pos/{posId}/repair/{repairId} and query it
 * through the application's ContentResolver. The nested DbPosBreakagesDS unit matches that URI,
 * takes both ids from its path segments and substitutes them into one raw SQL query. Each row
 * carries an id, a name and a checked flag: getBreakageList maps the rows into checkbox models,
 * and hasUnusedBreakages only tests whether any row exists.
 */
package com.solroren.sw.SWE.db.units.POS;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.DataSourceReadOnlyUnit;
import com.solroren.sw.SWE.db.UriNotificationHelper;
import com.solroren.sw.SWE.db.utils.RuleKeeper;
import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.core.toolbar.filter.custom.model.CheckBoxListValueModel;

import java.util.ArrayList;
import java.util.List;

import ra.dbengine.ISQLDatabase;

@Deprecated
public class DbPosBreakages implements BaseColumns {
    private static final String POS_BREAKAGES = "posbreakages";

    private static final String P_POS_ID = "pos";
    private static final String P_REPAIR_ID = "repair";

    /**
     * Queries with repair id -1, so the repair joins match only a repair stored under that id.
     * Returns true as soon as the cursor has a first row, and false when there are no rows or the
     * cursor is null.
     */
    public static boolean hasUnusedBreakages(final int posId) {
        boolean result = false;

        Uri uri = posBreakageListUri(posId, -1);
        ContentResolver resolver = SalesWorksApplication.getContext().getContentResolver();

        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            result = cursor.moveToFirst();
            cursor.close();
        }

        return result;
    }

    public static List<CheckBoxListValueModel> getBreakageList(final int posId, long repairId) {
        List<CheckBoxListValueModel> result = null;

        Uri uri = posBreakageListUri(posId, repairId);
        ContentResolver resolver = SalesWorksApplication.getContext().getContentResolver();

        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = new ArrayList<>(cursor.getCount());
                do {
                    // Columns are read by position, following the query's select list: 0 is
                    // FilterIntId, 1 is FilterValue and 2 is Checked, which is 1 when the repair
                    // already links that breakage.
                    result.add(
                            new CheckBoxListValueModel(
                                    cursor.getInt(0),
                                    cursor.getString(1),
                                    cursor.getInt(2) != 0
                            )
                    );
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // Callers never get null: a null cursor or an empty result both give an empty list.
        if (result == null) {
            result = new ArrayList<>(0);
        }
        return result;
    }

    protected static Uri.Builder makeUriBuilder() {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("content");
        uriBuilder.authority("com.softserveinc.ssbs.swdata");
        uriBuilder.appendPath(POS_BREAKAGES);
        return uriBuilder;
    }

    protected static Uri posBreakageListUri(int posId, long repairId) {
        Uri.Builder uriBuilder = makeUriBuilder();
        uriBuilder.appendPath(P_POS_ID);
        uriBuilder.appendPath(Integer.toString(posId));
        uriBuilder.appendPath(P_REPAIR_ID);
        uriBuilder.appendPath(Long.toString(repairId));
        return uriBuilder.build();
    }

    public static class DbPosBreakagesDS extends DataSourceReadOnlyUnit {
        private static final int URI_COUNT = 1;
        private static final int URI_ID_POS_BREAKAGES_LIST = 0;

        private final static String[] sUris = new String[URI_COUNT];
        private final static String[] sTypes = new String[URI_COUNT];

        static {
            // posId is matched with '#' and repairId with '*', which also admits the -1 that
            // hasUnusedBreakages passes.
            sUris[URI_ID_POS_BREAKAGES_LIST] = POS_BREAKAGES + "/" + P_POS_ID + "/#/" + P_REPAIR_ID + "/*";
            sTypes[URI_ID_POS_BREAKAGES_LIST] = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.softserveinc.ssbs.swdata.";
        }

        /**
         * Returns the breakages linked to the POS's type. A breakage is kept only if the repair
         * counts as new by SyncStatusFlag, or if the repair already links it; when there is no
         * repair row, ifnull supplies status 9. Any breakage already linked to another repair of
         * the same POS whose status is in the listed set is dropped. [posId] and [repairId] are
         * replaced as plain text in query.
         */
        private final static String sPOS_BREAKAGES_QUERY =
                "SELECT b.POSBreakage_Id FilterIntId,b.POSBreakage_Name FilterValue,(rb.POSRepairs_Id IS NOT NULL) Checked " +
                        "FROM tblPos p, tblPOSBreakagePOSTypesLinks bl, tblPOSBreakage b " +
                        "LEFT JOIN tblPOSRepairsBreakagesLinks_E rb ON rb.POSRepairs_Id=[repairId] AND rb.POSBreakage_Id=bl.POSBreakage_Id " +
                        "LEFT JOIN tblPOSRepairs_E rh ON rh.POSRepairs_Id=[repairId] " +
                        "WHERE p.pos_id=[posId] AND p.POSType_Id=bl.POSType_Id AND bl.POSBreakage_Id=b.POSBreakage_Id " +
                        "AND (" + SyncStatusFlag.qryIsNew("ifnull(rh.SyncStatus,9)") + " OR rb.POSRepairs_Id IS NOT NULL) " +
                        "AND NOT EXISTS(SELECT 1 FROM tblPOSRepairs_E r, tblPOSRepairsBreakagesLinks_E l " +
                        "WHERE r.pos_id=[posId] AND r.Status IN(0,2,3,4,6,7,10,11,14,15,16,17,19,20,21,22,24) " +
                        "AND r.POSRepairs_Id!=[repairId] " +
                        "AND r.POSRepairs_Id=l.POSRepairs_Id AND l.POSBreakage_Id=bl.POSBreakage_Id)";

        @Override
        protected Cursor query(int uriMatchId, Uri uri, ISQLDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

            switch (uriMatchId) {
                case URI_ID_POS_BREAKAGES_LIST: {
                    List<String> uriSegments = uri.getPathSegments();
                    // posId goes into the SQL text unchanged; its segment is the one matched by
                    // '#'.
                    String posId = uriSegments.get(2);
                    // the repair segment is matched by '*', so only a number may go into the SQL text
                    String repairId = Long.toString(Long.parseLong(uriSegments.get(4)));

                    String q = sPOS_BREAKAGES_QUERY.replace("[posId]", posId).replace("[repairId]", repairId);
                    return db.rawQuery(q, null);
                }
                default:
                    throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow query: " + uri);
            }
        }

        @Override
        protected void populateRuleKeeper(RuleKeeper ruleKeeper) {
        }

        @Override
        protected void registerNotificationUris() {
            final UriNotificationHelper uriNotificationHelper = getUriNotificationHelper();
            // Registers the list URI against the two repair tables that the query reads in its
            // LEFT JOIN and NOT EXISTS parts.
            uriNotificationHelper.registerUrl(sUris[URI_ID_POS_BREAKAGES_LIST], "tblPOSRepairs_E", "tblPOSRepairsBreakagesLinks_E");
        }

        @Override
        public String getType(int uriMatchId) {
            // uriMatchId indexes sTypes directly; only 0 is defined, so any other id throws
            // ArrayIndexOutOfBoundsException.
            return sTypes[uriMatchId];
        }

        @Override
        public String[] getUris() {
            return sUris;
        }
    }
}
