/*
 * Builds the SQL behind an outlet's document journal and reads the lists used to filter it and
 * mark its orders. The main query returns one row per visit or order of the outlet, with order
 * totals, payment, print, denial and van-return flags, and can be followed by today's draft order
 * templates. The query text holds bracketed placeholders. DbJournalDocument.update fills them from
 * the filter state, the user preferences and the org-structure flag, then stores the finished text
 * in the inherited mSqlCmd, which getItems hands to DocumentDao. The outlet id is set in the
 * constructor before update first runs, and update can be called again to rebuild the text.
 * Separate helpers read the denial statuses used as filters, and record or check orders marked for
 * deletion.
 */
package com.solroren.sw.SWE.visit.journal.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.journal.DocumentDao;
import com.solroren.dbProviders.mainDb.SWE.journal.DocumentModel;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.SWE.other_model.OrderExecutionFilterArrayList;
import com.solroren.sw.SWE.other_model.OrderExecutionFiltersRowModel;
import com.solroren.sw.SWE.visit.journal.documents.FilterState;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;

import java.util.List;

/**
 * Static holder of the journal SQL templates and its entry points; it keeps no state between
 * calls.
 */
public class DbJournal
{
    /**
     * Main journal template. The visits CTE takes the non-draft cards of outlet [Ol_Id] whose
     * OrgStructureId equals or differs from the user's, as [condition] decides. Each visit is
     * left-joined to its orders, so a visit with no order still yields a row with HasOrder 0 and
     * the order columns defaulted by ifnull. GROUP BY _ID keeps one row per order number, or per
     * visit id where there is no order. [Ol_Id] occurs twice, and String.replace fills every
     * occurrence. IsFullyPayed rounds both sums to cents before subtracting, so 10.004 owed
     * against 10.00 paid counts as fully paid.
     */
    private static final String SQL_JOURNAL_DOCUMENTS =
            "WITH visits AS ("+
            "SELECT v.* FROM tblOutletCardH v, tblMobileModuleUser m " +
            "WHERE v.Ol_Id=[Ol_Id] AND v.Draft=0 AND v.OrgStructureId [condition] m.OrgStructureId" +
            ") " +
            "SELECT " +
                "ifnull(orders.OrderNo, visits.OLCard_Id) _ID, " +
                "ifnull(strftime('%d-%m-%Y %H:%M:%S',orders.OLOrderDate),  strftime('%d-%m-%Y %H:%M:%S',visits.OLCardDate)) ActionDate, " +
                "ifnull(datetime(orders.OLOrderDate), datetime(visits.OLCardDate)) SortByDateField, " +
                "visits.SyncStatus SyncStatus, " +
                "(orders.PayedAmountSum IS NOT NULL) IsPayed, " +
                "ifnull(orders.isPrintable, 0) isPrintable, " +
                "(orders.OLCard_Id IS NOT NULL) HasOrder, " +
                "ifnull(orders.VatCalcMode, 0) VatCalcMode, " +
                "ifnull(orders.CurrencyShortName, '') CurrencyShortName, "+
                "ifnull(orders.IsReturn, 0) IsOrderReturn, " +
                "ifnull(strftime('%d-%m-%Y',orders.OrderExecutionDate), '-') ExecutionDate, " +
                "ifnull(orders.Comments, '') Comments, " +
                "ifnull(orders.PayedAmountSum, 0.0) PayedAmountSum, " +
                "ifnull(orders.DocumentSumInclVat, 0.0) DocumentSumInclVat, " +
                "ifnull(orders.DocumentSumWithoutVat, 0.0) DocumentSumWithoutVat, " +
                "ifnull(orders.DocumentTareSum, 0.0) DocumentTareSum, " +
                "ifnull( orders.Product_qtyBaseUnit, 0.0 ) Product_qtyBaseUnit, " +
                "ifnull((round(orders.DocumentSumInclVat, 2)-round(orders.PayedAmountSum, 2)) <= 0.0, 0) IsFullyPayed, " +
                "visits.Draft IsVisitDraft, " +
                "ifnull(orders.PayFormName,'-') PayFormName, " +
                "ifnull(orders.OrderTypeName,'-') OrderTypeName, " +
                "ifnull(orders.ResponsiblePerson, '-') ResponsiblePerson, " +
                "ifnull(orders.Operation_Name, '-') OperationName, " +
                "ifnull(orders.DenialName, '-') DenialName, " +
                "ifnull(orders.DenialColour, 0) DenialColour, " +
                "0 IsDraft, " +
                "null DraftId, " +
                "null DraftName, " +
                "ifnull(orders.IsTaxFormPrinted, 0) IsTaxFormPrinted, " +
                "visits.Edit Edit, " +
                "ifnull(orders.VanReturnAllowed, 0) VanReturnAllowed, " +
                "ifnull(orders.HasVanReturnOrder, 0) HasVanReturnOrder, " +
                "(date(orders.OLOrderDate, 'localtime') = date('now', 'localtime') AND visits.SyncStatus = 0) canBeMarked, " +
                "(SELECT Ol_Code FROM tblOutlets WHERE OL_Id = [Ol_Id]) Ol_Code " +
            "FROM visits LEFT JOIN ( " +
                "SELECT " +
                    "ooh.OrderNo, " +
                    "ooh.OLCard_Id, " +
                    "ooh.OLOrderDate, " +
                    "ooh.OrderExecutionDate, " +
                    "ooh.Comments, " +
                    "ooh.VatCalcMode, " +
                    "currency.CurrencyShortName CurrencyShortName, " +
                    "ifnull(op.Operation_Name, '-') Operation_Name, " +
                    "payment.PayedAmountSum, " +
                    "print.isPrintable, " +
                    "ooh.IsReturn, " +
                    "order_details.prVATSum DocumentSumInclVat, " +
                    "order_details.prWithoutVATSum DocumentSumWithoutVat, " +
                    "order_details.DocumentTareSum DocumentTareSum, " +
                    "order_details.Product_qtyBaseUnit, " +
                    "pf.PayFormName PayFormName, " +
                    "ot.OrderTypeName OrderTypeName, " +
                    "ooh.ResponsiblePerson ResponsiblePerson, " +
                    "op.Operation_Name Operation_Name, " +
                    "dm.DenialName, " +
                    "dm.DenialColour, " +
                    "ooh.IsTaxFormPrinted IsTaxFormPrinted, " +
                     "[vanReturnExpression] VanReturnAllowed, " +
                    "EXISTS(SELECT 1 FROM tblOutletOrderH vr WHERE vr.BaseOrderNo=ooh.OrderNo) HasVanReturnOrder " +
                "FROM visits v, tblOutletOrderH ooh, " +
                "(" +
                    "SELECT " +
                        "ooh2.OrderNo, " +
                        "[calculateInclVat], " +
                        "[calculateWithoutVat], " +
                        "SUM( " +
                            "CAST (" +
                                "CAST (" +
                                    "ROUND( " +
                                        "p.IsTare * " +
                                        "( ood.Product_qty + ood.IsReturnable ) * " +
                                        "ROUND( ROUND( " +
                                                "ood.BasePrice * (1 + ood.VAT / 100), pf.PricePrecision " +
                                                ") * " +
                                                "((100 - ood.Discount) * " +
                                                "(100 - ooh2.Discount) / 10000 " +
                                                "), pf.PricePrecision " +
                                        "), pf.PricePrecision " +
                                    ") * 100 + 0.5 AS integer " +
                                ") AS float " +
                            ") / 100 " +
                        ") DocumentTareSum, " +
                        "[product_qtyBaseUnit] Product_qtyBaseUnit " +
                    "FROM tblOutletOrderH ooh2, tblOutletOrderD ood, " +
                    "tblPayForms pf INNER JOIN tblProducts p ON ood.Product_Id = p.Product_Id " +
                    "WHERE ooh2.orderNo = ood.orderNo AND ooh2.PayForm_id = pf.PayForm_Id" +
                        " AND (NOT EXISTS (SELECT 1 FROM tblOutletOrderH ooh3 WHERE ooh3.OrderNo=ooh2.OrderNo AND ooh3.Edit=1)" +
                        " OR ooh2.Edit!=0 AND ood.Edit!=0)" +
                    " GROUP BY ood.orderNo" +
                ") order_details, " +
                "(" +
                    "SELECT cs.CurrencyShortName FROM tblCurrencies cs, tblCountry c " +
                    "WHERE cs.CurrencyID = c.CurrencyID" +
                ") currency, " +
                "(" +
                    "SELECT ooh1.orderNo, EXISTS( " +
                        "SELECT 1 " +
                        "FROM (SELECT activity_id FROM tblActivities WHERE name = 'act_DocumentsPrinting') at, " +
                        "tblHReportsActivities ra, " +
                        "vwActivityTemplateDetailMM ads, " +
                        "vwActivityTemplateDetailMM ado, " +
                        "tblHReports r, " +
                        "tblHReportsPayForms rf, " +
                        "tblPayForms f, " +
                        "tblMobileModuleUser mmu, " +
                        "tblOutlets o " +
                        "WHERE at.activity_id = ra.activity_id " +
                        " AND at.activity_id = ads.activity_id " +
                        " AND at.activity_id = ado.activity_id " +
                        "AND mmu.at_id = ads.at_id " +
                        "AND r.hReport_id = ra.hReport_id " +
                        "AND r.hReport_id = rf.hReport_id " +
                        " AND r.IsPrintForm != 0 " +
                        "AND rf.PayForm_Id = f.PayForm_Id " +
                        "AND f.PayForm_Id = ooh1.PayForm_Id " +
                        "AND f.PrintOrder!=0 " +
                        "AND o.ol_id = och1.ol_id " +
                        "AND o.at_id = ado.at_id " +
                        "UNION ALL " +
                            "SELECT 1 FROM tblPrintTemplateByPayForm tf WHERE tf.Payform_id=ooh1.PayForm_Id" +
                        ") isPrintable " +
                    "FROM tblOutletCardH och1, tblOutletOrderH ooh1 " +
                    "WHERE ooh1.olCard_id = och1.OlCard_id " +
                ") print " +
            "INNER JOIN tblPayForms pf ON ooh.PayForm_Id = pf.PayForm_Id " +
            "INNER JOIN tblOrderTypes ot ON pf.OrderType = ot.OrderType " +
            "LEFT JOIN tblOperations op ON ooh.Operation_Id = op.Operation_Id " +
            "LEFT JOIN ( " +
                "SELECT od.OrderNo, group_concat(d.DenialName, '\n') DenialName, group_concat(d.StatusHighlightColor, '\n') DenialColour " +
                "FROM tblOutletOrderHDenial od, tblDenials d " +
                "WHERE od.Denial_id=d.Denial_id " +
                "GROUP BY od.OrderNo) dm ON dm.OrderNo = ooh.OrderNo " +
            "LEFT JOIN (" +
                "SELECT op.OrderNo, SUM(p.TotalSum + p.VAT_Sum) PayedAmountSum " +
                "FROM tblOrderPayments op, tblPayments p " +
                "WHERE p.PaymentID = op.PaymentID " +
                "GROUP BY op.OrderNo" +
            " ) payment ON ooh.OrderNo = payment.OrderNo " +
            "[vanReturnSubquery] " +
            "WHERE v.OlCard_Id=ooh.OlCard_Id AND print.orderNo = ooh.orderNo AND order_details.orderNo = ooh.orderNo " +
            ") orders ON visits.OLCard_Id = orders.OLCard_Id " +
            "WHERE visits.OLCard_Id > 0 [additionalWhereCondition] "+
            "GROUP BY _ID ";

