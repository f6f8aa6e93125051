/*
 * Builds and caches, in static fields shared by all callers, the SQL text that computes
 * recommended order quantities and distribution needs for one order. init loads that order's
 * parameters as "@i_" macros, reads the formula fragments configured for the current
 * recommendation type and capture modes, and splices them into fixed templates. The getters then
 * return whatever the latest init produced. Each init call replaces this state, and
 * doMacroSubstitution uses the macros loaded by the latest init.
 */
package com.solroren.sw.SWE.biz.ordering;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sqlite.SQLiteException;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.logback.Log;

import java.util.ArrayList;
import java.util.List;

public class OrderRecommendedParamHolder {

    private static final boolean DEBUG = false;
    /**
     * One-row query whose Product_id is null, so a LEFT JOIN on it never matches and
     * pricing_maxQty stays null, which the main query turns into an effectively unlimited cap.
     */
    private static String sPricingStockFilterQuery = "SELECT null Product_id, null pricing_maxQty";
    /**
     * "WHERE 0" makes this query return no rows; selectiveDistributionActive compares against this
     * exact instance.
     */
    private static String sSelectiveDistributionQuery = "SELECT null productId, null distributionNecessary WHERE 0";
    /**
     * Macros from the latest init, in the column order of the parameter query; doMacroSubstitution
     * applies them in that order.
     */
    private static List<MacroPair> sRecommendedOrderInitMacroValues = new ArrayList<MacroPair>(0);
    private static String sOrderNo = null;
    /**
     * Keeps its previous value when the check in init throws, and is false before any check has
     * run.
     */
    private static boolean mEcobaltFormula = false;
    private static String sMainRecommendationQuery = null;

