/*
 * Builds and runs the query for POS type choices in a spinner, optionally limited to one POS
 * warehouse. PosTypesSqlCommand keeps the built SQL, so a caller can switch warehouses with update
 * and then reload with getItems without creating a new command.
 */
package com.solroren.sw.general.pos.requests.db;

import android.text.TextUtils;

import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerDao;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;

import java.util.List;

public class DbPosTypes {

    private static final String POSW_FILTER =
            "INNER JOIN tblPOSLocation l ON l.POS_ID = p.POS_Id AND l.POSW_ID = '[POSW_ID]' ";

    /**
     * Lists the types used by at least one POS with IsInvent=1 and TechnicalCondition 1 or 2. The
     * condition check is dropped when preference row 668 is '1'.
     */
    private static final String POS_TYPE_LIST_SQL =
            "SELECT POSType_Id ColumnId, POSType_Name ColumnName " +
                    "FROM tblPOSTypes " +
                    "WHERE POSType_Id IN(" +
                    "SELECT p.POSType_Id " +
                    "FROM tblPOS p " +
                    "[POSW_FILTER] " +
                    "WHERE p.IsInvent=1 " +
                    "AND (p.TechnicalCondition IN (1,2) OR EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_Id=668 AND PrefValue='1'))" +
                    ") " +
                    "ORDER BY ColumnName";

    public static class PosTypesSqlCommand {
        private String mSqlCmd;

        private PosTypesSqlCommand(String posWarehouseId) {
            update(posWarehouseId);
        }

        public List<SpinnerItemModel> getItems() {
            return SpinnerDao.get().getSpinnerItemModels(mSqlCmd);
        }

        /**
         * A null or empty id removes the filter, so types from all warehouses are listed.
         * Otherwise, for example, W1 becomes l.POSW_ID = 'W1', with any quotes doubled.
         */
        public void update(String posWarehouseId) {
            mSqlCmd = POS_TYPE_LIST_SQL
                    .replace("[POSW_FILTER]",
                            !TextUtils.isEmpty(posWarehouseId)
                                    ? POSW_FILTER.replace("[POSW_ID]", posWarehouseId.replace("'", "''")) : "");
        }
    }


    /**
     * Command for List<SpinnerItemModel>
     */

    public static PosTypesSqlCommand createPosTypesList(String posWarehouseId) { //SELECT FOR TYPE_POS
        return new PosTypesSqlCommand(posWarehouseId);
    }
}