    /**
     * Optional join that marks orders still open for a van return. These are non-return orders
     * from a VAN warehouse where the largest per-product value of quantity plus returnable count
     * plus ro.Qty is above zero. ro.Qty is the summed quantity of the orders that name this order
     * as BaseOrderNo. The 0[condition]0 test is filled together with the main template, so 0<>0
     * leaves this join empty.
     */
    private static final String SQL_VAN_RETURN_SUBQUERY =
            "LEFT JOIN (SELECT oh.OrderNo FROM visits v, tblOutletOrderH oh, tblWarehouses w, tblOutletOrderD od" +
            " LEFT JOIN (SELECT h.BaseOrderNo, d.Product_Id, sum(d.Product_QTY + d.IsReturnable) Qty FROM tblOutletOrderH h, tblOutletOrderD d" +
            " WHERE h.BaseOrderNo IS NOT NULL AND h.OrderNo=d.OrderNo GROUP BY h.BaseOrderNo, d.Product_Id) ro"+
            " ON ro.BaseOrderNo=od.OrderNo AND ro.Product_Id=od.Product_Id WHERE 0[condition]0 AND v.OlCard_Id=oh.OlCard_Id"+
            " AND NOT oh.IsReturn AND w.W_id=oh.W_id AND w.VAN AND od.OrderNo=oh.OrderNo"+
            " GROUP BY oh.OrderNo HAVING max(od.IsReturnable+od.Product_qty+ifnull(ro.Qty,0))>0) vr ON ooh.OrderNo=vr.OrderNo";


