/*
 * Turns rows of the main database into calendar event models for the abstract EventDao. Each
 * method runs SQL through MainDbProvider.query, looks up its column indices by name once, then
 * copies each row into a fresh model object. Text and boxed columns map SQL NULL to Java null,
 * integer flags become booleans by comparing with zero, and other numbers are read as they are.
 * Results come in three forms: the first row or null, an eagerly built unmodifiable list, or a
 * lazy ResultSet whose cursor stays open until the caller closes it. Methods given a ready-made
 * query string reject any text that still holds a :Name: placeholder. Fixed-SQL methods bind their
 * arguments to ?1 to ?3.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.InaccessibleReasonModel;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.OutletInfoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Package-private final implementation of EventDao. It keeps no state of its own: every method
 * opens its own cursor from MainDbProvider, so separate calls share nothing. The same
 * column-to-field mapping is written out more than once, for example in getEventEntity and
 * getEventEntitys, so a new event column has to be added to each copy for both paths to agree.
 */
final class EventDao_Impl extends EventDao {

    /**
     * Runs a query string built by the caller and maps only its first row into an EventEntity of
     * 28 fields. It returns null when the query yields no rows, and ignores any rows after the
     * first. Its mapping matches the per-row mapping of getEventEntitys, so the two give equal
     * objects for the same row.
     */
    @Override
    public EventEntity getEventEntity(String queryStr) {
        // Guards against a template whose named placeholder was never substituted. The pattern
        // needs a colon, a letter, at least one more word character and a second colon. "WHERE
        // EventId=:EventId:" therefore throws, while "10:30:00" passes because a digit follows the
        // colon, and ":x:" passes because only one character sits between the colons. The check
        // runs before any database work, so a rejected query never reaches MainDbProvider.
        if (queryStr.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // Try-with-resources closes the cursor on every exit path: the early null return, the
        // normal return, and any exception thrown by a getter while the fields are copied.
        try (Cursor c = MainDbProvider.query(queryStr)) {
            // For an empty result moveToFirst returns false, and the method reports "not found" as
            // null rather than as an object full of defaults. On success the cursor sits on row 0,
            // which is the only row read below.
            if (!c.moveToFirst())
                return null;
            // Indices are found by column name, not by position, so the SQL may list its columns
            // in any order. It must, however, name or alias each one exactly as the strings below.
            // The lookup runs once per call, before any field is read.
            String[] listCol = c.getColumnNames();
            int idx_mEventId = MainDbProvider.getColumnIndex(listCol, "EventId");
            int idx_mEventTypeId = MainDbProvider.getColumnIndex(listCol, "EventTypeId");
            int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            int idx_mDescription = MainDbProvider.getColumnIndex(listCol, "Description");
            int idx_mDateStart = MainDbProvider.getColumnIndex(listCol, "DateStart");
            int idx_mCreationDate = MainDbProvider.getColumnIndex(listCol, "CreationDate");
            int idx_mDateEnd = MainDbProvider.getColumnIndex(listCol, "DateEnd");
            // The column name and the field name differ here: the EventStatus column feeds
            // mEventState. A query that selects a column called EventState does not fill this
            // field.
            int idx_mEventState = MainDbProvider.getColumnIndex(listCol, "EventStatus");
            int idx_mOrgStructureID = MainDbProvider.getColumnIndex(listCol, "OrgStructureID");
            int idx_mColor = MainDbProvider.getColumnIndex(listCol, "Color");
            int idx_mSyncStatus = MainDbProvider.getColumnIndex(listCol, "SyncStatus");
            int idx_mHasNoSessions = MainDbProvider.getColumnIndex(listCol, "HasNoSessions");
            int idx_mMode = MainDbProvider.getColumnIndex(listCol, "Mode");
            int idx_mIsScheduled = MainDbProvider.getColumnIndex(listCol, "IsScheduled");
            int idx_mDateOperation = MainDbProvider.getColumnIndex(listCol, "DateOperation");
            // The column name and the field name differ here: the EditDateTime column fills the
            // boolean mAllowEditDate. The value is treated as a flag below, not as a date.
            int idx_mAllowEditDate = MainDbProvider.getColumnIndex(listCol, "EditDateTime");
            int idx_isReadyToExecute = MainDbProvider.getColumnIndex(listCol, "IsReadyToExecute");
            // visitedOutlets and totalOutlets are written with a lower-case first letter, unlike
            // the other names. The query's aliases must resolve under these exact strings.
            int idx_mVisitedOutlets = MainDbProvider.getColumnIndex(listCol, "visitedOutlets");
            int idx_mRecurrenceId = MainDbProvider.getColumnIndex(listCol, "Recurrence_ID");
            int idx_mTotalOutlets = MainDbProvider.getColumnIndex(listCol, "totalOutlets");
            int idx_mRouteId = MainDbProvider.getColumnIndex(listCol, "RouteId");
            int idx_mLinkedToOrgStructureID = MainDbProvider.getColumnIndex(listCol, "LinkedToOrgStructureID");
            int idx_mConnectedToMe = MainDbProvider.getColumnIndex(listCol, "ConnectedToMe");
            int idx_mWasRemoved = MainDbProvider.getColumnIndex(listCol, "WasRemoved");
            int idx_mHasLink = MainDbProvider.getColumnIndex(listCol, "HasLink");
            int idx_mIsEditOutlet = MainDbProvider.getColumnIndex(listCol, "EditOutlet");
            int idx_mIsEditStaff = MainDbProvider.getColumnIndex(listCol, "EditStaff");
            int idx_mIsEventOwnerSupervisor = MainDbProvider.getColumnIndex(listCol, "IsEventOwnerSupervisor");


            // Each block below reads one column into a final temporary and then assigns it, which
            // keeps every field's conversion separate and easy to change on its own.
            EventEntity result = new EventEntity();
            {
                final String tmpmEventId;
                // The explicit isNull test makes SQL NULL become a Java null string. A stored
                // empty text value, by contrast, passes through as it is.
                if (c.isNull(idx_mEventId)) {
                    tmpmEventId = null;
                } else {
                    tmpmEventId = c.getString(idx_mEventId);
                }
                result.mEventId = tmpmEventId;
            }
            {
                final String tmpmEventTypeId;
                if (c.isNull(idx_mEventTypeId)) {
                    tmpmEventTypeId = null;
                } else {
                    tmpmEventTypeId = c.getString(idx_mEventTypeId);
                }
                result.mEventTypeId = tmpmEventTypeId;
            }
            {
                final String tmpmName;
                if (c.isNull(idx_mName)) {
                    tmpmName = null;
                } else {
                    tmpmName = c.getString(idx_mName);
                }
                result.mName = tmpmName;
            }
            {
                final String tmpmDescription;
                if (c.isNull(idx_mDescription)) {
                    tmpmDescription = null;
                } else {
                    tmpmDescription = c.getString(idx_mDescription);
                }
                result.mDescription = tmpmDescription;
            }
            {
                // Date columns are read as doubles with no null check. SQLite reads NULL as 0, so
                // an event without a DateStart ends up with 0.0 and cannot be told apart from a
                // stored zero.
                final double tmpmDateStart;
                tmpmDateStart = c.getDouble(idx_mDateStart);
                result.mDateStart = tmpmDateStart;
            }
            {
                final double tmpmCreationDate;
                tmpmCreationDate = c.getDouble(idx_mCreationDate);
                result.mCreationDate = tmpmCreationDate;
            }
            {
                final double tmpmDateEnd;
                tmpmDateEnd = c.getDouble(idx_mDateEnd);
                result.mDateEnd = tmpmDateEnd;
            }
            {
                // The status comes out as a plain int with no null check, so a NULL status reads
                // as 0.
                final int tmpmEventState;
                tmpmEventState = c.getInt(idx_mEventState);
                result.mEventState = tmpmEventState;
            }
            {
                final String tmpmOrgStructureID;
                if (c.isNull(idx_mOrgStructureID)) {
                    tmpmOrgStructureID = null;
                } else {
                    tmpmOrgStructureID = c.getString(idx_mOrgStructureID);
                }
                result.mOrgStructureID = tmpmOrgStructureID;
            }
            {
                // The colour is copied as a raw int with no transformation, so whatever integer
                // the row stores reaches the entity unchanged.
                final int tmpmColor;
                tmpmColor = c.getInt(idx_mColor);
                result.mColor = tmpmColor;
            }
            {
                final int tmpmSyncStatus;
                tmpmSyncStatus = c.getInt(idx_mSyncStatus);
                result.mSyncStatus = tmpmSyncStatus;
            }
            {
                // Flag conversion: the column is read as a long and any non-zero value counts as
                // true. For example 1 and -1 give true, 0 gives false, and NULL, read as 0, also
                // gives false. The same rule is used for every primitive boolean field in this
                // class.
                final boolean tmpmHasNoSessions;
                final long _tmp;
                _tmp = c.getLong(idx_mHasNoSessions);
                tmpmHasNoSessions = _tmp != 0;
                result.mHasNoSessions = tmpmHasNoSessions;
            }
            {
                final int tmpmMode;
                tmpmMode = c.getInt(idx_mMode);
                result.mMode = tmpmMode;
            }
            {
                final boolean tmpmIsScheduled;
                final long _tmp;
                _tmp = c.getLong(idx_mIsScheduled);
                tmpmIsScheduled = _tmp != 0;
                result.mIsScheduled = tmpmIsScheduled;
            }
            {
                // DateOperation is kept as text, even though the other date columns of this entity
                // are read as doubles. Callers must parse it themselves.
                final String tmpmDateOperation;
                if (c.isNull(idx_mDateOperation)) {
                    tmpmDateOperation = null;
                } else {
                    tmpmDateOperation = c.getString(idx_mDateOperation);
                }
                result.mDateOperation = tmpmDateOperation;
            }
            {
                final boolean tmpmAllowEditDate;
                final long _tmp;
                _tmp = c.getLong(idx_mAllowEditDate);
                tmpmAllowEditDate = _tmp != 0;
                result.mAllowEditDate = tmpmAllowEditDate;
            }
            {
                // isReadyToExecute is the one field here without the m prefix. Its column
                // IsReadyToExecute goes through the same non-zero test as the other flags.
                final boolean tmpisReadyToExecute;
                final long _tmp;
                _tmp = c.getLong(idx_isReadyToExecute);
                tmpisReadyToExecute = _tmp != 0;
                result.isReadyToExecute = tmpisReadyToExecute;
            }
            {
                final int tmpmVisitedOutlets;
                tmpmVisitedOutlets = c.getInt(idx_mVisitedOutlets);
                result.mVisitedOutlets = tmpmVisitedOutlets;
            }
            {
                // Recurrence_ID may be NULL and then maps to null. Any text it holds is copied
                // through without being checked.
                final String tmpmRecurrenceId;
                if (c.isNull(idx_mRecurrenceId)) {
                    tmpmRecurrenceId = null;
                } else {
                    tmpmRecurrenceId = c.getString(idx_mRecurrenceId);
                }
                result.mRecurrenceId = tmpmRecurrenceId;
            }
            {
                // totalOutlets and visitedOutlets are read on their own. Neither value is computed
                // from or checked against the other in this code.
                final int tmpmTotalOutlets;
                tmpmTotalOutlets = c.getInt(idx_mTotalOutlets);
                result.mTotalOutlets = tmpmTotalOutlets;
            }
            {
                final String tmpmRouteId;
                if (c.isNull(idx_mRouteId)) {
                    tmpmRouteId = null;
                } else {
                    tmpmRouteId = c.getString(idx_mRouteId);
                }
                result.mRouteId = tmpmRouteId;
            }
            {
                final String tmpmLinkedToOrgStructureID;
                if (c.isNull(idx_mLinkedToOrgStructureID)) {
                    tmpmLinkedToOrgStructureID = null;
                } else {
                    tmpmLinkedToOrgStructureID = c.getString(idx_mLinkedToOrgStructureID);
                }
                result.mLinkedToOrgStructureID = tmpmLinkedToOrgStructureID;
            }
            {
                // ConnectedToMe is taken as delivered by the query. The code computes no relation
                // to any current user.
                final boolean tmpmConnectedToMe;
                final long _tmp;
                _tmp = c.getLong(idx_mConnectedToMe);
                tmpmConnectedToMe = _tmp != 0;
                result.mConnectedToMe = tmpmConnectedToMe;
            }
            {
                final boolean tmpmWasRemoved;
                final long _tmp;
                _tmp = c.getLong(idx_mWasRemoved);
                tmpmWasRemoved = _tmp != 0;
                result.mWasRemoved = tmpmWasRemoved;
            }
            {
                final boolean tmpmHasLink;
                final long _tmp;
                _tmp = c.getLong(idx_mHasLink);
                tmpmHasLink = _tmp != 0;
                result.mHasLink = tmpmHasLink;
            }
            {
                final boolean tmpmIsEditOutlet;
                final long _tmp;
                _tmp = c.getLong(idx_mIsEditOutlet);
                tmpmIsEditOutlet = _tmp != 0;
                result.mIsEditOutlet = tmpmIsEditOutlet;
            }
            {
                final boolean tmpmIsEditStaff;
                final long _tmp;
                _tmp = c.getLong(idx_mIsEditStaff);
                tmpmIsEditStaff = _tmp != 0;
                result.mIsEditStaff = tmpmIsEditStaff;
            }
            {
                final boolean tmpmIsEventOwnerSupervisor;
                final long _tmp;
                _tmp = c.getLong(idx_mIsEventOwnerSupervisor);
                tmpmIsEventOwnerSupervisor = _tmp != 0;
                result.mIsEventOwnerSupervisor = tmpmIsEventOwnerSupervisor;
            }
            // Every one of the 28 fields has been assigned before the entity is returned, so no
            // field keeps a constructor default. The cursor is closed as the try block exits.
            return result;
        }
    }

    /**
     * Lazy form of getEventEntity: it returns a ResultSet that keeps an open cursor and builds one
     * EventEntity per next() call. Ownership of the cursor passes to the caller, who must call
     * close() on the returned ResultSet, since nothing else in this code releases it.
     */
    @Override
    public ResultSet<EventEntity> getEventEntitys(String queryStr) {
        // Same placeholder guard as in getEventEntity. Throwing here, before the cursor is opened,
        // means a rejected query leaves no cursor behind.
        if (queryStr.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // The cursor is not in try-with-resources because it has to outlive this method; it stays
        // open for the returned ResultSet.
        Cursor c = MainDbProvider.query(queryStr);
        // This places the cursor on row 0 so that each next() can read the current row before
        // advancing. For an empty result the cursor counts as after-last, so hasNext is false from
        // the start.
        c.moveToFirst();
        return new ResultSet<EventEntity>() {
            // These field initializers run once, when the anonymous ResultSet is created. The
            // column indices are then shared by every iterator this ResultSet hands out.
            String[] listCol = c.getColumnNames();
            int idx_mEventId = MainDbProvider.getColumnIndex(listCol, "EventId");
            int idx_mEventTypeId = MainDbProvider.getColumnIndex(listCol, "EventTypeId");
            int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            int idx_mDescription = MainDbProvider.getColumnIndex(listCol, "Description");
            int idx_mDateStart = MainDbProvider.getColumnIndex(listCol, "DateStart");
            int idx_mCreationDate = MainDbProvider.getColumnIndex(listCol, "CreationDate");
            int idx_mDateEnd = MainDbProvider.getColumnIndex(listCol, "DateEnd");
            int idx_mEventState = MainDbProvider.getColumnIndex(listCol, "EventStatus");
            int idx_mOrgStructureID = MainDbProvider.getColumnIndex(listCol, "OrgStructureID");
            int idx_mColor = MainDbProvider.getColumnIndex(listCol, "Color");
            int idx_mSyncStatus = MainDbProvider.getColumnIndex(listCol, "SyncStatus");
            int idx_mHasNoSessions = MainDbProvider.getColumnIndex(listCol, "HasNoSessions");
            int idx_mMode = MainDbProvider.getColumnIndex(listCol, "Mode");
            int idx_mIsScheduled = MainDbProvider.getColumnIndex(listCol, "IsScheduled");
            int idx_mDateOperation = MainDbProvider.getColumnIndex(listCol, "DateOperation");
            int idx_mAllowEditDate = MainDbProvider.getColumnIndex(listCol, "EditDateTime");
            int idx_isReadyToExecute = MainDbProvider.getColumnIndex(listCol, "IsReadyToExecute");
            int idx_mVisitedOutlets = MainDbProvider.getColumnIndex(listCol, "visitedOutlets");
            int idx_mRecurrenceId = MainDbProvider.getColumnIndex(listCol, "Recurrence_ID");
            int idx_mTotalOutlets = MainDbProvider.getColumnIndex(listCol, "totalOutlets");
            int idx_mRouteId = MainDbProvider.getColumnIndex(listCol, "RouteId");
            int idx_mLinkedToOrgStructureID = MainDbProvider.getColumnIndex(listCol, "LinkedToOrgStructureID");
            int idx_mConnectedToMe = MainDbProvider.getColumnIndex(listCol, "ConnectedToMe");
            int idx_mWasRemoved = MainDbProvider.getColumnIndex(listCol, "WasRemoved");
            int idx_mHasLink = MainDbProvider.getColumnIndex(listCol, "HasLink");
            int idx_mIsEditOutlet = MainDbProvider.getColumnIndex(listCol, "EditOutlet");
            int idx_mIsEditStaff = MainDbProvider.getColumnIndex(listCol, "EditStaff");
            int idx_mIsEventOwnerSupervisor = MainDbProvider.getColumnIndex(listCol, "IsEventOwnerSupervisor");

            @Override
            public Iterator<EventEntity> iterator() {
                return new Iterator<EventEntity>() {
                    @Override
                    public boolean hasNext() {
                        // With two rows, next() moves the cursor from position 0 to 1 and then to
                        // 2. isAfterLast is true at position 2, so hasNext becomes false after
                        // exactly two items.
                        return !c.isAfterLast();
                    }

                    @Override
                    public EventEntity next() {
                        EventEntity result = new EventEntity();
                        {
                            final String tmpmEventId;
                            if (c.isNull(idx_mEventId)) {
                                tmpmEventId = null;
                            } else {
                                tmpmEventId = c.getString(idx_mEventId);
                            }
                            result.mEventId = tmpmEventId;
                        }
                        {
                            final String tmpmEventTypeId;
                            if (c.isNull(idx_mEventTypeId)) {
                                tmpmEventTypeId = null;
                            } else {
                                tmpmEventTypeId = c.getString(idx_mEventTypeId);
                            }
                            result.mEventTypeId = tmpmEventTypeId;
                        }
                        {
                            final String tmpmName;
                            if (c.isNull(idx_mName)) {
                                tmpmName = null;
                            } else {
                                tmpmName = c.getString(idx_mName);
                            }
                            result.mName = tmpmName;
                        }
                        {
                            final String tmpmDescription;
                            if (c.isNull(idx_mDescription)) {
                                tmpmDescription = null;
                            } else {
                                tmpmDescription = c.getString(idx_mDescription);
                            }
                            result.mDescription = tmpmDescription;
                        }
                        {
                            final double tmpmDateStart;
                            tmpmDateStart = c.getDouble(idx_mDateStart);
                            result.mDateStart = tmpmDateStart;
                        }
                        {
                            final double tmpmCreationDate;
                            tmpmCreationDate = c.getDouble(idx_mCreationDate);
                            result.mCreationDate = tmpmCreationDate;
                        }
                        {
                            final double tmpmDateEnd;
                            tmpmDateEnd = c.getDouble(idx_mDateEnd);
                            result.mDateEnd = tmpmDateEnd;
                        }
                        {
                            final int tmpmEventState;
                            tmpmEventState = c.getInt(idx_mEventState);
                            result.mEventState = tmpmEventState;
                        }
                        {
                            final String tmpmOrgStructureID;
                            if (c.isNull(idx_mOrgStructureID)) {
                                tmpmOrgStructureID = null;
                            } else {
                                tmpmOrgStructureID = c.getString(idx_mOrgStructureID);
                            }
                            result.mOrgStructureID = tmpmOrgStructureID;
                        }
                        {
                            final int tmpmColor;
                            tmpmColor = c.getInt(idx_mColor);
                            result.mColor = tmpmColor;
                        }
                        {
                            final int tmpmSyncStatus;
                            tmpmSyncStatus = c.getInt(idx_mSyncStatus);
                            result.mSyncStatus = tmpmSyncStatus;
                        }
                        {
                            final boolean tmpmHasNoSessions;
                            final long _tmp;
                            _tmp = c.getLong(idx_mHasNoSessions);
                            tmpmHasNoSessions = _tmp != 0;
                            result.mHasNoSessions = tmpmHasNoSessions;
                        }
                        {
                            final int tmpmMode;
                            tmpmMode = c.getInt(idx_mMode);
                            result.mMode = tmpmMode;
                        }
                        {
                            final boolean tmpmIsScheduled;
                            final long _tmp;
                            _tmp = c.getLong(idx_mIsScheduled);
                            tmpmIsScheduled = _tmp != 0;
                            result.mIsScheduled = tmpmIsScheduled;
                        }
                        {
                            final String tmpmDateOperation;
                            if (c.isNull(idx_mDateOperation)) {
                                tmpmDateOperation = null;
                            } else {
                                tmpmDateOperation = c.getString(idx_mDateOperation);
                            }
                            result.mDateOperation = tmpmDateOperation;
                        }
                        {
                            final boolean tmpmAllowEditDate;
                            final long _tmp;
                            _tmp = c.getLong(idx_mAllowEditDate);
                            tmpmAllowEditDate = _tmp != 0;
                            result.mAllowEditDate = tmpmAllowEditDate;
                        }
                        {
                            final boolean tmpisReadyToExecute;
                            final long _tmp;
                            _tmp = c.getLong(idx_isReadyToExecute);
                            tmpisReadyToExecute = _tmp != 0;
                            result.isReadyToExecute = tmpisReadyToExecute;
                        }
                        {
                            final int tmpmVisitedOutlets;
                            tmpmVisitedOutlets = c.getInt(idx_mVisitedOutlets);
                            result.mVisitedOutlets = tmpmVisitedOutlets;
                        }
                        {
                            final String tmpmRecurrenceId;
                            if (c.isNull(idx_mRecurrenceId)) {
                                tmpmRecurrenceId = null;
                            } else {
                                tmpmRecurrenceId = c.getString(idx_mRecurrenceId);
                            }
                            result.mRecurrenceId = tmpmRecurrenceId;
                        }
                        {
                            final int tmpmTotalOutlets;
                            tmpmTotalOutlets = c.getInt(idx_mTotalOutlets);
                            result.mTotalOutlets = tmpmTotalOutlets;
                        }
                        {
                            final String tmpmRouteId;
                            if (c.isNull(idx_mRouteId)) {
                                tmpmRouteId = null;
                            } else {
                                tmpmRouteId = c.getString(idx_mRouteId);
                            }
                            result.mRouteId = tmpmRouteId;
                        }
                        {
                            final String tmpmLinkedToOrgStructureID;
                            if (c.isNull(idx_mLinkedToOrgStructureID)) {
                                tmpmLinkedToOrgStructureID = null;
                            } else {
                                tmpmLinkedToOrgStructureID = c.getString(idx_mLinkedToOrgStructureID);
                            }
                            result.mLinkedToOrgStructureID = tmpmLinkedToOrgStructureID;
                        }
                        {
                            final boolean tmpmConnectedToMe;
                            final long _tmp;
                            _tmp = c.getLong(idx_mConnectedToMe);
                            tmpmConnectedToMe = _tmp != 0;
                            result.mConnectedToMe = tmpmConnectedToMe;
                        }
                        {
                            final boolean tmpmWasRemoved;
                            final long _tmp;
                            _tmp = c.getLong(idx_mWasRemoved);
                            tmpmWasRemoved = _tmp != 0;
                            result.mWasRemoved = tmpmWasRemoved;
                        }
                        {
                            final boolean tmpmHasLink;
                            final long _tmp;
                            _tmp = c.getLong(idx_mHasLink);
                            tmpmHasLink = _tmp != 0;
                            result.mHasLink = tmpmHasLink;
                        }
                        {
                            final boolean tmpmIsEditOutlet;
                            final long _tmp;
                            _tmp = c.getLong(idx_mIsEditOutlet);
                            tmpmIsEditOutlet = _tmp != 0;
                            result.mIsEditOutlet = tmpmIsEditOutlet;
                        }
                        {
                            final boolean tmpmIsEditStaff;
                            final long _tmp;
                            _tmp = c.getLong(idx_mIsEditStaff);
                            tmpmIsEditStaff = _tmp != 0;
                            result.mIsEditStaff = tmpmIsEditStaff;
                        }
                        {
                            final boolean tmpmIsEventOwnerSupervisor;
                            final long _tmp;
                            _tmp = c.getLong(idx_mIsEventOwnerSupervisor);
                            tmpmIsEventOwnerSupervisor = _tmp != 0;
                            result.mIsEventOwnerSupervisor = tmpmIsEventOwnerSupervisor;
                        }
                        // Advancing only after all the reads is required: moving before reading
                        // would skip row 0 and read the row after each item instead.
                        c.moveToNext();
                        return result;
                    }
                };
            }

            @Override
            public void close() {
                if (!c.isClosed())
                    c.close();
            }
        };
    }

    /**
     * Reads every row of a caller-built query into EventInfoWarehouseModel objects and returns
     * them as an unmodifiable list. All rows are copied before the cursor closes, so the items
     * stay valid afterwards.
     */
    @Override
    public List<EventInfoWarehouseModel> getEventInfoWarehouseModels(String queryStr) {
        if (queryStr.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // The cursor is closed when the try block exits, but the list and its items remain because
        // they hold copies of the values, not the cursor.
        try (Cursor c = MainDbProvider.query(queryStr)) {
            final List<EventInfoWarehouseModel> _result = new ArrayList<EventInfoWarehouseModel>();
            String[] listCol = c.getColumnNames();
            int idx_POSW_ID = MainDbProvider.getColumnIndex(listCol, "POSW_ID");
            int idx_Name = MainDbProvider.getColumnIndex(listCol, "Name");
            int idx_WasChecked = MainDbProvider.getColumnIndex(listCol, "WasChecked");
            int idx_LastSession = MainDbProvider.getColumnIndex(listCol, "LastSession");
            int idx_SessionId = MainDbProvider.getColumnIndex(listCol, "SessionId");
            int idx_canEditSession = MainDbProvider.getColumnIndex(listCol, "canEditSession");

            // A new cursor starts before the first row, so the first moveToNext lands on row 0 and
            // the loop visits every row once. For an empty result the loop body never runs and the
            // method returns an empty list, never null.
            while (c.moveToNext()) {
                EventInfoWarehouseModel _item;
                _item = new EventInfoWarehouseModel();

                {
                    // The POSW_ID column fills mW_Id. The same column name is used for warehouses
                    // in getEventWarehouseEntitys and getEventWarehouseEntity.
                    final String tmpmW_Id;
                    if (c.isNull(idx_POSW_ID)) {
                        tmpmW_Id = null;
                    } else {
                        tmpmW_Id = c.getString(idx_POSW_ID);
                    }
                    _item.mW_Id = tmpmW_Id;
                }
                {
                    final String tmpmName;
                    if (c.isNull(idx_Name)) {
                        tmpmName = null;
                    } else {
                        tmpmName = c.getString(idx_Name);
                    }
                    _item.mName = tmpmName;
                }
                {
                    final boolean tmpmWasChecked;
                    final long _tmp;
                    _tmp = c.getLong(idx_WasChecked);
                    tmpmWasChecked = _tmp != 0;
                    _item.mWasChecked = tmpmWasChecked;
                }
                {
                    // LastSession is kept as text. A NULL here becomes null, so callers can tell
                    // "no session" apart from an empty string.
                    final String tmpmLastSession;
                    if (c.isNull(idx_LastSession)) {
                        tmpmLastSession = null;
                    } else {
                        tmpmLastSession = c.getString(idx_LastSession);
                    }
                    _item.mLastSession = tmpmLastSession;
                }
                {
                    final String tmpmSessionId;
                    if (c.isNull(idx_SessionId)) {
                        tmpmSessionId = null;
                    } else {
                        tmpmSessionId = c.getString(idx_SessionId);
                    }
                    _item.mSessionId = tmpmSessionId;
                }
                {
                    // canEditSession is a primitive flag here, so NULL reads as false.
                    // getEventAttendeesAndSessionsModels instead keeps a NULL in this column as
                    // null.
                    final boolean tmpmCanEditSession;
                    final long _tmp;
                    _tmp = c.getLong(idx_canEditSession);
                    tmpmCanEditSession = _tmp != 0;
                    _item.mCanEditSession = tmpmCanEditSession;
                }
                _result.add(_item);
            }
            // Wrapping the list makes the result read-only: add or remove on it throws
            // UnsupportedOperationException. Callers that need to change it must copy it first.
            return Collections.unmodifiableList(_result);
        }
    }


    /**
     * Builds the organisation tree visible to the module user from fixed SQL. Because the query
     * string is a constant with no parameters, no placeholder check is needed.
     */
    @Override
    public List<ModelItemML> getOrganizationStructure() {
        // The join lists every node o whose TreeNodeHierarchy starts with that of a node mo from
        // tblMobileModuleUserByOrgStructure. Each entry point therefore brings in its whole
        // subtree, itself included: if mo has hierarchy "A/" then "A/" and "A/B/" both match LIKE
        // 'A/%'. Ordering by SortOrder and then by hierarchy keeps each subtree together, with
        // parents before their descendants. A node that lies under two entry points appears once
        // for each.
        final String npqr = "SELECT o.OrgStructureID Id,o.ParentId,o.ListLevel Level,o.Name,gl.LValue LevelName, (SELECT count(*) FROM tblOrganizationalStructure co WHERE co.ParentID=o.OrgStructureID) ChildCount,ifnull(o.MMMode IN(0,2) AND m.OrgStructureID!=o.OrgStructureID, 0) CheckEnabled,o.Delegated FROM tblMobileModuleUserByOrgStructure m, tblOrganizationalStructure mo, tblOrganizationalStructure o LEFT JOIN tblGlobalLookup gl ON gl.LKey=o.Level AND gl.TableName='tblOrganizationalStructure' AND gl.FieldName='Level' WHERE m.OrgStructureID=mo.OrgStructureID AND o.TreeNodeHierarchy LIKE mo.TreeNodeHierarchy||'%' ORDER BY m.SortOrder, o.TreeNodeHierarchy";
        // CheckEnabled is 1 only when the node's MMMode is 0 or 2 and the node is not the entry
        // point itself. A child with MMMode 2 gets 1, while the entry-point row gets 0. When
        // MMMode is NULL the expression is NULL or false, and ifnull turns it into 0. LevelName
        // comes from a LEFT JOIN with tblGlobalLookup, so a level that has no lookup row gives a
        // NULL name, which becomes null, rather than dropping the node.
        try (Cursor c = MainDbProvider.query(npqr)) {
            final List<ModelItemML> _result = new ArrayList<ModelItemML>();
            String[] listCol = c.getColumnNames();
            // Id is the alias for OrgStructureID, and Level is the alias for ListLevel. The column
            // o.Level is used only as the lookup key behind LevelName.
            int idx_Id = MainDbProvider.getColumnIndex(listCol, "Id");
            int idx_Name = MainDbProvider.getColumnIndex(listCol, "Name");
            int idx_ParentId = MainDbProvider.getColumnIndex(listCol, "ParentId");
            int idx_Level = MainDbProvider.getColumnIndex(listCol, "Level");
            int idx_LevelName = MainDbProvider.getColumnIndex(listCol, "LevelName");
            // ChildCount counts the rows whose ParentID equals this node's OrgStructureID, so it
            // holds direct children only, and a leaf gets 0.
            int idx_ChildCount = MainDbProvider.getColumnIndex(listCol, "ChildCount");
            int idx_CheckEnabled = MainDbProvider.getColumnIndex(listCol, "CheckEnabled");
            int idx_Delegated = MainDbProvider.getColumnIndex(listCol, "Delegated");

            while (c.moveToNext()) {
                ModelItemML _item;
                _item = new ModelItemML();
                {
                    final String tmpmId;
                    if (c.isNull(idx_Id)) {
                        tmpmId = null;
                    } else {
                        tmpmId = c.getString(idx_Id);
                    }
                    _item.mId = tmpmId;
                }
                {
                    final String tmpmName;
                    if (c.isNull(idx_Name)) {
                        tmpmName = null;
                    } else {
                        tmpmName = c.getString(idx_Name);
                    }
                    _item.mName = tmpmName;
                }
                {
                    final String tmpmParentId;
                    if (c.isNull(idx_ParentId)) {
                        tmpmParentId = null;
                    } else {
                        tmpmParentId = c.getString(idx_ParentId);
                    }
                    _item.mParentId = tmpmParentId;
                }
                {
                    // The level number is read as an int with no null check, so a NULL ListLevel
                    // becomes 0.
                    final int tmpmLevel;
                    tmpmLevel = c.getInt(idx_Level);
                    _item.mLevel = tmpmLevel;
                }
                {
                    final String tmpmLevelName;
                    if (c.isNull(idx_LevelName)) {
                        tmpmLevelName = null;
                    } else {
                        tmpmLevelName = c.getString(idx_LevelName);
                    }
                    _item.mLevelName = tmpmLevelName;
                }
                {
                    final int tmpmChildCount;
                    tmpmChildCount = c.getInt(idx_ChildCount);
                    _item.mChildCount = tmpmChildCount;
                }
                {
                    // CheckEnabled is always 0 or 1 because of the ifnull in the SQL, so the
                    // non-zero test maps it directly to false or true.
                    final boolean tmpmCheckEnabled;
                    final long _tmp;
                    _tmp = c.getLong(idx_CheckEnabled);
                    tmpmCheckEnabled = _tmp != 0;
                    _item.mCheckEnabled = tmpmCheckEnabled;
                }
                {
                    // Delegated is read straight from the table with no ifnull, so a NULL there
                    // also becomes false.
                    final boolean tmpmDelegated;
                    final long _tmp;
                    _tmp = c.getLong(idx_Delegated);
                    tmpmDelegated = _tmp != 0;
                    _item.mDelegated = tmpmDelegated;
                }
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Lazy iteration over warehouses, built like getEventWarehouseEntitys' single-row counterpart
     * getEventWarehouseEntity. The returned ResultSet owns the cursor, and the caller must close
     * it.
     */
    @Override
    public ResultSet<EventWarehouseEntity> getEventWarehouseEntitys(String queryStr) {
        if (queryStr.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        Cursor c = MainDbProvider.query(queryStr);
        // As in getEventEntitys, the cursor starts on row 0 so that next() reads and then
        // advances. An empty result gives a hasNext of false straight away.
        c.moveToFirst();
        return new ResultSet<EventWarehouseEntity>() {
            String[] listCol = c.getColumnNames();
            // Four indices are resolved once, when the ResultSet is created, and reused for every
            // row the iterator reads.
            int idx_mW_Id = MainDbProvider.getColumnIndex(listCol, "POSW_ID");
            int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            int idx_mAddress = MainDbProvider.getColumnIndex(listCol, "Address");
            int idx_hasExecution = MainDbProvider.getColumnIndex(listCol, "hasExecution");

            @Override
            public Iterator<EventWarehouseEntity> iterator() {
                return new Iterator<EventWarehouseEntity>() {
                    @Override
                    public boolean hasNext() {
                        return !c.isAfterLast();
                    }

                    @Override
                    public EventWarehouseEntity next() {
                        EventWarehouseEntity result = new EventWarehouseEntity();
                        {
                            final String tmpmW_Id;
                            if (c.isNull(idx_mW_Id)) {
                                tmpmW_Id = null;
                            } else {
                                tmpmW_Id = c.getString(idx_mW_Id);
                            }
                            result.mW_Id = tmpmW_Id;
                        }
                        {
                            final String tmpmName;
                            if (c.isNull(idx_mName)) {
                                tmpmName = null;
                            } else {
                                tmpmName = c.getString(idx_mName);
                            }
                            result.mName = tmpmName;
                        }
                        {
                            final String tmpmAddress;
                            if (c.isNull(idx_mAddress)) {
                                tmpmAddress = null;
                            } else {
                                tmpmAddress = c.getString(idx_mAddress);
                            }
                            result.mAddress = tmpmAddress;
                        }
                        {
                            // hasExecution is a boxed Boolean with three states: NULL stays null,
                            // 0 gives FALSE, and any other value such as 1 or 5 gives TRUE. This
                            // keeps "unknown" apart from "no", unlike the primitive flags
                            // elsewhere in this class.
                            final Boolean tmphasExecution;
                            if (c.isNull(idx_hasExecution)) {
                                tmphasExecution = null;
                            } else {
                                final Boolean _tmp;
                                final long __tmp;
                                __tmp = c.getLong(idx_hasExecution);
                                _tmp = __tmp != 0;
                                tmphasExecution = _tmp;
                            }
                            result.hasExecution = tmphasExecution;
                        }
                        // The cursor advances only after the four fields are read, matching the
                        // read-then-advance order that hasNext relies on.
                        c.moveToNext();
                        return result;
                    }
                };
            }

            @Override
            public void close() {
                if (!c.isClosed())
                    c.close();
            }
        };
    }

    /**
     * First-row form of the warehouse mapping: it returns null when the query yields nothing and
     * ignores any further rows.
     */
    @Override
    public EventWarehouseEntity getEventWarehouseEntity(String queryStr) {
        // The placeholder guard runs before the query, so an unsubstituted :Name: token raises
        // IllegalArgumentException and no cursor is opened.
        if (queryStr.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        try (Cursor c = MainDbProvider.query(queryStr)) {
            if (!c.moveToFirst())
                return null;
            String[] listCol = c.getColumnNames();
            int idx_mW_Id = MainDbProvider.getColumnIndex(listCol, "POSW_ID");
            int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            int idx_mAddress = MainDbProvider.getColumnIndex(listCol, "Address");
            int idx_hasExecution = MainDbProvider.getColumnIndex(listCol, "hasExecution");


            EventWarehouseEntity result = new EventWarehouseEntity();
            {
                final String tmpmW_Id;
                if (c.isNull(idx_mW_Id)) {
                    tmpmW_Id = null;
                } else {
                    tmpmW_Id = c.getString(idx_mW_Id);
                }
                result.mW_Id = tmpmW_Id;
            }
            {
                final String tmpmName;
                if (c.isNull(idx_mName)) {
                    tmpmName = null;
                } else {
                    tmpmName = c.getString(idx_mName);
                }
                result.mName = tmpmName;
            }
            {
                final String tmpmAddress;
                if (c.isNull(idx_mAddress)) {
                    tmpmAddress = null;
                } else {
                    tmpmAddress = c.getString(idx_mAddress);
                }
                result.mAddress = tmpmAddress;
            }
            {
                // Same three-state conversion as in the lazy version: null, FALSE or TRUE,
                // depending on whether the column is NULL, zero or non-zero.
                final Boolean tmphasExecution;
                if (c.isNull(idx_hasExecution)) {
                    tmphasExecution = null;
                } else {
                    final Boolean _tmp;
                    final long __tmp;
                    __tmp = c.getLong(idx_hasExecution);
                    _tmp = __tmp != 0;
                    tmphasExecution = _tmp;
                }
                result.hasExecution = tmphasExecution;
            }
            return result;
        }
    }

    /**
     * Maps every row of a caller-built query into EventItemModel objects. The list is complete and
     * read-only by the time it is returned.
     */
    @Override
    public List<EventItemModel> getEventItemModels(String queryStr) {
        if (queryStr.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        try (Cursor c = MainDbProvider.query(queryStr)) {
            final List<EventItemModel> _result = new ArrayList<EventItemModel>();
            String[] listCol = c.getColumnNames();
            int idx_OL_Id = MainDbProvider.getColumnIndex(listCol, "OL_Id");
            int idx_DecisionMakerId = MainDbProvider.getColumnIndex(listCol, "DecisionMakerId");
            int idx_Name = MainDbProvider.getColumnIndex(listCol, "Name");
            int idx_EventItemType = MainDbProvider.getColumnIndex(listCol, "EventItemType");
            int idx_Address = MainDbProvider.getColumnIndex(listCol, "Address");
            int idx_AttendeesMap = MainDbProvider.getColumnIndex(listCol, "AttendeesMap");
            int idx_eventExecuted = MainDbProvider.getColumnIndex(listCol, "eventExecuted");
            int idx_LastSold = MainDbProvider.getColumnIndex(listCol, "LastSold");

            while (c.moveToNext()) {
                EventItemModel _item;
                _item = new EventItemModel();
                {
                    // OL_Id is read as a long with no null check, so a row without an outlet id
                    // gets 0.
                    final long tmpol_Id;
                    tmpol_Id = c.getLong(idx_OL_Id);
                    _item.ol_Id = tmpol_Id;
                }
                {
                    // The column and field names differ here: DecisionMakerId fills attendeesId.
                    final String tmpattendeesId;
                    if (c.isNull(idx_DecisionMakerId)) {
                        tmpattendeesId = null;
                    } else {
                        tmpattendeesId = c.getString(idx_DecisionMakerId);
                    }
                    _item.attendeesId = tmpattendeesId;
                }
                {
                    final String tmpname;
                    if (c.isNull(idx_Name)) {
                        tmpname = null;
                    } else {
                        tmpname = c.getString(idx_Name);
                    }
                    _item.name = tmpname;
                }
                {
                    // EventItemType fills itemType as a raw int, with no range check.
                    final int tmpitemType;
                    tmpitemType = c.getInt(idx_EventItemType);
                    _item.itemType = tmpitemType;
                }
                {
                    final String tmpitemAddress;
                    if (c.isNull(idx_Address)) {
                        tmpitemAddress = null;
                    } else {
                        tmpitemAddress = c.getString(idx_Address);
                    }
                    _item.itemAddress = tmpitemAddress;
                }
                {
                    // AttendeesMap is stored unparsed in attendeesString. Any structure inside
                    // that text is left to whatever code reads the field.
                    final String tmpattendeesString;
                    if (c.isNull(idx_AttendeesMap)) {

                        tmpattendeesString = null;
                    } else {
                        tmpattendeesString = c.getString(idx_AttendeesMap);
                    }
                    _item.attendeesString = tmpattendeesString;
                }
                {
                    // eventExecuted follows the non-zero rule, so NULL and 0 both mean false.
                    final boolean tmpeventExecuted;
                    final long _tmp;
                    _tmp = c.getLong(idx_eventExecuted);
                    tmpeventExecuted = _tmp != 0;
                    _item.eventExecuted = tmpeventExecuted;
                }
                {
                    // A NULL LastSold becomes 0 and cannot be told apart from a stored 0.
                    final int tmplastSold;
                    tmplastSold = c.getInt(idx_LastSold);
                    _item.lastSold = tmplastSold;
                }
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Reads a caller-built query into a read-only list of reason id and text pairs. The Reason_id
     * column fills mId as an int, so a NULL id becomes 0.
     */
    @Override
    public List<InaccessibleReasonModel> getInaccessibleReasonModels(String queryStr) {
        if (queryStr.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        try (Cursor c = MainDbProvider.query(queryStr)) {
            final List<InaccessibleReasonModel> _result = new ArrayList<InaccessibleReasonModel>();
            String[] listCol = c.getColumnNames();
            int idx_mId = MainDbProvider.getColumnIndex(listCol, "Reason_id");
            int idx_mReason = MainDbProvider.getColumnIndex(listCol, "Reason");

            while (c.moveToNext()) {
                InaccessibleReasonModel _item;
                _item = new InaccessibleReasonModel();
                {
                    final int tmpmId;
                    tmpmId = c.getInt(idx_mId);
                    _item.mId = tmpmId;
                }
                {
                    final String tmpmReason;
                    if (c.isNull(idx_mReason)) {
                        tmpmReason = null;
                    } else {
                        tmpmReason = c.getString(idx_mReason);
                    }
                    _item.mReason = tmpmReason;
                }
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Maps a caller-built outlet query into OutletInfoModel objects, reading 25 columns for each
     * row. An empty result gives an empty list.
     */
    @Override
    public List<OutletInfoModel> getOutletInfoModels(String queryStr) {
        if (queryStr.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        try (Cursor c = MainDbProvider.query(queryStr)) {
            final List<OutletInfoModel> _result = new ArrayList<OutletInfoModel>();
            String[] listCol = c.getColumnNames();
            // The column is spelled OrgstructureId here, while the event and tree queries in this
            // class use OrgStructureID. The query must supply a column that resolves under this
            // spelling.
            int idx_OrgstructureId = MainDbProvider.getColumnIndex(listCol, "OrgstructureId");
            int idx_IsInRoute = MainDbProvider.getColumnIndex(listCol, "IsInRoute");
            int idx_WasVisited = MainDbProvider.getColumnIndex(listCol, "WasVisited");
            int idx_WasChecked = MainDbProvider.getColumnIndex(listCol, "WasChecked");
            int idx_LastSession = MainDbProvider.getColumnIndex(listCol, "LastSession");
            int idx_hasVisitCoord = MainDbProvider.getColumnIndex(listCol, "hasVisitCoord");
            int idx_hasOutletCoord = MainDbProvider.getColumnIndex(listCol, "hasOutletCoord");
            int idx_SessionLongitude = MainDbProvider.getColumnIndex(listCol, "SessionLongitude");
            int idx_SessionLatitude = MainDbProvider.getColumnIndex(listCol, "SessionLatitude");
            int idx_Longitude = MainDbProvider.getColumnIndex(listCol, "Longitude");
            int idx_Latitude = MainDbProvider.getColumnIndex(listCol, "Latitude");
            int idx_hasSession = MainDbProvider.getColumnIndex(listCol, "hasSession");
            int idx_canEditSession = MainDbProvider.getColumnIndex(listCol, "canEditSession");
            int idx_OL_Id = MainDbProvider.getColumnIndex(listCol, "OL_Id");
            int idx_OLName = MainDbProvider.getColumnIndex(listCol, "OLName");
            int idx_OLDeliveryAddress = MainDbProvider.getColumnIndex(listCol, "OLDeliveryAddress");
            int idx_OLLegalName = MainDbProvider.getColumnIndex(listCol, "OLLegalName");
            int idx_OLLegalAddress = MainDbProvider.getColumnIndex(listCol, "OLLegalAddress");
            int idx_Network_Name = MainDbProvider.getColumnIndex(listCol, "Network_Name");
            int idx_OLSubTypeName = MainDbProvider.getColumnIndex(listCol, "OLSubTypeName");
            int idx_Cust_Name = MainDbProvider.getColumnIndex(listCol, "Cust_Name");
            int idx_Name = MainDbProvider.getColumnIndex(listCol, "Name");
            int idx_LastVisit = MainDbProvider.getColumnIndex(listCol, "LastVisit");
            int idx_OutletOwner = MainDbProvider.getColumnIndex(listCol, "OutletOwner");
            int idx_LastSold = MainDbProvider.getColumnIndex(listCol, "LastSold");

            while (c.moveToNext()) {
                OutletInfoModel _item;
                _item = new OutletInfoModel();
                {
                    final String tmpmOrgStructureId;
                    if (c.isNull(idx_OrgstructureId)) {
                        tmpmOrgStructureId = null;
                    } else {
                        tmpmOrgStructureId = c.getString(idx_OrgstructureId);
                    }
                    _item.mOrgStructureId = tmpmOrgStructureId;
                }
                {
                    final boolean tmpmIsInRoute;
                    final long _tmp;
                    _tmp = c.getLong(idx_IsInRoute);
                    tmpmIsInRoute = _tmp != 0;
                    _item.mIsInRoute = tmpmIsInRoute;
                }
                {
                    final boolean tmpmWasVisited;
                    final long _tmp;
                    _tmp = c.getLong(idx_WasVisited);
                    tmpmWasVisited = _tmp != 0;
                    _item.mWasVisited = tmpmWasVisited;
                }
                {
                    final boolean tmpmWasChecked;
                    final long _tmp;
                    _tmp = c.getLong(idx_WasChecked);
                    tmpmWasChecked = _tmp != 0;
                    _item.mWasChecked = tmpmWasChecked;
                }
                {
                    final String tmpmLastSession;
                    if (c.isNull(idx_LastSession)) {
                        tmpmLastSession = null;
                    } else {
                        tmpmLastSession = c.getString(idx_LastSession);
                    }
                    _item.mLastSession = tmpmLastSession;
                }
                {
                    // hasVisitCoord and hasOutletCoord are read from their own columns. They are
                    // not worked out from the coordinate values that follow.
                    final boolean tmpmHasVisitCoord;
                    final long _tmp;
                    _tmp = c.getLong(idx_hasVisitCoord);
                    tmpmHasVisitCoord = _tmp != 0;
                    _item.mHasVisitCoord = tmpmHasVisitCoord;
                }
                {
                    // The column hasOutletCoord fills the field mHasOutltCoord, which is spelled
                    // that way in the model.
                    final boolean tmpmHasOutltCoord;
                    final long _tmp;
                    _tmp = c.getLong(idx_hasOutletCoord);
                    tmpmHasOutltCoord = _tmp != 0;
                    _item.mHasOutltCoord = tmpmHasOutltCoord;
                }
                {
                    // Coordinates are primitive doubles, so a NULL longitude or latitude becomes
                    // 0.0, which is also a valid position.
                    final double tmpmSessionLongitude;
                    tmpmSessionLongitude = c.getDouble(idx_SessionLongitude);
                    _item.mSessionLongitude = tmpmSessionLongitude;
                }
                {
                    final double tmpmSessionLatitude;
                    tmpmSessionLatitude = c.getDouble(idx_SessionLatitude);
                    _item.mSessionLatitude = tmpmSessionLatitude;
                }
                {
                    final double tmpmOutletLongitude;
                    tmpmOutletLongitude = c.getDouble(idx_Longitude);
                    _item.mOutletLongitude = tmpmOutletLongitude;
                }
                {
                    final double tmpmOutletLatitude;
                    tmpmOutletLatitude = c.getDouble(idx_Latitude);
                    _item.mOutletLatitude = tmpmOutletLatitude;
                }
                {
                    final boolean tmpmHasSession;
                    final long _tmp;
                    _tmp = c.getLong(idx_hasSession);
                    tmpmHasSession = _tmp != 0;
                    _item.mHasSession = tmpmHasSession;
                }
                {
                    final boolean tmpmCanEditSession;
                    final long _tmp;
                    _tmp = c.getLong(idx_canEditSession);
                    tmpmCanEditSession = _tmp != 0;
                    _item.mCanEditSession = tmpmCanEditSession;
                }
                {
                    // The outlet id comes from OL_Id as a long, and a NULL id gives 0.
                    final long tmpmId;
                    tmpmId = c.getLong(idx_OL_Id);
                    _item.mId = tmpmId;
                }
                {
                    // The outlet's name and delivery address come from the OLName and
                    // OLDeliveryAddress columns. NULL in either becomes null.
                    final String tmpmOutletName;
                    if (c.isNull(idx_OLName)) {
                        tmpmOutletName = null;
                    } else {
                        tmpmOutletName = c.getString(idx_OLName);
                    }
                    _item.mOutletName = tmpmOutletName;
                }
                {
                    final String tmpmOutletAddress;
                    if (c.isNull(idx_OLDeliveryAddress)) {
                        tmpmOutletAddress = null;
                    } else {
                        tmpmOutletAddress = c.getString(idx_OLDeliveryAddress);
                    }
                    _item.mOutletAddress = tmpmOutletAddress;
                }
                {
                    final String tmpmOutletLegalName;
                    if (c.isNull(idx_OLLegalName)) {
                        tmpmOutletLegalName = null;
                    } else {
                        tmpmOutletLegalName = c.getString(idx_OLLegalName);
                    }
                    _item.mOutletLegalName = tmpmOutletLegalName;
                }
                {
                    final String tmpmOutletLegalAddress;
                    if (c.isNull(idx_OLLegalAddress)) {
                        tmpmOutletLegalAddress = null;
                    } else {
                        tmpmOutletLegalAddress = c.getString(idx_OLLegalAddress);
                    }
                    _item.mOutletLegalAddress = tmpmOutletLegalAddress;
                }
                {
                    // Network_Name, OLSubTypeName and Cust_Name each fill one text field. Each is
                    // NULL-checked on its own, so any of them can be null independently.
                    final String tmpmOutletNetwork;
                    if (c.isNull(idx_Network_Name)) {
                        tmpmOutletNetwork = null;
                    } else {
                        tmpmOutletNetwork = c.getString(idx_Network_Name);
                    }
                    _item.mOutletNetwork = tmpmOutletNetwork;
                }
                {
                    final String tmpmOutletSubType;
                    if (c.isNull(idx_OLSubTypeName)) {
                        tmpmOutletSubType = null;
                    } else {
                        tmpmOutletSubType = c.getString(idx_OLSubTypeName);
                    }
                    _item.mOutletSubType = tmpmOutletSubType;
                }
                {
                    final String tmpmOutletCustomerName;
                    if (c.isNull(idx_Cust_Name)) {
                        tmpmOutletCustomerName = null;
                    } else {
                        tmpmOutletCustomerName = c.getString(idx_Cust_Name);
                    }
                    _item.mOutletCustomerName = tmpmOutletCustomerName;
                }
                {
                    // The plain Name column fills mOutletOwner, while the OutletOwner column below
                    // fills mOutletOwnerMap. Swapping the aliases in the query would swap these
                    // two fields.
                    final String tmpmOutletOwner;
                    if (c.isNull(idx_Name)) {
                        tmpmOutletOwner = null;
                    } else {
                        tmpmOutletOwner = c.getString(idx_Name);
                    }
                    _item.mOutletOwner = tmpmOutletOwner;
                }
                {
                    // LastVisit stays as text, with no date parsing done here.
                    final String tmpmOutletLastVisit;
                    if (c.isNull(idx_LastVisit)) {
                        tmpmOutletLastVisit = null;
                    } else {
                        tmpmOutletLastVisit = c.getString(idx_LastVisit);
                    }
                    _item.mOutletLastVisit = tmpmOutletLastVisit;
                }
                {
                    final String tmpmOutletOwnerMap;
                    if (c.isNull(idx_OutletOwner)) {
                        tmpmOutletOwnerMap = null;
                    } else {
                        tmpmOutletOwnerMap = c.getString(idx_OutletOwner);
                    }
                    _item.mOutletOwnerMap = tmpmOutletOwnerMap;
                }
                {
                    // LastSold is read as a plain int with no null check, so NULL becomes 0.
                    final int tmpmLastSold;
                    tmpmLastSold = c.getInt(idx_LastSold);
                    _item.mLastSold = tmpmLastSold;
                }
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Maps attendee and session rows into EventAttendeesAndSessionsModel objects. Unlike most
     * methods here, it keeps NULL as null in several numeric and flag columns.
     */
    @Override
    public List<EventAttendeesAndSessionsModel> getEventAttendeesAndSessionsModels(String queryStr) {
        if (queryStr.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        try (Cursor c = MainDbProvider.query(queryStr)) {
            final List<EventAttendeesAndSessionsModel> _result = new ArrayList<EventAttendeesAndSessionsModel>();
            String[] listCol = c.getColumnNames();
            int idx_DecisionMakerId = MainDbProvider.getColumnIndex(listCol, "DecisionMakerId");
            int idx_Name = MainDbProvider.getColumnIndex(listCol, "Name");
            int idx_Birthday = MainDbProvider.getColumnIndex(listCol, "Birthday");
            int idx_Item_Id = MainDbProvider.getColumnIndex(listCol, "Item_Id");
            int idx_SessionId = MainDbProvider.getColumnIndex(listCol, "SessionId");
            int idx_BeginDateTime = MainDbProvider.getColumnIndex(listCol, "BeginDateTime");
            int idx_ItemName = MainDbProvider.getColumnIndex(listCol, "ItemName");
            int idx_ItemTypeId = MainDbProvider.getColumnIndex(listCol, "ItemTypeId");
            int idx_SessionLatitude = MainDbProvider.getColumnIndex(listCol, "SessionLatitude");
            int idx_SessionLongitude = MainDbProvider.getColumnIndex(listCol, "SessionLongitude");
            int idx_AttendeesNames = MainDbProvider.getColumnIndex(listCol, "AttendeesNames");
            int idx_Inaccessible = MainDbProvider.getColumnIndex(listCol, "Inaccessible");
            int idx_HasEventGpsData = MainDbProvider.getColumnIndex(listCol, "HasEventGpsData");
            int idx_HasOutletGpsData = MainDbProvider.getColumnIndex(listCol, "HasOutletGpsData");
            int idx_canEditSession = MainDbProvider.getColumnIndex(listCol, "canEditSession");
            int idx_SyncStatus = MainDbProvider.getColumnIndex(listCol, "SyncStatus");

            while (c.moveToNext()) {
                EventAttendeesAndSessionsModel _item;
                _item = new EventAttendeesAndSessionsModel();
                {
                    final String tmpattendeeId;
                    if (c.isNull(idx_DecisionMakerId)) {
                        tmpattendeeId = null;
                    } else {
                        tmpattendeeId = c.getString(idx_DecisionMakerId);
                    }
                    _item.attendeeId = tmpattendeeId;
                }
                {
                    final String tmpattendeeName;
                    if (c.isNull(idx_Name)) {
                        tmpattendeeName = null;
                    } else {
                        tmpattendeeName = c.getString(idx_Name);
                    }
                    _item.attendeeName = tmpattendeeName;
                }
                {
                    final String tmpbirthday;
                    if (c.isNull(idx_Birthday)) {
                        tmpbirthday = null;
                    } else {
                        tmpbirthday = c.getString(idx_Birthday);
                    }
                    _item.birthday = tmpbirthday;
                }
                {
                    // Item_Id fills olId as a long, and a NULL id becomes 0.
                    final long tmpolId;
                    tmpolId = c.getLong(idx_Item_Id);
                    _item.olId = tmpolId;
                }
                {
                    final String tmpmSessionId;
                    if (c.isNull(idx_SessionId)) {
                        tmpmSessionId = null;
                    } else {
                        tmpmSessionId = c.getString(idx_SessionId);
                    }
                    _item.mSessionId = tmpmSessionId;
                }
                {
                    // BeginDateTime stays as text. A session row with no start time gives null.
                    final String tmpmBeginDateTime;
                    if (c.isNull(idx_BeginDateTime)) {
                        tmpmBeginDateTime = null;
                    } else {
                        tmpmBeginDateTime = c.getString(idx_BeginDateTime);
                    }
                    _item.mBeginDateTime = tmpmBeginDateTime;
                }
                {
                    final String tmpmItemName;
                    if (c.isNull(idx_ItemName)) {
                        tmpmItemName = null;
                    } else {
                        tmpmItemName = c.getString(idx_ItemName);
                    }
                    _item.mItemName = tmpmItemName;
                }
                {
                    // ItemTypeId fills itemType as a plain int, the same field name that
                    // getEventItemModels fills from EventItemType.
                    final int tmpitemType;
                    tmpitemType = c.getInt(idx_ItemTypeId);
                    _item.itemType = tmpitemType;
                }
                {
                    // Boxed Double keeps a missing latitude as null, so a real 0.0 and "no
                    // coordinate" stay distinct. This differs from getOutletInfoModels, where both
                    // would read as 0.0.
                    final Double tmpmSessionLatitude;
                    if (c.isNull(idx_SessionLatitude)) {
                        tmpmSessionLatitude = null;
                    } else {
                        final double _tmp;
                        _tmp = c.getDouble(idx_SessionLatitude);
                        tmpmSessionLatitude = _tmp;
                    }
                    _item.mSessionLatitude = tmpmSessionLatitude;
                }
                {
                    final Double tmpmSessionLongitude;
                    if (c.isNull(idx_SessionLongitude)) {
                        tmpmSessionLongitude = null;
                    } else {
                        final double _tmp;
                        _tmp = c.getDouble(idx_SessionLongitude);
                        tmpmSessionLongitude = _tmp;
                    }
                    _item.mSessionLongitude = tmpmSessionLongitude;
                }
                {
                    final String tmpmAttendeesNames;
                    if (c.isNull(idx_AttendeesNames)) {
                        tmpmAttendeesNames = null;
                    } else {
                        tmpmAttendeesNames = c.getString(idx_AttendeesNames);
                    }
                    _item.mAttendeesNames = tmpmAttendeesNames;
                }
                {
                    // Inaccessible has three states: NULL gives null, and any stored integer, 0
                    // included, is boxed as it is.
                    final Integer tmpmInaccessible;
                    if (c.isNull(idx_Inaccessible)) {
                        tmpmInaccessible = null;
                    } else {
                        final int _tmp;
                        _tmp = c.getInt(idx_Inaccessible);
                        tmpmInaccessible = _tmp;
                    }
                    _item.mInaccessible = tmpmInaccessible;
                }
                {
                    // The GPS flags are boxed Booleans: NULL gives null, 0 gives FALSE, and any
                    // non-zero value gives TRUE.
                    final Boolean tmphasEventGpsData;
                    if (c.isNull(idx_HasEventGpsData)) {
                        tmphasEventGpsData = null;
                    } else {
                        final Boolean _tmp;
                        final long __tmp;
                        __tmp = c.getLong(idx_HasEventGpsData);
                        _tmp = __tmp != 0;
                        tmphasEventGpsData = _tmp;
                    }
                    _item.hasEventGpsData = tmphasEventGpsData;
                }
                {
                    final Boolean tmphasOutletGpsData;
                    if (c.isNull(idx_HasOutletGpsData)) {
                        tmphasOutletGpsData = null;
                    } else {
                        final Boolean _tmp;
                        final long __tmp;
                        __tmp = c.getLong(idx_HasOutletGpsData);
                        _tmp = __tmp != 0;
                        tmphasOutletGpsData = _tmp;
                    }
                    _item.hasOutletGpsData = tmphasOutletGpsData;
                }
                {
                    // Here canEditSession keeps NULL as null, whereas the warehouse and outlet
                    // mappings turn it into false.
                    final Boolean tmpmCanEditSession;
                    if (c.isNull(idx_canEditSession)) {
                        tmpmCanEditSession = null;
                    } else {
                        final Boolean _tmp;
                        final long __tmp;
                        __tmp = c.getLong(idx_canEditSession);
                        _tmp = __tmp != 0;
                        tmpmCanEditSession = _tmp;
                    }
                    _item.mCanEditSession = tmpmCanEditSession;
                }
                {
                    // SyncStatus is a primitive int, so a NULL status reads as 0.
                    final int tmpmSyncStatus;
                    tmpmSyncStatus = c.getInt(idx_SyncStatus);
                    _item.mSyncStatus = tmpmSyncStatus;
                }
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Lazily lists a category's item rows from fixed SQL with categoryId bound to ?1. The returned
     * ResultSet holds the open cursor and must be closed by the caller.
     */
    @Override
    public ResultSet<EventCategoryItem> getEventCategoryItems(String categoryId) {
        // Status<>9 drops rows whose status is 9, and it also drops rows whose Status is NULL,
        // because NULL<>9 is not true in SQL. Results are ordered by ItemTypeId.
        String _sql = "SELECT EventCategoryId,ItemTypeId,IsOrdered,IsMultiSelect,IsMultiSelectOnExec,Status,IsOptional FROM tblEventCategoryItems WHERE Status<>9 AND EventCategoryId=?1 ORDER BY ItemTypeId";
        // No ifnull wraps ?1 here, unlike in getEventType. Whether a null categoryId can match
        // anything depends on how MainDbProvider binds it.
        Cursor c = MainDbProvider.query(_sql, categoryId);
        c.moveToFirst();
        return new ResultSet<EventCategoryItem>() {
            String[] listCol = c.getColumnNames();
            int idx_mCategoryId = MainDbProvider.getColumnIndex(listCol, "EventCategoryId");
            int idx_mItemTypeId = MainDbProvider.getColumnIndex(listCol, "ItemTypeId");
            int idx_mIsOrdered = MainDbProvider.getColumnIndex(listCol, "IsOrdered");
            int idx_mIsMultiSelect = MainDbProvider.getColumnIndex(listCol, "IsMultiSelect");
            int idx_mIsMultiSelectOnExec = MainDbProvider.getColumnIndex(listCol, "IsMultiSelectOnExec");
            int idx_mStatus = MainDbProvider.getColumnIndex(listCol, "Status");
            int idx_mIsOptional = MainDbProvider.getColumnIndex(listCol, "IsOptional");

            @Override
            public Iterator<EventCategoryItem> iterator() {
                return new Iterator<EventCategoryItem>() {
                    @Override
                    public boolean hasNext() {
                        return !c.isAfterLast();
                    }

                    @Override
                    public EventCategoryItem next() {
                        EventCategoryItem result = new EventCategoryItem();
                        {
                            final String tmpmCategoryId;
                            if (c.isNull(idx_mCategoryId)) {
                                tmpmCategoryId = null;
                            } else {
                                tmpmCategoryId = c.getString(idx_mCategoryId);
                            }
                            result.mCategoryId = tmpmCategoryId;
                        }
                        {
                            final int tmpmItemTypeId;
                            tmpmItemTypeId = c.getInt(idx_mItemTypeId);
                            result.mItemTypeId = tmpmItemTypeId;
                        }
                        {
                            // IsOrdered, IsMultiSelect, IsMultiSelectOnExec and Status stay as raw
                            // ints. Only IsOptional is turned into a boolean.
                            final int tmpmIsOrdered;
                            tmpmIsOrdered = c.getInt(idx_mIsOrdered);
                            result.mIsOrdered = tmpmIsOrdered;
                        }
                        {
                            final int tmpmIsMultiSelect;
                            tmpmIsMultiSelect = c.getInt(idx_mIsMultiSelect);
                            result.mIsMultiSelect = tmpmIsMultiSelect;
                        }
                        {
                            final int tmpmIsMultiSelectOnExec;
                            tmpmIsMultiSelectOnExec = c.getInt(idx_mIsMultiSelectOnExec);
                            result.mIsMultiSelectOnExec = tmpmIsMultiSelectOnExec;
                        }
                        {
                            final int tmpmStatus;
                            tmpmStatus = c.getInt(idx_mStatus);
                            result.mStatus = tmpmStatus;
                        }
                        {
                            final boolean tmpmIsOptional;
                            final long _tmp;
                            _tmp = c.getLong(idx_mIsOptional);
                            tmpmIsOptional = _tmp != 0;
                            result.mIsOptional = tmpmIsOptional;
                        }
                        // The cursor advances after the row is copied, keeping the
                        // read-then-advance order that hasNext relies on.
                        c.moveToNext();
                        return result;
                    }
                };
            }

            @Override
            public void close() {
                if (!c.isClosed())
                    c.close();
            }
        };
    }

    /**
     * Looks up one event type by id and returns null when no row matches. If several rows matched,
     * only the first would be used.
     */
    @Override
    public EventType getEventType(String typeId) {
        // ifnull(?1, '') turns a null argument into an ordinary string comparison, because a
        // comparison with NULL never holds. This query has no Status filter, so rows with any
        // status are returned; getCategoryByType skips status 9.
        final String _sql = "SELECT EventTypeId,EventCategoryId,Name,AT_ID,Status FROM tblEventTypes WHERE EventTypeId=ifnull(?1, '')";
        try (Cursor c = MainDbProvider.query(_sql, typeId)) {
            if (!c.moveToFirst())
                return null;
            String[] listCol = c.getColumnNames();
            int idx_mTypeId = MainDbProvider.getColumnIndex(listCol, "EventTypeId");
            int idx_mCategoryId = MainDbProvider.getColumnIndex(listCol, "EventCategoryId");
            int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            int idx_mStatus = MainDbProvider.getColumnIndex(listCol, "Status");
            // AT_ID fills mActivityId as an int, so NULL becomes 0.
            int idx_mActivityId = MainDbProvider.getColumnIndex(listCol, "AT_ID");


            EventType result = new EventType();
            {
                final String tmpmTypeId;
                if (c.isNull(idx_mTypeId)) {
                    tmpmTypeId = null;
                } else {
                    tmpmTypeId = c.getString(idx_mTypeId);
                }
                result.mTypeId = tmpmTypeId;
            }
            {
                final String tmpmCategoryId;
                if (c.isNull(idx_mCategoryId)) {
                    tmpmCategoryId = null;
                } else {
                    tmpmCategoryId = c.getString(idx_mCategoryId);
                }
                result.mCategoryId = tmpmCategoryId;
            }
            {
                final String tmpmName;
                if (c.isNull(idx_mName)) {
                    tmpmName = null;
                } else {
                    tmpmName = c.getString(idx_mName);
                }
                result.mName = tmpmName;
            }
            {
                final int tmpmStatus;
                tmpmStatus = c.getInt(idx_mStatus);
                result.mStatus = tmpmStatus;
            }
            {
                final int tmpmActivityId;
                tmpmActivityId = c.getInt(idx_mActivityId);
                result.mActivityId = tmpmActivityId;
            }
            return result;
        }
    }


    /**
     * Returns only the category id of a type, or null.
     */
    @Override
    public String getCategoryByType(final String typeId) {
        // The cursor is obtained first and then adopted by try-with-resources, which closes it on
        // every path once the query has succeeded.
        final Cursor __cursor = MainDbProvider.query("SELECT EventCategoryId FROM tblEventTypes WHERE Status<>9 AND EventTypeId=ifnull(?1, '')", typeId);
        try (Cursor _cursor = __cursor) {
            final String _result;
            if (_cursor.moveToFirst()) {
                // Column 0 is EventCategoryId, the only selected column, so no name lookup is
                // needed.
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getString(0);
                }
            } else {
                // The method returns null both when no type with status other than 9 matches and
                // when the matching row's category is NULL. Callers cannot tell these two cases
                // apart.
                _result = null;
            }
            return _result;
        }
    }

    /**
     * Returns a single type of the given category: the one whose name sorts first under the
     * LOCALIZED collation.
     */
    @Override
    public EventType getEventTypeByCategory(String categoryId) {
        // The inner join keeps only types whose category row exists in tblEventCategories. No
        // Status filter applies, so a type with status 9 can be returned.
        final String _sql = "SELECT typ.EventTypeId,typ.EventCategoryId,typ.Name,typ.AT_ID,typ.Status FROM tblEventTypes typ INNER JOIN tblEventCategories cat ON cat.EventCategoryId = typ.EventCategoryId WHERE typ.EventCategoryId = ifnull(?1,'') ORDER BY typ.Name COLLATE LOCALIZED ASC";
        try (Cursor c = MainDbProvider.query(_sql, categoryId)) {
            if (!c.moveToFirst())
                return null;
            String[] listCol = c.getColumnNames();
            int idx_mTypeId = MainDbProvider.getColumnIndex(listCol, "EventTypeId");
            int idx_mCategoryId = MainDbProvider.getColumnIndex(listCol, "EventCategoryId");
            int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            int idx_mStatus = MainDbProvider.getColumnIndex(listCol, "Status");
            int idx_mActivityId = MainDbProvider.getColumnIndex(listCol, "AT_ID");


            EventType result = new EventType();
            {
                final String tmpmTypeId;
                if (c.isNull(idx_mTypeId)) {
                    tmpmTypeId = null;
                } else {
                    tmpmTypeId = c.getString(idx_mTypeId);
                }
                result.mTypeId = tmpmTypeId;
            }
            {
                final String tmpmCategoryId;
                if (c.isNull(idx_mCategoryId)) {
                    tmpmCategoryId = null;
                } else {
                    tmpmCategoryId = c.getString(idx_mCategoryId);
                }
                result.mCategoryId = tmpmCategoryId;
            }
            {
                final String tmpmName;
                if (c.isNull(idx_mName)) {
                    tmpmName = null;
                } else {
                    tmpmName = c.getString(idx_mName);
                }
                result.mName = tmpmName;
            }
            {
                final int tmpmStatus;
                tmpmStatus = c.getInt(idx_mStatus);
                result.mStatus = tmpmStatus;
            }
            {
                final int tmpmActivityId;
                tmpmActivityId = c.getInt(idx_mActivityId);
                result.mActivityId = tmpmActivityId;
            }
            return result;
        }
    }

    /**
     * Lists every type of a category with status other than 9, sorted by localized name, as a
     * read-only list.
     */
    @Override
    public List<EventType> getEventTypesByCategory(final String categoryId) {
        // The inner select picks the category's types, and the outer WHERE then removes those with
        // status 9. A NULL category argument is turned into an empty string by ifnull.
        final String _sql = "SELECT EventTypeId,EventCategoryId,Name,AT_ID,Status FROM ( SELECT EventTypeId, EventCategoryId, Name, AT_ID, Status, 1 priority FROM tblEventTypes WHERE EventCategoryId=ifnull(?1,'') ) WHERE Status<>9 ORDER BY Name COLLATE LOCALIZED ASC ";
        final Cursor __cursor = MainDbProvider.query(_sql, categoryId);
        try (Cursor _cursor = __cursor) {
            final List<EventType> _result = new ArrayList<EventType>();
            final String[] listCol = _cursor.getColumnNames();
            final int idx_mTypeId = MainDbProvider.getColumnIndex(listCol, "EventTypeId");
            final int idx_mCategoryId = MainDbProvider.getColumnIndex(listCol, "EventCategoryId");
            final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            final int idx_mStatus = MainDbProvider.getColumnIndex(listCol, "Status");
            final int idx_mActivityId = MainDbProvider.getColumnIndex(listCol, "AT_ID");
            // The loop starts before the first row and covers every row. A category with no
            // matching types gives an empty list.
            while (_cursor.moveToNext()) {
                EventType _item;
                _item = new EventType();
                {
                    final String tmpmTypeId;
                    if (_cursor.isNull(idx_mTypeId)) {
                        tmpmTypeId = null;
                    } else {
                        tmpmTypeId = _cursor.getString(idx_mTypeId);
                    }
                    _item.mTypeId = tmpmTypeId;
                }
                {
                    final String tmpmCategoryId;
                    if (_cursor.isNull(idx_mCategoryId)) {
                        tmpmCategoryId = null;
                    } else {
                        tmpmCategoryId = _cursor.getString(idx_mCategoryId);
                    }
                    _item.mCategoryId = tmpmCategoryId;
                }
                {
                    final String tmpmName;
                    if (_cursor.isNull(idx_mName)) {
                        tmpmName = null;
                    } else {
                        tmpmName = _cursor.getString(idx_mName);
                    }
                    _item.mName = tmpmName;
                }
                {
                    final int tmpmStatus;
                    tmpmStatus = _cursor.getInt(idx_mStatus);
                    _item.mStatus = tmpmStatus;
                }
                {
                    final int tmpmActivityId;
                    tmpmActivityId = _cursor.getInt(idx_mActivityId);
                    _item.mActivityId = tmpmActivityId;
                }
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Maps a caller-built query into id, name and level-name triples. The placeholder check
     * applies here just as in the public query methods.
     */
    @Override
    protected List<OrgStructureName> getOrgStructureName(final String queryStr) {
        if (queryStr.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        try (Cursor c = MainDbProvider.query(queryStr)) {
            final List<OrgStructureName> _result = new ArrayList<OrgStructureName>();
            String[] listCol = c.getColumnNames();
            int idx_mId = MainDbProvider.getColumnIndex(listCol, "Id");
            int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            // The Lvl column fills mLvlName. The query has to alias its level column to Lvl for
            // this field to be filled.
            int idx_mLvlName = MainDbProvider.getColumnIndex(listCol, "Lvl");

            while (c.moveToNext()) {
                OrgStructureName _item;
                _item = new OrgStructureName();
                {
                    final String tmpmId;
                    if (c.isNull(idx_mId)) {
                        tmpmId = null;
                    } else {
                        tmpmId = c.getString(idx_mId);
                    }
                    _item.mId = tmpmId;
                }
                {
                    final String tmpmName;
                    if (c.isNull(idx_mName)) {
                        tmpmName = null;
                    } else {
                        tmpmName = c.getString(idx_mName);
                    }
                    _item.mName = tmpmName;
                }
                {
                    final String tmpmLvlName;
                    if (c.isNull(idx_mLvlName)) {
                        tmpmLvlName = null;
                    } else {
                        tmpmLvlName = c.getString(idx_mLvlName);
                    }
                    _item.mLvlName = tmpmLvlName;
                }

                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Returns the first category, by localized name, that passes the same filter as
     * getCategoriesVisitWithoutTt, or null when none does.
     */
    @Override
    public EventCategory getDefaultWithoutTTCategory() {
        // The join with items plus DISTINCT gives one row per category. A category is excluded
        // when it has a non-optional item of type 0, when it has any item of type 2 or 3, or when
        // the rule explained below applies. A category with no items at all never appears, because
        // the inner join needs at least one item.
        final String _sql = "SELECT DISTINCT c.EventCategoryId, c.Name, CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor, c.IsPrivate, c.Status FROM tblEventCategories c INNER JOIN tblEventCategoryItems i ON c.EventCategoryId = i.EventCategoryId WHERE NOT EXISTS( SELECT EventCategoryId FROM tblEventCategoryItems WHERE EventCategoryId = i.EventCategoryId AND ItemTypeId = 0 AND IsOptional = 0) AND i.EventCategoryId NOT IN( SELECT EventCategoryId FROM tblEventCategoryItems WHERE ItemTypeId = 2 OR ItemTypeId = 3)  AND NOT EXISTS ( SELECT 1 FROM ( SELECT count(ItemTypeId) others, 1 = ( SELECT inn.ItemTypeId FROM tblEventCategoryItems inn WHERE inn.EventCategoryId = c.EventCategoryId AND inn.ItemTypeId = 4 ) warehouses FROM tblEventCategoryItems WHERE EventCategoryId = c.EventCategoryId AND (ItemTypeId = 0 OR ItemTypeId = 1) ) i WHERE i.others > 0 AND i.warehouses IS NOT NULL )  ORDER BY c.Name COLLATE LOCALIZED ASC";
        // Type-4 rule: others counts the category's items of type 0 or 1, and the inner select
        // returns 4 when a type-4 item exists and NULL otherwise. The warehouses value is
        // therefore NULL exactly when there is no type-4 item. Items {1,4} give others=1 and a
        // non-NULL warehouses, so the category is dropped. Items {4} give others=0 and are kept.
        // Items {1} give a NULL warehouses and are kept.
        try (Cursor c = MainDbProvider.query(_sql)) {
            if (!c.moveToFirst())
                return null;
            String[] listCol = c.getColumnNames();
            int idx_mCategoryId = MainDbProvider.getColumnIndex(listCol, "EventCategoryId");
            int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            // In the SQL, a stored DefaultColor of 0 is replaced by the fixed -30107, so mColor is
            // never 0 unless -30107 itself is stored.
            int idx_mColor = MainDbProvider.getColumnIndex(listCol, "DefaultColor");
            int idx_mIsPrivate = MainDbProvider.getColumnIndex(listCol, "IsPrivate");
            int idx_mStatus = MainDbProvider.getColumnIndex(listCol, "Status");


            EventCategory result = new EventCategory();
            {
                final String tmpmCategoryId;
                if (c.isNull(idx_mCategoryId)) {
                    tmpmCategoryId = null;
                } else {
                    tmpmCategoryId = c.getString(idx_mCategoryId);
                }
                result.mCategoryId = tmpmCategoryId;
            }
            {
                final String tmpmName;
                if (c.isNull(idx_mName)) {
                    tmpmName = null;
                } else {
                    tmpmName = c.getString(idx_mName);
                }
                result.mName = tmpmName;
            }
            {
                final int tmpmColor;
                tmpmColor = c.getInt(idx_mColor);
                result.mColor = tmpmColor;
            }
            {
                final boolean tmpmIsPrivate;
                final long _tmp;
                _tmp = c.getLong(idx_mIsPrivate);
                tmpmIsPrivate = _tmp != 0;
                result.mIsPrivate = tmpmIsPrivate;
            }
            {
                final int tmpmStatus;
                tmpmStatus = c.getInt(idx_mStatus);
                result.mStatus = tmpmStatus;
            }
            return result;
        }
    }

    /**
     * Fetches one category by id, with the same colour substitution as the list queries. It
     * returns null when the id is absent.
     */
    @Override
    public EventCategory getEventCategory(final String categoryId) {
        // No Status filter and no ifnull are used here, so a category with any status is returned,
        // and how a null id is handled depends on MainDbProvider's binding.
        final String _sql = "SELECT EventCategoryId,Name,CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor,IsPrivate,Status FROM tblEventCategories WHERE EventCategoryId=?1";
        try (Cursor c = MainDbProvider.query(_sql, categoryId)) {
            if (!c.moveToFirst())
                return null;
            String[] listCol = c.getColumnNames();
            int idx_mCategoryId = MainDbProvider.getColumnIndex(listCol, "EventCategoryId");
            int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            int idx_mColor = MainDbProvider.getColumnIndex(listCol, "DefaultColor");
            int idx_mIsPrivate = MainDbProvider.getColumnIndex(listCol, "IsPrivate");
            int idx_mStatus = MainDbProvider.getColumnIndex(listCol, "Status");


            EventCategory result = new EventCategory();
            {
                final String tmpmCategoryId;
                if (c.isNull(idx_mCategoryId)) {
                    tmpmCategoryId = null;
                } else {
                    tmpmCategoryId = c.getString(idx_mCategoryId);
                }
                result.mCategoryId = tmpmCategoryId;
            }
            {
                final String tmpmName;
                if (c.isNull(idx_mName)) {
                    tmpmName = null;
                } else {
                    tmpmName = c.getString(idx_mName);
                }
                result.mName = tmpmName;
            }
            {
                final int tmpmColor;
                tmpmColor = c.getInt(idx_mColor);
                result.mColor = tmpmColor;
            }
            {
                final boolean tmpmIsPrivate;
                final long _tmp;
                _tmp = c.getLong(idx_mIsPrivate);
                tmpmIsPrivate = _tmp != 0;
                result.mIsPrivate = tmpmIsPrivate;
            }
            {
                final int tmpmStatus;
                tmpmStatus = c.getInt(idx_mStatus);
                result.mStatus = tmpmStatus;
            }
            return result;
        }
    }

    /**
     * Lists categories that can be chosen, as a read-only list sorted by localized name.
     */
    @Override
    public List<EventCategory> getCategories(final int item_type_audit_merch, final int item_type_audit_date) {
        // A category is kept only when it has no item whose type equals either argument, has at
        // least one event type, and has at least one item. It must also pass the type-4 rule
        // described in getDefaultWithoutTTCategory. For example, with arguments 5 and 6, a
        // category with items {0,5} is dropped, while {0,1} with one event type is kept.
        final String _sql = "SELECT c.EventCategoryId, c.Name, CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor, c.IsPrivate, c.Status FROM tblEventCategories c WHERE NOT EXISTS ( SELECT 1 FROM tblEventCategoryItems i WHERE i.EventCategoryId = c.EventCategoryId AND i.ItemTypeId IN (?1, ?2) ) AND EXISTS (SELECT 1 from tblEventTypes WHERE EventCategoryId = c.EventCategoryId) AND EXISTS (SELECT 1 from tblEventCategoryItems WHERE EventCategoryId = c.EventCategoryId)  AND NOT EXISTS ( SELECT 1 FROM ( SELECT count(ItemTypeId) others, 1 = ( SELECT inn.ItemTypeId FROM tblEventCategoryItems inn WHERE inn.EventCategoryId = c.EventCategoryId AND inn.ItemTypeId = 4 ) warehouses FROM tblEventCategoryItems WHERE EventCategoryId = c.EventCategoryId AND (ItemTypeId = 0 OR ItemTypeId = 1) ) i WHERE i.others > 0 AND i.warehouses IS NOT NULL )  ORDER BY c.Name COLLATE LOCALIZED ASC";
        // The two ints are bound in order to ?1 and ?2 inside the IN list.
        final Cursor __cursor = MainDbProvider.query(_sql, item_type_audit_merch, item_type_audit_date);
        try (Cursor _cursor = __cursor) {
            final List<EventCategory> _result = new ArrayList<EventCategory>();
            final String[] listCol = _cursor.getColumnNames();
            final int idx_mCategoryId = MainDbProvider.getColumnIndex(listCol, "EventCategoryId");
            final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            final int idx_mColor = MainDbProvider.getColumnIndex(listCol, "DefaultColor");
            final int idx_mIsPrivate = MainDbProvider.getColumnIndex(listCol, "IsPrivate");
            final int idx_mStatus = MainDbProvider.getColumnIndex(listCol, "Status");
            while (_cursor.moveToNext()) {
                EventCategory _item;
                _item = new EventCategory();
                {
                    final String tmpmCategoryId;
                    if (_cursor.isNull(idx_mCategoryId)) {
                        tmpmCategoryId = null;
                    } else {
                        tmpmCategoryId = _cursor.getString(idx_mCategoryId);
                    }
                    _item.mCategoryId = tmpmCategoryId;
                }
                {
                    final String tmpmName;
                    if (_cursor.isNull(idx_mName)) {
                        tmpmName = null;
                    } else {
                        tmpmName = _cursor.getString(idx_mName);
                    }
                    _item.mName = tmpmName;
                }
                {
                    final int tmpmColor;
                    tmpmColor = _cursor.getInt(idx_mColor);
                    _item.mColor = tmpmColor;
                }
                {
                    final boolean tmpmIsPrivate;
                    final long _tmp;
                    _tmp = _cursor.getLong(idx_mIsPrivate);
                    tmpmIsPrivate = _tmp != 0;
                    _item.mIsPrivate = tmpmIsPrivate;
                }
                {
                    final int tmpmStatus;
                    tmpmStatus = _cursor.getInt(idx_mStatus);
                    _item.mStatus = tmpmStatus;
                }
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Lists categories that require the item type passed as the first argument, again as a
     * read-only list sorted by localized name.
     */
    @Override
    public List<EventCategory> getCategoriesAuditTerritory(final int item_type_outlets_id, final int item_type_audit_merch, final int item_type_audit_date) {
        // The inner join keeps categories that have a non-optional item of type ?1. From those, it
        // drops any category that has type ?2 or ?3, has no event type, or fails the type-4 rule.
        // If a category held two non-optional items of type ?1, the join would give it two rows,
        // since there is no DISTINCT.
        final String _sql = "SELECT c.EventCategoryId EventCategoryId, Name, CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor, IsPrivate, c.Status Status FROM tblEventCategories c INNER JOIN tblEventCategoryItems ci ON c.EventCategoryId = ci.EventCategoryId WHERE ci.ItemTypeId = ?1 AND ci.IsOptional = 0 AND NOT EXISTS (SELECT 1 FROM tblEventCategoryItems i WHERE i.EventCategoryId = c.EventCategoryId AND i.ItemTypeId IN (?2, ?3) ) AND EXISTS (SELECT 1 from tblEventTypes WHERE EventCategoryId = c.EventCategoryId)  AND NOT EXISTS ( SELECT 1 FROM ( SELECT count(ItemTypeId) others, 1 = ( SELECT inn.ItemTypeId FROM tblEventCategoryItems inn WHERE inn.EventCategoryId = c.EventCategoryId AND inn.ItemTypeId = 4 ) warehouses FROM tblEventCategoryItems WHERE EventCategoryId = c.EventCategoryId AND (ItemTypeId = 0 OR ItemTypeId = 1) ) i WHERE i.others > 0 AND i.warehouses IS NOT NULL )  ORDER BY c.Name COLLATE LOCALIZED ASC";
        // The three ints bind positionally to ?1, ?2 and ?3, so passing them in a different order
        // changes which type is required and which are excluded.
        final Cursor __cursor = MainDbProvider.query(_sql, item_type_outlets_id, item_type_audit_merch, item_type_audit_date);
        try (Cursor _cursor = __cursor) {
            final List<EventCategory> _result = new ArrayList<EventCategory>();
            final String[] listCol = _cursor.getColumnNames();
            final int idx_mCategoryId = MainDbProvider.getColumnIndex(listCol, "EventCategoryId");
            final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            final int idx_mColor = MainDbProvider.getColumnIndex(listCol, "DefaultColor");
            final int idx_mIsPrivate = MainDbProvider.getColumnIndex(listCol, "IsPrivate");
            final int idx_mStatus = MainDbProvider.getColumnIndex(listCol, "Status");
            while (_cursor.moveToNext()) {
                EventCategory _item;
                _item = new EventCategory();
                {
                    final String tmpmCategoryId;
                    if (_cursor.isNull(idx_mCategoryId)) {
                        tmpmCategoryId = null;
                    } else {
                        tmpmCategoryId = _cursor.getString(idx_mCategoryId);
                    }
                    _item.mCategoryId = tmpmCategoryId;
                }
                {
                    final String tmpmName;
                    if (_cursor.isNull(idx_mName)) {
                        tmpmName = null;
                    } else {
                        tmpmName = _cursor.getString(idx_mName);
                    }
                    _item.mName = tmpmName;
                }
                {
                    final int tmpmColor;
                    tmpmColor = _cursor.getInt(idx_mColor);
                    _item.mColor = tmpmColor;
                }
                {
                    final boolean tmpmIsPrivate;
                    final long _tmp;
                    _tmp = _cursor.getLong(idx_mIsPrivate);
                    tmpmIsPrivate = _tmp != 0;
                    _item.mIsPrivate = tmpmIsPrivate;
                }
                {
                    final int tmpmStatus;
                    tmpmStatus = _cursor.getInt(idx_mStatus);
                    _item.mStatus = tmpmStatus;
                }
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Returns the first category by localized name that requires type ?1 and has neither ?2 nor
     * ?3, or null when none qualifies.
     */
    @Override
    public EventCategory getDefaultCategoryAuditTerritory(final int item_type_outlets_id, final int item_type_audit_merch, final int item_type_audit_date) {
        // This query has no type-4 rule, so it can return a category that
        // getCategoriesAuditTerritory leaves out when that category has items of types 0 or 1
        // together with type 4.
        final String _sql = "SELECT c.EventCategoryId EventCategoryId, Name, CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor, IsPrivate, c.Status Status FROM tblEventCategories c INNER JOIN tblEventCategoryItems ci ON c.EventCategoryId = ci.EventCategoryId WHERE ci.ItemTypeId = ?1 AND ci.IsOptional = 0 AND NOT EXISTS (SELECT 1 FROM tblEventCategoryItems i WHERE i.EventCategoryId = c.EventCategoryId AND i.ItemTypeId IN (?2, ?3) ) AND EXISTS (SELECT 1 from tblEventTypes WHERE EventCategoryId = c.EventCategoryId)  ORDER BY c.Name COLLATE LOCALIZED ASC";
        try (Cursor c = MainDbProvider.query(_sql, item_type_outlets_id, item_type_audit_merch, item_type_audit_date)) {
            if (!c.moveToFirst())
                return null;
            String[] listCol = c.getColumnNames();
            int idx_mCategoryId = MainDbProvider.getColumnIndex(listCol, "EventCategoryId");
            int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            int idx_mColor = MainDbProvider.getColumnIndex(listCol, "DefaultColor");
            int idx_mIsPrivate = MainDbProvider.getColumnIndex(listCol, "IsPrivate");
            int idx_mStatus = MainDbProvider.getColumnIndex(listCol, "Status");


            EventCategory result = new EventCategory();
            {
                final String tmpmCategoryId;
                if (c.isNull(idx_mCategoryId)) {
                    tmpmCategoryId = null;
                } else {
                    tmpmCategoryId = c.getString(idx_mCategoryId);
                }
                result.mCategoryId = tmpmCategoryId;
            }
            {
                final String tmpmName;
                if (c.isNull(idx_mName)) {
                    tmpmName = null;
                } else {
                    tmpmName = c.getString(idx_mName);
                }
                result.mName = tmpmName;
            }
            {
                final int tmpmColor;
                tmpmColor = c.getInt(idx_mColor);
                result.mColor = tmpmColor;
            }
            {
                final boolean tmpmIsPrivate;
                final long _tmp;
                _tmp = c.getLong(idx_mIsPrivate);
                tmpmIsPrivate = _tmp != 0;
                result.mIsPrivate = tmpmIsPrivate;
            }
            {
                final int tmpmStatus;
                tmpmStatus = c.getInt(idx_mStatus);
                result.mStatus = tmpmStatus;
            }
            return result;
        }
    }

    /**
     * Lists the categories whose item set is exactly one item each of types 0, 2 and 3, and which
     * also have an event type.
     */
    @Override
    public List<EventCategory> getCategoriesAuditTa() {
        // Among items of types 0, 2 and 3, the category needs three distinct types and exactly
        // three items in total, counting items of every type. Items {0,2,3} are kept; {0,2,2} have
        // only 2 distinct types; {0,2,3,5} have 4 items in total. The last two are dropped.
        final String _sql = "SELECT EventCategoryId, Name, CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor, IsPrivate, Status FROM tblEventCategories c WHERE EXISTS ( SELECT i.EventCategoryId FROM tblEventCategoryItems i WHERE i.EventCategoryId = c.EventCategoryId AND i.ItemTypeId IN (0, 2, 3) AND (SELECT count(*) FROM tblEventCategoryItems WHERE EventCategoryId = c.EventCategoryId)=3 GROUP BY i.EventCategoryId HAVING COUNT(DISTINCT ItemTypeId) = 3 ) AND EXISTS (SELECT 1 from tblEventTypes WHERE EventCategoryId = c.EventCategoryId) ORDER BY c.Name COLLATE LOCALIZED ASC";
        final Cursor __cursor = MainDbProvider.query(_sql);
        try (Cursor _cursor = __cursor) {
            final List<EventCategory> _result = new ArrayList<EventCategory>();
            final String[] listCol = _cursor.getColumnNames();
            final int idx_mCategoryId = MainDbProvider.getColumnIndex(listCol, "EventCategoryId");
            final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            final int idx_mColor = MainDbProvider.getColumnIndex(listCol, "DefaultColor");
            final int idx_mIsPrivate = MainDbProvider.getColumnIndex(listCol, "IsPrivate");
            final int idx_mStatus = MainDbProvider.getColumnIndex(listCol, "Status");
            while (_cursor.moveToNext()) {
                EventCategory _item;
                _item = new EventCategory();
                {
                    final String tmpmCategoryId;
                    if (_cursor.isNull(idx_mCategoryId)) {
                        tmpmCategoryId = null;
                    } else {
                        tmpmCategoryId = _cursor.getString(idx_mCategoryId);
                    }
                    _item.mCategoryId = tmpmCategoryId;
                }
                {
                    final String tmpmName;
                    if (_cursor.isNull(idx_mName)) {
                        tmpmName = null;
                    } else {
                        tmpmName = _cursor.getString(idx_mName);
                    }
                    _item.mName = tmpmName;
                }
                {
                    final int tmpmColor;
                    tmpmColor = _cursor.getInt(idx_mColor);
                    _item.mColor = tmpmColor;
                }
                {
                    final boolean tmpmIsPrivate;
                    final long _tmp;
                    _tmp = _cursor.getLong(idx_mIsPrivate);
                    tmpmIsPrivate = _tmp != 0;
                    _item.mIsPrivate = tmpmIsPrivate;
                }
                {
                    final int tmpmStatus;
                    tmpmStatus = _cursor.getInt(idx_mStatus);
                    _item.mStatus = tmpmStatus;
                }
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Returns the first category by localized name that getCategoriesAuditTa would list, or null
     * when none qualifies.
     */
    @Override
    public EventCategory getDefaultCategoryAuditTa() {
        // This is the same SQL as in getCategoriesAuditTa, so the default picked here is always
        // the first element of that list.
        final String _sql = "SELECT EventCategoryId, Name, CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor, IsPrivate, Status FROM tblEventCategories c WHERE EXISTS ( SELECT i.EventCategoryId FROM tblEventCategoryItems i WHERE i.EventCategoryId = c.EventCategoryId AND i.ItemTypeId IN (0, 2, 3) AND (SELECT count(*) FROM tblEventCategoryItems WHERE EventCategoryId = c.EventCategoryId)=3 GROUP BY i.EventCategoryId HAVING COUNT(DISTINCT ItemTypeId) = 3 ) AND EXISTS (SELECT 1 from tblEventTypes WHERE EventCategoryId = c.EventCategoryId) ORDER BY c.Name COLLATE LOCALIZED ASC";
        try (Cursor c = MainDbProvider.query(_sql)) {
            if (!c.moveToFirst())
                return null;
            String[] listCol = c.getColumnNames();
            int idx_mCategoryId = MainDbProvider.getColumnIndex(listCol, "EventCategoryId");
            int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            int idx_mColor = MainDbProvider.getColumnIndex(listCol, "DefaultColor");
            int idx_mIsPrivate = MainDbProvider.getColumnIndex(listCol, "IsPrivate");
            int idx_mStatus = MainDbProvider.getColumnIndex(listCol, "Status");


            EventCategory result = new EventCategory();
            {
                final String tmpmCategoryId;
                if (c.isNull(idx_mCategoryId)) {
                    tmpmCategoryId = null;
                } else {
                    tmpmCategoryId = c.getString(idx_mCategoryId);
                }
                result.mCategoryId = tmpmCategoryId;
            }
            {
                final String tmpmName;
                if (c.isNull(idx_mName)) {
                    tmpmName = null;
                } else {
                    tmpmName = c.getString(idx_mName);
                }
                result.mName = tmpmName;
            }
            {
                final int tmpmColor;
                tmpmColor = c.getInt(idx_mColor);
                result.mColor = tmpmColor;
            }
            {
                final boolean tmpmIsPrivate;
                final long _tmp;
                _tmp = c.getLong(idx_mIsPrivate);
                tmpmIsPrivate = _tmp != 0;
                result.mIsPrivate = tmpmIsPrivate;
            }
            {
                final int tmpmStatus;
                tmpmStatus = c.getInt(idx_mStatus);
                result.mStatus = tmpmStatus;
            }
            return result;
        }
    }

    /**
     * List form of the getDefaultWithoutTTCategory query: the SQL is identical, so its first
     * element is what that method returns.
     */
    @Override
    public List<EventCategory> getCategoriesVisitWithoutTt() {
        // DISTINCT collapses the one-row-per-item result of the join. A category with three items
        // gives one entry, not three.
        final String _sql = "SELECT DISTINCT c.EventCategoryId, c.Name, CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor, c.IsPrivate, c.Status FROM tblEventCategories c INNER JOIN tblEventCategoryItems i ON c.EventCategoryId = i.EventCategoryId WHERE NOT EXISTS( SELECT EventCategoryId FROM tblEventCategoryItems WHERE EventCategoryId = i.EventCategoryId AND ItemTypeId = 0 AND IsOptional = 0) AND i.EventCategoryId NOT IN( SELECT EventCategoryId FROM tblEventCategoryItems WHERE ItemTypeId = 2 OR ItemTypeId = 3)  AND NOT EXISTS ( SELECT 1 FROM ( SELECT count(ItemTypeId) others, 1 = ( SELECT inn.ItemTypeId FROM tblEventCategoryItems inn WHERE inn.EventCategoryId = c.EventCategoryId AND inn.ItemTypeId = 4 ) warehouses FROM tblEventCategoryItems WHERE EventCategoryId = c.EventCategoryId AND (ItemTypeId = 0 OR ItemTypeId = 1) ) i WHERE i.others > 0 AND i.warehouses IS NOT NULL )  ORDER BY c.Name COLLATE LOCALIZED ASC";
        final Cursor __cursor = MainDbProvider.query(_sql);
        try (Cursor _cursor = __cursor) {
            final List<EventCategory> _result = new ArrayList<EventCategory>();
            final String[] listCol = _cursor.getColumnNames();
            final int idx_mCategoryId = MainDbProvider.getColumnIndex(listCol, "EventCategoryId");
            final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            final int idx_mColor = MainDbProvider.getColumnIndex(listCol, "DefaultColor");
            final int idx_mIsPrivate = MainDbProvider.getColumnIndex(listCol, "IsPrivate");
            final int idx_mStatus = MainDbProvider.getColumnIndex(listCol, "Status");
            while (_cursor.moveToNext()) {
                EventCategory _item;
                _item = new EventCategory();
                {
                    final String tmpmCategoryId;
                    if (_cursor.isNull(idx_mCategoryId)) {
                        tmpmCategoryId = null;
                    } else {
                        tmpmCategoryId = _cursor.getString(idx_mCategoryId);
                    }
                    _item.mCategoryId = tmpmCategoryId;
                }
                {
                    final String tmpmName;
                    if (_cursor.isNull(idx_mName)) {
                        tmpmName = null;
                    } else {
                        tmpmName = _cursor.getString(idx_mName);
                    }
                    _item.mName = tmpmName;
                }
                {
                    final int tmpmColor;
                    tmpmColor = _cursor.getInt(idx_mColor);
                    _item.mColor = tmpmColor;
                }
                {
                    final boolean tmpmIsPrivate;
                    final long _tmp;
                    _tmp = _cursor.getLong(idx_mIsPrivate);
                    tmpmIsPrivate = _tmp != 0;
                    _item.mIsPrivate = tmpmIsPrivate;
                }
                {
                    final int tmpmStatus;
                    tmpmStatus = _cursor.getInt(idx_mStatus);
                    _item.mStatus = tmpmStatus;
                }
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Lists the categories whose items have the same signature as the given category, with the
     * given category included. The result is read-only.
     */
    @Override
    public List<EventCategory> getCategoriesVisitForClone(final String categoryId) {
        // The common table expression builds a signature for each category by joining
        // ItemTypeId||IsMultiSelect, in sorted order, with commas. Items (0,1) and (4,0) give
        // "01,40". Every category with an equal signature is returned. An unknown id gives a NULL
        // signature, and since == NULL is never true the result is empty. A category with no items
        // has no signature and is never returned. No Status filter applies.
        final String _sql = "WITH EventCharacteristics AS ( SELECT eci.EventCategoryId, group_concat( eci.ItemTypeId || eci.IsMultiSelect ) characteristics FROM (SELECT EventCategoryId, ItemTypeId, IsMultiSelect FROM tblEventCategoryItems ORDER BY EventCategoryId, ItemTypeId, IsMultiSelect) eci GROUP BY eci.EventCategoryId ) SELECT c.EventCategoryId, c.Name, CASE WHEN DefaultColor=0 THEN -30107 ELSE DefaultColor END DefaultColor, c.IsPrivate, c.Status FROM tblEventCategories c INNER JOIN EventCharacteristics ec ON c.EventCategoryId = ec.EventCategoryId WHERE ec.characteristics == ( SELECT characteristics FROM EventCharacteristics WHERE EventCategoryId = ?1)";
        final Cursor __cursor = MainDbProvider.query(_sql, categoryId);
        try (Cursor _cursor = __cursor) {
            final List<EventCategory> _result = new ArrayList<EventCategory>();
            final String[] listCol = _cursor.getColumnNames();
            final int idx_mCategoryId = MainDbProvider.getColumnIndex(listCol, "EventCategoryId");
            final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            final int idx_mColor = MainDbProvider.getColumnIndex(listCol, "DefaultColor");
            final int idx_mIsPrivate = MainDbProvider.getColumnIndex(listCol, "IsPrivate");
            final int idx_mStatus = MainDbProvider.getColumnIndex(listCol, "Status");
            // Rows come in the order the engine produces them, because this query has no ORDER BY,
            // unlike the other category lists.
            while (_cursor.moveToNext()) {
                EventCategory _item;
                _item = new EventCategory();
                {
                    final String tmpmCategoryId;
                    if (_cursor.isNull(idx_mCategoryId)) {
                        tmpmCategoryId = null;
                    } else {
                        tmpmCategoryId = _cursor.getString(idx_mCategoryId);
                    }
                    _item.mCategoryId = tmpmCategoryId;
                }
                {
                    final String tmpmName;
                    if (_cursor.isNull(idx_mName)) {
                        tmpmName = null;
                    } else {
                        tmpmName = _cursor.getString(idx_mName);
                    }
                    _item.mName = tmpmName;
                }
                {
                    final int tmpmColor;
                    tmpmColor = _cursor.getInt(idx_mColor);
                    _item.mColor = tmpmColor;
                }
                {
                    final boolean tmpmIsPrivate;
                    final long _tmp;
                    _tmp = _cursor.getLong(idx_mIsPrivate);
                    tmpmIsPrivate = _tmp != 0;
                    _item.mIsPrivate = tmpmIsPrivate;
                }
                {
                    final int tmpmStatus;
                    tmpmStatus = _cursor.getInt(idx_mStatus);
                    _item.mStatus = tmpmStatus;
                }
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }
}
