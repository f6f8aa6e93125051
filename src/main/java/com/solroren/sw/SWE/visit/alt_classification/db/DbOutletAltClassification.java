/*
 * Reads an outlet's alternative classifications through a content provider, and supplies the
 * read-only data set that answers those requests with SQL. The static helpers build content URIs
 * of the form outletaltclass/info/olid/<id> or outletaltclass/aviliability/olid/<id>. The nested
 * data set registers the matching patterns, takes the outlet id from path segment 3, substitutes
 * it into a query template and returns the raw cursor. The availability request only asks whether
 * any row exists, while the info request returns a group name, type name and comment per row,
 * which getClassification turns into model objects.
 */
package com.solroren.sw.SWE.visit.alt_classification.db;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.DataSourceReadOnlyUnit;
import com.solroren.sw.SWE.db.utils.RuleKeeper;
import com.solroren.sw.SWE.visit.alt_classification.model.OutletAltClassProps;

import java.util.LinkedList;
import java.util.List;

import ra.dbengine.ISQLDatabase;

/**
 * Class is requesting the data from DB.
 * Contains auxiliary method for easy retrieving data from the Data Set.
 */
public class DbOutletAltClassification implements BaseColumns {


    private static final String TAG = DbOutletAltClassification.class.getSimpleName();
    private static final String OUTLET_ALTERNATIVE_CLASSIFICATION = "outletaltclass";
    private static final String P_OUTLET_ID = "olid";
    private static final String P_INFO = "info";
    private static final String P_INFO_AVAILIABILITY = "aviliability";

