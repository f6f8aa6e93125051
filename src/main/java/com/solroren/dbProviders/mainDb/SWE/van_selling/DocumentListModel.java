/*
 * Plain row holder filled field by field by DocumentDao_Impl, one instance per result row.
 */
package com.solroren.dbProviders.mainDb.SWE.van_selling;

public class DocumentListModel {
    public String documentId;
    public String documentNumber;
    public double documentDate;
    public String documentType;
    public boolean isOwnDocument;
}
