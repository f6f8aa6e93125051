/*
 * Builds the SQL that lists required merchandising evaluations still without a result for the
 * outlet visit being edited. Each row holds facing place type, facing place, target type and
 * standard. A constructor fills the standard and facing place placeholders once. Each
 * getSqlCommand call then replaces the UPL placeholder with a condition built from the outlet's
 * current UPL filters, using UplCondition and formatUplFilters.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.model.db;

import android.text.TextUtils;

import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.filtres.UplFilterDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.filtres.UplFilterModel;
import com.solroren.dbProviders.mainDb.SqlCmd;

import java.util.List;

public class MerchRequiredEvaluationsSC extends SqlCmd {

    /**
     * Holds the query with standard and facing place filled in; [upl_condition] stays until
     * getSqlCommand.
     */
    private String mSqlQuery;
    /**
     * The value UNDEFINE_OUTLET turns off UPL filtering.
     */
    private long mOlId;

    private static final long UNDEFINE_OUTLET = -1L;
    /**
     * A required link is reported when none of its target rows has a non-empty value in the
     * highest-numbered source holding a result for that standard, evaluation unit, facing place,
     * object type and object. For example, 'yes' at priority 1 and '' at priority 3 leaves only
     * the priority 3 row compared, so the link is reported. Common results use ObjectType -1 and
     * '<dummy>' to match the single dummy target row of TargetType 0. Only standards whose dates
     * cover today's local date count.
     */
    private String sSqlCmd = "WITH "+
        "visit(OlCard_id, Ol_id) AS ("+
        "SELECT OlCard_id, Ol_id FROM tblOutletCardH WHERE Edit=1"+
        "),"+
        "results(Priority, ResultValue, FP_Id, MS_Id, ObjectType, EU_Id, Object_Id) AS ("+
        "SELECT 1 Priority, ResultValue, FP_Id, MS_Id, ObjectType, EU_Id, Object_Id FROM tblMSObjectResult r, visit v WHERE r.OLCard_Id=v.OLCard_Id"+
        " UNION ALL"+
        " SELECT 2, ResultValue, FP_Id, MS_Id, ObjectType, EU_Id, Object_Id FROM hMSObjectResult r, visit v WHERE r.HiberId=v.Ol_id"+
        " UNION ALL"+
        " SELECT 3, ResultValue, FP_Id, MS_Id, ObjectType, EU_Id, Object_Id FROM tblMSObjectResult_E r, visit v WHERE r.OLCard_Id=v.OLCard_Id"+
        " UNION ALL"+
        " SELECT 1, ResultValue, FP_Id, MS_Id, -1, EU_Id, '<dummy>' FROM tblMSCommonResult r, visit v WHERE r.OLCard_Id=v.OLCard_Id"+
        " UNION ALL"+
        " SELECT 2, ResultValue, FP_Id, MS_Id, -1, EU_Id, '<dummy>' FROM hMSCommonResult r, visit v WHERE r.HiberId=v.Ol_id"+
        " UNION ALL"+
        " SELECT 3, ResultValue, FP_Id, MS_Id, -1, EU_Id, '<dummy>' FROM tblMSCommonResult_E r, visit v WHERE r.OLCard_Id=v.OLCard_Id"+
        ")"+
        " SELECT DISTINCT f.FPType_Id, l.FP_Id, el.TargetType, l.MS_Id"+
        " FROM (SELECT l.FP_id, l.MS_id FROM visit v, tblMSFacingLinks l, tblMerchandisingStandards s WHERE v.Ol_id=l.OL_id AND s.MS_id=l.MS_id AND date('now','localtime') BETWEEN date(s.Begin_Time) AND date(s.End_Time)) l, tblFacingPlacesMSEvaluationUnitLinks el, tblFacingPlaces f"+
        " WHERE l.FP_id=f.FP_id"+
        " AND el.MS_ID=l.MS_id"+
        " AND el.FP_id=l.FP_id"+
        " AND el.Required"+
        " AND EXISTS("+
        "SELECT 1"+
        " FROM"+
        " ("+
        "SELECT MS_id, FP_id, ObjectType, Object_Id FROM tblFacingPlacesMSObjectLinks WHERE MS_id=el.MS_id AND FP_id=el.FP_id AND el.TargetType!=0 AND ((el.TargetType=1 AND ObjectType IN (0, 2, 3, 4, 5)) OR (el.TargetType=2 AND ObjectType IN (6, 8, 9)))"+
        "UNION ALL"+
        " SELECT el.MS_id, el.FP_id, -1, '<dummy>' WHERE el.TargetType=0"+
        ") fpmol"+
        " WHERE el.MS_id=[ms_id] AND el.FP_id=[fp_id]"+
        " AND NOT EXISTS("+
        "SELECT 1 FROM results r, (SELECT max(Priority) Priority, FP_Id, MS_Id, ObjectType, EU_Id, Object_Id FROM results GROUP BY MS_Id, EU_Id, FP_Id, ObjectType, Object_Id) rm WHERE fpmol.MS_id=r.MS_id AND fpmol.FP_id=r.FP_id AND el.Eu_id=r.Eu_id AND fpmol.ObjectType=r.ObjectType AND fpmol.Object_Id=r.Object_Id AND r.ResultValue!='' AND r.MS_id=rm.MS_id AND r.Eu_id=rm.Eu_id AND r.FP_id=rm.FP_id AND r.ObjectType=rm.ObjectType AND r.Object_Id=rm.Object_Id AND r.Priority=rm.Priority"+
        ")"+
        " [upl_condition]"+
        " )";

    /**
     * Required evaluation for fp and ms which bounds with current outlet
     */
    public MerchRequiredEvaluationsSC(long outletId){
        mOlId = outletId;
        // fpmol rows are already selected with the same MS_id and FP_id as el, so these tests
        // always hold and every required link of the outlet is checked.
        update("fpmol.MS_id", "fpmol.FP_id");
    }

    /**
     * Required evaluation criteria for the specified facing place
     */
    public MerchRequiredEvaluationsSC(String mechStandardId, String facingPlaceId, long outletId) {
        // mechStandardId goes in unquoted, so it must be valid SQL on its own, such as a numeric
        // id.
        mOlId = outletId;
        // the facing place id is put into a quoted SQL literal, so its quotes are doubled
        update(mechStandardId, "'"+String.valueOf(facingPlaceId).replace("'", "''")+"'");

    }

    private void update(String msId, String fpId) {
        mSqlQuery = sSqlCmd
                .replace("[ms_id]", msId)
                .replace("[fp_id]", fpId);
    }

    @Override
    public String getSqlCommand() {
        UplCondition condition = new UplCondition();
        // With UNDEFINE_OUTLET neither condition is set, so getCondition returns "" and no UPL
        // clause is added.
        if (mOlId != UNDEFINE_OUTLET) {
            // Filters are fetched with 1 for products and 2 for equipment, the same values written
            // into [UPLObjectType]. For equipment the "[UPLObjectType]=1" branch becomes 2=1, so
            // only direct item matches apply. Products can also match through HLCode (UPL type 3)
            // or product group (type 4).
            String uplFilterIdsForProduct = formatUplFilters(UplFilterDao.get().getUplFilter(mOlId, false, 1, 0));
            String uplFilterIdsForEquipment = formatUplFilters(UplFilterDao.get().getUplFilter(mOlId, false, 2, 0));
            if (!TextUtils.isEmpty(uplFilterIdsForProduct))
                condition.setProductCondition(" ( fpmol.Object_id IN ( SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui WHERE up.upl_id IN([uplFilterItems]) AND up.upl_id=ui.upl_id AND  up.objectType=[UPLObjectType] )  OR  ( [UPLObjectType]=1 AND ((SELECT HLCode\tFROM tblProducts WHERE\tProduct_Id=fpmol.Object_id LIMIT 1) IN (SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui WHERE up.objectType = 3 AND up.upl_id = ui.upl_id AND up.upl_id IN([uplFilterItems]))OR (SELECT ProdGroup_Id FROM tblProducts WHERE Product_Id=fpmol.Object_id LIMIT 1) IN (SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui WHERE up.objectType = 4 AND up.upl_id = ui.upl_id AND up.upl_id IN([uplFilterItems]))) ) ) "
                        .replace("[uplFilterItems]", uplFilterIdsForProduct)
                        .replace("[UPLObjectType]", String.valueOf(1)));
            if (!TextUtils.isEmpty(uplFilterIdsForEquipment))
                condition.setEquipmentCondition(" ( fpmol.Object_id IN ( SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui WHERE up.upl_id IN([uplFilterItems]) AND up.upl_id=ui.upl_id AND  up.objectType=[UPLObjectType] )  OR  ( [UPLObjectType]=1 AND ((SELECT HLCode\tFROM tblProducts WHERE\tProduct_Id=fpmol.Object_id LIMIT 1) IN (SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui WHERE up.objectType = 3 AND up.upl_id = ui.upl_id AND up.upl_id IN([uplFilterItems]))OR (SELECT ProdGroup_Id FROM tblProducts WHERE Product_Id=fpmol.Object_id LIMIT 1) IN (SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui WHERE up.objectType = 4 AND up.upl_id = ui.upl_id AND up.upl_id IN([uplFilterItems]))) ) ) "
                        .replace("[uplFilterItems]", uplFilterIdsForEquipment)
                        .replace("[UPLObjectType]", String.valueOf(2)));
        }
        // The condition is rebuilt on every call, so filter changes in the database take effect
        // without a new command object.
        return mSqlQuery.replace("[upl_condition]", condition.getCondition());
    }

    /**
     * Merges both filters into one AND clause, which lands inside the EXISTS over target rows.
     */
    private static class UplCondition {
        private String productCondition, equipmentCondition;
        private static final String GENERAL_CONDITION = " (el.TargetType = 0) ";
        private static final String BEGIN_OF_CONDITION = "AND ( ";
        private static final String END_OF_CONDITION = ")";

        public void setProductCondition(String productCondition) {
            this.productCondition = productCondition;
        }

        public void setEquipmentCondition(String equipmentCondition) {
            this.equipmentCondition = equipmentCondition;
        }

        /**
         * A side without a filter is replaced by its bare target type test, leaving that type
         * unrestricted, and TargetType 0 always passes. With only a product filter this gives "AND
         * ( <product> OR (el.TargetType = 2) OR (el.TargetType = 0) )".
         */
        public String getCondition() {
            return isValidCondition() ? BEGIN_OF_CONDITION
                    + (TextUtils.isEmpty(productCondition) ? " (el.TargetType = 1) " : productCondition)
                    + " OR " + (TextUtils.isEmpty(equipmentCondition) ? " (el.TargetType = 2) " : equipmentCondition)
                    + " OR " + GENERAL_CONDITION
                    + END_OF_CONDITION : "";
        }

        /**
         * With neither filter no clause is added at all.
         */
        private boolean isValidCondition() {
            return !TextUtils.isEmpty(productCondition) || !TextUtils.isEmpty(equipmentCondition);
        }
    }

    /**
     * Ids 5 and 7 give "5, 7" for an SQL IN list. An empty list gives "", which getSqlCommand
     * treats as no filter.
     */
    public static String formatUplFilters(List<UplFilterModel> models) {
        String uplFilterIds = "";
        for (UplFilterModel model : models) {
            String filterId = String.valueOf(model.mFilterId);
            // An empty accumulator marks the first id, which gets no leading separator.
            if (TextUtils.isEmpty(uplFilterIds))
                uplFilterIds = filterId;
            else
                uplFilterIds += ", " + filterId;
        }
        return uplFilterIds;
    }

    @Override
    public Notifier[] getNotificationTags() {
        return new Notifier[]{
                Notifier.RequiredEvaluationsRefresh
        };
    }
}
