/*
 * Reports whether the alternative classification step has data for the outlet currently being
 * edited. It needs both the user preference to be on and matching data in the database.
 */
package com.solroren.sw.general.alt_classification;

import android.content.ContentValues;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.general.alt_classification.db.DbAltClassification;

public class AltClassificationController extends AbsController {

    @Override
    public boolean hasData(ContentValues cv) {
        // The && short-circuits, so the database is not queried when the preference is off.
        return (UserPrefs.getObj().SHOW_ADDITIONAL_OUTLET_CLASSIFICATION.get() &&
            DbAltClassification.hasActivityAltClassificationData(getOlId()));
    }

    /**
     * Looks up OL_Id in the tblOutletCardH row whose Edit flag is 1, with -1L passed to
     * queryForLong together with the query.
     */
    private static long getOlId() {
        return MainDbProvider.queryForLong(
                -1L, "SELECT OL_Id FROM tblOutletCardH WHERE Edit=1");
    }
}
