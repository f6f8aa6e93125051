package com.solroren.sw.SWE.pure.merchandising.model.db;

import com.solroren.dbProviders.MainDbProvider;

import ra.dbengine.SqlCommand;

/**
 * The visit merchandising {@link com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchRequiredEvaluationsSC} query, for the outlet on the card
 * being edited, as a SqlCommand for the PureMVC screens.
 */
public class MerchRequiredEvaluationsSC extends SqlCommand {
    private final com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchRequiredEvaluationsSC mCmd;

    /** Every required evaluation of the outlet. */
    public MerchRequiredEvaluationsSC() {
        mCmd = new com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchRequiredEvaluationsSC(editedOutletId());
    }

    /** The required evaluations of one standard on one facing place. */
    public MerchRequiredEvaluationsSC(String msId, String fpId) {
        mCmd = new com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchRequiredEvaluationsSC(msId, fpId, editedOutletId());
    }

    private static long editedOutletId() {
        return MainDbProvider.queryForLong(-1L, "SELECT Ol_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1");
    }

    @Override
    public String getSqlCommand() {
        return mCmd.getSqlCommand();
    }
}
