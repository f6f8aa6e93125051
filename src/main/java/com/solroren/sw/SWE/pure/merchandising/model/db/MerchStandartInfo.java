/*
 * Passes calls through to the visit merchandising MerchStandartInfo, translating target and object
 * types between the two packages by their numeric ids.
 */
package com.solroren.sw.SWE.pure.merchandising.model.db;

import com.solroren.sw.SWE.pure.merchandising.general.ObjectType;
import com.solroren.sw.SWE.pure.merchandising.general.TargetType;

import java.util.ArrayList;
import java.util.List;

/**
 * Merchandising standard queries of {@link com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchStandartInfo},
 * with this package's target and object types (same ids).
 */
public class MerchStandartInfo {
    public static int getPlannedEvaluationShowMode(int msId) {
        return com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchStandartInfo.getPlannedEvaluationShowMode(msId);
    }

    public static List<TargetType> getEnabledPagesForFP(String fpId, int msId) {
        // The order of the visit query's pages is kept, and each entry is mapped to this package's
        // TargetType with the same id.
        List<TargetType> result = new ArrayList<>();
        for (com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType type
                : com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchStandartInfo.getEnabledPagesForFP(fpId, msId))
            result.add(TargetType.fromId(type.getId()));
        return result;
    }

    public static ObjectType getMerchObjectType(TargetType targetType, int msId) {
        // The target type goes out and the object type comes back through the visit package's
        // enums, matched by id both ways.
        return ObjectType.fromId(com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchStandartInfo.getMerchObjectType(
                com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType.fromId(targetType.getId()), msId).getId());
    }
}
