/*
 * Builds and runs the SQLite queries behind a list of promo activities for one outlet and,
 * optionally, one order. A shared WITH clause selects the promos mapped to the outlet and holds
 * the placeholders [orderNo], [outletId], [filter] and [search]; the list query adds [sortQuery].
 * Every caller fills these by plain string replacement before passing the text to MainDbProvider,
 * FiltersDao or PromoDao. The static checks only ask whether rows exist, and the filter methods
 * list the distinct clients and brands. The nested command keeps the outlet and order so that
 * update can rebuild its SQL whenever the filter state changes, before getItems runs it.
 */
package com.solroren.sw.SWE.visit.navigation.promo;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.promo.PromoDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.promo.PromoModel;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

/**
 * Placeholders are replaced as raw text, not bound as parameters, so every value substituted must
 * already be valid SQL at that spot.
 */
public class DbPromo {

    // Common CTE: parses the order's "id#count,..." activation list and selects the promos available for the outlet
    private static final String PROMOS_SUBQUERY =
            "WITH activationCount AS (" +
                    "SELECT cast(substr(PromoActivationCount, 1, instr(PromoActivationCount,'#')-1) AS int) PromoActivities_ID," +
                    "cast(substr(PromoActivationCount, instr(PromoActivationCount,'#')+1, instr(PromoActivationCount,',')-instr(PromoActivationCount,'#')-1) AS int) ActivationCount," +
                    "substr(PromoActivationCount, instr(PromoActivationCount,',')+1) tokens " +
                    "FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit!=0 " +
                    "UNION ALL " +
                    "SELECT cast(substr(tokens, 1, instr(tokens,'#')-1) AS int)," +
                    "cast(substr(tokens, instr(tokens,'#')+1, instr(tokens,',')-instr(tokens,'#')-1) AS int)," +
                    "substr(tokens, instr(tokens,',')+1) " +
                    "FROM activationCount WHERE instr(tokens,',')), " +
                    "promos AS (" +
                    "SELECT pa.PromoActivities_ID PromoActivities_ID, pa.Name PromoName, strftime('%d.%m.%Y', pa.DateFrom) DateFrom, strftime('%d.%m.%Y', pa.DateTo) DateTo, " +
                    "pa.Comment PromoComment, pm.Name PromoMechanic, cast(pm.ScriptMM AS text) ScriptMM, pm.BonusProductSelect, pm.BonusProductMultichoice, " +
                    "pm.MaxBonusPositions, pm.EditBonusQuantity, pa.ExternalCode, " +
                    "julianday('now','localtime', 'start of day') BETWEEN DateFrom AND DateTo AND (ifnull(pa.PromoType, -1) NOT IN (0,1)) IsActive, " +
                    "pas.AgreementStatus AgreementStatus, pm.UseMaxBonusProductQty," +
                    "pa.DateFrom>julianday('now','localtime','start of day') IsPlannned, pa.DetailDescription, pa.HighlightColor, " +
                    "CASE WHEN pm.SortOrder = 0 THEN 2147483647 ELSE pm.SortOrder END promoTypeSort," +
                    "pm.AutoApply,pm.InputActivationCount,ifnull(pac.ActivationCount,1) ActivationCount " +
                    "FROM tblPromoActivities pa " +
                    "INNER JOIN tblPromoMechanics pm ON pa.PromoMechanic_ID = pm.PromoMechanic_ID " +
                    "LEFT JOIN activationCount pac ON pac.PromoActivities_ID=pa.PromoActivities_ID " +
                    "LEFT JOIN (SELECT w.PromoActivities_ID FROM tblOutletOrderH o, tblWarehousePromoMap w WHERE o.OrderNo=[orderNo] AND o.Edit!=0 AND o.W_id=w.W_id) wm " +
                    "ON wm.PromoActivities_ID=pa.PromoActivities_ID " +
                    "LEFT JOIN (" +
                    "SELECT Ol_id, PromoActivities_ID, AgreementStatus, AgreementDate, OrgStructureID, VisitID FROM tblPromoAgreementStatus_E " +
                    "WHERE Ol_id = [outletId] " +
                    "UNION ALL " +
                    "SELECT ps.Ol_id, ps.PromoActivities_ID, min(ps.AgreementStatus), ps.AgreementDate, ps.OrgStructureID, ps.VisitID " +
                    "FROM tblPromoAgreementStatus ps " +
                    "LEFT JOIN tblPromoAgreementStatus_E pse ON pse.Ol_id = ps.Ol_id AND pse.PromoActivities_ID = ps.PromoActivities_ID " +
                    "WHERE pse.PromoActivities_ID ISNULL AND ps.Ol_id = [outletId] " +
                    "GROUP BY ps.Ol_id, ps.PromoActivities_ID " +
                    ") pas ON pas.PromoActivities_ID = pa.PromoActivities_ID " +
                    "WHERE pa.PromoActivities_ID IN (" +
                    "SELECT m.PromoActivities_ID FROM tblPromoActivityOutletMap m " +
                    "LEFT JOIN tblOutletOwners oo ON oo.Ol_id=m.Ol_id AND oo.OrgStructureId=m.OrgStructureId " +
                    "WHERE date('now','localtime') BETWEEN date(pa.DateFrom, '-'||ifnull((SELECT PrefValue FROM tblPreferences WHERE Pref_Id=517),'0')||' days') AND date(pa.DateTo) " +
                    "AND m.Ol_id=[outletId] " +
                    "AND ((SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id)) " +
                    "AND ([orderNo]=-1 OR pa.WarehouseBinding=0 OR wm.PromoActivities_ID IS NOT NULL) " +
                    "[filter] [search]) ";

