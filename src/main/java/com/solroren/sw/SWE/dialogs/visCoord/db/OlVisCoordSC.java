/*
 * Supplies SQL that returns an outlet's coordinates next to a visit card's recorded coordinates.
 * ifnull takes the outlet value from tblOutletCoordinates and falls back to
 * tblOutletCoordinates_E. The WHERE clause returns a row only when the outlet is in at least one
 * of those tables. getSqlCommand gives one start or finish pair, and the static query returns both
 * pairs.
 */
package com.solroren.sw.SWE.dialogs.visCoord.db;

import com.solroren.dbProviders.mainDb.SqlCmd;

class OlVisCoordSC extends SqlCmd {
    /**
     * [OL_Id] and [OLCard_Id] are replaced with ids, and the olCard.[Latitude] and
     * olCard.[Longitude] placeholders with column names, all in getSqlCommand.
     */
    private final static String Query = "SELECT ifnull(olCoord.Latitude, olCoordE.Latitude)   AS outletLatitude, ifnull(olCoord.Longitude, olCoordE.Longitude)  AS outletLongitude, "
            + "olCard.[Latitude]  AS olcardLatitude, "
            + "olCard.[Longitude] AS olcardLongitude "
            + "FROM tblOutletCardGPS olCard "
            + "LEFT JOIN tblOutletCoordinates olCoord ON olCoord.OL_Id = [OL_Id] "
            + "LEFT JOIN tblOutletCoordinates_E olCoordE ON olCoordE.OL_Id = [OL_Id] "
            + "WHERE olCard.OLCard_Id = [OLCard_Id] AND (olCoord.OL_Id IS NOT NULL OR olCoordE.OL_Id IS NOT NULL)";

    private long mOlCardId;
    private long mOutletTd;
    private boolean mIsFinish;

    public OlVisCoordSC(long olCardId, long mOutletTd, boolean mIsFinish) {
        super();
        this.mOlCardId = olCardId;
        this.mOutletTd = mOutletTd;
        this.mIsFinish = mIsFinish;
    }

    @Override
    public String getSqlCommand() {
        // For example, with mIsFinish true the card columns become olCard.FinishLatitude and
        // olCard.FinishLongitude, which are still aliased olcardLatitude and olcardLongitude.
        return Query.replace("[OLCard_Id]", String.valueOf(mOlCardId))
                .replace("[OL_Id]", String.valueOf(mOutletTd))
                .replace("[Latitude]", mIsFinish ? "FinishLatitude" : "Latitude")
                .replace("[Longitude]", mIsFinish ? "FinishLongitude" : "Longitude");
    }

    /**
     * This returns six columns in one row: outlet latitude and longitude, then the start pair,
     * then the finish pair. getVisitDistances reads them by these positions.
     */
    static final String sGET_ALL_COORDINATES_BY_VISIT = "SELECT ifnull(om.Latitude, oe.Latitude) OutletLatitude,ifnull(om.Longitude, oe.Longitude) OutletLongitude,v.Latitude,v.Longitude,v.FinishLatitude,v.FinishLongitude "
            + "FROM tblOutletCardGPS v "
            + "LEFT JOIN tblOutletCoordinates om ON om.Ol_id=[outletId] "
            + "LEFT JOIN tblOutletCoordinates_E oe ON oe.Ol_id=[outletId] "
            + "WHERE v.OlCard_id=[olCardId] AND (om.Ol_id IS NOT NULL OR oe.Ol_id IS NOT NULL)";
}
