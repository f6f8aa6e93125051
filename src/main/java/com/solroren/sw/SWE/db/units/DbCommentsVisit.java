/*
 * Exposes visit and order comments as a read-only content-provider data source keyed by outlet
 * card id. Two URI patterns are served: one for the card itself and one for the previous card of
 * the same outlet. query turns the matched pattern into a filter appended to a fixed join of cards
 * and orders. It then reads that as a subquery through the projection map built by
 * populateRuleKeeper. Both patterns are registered against tblOutletCardH and tblOutletOrderH for
 * change notification.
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

public class DbCommentsVisit implements BaseColumns
{
    private static final String TAG = DbCommentsVisit.class.getSimpleName();
	public static final String ORDERNO = "OrderNo";
	public static final String ORDERCOMMENT = "OrderComment";
	public static final String VISITCOMMENT = "VisitComment";
    private static final String COMMENTVISIT = "comment_visit";
    private static final String CURRENT = "current";

	/**
	 * VisitComment is the card's Comments only when CommentsDestination is NULL or 0, otherwise
	 * NULL. Cards need Edit=0, and only orders with Edit=0 are joined. The LEFT JOIN keeps cards
	 * without an order and gives one row per joined order.
	 */
	private static final String sQuery = "SELECT ch.OlCard_Id,(CASE WHEN IFNULL(ch.CommentsDestination,0)=0 THEN ch.Comments ELSE null END)VisitComment,(oh.Comments)OrderComment, oh.OrderNo " +
			"FROM tblOutletCardH ch LEFT JOIN tblOutletOrderH oh " +
				"ON oh.Edit=0 AND ch.OlCard_Id=oh.OlCard_Id " +
			"WHERE ch.Edit=0";

    /**
     * Every URI starts from the content scheme, the provider authority and the comment_visit
     * segment.
     */
    protected static Uri.Builder makeUriBuilder()
    {
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.scheme(ContentResolver.SCHEME_CONTENT);
		uriBuilder.authority("com.softserveinc.ssbs.swdata");
        uriBuilder.appendPath(COMMENTVISIT);
        return uriBuilder;
    }

    /**
     * For id 42 this gives the path comment_visit/42, matched by the first pattern in sUris.
     */
    public static Uri getUriAvailableVisitComments(long idVisit)
    {
        Uri.Builder uriBuilder = makeUriBuilder();
        uriBuilder.appendPath(Long.toString(idVisit));
        return uriBuilder.build();
    }

    /**
     * For id 42 the path is comment_visit/current/42, matched by the second pattern.
     */
    public static Uri getUriCurrentVisitComments(long idVisit)
    {
        Uri.Builder uriBuilder = makeUriBuilder();
        uriBuilder.appendPath(CURRENT);
        uriBuilder.appendPath(Long.toString(idVisit));
        return uriBuilder.build();
    }

    /**
     * Available Visit Comments :
     * content://com.softserveinc.ssbs.swdata/comment_visit/[OlCard_Id]
     * Current Visit Comments :
     * content://com.softserveinc.ssbs.swdata/comment_visit/current/[OlCard_Id]
     */
	public static class CommentVisitDS extends DataSourceReadOnlyUnit {
		
        private static final int COMMENT_VISIT_CONTENT_TYPE_DIR = 0;
        private static final int COMMENT_CURRENT_VISIT_CONTENT_TYPE_DIR = 1;
        private final static int CONTENT_TYPES_COUNT = 2;
        
        private static final int URI_MATCH_ID_COMMENT_VISIT_SET = 0;//OlCard_Id
        private static final int URI_MATCH_ID_COMMENT_CURRENT_VISIT_SET = 1;//OlCard_Id
        private final static int URI_MATCH_COUNT = 2;

        /**
         * Pattern strings indexed by the URI_MATCH ids, where # stands for the numeric card id;
         * their positions fix the idMatch later passed to query and getType.
         */
        private final static String[] sUris = new String[URI_MATCH_COUNT];
        static
        {
        	sUris[URI_MATCH_ID_COMMENT_VISIT_SET] = COMMENTVISIT+"/#";//OlCard_Id
            sUris[URI_MATCH_ID_COMMENT_CURRENT_VISIT_SET] = COMMENTVISIT+"/"+CURRENT+"/#"; //OlCard_Id
        }

		
        /**
         * Indexed by the same URI_MATCH ids as sUris, which getType relies on.
         */
        private final static String[] sTypes = new String[CONTENT_TYPES_COUNT];
        static
        {
        	sTypes[URI_MATCH_ID_COMMENT_CURRENT_VISIT_SET] =
                    ContentResolver.CURSOR_DIR_BASE_TYPE+"/"+"com.softserveinc.ssbs.swdata"+"."+CURRENT;	
        	sTypes[URI_MATCH_ID_COMMENT_VISIT_SET] =
                    ContentResolver.CURSOR_DIR_BASE_TYPE+"/"+"com.softserveinc.ssbs.swdata"+".";
        }

		@Override
		protected Cursor query(int idMatch,
							   Uri uri,
			    			   ISQLDatabase db,
							   String[] projection,
							   String selection,
							   String[] selectionArgs,
							   String sortOrder)
		{
			// Init variables
			XSQLiteQueryBuilder qb = new XSQLiteQueryBuilder();
			String additionalQueryFilter = null;
	        String olCardId = null;
			// Generate query condition
			switch (idMatch)
			{				
				case URI_MATCH_ID_COMMENT_VISIT_SET:
					// Segments are [comment_visit, id], so index 1 is the card id. The filter
					// picks the highest OlCard_Id below it with the same Ol_Id, the previous card
					// of that outlet. For card 42 with earlier cards 30 and 37 there, 37 is used;
					// with none, the comparison is NULL and the cursor is empty.
					olCardId = uri.getPathSegments().get(1);
					additionalQueryFilter = " AND ch.OlCard_Id="
					+ "(SELECT OlCard_Id FROM tblOutletCardH WHERE OlCard_Id<" + olCardId + ""
					+ " AND Ol_Id=(SELECT Ol_Id FROM tblOutletCardH WHERE OlCard_Id=" + olCardId + ")"
					+ "ORDER BY OlCard_Id DESC LIMIT 1)";
					break;

				case URI_MATCH_ID_COMMENT_CURRENT_VISIT_SET:
					// Segments are [comment_visit, current, id], so the id is at index 2.
					olCardId = uri.getPathSegments().get(2);
					additionalQueryFilter = " AND ch.OlCard_Id=" + olCardId + "";
					break;

				default:
					throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow query: " + uri);
			}
			
	        String orderBy;
	        if (TextUtils.isEmpty(sortOrder)) {
	        	orderBy = DEFAULT_SORT_ORDER;
	        }else
        		orderBy = sortOrder;
			
			// Wrapping the filtered query in parentheses lets the builder use it as a table, so
			// projection, selection and sort apply to its VisitComment, OrderComment and OrderNo
			// columns.
			qb.setTables("("+sQuery+additionalQueryFilter+")");
			qb.setProjectionMap(getProjection());		

			return qb.query(db, projection, selection, selectionArgs, null/*groupBy*/, null/*having*/, orderBy);
		}

        @Override
        public String getType(int idMatch)
        {
        	// idMatch must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
        	return sTypes[idMatch];
        }

        @Override
        public String[] getUris()
        {
        	return sUris;
        }

		@Override
		protected void registerNotificationUris()
		{
			final UriNotificationHelper uriNotificationHelper = getUriNotificationHelper();

			// Both URIs depend on the same two tables, since the query joins them.
			uriNotificationHelper.registerUrl(sUris[URI_MATCH_ID_COMMENT_VISIT_SET],		"tblOutletCardH",			"tblOutletOrderH"			);
			uriNotificationHelper.registerUrl(sUris[URI_MATCH_ID_COMMENT_CURRENT_VISIT_SET],"tblOutletCardH",			"tblOutletOrderH"			);
		}
		
		@Override
		protected void populateRuleKeeper(RuleKeeper ruleKeeper)
		{
			// _ID is served from OrderNo, and the two comment columns are cast to text with NULL
			// replaced by an empty string.
			ruleKeeper.add(_ID, null, null, null, null, ORDERNO);
			ruleKeeper.add(ORDERNO, null, null, null, null, ORDERNO);
			ruleKeeper.add(VISITCOMMENT, null,null,null,null,"CAST(IFNULL(VisitComment, '') as text)");
			ruleKeeper.add(ORDERCOMMENT, null, null, null, null,"CAST(IFNULL(OrderComment, '') as text)");
		}

		// The query reads a subquery, which has no rowid: its rows, one an order, go by OrderNo.
		public static final String DEFAULT_SORT_ORDER = ORDERNO + " ASC";
	}

}
