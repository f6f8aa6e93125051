/*
 * Adds a visited flag to the outlet fields it inherits.
 */
package com.solroren.dbProviders.mainDb.supervisor.territory;

import com.solroren.dbProviders.mainDb.supervisor.visit.EditVisitOutletModel;

public class MerchAuditOutletsModel extends EditVisitOutletModel {
    public boolean mWasVisited;
}
