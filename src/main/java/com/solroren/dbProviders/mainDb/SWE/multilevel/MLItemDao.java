/*
 * Abstract source of multilevel item rows; get() builds a new MLItemDao_Impl each call.
 */
package com.solroren.dbProviders.mainDb.SWE.multilevel;

import java.util.List;

public abstract class MLItemDao {

    public static MLItemDao get() {
        return new MLItemDao_Impl();
    }

    public abstract List<MLItemModel> getMLItemModelList(String query);


}
