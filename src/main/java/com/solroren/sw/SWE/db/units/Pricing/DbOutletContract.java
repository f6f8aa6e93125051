/*
 * Builds and runs the SQLite statements behind outlet pricing contracts. It lists the contract
 * templates that apply to an outlet, joined with the outlet's saved contracts
 * (tblPROutletContracts) and its working set (tblPROutletContracts_E), and reports bonus figures
 * and shelf prices per template. Edits are written only to the working set. A final save copies
 * working rows whose State is not -1 into the saved table and then empties the working table,
 * while a cancel first restores working-set stocks from saved rows and then empties it. The
 * current outlet and card always come from the tblOutletCardH row with Edit=1, and the nested
 * PricingController chooses which of these query lists a visit save or cancel returns.
 */
package com.solroren.sw.SWE.db.units.Pricing;

import android.content.ContentValues;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.biz.pricing.PricingContracts;
import com.solroren.sw.SWE.db.units.SysInfoDlmColumns;
import com.solroren.sw.SWE.db.units.SysInfoStatusColumns;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.navigation.price_cut.db.DbPriceCut;
import com.solroren.sw.corelib.controller.AbsCommonController;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static-only holder of column names and SQL for outlet contracts; the private constructor below
 * blocks instances.
 */
public class DbOutletContract implements BaseColumns, SysInfoStatusColumns, SysInfoDlmColumns {
    /**
     * The same strings serve as ContentValues keys read by saveOutletContract and as column
     * aliases in sQueryFormat, so renaming one changes both the keys expected on write and the
     * column names returned on read.
     */
    public static final String OLCONTRACTID = "OlContractId";
    public static final String PRCTID = "PrctId";
    public static final String DESCRIPTION = "Description";
    public static final String OUTLET_ID = "Ol_id";
    public static final String OLCARD_ID = "OLCard_id";
    public static final String DATESTART = "DateStart";
    public static final String ACTIVATIONDATE = "ActivationDate";
    public static final String DATEEND = "DateEnd";
    public static final String STATE = "State";
    public static final String STATEDB = "StateDB";
    public static final String NAME = "Name";
    public static final String HLCODE = "HLCode";
    public static final String HLCODECONC = "HLCodeConc";
    public static final String BONUSID = "BonusId";
    public static final String COEFFICIENT = "Coefficient";
    public static final String CALCULATIONSCHEME = "CalculationScheme";
    public static final String ISREACTIVATED = "IsReactivated";
    public static final String PRICECALCVALUE = "PriceCalcValue";
    public static final String PRICECORECTION = "PriceCorection";
    public static final String DISCOUNT = "Discount";
    public static final String MAD = "MAD";
    public static final String VIOLATION = "Violation";
    public static final String VIOLATIONDB = "ViolationDB";
    public static final String CANCEL_REASON_COMMENT = "CustomCancelReason";
    public static final String CONCPRICECALCVALUE = "ConcPriceCalcValue";
    public static final String PROMOSKU = "PromoSKU";
    public static final String CONCSKU = "ConcSKU";
    public static final String PRODUCTSHORTNAME = "ProductShortName";
    public static final String PRODUCTNAME = "ProductName";
    public static final String PRICEOUTTARGET = "PriceOutTarget";
    public static final String PRICEOUTCONC = "PriceOutConc";
    public static final String STOCK = "Stock";
    public static final String EARNED = "Earned";
    public static final String ESTIMATE = "Estimate";
    /**
     * These two names exist only as aliases computed inside sQueryFormat (the latest visit card of
     * a contract and the recent ordered quantity); they are not stored columns.
     */
    public static final String MAX_OLCARD_ID = "MaxOLCardID";
    public static final String MAX_STOCK = "MaxStock";

