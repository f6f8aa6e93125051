/*
 * Maps content URIs under one authority to the data source units that serve them. Each registered
 * unit gets a contiguous block of match ids starting at its base. mUnits holds the owning unit at
 * each id's index, so the rough id from getRoughUriMatchId picks the handler, and the unit
 * subtracts its base to get its own id.
 */
package com.solroren.sw.corelib.db.sourceunit;

import android.content.UriMatcher;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class DataSourceUriMatcher {
    private static final String TAG = DataSourceUriMatcher.class.getSimpleName();

    public static final int NO_MATCH = UriMatcher.NO_MATCH;
    private final UriMatcher mUriMatcher;
    private final String mAuthority;
    private final List<AbsDataSourceUnit> mUnits = new ArrayList<>();
    private int mUriNextIndex;

    public DataSourceUriMatcher(String authority) {
        mAuthority = authority;
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriNextIndex = 0;
    }

    public void registerContentUnit(AbsDataSourceUnit unit) {
        // For example, if an earlier unit with two uris took ids 0 and 1, a unit with three uris
        // gets base 2 and ids 2 to 4. Its second uri then matches rough id 3, which getUriMatchId
        // turns into 1.
        unit.setUriMatchBaseId(mUriNextIndex);
        for (String uri : unit.getUris()) {
            mUriMatcher.addURI(mAuthority, uri, mUriNextIndex);
            mUnits.add(unit);
            ++mUriNextIndex;
        }
    }

    public int getRoughUriMatchId(Uri uri) {
        return mUriMatcher.match(uri);
    }

    public AbsDataSourceUnit getContentHandler(int roughUriMatchId){
        // NO_MATCH (-1) and ids at or beyond mUriNextIndex return null rather than throwing.
        return -1 < roughUriMatchId && roughUriMatchId < mUriNextIndex ?
                mUnits.get(roughUriMatchId) : null;
    }
}