    /**
     * Default VAT-inclusive line sum. The price is rounded with VAT, then discounted by line and
     * header discount, and multiplied by the absolute quantity. The result is rounded to cents by
     * adding 0.5 to the value times 100 and truncating, so 12.345 becomes 1235 and then 12.35. The
     * abs(qty)/qty factor puts the sign back afterwards, so returns round the same way as sales. A
     * zero quantity makes that factor NULL in SQLite, and SUM skips the line.
     */
    private static final String SQL_DEFAULT_CALCULATE =
            "SUM(CAST (CAST(ROUND(abs(ood.Product_qty) * ROUND(ROUND(ood.BasePrice * (1 + ood.VAT / 100), pf.PricePrecision) * ((100 -ood.Discount) * (100 -ooh2.Discount) / 10000), pf.PricePrecision), pf.PricePrecision ) * 100 + 0.5 AS integer) AS float) / 100 * (abs(ood.Product_qty) / ood.Product_qty)) prVATSum ";


    /**
     * Same rule as the VAT-inclusive default, but the base price is rounded without the VAT
     * factor.
     */
    private static final String SQL_DEFAULT_CALCULATE_WITHOUT_VAT =
            "SUM(CAST (CAST(ROUND(abs(ood.Product_qty) * ROUND(ROUND(ood.BasePrice, pf.PricePrecision) * ((100 -ood.Discount) * (100 -ooh2.Discount) / 10000), pf.PricePrecision), pf.PricePrecision ) * 100 + 0.5 AS integer) AS float) / 100 * (abs(ood.Product_qty) / ood.Product_qty)) prWithoutVATSum ";