    /**
     * Qty takes the formula value v (the first row, or 0.0). With quants in use and a quant size
     * above zero, v is rounded down to whole quants, plus one more quant when the remainder
     * reaches threshold percent. For example, quant 6, threshold 50 and v 15 give 12, and the
     * remainder 3 reaches 3, so 18. The result is capped at maxQty and then raised to the UPL
     * minimum when both are positive. The UPL minimum packs a zero-padded 3-digit priority and
     * 10-digit id in front of Qty, so min() picks the lowest priority, and substr from position 14
     * recovers that Qty.
     */
    private static final String sMAIN_QUERY = "SELECT (SELECT CASE WHEN _o_.uplMinQty>0 AND rQty>0.0 THEN min(max(rQty, _o_.uplMinQty), _o_.maxQty) ELSE rQty END FROM (SELECT CASE WHEN y.useQuants AND _o_.quantQty>0 THEN CAST(CASE WHEN v>0.0 THEN min(CAST(_o_.maxQty/_o_.quantQty AS int)*_o_.quantQty,CAST(v/_o_.quantQty AS int)*_o_.quantQty + ((v-cast(v/_o_.quantQty AS int)*_o_.quantQty)>=(_o_.quantQty*(quantThreshold/100.0)+0.001*(quantThreshold=0)))*_o_.quantQty) ELSE 0 END AS real)ELSE min(v, _o_.maxQty) END rQty FROM (SELECT ifnull(([mobileFormula] LIMIT 1), 0.0) v) dummy0) dummy1) Qty, (SELECT ifnull(([mobileFormula] LIMIT 1), 0.0) v) recFormula, _c_.Product_id Product_id,_o_.VAT,NOT ifnull(([mobileDistributionCheckFormula]),1) noDistrNeeded FROM ([mobileInitSQLCommand]) _c_,(SELECT p.Product_id, p.VAT,coalesce(max([distrValue], 0), d.IsPresent, 0) dv,coalesce(max([facingValue], 0) ,f.IsPresent, 0) fv,ifnull(s.Stock, 0) wqty, ifnull(max([distrValue], 0), d.IsPresent) distrPresent,min(max(ifnull(s.Stock, 0.0), (StockNegative or not StockAccounting or an.UseAnalogs)*999999999.999), ifnull(pricing_maxQty, 999999999.999)) maxQty,ifnull(tps.uplMinQty,0) uplMinQty,ifnull(alpha.Quant_Qty,0) quantQty FROM tblProducts p, (SELECT count(*)=0 noTareSupport FROM tblPreferences WHERE pref_id=19 AND prefValue='1') t, (SELECT count(*) UseAnalogs FROM tblPreferences WHERE Pref_ID = 458 AND prefValue='1') an INNER JOIN tblWarehouses w ON w.W_id=(SELECT W_id FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit!=0) LEFT JOIN tblOutletDistribution d ON d.OlCard_id=@i_olcard_id AND d.Edit=1 AND d.Product_id=p.Product_id LEFT JOIN tblOutletFacing f ON f.OlCard_id=@i_olcard_id AND f.Edit=1 AND f.Product_id=p.Product_id LEFT JOIN tblProductStocks s ON s.W_id=w.W_id AND s.Product_id=p.Product_id LEFT JOIN tmpProductQuants alpha ON p.Product_Id=alpha.Product_Id LEFT JOIN (SELECT CAST(i.item_id AS int) Product_id,CAST(substr(min(substr('000'||i.priority,-3,3)||substr('0000000000'||u.upl_id,-10,10)||ifnull(i.Qty,0)),14) as int) uplMinQty FROM tblOutletUPLMap m, tblUPLProperties u, tblUplPropertiesByItem i, tblUPLPropertiesByCustomer upc WHERE m.Ol_id=@i_ol_id AND m.UPL_id=u.UPL_id AND u.OrderObligatoryQty AND u.type IN(0,2,3,7) AND u.ObjectType=1 AND date('now', 'localtime') BETWEEN date(u.Begin_time) AND date(u.End_time) AND i.upl_id=u.upl_id AND u.UPL_Id=upc.UPL_Id AND upc.Cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) GROUP BY i.item_id) tps ON tps.Product_id=p.Product_id LEFT JOIN ([pricingStockFilterQuery]) pricing ON pricing.Product_id=p.Product_id WHERE p.IsConcurrent=0 AND ([manualMode] OR p.IsTare=0 OR t.noTareSupport) GROUP BY p.Product_Id ) _o_, (SELECT ifnull((SELECT CAST(prefValue AS int) FROM tblPreferences WHERE pref_id=327),50) quantThreshold,t.IsQuant*(SELECT count(*) FROM tblMobileModuleUserOptions WHERE Code='UseQuants' AND Value!=0) useQuants FROM tblOutletOrderH h, tblPayForms f, tblOrderTypes t, tblOutletCardH c WHERE h.OrderNo=[orderNo] AND h.Edit!=0 AND h.PayForm_id=f.PayForm_id AND f.OrderType=t.OrderType AND c.OlCard_id=h.OlCard_id AND c.Edit=1) y WHERE [additionalFilter]_c_.Product_id=_o_.Product_id";
    private static final String sPRICING_STOCK_FILTER_FAKE_QUERY = "SELECT null Product_id, null pricing_maxQty";
    /**
     * Caps per product: a bonus product with no contract group or no contracts gets 0, a bonus
     * product without a purely active contract gets the summed contract stock, and a non-bonus
     * product with a purely active contract gets 0. Otherwise the cap is null, meaning no pricing
     * cap. Only bonus products or products in a contract group produce rows.
     */
    private static final String sPRICING_STOCK_FILTER_REAL_QUERY = "SELECT pp.Product_id,CASE WHEN pp.IsBonuse AND (pr.HLCode IS NULL OR NOT pr.hasContracts) THEN 0.0 WHEN pp.IsBonuse AND NOT pr.isPureActive THEN pr.Stock WHEN NOT pp.IsBonuse AND pr.isPureActive THEN 0.0 ELSE null END pricing_maxQty FROM tblProducts pp LEFT JOIN (SELECT HLCode,max(ifnull(pc.PrctId,0)) hasContracts, sum(Stock*(Violation<2 AND (State=0 OR (State=1 AND NOT isActual))))*(NOT EXISTS(SELECT 1 FROM tblPROutletContracts_E ce, tblPRContractTemplate t LEFT JOIN tblPROutletContracts co ON co.OlContractId=ce.OlContractId WHERE ce.PrctId=t.PrctId AND ce.Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND t.HLCode=pt.HLCode AND (ce.Status!=ifnull(co.Status,-1) OR (ce.Violation!=ifnull(co.Violation,-1))))) Stock,ifnull(max(isActual AND State=1 AND Violation=0),0) isPureActive FROM (SELECT prctId, HLCode,(julianday('now','localtime','start of day') BETWEEN julianday(DateStart,'start of day') AND julianday(DateEnd,'start of day')) isActual FROM tblPRContractTemplate t WHERE ifnull(BonusId,0)=0) pt LEFT JOIN (SELECT prctId, Stock, State, Violation FROM tblPROutletContracts WHERE NOT EXISTS(SELECT 1 FROM tblPROutletContracts_E WHERE OlContractId=tblPROutletContracts.OlContractId) AND Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) UNION ALL SELECT prctId, Stock, State, Violation FROM tblPROutletContracts_E WHERE Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND (State=1 OR EXISTS(SELECT 1 FROM tblPROutletContracts WHERE OlContractId=tblPROutletContracts_E.OlContractId))) pc ON pc.PrctId=pt.PrctId GROUP BY HLCode) pr ON pr.HLCode=pp.HLCode WHERE pp.IsBonuse!=0 OR pr.HLCode IS NOT NULL";
    private static final String sSELECTIVE_DISTRIBUTION_FAKE_QUERY = "SELECT null productId, null distributionNecessary WHERE 0";
    private static final String sSELECTIVE_DISTRIBUTION_REAL_QUERY = "SELECT _c_.Product_id productId, ([mobileDistributionCheckFormula]) distributionNecessary FROM ([mobileInitSQLCommand]) _c_";
    /**
     * SQLite LIKE is case-insensitive for ASCII, so this matches the stored formula text in any
     * letter case.
     */
    private static final String sIS_ECOBALT_RECOMMENDATION_FORMULA = "SELECT EXISTS(SELECT 1 FROM tblOrderRecommendTD WHERE OrderRecommendType_Id=@i_ortid AND DistributionMode=@i_dm AND FacingMode=@i_fm AND MobileFormula LIKE 'select @c_recQty')";
    private static final String sINIT_PARAMETERS_QUERY = "SELECT ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id=135),'0') ortid,h.DistributionCaptureMode dm,h.FacingCaptureMode fm,h.Ol_id ol_id,h.Merch_id merch_id,h.OlCard_id olcard_id,cast(h.OlCardDate as text) olcarddate,coalesce((SELECT CAST(Value AS text) FROM tblMobileModuleUserOptions WHERE Code='Seasonality'  AND EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_Id=309 AND PrefValue=2) AND Merch_id=(SELECT Merch_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1)),(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=13),'1.0') seasoncoef,(SELECT VisitFrequency FROM tblOutlets WHERE ol_id=h.ol_id) visitfreq,ifnull(cast(julianday(h.OlCardDate,'start of day')-julianday(r.OlCardDate,'start of day') as int),'0') lastvdays,ifnull(r.OlCard_id,'-1') prevrolcard_id,cast(ifnull(r.OlCardDate,julianday('now','localtime')) as text) prevrolcarddate, cast(h.NextVisitDate - julianday('now','localtime','start of day') as INTEGER) daystonextvisit, cast(h.OrderExecutionDate - julianday('now', 'localtime') AS int) daystoorderexecution FROM (SELECT ch.*, oh.NextVisitDate NextVisitDate, oh.OrderExecutionDate OrderExecutionDate FROM tblOutletOrderH oh, tblOutletCardH ch WHERE oh.OrderNo=[orderNo] AND oh.Edit <> 0 AND oh.OlCard_id=ch.OlCard_id AND ch.Edit=1) h LEFT JOIN (SELECT OLCard_Id, OlCardDate FROM tblOutletCardH c, (SELECT OlCard_id olcardid FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit <> 0 LIMIT 1) v WHERE c.OlCard_id<v.olCardId AND Inaccessible=0 AND Ol_id=(SELECT Ol_id FROM tblOutletCardH WHERE OlCard_id=v.olCardId LIMIT 1) AND EXISTS(SELECT 1 FROM  tblOutletOrderH o WHERE o.OlCard_id=c.OlCard_id AND o.IsReturn=0 UNION ALL SELECT 1 FROM tblOutletDistribution d WHERE d.OlCard_id=c.OlCard_id AND d.IsPresent>0 ) ORDER BY OlCardDate DESC, BeginTime DESC LIMIT 1) r ON 1=1";
    private static final String sINIT_GET_SQLS_QUERY = "SELECT lower(MobileInitSQLCommand) initSQL,lower(MobileFormula) mainSQL,lower(ifnull(MobileDistributionCheckFormula,'')) FROM tblOrderRecommendTD WHERE OrderRecommendType_Id=@i_ortid AND DistributionMode=@i_dm AND FacingMode=@i_fm";
    /**
     * Order lines for products with a non-zero price in the pay form's price list, together with
     * the ordered quantity, warehouse stock and stored real recommendation. The stock join matches
     * on product only, so it yields one row per stock record.
     */
    private static final String sGET_REAL_RECOMMEND_QTY = "SELECT tps.Product_Id,od.Product_qty,ps.Stock,od.RealRecommend_qty FROM (SELECT p.Product_Id Product_Id FROM tblProducts p, tblPriceList l,(SELECT Payform_Id FROM tblOutletOrderH WHERE Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000)) pf WHERE l.Payform_Id=pf.Payform_Id AND l.Product_id=p.Product_id AND l.Price!=0 ) tps INNER JOIN tblOutletOrderD od ON tps.Product_Id=od.Product_Id AND od.Edit=1 INNER JOIN tblProductStocks ps ON tps.Product_Id=ps.Product_Id";