    /**
     * Returns true if alternative classification is available for the outlet
     *
     * @param outletId identifier of selected outlet
     * @return boolean value because list of classifications may not be available
     */
    public static boolean getIsClassificationAvaliable(long outletId) {
        final Uri uri = getInfoAvailiabilityUri(outletId);
        // Only whether the cursor has a first row matters, and the availability query returns at
        // most one row because of its LIMIT 1.
        Cursor cursor = SalesWorksApplication.getContext().getContentResolver().query(uri, null, null, null, null);
        boolean isClassificationAvaliable = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                isClassificationAvaliable = true;
            }
            cursor.close();
        }
        return isClassificationAvaliable;

    }

    /**
     * Returns alternative classification list
     *
     * @param outletId identifier of selected outlet
     * @return returns alternative classification list, or null if it is empty
     */
    public static List<OutletAltClassProps> getClassification(long outletId) {
        final Uri uri = getClassificationUri(outletId);
        Cursor cursor = SalesWorksApplication.getContext().getContentResolver().query(uri, null, null, null, null);
        // Stays null when the cursor is null or empty, so callers get null rather than an empty
        // list for an outlet without classifications.
        List<OutletAltClassProps> altClassificationProps = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                altClassificationProps = new LinkedList<>();
                do {
                    // Columns are read by position in the order of the info query: group name,
                    // type name, then the comment, which the query turns from NULL into an empty
                    // string.
                    OutletAltClassProps model = new OutletAltClassProps(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                    altClassificationProps.add(model);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return altClassificationProps;
    }

    protected static Uri getInfoAvailiabilityUri(long outletId) {
        Uri.Builder uriBuilder = makeUriBuilder();
        uriBuilder.appendPath(P_INFO_AVAILIABILITY);
        uriBuilder.appendPath(P_OUTLET_ID);
        // Example: outlet 42 gives the path outletaltclass/aviliability/olid/42, which puts the id
        // at path segment 3, where the data set's query reads it back.
        uriBuilder.appendPath(Long.toString(outletId));
        return uriBuilder.build();
    }

    protected static Uri getClassificationUri(long outletId) {
        Uri.Builder uriBuilder = makeUriBuilder();
        uriBuilder.appendPath(P_INFO);
        uriBuilder.appendPath(P_OUTLET_ID);
        uriBuilder.appendPath(Long.toString(outletId));
        return uriBuilder.build();
    }

    protected static Uri.Builder makeUriBuilder() {
        Uri.Builder uriBuilder = new Uri.Builder();
        // Every URI built here shares the scheme, the authority and the first path segment, and
        // these must agree with the patterns in sUris for the request to reach this data set.
        uriBuilder.scheme("content").authority("com.softserveinc.ssbs.swdata");
        uriBuilder.appendPath(OUTLET_ALTERNATIVE_CLASSIFICATION);
        return uriBuilder;
    }

    /**
     * The Data Set for alternative classification.
     */
    public static class DbOutletAltClassificationDS extends DataSourceReadOnlyUnit {

        /**
         * These constants serve both as indexes into sUris and sTypes and as the cases in query,
         * so each pattern's index has to equal its case.
         */
        private static final int URI_ID_GET_INFO = 0;
        private static final int URI_ID_GET_INFO_AVAILABILITY = 1;

        private static final int URI_COUNT = 2;
        private static final String sUris[] = new String[URI_COUNT];
        private static final String sTypes[] = new String[URI_COUNT];

        static {
            // The trailing # stands for the outlet id segment that the URI builders append last.
            sUris[URI_ID_GET_INFO] = OUTLET_ALTERNATIVE_CLASSIFICATION + "/" + P_INFO + "/" + P_OUTLET_ID + "/#";
            sUris[URI_ID_GET_INFO_AVAILABILITY] = OUTLET_ALTERNATIVE_CLASSIFICATION + "/" + P_INFO_AVAILIABILITY + "/" + P_OUTLET_ID + "/#";
            sTypes[URI_ID_GET_INFO] = "vnd.android.cursor.dir/com.softserveinc.ssbs.swdata.";
            sTypes[URI_ID_GET_INFO_AVAILABILITY] = "vnd.android.cursor.dir/com.softserveinc.ssbs.swdata.";
        }

        /**
         * Returns one constant row only when the preference row with the fixed id has value 1 and
         * the outlet is linked to at least one type with nonzero ShowMobile and an existing group;
         * otherwise it returns no row.
         */
        private static final String sGetInfoAvailabilityQuery =
                "SELECT 1 FROM tblPreferences p, tblOutletAltClassificationLinks l, tblOutletAltTypes t, tblOutletAltGroups g " +
                        "WHERE p.Pref_id=88 AND p.PrefValue=1 AND l.Ol_id=[outletId] AND l.OAType_id=t.OAType_id AND " +
                        "t.ShowMobile<>0 AND t.OAGroup_id=g.OAGroup_id LIMIT 1";

        /**
         * Joins groups and types through the outlet's links, leaves out types whose ShowMobile is
         * 0, and sorts by group name and then by type name with localized collation.
         */
        private static final String sGetInfoQuery =
                "SELECT g.OAGroup_name, t.OAType_name, ifnull(l.Comments,'') FROM tblOutletAltClassificationLinks l, " +
                        "tblOutletAltTypes t, tblOutletAltGroups g WHERE l.Ol_id=[outletId] AND l.OAType_id=t.OAType_id AND " +
                        "t.ShowMobile<>0 AND t.OAGroup_id=g.OAGroup_id ORDER BY g.OAGroup_name COLLATE LOCALIZED, " +
                        "t.OAType_name COLLATE LOCALIZED";

        @Override
        protected void populateRuleKeeper(RuleKeeper ruleKeeper) {
        }

        @Override
        public String getType(int uriMatchId) {
            return sTypes[uriMatchId];
        }

        @Override
        public String[] getUris() {
            return sUris;
        }

        @Override
        protected Cursor query(int uriMatchId, Uri uri, ISQLDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String query;
            switch (uriMatchId) {
                case URI_ID_GET_INFO: {
                    // Segments 0 to 2 are outletaltclass, info and olid, so segment 3 is the
                    // outlet id, and its text replaces the [outletId] placeholder.
                    String outletId = uri.getPathSegments().get(3);
                    query = sGetInfoQuery.replace("[outletId]", outletId);
                }
                break;
                case URI_ID_GET_INFO_AVAILABILITY: {
                    String outletId = uri.getPathSegments().get(3);
                    query = sGetInfoAvailabilityQuery.replace("[outletId]", outletId);
                }
                break;
                default:
                    throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow query: " + uri);
            }
            // Both templates are complete SQL after substitution, so no selection arguments are
            // passed, and the projection, selection and sort parameters are not used.
            return db.rawQuery(query, null);
        }

    }

}
