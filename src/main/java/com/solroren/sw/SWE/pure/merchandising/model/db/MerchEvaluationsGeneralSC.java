package com.solroren.sw.SWE.pure.merchandising.model.db;

/**
 * General (not object bound) evaluations of a facing place and standard, with the query of the
 * visit merchandising {@link com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchEvaluationsGeneralSC} in the configured sort order.
 */
public class MerchEvaluationsGeneralSC extends MerchEvaluationsBaseSC {
    private final com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchEvaluationsGeneralSC mCmd = new com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchEvaluationsGeneralSC();

    @Override
    protected String getQuery() {
        // Comes back with every placeholder filled; the search text was escaped here already.
        mCmd.setQueryParams(com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType.fromId(mTargetType.getId()),
                mFP_Id, mMS_Id, null);
        mCmd.setSortParam(mSortType);
        mCmd.setSearchText(mSearchText == null ? null : mSearchText.replace("''", "'"));
        return mCmd.getSqlCommand();
    }
}
