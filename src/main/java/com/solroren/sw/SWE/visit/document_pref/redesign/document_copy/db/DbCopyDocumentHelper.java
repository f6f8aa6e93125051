/*
 * Holds CopyInfo, an empty nested class with no members.
 */
package com.solroren.sw.SWE.visit.document_pref.redesign.document_copy.db;

public class DbCopyDocumentHelper {
    public static class CopyInfo {}
}
