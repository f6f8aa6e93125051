package com.solroren.dbProviders.mainDb.supervisor.calendar;

public class EventAttendeesAndSessionsModel {
    public long olId;
    public int itemType;
    public String birthday;
    public String attendeeName;
    public String attendeeId;
    /**
     * These boxed Boolean, Double and Integer fields can hold null, unlike the primitive fields.
     */
    public Boolean hasEventGpsData;
    public Boolean hasOutletGpsData;
    public String mAttendeesNames;
    public String mSessionId; // ID сессии
    /**
     * Every new instance starts out checked.
     */
    public boolean isChecked = true;
    // Флаг того, что пользователь может редактировать сессию
    public Boolean mCanEditSession;
    // Дата и время начала
    public String mBeginDateTime;
    // Навзание точки
    public String mItemName;
    public int mSyncStatus;
    public Double mSessionLatitude;
    public Double mSessionLongitude;
    public Integer mInaccessible;
}
