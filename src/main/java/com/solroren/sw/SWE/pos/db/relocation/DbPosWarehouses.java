/*
 * Lists the POS warehouses linked to a customer as spinner items, each showing its short name, in
 * short-name order.
 */
package com.solroren.sw.SWE.pos.db.relocation;

import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.Calendar;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbPosWarehouses {

    private static final String POS_WAREHOUSE_LIST_SQL = "SELECT w.POSW_ID ColumnId, w.ShortName ColumnName " +
            "FROM tblPOSWarehouses w " +
            "INNER JOIN tblPOSWarehouseByCustomer wc ON w.POSW_ID=wc.POSW_ID AND wc.Cust_Id=[Cust_Id] " +
            "ORDER BY ColumnName ";

    public static class PosWarehouseModel implements SpinnerWidget.ISpinnerWidgetItem {
        @Column(id = true)
        public long id = Calendar.getInstance().getTimeInMillis();
        @Column(name = "ColumnId")
        public String posWId;
        @Column(name = "ColumnName")
        public String shortName;

        @Override
        public String getValue() {
            return shortName;
        }
    }

    /**
     * The customer id goes into the join condition as a decimal number; a customer with no
     * tblPOSWarehouseByCustomer rows yields an empty list.
     */
    public static CursorOrder createPosWarehouseList(int cust_Id) {
        return new CursorOrder(new SqlCommand(POS_WAREHOUSE_LIST_SQL
                .replace("[Cust_Id]", String.valueOf(cust_Id))));
    }
}
