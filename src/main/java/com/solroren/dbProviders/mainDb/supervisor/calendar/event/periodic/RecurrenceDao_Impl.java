/*
 * Loads the recurrence attached to one event by joining the recurrence and event tables on
 * Recurrence_ID and filtering by the event id. Only the first result row is mapped, one field at a
 * time. Boxed fields keep NULL columns as null, while start date and sync status are read
 * directly. The result is null when no row matches. The cursor is closed by try-with-resources on
 * every exit path.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar.event.periodic;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

final class RecurrenceDao_Impl extends RecurrenceDao {

    @Override
    public Recurrence getEventRecurrence(String eventId) {
        // The comma join plus the WHERE clause acts as an inner join, so an event whose
        // Recurrence_ID finds no recurrence row gives no result at all.
        final String query = "SELECT " +
                "r.Recurrence_ID, " +
                "r.NumberOfOccurences, " +
                "r.StartDate, " +
                "r.EndDate, " +
                "r.RecurrenceType, " +
                "r.Month, " +
                "r.Interval, " +
                "r.IndexOfWeek, " +
                "r.DaysOfWeek, " +
                "r.DayOfMonth, " +
                "r.SyncStatus " +
                "FROM tblEventRecurrences r " +
                ",tblEvents e " +
                "WHERE e.Recurrence_ID = r.Recurrence_ID AND e.EventId = ?1";
        // The event id is passed apart from the SQL text to fill the ?1 placeholder.
        try (Cursor _cursor = MainDbProvider.query(query, eventId)) {
            final Recurrence _result;
            // moveToFirst is false for an empty cursor, which leads to the null result below; any
            // rows after the first are ignored.
            if (_cursor.moveToFirst()) {
                // Column names are fetched once, and each index is found by name, so the order of
                // the SELECT list can change without breaking the mapping.
                final String[] _cursorIndexOfRecurrenceID = _cursor.getColumnNames();
                final int _cursorIndexOfRecurrenceID1 = MainDbProvider.getColumnIndex(_cursorIndexOfRecurrenceID, Recurrence.RECURRENCE_ID);
                final int _cursorIndexOfNumberOfOccurrences = MainDbProvider.getColumnIndex(_cursorIndexOfRecurrenceID, Recurrence.NUMBER_OF_OCCURRENCES);
                final int _cursorIndexOfStartDate = MainDbProvider.getColumnIndex(_cursorIndexOfRecurrenceID, Recurrence.START_DATE);
                final int _cursorIndexOfEndDate = MainDbProvider.getColumnIndex(_cursorIndexOfRecurrenceID, Recurrence.END_DATE);
                final int _cursorIndexOfRecurrenceType = MainDbProvider.getColumnIndex(_cursorIndexOfRecurrenceID, Recurrence.RECURRENCE_TYPE);
                final int _cursorIndexOfMonth = MainDbProvider.getColumnIndex(_cursorIndexOfRecurrenceID, Recurrence.MONTH);
                final int _cursorIndexOfInterval = MainDbProvider.getColumnIndex(_cursorIndexOfRecurrenceID, Recurrence.INTERVAL);
                final int _cursorIndexOfIndexOfWeek = MainDbProvider.getColumnIndex(_cursorIndexOfRecurrenceID, Recurrence.INDEX_OF_WEEK);
                final int _cursorIndexOfDaysOfWeek = MainDbProvider.getColumnIndex(_cursorIndexOfRecurrenceID, Recurrence.DAYS_OF_WEEK);
                final int _cursorIndexOfDayOfMonth = MainDbProvider.getColumnIndex(_cursorIndexOfRecurrenceID, Recurrence.DAY_OF_MONTH);
                final int _cursorIndexOfSyncStatus = MainDbProvider.getColumnIndex(_cursorIndexOfRecurrenceID, Recurrence.SYNC_STATUS);
                _result = new Recurrence();
                final String _tmpId;
                // Checking isNull first keeps a NULL column as null; reading it with getString or
                // getInt directly would lose the difference between absent and a real value.
                if (_cursor.isNull(_cursorIndexOfRecurrenceID1)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfRecurrenceID1);
                }
                _result.id = _tmpId;
                final Integer _tmpNumberOfOccurrences;
                if (_cursor.isNull(_cursorIndexOfNumberOfOccurrences)) {
                    _tmpNumberOfOccurrences = null;
                } else {
                    // For example, a stored 5 becomes Integer 5, while NULL took the branch above
                    // and stays null.
                    _tmpNumberOfOccurrences = _cursor.getInt(_cursorIndexOfNumberOfOccurrences);
                }
                _result.numberOfOccurences = _tmpNumberOfOccurrences;
                // Read with no null check because the field is a primitive double.
                _result.startDate = _cursor.getDouble(_cursorIndexOfStartDate);
                final Double _tmpEndDate;
                if (_cursor.isNull(_cursorIndexOfEndDate)) {
                    _tmpEndDate = null;
                } else {
                    _tmpEndDate = _cursor.getDouble(_cursorIndexOfEndDate);
                }
                _result.endDate = _tmpEndDate;
                final Integer _tmpRecurrenceType;
                if (_cursor.isNull(_cursorIndexOfRecurrenceType)) {
                    _tmpRecurrenceType = null;
                } else {
                    _tmpRecurrenceType = _cursor.getInt(_cursorIndexOfRecurrenceType);
                }
                _result.recurrenceType = _tmpRecurrenceType;
                final Integer _tmpMonth;
                if (_cursor.isNull(_cursorIndexOfMonth)) {
                    _tmpMonth = null;
                } else {
                    _tmpMonth = _cursor.getInt(_cursorIndexOfMonth);
                }
                _result.month = _tmpMonth;
                final Integer _tmpInterval;
                if (_cursor.isNull(_cursorIndexOfInterval)) {
                    _tmpInterval = null;
                } else {
                    _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
                }
                _result.interval = _tmpInterval;
                final Integer _tmpIndexOfWeek;
                if (_cursor.isNull(_cursorIndexOfIndexOfWeek)) {
                    _tmpIndexOfWeek = null;
                } else {
                    _tmpIndexOfWeek = _cursor.getInt(_cursorIndexOfIndexOfWeek);
                }
                _result.indexOfWeek = _tmpIndexOfWeek;
                final String _tmpDaysOfWeekStr;
                if (_cursor.isNull(_cursorIndexOfDaysOfWeek)) {
                    _tmpDaysOfWeekStr = null;
                } else {
                    _tmpDaysOfWeekStr = _cursor.getString(_cursorIndexOfDaysOfWeek);
                }
                _result.daysOfWeekStr = _tmpDaysOfWeekStr;
                final Integer _tmpDayOfMonth;
                if (_cursor.isNull(_cursorIndexOfDayOfMonth)) {
                    _tmpDayOfMonth = null;
                } else {
                    _tmpDayOfMonth = _cursor.getInt(_cursorIndexOfDayOfMonth);
                }
                _result.dayOfMonth = _tmpDayOfMonth;
                // Like startDate, this is read straight into a primitive with no null check.
                _result.syncStatus = _cursor.getInt(_cursorIndexOfSyncStatus);
            } else {
                // Reached when the event id matches nothing or the event has no linked recurrence.
                _result = null;
            }
            return _result;
        }
    }
}
