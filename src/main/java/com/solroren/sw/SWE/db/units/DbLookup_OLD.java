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

/**
 * Class for logical select lookup data from Global Lookup
 * 
 * Usage:
 * for select general lookups use
 * *** getUriLookups(String, String) for get valid Uri of Lookups subset of Global Lookup
 * *** getUriLookup(String, String, long) for get valid Uri of concrete row of Global Lookup by LKey 
 * 
 * for select status list of outlets use
 * *** USE getUriOutletStatuses(boolean) for get valid Uri of Outlets Statuses
 * 
 **/
public class DbLookup_OLD implements BaseColumns, SysInfoStatusColumns {
    private static final String TAG = DbLookup_OLD.class.getSimpleName();
    /**
     * name of table with getting info from query using this class
     */
    private static final String TABLE_NAME  = "tblGlobalLookup";
    /**
     * literal name, represent the first path segment of Uri set by methods of this class
     * is part of Uri 'lookup/...' 
     */
    private static final String LOOKUP      = "lookup";
    /**
     * literal name, represent the second path segment of Uri set by method getUriOutletStatuses
     * is part of Uri 'lookup/outletstatuses/...' 
     */
    private static final String OUTLETSTATUSES = "outletstatuses";
    /**
     * conditions appended to the WHERE clause of outlet statuses query
     */
    private static final String ALL_STATUSES_CONDITION = "AND 1=1 ";
    private static final String EXCLUDE_STATUS_255_CONDITION = " AND LKey!=255 ";
    
    public static final String  TABLENAME   = "TableName";
    public static final String  FIELDNAME   = "FieldName";
    public static final String  LKEY        = "LKey";
    public static final String  LVALUE      = "LValue";
    /**
     * fake field for return Status list with sorting by SortOrder
     */
    private static final String FAKE_SORTORDER     = "SortOrder";

