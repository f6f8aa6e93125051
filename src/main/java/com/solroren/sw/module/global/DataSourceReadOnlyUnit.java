/*
 * Base for data source units that only answer queries: insert, delete and update are final, so
 * subclasses cannot override them, and each throws IllegalArgumentException naming the URI. When
 * such a unit is reached through SWContentProvider, the provider catches the exception inside its
 * transaction block, so the caller gets a null URI or a zero count instead of the throw.
 */
package com.solroren.sw.module.global;

import android.content.ContentValues;
import android.net.Uri;

import com.solroren.sw.corelib.compat.core.BOOL;

import ra.dbengine.ISQLDatabase;

public abstract class DataSourceReadOnlyUnit extends DataSourceUnit {
    @SuppressWarnings("unused")
    private static final String TAG = DataSourceReadOnlyUnit.class.getSimpleName();

    @Override
    public final Uri insert(int uriMatchId, Uri uri, ISQLDatabase db, ContentValues values, BOOL bNeedNotifyChanges) {
        throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow inserts: " + uri);
    }

    @Override
    public final int delete(int uriMatchId, Uri uri, ISQLDatabase db, String selection, String[] selectionArgs) {
        throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow deletions: " + uri);
    }

    @Override
    public final int update(int uriMatchId, Uri uri, ISQLDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow updates: " + uri);
    }
}
