/*
 * Builds and runs the SQL for an outlet being edited. The outlet is kept as a working copy in
 * tblOutlets_E, next to the stored row in tblOutlets. Each statement is a template whose bracketed
 * markers are filled by String.replace before MainDbProvider runs it. Edits go into the copy
 * through saveOutlet, and finalSaveOutlet later moves the copy into tblOutlets, deletes it and
 * sets the sync fields, so the copy must exist before either call. getOutletEditMode reads the
 * sync status from the copy, or from the stored row when there is no copy, to widen the user's
 * edit flags.
 */
package com.solroren.sw.SWE.outlet_editor.db;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.db.units.SysInfoDlmColumns;
import com.solroren.sw.corelib.units.DbMobileModuleUser;

public class DbOutlet implements SysInfoDlmColumns {

    /**
     * getOutletSql and getEditedOutletSql both use this template and differ only in the table put
     * in place of [TABLE_NAME]. [ID] is written into the text as a number, not bound as a
     * parameter.
     */
    private static final String SQL_GET_OUTLET = "SELECT [PROJECTION] FROM [TABLE_NAME] WHERE Ol_Id=[ID]";
    /**
     * [VALUES] takes a "Column=?, Column=?" list whose placeholders bind by position to the args
     * given to saveOutlet. Because this is an UPDATE, it changes nothing when tblOutlets_E has no
     * row for the id.
     */
    private static final String SQL_SAVE_OUTLET = "UPDATE tblOutlets_E SET [VALUES] WHERE Ol_Id=[ID]";

    /**
     * finalSaveOutlet runs these in array order. SELECT * copies columns by position, so
     * tblOutlets_E must hold its columns in the same order as this column list. The delete comes
     * after the copy so no data is lost. The last UPDATE then works on the copied row: it
     * overrides Dlm and SyncStatus, fills a null OrgStructureID from the first tblMobileModuleUser
     * row, and sets Area_id from the matching tblGeography row, or to 0 when no row matches.
     */
    private static final String[] SQL_FINAL_SAVE = {
            "REPLACE INTO tblOutlets (" +
                    "OL_Id, OLSubType_Id, Area_Id, OLName, OLTradingName, OLDirector, OLAddress, OLDeliveryAddress, " +
                    "OLTelephone, OLFax, OLEmail, OLAccountant, OLAccountantPhone, OLMarkManager, OLMarkManagerPhone, " +
                    "OLPurchManager, OLOpenTime, OLCloseTime, OLBreakTimeFrom, OLBreakTimeTo, OLCode, ZKPO, IPN, VATN, " +
                    "RR, Network_Id, OLSize, OLWHSize, VisitRate_Id, OLStockCoverDays, CashFloW_Id, Dlm, Status, " +
                    "Ol_Code, Proximity, Location, VisitFrequency, BankCode, BankName, BankAddress, Owner_Id, " +
                    "ContractNumber, ContractDate, ParentComp_Id, CreationDate, CPCode, DC_Allow, OLDistributionCentre, " +
                    "OlDistributionShare, DC_Delivery, DC_Payer, LicenseUsage, ContractDateFinish, AT_ID, Cust_Id, " +
                    "DeliveryDelay, OrgstructureId, GeographyId, ExternalFormat_ID, Appartments, KLADR_ID, Block, " +
                    "BlockLetter, HouseLetter, Place, Comment, CloseReason, Category, SaleType, ReturnOrderOnly, " +
                    "VisitCycle, VisitingDay, VisitFrequencyText, NextDayVisitUser1, NextDayVisitUser2, TelesellerCallDate, " +
                    "SyncStatus, SyncSessNo)SELECT * FROM tblOutlets_E WHERE Ol_Id=[ID]",
            "DELETE FROM tblOutlets_E WHERE Ol_Id=[ID]",
            "UPDATE tblOutlets set DLM=julianday('now', 'localtime'), SyncStatus=[STATUS], OrgStructureID=ifnull(OrgStructureID, (select OrgStructureID from tblMobileModuleUser limit 1)), Area_id=ifnull((select GeographyOldId from tblGeography g where g.GeographyId=tblOutlets.GeographyId),0) WHERE Ol_Id=[ID]",
    };

