/*
 * Splits each pending outlet order whose lines come from more than one production group into
 * separate orders, one per group, inside a single database transaction. The product custom field
 * that holds the production group is found first, and the lines of unsynced, unedited orders are
 * loaded into temporary tables. The code then picks the orders that need splitting, keeps the
 * original number for one group of each order and gives fresh numbers to the rest. It rewrites
 * headers with recomputed amount and VAT, copies detail lines under the new numbers and trims each
 * order to its own group's lines. If any stage finds nothing to do, it breaks out before commit,
 * so the transaction rolls back and only the temporary tables are dropped.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.binders.Counters;

/**
 * Stateless helper: all state lives in the temporary tables created and dropped by each split run.
 */
public class DbOrderingSplitter {
    /**
     * Looks up the name of the product custom field whose lower-cased caption matches the fixed
     * caption; without that field, splitting does nothing.
     */
    private static String SQL_FETCH_PRODUCT_CUSTOMFIELD = "SELECT FieldName FROM tblCustomFieldMetaData WHERE TableName LIKE 'tblProductCombine' AND LOWER(FieldCaption) LIKE '\u043f\u0440\u043e\u0438\u0437\u0432\u043e\u0434\u0441\u0442\u0432\u043e' ";
    /**
     * Orders that still need a number: RequiredSplit groups with no mapping yet, plus every row of
     * RequiredSplitNa, which are never pre-mapped.
     */
    private static String SQL_FETCH_UNNUMBERED_ORDERS = "SELECT t.OrderNo,t.Production,t.OlCard_id FROM RequiredSplit t WHERE NOT EXISTS(SELECT OrderNo,Production,OlCard_id FROM AlreadyNumberedOrders WHERE OrderNo=t.OrderNo AND Production=t.Production) UNION ALL SELECT t.OrderNo,t.Production,t.OlCard_id FROM RequiredSplitNa t ";
    /**
     * GROUP BY OrderNo with a bare Production column yields one row per order, so exactly one
     * production group of each order keeps its original number.
     */
    private static String SQL_INSERT_NUMBERED_ORDERS = "INSERT INTO AlreadyNumberedOrders(OrderNo,OrderNoNew,Production,OlCard_id)SELECT OrderNo,OrderNo,Production,OlCard_id FROM RequiredSplit GROUP BY OrderNo ";
    /**
     * Id of the value captioned 'na' in the production field; [FIELD_NAME] must be replaced before
     * running.
     */
    private static String SQL_FETCH_NA_ID = "SELECT ValueId FROM tblCustNumField WHERE TableName = 'tblProductCombine' AND FieldName ='[FIELD_NAME]' AND LOWER(ValueCaption) IN ('na') LIMIT 1";
    /**
     * One row per distinct order and production pair found in the loaded lines.
     */
    private static String SQL_FETCH_SPLITING_ITEMS = "SELECT OrderNo,Production,OlCard_id FROM OrderedProducts GROUP BY OrderNo, Production";
    /**
     * Loads every line of unsynced, unedited orders, with the product's production value. Products
     * without one fall back to the 'ru' value id, and their ProductionName falls back to 'RU'.
     * [CONDITION] is appended after the last WHERE term.
     */
    private static String SQL_INSERT_NEED_SPLIT = "INSERT INTO OrderedProducts (OlCard_id,PricePrecision,OrderNo,PayForm_Id,DLM,Product_id,Product_qty,ProductName,UNIT_ID,UNIT_NAME,HLCode,Production,ProductionName)SELECT oh.OlCard_id,pf.PricePrecision,oh.OrderNo,oh.PayForm_id,julianday('now', 'localtime') AS DLM,ood.Product_id,ood.Product_qty,p.ProductName,u.UNIT_ID,u.UNIT_NAME,pccf.CustomKey,ifnull(pccf.FValue,(SELECT ValueId FROM tblCustNumField WHERE TableName = 'tblProductCombine' AND FieldName ='[FIELD_NAME]' AND LOWER(ValueCaption) IN ('ru'))) AS Production, ifnull(cnf.ValueCaption,'RU') AS ProductionName FROM tblOutletOrderH oh INNER JOIN tblOutletOrderD ood ON oh.OrderNo = ood.OrderNo INNER JOIN tblOutLetCardH och ON och.OlCard_id = oh.OlCard_id INNER JOIN tblPayForms pf ON oh.PayForm_Id = pf.PayForm_id INNER JOIN tblProducts p ON ood.Product_id = p.Product_Id INNER JOIN tblUnits u ON p.Unit_Id = u.UNIT_ID LEFT JOIN tblProductCombineCustomField pccf ON pccf.CustomKey = p.HLCode  AND pccf.FName = '[FIELD_NAME]' LEFT JOIN (SELECT FieldName, TableName, ValueCaption, ValueId FROM tblCustNumField WHERE TableName = 'tblProductCombine' AND FieldName = '[FIELD_NAME]' AND LOWER(ValueCaption) IN ('import','ru', 'na')) cnf ON cnf.ValueId = pccf.FValue WHERE ("+SyncStatusFlag.qryIsNotSynced("och.SyncStatus")+") AND oh.Edit <> 1 [CONDITION];";
    private static String SQL_INSERT_REQ_ORDERS = "INSERT INTO RequiredSplit(OrderNo, Production, OlCard_id) [SPLIT_ITEMS]";
    /**
     * Keeps only orders that have more than one OrderedProducts row with a non-null Production;
     * other orders drop out of RequiredSplit.
     */
    private static String SQL_DELETE_NOT_REQ_ITEMS = "DELETE FROM RequiredSplit WHERE NOT EXISTS(SELECT 1 FROM (SELECT OrderNo,Production FROM OrderedProducts ) WHERE RequiredSplit.OrderNo = OrderNo GROUP BY OrderNo HAVING COUNT(Production) > 1 )";
    /**
     * Rewrites in place, keyed by _id, the OrderNo of every loaded line whose group was given a
     * new number. Lines that kept their number are untouched.
     */
    private static String SQL_UPDATE_ORDER_NO = "REPLACE INTO OrderedProducts(_id,OlCard_id,PricePrecision,OrderNo,PayForm_Id,DLM,Product_id,Product_qty,ProductName,UNIT_ID,UNIT_NAME,HLCode,Production,ProductionName )SELECT op._id,op.OlCard_id,op.PricePrecision,num.OrderNoNew,op.PayForm_Id,op.DLM,op.Product_id,op.Product_qty,op.ProductName,op.UNIT_ID,op.UNIT_NAME,op.HLCode,op.Production,op.ProductionName FROM (SELECT * FROM AlreadyNumberedOrders WHERE OrderNo <> OrderNoNew ) num INNER JOIN OrderedProducts op ON op.OrderNo = num.OrderNo AND op.Production=num.Production WHERE op.Production=num.Production AND op.OrderNo=num.OrderNo";
    /**
     * Builds a header for each mapping, including the one that keeps the original number, so the
     * original order's totals are recomputed too.
     */
    private static String SQL_INSERT_ORDER_HEADERS = "REPLACE INTO tblOutletOrderH([FIELDS])" +
                                                     "SELECT [SELECT_FIELDS] " +
                                                     "FROM AlreadyNumberedOrders num INNER JOIN tblOutletOrderH ooh ON ooh.OrderNo = num.OrderNo" +
                                                     " INNER JOIN tblOutLetCardH och ON och.OlCard_id = ooh.OlCard_id AND ooh.Edit <> 1 " +
                                                     "INNER JOIN NewAmountAndVAT_Sum navat ON num.OrderNoNew = navat.OrderNo " +
                                                     "WHERE ooh.Edit <> 1";
    /**
     * Copies every detail line of the original order under each new number; lines of other groups
     * are removed afterwards.
     */
    private static String SQL_INSERT_ORDER_DETAILS = "INSERT INTO tblOutletOrderD([FIELDS])" +
                                                     "SELECT [SELECT_FIELDS] FROM(SELECT DISTINCT OrderNoNew,OrderNo FROM AlreadyNumberedOrders WHERE OrderNoNew <> OrderNo ) num INNER JOIN tblOutletOrderD od " +
                                                     "ON od.OrderNo = num.OrderNo ";