    /**
     * Lists active promos whose agreement status is 0 or missing. The shared activationCount CTE
     * splits the order's list one entry per step, so "5#2,7#3," yields (5,2) then (7,3), and
     * recursion stops once the remaining tokens hold no comma. Promos absent from that list get
     * ActivationCount 1. This text has no [sortQuery], so replacing it is a no-op.
     */
    private static final String PROMO_WITHOUT_STATUS_SQL = PROMOS_SUBQUERY
            + " SELECT * FROM promos p WHERE IsActive AND (AgreementStatus = 0 OR AgreementStatus ISNULL) ";


    /**
     * Unions one header row per promo (RecordType 0) with one row per bonus product stored for the
     * order (RecordType 1). A product is Disabled when it is unselected and either the mechanic is
     * single-choice with a pick already made or MaxBonusPositions is reached. AllQty is the pool:
     * the sum of QuantityFromMechanic, or the max MaxBonusProductQty when UseMaxBonusProductQty is
     * set. MaxAvailQty is that pool minus the other selected products, so a pool of 10 with 3
     * taken elsewhere leaves 7. DateFrom4Sort turns dd.mm.yyyy into yyyymmdd so text order follows
     * date order. [sortQuery] must begin with ORDER BY, since the fixed tie-breakers follow it.
     */
    private static final String CREATE_PROMO_LIST_SQL = PROMOS_SUBQUERY +
                " SELECT *, substr(DateFrom,7,4)||substr(DateFrom,4,2)||substr(DateFrom,1,2) DateFrom4Sort FROM (" +
                "SELECT PromoActivities_ID, PromoName, DateFrom, DateTo, PromoComment, PromoMechanic, " +
                "   ScriptMM, BonusProductSelect, ExternalCode, IsActive, AgreementStatus, IsPlannned, DetailDescription," +
                "   0 RecordType, 0 Selected, 0 Disabled, " +
                "   0 Product_Id, null ProductName, 0 Quantity, 0 MaxAvailQty, 0 EditBonusQuantity, 0 AllQty, UseMaxBonusProductQty,p.HighlightColor, p.promoTypeSort, p.AutoApply, p.InputActivationCount, p.ActivationCount " +
                " FROM promos p " +
                " UNION ALL "+
                " SELECT p.PromoActivities_ID, p.PromoName, p.DateFrom, p.DateTo, null PromoComment, null PromoMechanic, " +
                "   null ScriptMM, 0 BonusProductSelect, ExternalCode, 0 IsActive, 0 AgreementStatus, 0 IsPlannned, null DetailDescription," +
                "   1 RecordType," +
                "   pb.Selected," +
                "   pb.Selected=0 AND ((p.BonusProductMultichoice=0 AND pbs.SelectedCnt>0) OR (p.MaxBonusPositions!=0 AND pbs.SelectedCnt>=p.MaxBonusPositions)) Disabled," +
                "   pb.Product_Id,pb.ProductName,ifnull(pb.Quantity,pb.QuantityFromMechanic)," +
                "   (" +
                "       SELECT sum(Quantity) FROM (" +
                "           SELECT pi.QuantityFromMechanic Quantity FROM tblPromoBonusProductSelection_E pi WHERE p.UseMaxBonusProductQty = 0 AND pi.OrderNo=pb.OrderNo AND pi.PromoActivities_ID=pb.PromoActivities_ID" +
                "           UNION ALL" +
                "           SELECT max(pi.MaxBonusProductQty) Quantity FROM tblPromoBonusProductSelection_E pi WHERE p.UseMaxBonusProductQty != 0 AND pi.OrderNo=pb.OrderNo AND pi.PromoActivities_ID=pb.PromoActivities_ID" +
                "           UNION ALL" +
                "           SELECT -ifnull(pi.Quantity,pi.QuantityFromMechanic) FROM tblPromoBonusProductSelection_E pi WHERE pi.OrderNo=pb.OrderNo AND pi.PromoActivities_ID=pb.PromoActivities_ID AND pi.Selected AND pi.Product_Id!=pb.Product_Id" +
                "       )" +
                "   ) MaxAvailQty," +
                "   p.EditBonusQuantity," +
                "   (" +
                "       SELECT sum(bp.QuantityFromMechanic) FROM tblPromoBonusProductSelection_E bp WHERE p.UseMaxBonusProductQty = 0 AND bp.OrderNo=pb.OrderNo AND bp.PromoActivities_ID=pb.PromoActivities_ID GROUP BY bp.PromoActivities_ID" +
                "       UNION ALL" +
                "       SELECT max(bp.MaxBonusProductQty) FROM tblPromoBonusProductSelection_E bp WHERE p.UseMaxBonusProductQty != 0 AND bp.OrderNo=pb.OrderNo AND bp.PromoActivities_ID=pb.PromoActivities_ID" +
                "   ) AllQty," +
                "   p.UseMaxBonusProductQty, p.HighlightColor, p.promoTypeSort, p.AutoApply, p.InputActivationCount, p.ActivationCount " +
                " FROM promos p, tblPromoBonusProductSelection_E pb," +
                " (SELECT PromoActivities_ID, sum(Selected) SelectedCnt FROM tblPromoBonusProductSelection_E WHERE OrderNo=[orderNo] GROUP BY PromoActivities_ID) pbs " +
                " WHERE pb.OrderNo=[orderNo] AND pb.PromoActivities_ID=p.PromoActivities_ID AND pb.PromoActivities_ID=pbs.PromoActivities_ID " +
                " ) [sortQuery],PromoActivities_ID,RecordType,ProductName COLLATE LOCALIZED";


