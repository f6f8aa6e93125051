/*
 * Abstract query type whose static get() builds a new VisitDao_Impl on every call, so callers
 * share no instance. Each query takes one string key and maps rows onto this package's models,
 * mostly as Lists.
 */
package com.solroren.dbProviders.mainDb.supervisor.visit;

import com.solroren.dbAnnotations.ResultSet;

import java.util.List;

public abstract class VisitDao {
    public static VisitDao get() {
        return new VisitDao_Impl();
    }

    /**
     * The only query that returns a ResultSet rather than a List.
     */
    public abstract ResultSet<EventWithoutOutletsEntity> getEventWithoutOutletsEntitys(String mEventStateId);

    public abstract List<EventModel> getEventModels(String mEventId);

    public abstract List<OutletsModel> getOutletsModels(String mEventId);

    public abstract List<EditMerchAuditChildModel> getEditMerchAuditChildModels(String mEventId);

    public abstract List<EditMerchAuditGroupModel> getEditMerchAuditGroupModels(String mEventId);

    public abstract List<EditVisitOutletModel> getEditVisitOutletModels(String mEventId);

    public abstract List<AuditMerchModel> getAuditMerchModels(String mEventId);

    public abstract List<AuditOutletModel> getAuditOutletModels(String mEventId);

    public abstract List<AnotherVisitModel> getAnotherVisitModels(String mEventId);

    public abstract List<AnotherEventSessionModel> getAnotherEventSessionModels(String mEventId);

    /**
     * Its key is named mSessionId, unlike the mEventId keys of its neighbours.
     */
    public abstract List<EditVisitOutletSession> getEditVisitOutletSessions(String mSessionId);

    /**
     * Returns a single model, where getAnotherEventSessionModels returns a list for the same key.
     */
    public abstract AnotherEventSessionModel getAnotherEventSessionModel(String mEventId);
}