    /**
     * The unit price is BasePrice when the line has no discount, else BasePrice multiplied by
     * Discount. Lines are matched through the already renumbered OrderedProducts rows.
     */
    private static String SQL_INSERT_NEW_VAT_AMOUNT = "INSERT INTO NewAmountAndVAT(OrderNo,PricePrecision,PriceVATDiscount,Product_qty,VAT)" +
                                                      "SELECT ano.OrderNoNew,op.PricePrecision,CASE WHEN ood.Discount = 0.00 OR ood.Discount IS NULL THEN ood.BasePrice ELSE ood.BasePrice*ood.Discount END AS PriceVATDiscount," +
                                                      "ood.Product_Qty,ood.VAT FROM OrderedProducts op INNER JOIN AlreadyNumberedOrders ano ON ano.OrderNoNew=op.OrderNo AND ano.Production=op.Production " +
                                                      "INNER JOIN tblOutletOrderD ood ON ood.OrderNo=ano.OrderNo AND op.Product_id=ood.Product_id ";
    /**
     * Per new order: amount is SUM(qty*price) and VAT is SUM(qty*price*VAT/100), both rounded to
     * PricePrecision. For example, qty 2, price 10 and VAT 20 give amount 20 and VAT 4.
     */
    private static String SQL_INSERT_VAT_SUM = "INSERT INTO NewAmountAndVAT_Sum(OrderNo,OLOrderAmount,VAT_Sum)"+
                                               "SELECT OrderNo,ROUND(SUM(Product_Qty*PriceVATDiscount), PricePrecision) AS OLOrderAmount,ROUND(SUM(Product_Qty*PriceVATDiscount*(VAT/100)), PricePrecision) AS VAT_Sum " +
                                               "FROM NewAmountAndVAT GROUP BY OrderNo";

