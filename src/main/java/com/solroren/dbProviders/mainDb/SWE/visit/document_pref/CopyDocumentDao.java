/*
 * Defines the copy-document query contract; get() builds a new CopyDocumentDao_Impl on every call,
 * with no caching.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.document_pref;

import java.util.List;

public abstract class CopyDocumentDao {

    public static CopyDocumentDao get() {
        return new CopyDocumentDao_Impl();
    }

    public abstract List<CopyDocumentModel> getCopyDocumentList(String sql);

}
