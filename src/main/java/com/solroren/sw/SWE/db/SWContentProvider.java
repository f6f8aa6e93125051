/*
 * Routes each content request by URI to a DataSourceUnit handler. The main matcher is tried first
 * and the settings matcher second, and whichever one matches also decides which database to use:
 * the main database or the settings database, both taken from DbEngineProvider. Inserts, updates
 * and deletes run inside a transaction on that database, and the handler's notifyChanges is called
 * only when the write succeeded. Queries attach the request URI to the returned cursor so it is
 * notified of changes. A URI that neither matcher knows throws IllegalArgumentException; a null
 * database is only logged, and the call returns 0 or null.
 */
package com.solroren.sw.SWE.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.solroren.sw.corelib.compat.core.BOOL;
import com.solroren.sw.db.DbEngineProvider;

import ra.dbengine.ISQLDatabase;

public class SWContentProvider extends ContentProvider {
	private static final String TAG = SWContentProvider.class.getSimpleName();

	// uri matcher class for managing resources
	private DataSourceUriMatcher mMatcher = DataSourceUriMatcherFactory
			.create("com.softserveinc.ssbs.swdata");

	// uri matching class for managing resources from hidden db_settings tables
	private DataSourceUriMatcher mSettingMatcher = DataSourceSettingUriMatcherFactory
			.create("com.softserveinc.ssbs.swdata");

	@Override
	public boolean onCreate() {
		// Nothing to set up here: the matchers are created as fields and each database is fetched
		// from DbEngineProvider on every call.
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		ISQLDatabase db = null;

		DataSourceUnit ds = null;

		// A rough id of -1 means no match; otherwise the handler turns it into its own match code
		// through ds.getUriMatchId(id).
		int id = mMatcher.getRoughUriMatchId(uri);

		if (id != -1) {
			db = DbEngineProvider.getISQLiteConcreteDb();

			ds = mMatcher.getContentHandler(id);
		} else {
			// try resource in hidden db's
			id = mSettingMatcher.getRoughUriMatchId(uri);
			if (id != -1) {
				db = DbEngineProvider.getISQLiteConcreteSettingsDb();
				ds = mSettingMatcher.getContentHandler(id);
			} else
				throw new IllegalArgumentException(
						"Unknown URI or Data Set doesn't allow deletions: "
								+ uri);
		}
		int ret = 0;

		if (db == null)
			Log.e(TAG,
					"Db reference is NULL. Probably application crashes. (DELETE)");
		else {
			// Exceptions from the handler are caught and printed, so setTransactionSuccessful is
			// skipped and endTransaction closes an unsuccessful transaction; the caller then gets
			// 0 instead of an exception.
			db.beginTransaction();
			try {
				ret = ds.delete(ds.getUriMatchId(id), uri, db, selection,
						selectionArgs);
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction();
			}
			// Observers are notified only when at least one row was deleted.
			if (ret > 0) {
				ds.notifyChanges(getContext());
			}
		}

		return ret;
	}

