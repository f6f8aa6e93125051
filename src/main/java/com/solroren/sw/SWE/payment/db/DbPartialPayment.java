/*
 * Keeps a per-session product list for partial payment in the temporary table
 * tmpPartialPaymentDetails: init rebuilds and fills it, update changes one product's quantity, and
 * the readers return single rows, the full list, a count or rounded totals. Both init and update
 * fire Notifier.tmpPartialPaymentDetails so observers can reload. The search path wraps an SQlCmd
 * in a CursorOrder; search() rewrites that command's SQL, and the order reads the new text the
 * next time it asks for its command.
 */
package com.solroren.sw.SWE.payment.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SWE.payment.PartialPaymentsDao;
import com.solroren.dbProviders.mainDb.SWE.payment.PartialPaymentsModel;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.SWE.payment.PaymentType;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbPartialPayment {

    /**
     * Product_Id is the primary key, so fill SQL that inserts the same product twice fails inside
     * init's transaction.
     */
    private static final String SQL_CREATE_TEMP_TABLE = "CREATE TABLE IF NOT EXISTS tmpPartialPaymentDetails (Product_Id int CONSTRAINT PK_tmpPartialPaymentDetails PRIMARY KEY NOT NULL, ProductName, BasePrice real, Price real, Product_qty real, Ordered int, VAT real, Discount real);";
    private static final String SQL_UDPATE_QUERY = "UPDATE tmpPartialPaymentDetails SET Product_qty = [PRODUCT_QTY] WHERE Product_Id = [PRODUCT_ID]";
    private static final String SQL_DROP_TEMP_TABLE = "DROP TABLE IF EXISTS tmpPartialPaymentDetails";
    private static final String SQL_SELECT_QUERY = "SELECT Product_Id, ProductName, Price, Product_qty, Ordered FROM tmpPartialPaymentDetails [search_clouse]";

    /**
     * Rounds the total to two decimals by scaling, adding 0.5 and truncating to an integer: a sum
     * of 12.346 gives 1234.6 + 0.5 = 1235.1, then 1235, then 12.35. [COUNT] picks which quantity
     * column multiplies Price.
     */
    private static final String SQL_GET_AMOUNT = "SELECT CAST (CAST(SUM(Price  * [COUNT] )* 100 + 0.5 AS integer) AS float) / 100 FROM tmpPartialPaymentDetails ";

    private DbPartialPayment() {

    }

    /**
     * Drop, create and fill run in one transaction, so fillSql always meets an empty, freshly
     * created table and readers never see a half-built list. fillSql is run as given and must
     * target tmpPartialPaymentDetails.
     */
    public static void init(String fillSql) {
        MainDbProvider.runInTransaction(() -> {
            MainDbProvider.execBlock(new String[]{SQL_DROP_TEMP_TABLE,
                    SQL_CREATE_TEMP_TABLE,
                    fillSql});

            Notifier.tmpPartialPaymentDetails.fireEvent();

        });

    }

    public static SQlCmd createProductList() {
        return new SQlCmd();
    }

    /**
     * When position is outside the rows, the model is returned with its default field values
     * rather than null.
     */
    public static PartialPaymentsModel get(int position) {
        PartialPaymentsModel model;
        try (Cursor c = MainDbProvider.query("SELECT Product_Id, Price, Product_qty, Ordered FROM tmpPartialPaymentDetails")) {
            model = new PartialPaymentsModel();
            // A new cursor sits before the first row, and move is relative, so an offset of
            // position + 1 lands on row position (0-based).
            if (c.move(position + 1)) {
                model.productId = c.getInt(0);
                model.price = c.getDouble(1);
                model.quantity = c.getInt(2);
                model.ordered = c.getInt(3);
            }
        }
        return model;
    }

    public static int count() {
        return MainDbProvider.queryForInt("SELECT count(*) FROM tmpPartialPaymentDetails");
    }

    public static double getPartialAmount() {
        String query = SQL_GET_AMOUNT.replace("[COUNT]", "Product_qty");
        return MainDbProvider.queryForDouble(query);
    }

    public static double getOrderedAmount() {
        String query = SQL_GET_AMOUNT.replace("[COUNT]", "Ordered");
        return MainDbProvider.queryForDouble(query);
    }

    /**
     * FULL totals by the Ordered quantity and PARTIAL by the editable Product_qty; any other type,
     * null included, throws.
     */
    public static double getAmount(PaymentType paymentType) {
        if (paymentType == PaymentType.FULL)
            return getOrderedAmount();
        else if (paymentType == PaymentType.PARTIAL)
            return getPartialAmount();

        throw new IllegalArgumentException("Wrong payment type");
    }

    public static void update(int productId, String quantity) {
        String query = SQL_UDPATE_QUERY.replace("[PRODUCT_ID]", String.valueOf(productId))
                                       .replace("[PRODUCT_QTY]", "'" + Utils.fixField(quantity) + "'");
        MainDbProvider.execSQL(query);
        // Fired after the write so listeners re-query and see the new quantity and totals.
        Notifier.tmpPartialPaymentDetails.fireEvent();
    }

    public static ArrayList<PartialPaymentsModel> getPaymentsList() {
        ArrayList<PartialPaymentsModel> resultList = new ArrayList<>();

        try (Cursor cursor = MainDbProvider.query(SQL_SELECT_QUERY)) {

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PartialPaymentsModel partialPaymentsModel = new PartialPaymentsModel();

                    partialPaymentsModel.productId = cursor.getInt(0);
                    partialPaymentsModel.productName = cursor.getString(1);
                    partialPaymentsModel.price = cursor.getDouble(2);
                    partialPaymentsModel.quantity = cursor.getInt(3);
                    partialPaymentsModel.ordered = cursor.getInt(4);

                    resultList.add(partialPaymentsModel);
                } while (cursor.moveToNext());
            }
        }
        return resultList;
    }

    /** A row of the product list read through a cursor (PartialPaymentActivityOld). */
    public static class ProductRowModel {
        @Column(id = true, name = "Product_Id")
        public int productId;
        @Column(name = "ProductName")
        public String productName;
        @Column(name = "Price")
        public double price;
        @Column(name = "Product_qty")
        public int quantity;
        @Column(name = "Ordered")
        public int ordered;
    }

    /** The product list of SQlCmd as a cursor order; search() refilters it, a requery reads it. */
    public static CursorOrder createProductListOrder() {
        return new CursorOrder(new ProductListOrderCmd());
    }

    /**
     * The order must come from createProductListOrder, otherwise the cast throws
     * ClassCastException; nothing is re-queried here.
     */
    public static void search(CursorOrder order, String searchText) {
        ((ProductListOrderCmd) order.getCmdProvider()).mCmd.update(searchText);
    }

    /**
     * Delegates on every call instead of copying the SQL once, so a later mCmd.update is visible
     * to the owning CursorOrder.
     */
    private static class ProductListOrderCmd extends SqlCommand {
        final SQlCmd mCmd = new SQlCmd();

        @Override
        public String getSqlCommand() {
            return mCmd.getSqlCommand();
        }
    }

    public static class SQlCmd extends SqlCmd {

        public SQlCmd() {
            mSqlCmd = SQL_SELECT_QUERY;
        }

        public List<PartialPaymentsModel> getItems() {
            return PartialPaymentsDao.get().getPartialPaymentsList(mSqlCmd);
        }

        public void update(String searchText) {
            // Always starts from SQL_SELECT_QUERY, so each search replaces the previous filter
            // instead of adding to it; 1=1 matches every row, leaving the filter to whatever
            // genSearchStr appends.
            mSqlCmd = SQL_SELECT_QUERY.replace("[search_clouse]",
                    "WHERE 1=1 " + Utils.genSearchStr(new String[]{"ProductName"}, searchText));
        }
    }
}
