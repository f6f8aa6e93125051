/*
 * Extends the calendar event entity with the related data that screens need: outlet, attendee,
 * owner and org structure maps, warehouses, audit outlets, reminders and a link to another event.
 * Start, end and creation dates are stored as Julian days. The getters turn them into epoch
 * milliseconds or minutes of the day and cache the results in nullable fields, which stay in use
 * until cleanTiming clears them. equals and hashCode cover only the nine core entity fields, so
 * two models that differ only in their maps count as equal.
 */
package com.solroren.sw.supervisor.calendar.db;

import android.app.Activity;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventEntity;
import com.solroren.dbProviders.mainDb.supervisor.calendar.OrgStructureName;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.periodic.Recurrence;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.supervisor.calendar.Utils;
import com.solroren.sw.supervisor.calendar.event.reminder.db.ReminderDbModel;
import com.solroren.sw.supervisor.maps.db.DbMapOutlets;
import com.solroren.sw.supervisor.visit.db.DbVisitOutlets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EventModel extends EventEntity implements Serializable {

    private static final long serialVersionUID = 3828991874709686461L;
    public boolean mIsCopy = false;
    /**
     * Transient, so an event restored by Java serialization has a null recurrence.
     */
    private transient Recurrence recurrence = null;
    private HashMap<String, Integer> mOrgStructureMap;
    private HashMap<String, String> mWarehouses;

    private HashMap<Long, String> mOutletsMap;
    private ArrayList<DbMapOutlets.AuditOutletModel> mAuditTAOutletsList;
    private HashMap<Long, String> mOwnersMap;
    private String mAuditMerch = null;
    private Double mAuditDate = null;
    private Long mCreationDateMillis = null;
    private Long mDateStartMillis = null;
    private Long mDateEndMillis = null;
    //cached values
    private Integer mMinuteStart = null;
    /**
     * Like the fields above, each value is computed once on first access. mAuditType caches the
     * database lookup made in drawAsAllday.
     */
    private Integer mMinuteEnd = null;
    private Integer mDayStart = null;
    private Integer mDayEnd = null;
    private Integer mAuditType = null;

    private HashMap<String, String> mAttendeesMap;
    private ReminderDbModel mReminders;
    private String mCategoryId;
    private String mLinkedToEventId;
    public float mLeft;
    public float mRight;
    public float mTop;
    public float mBottom;
    public int mColumn;
    public int mMaxColumns;
    private boolean mIsTimeNotSame;
    private boolean IsEventOwnerSupervisor;

    public EventModel() {
    }

    /**
     * Copies the entity fields through the superclass; every map, cache and reminder field here
     * starts as null.
     */
    public EventModel(EventEntity other) {
        super(other);
    }

    /**
     * Creates a new event with a fresh GUID. The outlet, attendee and org structure maps and the
     * reminders are shared by reference, so changing one in place changes it in both events.
     * Owners, warehouses, audit outlets, category, linked event id, recurrence and the cached
     * values are not copied, and neither is mOrgStructureID.
     */
    public EventModel(EventModel other) {
        super();
        mEventId = Commons.makeNewGuidForDB();
        mEventTypeId = other.mEventTypeId;
        mName = other.mName;
        mDescription = other.mDescription;
        mDateStart = other.mDateStart;
        mDateEnd = other.mDateEnd;
        mColor = other.mColor;
        mMode = other.mMode;
        mOutletsMap = other.mOutletsMap;
        mAttendeesMap = other.mAttendeesMap;
        mOrgStructureMap = other.mOrgStructureMap;
        mAuditMerch = other.mAuditMerch;
        mAuditDate = other.mAuditDate;
        mReminders = other.mReminders;
        mAuditType = other.mAuditType;
        IsEventOwnerSupervisor = other.IsEventOwnerSupervisor;

    }

    /**
     * Returns null for a null entity, so callers can map nullable query results without checking
     * first.
     */
    public static EventModel from(EventEntity entity) {
        if (null == entity) {
            return null;
        }
        return new EventModel(entity);
    }

    /**
     * Uses the same nine fields that equals compares. The dates are cast to int, which drops the
     * fraction of the day, so 2459000.25 and 2459000.75 give the same hash value.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mEventId == null) ? 0 : mEventId.hashCode());
        result = prime * result + ((mEventTypeId == null) ? 0 : mEventTypeId.hashCode());
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        result = prime * result + ((mDescription == null) ? 0 : mDescription.hashCode());
        result = prime * result + (int) mDateStart;
        result = prime * result + (int) mDateEnd;
        result = prime * result + mEventState;
        result = prime * result + ((mOrgStructureID != null) ? mOrgStructureID.hashCode() : 0);
        result = prime * result + (mColor);
        return result;
    }

    /**
     * Calls equals directly on this object's id, type id, name, description and org structure id,
     * so those fields must be non-null. clear sets them to "" rather than null for this reason.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (!(o instanceof EventModel))
            return false;

        EventModel other = (EventModel) o;

        if (!mEventId.equals(other.mEventId))
            return false;
        if (!mEventTypeId.equals(other.mEventTypeId))
            return false;
        if (!mName.equals(other.mName))
            return false;
        if (!mDescription.equals(other.mDescription))
            return false;
        if (mDateStart != other.mDateStart)
            return false;
        if (mDateEnd != other.mDateEnd)
            return false;
        if (mEventState != other.mEventState)
            return false;
        if (!mOrgStructureID.equals(other.mOrgStructureID))
            return false;
        if (mColor != other.mColor)
            return false;
        return true;
    }

    /**
     * Resets only the fields used by equals and hashCode. The maps and the cached timing values
     * keep their contents.
     */
    public void clear() {
        mEventId = "";
        mEventTypeId = "";
        mName = "";
        mDescription = "";
        mDateStart = 0;
        mDateEnd = 0;
        mEventState = 0;
        mOrgStructureID = "";
        mColor = 0;
    }

    public Recurrence getRecurrence() {
        return recurrence;
    }

    public EventModel setRecurrence(Recurrence recurrence) {
        this.recurrence = recurrence;
        return this;
    }

    /**
     * Fetch organizational structure info
     *
     * @return - mapping OrgStructureID -> value
     */
    public HashMap<String, Integer> getOrgStructureMap() {
        return mOrgStructureMap;
    }

    public void setOrgStructureMap(HashMap<String, Integer> orgStructureMap) {
        this.mOrgStructureMap = orgStructureMap;
    }

    /**
     * Set warehouses, that associated with event
     *
     * @param warehouses - mapping Guid -> Name
     */
    public EventModel setWarehouses(HashMap<String, String> warehouses) {
        this.mWarehouses = warehouses;
        return this;
    }

    /**
     * Get warehouses, that associated with event
     *
     * @return mapping Guid -> Name
     */
    public HashMap<String, String> getWarehouses() {
        return this.mWarehouses;
    }

    public HashMap<Long, String> getOutlets() {
        return mOutletsMap;
    }

    public EventModel setOutlets(HashMap<Long, String> outlets) {
        this.mOutletsMap = outlets;
        return this;
    }

    public ArrayList<DbMapOutlets.AuditOutletModel> getAuditOutlets() {
        return mAuditTAOutletsList;
    }

    public EventModel setAuditOutlets(ArrayList<DbMapOutlets.AuditOutletModel> outlets) {
        this.mAuditTAOutletsList = outlets;
        return this;
    }

    public HashMap<Long, String> getOwners() {
        return mOwnersMap;
    }

    public void setOwners(HashMap<Long, String> owners) {
        this.mOwnersMap = owners;
    }

    /**
     * Returns a new insertion-ordered map of the outlets sorted by name. The outlets must have
     * been set before this is called.
     */
    public HashMap<Long, String> getSortedOutlets() {
        return sortByValues(mOutletsMap);
    }

    public HashMap<String, String> getAttendees() {
        return mAttendeesMap;
    }

    public EventModel setAttendees(HashMap<String, String> attendees) {
        this.mAttendeesMap = attendees;
        return this;
    }

    public String getAuditMerch() {
        return mAuditMerch;
    }

    public EventModel setAuditMerch(String mAuditMerch) {
        this.mAuditMerch = mAuditMerch;
        return this;
    }

    public Double getAuditDate() {
        return mAuditDate;
    }

    public EventModel setAuditDate(Double mAuditDate) {
        this.mAuditDate = mAuditDate;
        return this;
    }

    /**
     * Copies the entries into a list and sorts it by the values' natural order. Putting the
     * entries back into a LinkedHashMap keeps that order when iterating, even though the declared
     * type is HashMap.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private HashMap sortByValues(HashMap map) {
        List list = new LinkedList(map.entrySet());
        // Defined Custom Comparator here
        Collections.sort(list, (o1, o2) -> ((Comparable) ((Map.Entry) (o1)).getValue()).compareTo(((Map.Entry) (o2)).getValue()));

        // Here I am copying the sorted list in HashMap
        // using LinkedHashMap to preserve the insertion order
        HashMap sortedHashMap = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            sortedHashMap.put(entry.getKey(), entry.getValue());
        }
        return sortedHashMap;
    }

    public ReminderDbModel getReminders() {
        return mReminders;
    }

    public void setReminders(ReminderDbModel reminders) {
        this.mReminders = reminders;
    }

    public String getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(String categoryId) {
        this.mCategoryId = categoryId;
    }

    /**
     * Converts the Julian creation day to milliseconds once, then truncates the value to local
     * midnight on every call. For example, 14:30 on some day gives 00:00:00.000 of that day.
     */
    public long getCreationDate() {
        if (mCreationDateMillis == null)
            mCreationDateMillis = JulianDay.julianDayToDate(mCreationDate).getTime();
        Calendar cale = Calendar.getInstance();
        cale.setTimeInMillis(mCreationDateMillis);
        cale.set(Calendar.HOUR_OF_DAY, 0);
        cale.set(Calendar.MINUTE, 0);
        cale.set(Calendar.SECOND, 0);
        cale.set(Calendar.MILLISECOND, 0);
        return cale.getTimeInMillis();
    }

    /**
     * Shares the mDateStartMillis cache with getDateStart, but returns that day's local midnight
     * instead of the exact time.
     */
    public long getStartDate() {
        if (mDateStartMillis == null)
            mDateStartMillis = JulianDay.julianDayToDate(mDateStart).getTime();
        Calendar cale = Calendar.getInstance();
        cale.setTimeInMillis(mDateStartMillis);
        cale.set(Calendar.HOUR_OF_DAY, 0);
        cale.set(Calendar.MINUTE, 0);
        cale.set(Calendar.SECOND, 0);
        cale.set(Calendar.MILLISECOND, 0);
        return cale.getTimeInMillis();
    }

    /**
     * Returns the exact start instant in milliseconds, including the time of day.
     */
    public long getDateStart() {
        if (mDateStartMillis == null)
            mDateStartMillis = JulianDay.julianDayToDate(mDateStart).getTime();
        return mDateStartMillis;
    }

    public long getDateEnd() {
        if (mDateEndMillis == null)
            mDateEndMillis = JulianDay.julianDayToDate(mDateEnd).getTime();
        return mDateEndMillis;
    }

    /**
     * Converts the Julian day directly rather than using the millisecond cache, so 14:30 gives
     * 14*60+30 = 870.
     */
    public int getMinuteStart() {
        if (mMinuteStart == null) {
            Calendar cale = Calendar.getInstance();
            cale.setTime(JulianDay.julianDayToDate(mDateStart));
            mMinuteStart = cale.get(Calendar.HOUR_OF_DAY) * 60 + cale.get(Calendar.MINUTE);
        }
        return mMinuteStart;
    }

    public int getMinuteEnd() {
        if (mMinuteEnd == null) {
            Calendar cale = Calendar.getInstance();
            cale.setTime(JulianDay.julianDayToDate(mDateEnd));
            mMinuteEnd = cale.get(Calendar.HOUR_OF_DAY) * 60 + cale.get(Calendar.MINUTE);
        }
        return mMinuteEnd;
    }

    /**
     * Rounds to the nearest whole Julian day, so 2459000.6 gives 2459001, whereas hashCode
     * truncates the same value to 2459000.
     */
    public int getDayStart() {
        if (mDayStart == null)
            mDayStart = (int) Math.round(mDateStart);
        return mDayStart;
    }

    public int getDayEnd() {
        if (mDayEnd == null)
            mDayEnd = (int) Math.round(mDateEnd);
        return mDayEnd;
    }


    /**
     * Must be called after the start, end or creation date changes; otherwise the getters keep
     * returning values for the old dates. mAuditType is not reset here.
     */
    public void cleanTiming() {
        mCreationDateMillis = null;
        mDateStartMillis = null;
        mDateEndMillis = null;
        mMinuteStart = null;
        mMinuteEnd = null;
        mDayStart = null;
        mDayEnd = null;
    }

    /**
     * @return is AllDay event, or not
     */
    public boolean drawAsAllday() {
        // In supervisor mode 1, an event is all-day only when its audit type, looked up once by
        // event id, equals 1. Otherwise it is all-day when it lasts at least 24 hours: 09:00 to
        // 09:00 the next day qualifies, but 09:00 to 23:00 does not.
        if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
            if (mAuditType == null)
                mAuditType = DbVisitOutlets.checkAudit(mEventId);
            return mAuditType == 1;
        } else
            return getDateEnd() - getDateStart() >= DateUtils.DAY_IN_MILLIS;
    }

    public void setEventTypeId(String value) {
        this.mEventTypeId = value;
    }

    public boolean normalizeReminders() {
        return true;
    }

    /**
     * Produces "today at", "tomorrow at" or "date, time" for events that fall within one local
     * day, and an abbreviated date-time range for events that span several days.
     */
    public String getDisplayedDatetime(Activity context) {

        final Time cacheCalendar = new Time(Time.getCurrentTimezone());
        cacheCalendar.set(System.currentTimeMillis());

        // Julian day numbers here use the current timezone's GMT offset at this moment. One
        // millisecond is subtracted from the end, so an event from 22:00 to the following midnight
        // still counts as a single day.
        int startDateDay = Time.getJulianDay(getDateStart(), cacheCalendar.gmtoff);
        int endDateDay = Time.getJulianDay(getDateEnd() - 1, cacheCalendar.gmtoff);

        final String whenDateTime;
        if (getDateStart() == getDateEnd() || startDateDay == endDateDay) {
            final String when = Utils.formatDateRange(context, getDateStart(), getDateEnd(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR);
            int todayDay = Time.getJulianDay(System.currentTimeMillis(), cacheCalendar.gmtoff);
            int eventDay = startDateDay;
            // Only a difference of 0 or 1 gets the today or tomorrow wording; past days and later
            // days show the weekday and date.
            int diff = eventDay - todayDay;
            if (diff == 0) {
                whenDateTime = context.getString(R.string.svm_today_at_time_fmt) + " " + when;
            } else if (diff == 1) {
                whenDateTime = context.getString(R.string.svm_tomorrow_at_time_fmt) + " " + when;
            } else {
                String date = Utils.formatDateRange(context, getDateStart(), getDateEnd(),
                        DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_SHOW_WEEKDAY);
                whenDateTime = context.getResources().getString(R.string.svm_date_time_fmt, date, when);
            }
        } else {
            whenDateTime = Utils.formatDateRange(context, getDateStart(), getDateEnd(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_24HOUR
                            | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        }

        return whenDateTime;
    }

    /**
     * Joins the org structure names with ", " and returns "" when there are none. The org
     * structure map must be non-null.
     */
    public String getEmployees() {
        StringBuilder employees = new StringBuilder();
        List<OrgStructureName>  mMembers = DbEventByOrgStructure.getOrgStructureName(getOrgStructureMap());
        if (mMembers.size() > 0) {
            employees.append(mMembers.get(0).mName);
            for (int i = 1; i < mMembers.size(); i++)
                employees.append(", " + mMembers.get(i).mName);
        }
        return employees.toString();
    }

    /**
     * Looks up one staff type name for each org structure key and skips null names. The order
     * follows the HashMap iteration order, which is unspecified.
     */
    public ArrayList<String> getRepresantatives() {
        HashMap<String, Integer> orgStructures = getOrgStructureMap();
        ArrayList<String> list = new ArrayList<>();
        for (String orgId : orgStructures.keySet()) {
            String name = DbEventByOrgStructure.getStaffTypeName(orgId);
            if(null != name) list.add(name);
        }
        return list;
    }

    /**
     * saveEventLinks uses a null value here to decide whether the link row stores the creation
     * date.
     */
    public String getLinkedToEventId() {
        return mLinkedToEventId;
    }

    public void setLinkedToEventId(String eventId) {
        this.mLinkedToEventId = eventId;
    }

    public HashMap<Long, String> getOutletsMap() {
        return mOutletsMap;
    }

    public HashMap<Long, String> getOwnersMap() {
        return mOwnersMap;
    }

    public boolean isTimeNotSame() {
        return mIsTimeNotSame;
    }

    public void setIsTimeNotSame(boolean isTimeNotSame) {
        mIsTimeNotSame = isTimeNotSame;
    }
}