    /**
     * Used when packaging is part of the order: the (p.IsTare = 0) factor makes every tare line
     * add zero. The signed quantity is used directly, with no abs/sign step.
     */
    private static final String SQL_CALCULATE_WITH_VAT_WITHOUT_TARE =
            "SUM (CAST (CAST(ROUND((p.IsTare = 0) * ood.Product_qty * ROUND(ROUND(ood.BasePrice * (1 + ood.VAT / 100), pf.PricePrecision) * ((100 -ood.Discount) * (100 -ooh2.Discount) / 10000), pf.PricePrecision), pf.PricePrecision ) * 100 + 0.5 AS integer) AS float) / 100 ) prVATSum ";


    /**
     * VAT-free counterpart of the tare-excluding sum; tare lines again add zero.
     */
    private static final String SQL_CALCULATE_WITHOUT_VAT_WITHOUT_TARE =
            "SUM (CAST (CAST(ROUND((p.IsTare = 0) * ood.Product_qty * ROUND(ROUND(ood.BasePrice, pf.PricePrecision) * ((100 -ood.Discount) * (100 -ooh2.Discount) / 10000), pf.PricePrecision), pf.PricePrecision ) * 100 + 0.5 AS integer) AS float) / 100 ) prWithoutVATSum ";

    /**
     * Tare-price rule. A line with IsReturnable 0 is valued by its quantity at the discounted VAT
     * price. Any other line is valued by its returnable count at the undiscounted VAT price. The
     * sign then comes from whichever of the two counts was used.
     */
    private static final String SQL_USE_TARE_CALCULATE =
            "SUM(CAST ( CAST (ROUND((CASE WHEN ood.IsReturnable = 0 THEN abs(ood.Product_qty) * ROUND(ROUND(ood.BasePrice * (1 + ood.VAT / 100), pf.PricePrecision) * ((100 - ood.Discount) * (100 - ooh2.Discount) / 10000),pf.PricePrecision) ELSE abs(ood.IsReturnable) * ROUND( ROUND(ood.BasePrice * (1 + ood.VAT / 100), pf.PricePrecision), pf.PricePrecision) END), pf.PricePrecision) * 100 + 0.5 AS integer) AS float) / 100 * ( CASE WHEN ood.IsReturnable = 0 THEN abs(ood.Product_qty) / ood.Product_qty ELSE abs(ood.IsReturnable) / ood.IsReturnable END)) prVATSum ";


