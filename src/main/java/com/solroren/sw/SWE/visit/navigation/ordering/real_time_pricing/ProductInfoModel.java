/*
 * Holds one product row from GET_PRODUCT_MODEL_BY_CODE, read by column position. savePrices uses
 * its tare and exchange-bottle flags to choose how an item is priced, and its order quantity to
 * split tare prices.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing;

import android.database.Cursor;

public class ProductInfoModel
{
    private int productId;
    private String productCode;
    private boolean isTare;
    private boolean isExchangeBottle;
    private double qtyInOrder;


    public ProductInfoModel( Cursor c )
    {
        productId           = c.getInt( 0 );
        productCode         = c.getString( 1 );
        // Each flag counts as true for any positive stored value.
        isTare              = c.getInt( 2 ) > 0;
        isExchangeBottle    = c.getInt( 3 ) > 0;
        qtyInOrder          = c.getDouble( 4 );
    }

    public int getProductId()
    {
        return productId;
    }

    public String getProductCode()
    {
        return productCode;
    }

    public boolean isTare()
    {
        return isTare;
    }

    public boolean isExchangeBottle()
    {
        return isExchangeBottle;
    }

    public double getQtyInOrder()
    {
        return qtyInOrder;
    }
}
