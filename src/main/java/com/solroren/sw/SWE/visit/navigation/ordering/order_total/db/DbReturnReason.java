/*
 * Supplies the return-reason choices for a spinner and writes the chosen reason onto the edited
 * line of a product in an order.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order_total.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.SimpleSpinnerLongDao;
import com.solroren.sw.SWE.visit.document_pref.adapters.SimpleSpinnerAdapter;

import java.util.List;

public class DbReturnReason {

    /**
     * The leading NULL row with an empty name gives the picker a blank first choice; each real
     * name gets three trailing spaces and reasons come in ReasonId order.
     */
    private static final String SQL_GET_RETURN_REASONS = "" +
            "SELECT null ID, '' Name UNION ALL " +
            "SELECT ID, Name " +
            "FROM " +
            "(SELECT ReasonId ID, ReasonName || '   ' Name " +
            "FROM tblReasonOfReturningProduct ORDER BY ReasonId )";

    private static final String SQL_SET_RETURN_REASON = "" +
            "UPDATE tblOutletOrderD SET " +
            "ReturnReasonId=[RETURN_REASON_ID] " +
            "WHERE Product_Id=[PRODUCT_ID] AND OrderNo=[ORDER_NO] AND Edit!=0";

    /**
     * Each row is mapped into a SimpleSpinnerModelLong through its constructor.
     */
    public static List<SimpleSpinnerAdapter.SimpleSpinnerModelLong> getReturnReasonList() {
	return SimpleSpinnerLongDao.get().getSimpleSpinnerList(SQL_GET_RETURN_REASONS).asList(SimpleSpinnerAdapter.SimpleSpinnerModelLong::new);
    }

    /**
     * A returnReasonId of 0 is written as NULL, which clears the reason, and only rows with
     * Edit!=0 are updated.
     */
    public static void saveReturnReason(long orderNo, int productId, int returnReasonId) {
        String sql = SQL_SET_RETURN_REASON
                .replace("[ORDER_NO]", Long.toString(orderNo))
                .replace("[PRODUCT_ID]", Integer.toString(productId))
                .replace("[RETURN_REASON_ID]", returnReasonId == 0 ? "NULL" : Integer.toString(returnReasonId));
        MainDbProvider.execSQL(sql);
    }
}
