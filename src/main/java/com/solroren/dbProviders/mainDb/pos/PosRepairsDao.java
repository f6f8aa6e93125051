/*
 * Entry point for repair request queries. get() returns a new PosRepairsDao_Impl on every call.
 */
package com.solroren.dbProviders.mainDb.pos;

import java.util.List;

public abstract class PosRepairsDao {

    public static PosRepairsDao get() {
        return new PosRepairsDao_Impl();
    }

    public abstract List<PosRepairItemModel> getPosRepairModels(String whereOutletPart);

}
