/*
 * Declares the single entry point for turning a caller-supplied SQL query into repair request
 * rows.
 */
package com.solroren.dbProviders.mainDb.supervisor.requests.repairs;

import java.util.List;

public abstract class RepairDao {
    public static RepairDao get() {
        return new RepairDao_Impl();
    }

    public abstract List<RepairRequestModel> getRepairRequestModels(String query);
}
