/*
 * Declares an empty helper with an empty nested CopyInfo class.
 */
package com.solroren.sw.SWE.visit.document_pref.document_copy.db;

public class DbCopyDocumentHelper {
    public static class CopyInfo {
    }

}