    /**
     * Deletes, from every order in the mapping, detail lines whose product is not among that
     * order's loaded lines, so each order ends up with only its own group.
     */
    private static String SQL_CLEAN_ORDER_DETAILS = "DELETE FROM tblOutletOrderD WHERE OrderNo IN(" +
                                                        "SELECT OrderNoNew FROM AlreadyNumberedOrders" +
                                                    ") AND NOT EXISTS(SELECT 1 FROM OrderedProducts op WHERE tblOutletOrderD.OrderNo = op.OrderNo AND op.Product_id = tblOutletOrderD.Product_Id)";
    /**
     * Moves out the 'na' group of an order whenever the same order and outlet card also has
     * another group. Those lines then always get a new number and never keep the original one.
     */
    private static String SQL_FETCH_NA_PRODUCTS = "REPLACE INTO RequiredSplitNa(OrderNo,Production,OlCard_id)" +
                                                  "SELECT OrderNo,Production,OlCard_id FROM (SELECT reqSplit.OrderNo,reqSplit.Production,reqSplit.OlCard_id," +
                                                  "(SELECT COUNT(Production) FROM RequiredSplit WHERE Production <> reqSplit.Production AND OlCard_id = reqSplit.OlCard_id AND OrderNo=reqSplit.OrderNo) total " +
                                                  "FROM RequiredSplit reqSplit WHERE total > 0) WHERE Production=[ID_NA]";
    private static String SQL_CLEAN_REQ_SPLIT = "DELETE FROM RequiredSplit WHERE EXISTS(SELECT 1 FROM RequiredSplitNa WHERE OrderNo=RequiredSplit.OrderNo AND Production=RequiredSplit.Production AND OlCard_id=RequiredSplit.OlCard_id)";
    /**
     * Marks the outlet cards of all loaded orders with the not-committed sync status, skipping
     * edited cards.
     */
    private static String SQL_LOCK_CTX_VISITS = "UPDATE tblOutletCardH SET SyncStatus="+SyncStatusFlag.qrySetNotCommited("SyncStatus")+" WHERE OLCard_id IN(SELECT DISTINCT OlCard_id FROM OrderedProducts ) AND Edit <> 1";
    /**
     * Created at the start of each run inside the transaction and dropped in the finally block, so
     * no state carries over between runs.
     */
    private static String[] TMP_TABLES = {
                            "CREATE TEMPORARY TABLE OrderedProducts (_id INTEGER PRIMARY KEY AUTOINCREMENT,OlCard_id BIGINT,PricePrecision TINYINT,OrderNo BIGINT,PayForm_Id INT,DLM DATETIME,Product_id INT,Product_qty FLOAT,ProductName VARCHAR(150),UNIT_ID INT,UNIT_NAME VARCHAR(5),HLCode VARCHAR(20),Production VARCHAR(255),ProductionName VARCHAR(50) );",
                            "CREATE TEMPORARY TABLE RequiredSplit (OrderNo BIGINT,Production VARCHAR(255),OlCard_id BIGINT);",
                            "CREATE TEMPORARY TABLE RequiredSplitNa (OrderNo BIGINT,Production VARCHAR(255),OlCard_id BIGINT);",
                            "CREATE TEMPORARY TABLE AlreadyNumberedOrders (_id INTEGER PRIMARY KEY AUTOINCREMENT,OrderNo BIGINT,OrderNoNew BIGINT,Production VARCHAR(255),OlCard_id BIGINT)",
                            "CREATE TEMPORARY TABLE NewAmountAndVAT (OrderNo BIGINT,PricePrecision INT,PriceVATDiscount FLOAT,Product_qty FLOAT,VAT FLOAT,Discount FLOAT);",
                            "CREATE TEMPORARY TABLE NewAmountAndVAT_Sum (OrderNo BIGINT,OLOrderAmount FLOAT,VAT_Sum FLOAT);"
                          };
    private static String[] TMP_DROP_TABLE = {
                                "DROP TABLE IF EXISTS OrderedProducts;",
                                "DROP TABLE IF EXISTS RequiredSplit;",
                                "DROP TABLE IF EXISTS RequiredSplitNa;",
                                "DROP TABLE IF EXISTS AlreadyNumberedOrders;",
                                "DROP TABLE IF EXISTS NewAmountAndVAT;",
                                "DROP TABLE IF EXISTS NewAmountAndVAT_Sum;"
                            };

