/*
 * Turns the rows returned by MainDbProvider.query into visit, outlet, event, session and audit
 * model objects, with one method per model type. Each method first refuses a query string that
 * still holds a :name: placeholder. It then runs the query, resolves each column's index by name
 * once from the cursor's column names, and copies each row into a new model.
 * getEventWithoutOutletsEntitys returns a lazy ResultSet whose cursor stays open until its close
 * is called. Every other method reads the whole result and closes its cursor with
 * try-with-resources before returning.
 */
package com.solroren.dbProviders.mainDb.supervisor.visit;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no fields, so each call works only on the cursor it opens itself and calls do not share
 * state.
 */
final class VisitDao_Impl extends VisitDao {

	@Override
	public ResultSet<EventWithoutOutletsEntity> getEventWithoutOutletsEntitys(String condition) {
		// A leftover placeholder such as :eventId: (a colon, a letter, at least one more word
		// character, then a colon) makes the string match, so the query is refused before it
		// reaches the database. A one-letter name such as :a: does not match and passes through. A
		// null condition fails here with NullPointerException.
		if (condition.matches(".*:[A-Za-z]\\w+:.*"))
			throw new IllegalArgumentException("There is an unmet replacement condition");
		// The cursor is not closed in this method: ownership passes to the returned ResultSet, and
		// only its close releases the cursor.
		final Cursor cursor = MainDbProvider.query(condition);
		// Positions the cursor on the first row once, when the ResultSet is created. On an empty
		// result the cursor ends up after the last row, so hasNext reports false at once.
		cursor.moveToFirst();
			return new ResultSet<EventWithoutOutletsEntity>() {
				 // Column indices are resolved once, when the ResultSet is built, and every row
				 // the iterator reads reuses them.
				 String[] listCol = cursor.getColumnNames();
			int idx_mEventId = MainDbProvider.getColumnIndex(listCol, "EventId");
			int idx_mEventTypeId = MainDbProvider.getColumnIndex(listCol, "EventTypeId");
			int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
			int idx_mItemTypeId = MainDbProvider.getColumnIndex(listCol, "ItemTypeId");
			int idx_mDateStart = MainDbProvider.getColumnIndex(listCol, "DateStart");
			int idx_mDateEnd = MainDbProvider.getColumnIndex(listCol, "DateEnd");
			int idx_mMode = MainDbProvider.getColumnIndex(listCol, "Mode");
			int idx_mNumberOfOutlets = MainDbProvider.getColumnIndex(listCol, "NumberOfOutlets");
			// The WasVisited column feeds mIsEventExecuted.
			int idx_mIsEventExecuted = MainDbProvider.getColumnIndex(listCol, "WasVisited");
			int idx_mLastSession = MainDbProvider.getColumnIndex(listCol, "LastSessionTime");
			int idx_mCanEdit = MainDbProvider.getColumnIndex(listCol, "CanEdit");
			int idx_mIsReadyToExecute = MainDbProvider.getColumnIndex(listCol, "IsReadyToExecute");

		@Override
		public Iterator<EventWithoutOutletsEntity> iterator() {

			// Each call returns a new iterator, but all of them share the one cursor and its
			// position. A second iteration therefore continues from where the first stopped
			// instead of restarting at the first row.
			return new Iterator<EventWithoutOutletsEntity>() {
				@Override
				public boolean hasNext() {
					return !cursor.isAfterLast();
				}

				@Override
				public EventWithoutOutletsEntity next() {
					// Reads whatever row the cursor is on and then advances. Callers must check
					// hasNext before each call so the cursor is on a valid row.
					EventWithoutOutletsEntity entity = new EventWithoutOutletsEntity();
					entity.mEventId = cursor.isNull(idx_mEventId) ? null
							: cursor.getString(idx_mEventId);
					entity.mEventTypeId = cursor.isNull(idx_mEventTypeId) ? null
							: cursor.getString(idx_mEventTypeId);
					entity.mName = cursor.isNull(idx_mName) ? null
							: cursor.getString(idx_mName);
					// The numeric columns are read without an isNull check, unlike the three text
					// columns above.
					entity.mItemTypeId = cursor.getInt(idx_mItemTypeId);
					entity.mDateStart = cursor.getDouble(idx_mDateStart);
					entity.mDateEnd = cursor.getDouble(idx_mDateEnd);
					entity.mMode = cursor.getInt(idx_mMode);
					entity.mNumberOfOutlets = cursor.getInt(idx_mNumberOfOutlets);
					// Flags are stored as integers. Any non-zero value, for example 2, becomes
					// true and only 0 becomes false.
					entity.mIsEventExecuted = (cursor.getLong(idx_mIsEventExecuted) != 0L);
					// LastSessionTime keeps null for SQL NULL, the same as the text columns, but
					// with the test written the other way round.
					entity.mLastSession = !cursor.isNull(idx_mLastSession) ? cursor.getString(idx_mLastSession) : null;
					entity.mCanEdit = (cursor.getLong(idx_mCanEdit) != 0L);
					entity.mIsReadyToExecute = (cursor.getLong(idx_mIsReadyToExecute) != 0L);
					// Advancing after the read lets hasNext see isAfterLast become true once the
					// final row has been handed out.
					cursor.moveToNext();
					return entity;
				}
			};
		}

		@Override
		public void close() {
			// The isClosed guard lets close be called more than once without touching an already
			// closed cursor.
			if (!cursor.isClosed())
				cursor.close();
		}
	};
}