    /**
     * VAT-free counterpart of the tare-price rule, with the same split on IsReturnable.
     */
    private static final String SQL_USE_TARE_CALCULATE_WITHOUT_VAT =
            "SUM(CAST ( CAST (ROUND((CASE WHEN ood.IsReturnable = 0 THEN abs(ood.Product_qty) * ROUND(ROUND(ood.BasePrice, pf.PricePrecision) * ((100 - ood.Discount) * (100 - ooh2.Discount) / 10000),pf.PricePrecision) ELSE abs(ood.IsReturnable) * ROUND( ROUND(ood.BasePrice, pf.PricePrecision), pf.PricePrecision) END), pf.PricePrecision) * 100 + 0.5 AS integer) AS float) / 100 * ( CASE WHEN ood.IsReturnable = 0 THEN abs(ood.Product_qty) / ood.Product_qty ELSE abs(ood.IsReturnable) / ood.IsReturnable END)) prWithoutVATSum ";


    /**
     * Draft rows appended to the main query with UNION ALL. They line up by position, so the
     * column count and order must match the main SELECT. Unnamed columns such as the two bare 0
     * values take the main query's names (DocumentTareSum, IsTaxFormPrinted), and Template_Id and
     * Name fill DraftId and DraftName. Drafts get SyncStatus 9 and a null id. Only the outlet's
     * templates flagged IsDraft and last changed today, by local time, are shown.
     */
    private static final String SQL_GET_DRAFTS_DOCUMENT =
            "UNION ALL " +
            "SELECT " +
                    "null ID, " +
                    "strftime('%d-%m-%Y',t.Dlm) ActionDate, " +
                    "DATETIME(t.Dlm) SortByDateField, " +
                    "9 SyncStatus, " +
                    "0 IsPayed, " +
                    "0 isPrintable, " +
                    "1 HasOrder, " +
                    "t.VatCalcMode VatCalcMode, " +
                    "'' CurrencyShortName, " +
                    "t.isReturn IsOrderReturn, " +
                    "(IFNULL(strftime('%d-%m-%Y',t.OrderExecutionDate), '-')) ExecutionDate, " +
                    "t.Comments, " +
                    "0 PayedAmountSum, " +
                    "(t.OlOrderAmount + t.VAT_Sum) DocumentSumInclVat, " +
                    "t.OlOrderAmount DocumentSumWithoutVat, " +
                    "0 ," +
                    "0.0 Product_qtyBaseUnit, " +
                    "0 IsFullyPayed, " +
                    "0 IsVisitDraft, " +
                    "pf.PayFormName PayformName, " +
                    "ot.OrderTypeName OrderTypeName, " +
                    "'-' ResponsiblePerson, " +
                    "(IFNULL(op.Operation_Name, '-')) Operation_Name, " +
                    "'-' DenialName, " +
                    "0 DenialColour, " +
                    "1 IsDraft, " +
                    "t.Template_Id, " +
                    "t.Name," +
                    "0, " +
                    "0 Edit," +
                    "0 VanReturnAllowed," +
                    "0 HasVanReturnOrder, " +
                    "0 canBeMarked, " +
                    "(SELECT Ol_Code FROM tblOutlets WHERE OL_Id = [Ol_Id]) Ol_Code " +
            "FROM tblOutletOrderHTmpl t " +
            "LEFT JOIN tblPayForms pf ON pf.PayForm_Id = t.PayForm_Id " +
            "LEFT JOIN tblOrderTypes ot ON ot.OrderType = pf.OrderType " +
            "LEFT JOIN tblOperations op ON op.Operation_id = t.Operation_id " +
            "WHERE t.OL_Id = [Ol_Id] AND ifnull(t.IsDraft, 0) = 1 AND date(t.Dlm) = date('now', 'localtime') ";


    /**
     * Marks an order for deletion by recording its number with SyncStatus 1.
     */
    private static final String SQL_INSERT_MARKED_ORDER = "INSERT INTO tblOutletOrdersDeleted (OrderNo, SyncStatus) VALUES ([orderNo], 1)";