    /**
     * Per template, the working-set value wins over the saved one for State, Violation,
     * OlContractId, Stock and ConcPriceCalcValue, but the saved value wins for PriceOutTarget,
     * PriceOutConc and Discount; with neither row, State is -1 and the ids and Stock are 0.
     * Templates must be in date range (a null DateEnd counts as tomorrow), have CalculationScheme
     * from 0 to 6 and a matching tblProductCombine row. MaxStock sums non-bonus quantities per
     * HLCode over the outlet's two latest committed orders. A saved row is skipped while a pending
     * reactivation row exists, unless its State is nonzero.
     */
    private static final String sQueryFormat = "SELECT " +
            "t.PrctId, " +
            "t.Name," +
            "t.Description, " +
            "t.BonusId," +
            "t.HLCode, " +
            "t.HLCodeConc," +
            "t.Coefficient, " +
            "t.PriceCalcValue," +
            "t.PriceCorection, " +
            "t.CalculationScheme, " +
            "t.DateStart, " +
            "t.DateEnd," +
            "t.MAD, " +
            "IFNULL(oc.State,-1) AS " + STATEDB + ", " +
            "COALESCE(oce.State,oc.State,-1) AS " + STATE + "," +
            "(CASE WHEN oc.OLCard_id IS NULL THEN (SELECT OLCard_id FROM tblOutletCardH WHERE Edit=1) " +
            "ELSE oc.OLCard_id END) AS " + OLCARD_ID + ", " +
            "oc." + VIOLATION + " " + VIOLATIONDB + ", " +
            "IFNULL(oce." + VIOLATION + ", oc." + VIOLATION + ") " + VIOLATION + ", " +
            "pct.ProductCombineShortName AS " + PROMOSKU + "," +
            "pcc.ProductCombineShortName AS " + CONCSKU + ", " +
            "ifnull(oc." + PRICEOUTTARGET + ", oce." + PRICEOUTTARGET + ") " + PRICEOUTTARGET + ", " +
            "ifnull(oc." + PRICEOUTCONC + ", oce." + PRICEOUTCONC + ") " + PRICEOUTCONC + ", " +
            "COALESCE(oce." + OLCONTRACTID + ",oc." + OLCONTRACTID + ",0)" + OLCONTRACTID + ", " +
            "COALESCE(oce." + STOCK + ",oc." + STOCK + ",0) " + STOCK + ", " +
            "ifnull(oc." + DISCOUNT + ", oce." + DISCOUNT + ") " + DISCOUNT + "," +
            "COALESCE(oce." + CONCPRICECALCVALUE + ",oc." + CONCPRICECALCVALUE + ",0) " + CONCPRICECALCVALUE + ", " +
            "(CASE WHEN (IFNULL(oc.STATE, (SELECT NOT EXISTS(SELECT 1 FROM tblPROutletContracts rct WHERE rct.PrctId=t.PrctId AND rct.OL_Id=%s))))=0 THEN 1 ELSE 0 END) AS " + ISREACTIVATED + "," +
            "(CASE WHEN oc." + ACTIVATIONDATE + " IS NULL THEN julianday('now','localtime') ELSE oc." + ACTIVATIONDATE + " END)AS " + ACTIVATIONDATE + "," +
                        /*
                        Для определения произошел ли переход из визита (контрагента) где был заключен контракт
                        сравниваем на равенство ID ОлКарта, по которому был заключен контракт
                        с ID ОлКарта, в котором сейчас идет работа (через редакцию)
                         */
            "IFNULL(mx.MaxOLCardID, (SELECT OlCard_Id FROM tblOutletCardH WHERE Edit=1)) AS " + MAX_OLCARD_ID + "," +
            "mxStockQ." + MAX_STOCK + " " +

