/*
 * Builds and runs SQL that copies an outlet's stored coordinates into the GPS row of a visit card.
 * Start mode replaces the row with Latitude and Longitude, and finish mode updates FinishLatitude
 * and FinishLongitude. Both modes set Edit to 0 and SyncStatus to 1 and stamp Dlm. execute then
 * fires VISIT_COORD, so the view model's observers refresh.
 */
package com.solroren.sw.SWE.dialogs.visCoord.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SqlCmd;

public class CopyCoordinatesDML extends SqlCmd {
    /**
     * This reads only tblOutletCoordinates; if the card's outlet has no row there, the SELECT is
     * empty and nothing is written.
     */
    private final static String copyCoordQuery = "REPLACE INTO tblOutletCardGPS (OLcard_Id,Edit,Latitude,Longitude,Dlm,SyncStatus) " +
            "SELECT [olcard_id], 0, Latitude,Longitude,julianday('now','localtime'),1 " +
            "FROM tblOutletCoordinates " +
            "WHERE OL_Id = (SELECT OL_Id FROM tblOutletCardH WHERE OLCard_Id = [olcard_id])";

    /**
     * This changes an existing card row only. If the outlet has no coordinates, the subqueries
     * return NULL and the finish columns are set to NULL.
     */
    private final static String replaceFinishCoordQuery = "UPDATE tblOutletCardGPS SET FinishLatitude = (SELECT Latitude FROM tblOutletCoordinates " +
            "WHERE OL_Id = (SELECT OL_Id FROM tblOutletCardH WHERE OLCard_Id = [olcard_id])), FinishLongitude = " +
            "(SELECT Longitude FROM tblOutletCoordinates WHERE OL_Id = (SELECT OL_Id FROM tblOutletCardH WHERE OLCard_Id = [olcard_id])), " +
            "Dlm = julianday('now', 'localtime'), " +
            "Edit = 0, " +
            "SyncStatus = 1 " +
            "WHERE OLCard_Id = [olcard_id] ";

    private long mOlCardId;
    private boolean mIsFinish;

    public CopyCoordinatesDML(long olCardId, boolean isFinish) {
        this.mOlCardId = olCardId;
        this.mIsFinish = isFinish;
    }

    @Override
    public String getSqlCommand() {
        // Every [olcard_id] placeholder is replaced by the card id, so for card 42 all the
        // subqueries filter on 42.
        return (mIsFinish ? replaceFinishCoordQuery.replace("[olcard_id]", String.valueOf(mOlCardId))
                : copyCoordQuery.replace("[olcard_id]", String.valueOf(mOlCardId)));
    }

    public void execute() {
        MainDbProvider.execSQL(getSqlCommand());
        Notifier.VISIT_COORD.fireEvent();
    }
}