	@Override
	public AnotherEventSessionModel getAnotherEventSessionModel(String condition) {
		if (condition.matches(".*:[A-Za-z]\\w+:.*"))
			throw new IllegalArgumentException("There is an unmet replacement condition");
		// try-with-resources closes the cursor on every exit path, including the early null return
		// and any exception thrown while mapping.
		try (final Cursor cursor = MainDbProvider.query(condition)) {
			// Returns null when the query yields no rows. When it yields several rows, only the
			// first is mapped and the rest are ignored.
			if (!cursor.moveToFirst())
				return null;
			String[] listCol = cursor.getColumnNames();
			int idx_mSessionId = MainDbProvider.getColumnIndex(listCol, "SessionId");
			int idx_mBeginDateTime = MainDbProvider.getColumnIndex(listCol, "BeginDate");
			int idx_isEligibleToEdit = MainDbProvider.getColumnIndex(listCol, "isEligibleToEdit");
			int idx_mSyncStatus = MainDbProvider.getColumnIndex(listCol, "SyncStatus");
			final AnotherEventSessionModel entity = new AnotherEventSessionModel();
			entity.mSessionId = cursor.isNull(idx_mSessionId) ? null : cursor.getString(idx_mSessionId);
			entity.mBeginDateTime = !cursor.isNull(idx_mBeginDateTime) ? cursor.getString(idx_mBeginDateTime) : null;
			// Any non-zero isEligibleToEdit value becomes true.
			entity.isEligibleToEdit = (cursor.getLong(idx_isEligibleToEdit) != 0L);
			entity.mSyncStatus = cursor.getInt(idx_mSyncStatus);
			return entity;
		}
	}

	@Override
	public List<AnotherEventSessionModel> getAnotherEventSessionModels(String condition) {
		if (condition.matches(".*:[A-Za-z]\\w+:.*"))
			throw new IllegalArgumentException("There is an unmet replacement condition");
		// A fresh cursor sits before the first row, so the while loop with moveToNext below visits
		// every row starting with the first. It relies on nothing having moved the cursor yet.
		try (final Cursor cursor = MainDbProvider.query(condition)) {
			final List<AnotherEventSessionModel> entitiesReturn = new ArrayList<>();
			String[] listCol = cursor.getColumnNames();
			int idx_mSessionId = MainDbProvider.getColumnIndex(listCol, "SessionId");
			int idx_mBeginDateTime = MainDbProvider.getColumnIndex(listCol, "BeginDate");
			int idx_isEligibleToEdit = MainDbProvider.getColumnIndex(listCol, "isEligibleToEdit");
			int idx_mSyncStatus = MainDbProvider.getColumnIndex(listCol, "SyncStatus");
			// An empty result skips the loop and returns an empty list, never null.
			while (cursor.moveToNext()) {
				final AnotherEventSessionModel entity = new AnotherEventSessionModel();
				entity.mSessionId = cursor.isNull(idx_mSessionId) ? null : cursor.getString(idx_mSessionId);
				entity.mBeginDateTime = !cursor.isNull(idx_mBeginDateTime) ? cursor.getString(idx_mBeginDateTime) : null;
				entity.isEligibleToEdit = (cursor.getLong(idx_isEligibleToEdit) != 0L);
				entity.mSyncStatus = cursor.getInt(idx_mSyncStatus);
				entitiesReturn.add(entity);
			}
			// Callers get a read-only view: calling add, remove or set on it throws
			// UnsupportedOperationException.
			return Collections.unmodifiableList(entitiesReturn);
		}
	}

