/*
 * Builds and runs a lookup for one order that returns its type, pay form, responsible person,
 * operation and joined denial names as a single row. A '-' stands in for any of the last three
 * that is missing. The public column constants name the result aliases, so callers can read the
 * cursor by column name.
 */
package com.solroren.sw.SWE.visit.journal.db;

import android.database.Cursor;

import com.solroren.sw.core.db.collection.DbBase;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

@Deprecated
public class DbJournalDetails {
    public static final String ID = "_ID";
    public static final String OPERATION_NAME = "OperationName";
    public static final String DENIAL_NAME = "DenialName";
    public static final String RESPONSIBLE_PERSON = "ResponsiblePerson";
    public static final String ORDER_TYPE_NAME = "OrderTypeName";
    public static final String PAY_FORM_NAME = "PayFormName";

    /**
     * The [OrderNo] token appears twice, once in the denial subquery and once in the outer WHERE.
     * The LEFT JOIN keeps the row when the order has no operation, and ifnull turns that missing
     * name into '-'.
     */
    private static final String sQueryDetails =
            "SELECT ot.OrderType " + ID + ", ot.OrderTypeName " + ORDER_TYPE_NAME
                    + ", pf.PayFormName " + PAY_FORM_NAME
                    + ", ifnull(ooh.ResponsiblePerson, '-') " + RESPONSIBLE_PERSON
                    + ", ifnull(op.Operation_Name, '-') " + OPERATION_NAME
                    + ", ifnull( " +
                    "( SELECT group_concat(d.DenialName, ',') DenialName" +
                    " FROM   tblOutletOrderHDenial oohd, tblDenials d" +
                    " WHERE  oohd.OrderNo = [OrderNo] AND oohd.Denial_id = d.Denial_id ORDER BY d.DenialName COLLATE LOCALIZED" +
                    " ), '-' " +
                    ") " + DENIAL_NAME +
                    " FROM   tblOutletOrderH ooh, tblPayForms pf, tblOrderTypes ot LEFT JOIN tblOperations op ON  ooh.Operation_Id = op.Operation_Id" +
                    " WHERE  ooh.PayForm_Id = pf.PayForm_Id AND pf.OrderType = ot.OrderType" +
                    " AND ooh.OrderNo = [OrderNo]";

    /**
     * Request data for the order details.
     * @param orderNo Number of the order
     * @return cursor
     */
    public static Cursor getOrderDetailsCursor(long orderNo) {
        // String.replace swaps every occurrence, so orderNo 42 fills both tokens with 42.
        SqlCommand command = new SqlCommand(sQueryDetails.replace("[OrderNo]", String.valueOf(orderNo)));
        CursorOrder details = new CursorOrder(command);
        return DbBase.open(details);
    }
}
