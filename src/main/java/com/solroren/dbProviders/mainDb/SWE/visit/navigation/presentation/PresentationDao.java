/*
 * Abstract query entry point whose get() builds a new PresentationDao_Impl on each call.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.presentation;

import java.util.List;

public abstract class PresentationDao {

    public abstract List<PresentationListModel> getPresentationList(String query);

    public static PresentationDao get() {
        return new PresentationDao_Impl();
    }
}