	@Override
	public List<AnotherVisitModel> getAnotherVisitModels(String condition) {
		if (condition.matches(".*:[A-Za-z]\\w+:.*"))
			throw new IllegalArgumentException("There is an unmet replacement condition");
		try (final Cursor cursor = MainDbProvider.query(condition)) {
			final List<AnotherVisitModel> entitiesReturn = new ArrayList<>();
			String[] listCol = cursor.getColumnNames();
			int idx_mChildId = MainDbProvider.getColumnIndex(listCol, "ChildId");
			int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
			int idx_mEventId = MainDbProvider.getColumnIndex(listCol, "EventId");
			int idx_mWasVisited = MainDbProvider.getColumnIndex(listCol, "WasVisited");
			while (cursor.moveToNext()) {
				final AnotherVisitModel entity = new AnotherVisitModel();
				entity.mChildId = cursor.isNull(idx_mChildId) ? null : cursor.getString(idx_mChildId);
				entity.mName = cursor.isNull(idx_mName) ? null : cursor.getString(idx_mName);
				entity.mEventId = cursor.isNull(idx_mEventId) ? null : cursor.getString(idx_mEventId);
				// Nullable flag with three states: NULL stays null, 0 becomes false and any other
				// value becomes true.
				entity.mWasVisited = cursor.isNull(idx_mWasVisited) ? null : (cursor.getLong(idx_mWasVisited) != 0L);
				entitiesReturn.add(entity);
			}
			return Collections.unmodifiableList(entitiesReturn);
		}
	}

	@Override
	public List<OutletsModel> getOutletsModels(String condition) {
		if (condition.matches(".*:[A-Za-z]\\w+:.*"))
			throw new IllegalArgumentException("There is an unmet replacement condition");
		try (final Cursor cursor = MainDbProvider.query(condition)) {
			final List<OutletsModel> entitiesReturn = new ArrayList<>();
			String[] listCol = cursor.getColumnNames();
			int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
			int idx_mOL_Id = MainDbProvider.getColumnIndex(listCol, "OL_Id");
			int idx_mOLAddress = MainDbProvider.getColumnIndex(listCol, "OLAddress");
			// OL_Id is looked up a second time so the same column can be read both as text into
			// mOL_Id and as a number into mOL_IdL.
			int idx_mOL_IdL = MainDbProvider.getColumnIndex(listCol, "OL_Id");
			int idx_mIsPlanned = MainDbProvider.getColumnIndex(listCol, "isPlanned");
			// WasVisited is stored in mHasVisit here and read without a NULL check, unlike
			// getAnotherVisitModels where the same column maps to a nullable mWasVisited.
			int idx_mHasVisit = MainDbProvider.getColumnIndex(listCol, "WasVisited");
			int idx_isOnlyInClonedEvents = MainDbProvider.getColumnIndex(listCol, "IsOnlyInClonedEvents");
			int idx_mLastSold = MainDbProvider.getColumnIndex(listCol, "LastSold");
			while (cursor.moveToNext()) {
				final OutletsModel entity = new OutletsModel();
				entity.mName = cursor.isNull(idx_mName) ? null : cursor.getString(idx_mName);
				entity.mOL_Id = cursor.isNull(idx_mOL_Id) ? null : cursor.getString(idx_mOL_Id);
				entity.mOLAddress = cursor.isNull(idx_mOLAddress) ? null : cursor.getString(idx_mOLAddress);
				entity.mOL_IdL = cursor.getLong(idx_mOL_IdL);
				entity.mIsPlanned = (cursor.getLong(idx_mIsPlanned) != 0L);
				entity.mHasVisit = (cursor.getLong(idx_mHasVisit) != 0L);
				// These three flags are plain booleans: any non-zero value becomes true.
				entity.isOnlyInClonedEvents = (cursor.getLong(idx_isOnlyInClonedEvents) != 0L);
				// LastSold is read as an int with no NULL check.
				entity.mLastSold = cursor.getInt(idx_mLastSold);
				entitiesReturn.add(entity);
			}
			return Collections.unmodifiableList(entitiesReturn);
		}
	}

