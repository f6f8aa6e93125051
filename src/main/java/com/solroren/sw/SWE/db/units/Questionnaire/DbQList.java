/*
 * Reads questionnaire lists into QPropsList objects. The visit and organization lists go through
 * content URIs that the nested QListDS data source answers; the merchandiser list is read by
 * running SQL directly through DbBase.open. Each getQPList overload picks a source, queries the
 * columns DOCUMENT_ID through CYCLE, and turns every cursor row into a QProps by fixed column
 * position. QListDS takes the ids back out of fixed path segments and splices them into SQL text,
 * so the URI layout built here must stay in step with the patterns in sUris and the segment
 * indexes read in query.
 */
package com.solroren.sw.SWE.db.units.Questionnaire;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.DataSourceReadOnlyUnit;
import com.solroren.sw.SWE.db.UriNotificationHelper;
import com.solroren.sw.SWE.db.utils.RuleKeeper;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.general.questionnaire.QProps;
import com.solroren.sw.general.questionnaire.QPropsList;

import ra.db.XSQLiteQueryBuilder;
import ra.dbengine.ISQLDatabase;

/**
 * Implementing BaseColumns adds no members of its own here, because _ID is declared again below.
 */
public class DbQList implements BaseColumns
{
	/**
	 * These match codes are the array positions used in QListDS.sUris, so each value must equal
	 * the index of its pattern.
	 */
	private final static int URI_MATCH_QLIST_FOR_MERCHANDISER = 0;
	private final static int URI_MATCH_QLIST_FOR_VISIT = 1;
	private final static int URI_MATCH_QLIST_FOR_ORGANIZATION_TYPE = 2;
	/**
	 * These are positions in QListDS.sTypes and follow the same numbering as the match codes,
	 * because getType indexes sTypes by uriType.
	 */
	private final static int QLIST_FOR_MERCHANDISER_CONTENT_TYPE_DIR = 0;
	private final static int QLIST_FOR_VISIT_CONTENT_TYPE_DIR = 1;
	private final static int QLIST_FOR_ORGANIZATION_TYPE_CONTENT_TYPE_DIR = 2;
    /**
     * These path words are shared by the URI builders and the sUris patterns, so changing one
     * changes both sides.
     */
    protected static final String QUESTIONNAIRE = "questionnaire";
	protected static final String QLIST = "qlist";
	protected static final String MERCHANDISER = "merchandiser";
	protected static final String VIZIT = "vizit";
	protected static final String OUTLETID = "outletid";
	protected static final String OBLIGATORY = "obligatory";
	protected static final String CUSTID = "custid";
    protected static final String OLCARDID = "olcardid";
    protected static final String ORGANIZATION = "organization";
    protected static final String ORGANIZATIONID = "organizationid";

    /**
     * Subquery n keeps Type=1 documents that are valid today and whose Destination is not 1.
     * Subquery c works out each document's current cycle window as julian days. Cycle 2 runs from
     * Monday to Sunday: on a Wednesday, minus 7 days gives last Wednesday, 'weekday 0' moves on to
     * the Sunday before today, and +1 day gives this Monday. Cycle 3 uses the same expressions.
     * Cycle 5 is the quarter: in August, (8-1)/3*3 = 6, so it runs from July 1 to the day before
     * start of year plus 9 months, which is September 30. HasActualResponses is 1 when the newest
     * response for the document falls inside that window.
     */
    private static final String
		SQL_QLIST_FOR_MERCHANDISER = "SELECT n.Document_id Document_id, Name, Details, IsObligatory,"
			+ "EXISTS(SELECT 1 FROM tblResponsesH r WHERE r.Document_id=n.Document_id AND r.DLM=(SELECT MAX(DLM) FROM tblResponsesH WHERE Document_id=r.Document_id)"
			+ " AND julianday(r.DLM, 'start of day') BETWEEN c.DateFrom AND c.DateTo) HasActualResponses, c.Cycle Cycle"
			+ " FROM"
			+ " (SELECT d.Document_id, Name, Details, IsObligatory FROM tblDocuments h, tblQuestionnaireOnVisit d"
			+ " WHERE h.Document_ID=d.Document_ID AND d.Type=1"
			+ " AND date('now','localtime') BETWEEN date(d.ValidFromDate) AND date(d.ValidToDate)"
			+ " AND d.Destination <> 1 ) n,"
            + " (SELECT Document_Id,"
                + " CASE Cycle"
                    + " WHEN 1 THEN julianday('now', 'localtime', 'start of day')"
                    + " WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day')"
                    + " WHEN 3 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day')"
                    + " WHEN 4 THEN julianday('now', 'localtime', 'start of month')"
                    + " WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month')"
                    + " ELSE ValidFromDate"
                + " END DateFrom,"
            + "CASE Cycle"
                + " WHEN 1 THEN julianday('now', 'localtime', 'start of day')"
                + " WHEN 2 THEN julianday('now', 'localtime', 'start of day', 'weekday 0')"
                + " WHEN 3 THEN julianday('now', 'localtime', 'start of day', 'weekday 0')"
                + " WHEN 4 THEN julianday('now', 'localtime', 'start of month', '+1 month','-1 day')"
                + " WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', DATE('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day')"
                + " ELSE ValidToDate"
            + " END DateTo, Cycle FROM tblQuestionnaireOnVisit) c WHERE n.Document_id=c.Document_id";

