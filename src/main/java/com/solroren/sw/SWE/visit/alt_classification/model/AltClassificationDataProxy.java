/*
 * Caches the classification list of the first outlet it is asked about, so later calls return that
 * same list whatever id they pass, and a null result is fetched again on the next call.
 */
package com.solroren.sw.SWE.visit.alt_classification.model;

import com.solroren.sw.SWE.visit.alt_classification.db.DbOutletAltClassification;

import java.util.List;

public class AltClassificationDataProxy {

    private List<OutletAltClassProps> mList;

    public List<OutletAltClassProps> getAltClassificationList(long mOutletId) {
        if (mList == null) {
            mList = DbOutletAltClassification.getClassification(mOutletId);
        }
        return mList;
    }

}
