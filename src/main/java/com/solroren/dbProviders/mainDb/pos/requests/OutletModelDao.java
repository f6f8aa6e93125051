/*
 * Outlet query entry point. get() builds a new OutletModelDao_Impl on each call, and that class
 * does the cursor-to-model mapping.
 */
package com.solroren.dbProviders.mainDb.pos.requests;

import java.util.List;

public abstract class OutletModelDao {

    public static OutletModelDao get() {
        return new OutletModelDao_Impl();
    }

    public abstract OutletModel getOutletModel(long olId);

    public abstract List<OutletListModel> getOutletListModels(String whereOutletPart);
}