	@Override
	public List<AuditOutletModel> getAuditOutletModels(String condition) {
		if (condition.matches(".*:[A-Za-z]\\w+:.*"))
			throw new IllegalArgumentException("There is an unmet replacement condition");
		try (final Cursor cursor = MainDbProvider.query(condition)) {
			final List<AuditOutletModel> entitiesReturn = new ArrayList<>();
			String[] listCol = cursor.getColumnNames();
			// The column is named id in lowercase here and in getAuditMerchModels.
			int idx_mId = MainDbProvider.getColumnIndex(listCol, "id");
			int idx_mChildId = MainDbProvider.getColumnIndex(listCol, "ChildId");
			int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
			int idx_mEventId = MainDbProvider.getColumnIndex(listCol, "EventId");
			int idx_mOLAddress = MainDbProvider.getColumnIndex(listCol, "OLAddress");
			int idx_mInRoute = MainDbProvider.getColumnIndex(listCol, "IsInRoute");
			int idx_mWasVisited = MainDbProvider.getColumnIndex(listCol, "WasVisited");
			int idx_mHasSession = MainDbProvider.getColumnIndex(listCol, "HasSession");
			int idx_mLastSold = MainDbProvider.getColumnIndex(listCol, "LastSold");
			while (cursor.moveToNext()) {
				final AuditOutletModel entity = new AuditOutletModel();
				entity.mId = cursor.isNull(idx_mId) ? null : cursor.getString(idx_mId);
				entity.mChildId = cursor.isNull(idx_mChildId) ? null : cursor.getString(idx_mChildId);
				entity.mName = cursor.isNull(idx_mName) ? null : cursor.getString(idx_mName);
				entity.mEventId = cursor.isNull(idx_mEventId) ? null : cursor.getString(idx_mEventId);
				entity.mOLAddress = cursor.isNull(idx_mOLAddress) ? null : cursor.getString(idx_mOLAddress);
				// IsInRoute, WasVisited and HasSession are nullable flags: NULL gives null, 0
				// gives false and any other value gives true.
				entity.mInRoute = cursor.isNull(idx_mInRoute) ? null : (cursor.getLong(idx_mInRoute) != 0L);
				entity.mWasVisited = cursor.isNull(idx_mWasVisited) ? null : (cursor.getLong(idx_mWasVisited) != 0L);
				entity.mHasSession = cursor.isNull(idx_mHasSession) ? null : (cursor.getLong(idx_mHasSession) != 0L);
				entity.mLastSold = cursor.getInt(idx_mLastSold);
				entitiesReturn.add(entity);
			}
			return Collections.unmodifiableList(entitiesReturn);
		}
	}

	@Override
	public List<AuditMerchModel> getAuditMerchModels(String condition) {
		if (condition.matches(".*:[A-Za-z]\\w+:.*"))
			throw new IllegalArgumentException("There is an unmet replacement condition");
		try (final Cursor cursor = MainDbProvider.query(condition)) {
			final List<AuditMerchModel> entitiesReturn = new ArrayList<>();
			String[] listCol = cursor.getColumnNames();
			int idx_mId = MainDbProvider.getColumnIndex(listCol, "id");
			int idx_mGroupId = MainDbProvider.getColumnIndex(listCol, "GroupId");
			int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
			int idx_mDate = MainDbProvider.getColumnIndex(listCol, "Date");
			int idx_mEventId = MainDbProvider.getColumnIndex(listCol, "EventId");
			int idx_mEventName = MainDbProvider.getColumnIndex(listCol, "EventName");
			int idx_mIsDelegated = MainDbProvider.getColumnIndex(listCol, "IsDelegated");
			while (cursor.moveToNext()) {
				final AuditMerchModel entity = new AuditMerchModel();
				entity.mId = cursor.isNull(idx_mId) ? null : cursor.getString(idx_mId);
				entity.mGroupId = cursor.isNull(idx_mGroupId) ? null : cursor.getString(idx_mGroupId);
				entity.mName = cursor.isNull(idx_mName) ? null : cursor.getString(idx_mName);
				// Date is kept as a double, the same as DateStart and DateEnd in the event
				// ResultSet.
				entity.mDate = cursor.getDouble(idx_mDate);
				entity.mEventId = cursor.isNull(idx_mEventId) ? null : cursor.getString(idx_mEventId);
				entity.mEventName = cursor.isNull(idx_mEventName) ? null : cursor.getString(idx_mEventName);
				entity.mIsDelegated = (cursor.getLong(idx_mIsDelegated) != 0L);
				entitiesReturn.add(entity);
			}
			return Collections.unmodifiableList(entitiesReturn);
		}
	}

