/*
 * Builds one XML fragment describing the order whose number is stored as the current value in the
 * mobile user table, along with the visit that order belongs to. The order number is read once and
 * textually substituted into three SQL templates. Each template makes SQLite do the XML
 * serialisation itself, returning one ready-made element string per row. The Java side only
 * concatenates those strings in a fixed order: the visit first, then an order wrapper holding the
 * header rows followed by the detail rows.
 */
package com.solroren.sw.SWE.tax_monitor;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.logback.Log;

/**
 * Stateless holder for the SQL templates and the single static builder method; nothing is cached
 * between calls.
 */
public class DbTaxNumberHelper {
    public static final String TAG = "DbTaxNumberHelper";
    /**
     * Returns a single value. queryForString is expected to yield the first column of that result,
     * and it is used verbatim as the order number.
     */
    private static final String SQL_GET_ORDERNO_FOR_CURRENT_TAX = "SELECT OrderNoCurrentValue FROM tblMobileModuleUser";
    /**
     * Joins visit cards to order headers so that only the visit owning the given order is
     * returned. Optional columns are wrapped in ifnull because SQLite's || yields NULL when any
     * operand is NULL. That drops the whole element, for example the Reason_Id tags, instead of
     * emitting an empty one. Columns outside ifnull are assumed non-null here.
     */
    private static final String SQL_UPLOAD_VISIT_XML =

            "SELECT '<OLCard_Id>' || och.OLCard_Id || '</OLCard_Id>' || '<OL_Id>' || och.OL_Id || '</OL_Id>' ||  '<OLCardDate>' || datetime(och.OlCardDate) || '</OLCardDate>' ||  " +
                    "'<BeginTime>' || datetime(och.BeginTime) || '</BeginTime>' || '<EndTime>' || datetime(och.EndTime) || '</EndTime>' ||  " +
                    "'<Inaccessible>' || och.Inaccessible || '</Inaccessible>' ||  ifnull('<Reason_Id>' || och.Reason_Id || '</Reason_Id>', '') ||  " +
                    "'<DistributionCaptureMode>' || och.DistributionCaptureMode || '</DistributionCaptureMode>' || " +
                    "ifnull('<Comments>' || '<![CDATA[' || och.Comments || ']]>' || '</Comments>','') || " +
                    "ifnull('<CommentsDestination>' || och.CommentsDestination || '</CommentsDestination>','') || " +
                    "ifnull('<Route_Id>' || och.Route_Id || '</Route_Id>','') || ifnull('<VisitTimeSec>' || och.VisitTimeSec || '</VisitTimeSec>','') || " +
                    "'<FacingCaptureMode>' || och.FacingCaptureMode || '</FacingCaptureMode>' || '<Cust_Id>' || och.Cust_Id || '</Cust_Id>' || " +
                    "'<OLCardType>' || och.OLCardType || '</OLCardType>' || '<QuickOrder>' || och.QuickOrder || '</QuickOrder>' || " +
                    "ifnull('<OrgStructureID>' || och.OrgStructureID || '</OrgStructureID>','') || " +
                    "ifnull('<DelegatedOrgStructureID>' || och.DelegatedOrgStructureID || '</DelegatedOrgStructureID>','') || " +
                    "ifnull('<EndTimeChange>' || datetime(och.EndTimeChange) || '</EndTimeChange>','') " +

                    "FROM tblOutletCardH och " +
                    "INNER JOIN tblOutletOrderH ooh ON och.OLCard_Id = ooh.OLCard_Id " +
                    "WHERE ooh.OrderNo = [OrderNo] ";

    /**
     * Serialises order header rows into orderh elements, using the same ifnull pattern for
     * optional fields. Comments are placed inside CDATA, so free text with markup characters does
     * not break the XML.
     */
    private static final String SQL_UPLOAD_ORDER_H_XML =
    "SELECT" +
            "'<orderh>' || '<OrderNo>' || OrderNo || '</OrderNo>' ||  '<OlCard_id>' ||" +
            "OLCard_Id || '</OlCard_id>' ||  '<OLOrderDate>' || datetime(OLOrderDate) || '</OLOrderDate>' ||  " +
            "'<OrderExecutionDate>' || datetime(OrderExecutionDate) || '</OrderExecutionDate>' || '<PayForm_id>' || PayForm_Id || '</PayForm_id>' || " +
            "'<ResponsiblePerson>' || ResponsiblePerson || '</ResponsiblePerson>' || '<OLOrderAmount>' || OLOrderAmount || '</OLOrderAmount>' || " +
            "'<Discount>' || Discount || '</Discount>' || '<ConsumerUnit>' || ConsumerUnit || '</ConsumerUnit>' || ifnull('<OlDeliveryAddress>' || OlDeliveryAddress || '</OlDeliveryAddress>', '') || " +
            "ifnull('<ProxySeries>' || ProxySeries || '</ProxySeries>','') || ifnull('<ProxyNumber>' || ProxyNumber || '</ProxyNumber>','') || " +
            "ifnull('<ProxyDate>' || datetime(ProxyDate) || '</ProxyDate>','') || '<VATCalcMode>' || VATCalcMode || '</VATCalcMode>' ||" +
            "'<VAT_Sum>' || VAT_Sum || '</VAT_Sum>' ||'<TransportCost>' || TransportCost || '</TransportCost>' ||'<W_id>' ||" +
            "W_id || '</W_id>' ||ifnull('<Operation_id>' || Operation_id || '</Operation_id>','') || " +
            "ifnull('<Comments>' || '<![CDATA[' || Comments || ']]>' || '</Comments>','') || '<IsReturn>' || IsReturn || '</IsReturn>' || " +
            "ifnull('<TaxFactureNo>' || TaxFactureNo || '</TaxFactureNo>','') || '<IsLocalProducts>' || IsLocalProducts || '</IsLocalProducts>' || " +
            "'<HasUnboundPayments>' || HasUnboundPayments || '</HasUnboundPayments>' || " +
            "'<PayDate>' || datetime(PayDate) || '</PayDate>' || " +
            "ifnull('<OrderingTime>' || OrderingTime || '</OrderingTime>','') || " +
            "ifnull('<PComp_id>' || PComp_id || '</PComp_id>','') || " +
            "ifnull('<CustNumber>' || CustNumber || '</CustNumber>','') || " +
            "'<PayFormType>' || PayFormType || '</PayFormType>' || " +
            "ifnull('<InvestmentId>' || InvestmentId || '</InvestmentId>','') || " +
            "'<NextVisitDate>' || datetime(NextVisitDate) || '</NextVisitDate>' || " +
            "'<Postpay>' || Postpay || '</Postpay>' || " +
            "ifnull('<PCDistr_id>' || PCDistr_id || '</PCDistr_id>','') || " +
            "ifnull('<IsPromoActivity>' || IsPromoActivity || '</IsPromoActivity>','') || " +
            "ifnull('<PromoActivities_ID>' || PromoActivities_ID || '</PromoActivities_ID>','') || " +
            "ifnull('<BaseOrderNo>' || BaseOrderNo || '</BaseOrderNo>','') || " +
            "ifnull('<AgreementId>' || AgreementId || '</AgreementId>','') || " +
             "'</orderh>'" +
            "FROM tblOutletOrderH WHERE OrderNo = [OrderNo] ";

