/*
 * Exposes document list loading behind an abstract type; get() returns a fresh DocumentDao_Impl on
 * every call.
 */
package com.solroren.dbProviders.mainDb.SWE.van_selling;

import java.util.List;

public abstract class DocumentDao {

    public static DocumentDao get() {
        return new DocumentDao_Impl();
    }

    public abstract List<DocumentListModel> getDocumentList(String sql);
}