	@Override
	public List<EditVisitOutletSession> getEditVisitOutletSessions(String condition) {
		if (condition.matches(".*:[A-Za-z]\\w+:.*"))
			throw new IllegalArgumentException("There is an unmet replacement condition");
		try (final Cursor cursor = MainDbProvider.query(condition)) {
			final List<EditVisitOutletSession> entitiesReturn = new ArrayList<>();
			String[] listCol = cursor.getColumnNames();
			int idx_sessionId = MainDbProvider.getColumnIndex(listCol, "SessionId");
			int idx_date = MainDbProvider.getColumnIndex(listCol, "Date");
			// The outlet coordinates come from Latitude and Longitude, and the session coordinates
			// from the separate Session-prefixed columns.
			int idx_mOutletLatitude = MainDbProvider.getColumnIndex(listCol, "Latitude");
			int idx_mOutletLongitude = MainDbProvider.getColumnIndex(listCol, "Longitude");
			int idx_mSessionLongitude = MainDbProvider.getColumnIndex(listCol, "SessionLongitude");
			int idx_mSessionLatitude = MainDbProvider.getColumnIndex(listCol, "SessionLatitude");
			int idx_mHasVisitCoord = MainDbProvider.getColumnIndex(listCol, "hasVisitCoord");
			int idx_mHasOutletCoord = MainDbProvider.getColumnIndex(listCol, "hasOutletCoord");
			while (cursor.moveToNext()) {
				final EditVisitOutletSession entity = new EditVisitOutletSession();
				entity.sessionId = cursor.isNull(idx_sessionId) ? null : cursor.getString(idx_sessionId);
				entity.date = cursor.isNull(idx_date) ? null : cursor.getString(idx_date);
				// Coordinates keep their fractional part; NULL stays null.
				entity.mOutletLatitude = cursor.isNull(idx_mOutletLatitude) ? null : cursor.getDouble(idx_mOutletLatitude);
				entity.mOutletLongitude = cursor.isNull(idx_mOutletLongitude) ? null : cursor.getDouble(idx_mOutletLongitude);
				entity.mSessionLongitude = cursor.isNull(idx_mSessionLongitude) ? null : cursor.getDouble(idx_mSessionLongitude);
				entity.mSessionLatitude = cursor.isNull(idx_mSessionLatitude) ? null : cursor.getDouble(idx_mSessionLatitude);
				// hasVisitCoord and hasOutletCoord are plain booleans, read apart from the
				// nullable coordinates above.
				entity.mHasVisitCoord = (cursor.getLong(idx_mHasVisitCoord) != 0L);
				entity.mHasOutletCoord = (cursor.getLong(idx_mHasOutletCoord) != 0L);
				entitiesReturn.add(entity);
			}
			return Collections.unmodifiableList(entitiesReturn);
		}
	}

	@Override
	public List<EditVisitOutletModel> getEditVisitOutletModels(String condition) {
		if (condition.matches(".*:[A-Za-z]\\w+:.*"))
			throw new IllegalArgumentException("There is an unmet replacement condition");
		try (final Cursor cursor = MainDbProvider.query(condition)) {
			final List<EditVisitOutletModel> entitiesReturn = new ArrayList<>();
			String[] listCol = cursor.getColumnNames();
			// OL_Id is read as a number into mOL_Id here, whereas getOutletsModels puts its text
			// form in a field of the same name.
			int idx_mOLId = MainDbProvider.getColumnIndex(listCol, "OL_Id");
			int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
			int idx_mIsInRoute = MainDbProvider.getColumnIndex(listCol, "IsInRoute");
			int idx_mLastSold = MainDbProvider.getColumnIndex(listCol, "LastSold");
			// The column is spelled OlAddress here, while the outlet and audit queries ask for
			// OLAddress.
			int idx_mOlAddress = MainDbProvider.getColumnIndex(listCol, "OlAddress");
			while (cursor.moveToNext()) {
				final EditVisitOutletModel entity = new EditVisitOutletModel();
				entity.mOL_Id = cursor.getLong(idx_mOLId);
				entity.mName = cursor.isNull(idx_mName) ? null : cursor.getString(idx_mName);
				// IsInRoute is a plain boolean in this model, while getAuditOutletModels keeps it
				// nullable.
				entity.mIsInRoute = (cursor.getLong(idx_mIsInRoute) != 0L);
				entity.mLastSold = cursor.getInt(idx_mLastSold);
				entity.mOlAddress = cursor.isNull(idx_mOlAddress) ? null : cursor.getString(idx_mOlAddress);
				entitiesReturn.add(entity);
			}
			return Collections.unmodifiableList(entitiesReturn);
		}
	}

