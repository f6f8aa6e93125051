/*
 * Returns the short currency name linked to a country row. Because ifnull wraps the whole
 * subquery, it returns an empty string when no country–currency match exists, and LIMIT 1 picks
 * one row if several match.
 */
package com.solroren.sw.SWE.db.units;

import com.solroren.dbProviders.MainDbProvider;

public class DbCountryInfo {
    private DbCountryInfo() {
    }

    private static final String sCURRENCY_NAME_QUERY =
            "SELECT ifnull(" +
                    "(SELECT CurrencyShortName FROM tblCountry o, tblCurrencies u WHERE o.CurrencyID=u.CurrencyID LIMIT 1)" +
                    ",'')";

    public static String getCurrencyName() {
        String query = sCURRENCY_NAME_QUERY;
        return MainDbProvider.queryForString(query);
    }
}
