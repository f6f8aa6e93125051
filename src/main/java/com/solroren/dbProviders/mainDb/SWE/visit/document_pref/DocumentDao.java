/*
 * Defines the document-list query contract; get() builds a new DocumentDao_Impl on every call.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.document_pref;

import java.util.List;

public abstract class DocumentDao {

    public static DocumentDao get() {
        return new DocumentDao_Impl();
    }

    public abstract List<DocumentModel> getDocumentList(String sql);

}
