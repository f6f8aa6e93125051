/*
 * Reads and maintains outlet order headers (tblOutletOrderH) for an outlet card by filling
 * placeholders such as [OLCard_Id] in SQL templates and running them through MainDbProvider or
 * DocumentDao. The Edit column works as the document's sequence number: only Edit > 0 counts as a
 * live document. getNextDocumentEdit hands out the next Edit, and recalculateDocumentsNumbers
 * closes the gap that a removed document leaves. getDocumentList builds the large listing query
 * from two preferences and the discount lock expression, and getDocumentsNote groups that listing
 * by order type. All members are static and share no mutable state.
 */
package com.solroren.sw.SWE.visit.document_pref.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.document_pref.DocumentDao;
import com.solroren.dbProviders.mainDb.SWE.visit.document_pref.DocumentModel;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.visit.summary.db.DbSummaryInfo;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

public class DbDocument {
    /**
     * Passes false, so only headers with Edit > 0 and their detail lines with Edit > 0 are listed.
     */
    public static List<DocumentModel> getDocumentList(long olCardId) {
        return getDocumentList(olCardId, false);
    }

    /**
     * With includeSavedOrdersOnly true, the query falls back to every header of the card when none
     * of them has Edit > 0. If at least one is live, the flag changes nothing.
     */
    public static List<DocumentModel> getDocumentList(long olCardId, boolean includeSavedOrdersOnly) {
        // The tare quantity expression is chosen only when both preferences are on; lines with
        // Product_qty 0 then count their IsReturnable value as the quantity.
        final boolean useTarePrice = Preferences.getObj().B_USE_TARE_PRICE_IN_SUMMARY_VALUE.get()
                && Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get();
        // Substitution is plain text replacement, and the numeric ids go in as digits. [outletId]
        // is replaced last, so it also covers any occurrence brought in by the earlier
        // substitutions.
        String sql = DOCUMENTS_LIST_SQL
                .replace("[OLCard_Id]", String.valueOf(olCardId))
                .replace("[IncludeSavedOrdersOnly]", includeSavedOrdersOnly ? "1" : "0")
                .replace("[discountLockExpression]", DbSummaryInfo.getDiscountLockExpression())
                .replace("[tare_calculate]", useTarePrice ? SQL_TARE_CALCULATION_RETURN_QTY : SQL_TARE_CALCULATION_QTY)
                .replace("[outletId]", "v.Ol_id");
        return DocumentDao.get().getDocumentList(sql);
    }

    /**
     * Result is the card's highest Edit plus one. For example, Edits 1, 2 and 3 give 4. If the
     * query yields no value, the current edit preference is used as the fallback, so the result is
     * that preference plus one.
     */
    public static int getNextDocumentEdit(long olCardId) {
        return MainDbProvider
                .queryForInt(
                        Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.get(),
                        GET_MAX_DOCUMENT_EDIT
                                .replace("[OLCard_Id]", String.valueOf(olCardId)))
                + 1;
    }

    /**
     * Counts only live headers (Edit > 0) of the card; 1 is the fallback value passed to
     * queryForInt.
     */
    public static int getDocumentsCount(long olCardId) {
        return MainDbProvider.queryForInt(1,
                GET_DOCUMENTS_COUNT
                        .replace("[OLCard_Id]", String.valueOf(olCardId)));
    }

    /**
     * Every header whose Edit is above the given order's Edit moves down by one. For example, with
     * Edits 1, 2 and 3, removing the order at 2 turns 3 into 2. The subquery needs the order to
     * still have a non-zero Edit; if it is already 0 or missing, the comparison with NULL matches
     * nothing. The update is not limited to one outlet card.
     */
    public static void recalculateDocumentsNumbers(long newDocument) {
        MainDbProvider.execSQL(RECALCULATE_DOCUMENTS_NUMBERS_SQL
                .replace("[OrderNo]", String.valueOf(newDocument)));
    }

