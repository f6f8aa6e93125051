package com.solroren.sw.SWE.visit.utils;

import com.solroren.sw.corelib.db.binders.UserPrefs;

public class SimpleVisitAsDraft {

    /** User option AllowSaveVisitAsDraft. */
    public boolean saveAsDraftEnabled() {
        return UserPrefs.getObj().ENABLE_SAVING_VISIT_AS_DRAFT.get();
    }
}
