/*
 * Loads the POS warehouses linked to a customer as spinner items, each with its id and short name,
 * sorted by name.
 */
package com.solroren.sw.general.pos.requests.db;

import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerDao;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;

import java.util.List;

public class DbPosWarehouses {

    private static final String POS_WAREHOUSE_LIST_SQL =
            "SELECT w.POSW_ID ColumnId, w.ShortName ColumnName " +
                    "FROM tblPOSWarehouses w " +
                    "INNER JOIN tblPOSWarehouseByCustomer wc ON w.POSW_ID=wc.POSW_ID AND wc.Cust_Id=[Cust_Id] " +
                    "ORDER BY ColumnName ";

    /**
     * The customer id is an int and is inserted unquoted. A customer with no warehouse links makes
     * the query return no rows.
     */
    public static List<SpinnerItemModel> createPosWarehouseList(int currentCustId) { //SELECT FOR POS_WAREHouse
        return SpinnerDao.get().getSpinnerItemModels(POS_WAREHOUSE_LIST_SQL.replace("[Cust_Id]", String.valueOf(currentCustId)));
    }
}
