/*
 * Reads and clears the synclog table in the settings database, which holds sync log rows with
 * level, time and message columns. The read methods open a cursor through the settings engine and
 * close it before returning, so callers get plain values. Each returns a neutral default (an empty
 * string or false) when no cursor or no matching row comes back. getSyncLogCursor is the one
 * method that hands its cursor to the caller, who must close it. cleanLog goes through the raw
 * settings database instead of the cursor engine.
 */
package com.solroren.sw.SWE.synchronization.db;

import android.database.Cursor;

import com.solroren.sw.db.DbEngineProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class SyncLogProvider {

	public static final String FIELD_LEVEL = "level";
	public static final String FIELD_TIME = "time";
	public static final String FIELD_MESSAGE = "message";
	/**
	 * Day-level pattern used to parse the time column; a stored value in any other layout fails to
	 * parse and counts as no log.
	 */
	public static final SimpleDateFormat SYNC_LOG_DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
	/**
	 * The %s is filled with a level name such as Fatal or Error before the query runs.
	 */
	private static final String GET_ERROR_MESSAGE_SQL = "SELECT * FROM synclog WHERE level = '%s';";
	private static final String GET_SYNC_LOG_SQL = "SELECT * FROM synclog;";

	/** Get fatal sync message*/
	public static String getFatalMessage() {
		String result = "";
		final String sql = String.format(SyncLogProvider.GET_ERROR_MESSAGE_SQL, "Fatal");
		Cursor cur = DbEngineProvider.getSettingsEngine().openCursor(new CursorOrder(new SqlCommand(sql)));
		if (null != cur) {
			// Only the first matching row is read; if several Fatal rows exist, the rest are
			// ignored.
			if (cur.moveToFirst()) {
				result = cur.getString(cur.getColumnIndex(FIELD_MESSAGE));
			}
			cur.close();
		}
		return result;
	}
	
	/** Is synchronisation error*/
	public static boolean isSyncError() {
		boolean result = false;
		final String sql = String.format(SyncLogProvider.GET_ERROR_MESSAGE_SQL, "Error");
		Cursor cur = DbEngineProvider.getSettingsEngine().openCursor(new CursorOrder(new SqlCommand(sql)));
    	if (null != cur) {
    		// Any matching row counts, so one Error row is enough to report a failed sync.
    		if (0 < cur.getCount()) {
    			result = true;
    		}
    		cur.close();
    	}
		return result;

	}

    /** Availability synchronisation log (Is synchronisation was today) */
	public static boolean isLogAvailable() {
		boolean result = false;
		Cursor cur = getSyncLogCursor();

		if(cur != null) {
			// Only the first row's time is checked, so the result depends on the row order the
			// table returns.
			if(cur.moveToFirst()) {
				Date lastUpdate = null;
				try {
					lastUpdate = SYNC_LOG_DATE_FORMAT.parse(cur.getString(cur.getColumnIndex(FIELD_TIME)));
				} catch (ParseException e) {
					// A parse failure leaves lastUpdate null, so the method returns false instead
					// of throwing.
					e.printStackTrace();
				}
				if(lastUpdate != null && 0 < cur.getCount()) {
					Calendar lastUpdateCalendar = Calendar.getInstance();
					Calendar today = Calendar.getInstance();

					lastUpdateCalendar.setTime(lastUpdate);
					today.setTime(new Date());

					// Year and day-of-year must both match, so the same calendar day in an earlier
					// year does not count as today.
					result = (lastUpdateCalendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)) &&
							 (lastUpdateCalendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR));
				}
			}

			cur.close();
		}

		return result;
	}

    /** Clear synchronisation log */
	public static void cleanLog() {
		String deleteQuery = "DELETE FROM synclog;";
		DbEngineProvider.getISQLiteConcreteSettingsDb().execSQL(deleteQuery);
	}

    /** Get synchronisation log cursor */
	public static Cursor getSyncLogCursor() {
		// The caller owns the returned cursor and must close it; isLogAvailable does so after
		// reading one row.
		return DbEngineProvider.getSettingsEngine().openCursor(new CursorOrder(new SqlCommand(GET_SYNC_LOG_SQL)));
	}
}
