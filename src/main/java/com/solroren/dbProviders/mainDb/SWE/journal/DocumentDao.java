/*
 * Factory for the document list mapper; get() returns a new implementation on each call.
 */
package com.solroren.dbProviders.mainDb.SWE.journal;

import java.util.List;

public abstract class DocumentDao {

    public static DocumentDao get() {
        return new DocumentDao_Impl();
    }

    public abstract List<DocumentModel> getDocumentList(String where);
}
