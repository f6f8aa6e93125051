/*
 * Static pass-throughs that let callers check for or discard unfinished repair request changes
 * without calling DbRequestRepairs directly.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation;

import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRequestRepairs;

public class RequestRepairsHelper {

    public static boolean isUnfinishedRequestRepairs() {
        return DbRequestRepairs.isUnfinishedRequestRepairs();
    }

    public static void cancelRequestRepairs() {
        DbRequestRepairs.cancelRequestRepairs();
    }
}
