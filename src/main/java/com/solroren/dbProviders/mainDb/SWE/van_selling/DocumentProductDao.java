/*
 * Exposes document product line loading; get() creates a new DocumentProductDao_Impl on every
 * call.
 */
package com.solroren.dbProviders.mainDb.SWE.van_selling;

import java.util.List;

public abstract class DocumentProductDao {

    public static DocumentProductDao get() {
        return new DocumentProductDao_Impl();
    }

    public abstract List<DocumentProductModel> getDocumentProductList(String sql);
}
