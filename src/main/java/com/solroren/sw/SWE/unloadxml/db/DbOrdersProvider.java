/*
 * Builds and runs the SQL behind the orders XML unload: each query is a template whose bracketed
 * placeholders are filled by plain string replacement before MainDbProvider runs it.
 * getOrderConditionByDate produces the optional date filter shared by the order cursor, the order
 * query text, the sync status update and DbFilesProvider. getOrdersQuery returns SQL without
 * running it, so getCustomFieldsCursor can join against it as a subquery. The remaining methods
 * read the highest order number and visit id among cards with SyncStatus 3.
 */
package com.solroren.sw.SWE.unloadxml.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.unloadxml.UnloadXmlNames;
import com.solroren.sw.corelib.db.binders.Preferences;

public class DbOrdersProvider
{

    /**
     * Returns one row per order header of a customer, with columns aliased by UnloadXmlNames.
     * Dates are cut to midnight and formatted as ISO timestamps, and fall back to
     * 1900-01-01T00:00:00 when NULL. Amounts are printed with fixed decimals: five for amount and
     * VAT, two for discount and transport cost. For a delegated card, the merchandiser id and code
     * come from the delegated org structure row. DOUBLED is '0' for cards not yet synced and '1'
     * otherwise. The ol_loc subquery keeps only the largest local code per outlet, so outlets with
     * several codes do not duplicate orders.
     */
    private static String GET_ORDERS_SQL =
            "SELECT " +
                    " ol.OL_Id " + UnloadXmlNames.OL_ID.toString() +
                    ", ol_loc.LocalOL_Code " + UnloadXmlNames.OL_CODE.toString() +
                    ", oh.OlCard_id " + UnloadXmlNames.OL_CARD_ID.toString() +
                    ", oh.OrderNo " + UnloadXmlNames.ORDER_NO.toString() +
                    ", ifnull(strftime('%Y-%m-%dT%H:%M:%S',oh.OLOrderDate,'start of day'),'1900-01-01T00:00:00') " + UnloadXmlNames.OL_ORDER_DATE.toString() +
                    ", ifnull(strftime('%Y-%m-%dT%H:%M:%S',oh.OrderExecutionDate,'start of day'),'1900-01-01T00:00:00') " + UnloadXmlNames.ORDER_EXECUTION_DATE.toString() +
                    ", oh.PayForm_Id " + UnloadXmlNames.PAY_FORM_ID.toString() +
                    ", pf.ExternalCode " + UnloadXmlNames.PAYF_CODE.toString() +
                    ", oh.ResponsiblePerson " + UnloadXmlNames.RESPONSIBLE_PERSON.toString() +
                    ", printf('%.5f', oh.OLOrderAmount) " + UnloadXmlNames.OL_ORDER_AMOUNT.toString() +
                    ", printf('%.2f', oh.Discount) " + UnloadXmlNames.DISCOUNT.toString() +
                    ", CASE WHEN ch.DelegatedOrgStructureID IS NULL THEN ch.Merch_Id ELSE (SELECT org_str.OrgStructureOldId FROM tblOrganizationalStructure org_str WHERE org_str.OrgStructureID = ch.DelegatedOrgStructureID) END " + UnloadXmlNames.MERCH_ID.toString() +
                    ", CASE WHEN ch.DelegatedOrgStructureID IS NULL THEN org_str.OrgStructureCode ELSE (SELECT org_str.OrgStructureCode FROM tblOrganizationalStructure org_str WHERE org_str.OrgStructureID = ch.DelegatedOrgStructureID) END " + UnloadXmlNames.MERCH_CODE.toString() +
                    ", ol.OLDeliveryAddress " + UnloadXmlNames.OL_DELIVERY_ADDRESS.toString() +
                    ", CASE WHEN " + SyncStatusFlag.qryIsNotSynced("ch.SyncStatus") + " THEN '0' ELSE '1' END " + UnloadXmlNames.DOUBLED.toString() +
                    ", op.ExternalCode " + UnloadXmlNames.OP_CODE.toString() +
                    ", ifnull(strftime('%Y%m%d %H:%M','now','start of day'),'19000101 00:00') " + UnloadXmlNames.DTML.toString() +
                    ", printf('%.2f', oh.TransportCost) " + UnloadXmlNames.TRANSPORT_COST.toString() +
                    ", oh.ProxySeries " + UnloadXmlNames.PROXY_SERIES.toString() +
                    ", oh.ProxyNumber " + UnloadXmlNames.PROXY_NUMBER.toString() +
                    ", ifnull(strftime('%Y-%m-%dT%H:%M:%S',oh.ProxyDate,'start of day'),'1900-01-01T00:00:00') " + UnloadXmlNames.PROXY_DATE.toString() +
                    ", oh.VatCalcMode " + UnloadXmlNames.VAT_CALC_MODE.toString() +
                    ", printf('%.5f', oh.VAT_Sum) " + UnloadXmlNames.VAT_SUM.toString() +
                    ", w.W_ExternalCode " + UnloadXmlNames.W_EXTERNAL_CODE.toString() +
                    ", oh.IsReturn " + UnloadXmlNames.IS_RETURN.toString() +
                    ", oh.TaxFactureNo " + UnloadXmlNames.TAX_FACTURE_NO.toString() +
                    ", oh.Comments " + UnloadXmlNames.COMMENTS.toString() +
                    ", ch.Route_Id " + UnloadXmlNames.ROUTE_ID.toString() +
                    ", ol.DC_Allow " + UnloadXmlNames.DC_ALLOW.toString() +
                    ", ol.OLDistributionCentre " + UnloadXmlNames.OLDISTCENT.toString() +
                    ", ifnull(ol.OlDistributionShare,'0.000') " + UnloadXmlNames.OLDISTSHAR.toString() +
                    ", ol.DC_Delivery " + UnloadXmlNames.DC_DELIVER.toString() +
                    ", ol.DC_Payer " + UnloadXmlNames.DC_PAYER.toString() +
                    ", ifnull(strftime('%Y-%m-%dT%H:%M:%S',oh.PayDate,'start of day'),'1900-01-01T00:00:00') " + UnloadXmlNames.PAY_DATE.toString() +
                    ", pc.Pcomp_Code " + UnloadXmlNames.PCOMP_CODE.toString() +
                    ", oh.PCDistr_id " + UnloadXmlNames.PCDISTR_ID.toString() +
                    ", oh.Postpay " + UnloadXmlNames.POSTPAY.toString() +
                    ", ch.Cust_Id " + UnloadXmlNames.CUST_ID.toString() +
                    " FROM" +
                    " tblOutletOrderH oh INNER JOIN tblOutletCardH ch ON oh.OLCard_Id=ch.OLCard_Id" +
                    " INNER JOIN tblOutlets ol ON ol.OL_Id = ch.OL_Id" +
                    " LEFT JOIN (SELECT Ol_id, Cust_Id, MAX(LocalOL_Code) LocalOL_Code FROM tblLocalOutlets GROUP BY Ol_id) ol_loc ON ol.OL_Id = ol_loc.OL_Id" +
                    " LEFT JOIN tblPayForms pf ON oh.PayForm_Id = pf.PayForm_Id" +
                    " LEFT JOIN tblOperations op ON oh.Operation_Id = op.Operation_Id" +
                    " LEFT JOIN tblOrganizationalStructure org_str ON ch.Merch_Id = org_str.OrgStructureOldId" +
                    " LEFT JOIN tblWarehouses w ON w.W_Id = oh.W_Id" +
                    " LEFT JOIN tblParentCompanies pc ON pc.PComp_Id = oh.PComp_Id" +
                    " WHERE ch.Cust_Id=[Cust_Id] AND [status]"
                    + " [condition]" +
                    " ORDER BY oh.OLOrderDate";

