/*
 * Constants for content access code: error prefixes for an unknown URI and for a query, insert,
 * update or delete that a URI does not allow, plus the content scheme and authority.
 */
package com.solroren.sw.corelib.db;

public interface DbInfo {

    public static final String ERROR_UNKNOWN_URI = "Unknown URI: ";
    public static final String ERROR_QUERY = "Unknown URI or Data Set doesn't allow query: ";
    public static final String ERROR_INSERT = "Unknown URI or Data Set doesn't allow inserts: ";
    public static final String ERROR_UPDATE = "Unknown URI or Data Set doesn't allow updates: ";
    public static final String ERROR_DELETE = "Unknown URI or Data Set doesn't allow deletions: ";

    public static final String SCHEME = "content";
    public static final String AUTHORITY = "com.softserveinc.ssbs.swdata";
    /**
     * Joins them as scheme, "://", authority and a trailing slash, giving the base prefix for
     * content URIs.
     */
    public static final String SCHEME_AUTHORITY = SCHEME + "://" + AUTHORITY + "/";
}
