/*
 * Records an outlet contract's visit history in tblOutletLifeLine: the first visit's card and
 * date, and the latest visit taken from the outlet card with Edit=1.
 */
package com.solroren.sw.SWE.db.units.Outlets;

import android.provider.BaseColumns;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.db.units.SysInfoDlmColumns;
import com.solroren.sw.SWE.db.units.SysInfoStatusColumns;

public class DbOutletLifeLine implements BaseColumns, SysInfoDlmColumns, SysInfoStatusColumns {

    private static final String TAG = "DbOutletLifeLine";
    /**
     * The inner select aggregates with max(0), so it yields one row even when no life-line row
     * matches. IFNULL then falls back to the edited card's id and date as start values.
     * StartVisitOk is 1 for an existing row and 0 for a new one, because (x&0)+1 gives 1 unless x
     * is NULL. Every write sets Status 2 and Edit 0.
     */
    private static final String sReplace = "REPLACE INTO tblOutletLifeLine (OlContractId,StartVisitOLCard_Id,StartVisitDate,LastVisitOLCard_Id,LastVisitDate," +
            "StartVisitOk,Dlm,Status,Edit)" +
            "SELECT [OlContractId],StartVisitOLCard_Id,StartVisitDate,(SELECT OlCard_Id FROM tblOutletCardH WHERE Edit=1)LastVisitOLCard_Id," +
            "(SELECT OlCardDate FROM tblOutletCardH WHERE Edit=1)LastVisitDate,StartVisitOk,julianday('now','localtime'),2,0 FROM " +
            "(SELECT IFNULL(StartVisitOLCard_Id,(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1)) AS StartVisitOLCard_Id," +
            "IFNULL(StartVisitDate, (SELECT OlCardDate FROM tblOutletCardH WHERE Edit=1)) AS StartVisitDate," +
            "IFNULL((StartVisitOk&0)+1,0) AS StartVisitOk," +
            "max(0) FROM tblOutletLifeLine WHERE OlContractId=[OlContractId] AND StartVisitOLCard_Id=[StartVisitOLCard_Id])";
    private DbOutletLifeLine() {
    }

    /**
     * Both ids are inserted as number literals; olCotrId fills both the inserted OlContractId and
     * the lookup.
     */
    public static void saveOutletLifeLine(long olCotrId, long startOlCardId) {
        MainDbProvider.execSQL(sReplace
                        .replace("[OlContractId]", String.valueOf(olCotrId))
                        .replace("[StartVisitOLCard_Id]", String.valueOf(startOlCardId)));
    }

}
