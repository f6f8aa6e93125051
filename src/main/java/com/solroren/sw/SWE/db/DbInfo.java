package com.solroren.sw.SWE.db;

/**
 * Info about this Data Base
 */
public interface DbInfo {

    /**
     * Authority for the Data Base
     */
    String AUTHORITY = "com.softserveinc.ssbs.swdata";

    /**
     * Scheme authority for the Data Base
     */
    String SCHEME_AUTHORITY = "content://" + DbInfo.AUTHORITY + "/";

    /**
     * Scheme for the Data Base
     */
    String SCHEME = "content";

    /**
     * Message prefixes. The caller appends the URI directly after the colon and space, as in
     * ERROR_INSERT + uri.
     */
    String ERROR_UNKNOWN_URI = "Unknown URI: ";
    String ERROR_INSERT = "Unknown URI or Data Set doesn't allow inserts: ";
    String ERROR_DELETE = "Unknown URI or Data Set doesn't allow deletions: ";
    String ERROR_UPDATE = "Unknown URI or Data Set doesn't allow updates: ";
    String ERROR_QUERY = "Unknown URI or Data Set doesn't allow query: ";
}
