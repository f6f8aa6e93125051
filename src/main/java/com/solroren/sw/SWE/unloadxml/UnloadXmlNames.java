/*
 * Maps each element of the order XML export to the tag text written for it. The constants cover
 * the root, the order container, each order's header fields, its custom fields and its detail
 * lines. getXmlName returns the tag text, while valueOfIgnoreCase finds a constant by its Java
 * name rather than by its tag.
 */
package com.solroren.sw.SWE.unloadxml;

public enum UnloadXmlNames {
    /**
     * base
     */
    ROOT("ROOT"),
    TBL_OUTLET_ORDERS("OutletOrders"),
    /**
     * Level 1
     */
    OUTLET_ORDER("OutletOrder"),
    /**
     * Level 2
     */
    OL_ID("OL_ID"),
    OL_CODE("OL_CODE"),
    /**
     * Tag text keeps the XML's own spelling and case, which differs between constants: OL_CARD_ID
     * writes OlCard_id, while OL_CODE writes OL_CODE.
     */
    OL_CARD_ID("OlCard_id"),
    ORDER_NO("OrderNo"),
    OL_ORDER_DATE("OLOrderDate"),
    ORDER_EXECUTION_DATE("OrderExecutionDate"),
    PAY_FORM_ID("PayForm_id"),
    PAY_FORM_TYPE("PayFormType"),
    PAYF_CODE("PAYF_CODE"),
    RESPONSIBLE_PERSON("ResponsiblePerson"),
    OL_ORDER_AMOUNT("OLOrderAmount"),
    DISCOUNT("Discount"),
    MERCH_ID("Merch_id"),
    MERCH_CODE("MERCH_CODE"),
    OL_DELIVERY_ADDRESS("OlDeliveryAddress"),
    DOUBLED("DOUBLED"),
    OP_CODE("Op_Code"),
    DTML("DTML"),
    TRANSPORT_COST("TransportCost"),
    PROXY_SERIES("ProxySeries"),
    PROXY_NUMBER("ProxyNumber"),
    PROXY_DATE("ProxyDate"),
    VAT_CALC_MODE("VATCalcMode"),
    VAT_SUM("VAT_Sum"),
    W_EXTERNAL_CODE("W_ExternalCode"),
    IS_RETURN("IsReturn"),
    TAX_FACTURE_NO("TaxFactureNo"),
    COMMENTS("Comments"),
    ROUTE_ID("Route_id"),
    DC_ALLOW("DC_ALLOW"),
    OLDISTCENT("OLDISTCENT"),
    OLDISTSHAR("OLDISTSHAR"),
    DC_DELIVER("DC_DELIVER"),
    DC_PAYER("DC_PAYER"),
    PAY_DATE("PayDate"),
    PCOMP_CODE("PCOMP_CODE"),
    PCDISTR_ID("PCDistr_id"),
    POSTPAY("Postpay"),
    CUST_ID("Cust_Id"),
    /**
     * Level 3
     */
    OUTLET_ORDER_H_CUSTOM_FIELDS("OutletOrderHCustomFields"),
    /**
     * Level 4
     */
    OUTLET_ORDER_H_CUSTOM_FIELD("OutletOrderHCustomField"),
    /**
     * Level 5
     */
    CUSTOM_KEY("CustomKey"),
    /**
     * Level 3
     */
    OUTLET_ORDER_DETAILS("OutletOrderDetails"),
    /**
     * Level 4
     */
    OUTLET_ORDER_DETAIL("OutletOrderDetail"),
    /**
     * Level 5
     */
    CODE("CODE"),
    LOCALCODE("LOCALCODE"),
    PRICE("PRICE"),
    QTY("QTY"),
    /**
     * ISRETURN is the detail-line tag in upper case, separate from the header constant IS_RETURN,
     * whose tag is IsReturn.
     */
    ISRETURN("ISRETURN"),
    RDISCOUNT("RDISCOUNT"),
    BASEPRICE("BASEPRICE"),
    VAT("VAT"),
    TOTALDISCOUNT("TOTALDISCOUNT"),
    PROMO_ACTIVITIES_ID("PromoActivities_ID"),
    PROMO_TYPE("PromoType");
    /**
     * Holds the tag text given to the constructor; this is the value returned by getXmlName, not
     * the constant's name.
     */
    private String action;

    public String getXmlName() {
        return action;
    }

    UnloadXmlNames(String action) {
        this.action = action;
    }

    /**
     * Upper-cases the argument and matches it against constant names, so order_no gives ORDER_NO.
     * A tag such as OrderNo becomes ORDERNO, for which valueOf throws IllegalArgumentException,
     * and a null argument throws NullPointerException.
     */
    public static UnloadXmlNames valueOfIgnoreCase(String action) {
        return UnloadXmlNames.valueOf(action.toUpperCase());
    }
}