            "FROM (SELECT DISTINCT l.Ol_Id, prctId, z.Status FROM tblOutletAltClassificationLinks l " +
            "INNER JOIN tblPRContractZone z ON l.OAType_id = z.OAType_id AND l.Status = z.Status AND l.Status = 2 " +
            "AND l.Ol_id = %s) l " +
            "INNER JOIN tblPRContractTemplate t ON t.Status = l.Status AND t.prctId = l.prctId " +
            "AND DATE('now','localtime') BETWEEN DATE(t.DateStart) AND DATE(CASE WHEN t.DateEnd IS NULL THEN julianday('now') + 1 ELSE t.DateEnd END) " +
            "AND t.CalculationScheme >= 0 AND t.CalculationScheme <=6 " +
            "LEFT JOIN tblPROutletContractsReactivated ocr ON t.PrctID=ocr.PrctID AND ocr.OL_Id=%s AND ocr.OLContractID IS NULL " +
            "LEFT JOIN tblPROutletContracts oc ON oc.prctId = t.prctId AND t.Status = oc.Status AND oc.OL_Id = l.OL_id  AND (oc.State<>0 OR ocr.PrctID IS NULL) " +
            "LEFT JOIN tblPROutletContracts_E oce ON oce.prctId = t.prctId AND t.Status = oce.Status AND oce.OL_Id = l.OL_id  " +
            "INNER JOIN tblProductCombine pct ON pct.HLCode = t.HLCode AND pct.Status = t.Status " +
            "LEFT JOIN tblProductCombine pcc ON pcc.HLCode = t.HLCodeConc AND pcc.Status = t.Status " +
                        /*
                        Джоин дабы определить последний оплаченный или распечатанный чек
                        Для восстановления активного контракта на случай, если таковой существует
                        в рамках визита с контрагентом
                         */
            "LEFT JOIN (" +
            "SELECT ll.OlContractId," +
            "MAX(ll.StartVisitOLCard_id) as " + MAX_OLCARD_ID + " " +
            "FROM tblOutletLifeLine ll, tblPROutletContracts oc1 ON ll.OLContractId=oc1.OLContractId " +
            "AND oc1.State=1 AND oc1.Violation=0 " +
            "GROUP BY ll.OlContractId" +
            ") mx ON mx.OlContractId = oc.OlContractId " +
            "LEFT JOIN (" +
            "SELECT tp.HlCode, SUM(ood.Product_qty) AS MaxStock " +
            "FROM (" +
            "SELECT oh.OrderNo FROM tblOutletOrderH oh " +
            "INNER JOIN tblOutletCardH ch ON ch.OL_id = %s " +
            "AND ch.OLCard_Id = oh.OLCard_Id " +
            "AND oh.Edit=0 AND ch.Edit=0 " +
            "ORDER BY OLOrderDate DESC LIMIT 2" +
            ") AS ooH " +
            "INNER JOIN tblOutletOrderD ood ON ood.OrderNo = ooH.OrderNo AND ood.Edit=0 " +
            "INNER JOIN tblProducts tp ON tp.Product_id = ood.Product_id AND tp.IsBonuse = 0 " +
            "GROUP BY tp.HLCode " +
            ") mxStockQ ON mxStockQ.HlCode=t.HLCode " +

            "WHERE oc." + STATE + " IS NULL OR oc." + STATE + " <> 0 " +
            "ORDER BY t.PrctId";

    /**
     * Both %d placeholders take the same id: one picks the template ct.prctId, the other picks the
     * HLCode whose non-bonus products are summed over the order lines being edited (Edit=1).
     * Estimate is that sum times Coefficient times Discount / 100, truncated to an integer and
     * cast to text; for example, 30 units with coefficient 2 and discount 10 give 30*2*10/100 = 6,
     * so "6". Earned is the truncated tblOutletBonuses quantity for the current outlet. Only
     * templates whose BonusId is set and found in tblProducts yield a row.
     */
    private static final String sContractBonusInfo = "(" +
            "SELECT " +
            "ct.PrctId," +
            "ct.BonusId," +
            "p.ProductShortName," +
            "p.ProductName," +
            "CAST(CAST(IFNULL(ob.Qty,0.) AS INT) AS STRING)Earned," +
            "CAST(CAST((IFNULL(od.Product_Qty_Sum,0.)*IFNULL(ct.Coefficient,0.)*COALESCE(oc.Discount,oce.Discount,0.)/100.) AS INT) AS STRING)Estimate " +
            "FROM " +
            "tblPRContractTemplate ct " +
            "LEFT JOIN tblPROutletContracts oc ON oc.PrctId=ct.PrctId AND oc.State!=0 AND oc.OL_Id=(SELECT ch.Ol_Id FROM tblOutletCardH ch WHERE ch.Edit=1) " +
            "LEFT JOIN tblPROutletContracts_E oce ON oce.PrctId=ct.PrctId " +
            "INNER JOIN tblProducts p ON p.Product_Id= ct.BonusId " +
            "LEFT JOIN tblOutletBonuses ob ON ob.OL_Id=(SELECT ch.Ol_Id FROM tblOutletCardH ch WHERE ch.Edit=1) AND ob.BonuseId=ct.BonusId " +
            "LEFT JOIN (" +
            "SELECT SUM(od.Product_Qty)Product_Qty_Sum FROM tblOutletOrderD od WHERE od.Edit=1 AND " +
            "od.Product_Id IN (SELECT p1.Product_Id FROM tblProducts p1 WHERE p1.HLCode=(SELECT ct1.HLCode FROM tblPRContractTemplate ct1 WHERE ct1.PrctId=%d) AND p1.IsBonuse = 0)" +
            ") od WHERE ct.BonusId IS NOT NULL AND ct.prctId=%d" +
            ")";

