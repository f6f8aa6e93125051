/*
 * Exposes request list loading; get() returns a new RequestDao_Impl on every call.
 */
package com.solroren.dbProviders.mainDb.SWE.van_selling;

import java.util.List;

public abstract class RequestDao {

    public static RequestDao get() {
        return new RequestDao_Impl();
    }

    public abstract List<RequestListModel> getRequestList(String sql);
}