    /**
     * Sums the IsReturn flags of the card's headers, so any non-zero sum means at least one header
     * is marked as a return.
     */
    public static boolean hasReturnOrder(long olCardId) {
        int countReturnOrders = MainDbProvider.queryForInt(HAS_RETURN_ORDER_SQL
                .replace("[OLCard_Id]", String.valueOf(olCardId)));
        return countReturnOrders != 0;
    }

    public static long getFirstEditDocument() {
        // first document with a non-zero edit; -2 if all documents have edit 0 (erased)
        return MainDbProvider.queryForLong(-2, SQL_GET_FIRST_ORDER_NO);
    }

    public static long getCurrentEditDocument() {
        // document whose edit matches the current edit preference; -2 if there is none
        return MainDbProvider.queryForLong(-2, SQL_GET_CURENT_ORDER_NO);
    }

    /**
     * Edit <> 0 keeps negative Edits as well, and the lowest Edit comes first.
     */
    private static final String SQL_GET_FIRST_ORDER_NO = "SELECT OrderNo FROM tblOutletOrderH h WHERE h.Edit <> 0 ORDER BY h.Edit ";

    /**
     * No ORDER BY, so if several headers share the matching Edit, which OrderNo is returned is not
     * fixed.
     */
    private static final String SQL_GET_CURENT_ORDER_NO = "SELECT OrderNo FROM tblOutletOrderH h WHERE h.Edit = (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000) ";

    public static boolean existsOrderWithId(long orderNo) {
        return MainDbProvider.hasRows(EXISTS_ORDER_WITH_ID_SQL.replace("[OrderNo]", String.valueOf(orderNo)));
    }

    /**
     * Only promo rows with Protected = 0 count, the same filter the listing query uses for
     * WasPromoApplied.
     */
    public static boolean wasPromoApplied(long orderNo) {
        return MainDbProvider.hasRows(SQL_WAS_PROMO_APPLIED.replace("[OrderNo]", String.valueOf(orderNo)));
    }

    /**
     * One note per order-type group; documentValue holds text that is already formatted, not a
     * number.
     */
    public static class DocumentNote {
        public String documentName;
        public int documentCount;
        public String documentValue;

        public DocumentNote(String documentName, int documentCount, String documentValue) {
            this.documentName = documentName;
            this.documentCount = documentCount;
            this.documentValue = documentValue;
        }
    }

    /**
     * Groups the listed documents by order type name and gives each group its count and summed
     * value. A document with no order type name is grouped under an empty name. The notes
     * follow the map's key order, which is unspecified.
     */
    public static List<DocumentNote> getDocumentsNote(long olCardId){
        List<DocumentNote> notes = new ArrayList<>();

        // Passes true, so a card with no live documents still gets notes from its saved headers.
        List<DocumentModel> outletDocuments = getDocumentList(olCardId, true);
        Map<String, List<DocumentModel>> byOrderType =
                outletDocuments.stream().collect(Collectors.groupingBy(
                        docGroup -> docGroup.mOrderTypeName == null ? "" : docGroup.mOrderTypeName));

        String currencyName = DbCountryInfo.getCurrencyName();

        // Each group yields its size and the sum of mOrderSum. For example, two documents of 10.5
        // and 4.25 give count 2 and "14.75" followed by the currency name.
        for (String orderTypeName : byOrderType.keySet()) {
            double sum = byOrderType.get(orderTypeName).stream()
                    .mapToDouble(x -> x.mOrderSum)
                    .sum();

            // Locale.US keeps the dot as the decimal separator whatever the device locale is.
            String valueStr = String.format(Locale.US, "%.2f %s", sum, currencyName);
            notes.add(new DocumentNote(orderTypeName, byOrderType.get(orderTypeName).size(), valueStr));
        }
        return notes;
    }