    private static class MacroPair {
        private String mName;
        private String mValue;
        public String getName() {
            return mName;
        }
        public String getValue() {
            return mValue;
        }
        public MacroPair(String aName, String aValue) {
            mName = aName;
            mValue = aValue;
        }
    }

    public static void init(final Long aOrderNo) {
        System.currentTimeMillis();
        // A null order resets only the three query fields; the order number, macros and formula
        // flag keep the values from the previous call.
        if (aOrderNo == null) {
            sMainRecommendationQuery = null;
            sSelectiveDistributionQuery = sSELECTIVE_DISTRIBUTION_FAKE_QUERY;
            sPricingStockFilterQuery = sPRICING_STOCK_FILTER_FAKE_QUERY;
            return;
        }

        sOrderNo = Long.toString(aOrderNo);

        // initialise macro values
        initInitialMacroValues();
        try {
            mEcobaltFormula = isEcobaltRecommendedFormula();
        } catch (SQLiteException e) {
            Log.d(OrderRecommendedParamHolder.class.getSimpleName(), "init: " + e.getLocalizedMessage());
        }
        // Reset before the lookup, so when no tblOrderRecommendTD row matches, the main query
        // stays null and selective distribution stays inactive.
        sMainRecommendationQuery = null;
        sSelectiveDistributionQuery = sSELECTIVE_DISTRIBUTION_FAKE_QUERY;
        sPricingStockFilterQuery = Preferences.getObj().B_PRICING_ENABLED.get() ? sPRICING_STOCK_FILTER_REAL_QUERY : sPRICING_STOCK_FILTER_FAKE_QUERY;

        try (Cursor rSqlCursor = MainDbProvider.query(doMacroSubstitution(sINIT_GET_SQLS_QUERY))) {
            if (rSqlCursor != null && rSqlCursor.moveToFirst()) {
                String initial = doMacroSubstitution(rSqlCursor.getString(0));
                String distribution = doMacroSubstitution(rSqlCursor.getString(2));
                // The fragments refer to init-SQL columns as "@c_"; both templates alias the
                // init-SQL rows as _c_, so "@c_x" becomes "_c_.x".
                distribution = distribution.replace("@c_", "_c_.");
                // Selective distribution is turned on only for non-return orders, with the
                // distribution preference enabled and a non-empty check formula.
                if (!Preferences.getObj().B_IS_ORDER_RETURN.get() && Preferences.getObj().B_DISTRIBUTION_NECESSARY.get() && (distribution.length() > 0)) {
                    sSelectiveDistributionQuery = sSELECTIVE_DISTRIBUTION_REAL_QUERY.replace("[mobileDistributionCheckFormula]", distribution).replace("[mobileInitSQLCommand]", initial);
                }

                String formula = doMacroSubstitution(rSqlCursor.getString(1));
                // "@o_" refers to the per-product subquery aliased _o_ in the main template.
                formula = formula.replace("@o_", "_o_.").replace("@c_", "_c_.");
                // The pricing filter goes in before macro substitution, and the template's own
                // @i_olcard_id and @i_ol_id are filled before the fragments are inserted. Without
                // a distribution formula, "null" makes noDistrNeeded evaluate to NOT 1, which is
                // 0. init does not fill [manualMode] or [additionalFilter]; they stay in the
                // returned text.
                sMainRecommendationQuery = doMacroSubstitution(sMAIN_QUERY.replace("[pricingStockFilterQuery]", sPricingStockFilterQuery)).replace("[mobileFormula]", formula).replace("[mobileDistributionCheckFormula]", (distribution.length() > 0) ? distribution : "null").replace("[mobileInitSQLCommand]", initial).replace("[orderNo]", sOrderNo);
            }
        }
    }