    /*
     tblCutPriceInfo_E and tblCutPriceInfo always join by PK (a.OL_Id=b.OL_Id AND a.UPL_ID=b.UPL_ID AND a.Item_Id=b.Item_Id)
     PriceOutTarget is the price of the template's main product (HLCode) taken from tblCutPriceInfo_E (working set)
     or tblCutPriceInfo, PriceOutConc is the price of its competitor product (HLCodeConc)
     */
    private static final String sContractTemplatesDataFormat = "SELECT " +
            "ct.prctid," +
            "(CASE WHEN IFNULL(cpie.Item_Id,cpi.Item_Id)=ct.HLCode THEN COALESCE(cpie.PriceOut,cpi.PriceOut,0) ELSE null END) PriceOutTarget," +
            "(CASE WHEN IFNULL(cpie.Item_Id, cpi.Item_Id)=ct.HLCodeConc THEN COALESCE(cpie.PriceOut, cpi.PriceOut, 0) ELSE null END) PriceOutConc " +
            "FROM tblPRContractTemplate ct " +
            "LEFT JOIN (SELECT * FROM tblCutPriceInfo cpi INNER JOIN tblUPLProperties up ON " +
            "(up.UPL_Id=cpi.UPL_Id AND (julianday('now', 'localtime', 'start of day')<julianday(cpi.date, 'start of day')+up.cycle OR " +
            "(up.cycle=0 AND EXISTS (SELECT 1 FROM tblOutletCardH ch, tblOutletCardH che ON ch.OlCard_Id=che.OlCard_Id AND ch.Edit=0 AND che.Edit=1) ))" +
            "AND up.ObjectType=3" +
            ")" +
            "WHERE cpi.Date=(SELECT MAX(cpimax.Date) FROM tblCutPriceInfo cpimax WHERE cpimax.OL_Id=cpi.OL_Id AND cpimax.UPL_ID=cpi.UPL_ID AND cpimax.Item_Id=cpi.Item_Id) " +
            "AND cpi.UPL_Id=(SELECT up1.UPL_ID FROM tblUPLProperties up1, tblUPLPropertiesByCustomer upc, tblUPLPropertiesByItem upi1, tblOutletUPLMap oum1 " +
            "WHERE up1.UPL_ID=upc.UPL_ID AND upc.Cust_id=(SELECT Cust_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND up1.UPL_ID=upi1.UPL_ID AND up1.UPL_ID=oum1.UPL_ID AND " +
            "up1.Type=1 AND up1.ObjectType=3 AND oum1.OL_ID=cpi.OL_Id AND upi1.Item_id=cpi.Item_id ORDER BY up1.Cycle, up1.UPL_ID LIMIT 1) " +
            "AND NOT EXISTS (SELECT 1 FROM tblCutPriceInfo_E cpie WHERE cpie.OL_Id=cpi.OL_Id AND cpie.UPL_ID=cpi.UPL_ID AND cpie.Item_Id=cpi.Item_Id)) cpi " +
            "ON cpi.Ol_Id=(SELECT Ol_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
            "AND (ct.HLCode=cpi.Item_Id OR ct.HLCodeConc=cpi.Item_Id) " +
            "LEFT JOIN tblCutPriceInfo_E cpie ON (ct.HLCode=cpie.Item_Id OR ct.HLCodeConc=cpie.Item_Id) " +
            "WHERE ct.prctid IN(%s)";

    /**
     * any insert and update will happen on tblPROutletContracts_E table
     */
    private static final String sReplaceItemFormat = "REPLACE INTO tblPROutletContracts_E (" +
            "OlContractId, prctId, OL_Id, OLCard_Id, ActivationDate, CustomCancelReason, ConcPriceCalcValue, Stock, " +
            "PriceOutTarget,PriceOutConc, Discount, Violation, State, Status, Dlm, Edit, SyncStatus)" +
            "SELECT [CONTRACT_ID], %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, 2, julianday('now','localtime'), 0, 1";