	@Override
	public List<EditMerchAuditChildModel> getEditMerchAuditChildModels(String condition) {
		if (condition.matches(".*:[A-Za-z]\\w+:.*"))
			throw new IllegalArgumentException("There is an unmet replacement condition");
		try (final Cursor cursor = MainDbProvider.query(condition)) {
			final List<EditMerchAuditChildModel> entitiesReturn = new ArrayList<>();
			String[] listCol = cursor.getColumnNames();
			int idx_mVisitDate = MainDbProvider.getColumnIndex(listCol, "VisitDate");
			int idx_mVisitDateString = MainDbProvider.getColumnIndex(listCol, "VisitDateString");
			while (cursor.moveToNext()) {
				final EditMerchAuditChildModel entity = new EditMerchAuditChildModel();
				// VisitDate is kept as a double and is read alongside the separate VisitDateString
				// text column.
				entity.mVisitDate = cursor.getDouble(idx_mVisitDate);
				entity.mVisitDateString = cursor.isNull(idx_mVisitDateString) ? null : cursor.getString(idx_mVisitDateString);
				entitiesReturn.add(entity);
			}
			return Collections.unmodifiableList(entitiesReturn);
		}
	}

	@Override
	public List<EditMerchAuditGroupModel> getEditMerchAuditGroupModels(String condition) {
		if (condition.matches(".*:[A-Za-z]\\w+:.*"))
			throw new IllegalArgumentException("There is an unmet replacement condition");
		try (final Cursor cursor = MainDbProvider.query(condition)) {
			final List<EditMerchAuditGroupModel> entitiesReturn = new ArrayList<>();
			String[] listCol = cursor.getColumnNames();
			int idx_mOrgStructureId = MainDbProvider.getColumnIndex(listCol, "OrgStructureId");
			int idx_mOrgStructureName = MainDbProvider.getColumnIndex(listCol, "OrgStructureName");
			int idx_mIsDelegated = MainDbProvider.getColumnIndex(listCol, "IsDelegated");
			while (cursor.moveToNext()) {
				final EditMerchAuditGroupModel entity = new EditMerchAuditGroupModel();
				// Both OrgStructure columns keep null for SQL NULL.
				entity.mOrgStructureId = cursor.isNull(idx_mOrgStructureId) ? null : cursor.getString(idx_mOrgStructureId);
				entity.mOrgStructureName = cursor.isNull(idx_mOrgStructureName) ? null : cursor.getString(idx_mOrgStructureName);
				// Any non-zero IsDelegated value becomes true.
				entity.mIsDelegated = (cursor.getLong(idx_mIsDelegated) != 0L);
				entitiesReturn.add(entity);
			}
			return Collections.unmodifiableList(entitiesReturn);
		}
	}

	@Override
	public List<EventModel> getEventModels(String condition) {
		if (condition.matches(".*:[A-Za-z]\\w+:.*"))
			throw new IllegalArgumentException("There is an unmet replacement condition");
		try (final Cursor cursor = MainDbProvider.query(condition)) {
			final List<EventModel> entitiesReturn = new ArrayList<>();
			String[] listCol = cursor.getColumnNames();
			int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
			int idx_mEventId = MainDbProvider.getColumnIndex(listCol, "EventId");
			int idx_mOlId = MainDbProvider.getColumnIndex(listCol, "OL_Id");
			while (cursor.moveToNext()) {
				final EventModel entity = new EventModel();
				entity.mName = cursor.isNull(idx_mName) ? null : cursor.getString(idx_mName);
				entity.mEventId = cursor.isNull(idx_mEventId) ? null : cursor.getString(idx_mEventId);
				// OL_Id becomes a boxed long here: SQL NULL gives null, and any other value gives
				// its integer value, so a stored 42 gives 42L.
				entity.mOlId = cursor.isNull(idx_mOlId) ? null : cursor.getLong(idx_mOlId);
				entitiesReturn.add(entity);
			}
			// The read-only list may be empty but is never null, since an empty result just skips
			// the loop.
			return Collections.unmodifiableList(entitiesReturn);
		}
	}
}