    private OrderRecommendedParamHolder () {

    }

    public static boolean isEcobaltFormula() {
        return mEcobaltFormula;
    }

    private static boolean isEcobaltRecommendedFormula() {
        return MainDbProvider.queryForInt(doMacroSubstitution(sIS_ECOBALT_RECOMMENDATION_FORMULA)) == 1;
    }

    /**
     * Null until an init with an order finds a matching tblOrderRecommendTD row.
     */
    public static String getMainRecommendationQuery() {
        return sMainRecommendationQuery;
    }

    public static String getSelectiveDistributionQuery() {
        return sSelectiveDistributionQuery;
    }

    public static String getPricingStockFilterQuery() {
        return sPricingStockFilterQuery;
    }

    public static boolean selectiveDistributionActive() {
        // Reference comparison: it is false only while the field holds the fake constant itself.
        // Equal string literals are the same interned instance, so the field's initial value also
        // counts as inactive.
        return sSelectiveDistributionQuery != sSELECTIVE_DISTRIBUTION_FAKE_QUERY;
    }

    public static String getOrderNumber() {
        // Null until init is first called with a non-null order.
        return sOrderNo;
    }

    /**
     * Plain text replacement in column order, with values inserted unquoted, so a macro name that
     * is a prefix of a later one would be consumed first. A NULL column is inserted as the SQL
     * literal null. With no macros loaded, the query comes back unchanged.
     */
    public static String doMacroSubstitution(String aQuery) {
        for (MacroPair pair : sRecommendedOrderInitMacroValues) {
            if (pair != null) {
                aQuery = aQuery.replace(pair.getName(), pair.getValue());
            }
        }
        return aQuery;
    }

    private static void initInitialMacroValues() {
        // Cleared first, so macros from a previous order never leak into this one.
        sRecommendedOrderInitMacroValues.clear();

        if (sOrderNo != null) {
            String query = sINIT_PARAMETERS_QUERY.replace("[orderNo]", sOrderNo);
            try (final Cursor rInitParametersCursor = MainDbProvider.query(query)) {
                // Only the first row is used; with no row the list stays empty and "@i_" names
                // pass through substitution untouched.
                if (rInitParametersCursor.moveToFirst()) {
                    int cColumnCount = rInitParametersCursor.getColumnCount();
                    for (int i = 0; i < cColumnCount; i++) {
                        // Lowercased names match the fetched fragments, which the lookup query
                        // lowercases, and the template, which already writes its macros in
                        // lowercase.
                        String validColumnName = "@i_" + rInitParametersCursor.getColumnName(i);
                        // A NULL column becomes the SQL literal null, so the spliced SQL stays
                        // valid where a value is expected.
                        String value = rInitParametersCursor.isNull(i) ? "null" : rInitParametersCursor.getString(i);
                        sRecommendedOrderInitMacroValues.add(new MacroPair(validColumnName.toLowerCase(), value));
                    }
                }
            }
        }
    }
}