    /**
     * Has the same shape as GET_ORDERS_SQL, but takes the outlet code from tblOutlets and the pay
     * form type from the order header, and has no MERCH_CODE column and no tblLocalOutlets join.
     * getOrdersCursor uses it when B_MARS_MODE is off.
     */
    private static String GET_ORDERS_SQL_FOR_INBEV =
            "SELECT " +
                    " ol.OL_Id " + UnloadXmlNames.OL_ID.toString() +
                    ", ol.OL_Code " + UnloadXmlNames.OL_CODE.toString() +
                    ", oh.OlCard_id " + UnloadXmlNames.OL_CARD_ID.toString() +
                    ", oh.OrderNo " + UnloadXmlNames.ORDER_NO.toString() +
                    ", ifnull(strftime('%Y-%m-%dT%H:%M:%S',oh.OLOrderDate,'start of day'),'1900-01-01T00:00:00') " + UnloadXmlNames.OL_ORDER_DATE.toString() +
                    ", ifnull(strftime('%Y-%m-%dT%H:%M:%S',oh.OrderExecutionDate,'start of day'),'1900-01-01T00:00:00') " + UnloadXmlNames.ORDER_EXECUTION_DATE.toString() +
                    ", oh.PayForm_Id " + UnloadXmlNames.PAY_FORM_ID.toString() +
                    ", oh.PayFormType " + UnloadXmlNames.PAY_FORM_TYPE.toString() +
                    ", oh.ResponsiblePerson " + UnloadXmlNames.RESPONSIBLE_PERSON.toString() +
                    ", printf('%.5f', oh.OLOrderAmount) " + UnloadXmlNames.OL_ORDER_AMOUNT.toString() +
                    ", printf('%.2f', oh.Discount) " + UnloadXmlNames.DISCOUNT.toString() +
                    ", CASE WHEN ch.DelegatedOrgStructureID IS NULL THEN ch.Merch_Id ELSE (SELECT org_str.OrgStructureOldId FROM tblOrganizationalStructure org_str WHERE org_str.OrgStructureID = ch.DelegatedOrgStructureID) END " + UnloadXmlNames.MERCH_ID.toString() +
                    ", ol.OLDeliveryAddress " + UnloadXmlNames.OL_DELIVERY_ADDRESS.toString() +
                    ", CASE WHEN " + SyncStatusFlag.qryIsNotSynced("ch.SyncStatus") + " THEN '0' ELSE '1' END " + UnloadXmlNames.DOUBLED.toString() +
                    ", op.ExternalCode " + UnloadXmlNames.OP_CODE.toString() +
                    ", ifnull(strftime('%Y%m%d %H:%M','now','start of day'),'19000101 00:00') " + UnloadXmlNames.DTML.toString() +
                    ", printf('%.2f', oh.TransportCost) " + UnloadXmlNames.TRANSPORT_COST.toString() +
                    ", oh.ProxySeries " + UnloadXmlNames.PROXY_SERIES.toString() +
                    ", oh.ProxyNumber " + UnloadXmlNames.PROXY_NUMBER.toString() +
                    ", ifnull(strftime('%Y-%m-%dT%H:%M:%S',oh.ProxyDate,'start of day'),'1900-01-01T00:00:00') " + UnloadXmlNames.PROXY_DATE.toString() +
                    ", oh.VatCalcMode " + UnloadXmlNames.VAT_CALC_MODE.toString() +
                    ", printf('%.5f', oh.VAT_Sum) " + UnloadXmlNames.VAT_SUM.toString() +
                    ", w.W_ExternalCode " + UnloadXmlNames.W_EXTERNAL_CODE.toString() +
                    ", oh.IsReturn " + UnloadXmlNames.IS_RETURN.toString() +
                    ", oh.TaxFactureNo " + UnloadXmlNames.TAX_FACTURE_NO.toString() +
                    ", oh.Comments " + UnloadXmlNames.COMMENTS.toString() +
                    ", ch.Route_Id " + UnloadXmlNames.ROUTE_ID.toString() +
                    ", ol.DC_Allow " + UnloadXmlNames.DC_ALLOW.toString() +
                    ", ol.OLDistributionCentre " + UnloadXmlNames.OLDISTCENT.toString() +
                    ", ifnull(ol.OlDistributionShare,'0.000') " + UnloadXmlNames.OLDISTSHAR.toString() +
                    ", ol.DC_Delivery " + UnloadXmlNames.DC_DELIVER.toString() +
                    ", ol.DC_Payer " + UnloadXmlNames.DC_PAYER.toString() +
                    ", ifnull(strftime('%Y-%m-%dT%H:%M:%S',oh.PayDate,'start of day'),'1900-01-01T00:00:00') " + UnloadXmlNames.PAY_DATE.toString() +
                    ", pc.Pcomp_Code " + UnloadXmlNames.PCOMP_CODE.toString() +
                    ", oh.PCDistr_id " + UnloadXmlNames.PCDISTR_ID.toString() +
                    ", oh.Postpay " + UnloadXmlNames.POSTPAY.toString() +
                    ", ch.Cust_Id " + UnloadXmlNames.CUST_ID.toString() +
                    " FROM" +
                    " tblOutletOrderH oh INNER JOIN tblOutletCardH ch ON oh.OLCard_Id=ch.OLCard_Id" +
                    " INNER JOIN tblOutlets ol ON ol.OL_Id = ch.OL_Id" +
                    " LEFT JOIN tblPayForms pf ON oh.PayForm_Id = pf.PayForm_Id" +
                    " LEFT JOIN tblOperations op ON oh.Operation_Id = op.Operation_Id" +
                    " LEFT JOIN tblOrganizationalStructure org_str ON ch.Merch_Id = org_str.OrgStructureOldId" +
                    " LEFT JOIN tblWarehouses w ON w.W_Id = oh.W_Id" +
                    " LEFT JOIN tblParentCompanies pc ON pc.PComp_Id = oh.PComp_Id" +
                    " WHERE ch.Cust_Id=[Cust_Id] AND [status]" +
                    " [condition]" +
                    " ORDER BY oh.OLOrderDate";

