/*
 * Contract for loading alternative classification rows from a caller-supplied query; get() returns
 * a fresh AltClassificationDao_Impl on each call, so no state is shared.
 */
package com.solroren.dbProviders.mainDb.general.alt_classification;

import java.util.List;

public abstract class AltClassificationDao {
    public static AltClassificationDao get(){
        return new AltClassificationDao_Impl();
    }

    public abstract List<AltClassificationModel> getAltClassificationList(String querry);
}
