/*
 * Loads the reasons offered for POS deinstall and movement requests from tblGlobalLookup, as
 * spinner item lists. Both queries alias LKey and LValue to ColumnId and ColumnName and sort by
 * the display text with the LOCALIZED collation.
 */
package com.solroren.sw.general.pos.requests.db;

import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerDao;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;

import java.util.List;

public class DbPosReasons {
    private static final String POS_REASON_LIST_SQL =
            "SELECT LKey ColumnId, LValue ColumnName" +
                    " FROM tblGlobalLookup" +
                    " WHERE TableName='pos.tblRequestForDeinstall'" +
                    " AND FieldName='Reason'" +
                    " ORDER BY ColumnName COLLATE LOCALIZED";

    /**
     * Differs from the deinstall query only in the TableName it matches.
     */
    private static final String POS_MOVEMENT_REASON_LIST_SQL =
            "SELECT LKey ColumnId, LValue ColumnName" +
                    " FROM tblGlobalLookup" +
                    " WHERE TableName='pos.tblRequestForMovement'" +
                    " AND FieldName='Reason'" +
                    " ORDER BY ColumnName COLLATE LOCALIZED";

    public static List<SpinnerItemModel> createPosDeinstallReasonList() {
        return SpinnerDao.get().getSpinnerItemModels(POS_REASON_LIST_SQL);
    }

    public static List<SpinnerItemModel> createPosMovementReasonList() {
        return SpinnerDao.get().getSpinnerItemModels(POS_MOVEMENT_REASON_LIST_SQL);
    }
}
