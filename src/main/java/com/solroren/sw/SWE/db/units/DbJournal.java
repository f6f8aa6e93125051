/*
 * Serves a read-only journal of outlet visits and their orders through content URIs. Static
 * builders encode either an outlet's filter state or an order number into a path, and
 * DocumentListDS matches that path, turns its segments into WHERE conditions and runs them over
 * one derived table. The derived table yields one row per unedited visit, or one row per order
 * when the visit has orders, with order, payment, denial and printability columns. The rule keeper
 * maps public column names onto those columns and onto computed flags, and a third URI returns the
 * denial list on its own.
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
import com.solroren.sw.SWE.other_model.OrderExecutionFilterStateHolder;

import ra.db.XSQLiteQueryBuilder;
import ra.dbengine.ISQLDatabase;

import static com.solroren.sw.SWE.db.utils.RuleKeeper.Rule.REMOVE;

public class DbJournal implements BaseColumns {
	/**
	 * Public column names given to callers; populateRuleKeeper maps each one to a column of sQuery
	 * or to an expression over it.
	 */
	public static final String ID = "ID";
	public static final String ACTIONDATE = "ActionDate";
	public static final String IDTRANSACT = "IdTransact";
	public static final String ISPAYED = "IsPayed";
	public static final String ORDERNO = "OrderNo";
	public static final String IS_FULL_PAYED = "IsFullPayed";
	public static final String SYNCSTATUS = "SyncStatus";
	public static final String SUM_INCL_VAT = "DocumentSumInclVat";
	public static final String VAT_CALC_MODE = "VatCalcMode";
	public static final String EXECUTE_TILL = "ExecutionDate";
	public static final String CURRENCY_SHORT_NAME = "CurrencyShortName";
	public static final String PAYED_AMOUNT_SUM = "PayedAmountSum";
	public static final String HAS_ORDER = "HasOrder";
	public static final String ORDERTYPENAME = "OrderTypeName";
	public static final String PAYFORMNAME = "PayformName";
	public static final String RESPONSIBLEPERSON = "ResponsiblePerson";
	public static final String OPERATION_NAME = "Operation_Name";
	public static final String VISIT_ID = "OlCard_Id";
	public static final String IS_ORDER_RETURN = "IsOrderReturn";
	public static final String DENIALNAME = "DenialName";
	public static final String IS_PRINTABLE = "isPrintable";

	/**
	 * Path segment names shared by the URI builders and the match patterns in DocumentListDS, so
	 * both sides must change together.
	 */
	private static final String OUTLET = "outlet";
	private static final String OL_ID = "Ol_Id";
	private static final String DOCUMENTS = "documents";
	private static final String DOCUMENT = "document";
	private static final String ORDER = "order";
	private static final String ORDER_EXECUTION = "order_execution";

	/**
	 * Unedited visits left-joined to their orders. ID is the order number, or the visit id when
	 * there is no order. IdTransact packs flags: 1 for an order, 2 when distribution rows exist
	 * for the visit, 4 when facing rows exist. A visit with an order and facing data but no
	 * distribution gives 1+0+4=5. isPrintable needs all three EXISTS checks to pass: the printing
	 * activity in a user template, the same activity in the outlet's template, and a print form
	 * for the order's pay form.
	 */
	private static final String sQuery =
			"(SELECT " +
					 "(IFNULL(orders.OrderNo,visits.OlCard_Id))ID,"
					+"visits.Ol_Id,"
					+"visits.OlCard_Id,"
					+"(IFNULL(IdTransactOrder,0)+"
					  +"(CASE WHEN EXISTS (SELECT 1 FROM tblOutletDistribution WHERE OlCard_Id=visits.OlCard_Id) THEN 2 ELSE 0 END)"
					  +"+(CASE WHEN EXISTS (SELECT 1 FROM tblOutletFacing WHERE OlCard_Id=visits.OlCard_Id) THEN 4 ELSE 0 END))IdTransact,"
					+"visits.SyncStatus, IFNULL(orders.OlOrderDate, DATETIME(visits.OlCardDate))ActionDate,"
					+"orders.IsPayed,"
					+"orders.DocumentSumInclVat,"
					+"orders.ExecutionDate,"
					+"orders.CurrencyShortName,"
					+"orders.PayedAmountSum,"
					+"orders.VatCalcMode,"
					+"orders.OrderTypeName,"
					+"orders.PayformName,"
					+"orders.ResponsiblePerson,"
					+"orders.Operation_Name,"
					+"orders.DenialName, orders.isPrintable,"
					+"ifnull(orders.IsOrderReturn,0) IsOrderReturn " +
				 "FROM tblOutletCardH visits " +
			"LEFT JOIN (" +
				"SELECT " +
					 "oh.OlCard_Id,"
					+"oh.OrderNo,"
					+"(1)IdTransactOrder,"
					+"(DATETIME(OlOrderDate))OlOrderDate,"
					+"(CASE WHEN PaymentID IS NULL THEN 0 ELSE 1 END)IsPayed,"
					+"(oh.OlOrderAmount+oh.VAT_Sum)DocumentSumInclVat,"
					+"(IFNULL(DATE(oh.OrderExecutionDate),'-'))ExecutionDate,"
					+"CurrencyShortName,"
					+"PayedAmountSum,"
					+"(oh.VatCalcMode)VatCalcMode,"
					+"ot.OrderTypeName,"
					+"pf.PayformName,"
					+"(IFNULL(oh.ResponsiblePerson,'-'))ResponsiblePerson,"
					+"(IFNULL(op.Operation_Name,'-'))Operation_Name,"
					+"(IFNULL(order_denials.DenialName,'-'))DenialName, " +
					"(EXISTS (" +
							"SELECT DISTINCT 1 FROM tblMobileModuleUser t_sync, tblActivityTemplates t_act_t, vwActivityTemplateDetailMM t_act_td, tblActivities t_act " +
							"WHERE t_sync.AT_ID = t_act_t.AT_ID AND t_sync.AT_ID = t_act_td.AT_ID AND t_act_t.AT_ID = t_act_td.AT_ID AND t_act.Activity_Id = t_act_td.Activity_ID AND t_act.Name = 'act_DocumentsPrinting' " +
					") " +
					" AND EXISTS " +
					"( " +
						"SELECT DISTINCT 1 FROM tblOutlets t_out, tblActivityTemplates t_act_t, vwActivityTemplateDetailMM t_act_td, tblActivities t_act " +
						"WHERE t_act_t.AT_ID = t_out.AT_ID AND t_act_t.AT_ID = t_act_td.AT_ID AND t_act.Activity_Id = t_act_td.Activity_ID AND t_act.Name = 'act_DocumentsPrinting' AND t_out.OL_Id = ch.Ol_Id " +
					") " +
					" AND EXISTS" +
					"( " +
						"SELECT DISTINCT 1 FROM tblHReports t_hrep " +
									      "LEFT JOIN tblHReportsPayForms t_hpf ON t_hpf.HReport_Id = t_hrep.HReport_Id" +
									      " LEFT JOIN tblPayForms t_pf ON t_pf.PayForm_Id = t_hpf.PayForm_Id" +
									      " LEFT JOIN tblOrderTypes t_ot ON t_ot.OrderType = t_pf.OrderType" +
						" WHERE t_hrep.IsPrintForm = 1 AND t_pf.PrintOrder = 1 " +
								" AND t_pf.PayForm_Id = oh.PayForm_Id" +
					"))" +
					" isPrintable" +
					", oh.IsReturn "
					+ IS_ORDER_RETURN +
			" FROM tblOutletOrderH oh," +
		    "tblOutletCardH ch," +
		    "tblPayForms pf," +
		    "tblOrderTypes ot " +
			"ON pf.PayForm_Id=oh.PayForm_Id " +
				"AND ot.OrderType=pf.OrderType " +
				"AND oh.Edit=0 " +
				"AND ch.Edit=0 " +
				"AND ch.OlCard_ID=oh.OlCard_ID " +
		"LEFT JOIN(" +
				 "SELECT " +
					 "op.OrderNo," +
					 "1 AS PaymentID," +
					 "SUM(TotalSum+VAT_Sum) AS PayedAmountSum " +
				 "FROM tblOrderPayments op," +
				 "tblPayments p " +
					"ON p.PaymentID=op.PaymentID " +
				 "GROUP BY op.OrderNo " +
				")op " +
				 "ON op.OrderNo=oh.OrderNo " +
		"LEFT JOIN tblCurrencies," +
			    	"tblCountry " +
					"ON tblCurrencies.CurrencyID=tblCountry.CurrencyID " +
		"LEFT JOIN tblOperations op " +
						"ON oh.Operation_id=op.Operation_id " +
		"LEFT JOIN (" +
						"SELECT " +
								"ohd.OrderNo," +
								"group_concat(d.DenialName,',') DenialName " +
						"FROM tblOutletOrderHDenial ohd," +
									"tblDenials d " +
						"ON ohd.Denial_id=d.Denial_id GROUP BY ohd.OrderNo " +
						"ORDER BY d.DenialName COLLATE LOCALIZED ) order_denials " +
						"ON order_denials.OrderNo=oh.OrderNo " +
					")orders " +
		"ON orders.OlCard_Id=visits.OlCard_Id AND visits.Edit=0 " +
		"WHERE visits.Edit=0 " +
			")";

	/**
	 * Denial ids and names ordered by name with locale collation; the order-execution URI returns
	 * this table alone.
	 */
	private static final String sOrderExecution =
		    "(SELECT Denial_id, DenialName " +
		     "FROM tblDenials ORDER BY DenialName COLLATE LOCALIZED)";

	/**
	 * Builds documents/outlet/{outletId}/{ordersOnly}/{executionAll}/{filters}/{vatCalcMode}.
	 * query reads segments 2 to 5 by position, so the append order here must stay in step with it.
	 * orderExecutionFilterStates is dereferenced and must not be null.
	 */
	public static Uri getUriDocuments(long outletId, int vatCalcMode, OrderExecutionFilterStateHolder orderExecutionFilterStates) {
			Uri.Builder uriBuilder = new Uri.Builder();

			uriBuilder.scheme(ContentResolver.SCHEME_CONTENT).authority(
					"com.softserveinc.ssbs.swdata");

			uriBuilder.appendPath(DOCUMENTS);
			uriBuilder.appendPath(OUTLET);

			uriBuilder.appendPath(Long.toString(outletId));
			uriBuilder.appendPath(Boolean.toString(orderExecutionFilterStates.ordersOnly));
			uriBuilder.appendPath(Boolean.toString(orderExecutionFilterStates.executionAll));
			// The text toString yields here must be numbers separated by commas, optionally inside
			// parentheses. Otherwise toIdList throws when the set is queried with executionAll
			// false.
			uriBuilder.appendPath(orderExecutionFilterStates.orderExecutionFilters.toString());
			uriBuilder.appendPath(Integer.toString(vatCalcMode));

			return uriBuilder.build();
	}

	/**
	 * Builds document/order/{orderNo}, whose segment 2 becomes the ID filter for the
	 * single-document query. ID falls back to the visit id on rows without an order, so a visit id
	 * passed here matches those rows too.
	 */
	public static Uri getUriDocument(long orderNo) {
		Uri.Builder uriBuilder = new Uri.Builder();

		uriBuilder.scheme(ContentResolver.SCHEME_CONTENT).authority(
				"com.softserveinc.ssbs.swdata");

		uriBuilder.appendPath(DOCUMENT);
		uriBuilder.appendPath(ORDER);

		uriBuilder.appendPath(Long.toString(orderNo));

		return uriBuilder.build();
	}

	public static class DocumentListDS extends DataSourceReadOnlyUnit {

		/**
		 * Match ids double as indexes into sUris. Because they equal the content-type constants
		 * below, they also index sTypes.
		 */
		private static final int URI_MATCH_DOCUMENT_ITEM = 0;
		private static final int URI_MATCH_DOCUMENT_SET = 1;
		private static final int URI_MATCH_ORDER_EXECUTION_SET = 2;

		private static final String[] sUris;
		private static final String[] sTypes;

		public static final String DEFAULT_SORT_ORDER = "ActionDate DESC";

		private static final int CONTENT_TYPES_COUNT = 3;

		private static final int DOCUMENT_CONTENT_TYPE_DIR = 1;
		private static final int DOCUMENT_CONTENT_TYPE_ITEM = 0;

		private static final int URI_MATCH_COUNT = 3;
		private static final int ORDER_EXECUTION_TYPE_DIR = 2;

		static {
			// uri describing set of documents (/documents/outlet/*id*)
			sUris = new String[URI_MATCH_COUNT];

			// The numeric slot is the order number that query reads as segment 2.
			sUris[URI_MATCH_DOCUMENT_ITEM] = DOCUMENT + "/" + ORDER + "/#";
			// After the numeric outlet id come the four values appended by getUriDocuments, in the
			// same order.
			sUris[URI_MATCH_DOCUMENT_SET] = DOCUMENTS + "/" + OUTLET + "/#/*/*/*/*";
			sUris[URI_MATCH_ORDER_EXECUTION_SET] = ORDER_EXECUTION;

			sTypes = new String[CONTENT_TYPES_COUNT];
			sTypes[DOCUMENT_CONTENT_TYPE_ITEM] = "vnd.android.cursor.item/com.softserveinc.ssbs.swdata.";
			sTypes[DOCUMENT_CONTENT_TYPE_DIR] = "vnd.android.cursor.dir/com.softserveinc.ssbs.swdata." + DOCUMENTS;
			sTypes[ORDER_EXECUTION_TYPE_DIR] = "vnd.android.cursor.dir/com.softserveinc.ssbs.swdata." + ORDER_EXECUTION;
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
			uriNotificationHelper.registerUrl(sUris[URI_MATCH_DOCUMENT_ITEM],
					"tblOutletCardH", "tblOutletOrderH");
			uriNotificationHelper.registerUrl(sUris[URI_MATCH_DOCUMENT_SET],
					"tblOutletCardH", "tblOutletOrderH");
		}

		@Override
		protected void populateRuleKeeper(RuleKeeper ruleKeeper) {
			/*
			 * proxy all columns
			 */
			ruleKeeper.add(_ID, null, null, REMOVE, REMOVE, ID);
			// _ID and ORDERNO both resolve to ID, so a row without an order reports its visit id
			// under both names.
			ruleKeeper.add(ID, null, null, REMOVE, REMOVE, ID);
			ruleKeeper.add(VISIT_ID, null, null, REMOVE, REMOVE, VISIT_ID);
			ruleKeeper.add(ORDERNO, null, null, REMOVE, REMOVE, ID);
			ruleKeeper.add(ACTIONDATE, null, null, REMOVE, REMOVE, ACTIONDATE);
			ruleKeeper
					.add(SYNCSTATUS, null, null, REMOVE, REMOVE, SYNCSTATUS);
			ruleKeeper.add(ISPAYED, null, null, REMOVE, REMOVE, ISPAYED);
			ruleKeeper.add(SUM_INCL_VAT, null, null, REMOVE, REMOVE,
					SUM_INCL_VAT);
			ruleKeeper.add(EXECUTE_TILL, null, null, REMOVE, REMOVE,
					EXECUTE_TILL);
			ruleKeeper.add(CURRENCY_SHORT_NAME, null, null, REMOVE, REMOVE,
					CURRENCY_SHORT_NAME);
			ruleKeeper.add(PAYED_AMOUNT_SUM, null, null, REMOVE, REMOVE,
					PAYED_AMOUNT_SUM);
			ruleKeeper.add(VAT_CALC_MODE, null, null, REMOVE, REMOVE,
					VAT_CALC_MODE);
			// Bit 1 of IdTransact, which is nonzero exactly when the row has an order.
			ruleKeeper.add(HAS_ORDER, null, null, REMOVE, REMOVE, "(" + IDTRANSACT + "&1)");
			ruleKeeper.add(ORDERTYPENAME, null, null, REMOVE, REMOVE,
					ORDERTYPENAME);
			ruleKeeper
					.add(PAYFORMNAME, null, null, REMOVE, REMOVE, PAYFORMNAME);
			ruleKeeper.add(RESPONSIBLEPERSON, null, null, REMOVE, REMOVE,
					RESPONSIBLEPERSON);
			ruleKeeper.add(OPERATION_NAME, null, null,
					REMOVE, REMOVE, OPERATION_NAME);
			ruleKeeper.add(DENIALNAME, null, null, REMOVE, REMOVE, DENIALNAME);
			// Full payment needs an order, plus paid and total sums that are equal after rounding
			// to two places. For example, 99.999 and 100.00 both round to 100.00 and give 1. With
			// no payments PayedAmountSum is NULL, the comparison is not true, and the CASE yields
			// 0.
			ruleKeeper.add(IS_FULL_PAYED, null, null,
					REMOVE, REMOVE,
					"(CASE WHEN (" + IDTRANSACT + "&1)!=0 AND " +
							"ROUND(" + PAYED_AMOUNT_SUM + ",2)=ROUND(" + SUM_INCL_VAT + ",2) " +
							"THEN 1 ELSE 0 END)");
			ruleKeeper.add(IDTRANSACT, null, null, REMOVE, REMOVE, IDTRANSACT);
			ruleKeeper.add(IS_PRINTABLE,null, null, REMOVE, REMOVE, IS_PRINTABLE);
			ruleKeeper.add(IS_ORDER_RETURN, null, null, null, null, IS_ORDER_RETURN);

		}

		@Override
		protected Cursor query(int uriMatchId, Uri uri, ISQLDatabase db,
				String[] projection, String selection, String[] selectionArgs,
				String sortOrder) {
			// Builds WHERE text from the path segments by match id. Document URIs then run against
			// sQuery with the projection map and a default sort. The order-execution set returns
			// early on the denial list.
			XSQLiteQueryBuilder qb = new XSQLiteQueryBuilder();
			switch (uriMatchId) {
			case URI_MATCH_DOCUMENT_ITEM:
				// Segment 2 is the number from document/order/#.
				qb.appendWhere("ID=" + uri.getPathSegments().get(2));
				break;
			case URI_MATCH_DOCUMENT_SET:
				// Later fragments start with AND because they are added after this outlet
				// condition.
				qb.appendWhere("Ol_Id=" + uri.getPathSegments().get(2));
				// Boolean.valueOf is true only for the text "true", ignoring case. When it is
				// true, only visits with at least one order row are kept.
				if (Boolean.valueOf(uri.getPathSegments().get(3)))
					qb.appendWhere(" AND OLCard_Id IN (SELECT oh1.OLCard_Id FROM tblOutletOrderH oh1)");
				// With executionAll false, rows without an order stay. Order rows stay only if
				// that order, in this outlet, has a denial whose id is in the filter list. An
				// empty filter list becomes (), so only visits without an order remain.
				if (!Boolean.valueOf(uri.getPathSegments().get(4)))
					qb.appendWhere(" AND ((" + IDTRANSACT + "&1)=0" +
									" OR ID " +
										"IN (SELECT oh1.OrderNo " +
												"FROM tblOutletCardH och1, "
														+ "tblOutletOrderH oh1, "
														+ "tblOutletOrderHDenial" +
														" ohd1 ON och1.OL_Id="+uri.getPathSegments().get(2)+" AND oh1.OlCard_Id=och1.OlCard_Id"
														+" AND oh1.OrderNo=ohd1.OrderNo"
														+" AND ohd1.Denial_Id IN "
														+ toIdList(uri.getPathSegments().get(5))+"))");
				break;
			case URI_MATCH_ORDER_EXECUTION_SET:
				// Returns before the projection map and default sort are set, so the columns and
				// ordering come straight from the caller's arguments.
				qb.setTables(sOrderExecution);
				return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
			default:
				throw new IllegalArgumentException(
						"Unknown URI or Data Set doesn't allow query: " + uri);
			}

			// A null or empty sortOrder falls back to newest action date first.
			String s = TextUtils.isEmpty(sortOrder) ? DEFAULT_SORT_ORDER : sortOrder;
			qb.setTables(sQuery);
			qb.setProjectionMap(getProjection());

			return qb.query(db, projection, selection, selectionArgs, null,
					null, s);
		}

		/**
		 * Converts the filter segment into a SQL id list. It strips surrounding parentheses,
		 * splits on commas, trims each part, skips empty parts and parses each part as a long, so
		 * only numbers reach the SQL text. For example, " (3, ,7) " gives (3,7), an empty segment
		 * gives (), and a part such as "a" throws NumberFormatException.
		 */
		private static String toIdList(String segment) {
			String inner = segment.trim();
			if (inner.startsWith("(") && inner.endsWith(")"))
				inner = inner.substring(1, inner.length() - 1);
			StringBuilder sb = new StringBuilder("(");
			for (String part : inner.split(",")) {
				part = part.trim();
				if (part.isEmpty())
					continue;
				// sb holds only "(" until the first id is added, so commas go only between ids.
				if (sb.length() > 1)
					sb.append(',');
				sb.append(Long.parseLong(part));
			}
			return sb.append(')').toString();
		}

	}
}