	@Override
	public String getType(Uri uri) {

		DataSourceUnit ds = null;

		int id = mMatcher.getRoughUriMatchId(uri);

		if (id != -1) {
			ds = mMatcher.getContentHandler(id);
		} else {
			// try resource in hidden db's
			id = mSettingMatcher.getRoughUriMatchId(uri);
			if (id != -1) {
				ds = mSettingMatcher.getContentHandler(id);
			} else
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Needs no database, only the handler that matches the URI.
		return ds.getType(ds.getUriMatchId(id));
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {

		ISQLDatabase db = null;
		DataSourceUnit ds = null;

		int id = mMatcher.getRoughUriMatchId(uri);

		if (id != -1) {
			db = DbEngineProvider.getISQLiteConcreteDb();
			ds = mMatcher.getContentHandler(id);
		} else {
			// try resource in hidden db's
			id = mSettingMatcher.getRoughUriMatchId(uri);
			if (id != -1) {
				db = DbEngineProvider.getISQLiteConcreteSettingsDb();
				ds = mSettingMatcher.getContentHandler(id);
			} else
				throw new IllegalArgumentException(
						"Unknown URI or Data Set doesn't allow inserts: "
								+ uri);
		}

		Uri ret = null;

		if (db == null)
			Log.e(TAG,
					"Db reference is NULL. Probably application crashes. (INSERT)");
		else {
			// The handler sets this holder to report success, and notification depends on it
			// rather than on whether the returned Uri is null; if insert throws, it stays false.
			BOOL succeded = new BOOL(false);
			db.beginTransaction();
			try {
				ret = ds.insert(
						ds.getUriMatchId(id), uri, db, contentValues, succeded);
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction();
			}
			if (succeded.get()) {

				ds.notifyChanges(getContext());
			}
		}

		return ret;
	}

	/**
	 * @see android.content.ContentProvider#update(Uri, ContentValues, String,
	 *      String[])
	 */

	@Override
	public int update(Uri uri, ContentValues contentValues, String selection,
			String[] selectionArgs) {
		ISQLDatabase db = null;
		DataSourceUnit ds = null;

		int id = mMatcher.getRoughUriMatchId(uri);

		if (id != -1) {
			db = DbEngineProvider.getISQLiteConcreteDb();
			ds = mMatcher.getContentHandler(id);
		} else {
			// try resource in hidden db's
			id = mSettingMatcher.getRoughUriMatchId(uri);
			if (id != -1) {
				db = DbEngineProvider.getISQLiteConcreteSettingsDb();
				ds = mSettingMatcher.getContentHandler(id);
			} else
				throw new IllegalArgumentException(
						"Unknown URI or Data Set doesn't allow updates: "
								+ uri);
		}
		int ret = 0;

		if (db == null)
			Log.e(TAG,
					"Db reference is NULL. Probably application crashes. (UPDATE)");
		else {
			db.beginTransaction();
			try {
				ret = ds.update(
						ds.getUriMatchId(id), uri, db,
						contentValues, selection, selectionArgs);
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				db.endTransaction();
			}
			// As in delete, observers are notified only when at least one row changed; after a
			// caught exception ret stays 0.
			if (ret > 0) {

				ds.notifyChanges(getContext());
			}
		}
		return ret;
	}

	/**
	 * @see android.content.ContentProvider#query(android.net.Uri,
	 *      java.lang.String[], java.lang.String, java.lang.String[],
	 *      java.lang.String)
	 * 
	 * Call is delegated to appropriate ContentHandler class.
	 * 
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		int id = mMatcher.getRoughUriMatchId(uri);

		if (id != -1) {
			// data source from main storage
			ISQLDatabase db = DbEngineProvider.getISQLiteConcreteDb();

			DataSourceUnit ds = mMatcher.getContentHandler(id);

			Cursor cur = null;

			if (db == null) {
				Log.v("Db reference is NULL current URI:", uri.toString());
				Log.e(TAG,
						"Db reference is NULL. Probably application crashes. (QUERY)");
			} else {
				// Queries run without a transaction or try block, so exceptions from the handler
				// reach the caller.
				cur = ds.query(ds.getUriMatchId(id), uri, db, 
						projection, selection, selectionArgs, sortOrder);
				// Registers the cursor with the content resolver under this URI, so a change
				// notification on it reaches the cursor's observers.
				if (cur != null)
					cur.setNotificationUri(getContext().getContentResolver(),
							uri);
			}
			return cur;
		} else {
			// try resource in hidden db's
			id = mSettingMatcher.getRoughUriMatchId(uri);
			if (id != -1) {
				// data source from settings
				ISQLDatabase dbSettings = DbEngineProvider
						.getISQLiteConcreteSettingsDb();
				DataSourceUnit ds = mSettingMatcher.getContentHandler(id);

				Cursor cur = null;

				if (dbSettings == null) {
					Log.v("Db reference is NULL current URI:", uri.toString());
					Log.e(TAG,
							"Db reference is NULL. Probably application crashes. (QUERY)");
				} else {
					cur = ds.query(
							ds.getUriMatchId(id), uri,dbSettings,
							projection, selection, selectionArgs, sortOrder);
					if (cur != null)
						cur.setNotificationUri(getContext()
								.getContentResolver(), uri);
				}
				return cur;
			}

		}
		// no matching uri
		throw new IllegalArgumentException("Unknown URI or Data Set doesn't allow query: "
				+ uri);
	}

}