    /**
     * Distinct promo clients of the promos mapped to the outlet, shaped as filter items with an
     * empty string id. Unlike the list query, dates are not checked. When preference 480 equals
     * '1', only outlets with a matching owner row count.
     */
    private static final String GET_PROMO_CLIENT_FOR_FILTER =
            "SELECT DISTINCT pc.PromoClient_ID FilterIntId, '' FilterStringId, pc.Name FilterValue " +
                    "FROM tblPromoActivities pa " +
                    "INNER JOIN tblPromoActivityOutletMap m ON m.Ol_id=[outletId] AND m.PromoActivities_ID=pa.PromoActivities_ID " +
                    "INNER JOIN tblPromoClients pc ON pc.PromoClient_ID=pa.PromoClient_ID " +
                    "LEFT JOIN tblOutletOwners oo ON oo.Ol_id=[outletId] AND oo.OrgStructureId=m.OrgStructureId " +
                    "WHERE (SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id";

    /**
     * Same shape and ownership rule as the client query, keyed by promo brand.
     */
    private static final String GET_PROMO_BRAND_FOR_FILTER =
            "SELECT DISTINCT pb.PromoBrand_ID FilterIntId, '' FilterStringId, pb.Name FilterValue " +
                    "FROM tblPromoActivities pa " +
                    "INNER JOIN tblPromoActivityOutletMap m ON m.Ol_id=[outletId] AND m.PromoActivities_ID=pa.PromoActivities_ID " +
                    "INNER JOIN tblPromoBrands pb ON pb.PromoBrand_ID=pa.PromoBrand_ID " +
                    "LEFT JOIN tblOutletOwners oo ON oo.Ol_id=[outletId] AND oo.OrgStructureId=m.OrgStructureId " +
                    "WHERE (SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id";

    /**
     * Uses order -1, so the warehouse condition passes, and takes the outlet from the first outlet
     * card row with Edit = 1. Only whether any row exists matters, so a fixed ORDER BY 1 is
     * enough.
     */
    public static boolean hasDataForActivity() {
        return MainDbProvider.hasRows(CREATE_PROMO_LIST_SQL
                .replace("[orderNo]", "-1")
                .replace("[outletId]", "(SELECT OL_Id FROM tblOutletCardH WHERE Edit = 1 LIMIT 1)")
                .replace("[filter]", "")
                .replace("[search]", "")
                .replace("[sortQuery]", "ORDER BY 1"));
    }