    private static final String GET_DOCUMENTS_COUNT =
            "SELECT count(*) DocumentCount FROM tblOutletOrderH WHERE OLCard_Id=[OLCard_Id] AND Edit>0";

    private static final String GET_MAX_DOCUMENT_EDIT =
            "SELECT max(Edit) FROM tblOutletOrderH WHERE OLCard_Id=[OLCard_Id]";

    /**
     * Relies on the subquery matching a single header; see recalculateDocumentsNumbers for the
     * order of calls this requires.
     */
    private static final String RECALCULATE_DOCUMENTS_NUMBERS_SQL =
            "UPDATE tblOutletOrderH SET Edit=Edit-1 WHERE Edit>(SELECT Edit FROM tblOutletOrderH WHERE OrderNo=[OrderNo] AND Edit!=0)";

    private static final String HAS_RETURN_ORDER_SQL =
            "SELECT sum(IsReturn) FROM tblOutletOrderH WHERE OLCard_Id=[OLCard_Id]";

    private static final String EXISTS_ORDER_WITH_ID_SQL =
            "SELECT 1 FROM tblOutletOrderH WHERE OrderNo=[OrderNo]";

    /**
     * Quantity expressions substituted for [tare_calculate], depending on whether tare is used in the summary.
     */
    private static final String SQL_TARE_CALCULATION_RETURN_QTY =
            " CASE WHEN d.Product_qty = 0 THEN d.IsReturnable ELSE d.Product_qty END ";

    private static final String SQL_TARE_CALCULATION_QTY =
            " d.Product_qty ";

    /**
     * Any matching row makes hasRows true.
     */
    private static final String SQL_WAS_PROMO_APPLIED =
            "SELECT OrderNo FROM tblOutletOrderDPromo_E WHERE OrderNo = [OrderNo] AND Protected = 0";