    /**
     * restores the stock of working-set contracts from the saved contracts
     */
    private static final String sREVERT_CONTRACTS_STOCK = "REPLACE INTO tblPROutletContracts_E(" +
            "OlContractId,prctId,OL_Id,OLCard_Id,ActivationDate,CustomCancelReason,ConcPriceCalcValue,Stock," +
            "PriceOutTarget,PriceOutConc,Discount,Violation,State,Status,Dlm,Edit,SyncStatus)" +
            " SELECT e.OlContractId, e.prctId, e.OL_Id, e.OLCard_Id, e.ActivationDate, " +
            "e.CustomCancelReason, e.ConcPriceCalcValue, ifnull(c.Stock,e.Stock),e.PriceOutTarget, e.PriceOutConc, " +
            "e.Discount, e.Violation, e.State, e.Status, e.Dlm, e.Edit, e.SyncStatus" +
            " FROM tblPROutletContracts_E e LEFT JOIN tblPROutletContracts c ON c.OlContractId=e.OlContractId";

    /**
     * Only static members are used, so no instance is ever needed.
     */
    private DbOutletContract() {}

    /**
     * All four %s placeholders take the same outlet id: the reactivation EXISTS check, the
     * classification-link filter, the reactivation join and the order-history subquery for
     * MaxStock. The order of the arguments does not matter because they are identical.
     */
    public static String getOutletContractsUri(long olId) {
        return String.format(sQueryFormat,
                olId, olId, olId, olId);
    }

    /**
     * True when the outlet has a contract template to work with, i.e. the contract list of
     * getOutletContractsUri is not empty.
     */
    public static boolean hasContracts(long olId) {
        // EXISTS returns 1 for at least one row and 0 for none, so comparing with zero turns the
        // count into the boolean.
        return MainDbProvider.queryForLong("SELECT EXISTS(" + getOutletContractsUri(olId) + ")") != 0;
    }

    /** Drops the working set of the visit's contracts, stocks reverted first. */
    public static void deleteWorkingSet() {
        // The statements run in list order, revert first, because emptying the working table first
        // would leave no rows whose stock could be restored.
        MainDbProvider.execBlock(deleteWorkingSetQueries().toArray(new String[0]));
    }

    /**
     * Rewrites every working-set row unchanged except Stock, which takes the saved contract's
     * Stock when a saved row with the same OlContractId exists; for example, working Stock 5 with
     * saved Stock 3 becomes 3, and a row with no saved counterpart keeps 5.
     */
    public static void revertContractsStockValue() {
        MainDbProvider.execSQL(sREVERT_CONTRACTS_STOCK);
    }

    public static String getBonusInfoUri(int olContractId) {
        return "SELECT * FROM " + String.format(Locale.ENGLISH, sContractBonusInfo, olContractId, olContractId) + " s";
    }

    /**
     * Writes one working-set row through REPLACE INTO, with Status 2, Dlm set to the current local
     * time, Edit 0 and SyncStatus 1 fixed in the SQL. Values are pasted into the statement as raw
     * text, and only the cancel reason is quoted, so the other fields must already be numeric or
     * SQL literals. A missing key reads as null, and %s turns that into the text null, which SQL
     * treats as NULL. The method returns 1 whatever the statement does.
     */
    public static int saveOutletContract(long newContractID, ContentValues cv)
    {
        // State is read first but goes last into the parameter array, matching the last %s of the
        // column list.
        String state = cv.getAsString(STATE);

        String prctId = cv.getAsString(PRCTID);
        String olId = cv.getAsString(OUTLET_ID);
        String olCardId = cv.getAsString(OLCARD_ID);
        String activationDate = cv.getAsString(ACTIVATIONDATE);
        String reason = cv.getAsString(CANCEL_REASON_COMMENT);
        // A null or empty reason becomes the empty literal '', and embedded quotes are doubled, so
        // it's becomes 'it''s' before the text is placed in the statement.
        reason = TextUtils.isEmpty(reason) ? "''" : "'" + reason.replace("'", "''") + "'";
        String concValue = cv.getAsString(CONCPRICECALCVALUE);
        String stock = cv.getAsString(STOCK);
        String targetPriceOut = cv.getAsString(PRICEOUTTARGET);
        String concPriceOut = cv.getAsString(PRICEOUTCONC);
        String discount = cv.getAsString(DISCOUNT);
        String violation = cv.getAsString(VIOLATION);

        // The order must follow the column list of sReplaceItemFormat after OlContractId: prctId,
        // OL_Id, OLCard_Id, ActivationDate, reason, ConcPriceCalcValue, Stock, the two prices,
        // Discount, Violation and State. These are the twelve %s placeholders.
        String params[] = {prctId, olId, olCardId, activationDate, reason, concValue, stock, targetPriceOut,
                concPriceOut, discount, violation, state};

        // The [CONTRACT_ID] marker is replaced textually before formatting, so it is not one of
        // the %s slots that the twelve parameters fill.
        MainDbProvider.execSQL(String.format(sReplaceItemFormat.replace("[CONTRACT_ID]",
                String.valueOf(newContractID)), params));
        return 1;
    }

