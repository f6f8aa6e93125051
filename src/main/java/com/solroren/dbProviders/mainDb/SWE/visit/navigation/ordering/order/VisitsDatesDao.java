/*
 * get returns a new VisitsDatesDao_Impl on each call, and getVisitsDatesList takes the query text.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order;

import java.util.List;

public abstract class VisitsDatesDao {

    public static VisitsDatesDao get() {
        return new VisitsDatesDao_Impl();
    }

    public abstract List<VisitsDatesModel> getVisitsDatesList(String query);
}
