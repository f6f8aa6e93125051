/*
 * Abstract price list reader; get() returns a fresh PriceListDao_Impl on each call.
 */
package com.solroren.dbProviders.mainDb.SWE.directory;

import java.util.List;

public abstract class PriceListDao {
    public static PriceListDao get(){
        return new PriceListDao_Impl();
    }

    public abstract List<PriceListModel> getPriceList(String query);

}