    /**
     * make Uri builder for 'lookup/TableName/.../FieldName/...' 
     * @return Uri.Builder
     */
    protected static Uri.Builder makeUriBuilder(String tableName, String fieldName) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("content");
        uriBuilder.authority("com.softserveinc.ssbs.swdata");
        uriBuilder.appendPath(LOOKUP);
        uriBuilder.appendPath(TABLENAME);
        uriBuilder.appendEncodedPath(tableName);
        uriBuilder.appendPath(FIELDNAME);
        uriBuilder.appendEncodedPath(fieldName);
        return uriBuilder;
    }

    /**
     * make Uri 'lookup/TableName/.../FieldName/...'
     * for Lookups (general)
     * @return Uri for Lookups (general)
     */
    public static Uri getUriLookups(String tableName, String fieldName) {
    	return makeUriBuilder(tableName, fieldName).build();    	
    }

    /**
     * make Uri 'lookup/outletstatuses/[AND 1=1 |  AND LKey!=255 ]'
     * for Status list of Outlets 
     * @return Uri for Statuses of Outlets
     */
    public static Uri getUriOutletStatuses(boolean includeAllStatuses) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("content");
        uriBuilder.authority("com.softserveinc.ssbs.swdata");
        uriBuilder.appendPath(LOOKUP);
        uriBuilder.appendPath(OUTLETSTATUSES);
        // condition appended to the WHERE clause: all statuses or only those with LKey!=255
        uriBuilder.appendPath(includeAllStatuses ? ALL_STATUSES_CONDITION : EXCLUDE_STATUS_255_CONDITION); 
        return uriBuilder.build();
    }

    /**
     * make Uri 'lookup/TableName/.../FieldName/.../LKey/#'
     * @return valid Uri for concrete row of Global Lookups table by LKey
     */
    public static Uri getUriLookup(String tableName, String fieldName, long id) {
        Uri.Builder uriBuilder = makeUriBuilder(tableName, fieldName);
        uriBuilder.appendPath(LKEY);
        uriBuilder.appendPath(String.valueOf(id));
        return uriBuilder.build();
    }

    /**
     * Unit for works with table tblGlobalLookup
     */
    public static class LookupDS extends DataSourceReadOnlyUnit {
        /** for Uri with structure 'lookup/TableName/NAME/FieldName/FIELD/LKey/KEY' */
        private static final int LOOKUP_CONTENT_TYPE_ITEM = 0;
        /** for Uri with structure 'lookup/TableName/NAME/FieldName/FIELD' */
        private static final int LOOKUP_CONTENT_TYPE_DIR = 1;
        /** for Uri with structure 'lookup/outletstatuses/[ AND 1=1 | AND LKey!=255 ]' */
        private static final int OUTLET_STATUSES_CONTENT_TYPE_DIR = 2;

        /** represent Uri number (URI_MATCH_COUNT = 3) for Uri of Lookups */
        private static final int URI_MATCH_COUNT = 3;
        /** match value of Lookups by LKey for construction of URI */
        private static final int URI_MATCH_ID_LOOKUP_ITEM = 0;
        /** match value of Lookups by lookup path for construction of URI */
        private static final int URI_MATCH_ID_LOOKUP_SET = 1;
        /** match value of Outlet Statuses for construction of URI */
        private static final int URI_MATCH_ID_OUTLET_STATUSES_SET = 2;

        /** Uri patterns matched by this unit */
        private static final String[] sUris = new String[URI_MATCH_COUNT];
        static {
            sUris[URI_MATCH_ID_LOOKUP_ITEM] = LOOKUP + "/" + TABLENAME + "/*/" + FIELDNAME + "/*/" + LKEY + "/#";
            sUris[URI_MATCH_ID_LOOKUP_SET] = LOOKUP + "/" + TABLENAME + "/*/" + FIELDNAME + "/*";
            sUris[URI_MATCH_ID_OUTLET_STATUSES_SET] = LOOKUP + "/" + OUTLETSTATUSES + "/*";
        }

        /** types for URI_MATCH Count for check validity of Uri */
        private final static int CONTENT_TYPES_COUNT = 3;
        private static final String[] sTypes = new String[CONTENT_TYPES_COUNT];
        static {
            sTypes[LOOKUP_CONTENT_TYPE_ITEM] = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/com.softserveinc.ssbs.swdata.lookup";
            sTypes[LOOKUP_CONTENT_TYPE_DIR] = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.softserveinc.ssbs.swdata.lookup";
            sTypes[OUTLET_STATUSES_CONTENT_TYPE_DIR] = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.softserveinc.ssbs.swdata.outletstatuses";
        }

        /** sorting order for query data */
        public static final String DEFAULT_SORT_ORDER = TABLENAME + " ASC";

		@Override
		protected Cursor query(int uriMatchId, Uri uri, ISQLDatabase db, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
            String query, q, valueKey;

            XSQLiteQueryBuilder qb = new XSQLiteQueryBuilder();
            
            switch (uriMatchId) {
            	/* dataset matched Uri is for single item */
            case URI_MATCH_ID_LOOKUP_ITEM:
            	valueKey = uri.getPathSegments().get(6);
            	q = LKEY + "=" + valueKey+ " AND ";
            	qb.appendWhere(q);
            	/* dataset matched Uri for TABLE Global Lookups */
            case URI_MATCH_ID_LOOKUP_SET:
            	String tableName = uri.getPathSegments().get(2).replace("'", "''");
            	String fieldName = uri.getPathSegments().get(4).replace("'", "''");
            	q = String.format("TableName LIKE '%s' AND FieldName LIKE '%s'", tableName, fieldName);
            	qb.setTables(TABLE_NAME);
            	qb.appendWhere(q);
                break;
            	/* dataset matched Uri for TABLE Global Lookups with putting output data to personal list and render appropriate ORDER BY clause */
            case URI_MATCH_ID_OUTLET_STATUSES_SET:
            	String allStatuses = uri.getPathSegments().get(2);
            	if (!ALL_STATUSES_CONDITION.equals(allStatuses) && !EXCLUDE_STATUS_255_CONDITION.equals(allStatuses)) {
            		throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow query: " + uri);
            	}
            	query = "SELECT TableName, FieldName, LKey, LValue, Status, (LKey!=255)*1000+LKey "+ FAKE_SORTORDER 
            			+ " FROM " + TABLE_NAME
            			+ " WHERE lower(" + TABLENAME + ")='tbloutlets' AND lower(" + FIELDNAME + ")='status'" 
            			+ allStatuses;
            	q = "(" + query + ")";
            	qb.setTables(q);
            	sortOrder = FAKE_SORTORDER;
            	break;
            default:
            	throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow query: " + uri);
            }

            final String order;
            if (TextUtils.isEmpty(sortOrder)) {
                order = DEFAULT_SORT_ORDER;
            } else {
                order = sortOrder;
            }
            qb.setProjectionMap(getProjection());
            
            return qb.query(db, projection, selection, selectionArgs, null, null, order);
            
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
		protected void registerNotificationUris() {
			UriNotificationHelper uriNotificationHelper = getUriNotificationHelper();
			uriNotificationHelper.registerUrl(sUris[URI_MATCH_ID_LOOKUP_ITEM], TABLE_NAME);
            uriNotificationHelper.registerUrl(sUris[URI_MATCH_ID_LOOKUP_SET], TABLE_NAME);
            uriNotificationHelper.registerUrl(sUris[URI_MATCH_ID_OUTLET_STATUSES_SET], TABLE_NAME);
		}

		@Override
		protected void populateRuleKeeper(RuleKeeper ruleKeeper) {
            ruleKeeper.add(_ID, null, null, null, null, LKEY);
            ruleKeeper.add(LKEY, null, null, null, null, LKEY);
            ruleKeeper.add(TABLENAME, null, null, null, null, TABLENAME);
            ruleKeeper.add(FIELDNAME, null, null, null, null, FIELDNAME);
            ruleKeeper.add(LVALUE, null, "", null, null, LVALUE);
		}
    	
    }

}