    /**
     * Finds the largest OrderNo among orders whose card has SyncStatus 3, cast to text; the
     * aggregate still returns one row when nothing matches, holding NULL.
     */
    private static String GET_MAX_ORDER_NO_SQL =
            "SELECT CAST(max(ooh.OrderNo) as text) OrderNo FROM tblOutletOrderH ooh, tblOutletCardH och " +
                    "WHERE ooh.OLCard_Id = och.OLCard_Id " +
                    "AND och.SyncStatus = 3";

    /**
     * Does the same for visits: the largest OLCard_Id among cards with SyncStatus 3, as text.
     */
    private static String GET_MAX_VISIT_NO_SQL =
            "SELECT CAST(max(OLCard_Id) as text) OLCard_Id FROM tblOutletCardH WHERE SyncStatus = 3";

    /**
     * Marks matching cards through SyncStatusFlag.qrySetNotCommited. The subquery aliases
     * tblOutletOrderH as oh because the date condition names oh.OLOrderDate and
     * oh.OrderExecutionDate. With both date filters absent the condition is empty, and the
     * not-synced test alone picks the cards.
     */
    private static String UPDATE_ORDERS_BY_DATE =
            "UPDATE tblOutletCardH SET SyncStatus=" + SyncStatusFlag.qrySetNotCommited("SyncStatus") +
                    " WHERE OLCard_Id IN(SELECT OLCard_Id FROM tblOutletOrderH oh WHERE " +
                    SyncStatusFlag.qryIsNotSynced("SyncStatus") + " [condition] ) ";