    /**
     * Returns true when at least one active promo for the outlet has no agreement status or status
     * 0. An outletId of 0 or less falls back to the edited outlet card.
     */
    public static boolean hasPromoStatusWarning(long outletId) {
        return MainDbProvider.hasRows(PROMO_WITHOUT_STATUS_SQL
                .replace("[orderNo]", "-1")
                .replace("[outletId]", outletId > 0 ? String.valueOf(outletId) : "(SELECT OL_Id FROM tblOutletCardH WHERE Edit = 1 LIMIT 1)")
                .replace("[filter]", "")
                .replace("[search]", "")
                .replace("[sortQuery]", "ORDER BY 1"));
    }

    /**
     * The command builds its SQL at once from the holder's current state. A null order number is
     * treated as -1.
     */
    public static DbPromoActivitiesListCmd createPromoList(long olId, PromoFilterStateHolder holder, Long orderNo) {
        return new DbPromoActivitiesListCmd(olId, holder, orderNo);
    }

    /**
     * The outlet id is inserted as a number literal, and each result row is mapped into a
     * ListItemValueModel.
     */
    public static List<ListItemValueModel> getClientFilter(long olId) {
        return FiltersDao.get().getListItemValueModels(
                GET_PROMO_CLIENT_FOR_FILTER.replace("[outletId]", String.valueOf(olId)))
                .asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getBrandFilter(long olId) {
        return FiltersDao.get().getListItemValueModels(
                GET_PROMO_BRAND_FOR_FILTER.replace("[outletId]", String.valueOf(olId)))
                .asList(ListItemValueModel::new);
    }

    /**
     * Keeps the finished SQL in mSqlCmd, which it inherits, so a new query text only takes effect
     * after update is called again.
     */
    public static class DbPromoActivitiesListCmd extends FilterSqlCommand {
        private final long mOlId;
        private final Long mOrderNo;

        /**
         * update must run here because getItems reads mSqlCmd, which is only set by update.
         */
        public DbPromoActivitiesListCmd(long olId, PromoFilterStateHolder holder, Long orderNo) {
            mOlId = olId;
            mOrderNo = orderNo;
            update(holder);
        }

        /**
         * Runs the SQL from the last update. PromoDao maps both header and product rows into
         * PromoModel, and RecordType tells them apart.
         */
        public List<PromoModel> getItems() {
            return PromoDao.get().getPromoList(mSqlCmd);
        }

        /**
         * The holder's sort order becomes the leading ORDER BY key. After it come
         * PromoActivities_ID and RecordType, so each promo header precedes its products, and
         * finally ProductName with localized collation.
         */
        public void update(PromoFilterStateHolder holder) {
            String sort = "ORDER BY " + holder.getSortOrder();
            // The search clause is built over pa.Name and lands after the filter inside the promos
            // WHERE clause.
            String search = Utils.genSearchStr(new String[]{"pa.Name"}, holder.getSearchFilter());

            // Each condition starts with AND because it is appended to an existing WHERE. An empty
            // builder leaves the query unfiltered.
            StringBuilder filter = new StringBuilder();

            // A client or brand id of 0 means no filter on that field.
            if (holder.getPromoClient() != 0) {
                filter.append(" AND pa.PromoClient_ID = ")
                        .append(holder.getPromoClient());
            }
            if (holder.getPromoBrand() != 0) {
                filter.append(" AND pa.PromoBrand_ID = ")
                        .append(holder.getPromoBrand());
            }
            // Drops promos of type 0 or 1 only when preference 568 has value 1; if the preference
            // is absent or differs, nothing is hidden.
            if (holder.hideAssortmentPromos()) {
                filter.append(" AND ((SELECT count(*)")
                        .append(" FROM tblPreferences WHERE Pref_Id=568 AND prefValue=1)=0 OR ifnull(pa.PromoType,-1) NOT IN (0,1)) ");
            }

            // The filter and search texts are substituted before [orderNo] and [outletId], so
            // those two placeholders are filled in the whole template, including inside the
            // substituted text.
            mSqlCmd = CREATE_PROMO_LIST_SQL
                    .replace("[filter]", filter)
                    .replace("[search]", search)
                    .replace("[sortQuery]", sort)
                    .replace("[orderNo]", mOrderNo != null ? String.valueOf(mOrderNo) : "-1")
                    .replace("[outletId]", String.valueOf(mOlId));
        }
    }
}
