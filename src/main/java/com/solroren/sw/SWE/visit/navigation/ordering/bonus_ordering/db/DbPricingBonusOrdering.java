/*
 * Builds and runs the SQL behind the outlet bonus list, and manages a working copy of per-outlet
 * bonus quantities kept in tblOutletBonuses_E next to the stored rows in tblOutletBonuses. The
 * list query prefers the working-copy ordered quantity over the stored one. Edits land in the
 * working copy through updateBonusOrderedItem. saveWorkingSet merges them back and clears the
 * copy, while deleteWorkingSet discards them. The methods that execute writes fire the matching
 * Notifier events afterwards. The *Queries methods return the same statements unexecuted and fire
 * nothing, so the caller must run them and notify.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.bonus_ordering.PricingBonusOrderingDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.bonus_ordering.PricingBonusOrderingModel;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DbPricingBonusOrdering {

    /**
     * Placeholder tags swapped for real values by plain text replacement in
     * DbOutletsBonusesCmd.update.
     */
    private static final String ORDER_NUMBER_REPLACE_TAG = "[ORDER_NUMBER]";
    private static final String OUTLET_ID_REPLACE_TAG = "[OUTLET_ID]";
    /**
     * Replaced with raw SQL appended after the WHERE condition, so a non-empty value must continue
     * it, for example starting with AND.
     */
    private static final String CHECK_RULE_EXPRESSION = "[CHECK_RULE_EXPRESSION]";


    /**
     * Unions stored outlet bonuses with contract-template bonuses already started for the outlet's
     * classification and absent from tblOutletBonuses, giving those zero quantities. Only products
     * flagged as bonus with a non-zero price in the edited order's pay form survive the inner
     * joins. The name column uses ProductName when preference 350 is above zero, else
     * ProductShortName.
     */
    private static String SQL_OUTLETS_BONUSES_LIST = "SELECT" +
            " IFNULL(od.Product_qty,0) Product_qty," +
            " IFNULL(obe.OrderedQty,ob.OrderedQty) BonusOrderedQty," +
            " ob.Qty BonusStock," +
            " (CASE  WHEN (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = 350) > 0 THEN p.ProductName ELSE p.ProductShortName END) ProductName," +
            " ps.Stock Stock," +
            " p.IsProductWeight IsProductWeight," +
            " p.IsTare," +
            " p.IsReturnable IsReturnable," +
            " alpha.Quant_Qty Quant_Qty," +
            " p.Package_Qty Package_Qty," +
            " p.Vat VAT," +
            " pl.Price," +
            " w.StockAccounting StockAccounting," +
            " w.StockNegative StockNegative," +
            " ob.BonuseId BonuseId" +

            " FROM " +
            "(SELECT BonuseId, OL_Id, OrderedQty, Qty FROM tblOutletBonuses " +
            "UNION " +
            "SELECT t.BonusId, l.OL_Id, 0, 0 FROM tblOutletAltClassificationLinks l " +
            "INNER JOIN tblPRContractZone z ON l.OAType_id = z.OAType_id " +
            "INNER JOIN tblPRContractTemplate t ON t.prctId = z.prctId " +
            "AND DATE('now','localtime') >= date(t.DateStart) " +
            "AND NOT EXISTS(SELECT 1 FROM tblOutletBonuses ob1 WHERE ob1.BonuseId=t.BonusId AND ob1.OL_Id=l.OL_Id)) ob " +

            "LEFT JOIN tblOutletBonuses_E obe ON ob.OL_Id=obe.OL_Id AND ob.BonuseId=obe.BonuseId " +
            "LEFT JOIN tmpProductQuants alpha ON ob.BonuseId=alpha.Product_Id " +
            "INNER JOIN tblProducts p ON p.Product_Id=ob.BonuseId AND p.IsBonuse!=0 " +
            "INNER JOIN tblOutletOrderH oh ON oh.Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) " +
            "INNER JOIN tblPriceList pl ON pl.PayForm_id=oh.PayForm_id AND pl.Product_Id=ob.BonuseId AND pl.Price!=0.0 " +

            "INNER JOIN tblWarehouses w ON w.W_Id=oh.W_Id " +

            "LEFT JOIN tblProductStocks ps ON " +
            "p.Product_Id=ps.Product_Id AND " +
            "oh.W_Id=ps.W_Id " +

            "LEFT JOIN tblOutletOrderD od ON od.Edit=1 AND od.Product_Id=ob.BonuseId " +

            "WHERE " +
            "ob.OL_Id=[OUTLET_ID] " +
            "[CHECK_RULE_EXPRESSION] ";

    /**
     * Counts bonuses with stock left, e.g. Qty 10 and OrderedQty 4 counts, Qty 4 and OrderedQty 4
     * does not.
     */
    private static final String SQL_OUTLETS_HAS_BONUSES = "SELECT count(*) BonusCount FROM tblOutletBonuses WHERE Ol_id=[OUTLET_ID] AND Qty > OrderedQty";

    private static final String BONUS_COUNT = "BonusCount";

    /**
     * The SQL text is built in the constructor; rows are fetched only when getItems is called.
     */
    public static DbOutletsBonusesCmd getOutletBonusesListCursorOrder(long olId, long orderNumber, String checkRuleExpression) {
        return new DbOutletsBonusesCmd(olId, orderNumber, checkRuleExpression);
    }

    /**
     * Checks that the assembled SQL, including the caller's rule expression, is accepted, without
     * reading rows.
     */
    public static boolean validateBonusOrdering(long olId, long orderNumber, String checkRuleExpression) {
    	return MainDbProvider.validateSql(new DbOutletsBonusesCmd(olId, orderNumber, checkRuleExpression).getSqlCommand());
	}

    /**
     * True when at least one bonus of the outlet still has remaining quantity.
     */
    public static boolean hasBonuses(long olId) {
    	return MainDbProvider.queryForLong(SQL_OUTLETS_HAS_BONUSES.replace(OUTLET_ID_REPLACE_TAG, Long.toString(olId))) > 0;
	}

    /**
     * Does nothing while the pricing preference is off. Qty and Status come from the stored row
     * and only OrderedQty from the argument, so without a stored row nothing is written.
     * Locale.ENGLISH keeps a dot decimal, e.g. 2.5 becomes 2.500000.
     */
    public static void updateBonusOrderedItem(long olId, int bonuseId, double orderedQty) {
        if (Preferences.getObj().B_PRICING_ENABLED.get())
            MainDbProvider.execSQL(String.format(Locale.ENGLISH, "REPLACE INTO tblOutletBonuses_E(OL_Id, BonuseId, Qty, OrderedQty, Status) SELECT OL_Id, BonuseId, Qty, %f, Status FROM tblOutletBonuses WHERE OL_Id=%s AND BonuseId=%d",
                    orderedQty, Long.toString(olId), bonuseId
            ));
    }

    /**
     * Gives back each bonus line of the order: a stored OrderedQty of 5 with an order line of 2
     * becomes 3. The outlet is found through the card header linked to the order header.
     */
    public static void bonusStockUpdateDeleteOrder(long orderNumber) {
        MainDbProvider.execSQL("REPLACE INTO tblOutletBonuses (OL_Id,BonuseId,Qty,OrderedQty,Status)"
                + " SELECT ob.OL_Id, ob.BonuseId, ob.Qty, ob.OrderedQty-od.Product_Qty, ob.Status"
                + " FROM tblOutletCardH ch, tblOutletOrderH oh, tblOutletOrderD od, tblOutletBonuses ob"
                + " ON ch.OLCard_Id=oh.OLCard_Id AND oh.OrderNo=" + Long.toString(orderNumber)
                + " AND oh.OrderNo=od.OrderNo AND ob.OL_Id=ch.OL_Id AND ob.BonuseId=od.Product_Id ");
        Notifier.tblOutletBonuses.fireEvent();
    }

    /**
     * Copy first, then delete; reversing the order would lose the edits.
     */
    public static ArrayList<String> saveWorkingSetQueries() {
        ArrayList<String> ret = new ArrayList<>();
        ret.add("REPLACE INTO tblOutletBonuses"
                + " SELECT OL_Id, BonuseId, Qty, OrderedQty, Status"
                + " FROM tblOutletBonuses_E");
        ret.add("DELETE FROM tblOutletBonuses_E");
        return ret;
    }

    /**
     * Same two statements as saveWorkingSetQueries, executed directly and followed by events for
     * both tables.
     */
    public static void saveWorkingSet() {
        MainDbProvider.execSQL("REPLACE INTO tblOutletBonuses"
                + " SELECT OL_Id, BonuseId, Qty, OrderedQty, Status"
                + " FROM tblOutletBonuses_E");
        MainDbProvider.execSQL("DELETE FROM tblOutletBonuses_E");
        Notifier.tblOutletBonuses.fireEvent();
        Notifier.tblOutletBonuses_E.fireEvent();

    }

    public static ArrayList<String> deleteWorkingSettQueries() {
        ArrayList<String> ret = new ArrayList<>();
        ret.add("DELETE FROM tblOutletBonuses_E");
        return ret;
    }


    public static void deleteWorkingSet() {
        MainDbProvider.execSQL("DELETE FROM tblOutletBonuses_E");
        Notifier.tblOutletBonuses_E.fireEvent();
    }

    /**
     * Drops working-copy bonuses with no non-zero price under the given pay form.
     */
    public static void deleteWorkingSetNotInPriceList(int payFormId) {
        MainDbProvider.execSQL(
                "DELETE FROM tblOutletBonuses_E"
                        + " WHERE BonuseId NOT IN"
                        + " (SELECT Product_Id FROM tblPriceList WHERE Payform_Id=" + Long.toString(payFormId) + " AND Price<>0)"
        );
        Notifier.tblOutletBonuses_E.fireEvent();
    }

    /**
     * Holds the assembled SQL in mSqlCmd and maps its rows to PricingBonusOrderingModel through
     * the DAO.
     */
    public static class DbOutletsBonusesCmd extends SqlCmd {

        public DbOutletsBonusesCmd(long olId, long orderNumber, String checkRuleExpression) {
            update(olId, orderNumber, checkRuleExpression);
        }

		@Override
		public List<PricingBonusOrderingModel> getItems() {
			return PricingBonusOrderingDao.get().getPricingBonusOrderingList(mSqlCmd);
		}

        /**
         * A null rule expression becomes empty text. Calling this again rebuilds mSqlCmd for
         * another outlet.
         */
        public void update(long olId, long orderNumber, String checkRuleExpression) {
            mSqlCmd = SQL_OUTLETS_BONUSES_LIST.replace(OUTLET_ID_REPLACE_TAG, String.valueOf(olId))
                    .replace(ORDER_NUMBER_REPLACE_TAG, String.valueOf(orderNumber))
                    .replace(CHECK_RULE_EXPRESSION, checkRuleExpression == null ? "" : checkRuleExpression);
        }
    }

}
