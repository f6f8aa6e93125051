/*
 * Holds the single web pricing configuration row, read by position from a cursor. Columns 0 to 3
 * become client, sales organization, web parameter and URL, so the query's column order must match
 * the constructor.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing;

import android.database.Cursor;

public class CodeListValues
{

    private int mClient;
    private int mSalesOrganization;
    private String mParameterForWeb;
    private String mUrlWeb;


    public CodeListValues( Cursor c )
    {
        mClient               = c.getInt( 0 );
        mSalesOrganization    = c.getInt( 1 );
        mParameterForWeb      = c.getString( 2 );
        mUrlWeb               = c.getString( 3 );
    }

    public int getClient()
    {
        return mClient;
    }

    public int getSalesOrganization()
    {
        return mSalesOrganization;
    }

    public String getParameterForWeb()
    {
        return mParameterForWeb;
    }

    public String getUrlWeb()
    {
        return mUrlWeb;
    }
}