    /**
     * EXISTS yields 1 when the order has already been recorded as deleted and 0 otherwise.
     */
    private static final String SQL_CHECK_WHETHER_ORDER_WAS_MARKED = "SELECT EXISTS (SELECT 1 FROM tblOutletOrdersDeleted WHERE orderNo = [orderNo])";

    /**
     * Denial statuses offered as filters: only denials with no Condition, each unchecked, sorted
     * by name with the LOCALIZED collation.
     */
    private final static String SQL_ORDERS_STATUS =
            "SELECT " +
                    "Denial_id FilterIntId, " +
                    "DenialName FilterValue, " +
                    "0 Checked " +
            "FROM tblDenials WHERE Condition IS NULL ORDER BY FilterValue COLLATE LOCALIZED";

    /**
     * Returns the SQL text itself, not rows, so the caller runs it.
     */
    public static String getStatusList()
    {
        return SQL_ORDERS_STATUS;
    }

    /** The statuses of getStatusList as execution filter rows, all unchecked, for the older journal screen. */
    public static OrderExecutionFilterArrayList getOrderExecutionFilter()
    {
        OrderExecutionFilterArrayList filters = new OrderExecutionFilterArrayList(0);
        // Column 0 is the denial id and column 1 its name; the Checked column is not read.
        // Try-with-resources closes the cursor even if reading fails.
        try (Cursor cursor = MainDbProvider.query(SQL_ORDERS_STATUS)) {
            while (cursor.moveToNext())
                filters.add(new OrderExecutionFiltersRowModel(cursor.getInt(0), cursor.getString(1)));
        }
        return filters;
    }

    /**
     * The query text is built at once, in the constructor.
     */
    public static DbJournalDocument getJournalList(long olId, FilterState state, boolean condition, boolean filterDraftsList)
    {
        return new DbJournalDocument(olId, state, condition, filterDraftsList);
    }

    /**
     * Holds the built journal query for one outlet in the mSqlCmd field it inherits.
     */
    public static class DbJournalDocument extends SqlCmd
    {
        /**
         * Inserted as [Ol_Id] on each update, so it must be set before the first update call.
         */
        private  long mOutletId;
        /**
         * condition picks same (true) or other (false) org structure. filterDraftsList true drops
         * both the drafts union and the van-return join.
         */
        public DbJournalDocument(long outletId,  FilterState state, boolean condition, boolean filterDraftsList)
        {
            mOutletId = outletId;
            update(state, condition, filterDraftsList);
        }

        /**
         * Runs whatever text the last update built.
         */
        public List<DocumentModel> getItems()
        {
            return  DocumentDao.get().getDocumentList(mSqlCmd);
        }

        public void insertMarkedOrderToDelete(long orderNo)
        {
            String sql = SQL_INSERT_MARKED_ORDER;
            // The number is written into the SQL text as a decimal literal.
            sql = sql.replace("[orderNo]", String.valueOf(orderNo));
            MainDbProvider.execSQL(sql);
        }

        /**
         * Static, so it can be called without building a journal query. Any value other than 1,
         * including 0 from an empty EXISTS, reads as not marked.
         */
        public static boolean checkWhetherOrderNotMarked(long orderNo)
        {
            String sql = SQL_CHECK_WHETHER_ORDER_WAS_MARKED;
            sql = sql.replace("[orderNo]", String.valueOf(orderNo));

            return MainDbProvider.queryForInt(sql) != 1;
        }

