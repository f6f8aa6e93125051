/*
 * Builds an insert that copies an outlet's stored coordinates into the session GPS table for one
 * session. It is stamped with the current local Julian date and SyncStatus 1, and tagged with the
 * GPS unit's coordinate-update tag.
 */
package com.solroren.sw.supervisor.gps.dialogs.db;

import com.solroren.sw.SWE.services.gps.visit_cord.db.OutletCardGPSDBUnit;

import ra.dbengine.SqlCommand;

public class CopyCoordinatesDML extends SqlCommand {

    /**
     * The outlet is the session's item with ItemTypeId 0. If no such item exists, the subquery
     * yields NULL, no outlet row matches and nothing is inserted.
     */
    private static final String copyCoordQuery = "" +
            "INSERT INTO tblEventSessionGPS (SessionId,Latitude,Longitude,Dlm, SyncStatus) " +
            "SELECT [sessionId], Latitude,Longitude,julianday('now','localtime'), 1 FROM tblOutletCoordinates " +
            "WHERE OL_Id = (SELECT ItemId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0 AND SessionId = [sessionId])";

    private String mSessionId;

    public CopyCoordinatesDML(String sessionId) {
        mNotificationTags = new String[] { OutletCardGPSDBUnit.COORD_UPDATE_TAG };
        mSessionId = sessionId;
    }

    @Override
    public String getSqlCommand() {
        // quotes inside the id are doubled so it stays a single SQL literal
        return copyCoordQuery.replace("[sessionId]", " '" + String.valueOf(mSessionId).replace("'", "''") + "' ");
    }
}
