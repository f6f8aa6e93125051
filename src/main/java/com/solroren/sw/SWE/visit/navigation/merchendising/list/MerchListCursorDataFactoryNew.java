/*
 * Builds and then configures the SQL command wrapped in a CursorData for a merchandising list.
 * createCursorData picks the general or object command class by target type and gives it an empty
 * fp id and ms id -1; setParams later casts the command back to that class and fills in the
 * filters from a ListStateHolder, so both calls need the same target type or the cast fails.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.list;

import com.solroren.sw.SWE.pure.merchandising.general.CursorData;
import com.solroren.sw.SWE.pure.merchandising.general.TargetType;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchEvaluationsBaseSC;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchEvaluationsGeneralSC;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchEvaluationsObjectSC;
import com.solroren.sw.SWE.visit.navigation.merchendising.filters.ListStateHolder;

public class MerchListCursorDataFactoryNew {
    /**
     * A null targetType makes the enum switch throw a NullPointerException.
     */
    public CursorData createCursorData(final TargetType targetType, final String... params) {
        MerchEvaluationsBaseSC cmd = null;

        final String fp_Id = "";
        final int ms_Id = -1;
        switch (targetType) {
            case General:
                cmd = new MerchEvaluationsGeneralSC();
                cmd.setQueryParams(targetType, fp_Id, ms_Id);
                break;
            case Products:
            case Pos:
                cmd = new MerchEvaluationsObjectSC();
                cmd.setQueryParams(targetType, fp_Id, ms_Id);
                break;
        }
        return new CursorData(cmd);
    }

    public void setParams(CursorData dataRef, final ListStateHolder fs) {
        switch (fs.mTargetType) {
            case General:
                MerchEvaluationsGeneralSC gCmdSql = (MerchEvaluationsGeneralSC) dataRef.command;
                // fromId(getId()) turns the holder's target type id back into a TargetType; the
                // object command below also takes the UPL filter object type, UPL ids, product and
                // POS info and EU filter entries.
                gCmdSql.setQueryParams(TargetType.fromId(fs.mTargetType.getId()), fs.mFPId, fs.mFPStandard);
                break;

            case Products:
            case Pos:
                MerchEvaluationsObjectSC opCmdSql = (MerchEvaluationsObjectSC) dataRef.command;
                opCmdSql.setQueryParams(TargetType.fromId(fs.mTargetType.getId()), fs.mFPId, fs.mFPStandard,
                        fs.getObjectType().getUPLFilterObjectType(), fs.mUPLIds,
                        fs.mProductInfo, fs.mPOSInfo, fs.mEUFilterEntries);
                break;
        }
    }
}