    private static final String DOCUMENTS_LIST_SQL =
            "SELECT oh.OrderNo OrderNo, oh.Edit Edit, trim(oh.Comments) Comment, oh.IsReturn IsReturn," +
                    " oh.IsTaxFormPrinted IsTaxFormPrinted, trim(w.W_ShortName) WarehouseName," +
                    " trim(oh.PayFormName) PayFormName, trim(ot.OrderTypeName) OrderTypeName," +
                    " trim(op.Operation_Name) OperationName, top.PaymentID PaymentID," +
                    " oh.HaveOrders, oh.TotalInclVatInclDiscount OrderSum, count(odp.OrderNo) > 0 WasPromoApplied," +
                    "ifnull(trim(ol.Ol_Code),'') Ol_Code," +
                    "trim(CASE WHEN se.useTradingName THEN ol.OLTradingName ELSE ol.OLName END) Ol_Name," +
                    "trim(CASE WHEN se.useDeliveryAddress THEN ol.OLDeliveryAddress ELSE ol.OLAddress END) Ol_Address," +
                    "oh.DeliveryDate " +
                    "FROM (" +
                        "SELECT OrderNo,ifnull(( CAST ( CAST ( sum( round( abs(qty) * priceDiscVAT, precision )) * 100 + 0.5 AS integer ) AS float ) / 100 * sign ), 0) TotalInclVatInclDiscount, doc.Payform_id," +
                        " doc.Edit, doc.Comments, doc.IsReturn IsReturn," +
                        " doc.IsTaxFormPrinted IsTaxFormPrinted, doc.W_Id, doc.PayFormName," +
                        " doc.OrderType, doc.Operation_Id, doc.HaveOrders,doc.DeliveryDate,doc.Ol_id FROM" +
                        " (SELECT h.OrderNo,[tare_calculate] qty,ifnull(1 - 2 * (( d.Product_qty + d.IsReturnable ) < 0 ), 1) sign," +
                        " round(round(d.BasePrice*(1+d.VAT/100),h.PricePrecision)*(1.0-[discountLockExpression](1-(100-d.Discount)*(100-h.Discount)/10000)),h.PricePrecision) priceDiscVAT," +
                        " h.PricePrecision precision,h.Payform_id, h.Edit, h.Comments, h.IsReturn IsReturn," +
                        " h.IsTaxFormPrinted IsTaxFormPrinted, h.W_Id, h.PayFormName, h.OrderType," +
                        " h.Operation_Id, ifnull(d.OrderNo, 0) <> 0 HaveOrders,v.Ol_id,h.DeliveryDate FROM" +
                        " (SELECT oh.OrderNo,oh.Payform_id, oh.Discount,ifnull(bpf.PricePrecision, pf.PricePrecision) PricePrecision, oh.Edit," +
                        " oh.Comments, oh.IsReturn IsReturn, oh.IsTaxFormPrinted IsTaxFormPrinted," +
                        " oh.W_Id, pf.PayFormName, pf.OrderType, oh.Operation_Id,oh.OlCard_id,date(oh.OrderExecutionDate) DeliveryDate" +
                        " FROM tblOutletOrderH oh" +
                        " LEFT JOIN tblPayForms pf ON oh.PayForm_Id = pf.Payform_Id" +
                        " LEFT JOIN tblOutletOrderH boh ON boh.OrderNo=oh.BaseOrderNo" +
                        " LEFT JOIN tblPayForms bpf ON boh.Payform_id=bpf.Payform_id" +
                        " WHERE oh.OLCard_Id=[OLCard_Id] AND (oh.Edit>0 OR ([IncludeSavedOrdersOnly] AND" +
                        " NOT EXISTS (SELECT 1 FROM tblOutletOrderH noEdit WHERE noEdit.OLCard_Id=[OLCard_Id] AND noEdit.Edit>0)))) h," +
                        " tblOutletCardH v" +
                        " LEFT JOIN (" +
                        " SELECT d.OrderNo, d.Product_Id, d.Product_qty, d.Discount, d.IsReturnable, d.BasePrice," +
                        " p.VAT, p.Tare_Id" +
                        " FROM tblOutletOrderD d" +
                        " LEFT JOIN tblOutletOrderH hh ON d.OrderNo=hh.OrderNo" +
                        " INNER JOIN tblProducts p ON d.Product_Id = p.Product_Id" +
                        " WHERE hh.OLCard_Id=[OLCard_Id] AND (d.Edit > 0 AND hh.Edit>0 OR ([IncludeSavedOrdersOnly] AND" +
                        " NOT EXISTS (SELECT 1 FROM tblOutletOrderH noEdit WHERE noEdit.OLCard_Id=[OLCard_Id] AND noEdit.Edit>0)))" +
                        " ) d ON d.OrderNo = h.OrderNo" +
                        " LEFT JOIN tblProducts p ON d.Product_Id = p.Product_Id" +
                        " WHERE h.OlCard_id=v.OlCard_id AND v.Edit=1) doc" +
                        " GROUP BY OrderNo ) oh," +
                        " (SELECT sum(Pref_id=-15 AND PrefValue=1) useTradingName, sum(Pref_id=-16 AND PrefValue=1) useDeliveryAddress FROM tblPreferences WHERE Pref_Id IN(-15, -16)) se," +
                        " tblOutlets ol" +
                        " LEFT JOIN tblWarehouses w ON oh.W_Id = w.W_Id" +
                        " LEFT JOIN tblOrderTypes ot ON oh.OrderType = ot.OrderType" +
                        " LEFT JOIN tblOrderPayments top ON top.OrderNo = oh.OrderNo" +
                        " LEFT JOIN tblOperations op ON oh.Operation_Id = op.Operation_Id" +
                        " LEFT JOIN tblOutletOrderDPromo_E odp ON odp.OrderNo = oh.OrderNo AND odp.Protected = 0" +
                        " WHERE oh.Ol_id=ol.Ol_id GROUP BY oh.OrderNo ";
}
