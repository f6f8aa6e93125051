/*
 * Builds content Uris for a visit's operations and, through the nested read-only data source unit,
 * answers queries on tblOperations. query first limits rows to active status, then picks the plain
 * table or a union subquery by match id, and sorts by operation name unless the caller gives an
 * order. getType, getUris and registerNotificationUris all index static arrays by the same match
 * ids. Only the visit Uri has a builder here; the single-operation pattern has none.
 */
package com.solroren.sw.SWE.db.units;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.solroren.sw.SWE.db.DataSourceReadOnlyUnit;
import com.solroren.sw.SWE.db.UriNotificationHelper;
import com.solroren.sw.SWE.db.utils.RuleKeeper;

import ra.db.XSQLiteQueryBuilder;
import ra.dbengine.ISQLDatabase;

public class DbOperations implements BaseColumns, SysInfoStatusColumns {
    private static final String TAG = DbOperations.class.getSimpleName();
    private static final String TABLE_NAME = "tblOperations";
    private static final String OPERATIONS = "operations";
    private static final String BY_VISIT = "visit";
    private static final String BY_OPERATION = "operation";

    public static final String OPERATION_ID     = "Operation_Id";
    public static final String OPERATION_NAME   = "Operation_Name";

    protected static Uri.Builder makeUriBuilder() {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("content");
        uriBuilder.authority("com.softserveinc.ssbs.swdata");
        uriBuilder.appendPath(OPERATIONS);
        return uriBuilder;
    }

    public static Uri getUriOperations(long visitId) {
        Uri.Builder uriBuilder = makeUriBuilder();
        uriBuilder.appendPath(BY_VISIT);
        uriBuilder.appendPath(Long.toString(visitId));
        return uriBuilder.build();
    }

    public static class OperationsDS extends DataSourceReadOnlyUnit {
        private static final int OPERATIONS_CONTENT_TYPE_ITEM = 0;
        private static final int OPERATIONS_CONTENT_TYPE_DIR = 1;

        private static final int URI_MATCH_COUNT = 2;
        private static final int URI_MATCH_ID_OPERATIONS_ITEM = 0;
        private static final int URI_MATCH_ID_OPERATIONS_SET = 1;

        private static final String[] sUris = new String[URI_MATCH_COUNT];
        static {
            sUris[URI_MATCH_ID_OPERATIONS_ITEM] = OPERATIONS + "/" + BY_OPERATION + "/*";
            sUris[URI_MATCH_ID_OPERATIONS_SET] = OPERATIONS + "/" + BY_VISIT + "/*";
        }

        private static final int CONTENT_TYPES_COUNT = 2;
        private static final String[] sTypes = new String[CONTENT_TYPES_COUNT];
        static {
            sTypes[OPERATIONS_CONTENT_TYPE_ITEM] = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.softserveinc.ssbs.swdata.operations";
            sTypes[OPERATIONS_CONTENT_TYPE_DIR] = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.softserveinc.ssbs.swdata.operations";
        }

        public static final String DEFAULT_SORT_ORDER = OPERATION_NAME+" ASC";

        @Override
        protected Cursor query(int uriMatchId, Uri uri, ISQLDatabase db, String[] projection, String selection,
                String[] selectionArgs, String sortOrder) {
            XSQLiteQueryBuilder qb = new XSQLiteQueryBuilder();
            /*
             * only active Operations are queried
             */
            qb.appendWhere("Status=" + STATUS_ACTIVE);

            switch (uriMatchId) {
            	/* dataset matched Uri is for single Item */
            case URI_MATCH_ID_OPERATIONS_ITEM:
                // Segments are operations/operation/<id>, so index 2 is the id; quotes are doubled
                // because the id is placed inside a quoted SQL literal.
                String activeOperationsId = uri.getPathSegments().get(2).replace("'", "''");
                // The leading AND joins this to the Status condition appended before the switch,
                // so that condition must stay first.
                qb.appendWhere(" AND " + OPERATION_ID + "='" + activeOperationsId + "'");
                qb.setTables(TABLE_NAME);
                break;

            case URI_MATCH_ID_OPERATIONS_SET:
                // Parsing to long and back makes a non-numeric segment throw before any SQL is
                // built, and normalises values such as "0042" to "42" before they replace
                // [visitId].
                String visitID = Long.toString(Long.parseLong(uri.getPathSegments().get(2)));
                // A blank row with empty id and name and Status 2 is put ahead of operations with
                // no customer or with the customer of the first outlet card that is being edited
                // or has this visit id; the outer Status filter also applies to that blank row.
                final String allOperationQuery = "(" +
                        "SELECT '' "+ OPERATION_ID +", '' "+ OPERATION_NAME +", 2 Status " +
                        "UNION ALL " +
                        "SELECT "+ OPERATION_ID +", "+ OPERATION_NAME +", Status FROM " + TABLE_NAME +
                        " WHERE Cust_id IS NULL " +
                        "OR Cust_id=(SELECT Cust_id FROM tblOutletCardH WHERE Edit!=0 OR OlCard_id=[visitId] LIMIT 1)" +
                        ")";
                qb.setTables(allOperationQuery.replace("[visitId]", visitID));
                break;

            default:
            	throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow query: " + uri);
            }

            // With the default ascending name order, the blank row's empty name sorts ahead of any
            // non-empty name.
            final String orderBy;
            if (TextUtils.isEmpty(sortOrder)) {
                orderBy = DEFAULT_SORT_ORDER;
            } else {
                orderBy = sortOrder;
            }
            qb.setProjectionMap(getProjection());
            
            return qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        }

		@Override
		public String getType(int uriMatchId) {
        	// Works only because match ids 0 and 1 equal the item and dir type indexes.
        	return sTypes[uriMatchId]; 
		}

		@Override
		public String[] getUris() {
			return sUris;
		}

		@Override
		protected void registerNotificationUris() {
			UriNotificationHelper uriNotificationHelper = getUriNotificationHelper();
            uriNotificationHelper.registerUrl(sUris[URI_MATCH_ID_OPERATIONS_ITEM], TABLE_NAME);
            uriNotificationHelper.registerUrl(sUris[URI_MATCH_ID_OPERATIONS_SET], TABLE_NAME);
		}

		@Override
		protected void populateRuleKeeper(RuleKeeper ruleKeeper) {
            // The _ID key and Operation_Id both end in the Operation_Id column.
            ruleKeeper.add(_ID, null, null, null, null, OPERATION_ID);
            ruleKeeper.add(OPERATION_ID, null, null, null, null, OPERATION_ID);
            ruleKeeper.add(OPERATION_NAME, "", "", null, null, OPERATION_NAME);

            ruleKeeper.add("Status", null, STATUS_ACTIVE, null, null, "Status");
		}
    	
    }

}
