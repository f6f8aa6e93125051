package com.solroren.dbProviders.mainDb.supervisor.calendar;

public class EventInfoWarehouseModel {
    public String mW_Id;
    public String mSessionId; // ID сессии
    /**
     * These primitive flags default to false, unlike the boxed ones in
     * EventAttendeesAndSessionsModel.
     */
    public boolean mWasChecked;
    // Флаг того, что пользователь может редактировать сессию
    public boolean mCanEditSession;

    public String mLastSession;

    public String mName;


}