    /**
     * Picks the query variant from the B_MARS_MODE preference on each call, then fills the
     * placeholders; status is inserted verbatim, so it must be a SQL boolean expression, and
     * CustId becomes a numeric literal.
     */
    public static Cursor getOrdersCursor(int CustId, String status, Double creationStartDate, Double creationEndDate, Double executionStartDate, Double executionEndDate)
    {
        return MainDbProvider.query((Preferences.getObj().B_MARS_MODE.get() ? GET_ORDERS_SQL : GET_ORDERS_SQL_FOR_INBEV)
                .replace("[Cust_Id]", String.valueOf(CustId))
                .replace("[status]", String.valueOf(status))
                .replace("[condition]", getOrderConditionByDate(creationStartDate, creationEndDate, executionStartDate, executionEndDate)));
    }

    /**
     * Returns the filled SQL text without running it, always built from GET_ORDERS_SQL whatever
     * the preference, for use as the subquery of getCustomFieldsCursor.
     */
    public static String getOrdersQuery(int CustId, String status, Double creationStartDate, Double creationEndDate, Double executionStartDate, Double executionEndDate)
    {
        return GET_ORDERS_SQL
                .replace("[Cust_Id]", String.valueOf(CustId))
                .replace("[status]", String.valueOf(status))
                .replace("[condition]", getOrderConditionByDate(creationStartDate, creationEndDate, executionStartDate, executionEndDate));
    }

    /**
     * Takes the same date arguments as the export so the update covers the same date range; no
     * customer or caller status filter applies here, only the not-synced test.
     */
    public static void updateOrders(Double creationStartDate, Double creationEndDate, Double executionStartDate, Double executionEndDate)
    {
        MainDbProvider.execSQL(UPDATE_ORDERS_BY_DATE.replace("[condition]", getOrderConditionByDate(creationStartDate, creationEndDate, executionStartDate, executionEndDate)));
    }

