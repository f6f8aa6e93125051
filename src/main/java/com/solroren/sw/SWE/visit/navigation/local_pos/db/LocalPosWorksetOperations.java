/*
 * Discards unsaved local POS edits by deleting every row of tblLocalPOSOperations_E.
 */
package com.solroren.sw.SWE.visit.navigation.local_pos.db;

import com.solroren.dbProviders.MainDbProvider;

public class LocalPosWorksetOperations {
    private static final String sCANCEL_WS_QUERY = "DELETE FROM tblLocalPOSOperations_E";

    public static void cancel() {
        MainDbProvider.execSQL(sCANCEL_WS_QUERY);
    }

}