    /**
     * True only when the preference row with this id has PrefValue 1; the query yields 0
     * otherwise.
     */
    public static boolean isEnableSplitting() {
        return MainDbProvider.queryForInt("SELECT 1 FROM tblPreferences WHERE Pref_Id = 454 AND PrefValue=1;") != 0;
    }

    /**
     * The condition is pasted verbatim after the last WHERE term of the line-loading query, so it
     * must be empty or start with a connective such as AND.
     */
    public static void splitBeforeXmlUnload(String condition, boolean skipCoutner) {
        if (!MainDbProvider.isOpened())
            return;
        if (!isEnableSplitting())
            return;

        splitOrders(false, false, condition);
    }

    /**
     * Processes every unsynced, unedited order and then marks their outlet cards.
     */
    public static void splitBeforeSync() {
        splitOrders(false, true, "");
    }

    /**
     * The body runs in a do-while(false) so each break skips the commit. Only reaching the end
     * with allowContinueSplitting false marks the transaction successful.
     */
    private static void splitOrders(boolean allowContinueSplitting, boolean lockVisits, String olVisitsIds) {
        if (!MainDbProvider.isOpened())
            return;
        if (!isEnableSplitting())
            return;

        MainDbProvider.beginTransaction();
        try {
            do {
                prepareEnv();
                StringBuilder fields = new StringBuilder();
                StringBuilder selectFields = new StringBuilder();
                StringBuilder detailsOrderFields = new StringBuilder();
                StringBuilder detailsOrderSelectFields = new StringBuilder();

                String fieldName = MainDbProvider.queryForString(SQL_FETCH_PRODUCT_CUSTOMFIELD);
                if(fieldName == null)
                    break;

                int naId = MainDbProvider.queryForInt(SQL_FETCH_NA_ID.replace("[FIELD_NAME]", fieldName));

                MainDbProvider.execSQL(SQL_INSERT_NEED_SPLIT.replace("[FIELD_NAME]", fieldName).replace("[CONDITION]", olVisitsIds));

                try (Cursor cursor = MainDbProvider.query("PRAGMA table_info(tblOutletOrderH)")) {
                    while (cursor.moveToNext()) {
                        String colName = cursor.getString(1);
                        fields.append(colName);

                        if ("OrderNo".equals(colName)) {
                            selectFields.append("num.OrderNoNew");
                        } else if ("OLOrderAmount".equals(colName)){
                            // Applies the header's percentage discount to the recomputed amount.
                            // For example, amount 20 with Discount 10 gives 20 - 2 = 18, rounded
                            // to 2 decimals.
                            selectFields.append("CASE WHEN ooh.Discount = 0.0 THEN navat.OLOrderAmount ELSE ROUND(navat.OLOrderAmount - (navat.OLOrderAmount * (ooh.Discount / 100.0)), 2) END OLOrderAmount");
                        } else if ("VAT_Sum".equals(colName)){
                            selectFields.append("CASE WHEN ooh.Discount = 0.0 THEN navat.VAT_Sum ELSE ROUND(navat.VAT_Sum - (navat.VAT_Sum * (ooh.Discount / 100.0)), 2) END VAT_Sum");
                        } else {
                            selectFields.append("ooh." + colName);
                        }
                        if (!cursor.isLast()) {
                            fields.append(",");
                            selectFields.append(",");
                        }
                    }
                }

                try (Cursor cursor = MainDbProvider.query("PRAGMA table_info(tblOutletOrderD)")) {
                    while (cursor.moveToNext()) {
                        String colName = cursor.getString(1);
                        detailsOrderFields.append(colName);

                        if ("OrderNo".equals(colName)) {
                            detailsOrderSelectFields.append("num.OrderNoNew");
                        } else {
                            detailsOrderSelectFields.append("od." + colName);
                        }
                        if (!cursor.isLast()) {
                            detailsOrderFields.append(",");
                            detailsOrderSelectFields.append(",");
                        }
                    }
                }

                // These four steps must run in this order: collect groups, drop single-group
                // orders, move out 'na' groups, then remove those from RequiredSplit.
                MainDbProvider.execSQL(SQL_INSERT_REQ_ORDERS.replace("[SPLIT_ITEMS]", SQL_FETCH_SPLITING_ITEMS));
                MainDbProvider.execSQL(SQL_DELETE_NOT_REQ_ITEMS);
                MainDbProvider.execSQL(SQL_FETCH_NA_PRODUCTS.replace("[ID_NA]", String.valueOf(naId)));
                MainDbProvider.execSQL(SQL_CLEAN_REQ_SPLIT);
                int requred = MainDbProvider.queryForInt("SELECT COUNT(*) FROM RequiredSplit");
                if(requred == 0)
                    break;
                // Must precede the unnumbered fetch, whose NOT EXISTS relies on these kept-number
                // rows.
                MainDbProvider.execSQL(SQL_INSERT_NUMBERED_ORDERS);
                try (Cursor cursor = MainDbProvider.query(SQL_FETCH_UNNUMBERED_ORDERS)) {
                    if (cursor.moveToFirst()) {
                        // New numbers are consecutive from the counter's value: three unnumbered
                        // rows with counter 500 get 500, 501 and 502.
                        long newOrderNo = Counters.getNewOrderNo();
                        do {
                            long oldOrderNo = cursor.getLong(0);
                            String prod = cursor.getString(1);
                            long olCardId = cursor.getLong(2);
                            MainDbProvider.execSQL("REPLACE INTO AlreadyNumberedOrders(OrderNo,OrderNoNew,Production,OlCard_id)values(?,?,?,?)",
                                    new Object[]{oldOrderNo, newOrderNo, prod, olCardId});
                            if (!cursor.isLast())
                                newOrderNo++;
                        } while (cursor.moveToNext());
                    } else {
                        // Nothing left to renumber, so the loop exits without commit.
                        break;
                    }
                }

                // The renumbering must happen before the VAT step, which joins OrderedProducts on
                // the new number.
                MainDbProvider.execSQL(SQL_UPDATE_ORDER_NO);
                MainDbProvider.execSQL(SQL_INSERT_NEW_VAT_AMOUNT);
                MainDbProvider.execSQL(SQL_INSERT_VAT_SUM);
                MainDbProvider.execSQL(SQL_INSERT_ORDER_HEADERS.replace("[FIELDS]", fields.toString()).replace("[SELECT_FIELDS]", selectFields.toString()));
                MainDbProvider.execSQL(SQL_INSERT_ORDER_DETAILS.replace("[FIELDS]", detailsOrderFields.toString()).replace("[SELECT_FIELDS]", detailsOrderSelectFields.toString()));
                MainDbProvider.execSQL(SQL_CLEAN_ORDER_DETAILS);

                Counters.getNewOrderNo();
                if (lockVisits)
                    MainDbProvider.execSQL(SQL_LOCK_CTX_VISITS);
                if (!allowContinueSplitting) {
                    MainDbProvider.setTransactionSuccessful();
                }
            } while (false);
        } finally {
            // Temporary tables are dropped before the transaction ends, whether it commits or
            // rolls back.
            cleanUpEnv();
            MainDbProvider.endTransaction();
        }
    }

    private static void prepareEnv(){
        MainDbProvider.execBlock(TMP_TABLES);
    }

    private static void cleanUpEnv(){
        MainDbProvider.execBlock(TMP_DROP_TABLE);
    }

}
