/*
 * Serializable data holder with public fields, returned by VisitDao both singly and in lists.
 */
package com.solroren.dbProviders.mainDb.supervisor.visit;

import java.io.Serializable;

public class AnotherEventSessionModel implements Serializable {
    public String mSessionId;
    public String mBeginDateTime;
    public boolean isEligibleToEdit;
    public int mSyncStatus;
}