    /**
     * Serialises each order line into an orderd element. An order with several products yields
     * several rows, which the builder concatenates without any separator.
     */
    private static final String SQL_UPLOAD_ORDER_D_XML="SELECT  '<orderd>' || '<OrderNo>' || OrderNo || '</OrderNo>' || " +
            "'<Product_id>' || Product_id || '</Product_id>' || " +
            "'<Price>' || Price || '</Price>' || " +
            "'<Discount>' || Discount || '</Discount>' || " +
            "'<Product_qty>' || Product_qty || '</Product_qty>' || " +
            "'<BasePrice>' || BasePrice || '</BasePrice>' || " +
            "'<IsReturnable>' || IsReturnable || '</IsReturnable>' || " +
            "'<VAT>' || VAT || '</VAT>' || " +
            "ifnull('<Recommend_qty>' || Recommend_qty || '</Recommend_qty>',\t'') || " +
            "ifnull('<PromoActivities_ID>' || PromoActivities_ID || '</PromoActivities_ID>',\t'') || " +
            "ifnull('<ConsumerUnitId>' || ConsumerUnitId || '</ConsumerUnitId>',\t'') || " +
            "ifnull('<ReturnReasonId>' || ReturnReasonId || '</ReturnReasonId>',\t'') || " +
            "ifnull('<LocalProductCode>' || LocalProductCode || '</LocalProductCode>',\t'') || " +
            "'</orderd>'" +
            "FROM tblOutletOrderD " +
            "WHERE OrderNo = [OrderNo] ";

    /**
     * The result has the shape visit, then order containing orderh and the orderd items. The visit
     * element is omitted entirely when no matching visit row exists, but the order wrapper is
     * always written, even if it ends up empty.
     */
    public static String getXmlForSendDataForGetTaxNumber() {
        StringBuilder resultXml = new StringBuilder();
        String orderNo = MainDbProvider.queryForString(SQL_GET_ORDERNO_FOR_CURRENT_TAX);

        // The placeholder is replaced as raw text without quotes. A stored value of 42 therefore
        // produces WHERE ooh.OrderNo = 42.
        String sqlForInsertVisit = SQL_UPLOAD_VISIT_XML.replace("[OrderNo]", orderNo);

        Log.d(TAG,  " SQL_UPLOAD_VISITS_XML " + orderNo);
        Log.d(TAG,  " SQL_UPLOAD_VISITS_XML " + sqlForInsertVisit);
        // try-with-resources closes each cursor even if reading a row throws. The null and count
        // checks skip appending when the query returns nothing.
        try (Cursor c = MainDbProvider.query(sqlForInsertVisit)) {
            if (c != null && c.getCount() > 0) {
                resultXml.append("<visit>");
                while (c.moveToNext()) {
                    resultXml.append(c.getString(0));
                }
                resultXml.append("</visit>");
            }
        }

        // The order opening tag is appended before the header query runs, so header and detail
        // rows both land inside it.
        String sqlForInsertOrderH = SQL_UPLOAD_ORDER_H_XML.replace("[OrderNo]", orderNo);
        resultXml.append("<order>");
        Log.d(TAG,  " SQL_UPLOAD_ORDER_H_XML " + sqlForInsertOrderH);

        // Header rows are appended directly, without an extra wrapper, because the SQL already
        // emits the orderh tags.
        try (Cursor c = MainDbProvider.query(sqlForInsertOrderH)) {
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    resultXml.append(c.getString(0));
                }
            }
        }

        // The same order number is reused for the detail query, so the lines always match the
        // header selected above.
        String sqlForInsertOrderD = SQL_UPLOAD_ORDER_D_XML.replace("[OrderNo]", orderNo);
        Log.d(TAG,  " SQL_UPLOAD_ORDER_D_XML " + sqlForInsertOrderD);

        try (Cursor c = MainDbProvider.query(sqlForInsertOrderD)) {
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    resultXml.append(c.getString(0));
                }
            }
        }
        // Closes the wrapper opened before the header query; the caller receives the fragment with
        // no XML declaration or root element.
        resultXml.append("</order>");
        return resultXml.toString();
    }

}
