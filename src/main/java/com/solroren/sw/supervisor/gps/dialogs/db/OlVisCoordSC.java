/*
 * Reads the stored outlet coordinates alongside the GPS coordinates recorded for a session. The
 * session id goes in as a quoted literal and the outlet id as a bare number. The two tables are
 * listed with no condition linking them, so each session GPS row pairs with each coordinate row of
 * the outlet.
 */
package com.solroren.sw.supervisor.gps.dialogs.db;

import ra.dbengine.SqlCommand;

class OlVisCoordSC extends SqlCommand {
    private static final String Query = " SELECT olCoord.Latitude AS outletLatitude," +
            "olCoord.Longitude AS outletLongitude," +
            "event.Latitude AS eventLongitude," +
            "event.Longitude AS eventLatitude " +
            "FROM tblOutletCoordinates olCoord," +
            "tblEventSessionGPS event " +
            "WHERE event.SessionId = [SessionId] " +
            "AND olCoord.OL_Id = [OL_Id]" +
            "";
    private String mSessionId;
    private long mOutletTd;

    public OlVisCoordSC(String sessionId, long outletId) {

        this.mSessionId = sessionId;
        this.mOutletTd = outletId;
    }

    @Override
    public String getSqlCommand() {
        // quotes inside the id are doubled so it stays a single SQL literal
        return Query.replace("[SessionId]", " '" + String.valueOf(mSessionId).replace("'", "''") + "' ")
                .replace("[OL_Id]", String.valueOf(mOutletTd));
    }
}
