/*
 * Builds and runs the single SQL statement that stores a card's GPS data in tblOutletCardGPS, then
 * fires Notifier.VISIT_COORD. getSqlCommand picks one of five templates. It uses the dismiss
 * marker when the object was built from a card id alone. Otherwise it writes start or finish
 * coordinates, either as a plain write with SyncStatus 1 or, when mOverwriteNotSyncedCoordinates
 * is set, as a write with SyncStatus 9. Every template is filled by string replacement, and a null
 * latitude or longitude is written as SQL NULL.
 */
package com.solroren.sw.SWE.services.gps.visit_cord.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.settings.visCoordStack.OutletCoordinates;

public class VisitCoordDML extends SqlCmd {
    /**
     * INSERT OR REPLACE rewrites the whole row, so the subqueries copy the stored finish values
     * into the new row; for a card with no row yet they give NULL.
     */
    private static final String REPLACE_COORDINATES = "INSERT OR REPLACE INTO tblOutletCardGPS(OLCard_Id, Latitude, Longitude, Dlm, Edit, SyncStatus, isFake, FinishLatitude, FinishLongitude) " +
            "VALUES ([ID], [LATITUDE], [LONGITUDE], [ATIME], 0, 1, [ISFAKE], (SELECT FinishLatitude FROM tblOutletCardGPS WHERE OLCard_Id = [ID]), (SELECT FinishLongitude FROM tblOutletCardGPS WHERE OLCard_Id = [ID])) ";

    /**
     * Inserts the 85/-15 marker with Dlm set to the current local Julian day, only when the card
     * has no row; isFake and the finish columns are not listed and take their column defaults.
     */
    private static final String WRITE_DISMISS_COORD = "REPLACE INTO tblOutletCardGPS ( " +
            "OLCard_Id, Edit, Latitude, Longitude, Dlm, SyncStatus " +
            ")  " +
            "SELECT [ID],0,85,-15,julianday('now', 'localtime'),1  WHERE NOT EXISTS ( " +
            " SELECT 1 " +
            " FROM " +
            " tblOutletCardGPS WHERE OLCard_Id = [ID] " +
            " LIMIT 1)";

    /**
     * The first SELECT writes this card with SyncStatus 9. The UNION ALL branch rewrites every
     * other unsynced row of cards on the same outlet with the same coordinates, keeping their Edit
     * and SyncStatus. Finish columns are carried over from the stored rows.
     */
    private static final String OVERWRITE_NOT_SYNCED_COORDINATES = "REPLACE INTO tblOutletCardGPS ( " +
            "OLCard_Id, Edit, Latitude, Longitude, Dlm, SyncStatus, isFake, FinishLatitude, FinishLongitude " +
            ") " +
            "SELECT [OLCardId], 0, [LATITUDE], [LONGITUDE], [ATIME], 9, [ISFAKE], " +
            "(SELECT FinishLatitude FROM tblOutletCardGPS WHERE OLCard_Id = [OLCardId]), (SELECT FinishLongitude FROM tblOutletCardGPS WHERE OLCard_Id = [OLCardId]) " +
            "UNION ALL " +
            "SELECT " +
            "gps.OLCard_Id, gps.Edit, [LATITUDE], [LONGITUDE], [ATIME], gps.SyncStatus, [ISFAKE], gps.FinishLatitude, gps.FinishLongitude " +
            "FROM tblOutletCardGPS gps " +
            "INNER JOIN tblOutletCardH och ON och.OLCard_Id =  gps.OLCard_Id " +
            "WHERE " +
            "och.OL_Id = (SELECT OL_id FROM tblOutletCardH WHERE OLCard_Id = [OLCardId] LIMIT 1) " +
            "AND ( " + SyncStatusFlag.qryIsSynced("gps.SyncStatus") + " )=0 ";

    /**
     * An UPDATE changes nothing when the card has no row, so finish coordinates are stored only
     * after a start row exists.
     */
    private static final String REPLACE_FINISH_COORDINATES = "UPDATE tblOutletCardGPS SET " +
            "FinishLatitude = [FINISH_LATITUDE], FinishLongitude = [FINISH_LONGITUDE], Dlm = [ATIME], Edit = 0, SyncStatus = 1, isFake = [ISFAKE] " +
            "WHERE OLCard_Id = [ID] ";

