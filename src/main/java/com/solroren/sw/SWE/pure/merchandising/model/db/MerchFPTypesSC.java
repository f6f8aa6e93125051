package com.solroren.sw.SWE.pure.merchandising.model.db;

import ra.dbengine.SqlCommand;

/**
 * The visit merchandising {@link com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchFPTypesSC} query as a SqlCommand for the PureMVC screens.
 */
public class MerchFPTypesSC extends SqlCommand {
    private final com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchFPTypesSC mCmd = new com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchFPTypesSC();

    @Override
    public String getSqlCommand() {
        return mCmd.getSqlCommand();
    }
}
