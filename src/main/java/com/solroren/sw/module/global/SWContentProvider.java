/*
 * Android content provider that routes each query, insert, delete, update and getType call to the
 * data source unit the matcher returns for the URI. Every method first asks the matcher for a
 * rough match id and throws IllegalArgumentException when there is none. It then fetches the
 * database from DbEngineProvider and the handler unit for that id. Each write runs in its own
 * database transaction; exceptions from the unit are printed and swallowed, so
 * setTransactionSuccessful is skipped. Change notifications go out only after endTransaction, and
 * only when the unit reports a change.
 */
package com.solroren.sw.module.global;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.solroren.sw.corelib.compat.core.BOOL;
import com.solroren.sw.corelib.db.DbEngineProvider;
import com.solroren.sw.corelib.db.sourceunit.AbsDataSourceUnit;
import com.solroren.sw.corelib.db.sourceunit.DataSourceUriMatcher;
import com.solroren.sw.corelib.db.sourceunit.DataSourceUriMatcherFactory;

import ra.dbengine.ISQLDatabase;

public class SWContentProvider extends ContentProvider {

    private static final String TAG = SWContentProvider.class.getSimpleName();

    /**
     * Uses the same authority that UriNotificationHelper builds its notification URIs from.
     */
    private DataSourceUriMatcher mMatcher = DataSourceUriMatcherFactory.create("com.softserveinc.ssbs.swdata");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // The rough id only picks the handler unit; the unit's getUriMatchId then converts it to
        // the id its own query receives.
        int matchID = mMatcher.getRoughUriMatchId(uri);
        if (matchID == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow query: " + uri);
        }

        // A null database gives a null cursor rather than an exception.
        ISQLDatabase db = DbEngineProvider.getISQLiteConcreteDb();
        AbsDataSourceUnit dataSourceUnit = mMatcher.getContentHandler(matchID);

        Cursor result = null;
        if (db != null) {
            result = dataSourceUnit.query(
                    dataSourceUnit.getUriMatchId(matchID),
                    uri, db,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder
            );
            if (result != null) {
                // Registering the request URI lets a later notifyChange for it reach observers of
                // this cursor.
                result.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } else
            result = null;
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;

        int matchID = mMatcher.getRoughUriMatchId(uri);
        if (matchID == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow inserts: " + uri);
        }

        ISQLDatabase db = DbEngineProvider.getISQLiteConcreteDb();
        AbsDataSourceUnit dataSourceUnit = mMatcher.getContentHandler(matchID);
        if (db != null) {

            // Mutable flag the unit sets when the insert should trigger notifications; it stays
            // false if the unit throws before setting it.
            BOOL bNeedNotifyChanges = new BOOL(false);
            db.beginTransaction();

            try {
                result = dataSourceUnit.insert(
                        dataSourceUnit.getUriMatchId(matchID),
                        uri, db,
                        values,
                        bNeedNotifyChanges
                );
                // Reached only if insert returns normally; on an exception the transaction ends
                // without this mark and result stays null.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // Exceptions are not rethrown, including IllegalArgumentException from read-only
                // units, so the caller just sees null.
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            // Runs after endTransaction. Inserts decide by the unit's flag, not by whether a URI
            // came back.
            if (bNeedNotifyChanges.get()) {
                dataSourceUnit.notifyChanges(getContext());
            }
        } else
            Log.e(TAG, "Db reference is NULL. Probably application crashes. (INSERT)");
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int count = 0;

        int matchID = mMatcher.getRoughUriMatchId(uri);
        if (matchID == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow deletions: " + uri);
        }

        ISQLDatabase db = DbEngineProvider.getISQLiteConcreteDb();
        AbsDataSourceUnit dataSourceUnit = mMatcher.getContentHandler(matchID);
        if (db != null) {

            db.beginTransaction();
            try {
                count = dataSourceUnit.delete(
                        dataSourceUnit.getUriMatchId(matchID),
                        uri, db,
                        selection,
                        selectionArgs);

                // Skipped when delete throws, in which case count stays 0.
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            // A zero count, including after a caught exception, skips notifyChanges; in a
            // DataSourceUnit, marks made during the call then stay pending in the shared sets.
            if (count > 0) {
                dataSourceUnit.notifyChanges(getContext());
            }
        } else {
            Log.e(TAG, "Db reference is NULL. Probably application crashes. (DELETE)");
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;

        int matchID = mMatcher.getRoughUriMatchId(uri);
        if (matchID == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow updates: " + uri);
        }

        ISQLDatabase db = DbEngineProvider.getISQLiteConcreteDb();
        AbsDataSourceUnit dataSourceUnit = mMatcher.getContentHandler(matchID);
        if (db != null) {
            db.beginTransaction();
            try {
                count = dataSourceUnit.update(
                        dataSourceUnit.getUriMatchId(matchID),
                        uri, db,
                        values,
                        selection,
                        selectionArgs
                );

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            // Same rule as delete: only a positive count notifies.
            if (count > 0) {
                dataSourceUnit.notifyChanges(getContext());
            }
        } else {
            Log.e(TAG, "Db reference is NULL. Probably application crashes. (UPDATE)");
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {

        int matchID = mMatcher.getRoughUriMatchId(uri);
        if (matchID == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        AbsDataSourceUnit dataSourceUnit = mMatcher.getContentHandler(matchID);

        // The unit chooses the MIME type from its converted match id.
        return dataSourceUnit.getType(dataSourceUnit.getUriMatchId(matchID));
    }
}
