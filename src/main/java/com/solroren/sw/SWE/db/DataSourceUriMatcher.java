package com.solroren.sw.SWE.db;

import android.content.UriMatcher;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * DataSourceUriMatcher will be created by Content Provider to configure URI Matcher with a set
 * of related URIs
 * <p>
 * For each unique Data Source 'DataSourceUnit' derived class has to be declared to define the
 * content behavior and description of Data Source Units
 * <p>
 * After forming the 'UriMatcher' for a Content Provider, the corresponding 'DataSourceUnit'
 * object can be identified based on the 'RoughUriMatchedId' received from 'UriMatcher'
 */
public class DataSourceUriMatcher {

    private static final String TAG = DataSourceUriMatcher.class.getSimpleName();

    public static final int NO_MATCH = UriMatcher.NO_MATCH; // -1

    // uri matching base entry
    private final UriMatcher mUriMatcher;
    private int mUriNextIndex;
    private final List<DataSourceUnit> mUnits = new ArrayList<>();
    private final String mAuthority;

    public DataSourceUriMatcher(final String authority) {
        mAuthority = authority;
        mUriMatcher = new UriMatcher(NO_MATCH);
        mUriNextIndex = 0;
    }

    /**
     * Each URI gets the next consecutive id, and the unit is added once per URI, so the list index
     * always equals the rough id. For example, a first unit with 3 URIs gets ids 0 to 2 and base
     * 0, and the next unit starts at 3. A unit with no URIs gets a base but no ids.
     */
    public void registerContentUnit(final DataSourceUnit unit) {
        unit.setUriMatchBaseId(mUriNextIndex);
        for (final String uri : unit.getUris()) {
            mUriMatcher.addURI(mAuthority, uri, mUriNextIndex);
            mUnits.add(unit);
            ++mUriNextIndex;
        }
    }

    /**
     * Called by a Content Provider as a result of parsing the incoming request's URI.
     *
     * @param uri - content URI
     * @return 'RoughUriMatchedId' match value for the received 'uri'
     */
    public int getRoughUriMatchId(final Uri uri) {
        return mUriMatcher.match(uri);
    }

    /**
     * Called by a Content Provider to identify the corresponding Content Unit for
     * the particular URI.
     *
     * @param roughUriMatchId - earlier received value of 'RoughUriMatchId' match
     * @return 'DataSourceUnit' object to implement the handling of the received URIs;
     * return NULL if this UriMatch index does not correspond to a valid 'DataSourceUnit'.
     */
    public DataSourceUnit getContentHandler(final int roughUriMatchId) {
        DataSourceUnit unit = null;
        // Returns null for NO_MATCH (-1) and for any id not assigned by registerContentUnit.
        if (0 <= roughUriMatchId && roughUriMatchId < mUriNextIndex) {
            unit = mUnits.get(roughUriMatchId);
        }
        return unit;
    }
}
