/*
 * Reads and writes visit coordinates in the tblVisits and tblVisits_E tables. getRecordById
 * returns the first row from either table whose latitude is set and non-zero, or null when none
 * matches; addRecord passes the visit to VisitCoordDML, which updates both tables in one block.
 */
package com.solroren.sw.builders.services.gps.visit_coord.db;

import android.database.Cursor;
import android.util.Log;

import com.solroren.sw.builders.services.gps.visit_coord.BVisitCoordinates;
import com.solroren.sw.core.db.collection.DbBase;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class BVisitGPSDBUnit
{
	/**
	 * [ID] is replaced as text; Dlm is selected but not read by getRecordById.
	 */
	private static final String sQueryById = "SELECT Latitude, Longitude, Dlm "
			+ "FROM tblVisits "
			+ "WHERE BVisitID = '[ID]' AND Latitude NOTNULL AND Latitude != 0  "
			+ " UNION ALL "
			+ "SELECT Latitude, Longitude, Dlm "
			+ "FROM tblVisits_E "
			+ "WHERE BVisitID = '[ID]' AND Latitude NOTNULL AND Latitude != 0 ";

	/**
	 * Notification tag attached to every coordinate update command.
	 */
	public static String COORD_UPDATE_TAG = "VISIT_COORD";

	public static BVisitCoordinates getRecordById(final String visitId)
	{
		BVisitCoordinates record = null;

		// quotes in the id are doubled so it stays inside the SQL literal
		Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(sQueryById.replace("[ID]", visitId.replace("'", "''")))));

		// Only the first row is read, and without ORDER BY the query does not fix which table's
		// row comes first.
		if (cursor.moveToFirst())
		{
			record = new BVisitCoordinates(visitId, -1);
			record.setLatitude(String.valueOf(cursor.getDouble(0)));
			record.setLongitude(String.valueOf(cursor.getDouble(1)));
		}
		cursor.close();
		return record;
	}

	/**
	 * Saves the coordinates of the visit
	 *
	 * @param visit visit to save
	 */
	public static void addRecord(BVisitCoordinates visit)
	{

		Log.i("OutletCardGPSDBUnit addRecord", "" + visit.getLatitude() + " id " + visit.mVisitId);

		DbBase.executeBlock(new VisitCoordDML(visit));
	}
}