    /**
     * Returns one row per order key: each non-empty custom field becomes FName, the ∅∇ marker,
     * then FValue, and group_concat joins the pairs with its default comma. LENGTH(NULL) is NULL,
     * so NULL values are dropped as well as empty strings. The join reads s.ORDER_NO, so the
     * passed query must expose a column with that name.
     */
    private static final String GET_ORDER_CUSTOM_FIELDS = "" +
            "SELECT CustomKey, group_concat(FName ||'∅∇'|| FValue) " +
            "FROM tblOutletOrderHCustomField oc " +
            "INNER JOIN ([OrdersQuery]) s ON s.ORDER_NO = oc.CustomKey " +
            "WHERE LENGTH(FValue) > 0 " +
            "GROUP BY oc.CustomKey ";

    /**
     * Both bounds and the order date are truncated to start of day, so BETWEEN is inclusive by
     * whole days; the leading AND lets the text follow [status] directly.
     */
    private static final String ORDERS_CONDITION_FOR_CREATION_DATE = "" +
            "AND julianday(oh.OLOrderDate, 'start of day') " +
            "BETWEEN julianday([creationStartDate], 'start of day') AND julianday([creationEndDate], 'start of day') ";

    /**
     * Applies the same inclusive whole-day range to the execution date.
     */
    private static final String ORDERS_CONDITION_FOR_EXECUTION_DATE = "" +
            "AND julianday(oh.OrderExecutionDate, 'start of day') " +
            "BETWEEN julianday([executionStartDate], 'start of day') AND julianday([executionEndDate], 'start of day') ";


    /**
     * ordersQuery is pasted in as a parenthesised subquery, normally the text from getOrdersQuery.
     */
    public static Cursor getCustomFieldsCursor(String ordersQuery)
    {
        return MainDbProvider.query(GET_ORDER_CUSTOM_FIELDS.replace("[OrdersQuery]", ordersQuery));
    }

    /**
     * Generate an SQL condition on date
     *
     * @param creationStartDate,   creationEndDate   - corresponding float number to start/ end date of  order creationDate condition
     * @param executionStartDate,  executionEndDate  - corresponding float number to start/ end date of execution order date condition
     * @return condition to filter query by date
     */
    public static String getOrderConditionByDate(Double creationStartDate, Double creationEndDate, Double executionStartDate, Double executionEndDate)
    {
        // Both parts default to empty, so a missing filter adds nothing to the query.
        String creationCondition = "";
        String executionCondition = "";

        // Each filter is added only when its start date is non-null, and then its end date must be
        // non-null too, since toString is called on it. Both filters are combined when both starts
        // are set, and none is added when both are null, which gives an empty string.
        if (creationStartDate != null && executionStartDate != null)
        {
            // Double.toString writes a number that julianday reads as a Julian day. Start
            // 2460000.5 and end 2460001.5 give AND julianday(oh.OLOrderDate, 'start of day')
            // BETWEEN julianday(2460000.5, 'start of day') AND julianday(2460001.5, 'start of
            // day'), which covers two days.
            creationCondition = ORDERS_CONDITION_FOR_CREATION_DATE
                    .replace("[creationStartDate]", creationStartDate.toString())
                    .replace("[creationEndDate]", creationEndDate.toString());

            executionCondition = ORDERS_CONDITION_FOR_EXECUTION_DATE
                    .replace("[executionStartDate]", executionStartDate.toString())
                    .replace("[executionEndDate]", executionEndDate.toString());
        }
        else if (creationStartDate != null)
        {
            creationCondition = ORDERS_CONDITION_FOR_CREATION_DATE
                    .replace("[creationStartDate]", creationStartDate.toString())
                    .replace("[creationEndDate]", creationEndDate.toString());
        }
        else if (executionStartDate != null)
        {
            executionCondition = ORDERS_CONDITION_FOR_EXECUTION_DATE
                    .replace("[executionStartDate]", executionStartDate.toString())
                    .replace("[executionEndDate]", executionEndDate.toString());
        }
        // The creation filter comes before the execution filter; each starts with AND and ends
        // with a space, so the joined text fits right after the status expression.
        return creationCondition + executionCondition;
    }

    /**
     * Reads the single text value of GET_MAX_VISIT_NO_SQL; the cast to text happens in SQL, after
     * max has picked the largest id.
     */
    public static String getMaxNotSyncVisitId()
    {
        return MainDbProvider.queryForString(GET_MAX_VISIT_NO_SQL);
    }

    /**
     * Does the same for order numbers; max compares OrderNo by its stored type before the cast, so
     * numeric order numbers compare numerically.
     */
    public static String getMaxNotSyncOrderId()
    {
        return MainDbProvider.queryForString(GET_MAX_ORDER_NO_SQL);
    }

}
