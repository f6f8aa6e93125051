/*
 * Supplies one SQL statement that returns a single ForceSyncMode value. The value is the
 * configured enforce mode when unsynced non-draft visit cards reach the configured limit, or when
 * the sync timeout has passed since the last sync; otherwise it is 0.
 */
package com.solroren.sw.SWE.force_synchronization.db;

import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;

public class ForceSynchronizationSC extends SqlCmd {

    /**
     * nullif turns a limit of 0, or a timeout of '0', into NULL, which makes that comparison NULL
     * so its WHEN branch is skipped; zero therefore disables that trigger. With no recorded last
     * sync, the 1900 default makes any set timeout count as passed. Example: a limit of 5 with 5
     * unsynced cards returns enforceMode.
     */
    private static final String sSqlCmd =
            "SELECT CASE WHEN notSyncedVisitCount >= notSyncedVisitLimit THEN enforceMode " +
                    "WHEN julianday(lastSync,'+'||syncTimeout||' minutes') <= julianday('now','localtime') THEN enforceMode " +
                    "ELSE 0 END ForceSyncMode " +
                    "FROM (SELECT (SELECT count(*) FROM tblOutletCardH WHERE Draft=0 AND (" + SyncStatusFlag.qryIsNotSynced("SyncStatus") + " OR version=newversion())) notSyncedVisitCount," +
                        "nullif((SELECT cast(Value AS integer) FROM tblMobileModuleUserOptions WHERE Code='MandatorySyncAfterVisits'), 0) notSyncedVisitLimit," +
                        "nullif((SELECT Value FROM tblMobileModuleUserOptions WHERE Code='MandatorySyncTimeInterval'), '0') syncTimeout," +
                        "ifnull((SELECT cast(Value AS integer) FROM tblMobileModuleUserOptions WHERE Code='ForceSyncType'), 0) enforceMode," +
                        "ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_id=-661), '1900-01-01 00:00:00') lastSync)";

    @Override
    public String getSqlCommand() {
        return sSqlCmd;
    }
}
