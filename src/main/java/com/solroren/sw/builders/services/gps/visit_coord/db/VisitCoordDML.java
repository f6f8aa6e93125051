/*
 * Builds the two UPDATE statements that write one visit's latitude and longitude into tblVisits_E
 * and tblVisits, run together through DbBase.executeBlock.
 */
package com.solroren.sw.builders.services.gps.visit_coord.db;

import com.solroren.sw.builders.services.gps.visit_coord.BVisitCoordinates;

import ra.dbengine.SqlCommand;

public class VisitCoordDML extends SqlCommand
{

	private static final String[] UPDATE_COORDINATES =
			{"UPDATE tblVisits_E " +
					"SET " +
					" Latitude = [LATITUDE], " +
					"Longitude = [LONGITUDE] " +

					"WHERE bvisitId = '[ID]' ;",


					"UPDATE tblVisits " +
					"SET " +
					" Latitude = [LATITUDE], " +
					"Longitude = [LONGITUDE] " +

					"WHERE bvisitId = '[ID]' ;"};

	private BVisitCoordinates coordinates;
	public VisitCoordDML(BVisitCoordinates data) {
		// Every command carries the coordinate tag defined in BVisitGPSDBUnit.
		mNotificationTags = new String[]{BVisitGPSDBUnit.COORD_UPDATE_TAG};
		coordinates = data;
	}

	@Override
	public String[] getSqlCommandBlock()
	{
		// Fresh strings are built on each call, so the templates stay unchanged; the id has its
		// quotes doubled, while latitude and longitude go in unquoted and must be numeric text
		// such as 50.45 from String.valueOf(double).
		String[] upd = new String[UPDATE_COORDINATES.length];
		for (int i = 0; i < UPDATE_COORDINATES.length; i++)
			upd[i] = UPDATE_COORDINATES[i].replace("[ID]", String.valueOf(coordinates.mVisitId).replace("'", "''"))
					.replace("[LATITUDE]", coordinates.getLatitude())
					.replace("[LONGITUDE]", coordinates.getLongitude());
		return upd;
	}
}