	/**
	 * These are the column names callers ask for; the visit and organization queries alias their
	 * output columns to them.
	 */
	public static final String
		DOCUMENT_ID = "Document_Id",
		NAME = "Name",
        DETAILS = "Details",
		IS_OBLIGATORY = "IsObligatory",
		HAS_ACTUAL_RESPONSES = "HasActualResponses",
		CYCLE = "Cycle";
	
	/**
	 * SORTORDER is the plain Name column.
	 */
	public static final String
		_ID = "_id",
		SORTORDER = NAME;

	/**
	 * The positions follow the order of mColumnsToLoad in both overloads, so a change to either
	 * must be made in both places.
	 */
	private static final int IDX_DOCUMENT_ID = 0;
	private static final int IDX_NAME = 1;
    private static final int IDX_DETAILS = 2;
	private static final int IDX_IS_OBLIGATORY = 3;
	private static final int IDX_HAS_ACTUAL_RESPONSES = 4;
	private static final int IDX_CYCLE = 5;

	/** Get the merchandiser's QPropsList */
	public static QPropsList getQPList() {
		// Four nulls fail the all-arguments check in the overload below, which sends it to the
		// merchandiser SQL.
		return getQPList(null, null, null, null);
	}

	/**
	 *
	 * @param mOrganizationID
	 *            - comma-separated organization ids, e.g. "20,22,23"
	 * @return Questionnaire list for the types of the given organizations
	 */
	public static QPropsList getQPList (String mOrganizationID) {
		// Every organization row gets IsObligatory and HasActualResponses as 0 from the SQL. A
		// null cursor or a cursor with no rows gives an empty list.
		QPropsList mList = new QPropsList();
		Cursor mCursor = null;

		String[] mColumnsToLoad = new String[] { DOCUMENT_ID, NAME, DETAILS, IS_OBLIGATORY, HAS_ACTUAL_RESPONSES, CYCLE };

		Uri uriQuestionnaire = getUriQListForOrganizationType(mOrganizationID);
		mCursor = SalesWorksApplication.getContext().getContentResolver().query(uriQuestionnaire, mColumnsToLoad, null, null, null);
		if (mCursor != null)
		{
			if (mCursor.moveToFirst())
			{
				do
				{
					QProps mProps = new QProps(
							mCursor.getString(IDX_DOCUMENT_ID),
							mCursor.getString(IDX_NAME),
							mCursor.getString(IDX_DETAILS),
							mCursor.getInt(IDX_IS_OBLIGATORY),
							mCursor.getInt(IDX_HAS_ACTUAL_RESPONSES) != 0,
							mCursor.getInt(IDX_CYCLE));
					mList.add(mProps);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		return mList;
	}

	/**
	 * 
	 * @param mOutletID
	 *            - Id current outlet;
	 * @param mIsObligatory
	 *            - only obligatory questionnaires that still have to be filled in
	 * @param mOLCardID
	 *            - Id current OutletCard;
	 * @param mCust_Id
	 *            - Id customer, -1 for any;
	 * @return QPropsList for the visit; if any argument is null, the
	 *         merchandiser's QPropsList
	 */
    public static QPropsList getQPList (Long mOutletID, Boolean mIsObligatory, Long mOLCardID, Integer mCust_Id)
	{
		QPropsList mList = new QPropsList();
		Cursor mCursor = null;
		String[] mColumnsToLoad = new String[] { DOCUMENT_ID, NAME, DETAILS, IS_OBLIGATORY, HAS_ACTUAL_RESPONSES, CYCLE };

		Uri uriQuestionnaire = null;
		// Only when all four arguments are present is a visit URI built. If any one is null, the
		// call falls back to the merchandiser list and ignores the other arguments.
		if (mIsObligatory != null && mOLCardID != null && mOutletID != null && mCust_Id != null)
			uriQuestionnaire = getUriQListForVizit(mOutletID, mIsObligatory, mOLCardID, mCust_Id);
		if (uriQuestionnaire != null)
		    mCursor = SalesWorksApplication.getContext().getContentResolver()
					.query(uriQuestionnaire, mColumnsToLoad, null, null,
							null);
		else
		{
		    // This path runs the SQL directly and does not go through the content resolver or
		    // QListDS.
		    mCursor = DbBase.open(SQL_QLIST_FOR_MERCHANDISER);
		}
		if (mCursor != null)
		{
			if (mCursor.moveToFirst())
			{
				do
				{
					QProps prop = new QProps(
							mCursor.getString(IDX_DOCUMENT_ID),
							mCursor.getString(IDX_NAME),
							mCursor.getString(IDX_DETAILS),
							mCursor.getInt(IDX_IS_OBLIGATORY),
							mCursor.getInt(IDX_HAS_ACTUAL_RESPONSES) != 0,
							mCursor.getInt(IDX_CYCLE));
					mList.add(prop);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		}
		return mList;
	}

	protected static Uri.Builder makeUriBuilder()
	{
        Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.scheme(ContentResolver.SCHEME_CONTENT);
		uriBuilder.authority("com.softserveinc.ssbs.swdata");
        uriBuilder.appendPath(QUESTIONNAIRE);
        uriBuilder.appendPath(QLIST);
		return uriBuilder;
	}

	/**
	 * For ids "20,22" the result ends in organization/organizationid/20,22, and the whole list is
	 * one segment, index 4. QListDS.toIdList splits it again.
	 */
	protected static Uri getUriQListForOrganizationType(String organizationID)
    {
        Uri.Builder builder = makeUriBuilder();
        builder.appendPath(ORGANIZATION);
		builder.appendPath(ORGANIZATIONID);
		builder.appendPath(organizationID);
		return builder.build();
	}

	/**
	 * The segments are laid out at fixed positions:
	 * questionnaire(0)/qlist(1)/vizit(2)/outletid(3)/id(4)/obligatory(5)/flag(6)/olcardid(7)/id(8)/custid(9)/id(10).
	 * query reads the values back at indexes 4, 6, 8 and 10.
	 */
	protected static Uri getUriQListForVizit(long outletID, boolean mIsObligatory, long mOLCardID, int mCust_Id)
	{
		Uri.Builder builder = makeUriBuilder();
		builder.appendPath(VIZIT);
		builder.appendPath(OUTLETID);
		builder.appendPath(Long.toString(outletID));
		builder.appendPath(OBLIGATORY);
		builder.appendPath(Boolean.toString(mIsObligatory));
		builder.appendPath(OLCARDID);
		builder.appendPath(Long.toString(mOLCardID));
		builder.appendPath(CUSTID);
		builder.appendPath(Integer.toString(mCust_Id));
		return builder.build();
	}

	/**
	 * Answers the visit and organization URIs by building a SQL subquery per call. Every result
	 * uses the same directory content type.
	 */
	public static class QListDS extends DataSourceReadOnlyUnit
	{
		private static final int URI_MATCH_COUNT = 3;
		private static final int CONTENT_TYPES_COUNT = 3;

		/**
		 * The arrays are filled once in the static block, indexed by the match codes of the outer
		 * class.
		 */
		private static final String sUris[] = new String[URI_MATCH_COUNT];
		private static final String sTypes[] = new String[CONTENT_TYPES_COUNT];

		static
		{
			sUris[URI_MATCH_QLIST_FOR_MERCHANDISER] = QUESTIONNAIRE + "/" + QLIST + "/" + MERCHANDISER;
			// '#' marks the numeric outlet segment and '*' marks any text in the obligatory, card
			// and customer segments.
			sUris[URI_MATCH_QLIST_FOR_VISIT]        = QUESTIONNAIRE + "/" + QLIST + "/" + VIZIT + "/" + OUTLETID + "/" + "#" + "/" + OBLIGATORY + "/" + "*" + "/" + OLCARDID + "/" + "*" + "/" + CUSTID + "/" + "*";
			sUris[URI_MATCH_QLIST_FOR_ORGANIZATION_TYPE] = QUESTIONNAIRE + "/" + QLIST + "/" + ORGANIZATION + "/" + ORGANIZATIONID + "/" + "*";

			sTypes[QLIST_FOR_MERCHANDISER_CONTENT_TYPE_DIR] = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.softserveinc.ssbs.swdata.qlist";
			sTypes[QLIST_FOR_VISIT_CONTENT_TYPE_DIR]        = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.softserveinc.ssbs.swdata.qlist";
			sTypes[QLIST_FOR_ORGANIZATION_TYPE_CONTENT_TYPE_DIR] = ContentResolver.CURSOR_DIR_BASE_TYPE + "/com.softserveinc.ssbs.swdata.qlist";
		}

		public static final String DEFAULT_SORT_ORDER = NAME + " ASC";

		@Override
		protected Cursor query(int uriType, Uri uri, ISQLDatabase db,
				String[] projection, String selection, String[] selectionArgs,
				String sortOrder)
		{
			XSQLiteQueryBuilder qb = new XSQLiteQueryBuilder();
            // The sortOrder argument is never used. Rows always come back by Name ascending.
            String default_sortOrder = DEFAULT_SORT_ORDER;

            switch (uriType)
			{
                case URI_MATCH_QLIST_FOR_VISIT:
				{
					// Parsing and reformatting each id means only numeric text reaches the spliced
					// SQL. A non-numeric segment throws NumberFormatException.
					String mOLCardID = Long.toString(Long.parseLong(uri.getPathSegments().get(8).trim()));
					String mOutletID = Long.toString(Long.parseLong(uri.getPathSegments().get(4).trim()));
					// Any text other than "true" (in any case) yields false, which leaves the
					// obligatory filter off.
					boolean mIsObligatory = Boolean.valueOf(uri.getPathSegments().get(6));
					String mCust_id = Integer.toString(Integer.parseInt(uri.getPathSegments().get(10).trim()));
                    String tIsObligatory = "";
                    String sql;
                    if (mIsObligatory)
                    {
                        // This keeps obligatory documents that either must be filled in at every
                        // visit, or already have a response on this visit card whose card has
                        // Edit=0, or have no response today on another card of the same outlet.
                        tIsObligatory = " AND d.IsObligatory!=0" +
                                " AND (d.NeedOfFillingInAtEveryVisit!=0 OR EXISTS" +
                                        "(SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblOutletCardH och" +
                                            " WHERE h.Document_id=rh.Document_id AND rh.Response_id=rq.Response_id AND rq.Visit_id=och.OLCard_id AND rq.Visit_id=[olCardId]" +
                                            " AND och.Edit=0)" +
                                    "OR NOT EXISTS" +
                                        "(SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblOutletCardH och" +
                                            " WHERE h.Document_id=rh.Document_id AND rh.Response_id=rq.Response_id AND rq.Visit_id=och.OLCard_id AND rq.Visit_id!=[olCardId]" +
                                            " AND och.Ol_id=[outletId] AND date(och.OlCardDate)=date('now','localtime')))";
                        // Must run before the text is inserted into questionnaireQuery, because the later
                        // [outletId] replace has already run by then.
                        tIsObligatory = tIsObligatory.replace("[olCardId]", mOLCardID).replace("[outletId]", mOutletID);
                    }
                    // The query keeps Type=0 documents valid today that are linked to the outlet
                    // (ItemTypeId 0) and to a customer (ItemTypeId 4). A Cust_id of -1 accepts any
                    // customer. When the preference row with id 364 and value 1 exists, the
                    // customer must also be the outlet's own customer, under the condition shown,
                    // or the customer of one of the outlet's warehouses. hasActualResponses is
                    // fixed at 0.
                    final String questionnaireQuery = "SELECT d.Document_id, Name, Details, IsObligatory, 0 hasActualResponses, d.Cycle Cycle" +
							" FROM tblDocuments h, tblQuestionnaireOnVisit d" +
							" WHERE h.Document_ID=d.Document_ID AND d.Type=0" +
							" AND julianday('now','localtime','start of day') BETWEEN d.ValidFromDate AND d.ValidToDate" +
							" AND EXISTS(SELECT 1 FROM tblDocumentSubjects m, tblDocumentSubjects mc WHERE h.Document_ID=m.Document_ID AND m.ItemTypeId=0 AND m.ItemId=[outletId]" +
							" AND h.Document_ID=mc.Document_ID AND mc.ItemTypeId=4 AND ([Cust_id]=-1 OR cast(mc.ItemId as int)=[Cust_id])" +
                            " AND (NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1)" +
                            " OR cast(mc.ItemId as int) IN" +
                            		"(SELECT c.cust_id FROM tblCustomers c, tblOutlets o WHERE o.ol_id=[outletId] AND o.cust_id=c.cust_id AND (c.WarehouseBaseID IS NOT NULL OR NOT EXISTS" +
                            				"(SELECT 1 FROM tblOutletWarehouses owi, tblWarehouses wi WHERE owi.ol_id=[outletId] AND owi.W_id=wi.W_id)" +
                            		")" +
                            		"UNION " +
                            		"SELECT w.cust_id FROM tblOutletWarehouses ow, tblWarehouses w WHERE ow.ol_id=[outletId] AND ow.W_id=w.W_id))" +
                            ")[isObligatory]";
					// The order matters: [outletId] in questionnaireQuery is replaced before [isObligatory]
					// inserts tIsObligatory, so tIsObligatory must already have its own [outletId]
					// and [olCardId] filled in, as done above.
					sql = questionnaireQuery.replace("[outletId]", mOutletID).replace(
							"[isObligatory]", tIsObligatory).replace(
                            "[olCardId]", mOLCardID).replace(
                            "[Cust_id]", mCust_id);

                    // Wrapping the SQL in parentheses makes it a derived table, so the projection
                    // and selection apply to its aliased columns.
                    qb.setTables("(" + sql + ")");
                    break;
				}

                case URI_MATCH_QLIST_FOR_ORGANIZATION_TYPE:
				{
                    // Reformatting through toIdList means only numbers and commas are spliced into
                    // the IN list.
                    String organizationTypeID = toIdList(uri.getPathSegments().get(4));
                    // This matches Type=1 documents valid today whose subject (ItemTypeId 2) is
                    // the organization type of any listed organization.
                    String sql = "SELECT d.Document_id Document_id, d.Name, d.Details, 0 IsObligatory, 0 HasActualResponses, qv.Cycle Cycle" +
                                 " FROM tblDocuments d, tblQuestionnaireOnVisit qv, tblDocumentSubjects ot, tblOrganizations o" +
                                 " WHERE d.Document_id=qv.Document_id AND qv.Type=1" +
                                 " AND julianday('now','localtime','start of day') BETWEEN qv.ValidFromDate AND qv.ValidToDate" +
                                 " AND d.Document_id=ot.Document_id AND ot.ItemTypeId=2 AND ot.ItemId=o.OrganizationTypeID AND o.OrganizationID IN (" +
                                  organizationTypeID +
                                 ")";
                    qb.setTables("(" + sql + ")");
                    break;
				}

				default:
				{
					throw new IllegalArgumentException(
							"Unknown URI or Data Set doesn't allow query: " + uri);
				}
			}

			// The projection map comes from the rules added in populateRuleKeeper, through the
			// base class.
			qb.setProjectionMap(getProjection());

            return qb.query(db, projection, selection, selectionArgs, null, null,
                                               default_sortOrder);
		}

		/**
		 * Trims and reparses each comma-separated id: " 20, 22" becomes "20,22". An empty piece,
		 * such as from "" or "20,,22", throws NumberFormatException.
		 */
		private static String toIdList(String ids)
		{
			StringBuilder sb = new StringBuilder();
			for (String id : ids.split(","))
			{
				if (sb.length() > 0)
					sb.append(',');
				sb.append(Long.parseLong(id.trim()));
			}
			return sb.toString();
		}

		@Override
		protected String getType(int uriType)
		{
			// if we don't match any uri, we will generate an exception here
			return sTypes[uriType];
		}

		@Override
		protected String[] getUris()
		{
			return sUris;
		}

		@Override
		protected void registerNotificationUris()
		{
			UriNotificationHelper uriNotificationHelper = getUriNotificationHelper();

			// Changes to tblResponsesH are tied only to the merchandiser URI, which matches
			// because HasActualResponses is read from that table.
			uriNotificationHelper.registerUrl(sUris[URI_MATCH_QLIST_FOR_MERCHANDISER], "tblResponsesH");
		}

		@Override
		protected void populateRuleKeeper(RuleKeeper ruleKeeper)
		{
			// _id is given the same source column as DOCUMENT_ID, so a query for _id returns the
			// document id.
			ruleKeeper.add(_ID,                   null, null, null, null, DbQList.DOCUMENT_ID);
			ruleKeeper.add(DOCUMENT_ID,           null, null, null, null, DbQList.DOCUMENT_ID);
			ruleKeeper.add(NAME,                  null, null, null, null, DbQList.NAME);
            ruleKeeper.add(DETAILS,          null, null, null, null, DbQList.DETAILS);
			ruleKeeper.add(IS_OBLIGATORY,         null, null, null, null, DbQList.IS_OBLIGATORY);
			ruleKeeper.add(HAS_ACTUAL_RESPONSES,  null, null, null, null, DbQList.HAS_ACTUAL_RESPONSES);
			ruleKeeper.add(CYCLE,                 null, null, null, null, DbQList.CYCLE);
		}
	}
}
