/*
 * Reads and edits per-outlet bonus products through two tables: tblOutletBonuses holds saved
 * quantities and tblOutletBonuses_E holds edits made while an order is being worked on. Edits
 * enter the working table through updateBonusOrderedItem. saveWorkingSet moves them into the saved
 * table and deleteWorkingSet drops them. The ...Queries methods return the same SQL as strings
 * instead of running it. The list query reads the working OrderedQty where one exists and falls
 * back to the saved one, so it reflects unsaved edits.
 */
package com.solroren.sw.SWE.visit.pricing.db;

import android.database.Cursor;

import com.solroren.sw.core.db.collection.DbBase;

import java.util.ArrayList;
import java.util.Locale;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

@Deprecated
public class DbOutletBonuses {
    /**
     * Counts an outlet's bonuses that still have quantity left (Qty above OrderedQty); [OUTLET_ID]
     * is replaced with the outlet id before the query runs.
     */
    private static final String SQL_OUTLETS_HAS_BONUSES = "SELECT count(*) BonusCount, 0 BonuseId " +
            "FROM tblOutletBonuses " +
            "WHERE Ol_id=[OUTLET_ID] AND Qty > OrderedQty";

    private static final String BONUS_COUNT = "BonusCount";
    private static final String OUTLET_ID_REPLACE_TAG = "[OUTLET_ID]";

    /**
     * Lists one outlet's bonus products: its saved bonuses, plus bonuses from contract templates
     * already started for its classification links that are not saved yet, with zero quantities.
     * Each row needs a bonus product with a non-zero price for the edited order's pay form. It
     * takes the working OrderedQty if present, the stock in the order's warehouse, and any
     * quantity already on the edited order.
     */
    private static final String SQL_OUTLETS_BONUSES_LIST = "SELECT IFNULL(od.Product_qty,0) Product_qty, " +
            "IFNULL(obe.OrderedQty,ob.OrderedQty) BonusOrderedQty, ob.Qty BonusStock, " +
            "(CASE  WHEN (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = 350) > 0 THEN p.ProductName ELSE p.ProductShortName END) ProductName, " +
            "ps.Stock Stock, p.IsProductWeight IsProductWeight, p.IsTare, p.IsReturnable IsReturnable, p.Quant_Qty Quant_Qty, p.Package_Qty Package_Qty, " +
            "p.Vat VAT, pl.Price, w.StockAccounting StockAccounting, w.StockNegative StockNegative, ob.BonuseId BonuseId " +
            "FROM (SELECT BonuseId, OL_Id, OrderedQty, Qty FROM tblOutletBonuses " +
            "UNION SELECT t.BonusId, l.OL_Id, 0, 0 FROM tblOutletAltClassificationLinks l " +
            "INNER JOIN tblPRContractZone z ON l.OAType_id = z.OAType_id " +
            "INNER JOIN tblPRContractTemplate t ON t.prctId = z.prctId " +
            "AND DATE('now','localtime') >= date(t.DateStart) " +
            "AND NOT EXISTS(SELECT 1 FROM tblOutletBonuses ob1 WHERE ob1.BonuseId=t.BonusId AND ob1.OL_Id=l.OL_Id)) ob " +
            "LEFT JOIN tblOutletBonuses_E obe ON ob.OL_Id=obe.OL_Id AND ob.BonuseId=obe.BonuseId " +
            "INNER JOIN tblProducts p ON p.Product_Id=ob.BonuseId AND p.IsBonuse!=0 " +
            "INNER JOIN tblOutletOrderH oh ON oh.Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) " +
            "INNER JOIN tblPriceList pl ON pl.PayForm_id=oh.PayForm_id " +
            "AND pl.Product_Id=ob.BonuseId AND pl.Price!=.0 " +
            "INNER JOIN tblWarehouses w ON w.W_Id=oh.W_Id " +
            "LEFT JOIN tblProductStocks ps ON p.Product_Id=ps.Product_Id AND oh.W_Id=ps.W_Id " +
            "LEFT JOIN tblOutletOrderD od ON od.Edit=1 AND od.Product_Id=ob.BonuseId " +
            "WHERE ob.OL_Id = [OUTLET_ID] ";

    private static final String[] NOTIFICATION_TAG_BONUSES =
            new String[]{"tblOutletBonuses"};
    private static final String[] NOTIFICATION_TAG_BONUSES_E =
            new String[]{"tblOutletBonuses_E"};

    public static CursorOrder getOutletBonusesListCursorOrder(long outletId) {
        return new CursorOrder(new DbOutletsBonusesCmd(outletId));
    }

    /**
     * Returns true only when the count query finds at least one bonus with quantity left; the
     * assignment inside the if condition sets result, and the empty body does nothing.
     */
    public static boolean hasBonuses(long olId){
        String mSql = SQL_OUTLETS_HAS_BONUSES.replace(OUTLET_ID_REPLACE_TAG, Long.toString(olId));
        boolean result = false;
        Cursor c = DbBase.open(new CursorOrder(new SqlCommand(mSql)));
        if (c.moveToNext())
            if(result=c.getInt(c.getColumnIndex(BONUS_COUNT))>0){}
        c.close();
        return result;
    }