    /**
     * Also requires the stored isFake to equal the new flag, so when they differ no row is
     * updated.
     */
    private static final String OVERWRITE_NOT_SYNCED_FINISH_COORDINATES = "UPDATE tblOutletCardGPS SET " +
            "FinishLatitude = [FINISH_LATITUDE], FinishLongitude = [FINISH_LONGITUDE], Dlm = [ATIME], Edit = 0, SyncStatus = 9, isFake = [ISFAKE] " +
            "WHERE OLCard_Id = [OLCardId] AND isFake = [ISFAKE]";

    private OutletCoordinates coordinates;
    /**
     * When true, coordinates stays null and only outletId is used; getSqlCommand tests this flag
     * first.
     */
    private boolean isFakeCoord = false;
    /**
     * Set only by the two-argument constructor and used as OLCard_Id in the dismiss statement.
     */
    private long outletId;

    /**
     * Leaves isFakeCoord false, so getSqlCommand reads this object; a null argument would fail
     * there.
     */
    public VisitCoordDML(OutletCoordinates coordinates) {
        this.coordinates = coordinates;
    }

    public VisitCoordDML(long outlerId, boolean isFakeCoord) {
        this.isFakeCoord = isFakeCoord;
        this.outletId = outlerId;
    }

    @Override
    public String getSqlCommand() {
        if (isFakeCoord) {
            return WRITE_DISMISS_COORD.replace("[ID]", String.valueOf(outletId));
        } else {
            // Overwrite mode always returns inside this block, so the templates below run only
            // when it is off.
            if (coordinates.mOverwriteNotSyncedCoordinates) {
                if (coordinates.mIsFinish) {
                    // In finish mode mLatitude and mLongitude fill the finish placeholders; the
                    // start columns are not touched.
                    return OVERWRITE_NOT_SYNCED_FINISH_COORDINATES.replace("[OLCardId]", String.valueOf(coordinates.mOlCardId))
                            .replace("[FINISH_LATITUDE]", coordinates.mLatitude == null ? "NULL" : coordinates.mLatitude.toString())
                            .replace("[FINISH_LONGITUDE]", coordinates.mLongitude == null ? "NULL" : coordinates.mLongitude.toString())
                            .replace("[ATIME]", String.valueOf(coordinates.mATime))
                            .replace("[ISFAKE]", coordinates.mIsFake ? "1" : "0");
                } else {
                    // For card 7 at 50.1, 30.2 this writes card 7 with SyncStatus 9 and rewrites
                    // every unsynced row of cards on the same outlet to 50.1, 30.2, keeping their
                    // own status.
                    return OVERWRITE_NOT_SYNCED_COORDINATES.replace("[OLCardId]", String.valueOf(coordinates.mOlCardId))
                            .replace("[LATITUDE]", coordinates.mLatitude == null ? "NULL" : coordinates.mLatitude.toString())
                            .replace("[LONGITUDE]", coordinates.mLongitude == null ? "NULL" : coordinates.mLongitude.toString())
                            .replace("[ATIME]", String.valueOf(coordinates.mATime))
                            .replace("[ISFAKE]", coordinates.mIsFake ? "1" : "0");
                }
            }

            // Plain finish write: the card's row is updated with SyncStatus 1, and nothing is
            // written when that row is missing.
            if (coordinates.mIsFinish) {
                return REPLACE_FINISH_COORDINATES.replace("[ID]", String.valueOf(coordinates.mOlCardId))
                        .replace("[FINISH_LATITUDE]", coordinates.mLatitude == null ? "NULL" : coordinates.mLatitude.toString())
                        .replace("[FINISH_LONGITUDE]", coordinates.mLongitude == null ? "NULL" : coordinates.mLongitude.toString())
                        .replace("[ATIME]", String.valueOf(coordinates.mATime))
                        .replace("[ISFAKE]", coordinates.mIsFake ? "1" : "0");
            }

            // Plain start write, which also creates the row for a new card.
            return REPLACE_COORDINATES.replace("[ID]", String.valueOf(coordinates.mOlCardId))
                    .replace("[LATITUDE]", coordinates.mLatitude == null ? "NULL" : coordinates.mLatitude.toString())
                    .replace("[LONGITUDE]", coordinates.mLongitude == null ? "NULL" : coordinates.mLongitude.toString())
                    .replace("[ATIME]", String.valueOf(coordinates.mATime))
                    .replace("[ISFAKE]", coordinates.mIsFake ? "1" : "0");
        }

    }

    /**
     * The notifier fires after execSQL returns, and it fires even when the statement matched no
     * row.
     */
    public void execute() {
        MainDbProvider.execSQL(getSqlCommand());
        Notifier.VISIT_COORD.fireEvent();
    }
}
