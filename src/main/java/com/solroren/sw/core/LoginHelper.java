/*
 * Passes the given password straight to DbDatabaseList.setPassword, adding no checks.
 */
package com.solroren.sw.core;

import com.solroren.sw.SWE.db.units.Settings.DbDatabaseList;

public class LoginHelper
{

    public static void setPassword(String pass)
    {
        DbDatabaseList.setPassword(pass);
    }
}
