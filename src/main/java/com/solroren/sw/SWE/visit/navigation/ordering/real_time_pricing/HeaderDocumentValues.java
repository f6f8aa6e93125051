/*
 * Holds the order header row, read by position from HEADER_DOCUMENT_VALUES_SQL: column 0 the
 * execution date, 1 the outlet code, 2 the staff code and 3 the 'R' or 'N' order type, which
 * RTPricingModel joins into the request header.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing;

import android.database.Cursor;

public class HeaderDocumentValues
{
    private String deliveryDate;
    private String outletCode;
    private String orgStructureCode;
    private String orderType;


    public HeaderDocumentValues( Cursor c )
    {
        deliveryDate      = c.getString( 0 );
        outletCode        = c.getString( 1 );
        orgStructureCode  = c.getString( 2 );
        orderType         = c.getString( 3 );
    }

    public String getDeliveryDate()
    {
        return deliveryDate;
    }

    public String getOutletCode()
    {
        return outletCode;
    }

    public String getOrgStructureCode()
    {
        return orgStructureCode;
    }

    public String getOrderType()
    {
        return orderType;
    }

}