    private static final String OWNER_ID = "Owner_Id";
    private static final String SYNC_STATUS = "SyncStatus";

    public static int getOutletEditMode(long outletId) {
        // Starts from the user's stored permission bits, and this method only ever adds bits to
        // them. Example: permissions 1 on a new outlet give 1 | 2 | 4 = 7.
        int resultFlags = DbMobileModuleUser.getAllowEditOutlet();

        // Sync status of the edited copy, falling back to the stored outlet;
        // a new outlet additionally gets edit flags 2 and 4
        ResultSet.Function<Cursor, Integer> function = (cursor) -> cursor.getInt(cursor.getColumnIndex(SYNC_STATUS));
        Integer tlSyncSts = MainDbProvider.queryFor(
                function, DbOutlet.getEditedOutletSql(outletId, new String[]{OWNER_ID, SYNC_STATUS}));
        if (tlSyncSts == null) {
            tlSyncSts = MainDbProvider.queryFor(
                    function, DbOutlet.getOutletSql(outletId, new String[]{OWNER_ID, SYNC_STATUS}));
        }
        // A null status means neither table has a row for the id, and then the permissions are
        // returned unchanged.
        if (tlSyncSts != null && SyncStatusFlag.isNew(tlSyncSts)) {
            if ((resultFlags & 2) == 0) {
                resultFlags |= 2;
            }
            if ((resultFlags & 4) == 0) {
                resultFlags |= 4;
            }
        }
        return resultFlags;
    }

    static void saveOutlet(long outletId, String sqlValues, Object[] args) {
        String sql = SQL_SAVE_OUTLET.replace("[ID]", String.valueOf(outletId))
                .replace("[VALUES]", sqlValues);
        MainDbProvider.execSQL(sql, args);
    }

    static void finalSaveOutlet(long outletId) {
        String sql = SQL_FINAL_SAVE[0].replace("[ID]", String.valueOf(outletId));
        MainDbProvider.execSQL(sql);
        sql = SQL_FINAL_SAVE[1].replace("[ID]", String.valueOf(outletId));
        MainDbProvider.execSQL(sql);
        // [STATUS] becomes an SQL expression that SyncStatusFlag builds over the SyncStatus
        // column, so the new value is computed inside the UPDATE itself.
        sql = SQL_FINAL_SAVE[2].replace("[STATUS]", SyncStatusFlag.qrySetNotSynced("SyncStatus"))
                .replace("[ID]", String.valueOf(outletId));
        MainDbProvider.execSQL(sql);
    }

    public static String getOutletSql(long outletId, String[] projection) {
        String sqlGetOutlet = SQL_GET_OUTLET;
        sqlGetOutlet = sqlGetOutlet.replace("[ID]", String.valueOf(outletId))
                .replace("[TABLE_NAME]", "tblOutlets")
                .replace("[PROJECTION]", projectionToString(projection));
        return sqlGetOutlet;
    }

    public static String getEditedOutletSql(long outletId, String[] projection) {
        String sqlGetOutlet = SQL_GET_OUTLET;
        sqlGetOutlet = sqlGetOutlet.replace("[ID]", String.valueOf(outletId))
                .replace("[TABLE_NAME]", "tblOutlets_E")
                .replace("[PROJECTION]", projectionToString(projection));
        return sqlGetOutlet;
    }

    /**
     * Joins column names with ", ", so {"Owner_Id", "SyncStatus"} gives "Owner_Id, SyncStatus".
     * The array must hold at least one entry, because the last element is appended outside the
     * loop and an empty array reads index -1 and throws.
     */
    private static String projectionToString(String[] projection) {
        StringBuilder strBldProjection = new StringBuilder();
        for (int i = 0; i < (projection.length - 1); i++) {
            strBldProjection.append(projection[i]).append(", ");
        }
        strBldProjection.append(projection[projection.length - 1]);
        return strBldProjection.toString();
    }
}