    /**
     * Reads a single working-set row; the id is concatenated into the SQL, so saved contracts are
     * never returned here.
     */
    static String getOutletContractUri(long olContractId)
    {
        return "SELECT * FROM tblPROutletContracts_E WHERE " + OLCONTRACTID + "=" + olContractId;
    }

    /**
     * Starts the IN list with -1 so it is never empty; for example, {"5","7"} gives "-1, 5, 7" and
     * an empty array gives "-1". Ids are pasted raw. Saved price rows are used only when they
     * carry the latest date for their outlet, price list and item, fall within the list's cycle
     * (or the cycle is 0 and a card is open for editing), and have no working-set row with the
     * same key. PriceOutTarget is set only when the matched item is HLCode, and PriceOutConc only
     * when it is HLCodeConc.
     */
    public static String getOutletContractTemplateDatasetUri(String[] prctIds) {
        String prctIdsFull = String.valueOf(-1);
        for (String prctid : prctIds) {
            prctIdsFull += String.format(", %s", prctid);
        }

        return "SELECT * FROM (" + String.format(sContractTemplatesDataFormat, prctIdsFull) + ") s";
    }

    /**
     * Supplies the SQL lists that the visit save and cancel flows obtain through getSQLtoSave and
     * getSQLtoCancel.
     */
    public static class PricingController extends AbsCommonController{
        @Override
        public List<String> getSQLtoSave(ContentValues cv) {

            long outletId = getOutletId();
            List<String> result = new ArrayList<>();
            // The conditions short-circuit left to right, so the two DbPriceCut queries run only
            // when no edit activity is stored and pricing is enabled.
            boolean isFinalSaveNeeded = TextUtils.isEmpty(Preferences.getObj().S_EDIT_ACTIVITY.get()) &&
                    Preferences.getObj().B_PRICING_ENABLED.get() &&
                    DbPriceCut.hasPriceCutData(outletId, cv.getAsBoolean("TAG_VALUES_IS_NEW")) &&
                    DbPriceCut.hasPriceCutInfo(outletId);

            if (isFinalSaveNeeded) {
                preFinalSave();
                result = finalSaveQueries();
            } else {
                result = getSaveQueries();
            }

            return result;
        }

        @Override
        public List<String> getSQLtoCancel(ContentValues cv) {

            List<String> result = new ArrayList<>();

            //save paid or printed orders to proceed pricing
            if(DbOrdering.isExistsPaidOrPrintedOrders()){
                preFinalSave();
                result.addAll(finalSaveQueries());
            }

            // Only the pricing preference and an empty edit-activity value are checked here, with
            // no price-cut data test unlike the save path; this branch also runs preFinalCancel
            // before the revert-and-delete queries.
            boolean isFinalCancellingNeeded = TextUtils.isEmpty(Preferences.getObj().S_EDIT_ACTIVITY.get()) &&
                    Preferences.getObj().B_PRICING_ENABLED.get();
            if (isFinalCancellingNeeded) {
                preFinalCancel();
                result.addAll(deleteWorkingSetQueries());
            } else {
                result.addAll(getCancelQueries());
            }

            return result;
        }
    }

