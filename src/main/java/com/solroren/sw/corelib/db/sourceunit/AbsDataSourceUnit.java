package com.solroren.sw.corelib.db.sourceunit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solroren.sw.corelib.compat.core.BOOL;

import ra.dbengine.ISQLDatabase;

/**
 * A unit serves one or more uris. Its match ids are contiguous, starting at the base that the
 * matcher assigns on registration.
 */
public abstract class AbsDataSourceUnit {
    private int mUriMatchBaseId;

    /**
     * To call only by {@link DataSourceUriMatcher#registerContentUnit(AbsDataSourceUnit unit)}
     * @param baseUriMatchId - base uri match id for that unit
     */
    public void setUriMatchBaseId(int baseUriMatchId) {
        mUriMatchBaseId = baseUriMatchId;
    }

    /**
     * Converts "rough" uri match id to "exact" unit's id
     * @param roughUriMatchId - uri match id provided by {@link DataSourceUriMatcher}
     * @return unit's own uri match id
     */
    public int getUriMatchId(int roughUriMatchId) {
        // Example: with base 5 and three uris, rough ids 5, 6 and 7 become 0, 1 and 2, the
        // positions in getUris().
        return roughUriMatchId - mUriMatchBaseId;
    }

    /**
     * Returns all possible uri to be used for that unit
     * @return - array of uri
     */
    public abstract String[] getUris();

    /**
     * uriMatchId here and in the methods below is the unit's exact id, meaning the index of the
     * matched entry in getUris().
     */
    public abstract String getType(int uriMatchId);

    public abstract Uri insert(int uriMatchId, Uri uri, ISQLDatabase db, ContentValues values, BOOL isSync);
    public abstract int delete(int exactUriMatchId, Uri uri, ISQLDatabase db, String selection, String[] selectionArgs);
    public abstract int update(int exactUriMatchId, Uri uri, ISQLDatabase db, ContentValues values, String selection, String[] selectionArgs);
    public abstract Cursor query(int exactUriMatchId, Uri uri, ISQLDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder);
    public abstract void notifyChanges(Context context);
}
