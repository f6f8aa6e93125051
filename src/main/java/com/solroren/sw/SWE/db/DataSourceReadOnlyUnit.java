/*
 * Base class for data source units that only support reads. Insert, delete and update are final
 * and always throw IllegalArgumentException with the matching DbInfo message followed by the URI.
 * A subclass therefore supplies only getUris, populateRuleKeeper, query and getType, and cannot
 * turn writes back on.
 */
package com.solroren.sw.SWE.db;

import android.content.ContentValues;
import android.net.Uri;

import com.solroren.sw.corelib.compat.core.BOOL;

import ra.dbengine.ISQLDatabase;

/**
 * Abstract class to define a read only Data Source Unit.
 */
public abstract class DataSourceReadOnlyUnit extends DataSourceUnit {
    @SuppressWarnings("unused")
    private static final String TAG = DataSourceReadOnlyUnit.class.getSimpleName();

    @Override
    protected final Uri insert(final int uriMatchedId, final Uri uri, final ISQLDatabase db, final ContentValues cv, final BOOL success) {
        throw new IllegalArgumentException(DbInfo.ERROR_INSERT + uri);
    }

    @Override
    protected final int delete(final int uriMatchedId, final Uri uri, final ISQLDatabase db, final String where, final String[] whereArgs) {
        throw new IllegalArgumentException(DbInfo.ERROR_DELETE + uri);
    }

    @Override
    protected final int update(final int uriMatchedId, final Uri uri, final ISQLDatabase db, final ContentValues values, final String where, final String[] whereArgs) {
        throw new IllegalArgumentException(DbInfo.ERROR_UPDATE + uri);
    }
}
