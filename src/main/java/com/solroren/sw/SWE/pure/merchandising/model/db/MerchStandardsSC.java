package com.solroren.sw.SWE.pure.merchandising.model.db;

import ra.dbengine.SqlCommand;

/**
 * The visit merchandising {@link com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchStandardsSC} query as a SqlCommand for the PureMVC screens.
 */
public class MerchStandardsSC extends SqlCommand {
    private final com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchStandardsSC mCmd = new com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchStandardsSC();

    @Override
    public String getSqlCommand() {
        return mCmd.getSqlCommand();
    }

    public void setQueryParams(String id) {
        mCmd.setQueryParams(id);
    }
}