        /**
         * Rebuilds mSqlCmd from scratch on each call, so earlier filters do not carry over.
         */
        public void update(FilterState state, boolean condition, boolean filterDraftsList)
        {
            String olId = Long.toString(mOutletId);
            boolean isShowOrdersOnly = state.getShowOrdersOnly();
            String additionalWhereCondition;

            // Tare pricing needs both preferences on, and it wins over the packaging rule below.
            boolean isUseTarePrice = Preferences.getObj().B_USE_TARE_PRICE_IN_SUMMARY_VALUE.get()
                    && Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get();

            // Orders only keeps rows with an order. Otherwise a visit also stays if it has
            // distribution or facing records.
            if (isShowOrdersOnly)
                additionalWhereCondition = " AND HasOrder";
            else
                additionalWhereCondition = "  AND (EXISTS(SELECT 1 FROM tblOutletDistribution WHERE OLCard_Id=visits.OLCard_Id)" +
                        " OR EXISTS(SELECT 1 FROM tblOutletFacing WHERE OLCard_Id=visits.OLCard_Id) OR HasOrder)";

            // The status string is appended right after IN, so it must already be a parenthesized
            // id list. Visits without an order have a null OrderNo and drop out under this filter.
            if (!TextUtils.isEmpty(state.getStatus()))
                additionalWhereCondition += " AND orders.OrderNo IN (SELECT DISTINCT OrderNo FROM tblOutletOrderHDenial WHERE Denial_id IN " + state.getStatus() + ")";

            String draftsListSubQuery = "";

            String vanReturnSubquery;
            String vanReturnExpression;
            // The van-return join is used only when drafts are not filtered out and the user
            // preference allows quick van returns.
            if (!filterDraftsList && UserPrefs.getObj().ALLOW_VAN_QUICK_RETURN_ORDER.get())
            {
                vanReturnSubquery = SQL_VAN_RETURN_SUBQUERY;
                vanReturnExpression = "vr.OrderNo IS NOT NULL";
            }
            else
            {
                vanReturnSubquery = "";
                // With no join there is no vr alias, so the expression must be a constant;
                // VanReturnAllowed is then 0 for every row.
                vanReturnExpression = "0";
            }

            // Read once and used both for the sum rule and for the quantity column.
            boolean setPackagingInOrder = Preferences.getObj().B_INCLUDE_PACKAGING_IN_ORDER.get();

            String calculateInclVatQuery;
            String calculateWithoutVatQuery;
            // The VAT-inclusive and VAT-free sums follow the same preference rules. With tare
            // prices, tare lines are valued by the tare rule. With packaging alone, tare lines add
            // nothing. With neither preference, the default sums are used.
            if (isUseTarePrice)
            {
                calculateInclVatQuery = SQL_USE_TARE_CALCULATE;
                calculateWithoutVatQuery = SQL_USE_TARE_CALCULATE_WITHOUT_VAT;
            }
            else if (setPackagingInOrder )
            {
                calculateInclVatQuery = SQL_CALCULATE_WITH_VAT_WITHOUT_TARE;
                calculateWithoutVatQuery = SQL_CALCULATE_WITHOUT_VAT_WITHOUT_TARE;
            }
            else
            {
                calculateInclVatQuery = SQL_DEFAULT_CALCULATE;
                calculateWithoutVatQuery = SQL_DEFAULT_CALCULATE_WITHOUT_VAT;
            }

            // tare products are left out of the quantity when packaging is part of the order
            String product_qtyBaseUnit;
            // The NOT ifnull(IsTare, 0) factor zeroes tare lines, and a product with no IsTare
            // value counts as non-tare.
            if (setPackagingInOrder)
                product_qtyBaseUnit = "SUM((Product_qty + ood.IsReturnable) * (NOT ifnull(p.IsTare, 0)))";
            else
                product_qtyBaseUnit = "SUM(Product_qty + ood.IsReturnable)";

            // [vanReturnSubquery] is filled before [condition], so the 0[condition]0 inside the
            // van-return join is filled too. The inserted sum fragments hold no placeholders, so
            // the later replacements cannot change them.
            mSqlCmd = SQL_JOURNAL_DOCUMENTS.
                    replace("[Ol_Id]", olId).
                    replace("[vanReturnSubquery]", vanReturnSubquery).
                    replace("[vanReturnExpression]", vanReturnExpression).
                    replace("[additionalWhereCondition]", additionalWhereCondition).
                    replace("[condition]", condition ? "=" : "<>").
                    replace("[calculateInclVat]", calculateInclVatQuery).
                    replace("[calculateWithoutVat]", calculateWithoutVatQuery).
                    replace("[product_qtyBaseUnit]", product_qtyBaseUnit);

            // The drafts text is filled separately, since its [Ol_Id] is added after the main
            // replacements.
            if (!filterDraftsList)
                draftsListSubQuery = SQL_GET_DRAFTS_DOCUMENT.replace("[Ol_Id]", olId);

            // Stays empty when drafts are filtered, so the main query then ends at its GROUP BY.
            mSqlCmd += draftsListSubQuery;

            // Added after the union, so orders, visits and drafts all sort together, newest first.
            // SortByDateField is datetime text in year-month-day order, which sorts by time,
            // unlike the day-first ActionDate.
            mSqlCmd += " ORDER BY SortByDateField DESC";
        }
    }
}
