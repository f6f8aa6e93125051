/*
 * Exposes loading of remaining product stock rows; get() builds a new RemainderProductDao_Impl per
 * call.
 */
package com.solroren.dbProviders.mainDb.SWE.van_selling;

import java.util.List;

public abstract class RemainderProductDao {

    public static RemainderProductDao get() {
        return new RemainderProductDao_Impl();
    }

    public abstract List<RemainderProductModel> getRemainderProductList(String sql);
}
