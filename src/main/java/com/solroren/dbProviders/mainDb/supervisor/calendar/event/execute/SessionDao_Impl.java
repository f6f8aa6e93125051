/*
 * Runs the SessionDao SQL through MainDbProvider with positional ?n parameters. Both writes use
 * REPLACE INTO, so a repeat call with the same unique key overwrites the earlier row instead of
 * failing. Both reads open a cursor in try-with-resources, so it is closed on return or exception.
 * They then map each row into a new object and return an unmodifiable list, which is empty when no
 * rows match.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute;

import com.solroren.dbProviders.MainDbProvider;

import java.util.List;

final class SessionDao_Impl extends SessionDao {

	SessionDao_Impl() {
	}

	@Override
	public void startNewSessionHEdit(String sessionId, String eventId, String comment, boolean inaccessible, Integer reasonId, long outletId) {
		// ?1 to ?6 bind sessionId, eventId, comment, inaccessible, reasonId and outletId, in that
		// order; outletId is used only inside the CTE. OrgStructureID comes from the first
		// tblMobileModuleUser row, so an empty user table inserts nothing and raises no error.
		// BeginDate is the current local time as a Julian day number.
		MainDbProvider.execSQL("WITH AllOrgstrActivityTypes AS (SELECT at.ActivityType, oo.OrgStructureID FROM tblOutletOwners oo, tblActivityTypes at WHERE OL_Id = ?6 AND oo.ActivityTypes LIKE '%,' || at.ActivityType || ',%' )REPLACE INTO tblEventExecutionSessionH_E(SessionId, EventId, OrgStructureID, BeginDate, Duration, Comment, Status, Inaccessible, ReasonId, SyncStatus, DelegatedOrgStructureID, POSCategoryMode) SELECT ?1, ?2, OrgStructureID , julianday('now', 'localtime'), 0, ?3, 2, ?4, ?5, 0, (SELECT aoat.OrgStructureID FROM AllOrgstrActivityTypes aoat WHERE aoat.OrgStructureID <> mmu.OrgStructureID AND aoat.ActivityType NOT IN (SELECT aat.ActivityType FROM AllOrgstrActivityTypes aat WHERE aat.OrgStructureID = mmu.OrgStructureID) LIMIT 1) DelegatedOrgStructureID, 0 FROM tblMobileModuleUser mmu LIMIT 1" ,sessionId, eventId, comment, inaccessible, reasonId, outletId);
	}

	@Override
	public void startNewSessionDEdit(String sessionId, int itemTypeId, String itemId) {
		// SELECT ?1, ?2, ?3 yields exactly one row, so each call writes one detail row that links
		// the session to one item of the given type.
		MainDbProvider.execSQL("REPLACE INTO tblEventExecutionSessionD_E(SessionId, ItemTypeId, ItemId) SELECT ?1, ?2, ?3" ,sessionId, itemTypeId, itemId);
	}

	@Override
	public List<Session> getOutletsSessionList(String optionCode, String eventId, int itemTypeOutlet, int itemTypeWarehouse) {
		// Keeps only sessions of event ?2 with Status 2 and the OrgStructureID of the first user
		// row. The item type test in WHERE drops headers without a matching detail row, so the
		// first LEFT JOIN acts as an inner join. Item id and name come from the outlet when the
		// type is ?3, and from the warehouse otherwise. A session yields one row per matching
		// detail row and per joined GPS or coordinate row. The newest-first ORDER BY sits only in
		// the subquery.
		final String _sql = "SELECT mn.SessionId SessionId,mn.Comment Comment, mn.BeginDateTime BeginDateTime, mn.Id Item_Id, mn.ItemName ItemName, mn.ItemTypeId  ItemTypeId,mn.Inaccessible Inaccessible,mn.AttendeesNames AttendeesNames,mn.SyncStatus, (esg.Latitude is not null) HasEventGpsData,(oc.Latitude is not null) HasOutletGpsData,esg.Latitude SessionLatitude, esg.Longitude SessionLongitude, CASE WHEN (SELECT CAST(d1-d2 AS int) days_diff FROM (SELECT julianday('now') d1,julianday(date(mn.BeginDateTime)) d2 )) <= ifnull((SELECT value FROM tblMobileModuleUserOptions WHERE code=?1),0) THEN 1 ELSE 0 END canEditSession FROM( SELECT h.SessionId SessionId, h.Comment Comment, datetime(h.BeginDate) BeginDateTime, ifnull(o.OL_Id, w.posw_id) Id, ifnull(o.OLName, w.Name) ItemName, d.ItemTypeId  ItemTypeId,h.Inaccessible, '' AttendeesNames, h.SyncStatus FROM tblEventExecutionSessionH h LEFT JOIN tblEventExecutionSessionD d ON d.SessionId=h.SessionId  LEFT JOIN tblOutlets o ON o.OL_Id=d.ItemId AND d.ItemTypeId=?3 LEFT JOIN tblPOSWarehouses w ON w.POSW_Id = d.ItemId AND d.ItemTypeId=?4 WHERE h.EventId=?2 AND h.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1) AND h.Status=2 AND (d.ItemTypeId=?3 OR d.ItemTypeId = ?4)  ORDER BY BeginDateTime DESC )mn LEFT JOIN tblEventSessionGPS esg ON esg.SessionId = mn.SessionId LEFT JOIN tblOutletCoordinates oc ON oc.Ol_Id = mn.Id";
		try (android.database.Cursor _cursor = 
		             MainDbProvider.query(_sql, optionCode, eventId, itemTypeOutlet, itemTypeWarehouse)) {
			java.util.ArrayList<com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute.Session> _result =		             new java.util.ArrayList<com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute.Session>();
			// Indexes are looked up once by alias, so renaming an alias in the SQL must be matched
			// here.
			String[] _columnNames = _cursor.getColumnNames();
			int _columnIndexOfSessionId = MainDbProvider.getColumnIndex(_columnNames,"SessionId");
			int _columnIndexOfBeginDateTime = MainDbProvider.getColumnIndex(_columnNames,"BeginDateTime");
			int _columnIndexOfMItemId = MainDbProvider.getColumnIndex(_columnNames,"Item_Id");
			int _columnIndexOfMItemName = MainDbProvider.getColumnIndex(_columnNames,"ItemName");
			int _columnIndexOfItemType = MainDbProvider.getColumnIndex(_columnNames,"ItemTypeId");
			int _columnIndexOfMSyncStatus = MainDbProvider.getColumnIndex(_columnNames,"SyncStatus");
			int _columnIndexOfMSessionLatitude = MainDbProvider.getColumnIndex(_columnNames,"SessionLatitude");
			int _columnIndexOfMSessionLongitude = MainDbProvider.getColumnIndex(_columnNames,"SessionLongitude");
			int _columnIndexOfMAttendeesNames = MainDbProvider.getColumnIndex(_columnNames,"AttendeesNames");
			int _columnIndexOfMInaccessible = MainDbProvider.getColumnIndex(_columnNames,"Inaccessible");
			int _columnIndexOfHasEventGpsData = MainDbProvider.getColumnIndex(_columnNames,"HasEventGpsData");
			int _columnIndexOfHasOutletGpsData = MainDbProvider.getColumnIndex(_columnNames,"HasOutletGpsData");
			int _columnIndexOfMCanEditSession = MainDbProvider.getColumnIndex(_columnNames,"canEditSession");

			while (_cursor.moveToNext()) {
				final com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute.Session _item;
			_item = new com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute.Session();
			_item.mSessionId = _cursor.isNull(_columnIndexOfSessionId) ? null : _cursor.getString(_columnIndexOfSessionId);
			_item.mBeginDateTime = _cursor.isNull(_columnIndexOfBeginDateTime) ? null : _cursor.getString(_columnIndexOfBeginDateTime);
			_item.mItemId = _cursor.isNull(_columnIndexOfMItemId) ? null : _cursor.getString(_columnIndexOfMItemId);
			_item.mItemName = _cursor.isNull(_columnIndexOfMItemName) ? null : _cursor.getString(_columnIndexOfMItemName);
			// Primitive fields read the column directly, with no null check.
			_item.itemType = _cursor.getInt(_columnIndexOfItemType);
			_item.mSyncStatus = _cursor.getInt(_columnIndexOfMSyncStatus);
			// Stays null when the session has no tblEventSessionGPS row.
			_item.mSessionLatitude = _cursor.isNull(_columnIndexOfMSessionLatitude) ? null : _cursor.getDouble(_columnIndexOfMSessionLatitude);
			_item.mSessionLongitude = _cursor.isNull(_columnIndexOfMSessionLongitude) ? null : _cursor.getDouble(_columnIndexOfMSessionLongitude);
			_item.mAttendeesNames = _cursor.isNull(_columnIndexOfMAttendeesNames) ? null : _cursor.getString(_columnIndexOfMAttendeesNames);
			_item.mInaccessible = _cursor.isNull(_columnIndexOfMInaccessible) ? null : _cursor.getInt(_columnIndexOfMInaccessible);
			// An IS NOT NULL test never yields NULL, so these two flags are always true or false.
			_item.hasEventGpsData = _cursor.isNull(_columnIndexOfHasEventGpsData) ? null : _cursor.getLong(_columnIndexOfHasEventGpsData)!=0;
			_item.hasOutletGpsData = _cursor.isNull(_columnIndexOfHasOutletGpsData) ? null : _cursor.getLong(_columnIndexOfHasOutletGpsData)!=0;
			// canEditSession is 1 when the whole days since the start date do not exceed the
			// option value named by ?1, or 0 when that option row is missing. The start is cut to
			// midnight and the difference truncated. A session begun today gives days_diff 0 and
			// is editable even with no option. One begun yesterday gives 1 and needs an option
			// value of at least 1.
			_item.mCanEditSession = _cursor.isNull(_columnIndexOfMCanEditSession) ? null : _cursor.getLong(_columnIndexOfMCanEditSession)!=0;
				_result.add(_item);
			}
			// The wrapper stops callers from adding or removing entries.
			return java.util.Collections.unmodifiableList(_result);
		}
	}

	@Override
	public List<Activity> getActivitiesForCurrentSession(int itemTypeOutletsId) {
		// The outlet filter reads the first SessionId in tblEventExecutionSessionH_E. For example,
		// say the event and user templates share activities 1, 2 and 3, and the single outlet's
		// template has only 2. Then only 2 is returned. With a second outlet row, olCount becomes
		// 2 and 1, 2 and 3 all return.
		final String _sql = "SELECT a.Activity_Id ACT_Id, a.Name ACT_Name, f.ActivityOrder ACT_Order FROM tblActivities a INNER JOIN ( SELECT e.Activity_Id, e.ActivityOrder FROM ( SELECT at.Activity_Id, at.ActivityOrder, (SELECT count(*) FROM tblEventExecutionSessionD_E WHERE SessionId=h.SessionId AND ItemTypeId=?1 ) olCount FROM tblEventExecutionSessionH_E h INNER JOIN tblEvents e ON h.EventId=e.EventId INNER JOIN tblEventTypes et ON e.EventTypeId=et.EventTypeId INNER JOIN vwActivityTemplateDetailSM at ON et.AT_ID=at.AT_ID ) e INNER JOIN ( SELECT at.Activity_Id FROM tblMobileModuleUser u INNER JOIN vwActivityTemplateDetailSM at ON u.AT_ID=at.AT_ID ) m ON m.Activity_Id=e.Activity_Id LEFT JOIN ( SELECT DISTINCT at.Activity_Id FROM tblEventExecutionSessionD_E d INNER JOIN tblOutlets o ON d.ItemId=o.Ol_id INNER JOIN vwActivityTemplateDetailSM at ON o.AT_ID=at.AT_ID WHERE d.SessionId=(SELECT SessionId FROM tblEventExecutionSessionH_E) AND d.ItemTypeId=?1 ) o ON o.Activity_Id=e.Activity_Id WHERE e.olCount<>1 OR o.Activity_Id IS NOT NULL ) f ON a.Activity_Id=f.Activity_Id ORDER BY ACT_Order ";
		try (android.database.Cursor _cursor = 
		             MainDbProvider.query(_sql, itemTypeOutletsId)) {
			java.util.ArrayList<com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute.Activity> _result =		             new java.util.ArrayList<com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute.Activity>();
			String[] _columnNames = _cursor.getColumnNames();
			int _columnIndexOfMActId = MainDbProvider.getColumnIndex(_columnNames,"ACT_Id");
			int _columnIndexOfMActName = MainDbProvider.getColumnIndex(_columnNames,"ACT_Name");
			int _columnIndexOfMActOrder = MainDbProvider.getColumnIndex(_columnNames,"ACT_Order");

			while (_cursor.moveToNext()) {
				final com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute.Activity _item;
			_item = new com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute.Activity();
			// ACT_Id and ACT_Order are read as int with no null check, while ACT_Name may be null.
			_item.mActId = _cursor.getInt(_columnIndexOfMActId);
			_item.mActName = _cursor.isNull(_columnIndexOfMActName) ? null : _cursor.getString(_columnIndexOfMActName);
			_item.mActOrder = _cursor.getInt(_columnIndexOfMActOrder);
				_result.add(_item);
			}
			return java.util.Collections.unmodifiableList(_result);
		}
	}

}