    /**
     * Copies the saved row for this outlet and bonus into the working table with OrderedQty set to
     * qty. Locale.ENGLISH keeps a dot as the decimal separator, so 2.5 is written as 2.500000. If
     * no saved row matches, nothing is written.
     */
    public static void updateBonusOrderedItem(long OL_Id, int BonusId, double qty) {
        String mOLid = Long.toString(OL_Id);
        String sQuery = "REPLACE INTO tblOutletBonuses_E(OL_Id, BonuseId, Qty, OrderedQty, Status) " +
                "SELECT OL_Id, BonuseId, Qty, %f, Status FROM tblOutletBonuses " +
                "WHERE OL_Id=%s AND BonuseId=%d";
        sQuery = String.format(Locale.ENGLISH, sQuery, qty, mOLid, BonusId);
        DbBase.execute(new SqlCommand(sQuery));
    }

    /**
     * For each line of the given order, lowers the saved OrderedQty of the matching outlet bonus
     * by the line's quantity; for example, 10 ordered minus a line of 3 leaves 7.
     */
    public static void bonusStockUpdateDeleteOrder(long orderNo) {
        String mFmtQuery = "REPLACE INTO tblOutletBonuses (OL_Id,BonuseId,Qty,OrderedQty,Status) " +
                "SELECT ob.OL_Id, ob.BonuseId, ob.Qty, ob.OrderedQty-od.Product_Qty, ob.Status " +
                "FROM tblOutletCardH ch, tblOutletOrderH oh, tblOutletOrderD od, tblOutletBonuses ob " +
                "ON ch.OLCard_Id=oh.OLCard_Id AND oh.OrderNo=%s " +
                "AND oh.OrderNo=od.OrderNo AND ob.OL_Id=ch.OL_Id AND ob.BonuseId=od.Product_Id ";
        String sQuery = String.format(mFmtQuery, java.lang.Long.toString(orderNo));
        DbBase.execute(new SqlCommand(sQuery, NOTIFICATION_TAG_BONUSES));
    }

    public static ArrayList<String> saveWorkingSetQueries() {
        ArrayList<String> m_SQL_Array = new ArrayList<>();
        m_SQL_Array.add("REPLACE INTO tblOutletBonuses SELECT OL_Id, BonuseId, Qty, OrderedQty, Status FROM tblOutletBonuses_E");
        m_SQL_Array.add("DELETE FROM tblOutletBonuses_E");
        return m_SQL_Array;
    }

    /**
     * The copy must run before the delete, or the working edits would be lost; each step passes
     * the notification tag of the table it changed.
     */
    public static void saveWorkingSet() {
        String mQuery = "REPLACE INTO tblOutletBonuses SELECT OL_Id, BonuseId, Qty, OrderedQty, Status FROM tblOutletBonuses_E";
        DbBase.execute(new SqlCommand(mQuery, NOTIFICATION_TAG_BONUSES));

        mQuery = "DELETE FROM tblOutletBonuses_E";
        DbBase.execute(new SqlCommand(mQuery, NOTIFICATION_TAG_BONUSES_E));
    }

    public static ArrayList<String> deleteWorkingSettQueries() {
        String mQuery;
        ArrayList<String> m_SQL_Array = new ArrayList<>();
        mQuery = "DELETE FROM tblOutletBonuses_E";
        m_SQL_Array.add(mQuery);
        return m_SQL_Array;
    }

    public static void deleteWorkingSet() {
        String mQuery;
        mQuery = "DELETE FROM tblOutletBonuses_E";
        DbBase.execute(new SqlCommand(mQuery, NOTIFICATION_TAG_BONUSES_E));
    }

    /**
     * Drops working rows whose bonus product has no non-zero price under the given pay form.
     */
    public static void deleteWorkingSetNotInPriceList(int pPayFormId) {
        String mQuery = "DELETE FROM tblOutletBonuses_E WHERE BonuseId NOT IN (SELECT Product_Id FROM tblPriceList " +
                "WHERE Payform_Id=" + Long.toString(pPayFormId) + " AND Price<>0)";
        DbBase.execute(new SqlCommand(mQuery, NOTIFICATION_TAG_BONUSES_E));
    }

    /**
     * Command whose SQL is the list query for one outlet; update rebuilds mSqlCmd from the
     * template, so the same command can be pointed at another outlet.
     */
    private static class DbOutletsBonusesCmd extends SqlCommand {
        public DbOutletsBonusesCmd(long outletID) {
            update(outletID);
        }

        public void update(long newIdOutlet) {
            mSqlCmd = SQL_OUTLETS_BONUSES_LIST.replace(OUTLET_ID_REPLACE_TAG, String.valueOf(newIdOutlet));
        }
    }
}
