/*
 * Builds and refreshes the spinner list of POS types. The query keeps types that have at least one
 * POS with TechnicalCondition 1 or 2 and IsInvent 1. When a warehouse id is given, it also
 * requires that POS to be located in that warehouse. PosTypesSqlCommand owns the SQL text, so
 * updatePosTypesList can rebuild it in place and requery the same cursor.
 */
package com.solroren.sw.SWE.pos.db.relocation;

import android.text.TextUtils;

import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.Calendar;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbPosTypes {

    private static final String POSW_FILTER = "INNER JOIN tblPOSLocation l ON l.POS_ID = p.POS_Id AND l.POSW_ID = '[POSW_ID]' ";
    /**
     * [POSW_FILTER] is replaced either by the warehouse join or by nothing, and nothing lists
     * types across all warehouses.
     */
    private static final String POS_TYPE_LIST_SQL = "SELECT POSType_Id ColumnId, POSType_Name ColumnName FROM tblPOSTypes WHERE POSType_Id IN (" +
            "SELECT p.POSType_Id FROM tblPOS p [POSW_FILTER] " +
            "WHERE p.TechnicalCondition IN (1, 2) AND p.IsInvent = 1 ) ORDER BY ColumnName";

    public static class PosTypeModel implements SpinnerWidget.ISpinnerWidgetItem {
        @Column(id = true)
        public long id = Calendar.getInstance().getTimeInMillis();
        @Column(name = "ColumnId")
        public int posTypeId;
        @Column(name = "ColumnName")
        public String posTypeName;

        @Override
        public String getValue() {
            return posTypeName;
        }
    }

    public static CursorOrder createPosTypesList(int custId, String posWId) {
        return new CursorOrder(new PosTypesSqlCommand(custId, posWId));
    }

    /**
     * Does nothing unless the cursor was built by createPosTypesList, because only then is its
     * command a PosTypesSqlCommand that can be rewritten.
     */
    public static void updatePosTypesList(CursorOrder src, int custId, String posWId) {
        if (src.getCmdProvider() instanceof PosTypesSqlCommand) {
            ((PosTypesSqlCommand) src.getCmdProvider()).update(custId, posWId);
            DbBase.requery(src);
        }
    }

    private static class PosTypesSqlCommand extends SqlCommand {

        public PosTypesSqlCommand(int custId, String posWId) {
            update(custId, posWId);
        }

        /**
         * A null or empty warehouse id drops the join; otherwise quotes in it are doubled so it
         * stays inside the SQL literal.
         */
        public void update(int custId, String posWId) {
            mSqlCmd = POS_TYPE_LIST_SQL
                    .replace("[CUST_ID]", String.valueOf(custId))
                    .replace("[POSW_FILTER]", !TextUtils.isEmpty(posWId)
                            ? POSW_FILTER.replace("[POSW_ID]", posWId.replace("'", "''")) : "");
        }
    }

}