    /**
     * Copies every working-set row except State -1 into the saved table, with all columns
     * unchanged. REPLACE overwrites a saved row that collides on a unique key, and rows left out
     * here are discarded by the delete that always follows.
     */
    private static final String sFINALE_SAVE_QUERY = "REPLACE INTO tblPROutletContracts (" +
            "OlContractId, prctId, OL_Id, OLCard_Id, ActivationDate, CustomCancelReason, ConcPriceCalcValue, Stock, " +
            "PriceOutTarget,PriceOutConc, Discount, Violation, State, Status, Dlm, Edit, SyncStatus)" +
            "SELECT " +
            "OlContractId, prctId, OL_Id, OLCard_Id, ActivationDate, CustomCancelReason, ConcPriceCalcValue, Stock, " +
            "PriceOutTarget,PriceOutConc, Discount, Violation, State, Status, Dlm, Edit, SyncStatus" +
            " FROM tblPROutletContracts_E WHERE State!=-1";

    /**
     * Has no WHERE clause, so it removes every working-set row, for all outlets.
     */
    private static final String SQL_CLEAN_TEMP_DATA = "DELETE FROM tblPROutletContracts_E ";

    /**
     * Finds the order number of the first editing order line (Edit=1) whose product has the given
     * HLCode; the code is pasted between quotes where the [hlCode] marker stands.
     */
    private static final String sGET_ORDERNO_BY_HLCODE_QUERY = "SELECT OrderNo " +
            "FROM tblOutletOrderD WHERE Edit=1 AND Product_id IN(" +
            "SELECT Product_id " +
            "FROM tblProducts " +
            "WHERE HLCode='[hlCode]') " +
            "LIMIT 1";
    /**
     * The two statements must run in this order. The first adds the ordered quantity of editing
     * lines back to warehouse stock (for example, stock 10 with a line of 4 becomes 14), only for
     * warehouses with StockAccounting nonzero, and it also covers tare products when preference 19
     * holds '1'. The second deletes the editing lines of that HLCode, so running it first would
     * leave nothing to restore. Tare lines are restocked but not deleted.
     */
    private static final String sDELETE_ORDERED_PRODUCT_BY_HLCODE_QUERIES[] = {
            "REPLACE INTO tblProductStocks " +
                    "(" +
                    "W_Id, " +
                    "Product_Id, " +
                    "Stock, " +
                    "Required, " +
                    "Inistock, " +
                    "StartingStock, " +
                    "Status, " +
                    "SyncStatus" +
                    ") " +
                    "SELECT ps.W_Id, ps.Product_Id, ps.Stock+od.Product_Qty, ps.Required, ps.Inistock, ps.StartingStock, 2, 1 " +
                    "FROM tblProductStocks ps, tblOutletCardH ch, tblOutletOrderH oh, tblOutletOrderD od, tblProducts p, tblWarehouses w " +
                    "WHERE ps.W_Id=oh.W_Id AND " +
                    "ch.OLCard_Id=oh.OLCard_Id AND " +
                    "oh.OrderNo=od.OrderNo AND " +
                    "od.Product_Id=p.Product_Id AND " +
                    "ps.Product_Id=od.Product_Id AND " +
                    "(p.HLCode='[hlCode]' OR p.Product_id IN(SELECT Product_id FROM tblPreferences, tblProducts WHERE Pref_Id=19 AND PrefValue='1' AND IsTare)) AND " +
                    "ch.Edit=1 AND oh.Edit <> 0 AND od.Edit=1 AND w.W_Id=oh.W_Id AND w.StockAccounting != 0",
            "DELETE FROM tblOutletOrderD " +
                    "WHERE Edit=1 AND Product_Id IN(" +
                    "SELECT Product_Id FROM tblProducts " +
                    "WHERE HLCode='[hlCode]')"};

    /**
     * -2 is passed as the fallback value and checked afterwards, so the stock restore, the line
     * deletion and the auto-pack call on the found order happen only when an editing line for the
     * HLCode exists.
     */
    public static void contractStateChanged(String hlCode) {
        long orderNo = MainDbProvider.queryForLong(-2L, sGET_ORDERNO_BY_HLCODE_QUERY.replace("[hlCode]", hlCode));
        if (orderNo != -2) {
            for (String sq : sDELETE_ORDERED_PRODUCT_BY_HLCODE_QUERIES) {
                MainDbProvider.execSQL(sq.replace("[hlCode]", hlCode));
            }
            DBProductsOrdered.AutoPackSupport.doAutoPackSupport(orderNo);
        }
    }

