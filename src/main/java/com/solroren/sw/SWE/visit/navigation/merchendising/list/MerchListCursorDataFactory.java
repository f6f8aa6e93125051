/*
 * Creates a CursorData whose command matches the target type, then later pushes filter state from
 * a ListStateHolder into that command. General uses the general evaluations command while Products
 * and Pos share the object evaluations command, so the command class chosen at creation decides
 * which cast in setParams succeeds.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.list;

import com.solroren.sw.SWE.visit.navigation.merchendising.filters.ListStateHolder;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.CursorData;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchEvaluationsBaseSC;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchEvaluationsGeneralSC;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchEvaluationsObjectSC;

public class MerchListCursorDataFactory {
    public CursorData createCursorData(TargetType type, String... params) {
        MerchEvaluationsBaseSC command = null;
        // The initial query uses an empty filter, standard -1 and no rules expression until
        // setParams supplies real values.
        String filter = "";
        int standard = -1;

        switch (type) {
            case General:
                command = new MerchEvaluationsGeneralSC();
                command.setQueryParams(type, filter, standard, null);
                break;
            case Products:
            case Pos:
                command = new MerchEvaluationsObjectSC();
                command.setQueryParams(type, filter, standard, null);
                break;
            default:
                // Any other type leaves command null, giving a CursorData whose query methods do
                // nothing.
                break;
        }
        return new CursorData(command);
    }

    /**
     * fs.mTargetType must fall in the same family the CursorData was created for, or the cast
     * throws ClassCastException; this only updates parameters and runs no query.
     */
    public void setParams(CursorData dataRef, ListStateHolder fs) {
        switch (fs.mTargetType) {
            case General:
                ((MerchEvaluationsGeneralSC) dataRef.command).setQueryParams(fs.mTargetType, fs.mFPId, fs.mFPStandard, fs.mRulesFilterExpression);
                break;
            case Products:
            case Pos:
                ((MerchEvaluationsObjectSC) dataRef.command).setQueryParams(fs.mTargetType, fs.mFPId, fs.mFPStandard,
                        fs.getObjectType().getUPLFilterObjectType(), fs.mUPLIds, fs.mProductInfo, fs.mPOSInfo, fs.mEUFilterEntries, fs.mRulesFilterExpression);
                break;
        }
    }
}