    /**
     * links the pending reactivation of a contract template for the current visit's outlet to an outlet contract
     * @param prctId id of the contract template
     * @param olContractId id of the outlet contract to set
     */
    public static void contractReactivated(int prctId, long olContractId) {
        // The bind values follow the order of the placeholders, olContractId first and then
        // prctId. Only rows for the outlet of the card being edited change, and Dlm is stamped
        // with the local time.
        MainDbProvider.execSQL("UPDATE tblPROutletContractsReactivated SET " +
                "OLContractId=?, " +
                "DLM=julianday('now','localtime') " +
                "WHERE PrctId =? AND " +
                "Ol_id=(SELECT Ol_id FROM tblOutletCardH WHERE Edit=1)", olContractId, prctId);
    }

    /**
     * Removes only the working-set row, so a saved contract with the same id stays in place until
     * a final save replaces it. The method returns what execSQL returns for the delete.
     */
    public static int cancelContract(long olContractId)
    {
        return MainDbProvider.execSQL("DELETE FROM tblPROutletContracts_E" + "  WHERE " + OLCONTRACTID + "=?", olContractId);
    }

    /**
     * Runs the same two statements as finalSaveQueries immediately, copy before delete, and
     * returns the result of the delete.
     */
    public static int finalSave() {
        MainDbProvider.execSQL(sFINALE_SAVE_QUERY);
        return MainDbProvider.execSQL(SQL_CLEAN_TEMP_DATA);
    }

    /**
     * Does nothing unless pricing is enabled; otherwise it runs the statement that
     * DbPricingJoinStatic.UPDATE builds from the template id and the stock.
     */
    public static void pricingBonusStockChange(int prctId, double stock) {
        if (Preferences.getObj().B_PRICING_ENABLED.get()) {
            MainDbProvider.execSQL(DbPricingJoinStatic.UPDATE.getReplaceSql(prctId, stock));
        }
    }

    /**
     * Same pricing-enabled gate, here with the statement DbPricingJoinStatic.UPDATE builds for the
     * cancelled order number.
     */
    public static void cancelOrderRecalculateBonusStocks(long olOrderNo) {
        if (Preferences.getObj().B_PRICING_ENABLED.get()) {
            MainDbProvider.execSQL(DbPricingJoinStatic.UPDATE.getCancelOrderReplaceBonusStocksSql(olOrderNo));
        }
    }

    /**
     * Runs the pricing-layer save for the current outlet; the controller calls it before returning
     * the copy-and-delete queries, so that step takes effect before those queries run.
     */
    public static void preFinalSave() {
        new PricingContracts(getOutletId()).finalSave();
    }

    /**
     * Pricing-layer cancel for the current outlet, run before the revert-and-delete queries are
     * returned.
     */
    public static void preFinalCancel() {
        new PricingContracts(getOutletId()).cancel();
    }

    /**
     * The outlet is taken from the card currently open for editing (Edit=1), the same row the SQL
     * strings above look up.
     */
    private static long getOutletId() {
        return MainDbProvider.queryForLong("SELECT " +
                "OL_Id FROM tblOutletCardH WHERE Edit=1");
    }

    /**
     * The order matters: the copy must come before the delete, or no rows would remain to copy.
     */
    public static ArrayList<String> finalSaveQueries() {
        ArrayList<String> result = new ArrayList<>();
        result.add(sFINALE_SAVE_QUERY);
        result.add(SQL_CLEAN_TEMP_DATA);
        return result;
    }

    /**
     * The revert-then-delete pair, the same sequence deleteWorkingSet executes directly.
     */
    public static ArrayList<String> deleteWorkingSetQueries() {
        ArrayList<String> result = new ArrayList<>();
        result.add(sREVERT_CONTRACTS_STOCK);
        result.add(SQL_CLEAN_TEMP_DATA);
        return result;
    }

    /**
     * A save without final save only empties the working set, so the saved contracts stay as they
     * were.
     */
    public static ArrayList<String> getSaveQueries() {
        ArrayList<String> result = new ArrayList<>();
        result.add(SQL_CLEAN_TEMP_DATA);
        return result;
    }

    /**
     * Same single delete as getSaveQueries; the cancel path uses it when the final-cancel
     * condition does not hold.
     */
    public static ArrayList<String> getCancelQueries() {
        ArrayList<String> result = new ArrayList<>();
        result.add(SQL_CLEAN_TEMP_DATA);
        return result;
    }
}
