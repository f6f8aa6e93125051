/*
 * Runs caller-supplied SQL against the main database and turns each result row into a relocation
 * request model: an installation, a movement or an uninstallation. The three methods share one
 * shape. Each rejects a query that still holds a colon-delimited placeholder, opens a cursor
 * through MainDbProvider and resolves every expected column index once by name. It then walks the
 * rows, copying columns into a fresh model for each row. Text columns keep SQL NULL as Java null,
 * flag columns become booleans by testing against zero, and each list is returned wrapped as
 * unmodifiable.
 */
package com.solroren.dbProviders.mainDb.supervisor.requests.relocation;

/**
 * Concrete RelocationDao with no fields, so its methods keep no state between calls and may be
 * called in any order. Being package-private and final, it cannot be named or subclassed outside
 * this package; other code reaches it through the RelocationDao type.
 */
final class RelocationDao_Impl extends RelocationDao {

	/**
	 * Builds one InstallationModel per result row, with outlet, warehouse, POS, document-count and
	 * request-status columns. An empty result set gives an empty list, never null.
	 */
	@Override
	public java.util.List<com.solroren.dbProviders.mainDb.supervisor.requests.relocation.InstallationModel> getInstallationModels(
		String query
	) {
		// The query is used as given, with no binding or escaping here, so any values must already
		// be written into the SQL text by the caller.
		String _sql = query;
		// Rejects text that still holds a placeholder made of a colon, a letter, one or more word
		// characters and a colon. For example ":ab:" or ":outletId:" throws, while ":a:" passes
		// because \w+ needs at least one more character after the letter. String.matches must
		// cover the whole string and '.' does not match line breaks, so a query that contains a
		// newline never matches this check. A null query throws NullPointerException here, before
		// any database access.
		if (_sql.matches(".*:[A-Za-z]\\w+:.*")) {
			throw new IllegalArgumentException(
				"There is an unmet replacement condition");
		}
		// try-with-resources closes the cursor on every exit, including when a getter throws
		// partway through a row, so no cursor outlives the call.
		try (
		android.database.Cursor _cursor = com.solroren.dbProviders.MainDbProvider.query(_sql);
		) {
			// Rows are gathered in a plain ArrayList, which is wrapped only after the last row is
			// read.
			final java.util.List<com.solroren.dbProviders.mainDb.supervisor.requests.relocation.InstallationModel> _result = new java.util.ArrayList<com.solroren.dbProviders.mainDb.supervisor.requests.relocation.InstallationModel>();
			// Indexes are looked up once, before the loop, by column name rather than position.
			// The SELECT may list its columns in any order, but each name or alias must match the
			// strings below exactly, including case as written, such as "isExported".
			final String[] _columnNames = _cursor.getColumnNames();
			final int _cursorIndexOfOlName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLName");
			final int _cursorIndexOfWarehouseName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "POSW_Name");
			final int _cursorIndexOfPosId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "POS_Id");
			final int _cursorIndexOfHasFlags = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "HasFlags");
			final int _cursorIndexOfDocsCount = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "DocsCount");
			// The request's id comes from the column aliased RequestId and is read as text, not as
			// a number.
			final int _cursorIndexOfId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "RequestId");
			final int _cursorIndexOfStatusId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "RequestStatus");
			final int _cursorIndexOfSynchronizedStatusId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "SynchronizedStatus");
			final int _cursorIndexOfWasChanged = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "WasChanged");
			final int _cursorIndexOfSyncStatusId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "SyncStatus");
			final int _cursorIndexOfStatusName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "StatusName");
			final int _cursorIndexOfOrgStructureName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OrgstructureName");
			final int _cursorIndexOfPosTypeName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "POSType_Name");
			final int _cursorIndexOfSerialNo = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Serial_No");
			// The column named Date fills creationDate.
			final int _cursorIndexOfCreationDate = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Date");
			final int _cursorIndexOfExpectedDate = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "ExpectedDate");
			final int _cursorIndexOfInventNo = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Invent_No");
			final int _cursorIndexOfOutletId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OL_Id");
			final int _cursorIndexOfPoswExternalCode = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "POSW_ExternalCode");
			final int _cursorIndexOfOutletCode = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Ol_Code");
			final int _cursorIndexOfOutletAddress = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLAddress");
			final int _cursorIndexOfIsExported = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "isExported");
			// moveToNext starts before the first row and returns false once the rows run out, so
			// an empty result skips the loop and the method returns an empty list.
			while(_cursor.moveToNext()) {
				final com.solroren.dbProviders.mainDb.supervisor.requests.relocation.InstallationModel _item;
				// A new model is made for each row, so no two items share an object.
				_item = new com.solroren.dbProviders.mainDb.supervisor.requests.relocation.InstallationModel();
				final String _tmpOlName;
				// Each text column is checked with isNull first, so SQL NULL becomes Java null
				// rather than depending on what getString gives for a NULL cell.
				if (_cursor.isNull(_cursorIndexOfOlName)) {
					_tmpOlName = null;
				} else {
					_tmpOlName = _cursor.getString(_cursorIndexOfOlName);
				}
				_item.olName = _tmpOlName;
				final String _tmpWarehouseName;
				if (_cursor.isNull(_cursorIndexOfWarehouseName)) {
					_tmpWarehouseName = null;
				} else {
					_tmpWarehouseName = _cursor.getString(_cursorIndexOfWarehouseName);
				}
				_item.warehouseName = _tmpWarehouseName;
				final String _tmpPosId;
				if (_cursor.isNull(_cursorIndexOfPosId)) {
					_tmpPosId = null;
				} else {
					_tmpPosId = _cursor.getString(_cursorIndexOfPosId);
				}
				_item.posId = _tmpPosId;
				final boolean _tmpHasFlags;
				final long _tmp;
				// Flag columns are read as integers and any nonzero value counts as true. HasFlags
				// 1 or 2 gives true and 0 gives false. Unlike the text columns there is no isNull
				// check, so a NULL cell becomes whatever getLong returns for it.
				_tmp = _cursor.getLong(_cursorIndexOfHasFlags);
				_tmpHasFlags = _tmp != 0;
				_item.hasFlags = _tmpHasFlags;
				final int _tmpDocsCount;
				// Plain numeric columns such as DocsCount also skip the null check and are stored
				// as read.
				_tmpDocsCount = _cursor.getInt(_cursorIndexOfDocsCount);
				_item.docsCount = _tmpDocsCount;
				final String _tmpId;
				if (_cursor.isNull(_cursorIndexOfId)) {
					_tmpId = null;
				} else {
					_tmpId = _cursor.getString(_cursorIndexOfId);
				}
				_item.id = _tmpId;
				final int _tmpStatusId;
				// RequestStatus, SynchronizedStatus and SyncStatus are three separate integer
				// columns feeding three separate fields, and they are not derived from one another
				// here.
				_tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
				_item.statusId = _tmpStatusId;
				final int _tmpSynchronizedStatusId;
				_tmpSynchronizedStatusId = _cursor.getInt(_cursorIndexOfSynchronizedStatusId);
				_item.synchronizedStatusId = _tmpSynchronizedStatusId;
				final boolean _tmpWasChanged;
				final long _tmp_1;
				_tmp_1 = _cursor.getLong(_cursorIndexOfWasChanged);
				_tmpWasChanged = _tmp_1 != 0;
				_item.wasChanged = _tmpWasChanged;
				final int _tmpSyncStatusId;
				_tmpSyncStatusId = _cursor.getInt(_cursorIndexOfSyncStatusId);
				_item.syncStatusId = _tmpSyncStatusId;
				final String _tmpStatusName;
				if (_cursor.isNull(_cursorIndexOfStatusName)) {
					_tmpStatusName = null;
				} else {
					_tmpStatusName = _cursor.getString(_cursorIndexOfStatusName);
				}
				_item.statusName = _tmpStatusName;
				final String _tmpOrgStructureName;
				if (_cursor.isNull(_cursorIndexOfOrgStructureName)) {
					_tmpOrgStructureName = null;
				} else {
					_tmpOrgStructureName = _cursor.getString(_cursorIndexOfOrgStructureName);
				}
				_item.orgStructureName = _tmpOrgStructureName;
				final String _tmpPosTypeName;
				if (_cursor.isNull(_cursorIndexOfPosTypeName)) {
					_tmpPosTypeName = null;
				} else {
					_tmpPosTypeName = _cursor.getString(_cursorIndexOfPosTypeName);
				}
				_item.posTypeName = _tmpPosTypeName;
				final String _tmpSerialNo;
				if (_cursor.isNull(_cursorIndexOfSerialNo)) {
					_tmpSerialNo = null;
				} else {
					_tmpSerialNo = _cursor.getString(_cursorIndexOfSerialNo);
				}
				_item.serialNo = _tmpSerialNo;
				final double _tmpCreationDate;
				// Both dates are read as doubles and stored without conversion, so their unit is
				// whatever the query produces.
				_tmpCreationDate = _cursor.getDouble(_cursorIndexOfCreationDate);
				_item.creationDate = _tmpCreationDate;
				final double _tmpExpectedDate;
				_tmpExpectedDate = _cursor.getDouble(_cursorIndexOfExpectedDate);
				_item.expectedDate = _tmpExpectedDate;
				final String _tmpInventNo;
				if (_cursor.isNull(_cursorIndexOfInventNo)) {
					_tmpInventNo = null;
				} else {
					_tmpInventNo = _cursor.getString(_cursorIndexOfInventNo);
				}
				_item.inventNo = _tmpInventNo;
				final long _tmpOutletId;
				// OL_Id is read as a long, so outlet ids beyond the int range are kept whole.
				_tmpOutletId = _cursor.getLong(_cursorIndexOfOutletId);
				_item.outletId = _tmpOutletId;
				final String _tmpPoswExternalCode;
				if (_cursor.isNull(_cursorIndexOfPoswExternalCode)) {
					_tmpPoswExternalCode = null;
				} else {
					_tmpPoswExternalCode = _cursor.getString(_cursorIndexOfPoswExternalCode);
				}
				_item.poswExternalCode = _tmpPoswExternalCode;
				final String _tmpOutletCode;
				if (_cursor.isNull(_cursorIndexOfOutletCode)) {
					_tmpOutletCode = null;
				} else {
					_tmpOutletCode = _cursor.getString(_cursorIndexOfOutletCode);
				}
				_item.outletCode = _tmpOutletCode;
				final String _tmpOutletAddress;
				if (_cursor.isNull(_cursorIndexOfOutletAddress)) {
					_tmpOutletAddress = null;
				} else {
					_tmpOutletAddress = _cursor.getString(_cursorIndexOfOutletAddress);
				}
				_item.outletAddress = _tmpOutletAddress;
				final boolean _tmpIsExported;
				final long _tmp_2;
				// isExported follows the same nonzero-is-true rule as the other flags.
				_tmp_2 = _cursor.getLong(_cursorIndexOfIsExported);
				_tmpIsExported = _tmp_2 != 0;
				_item.isExported = _tmpIsExported;
				// Items are appended in cursor order, so the list keeps whatever ORDER BY the
				// query applies.
				_result.add(_item);
			}
			// The caller gets a read-only view; add, remove or set on it throws
			// UnsupportedOperationException. The models inside remain mutable.
			return java.util.Collections.unmodifiableList(_result);
		}
	}

	/**
	 * Same flow as getInstallationModels, but for MovementModel. A source and a destination outlet
	 * name take the place of the single outlet name, and no POS_Id column is read.
	 */
	@Override
	public java.util.List<com.solroren.dbProviders.mainDb.supervisor.requests.relocation.MovementModel> getMovementModels(
		String query
	) {
		String _sql = query;
		// Same placeholder guard: every colon-delimited token must be replaced in the text before
		// this call.
		if (_sql.matches(".*:[A-Za-z]\\w+:.*")) {
			throw new IllegalArgumentException(
				"There is an unmet replacement condition");
		}
		// The cursor is closed on every exit path, as in the other methods.
		try (
		android.database.Cursor _cursor = com.solroren.dbProviders.MainDbProvider.query(_sql);
		) {
			final java.util.List<com.solroren.dbProviders.mainDb.supervisor.requests.relocation.MovementModel> _result = new java.util.ArrayList<com.solroren.dbProviders.mainDb.supervisor.requests.relocation.MovementModel>();
			final String[] _columnNames = _cursor.getColumnNames();
			// The query must return the outlet names under the aliases OLNameFrom and OLNameTo. A
			// plain OLName column is not looked up by this method.
			final int _cursorIndexOfOlNameFrom = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLNameFrom");
			final int _cursorIndexOfOlNameTo = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLNameTo");
			final int _cursorIndexOfWarehouseName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "POSW_Name");
			final int _cursorIndexOfHasFlags = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "HasFlags");
			final int _cursorIndexOfDocsCount = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "DocsCount");
			final int _cursorIndexOfId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "RequestId");
			final int _cursorIndexOfStatusId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "RequestStatus");
			final int _cursorIndexOfSynchronizedStatusId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "SynchronizedStatus");
			final int _cursorIndexOfWasChanged = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "WasChanged");
			final int _cursorIndexOfSyncStatusId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "SyncStatus");
			final int _cursorIndexOfStatusName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "StatusName");
			final int _cursorIndexOfOrgStructureName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OrgstructureName");
			final int _cursorIndexOfPosTypeName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "POSType_Name");
			final int _cursorIndexOfSerialNo = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Serial_No");
			// As for installations, the Date column fills creationDate.
			final int _cursorIndexOfCreationDate = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Date");
			final int _cursorIndexOfExpectedDate = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "ExpectedDate");
			final int _cursorIndexOfInventNo = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Invent_No");
			final int _cursorIndexOfOutletId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OL_Id");
			final int _cursorIndexOfPoswExternalCode = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "POSW_ExternalCode");
			final int _cursorIndexOfOutletCode = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Ol_Code");
			final int _cursorIndexOfOutletAddress = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLAddress");
			final int _cursorIndexOfIsExported = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "isExported");
			// Rows are read in cursor order; an empty result gives an empty list.
			while(_cursor.moveToNext()) {
				final com.solroren.dbProviders.mainDb.supervisor.requests.relocation.MovementModel _item;
				_item = new com.solroren.dbProviders.mainDb.supervisor.requests.relocation.MovementModel();
				final String _tmpOlNameFrom;
				// Each text column passes through the same isNull check, so a missing source or
				// destination name arrives as null.
				if (_cursor.isNull(_cursorIndexOfOlNameFrom)) {
					_tmpOlNameFrom = null;
				} else {
					_tmpOlNameFrom = _cursor.getString(_cursorIndexOfOlNameFrom);
				}
				_item.olNameFrom = _tmpOlNameFrom;
				final String _tmpOlNameTo;
				if (_cursor.isNull(_cursorIndexOfOlNameTo)) {
					_tmpOlNameTo = null;
				} else {
					_tmpOlNameTo = _cursor.getString(_cursorIndexOfOlNameTo);
				}
				_item.olNameTo = _tmpOlNameTo;
				final String _tmpWarehouseName;
				if (_cursor.isNull(_cursorIndexOfWarehouseName)) {
					_tmpWarehouseName = null;
				} else {
					_tmpWarehouseName = _cursor.getString(_cursorIndexOfWarehouseName);
				}
				_item.warehouseName = _tmpWarehouseName;
				final boolean _tmpHasFlags;
				final long _tmp;
				// HasFlags and, below, WasChanged and isExported turn any nonzero value into true,
				// with no null check.
				_tmp = _cursor.getLong(_cursorIndexOfHasFlags);
				_tmpHasFlags = _tmp != 0;
				_item.hasFlags = _tmpHasFlags;
				final int _tmpDocsCount;
				_tmpDocsCount = _cursor.getInt(_cursorIndexOfDocsCount);
				_item.docsCount = _tmpDocsCount;
				final String _tmpId;
				if (_cursor.isNull(_cursorIndexOfId)) {
					_tmpId = null;
				} else {
					_tmpId = _cursor.getString(_cursorIndexOfId);
				}
				_item.id = _tmpId;
				final int _tmpStatusId;
				_tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
				_item.statusId = _tmpStatusId;
				final int _tmpSynchronizedStatusId;
				_tmpSynchronizedStatusId = _cursor.getInt(_cursorIndexOfSynchronizedStatusId);
				_item.synchronizedStatusId = _tmpSynchronizedStatusId;
				final boolean _tmpWasChanged;
				final long _tmp_1;
				_tmp_1 = _cursor.getLong(_cursorIndexOfWasChanged);
				_tmpWasChanged = _tmp_1 != 0;
				_item.wasChanged = _tmpWasChanged;
				final int _tmpSyncStatusId;
				_tmpSyncStatusId = _cursor.getInt(_cursorIndexOfSyncStatusId);
				_item.syncStatusId = _tmpSyncStatusId;
				final String _tmpStatusName;
				if (_cursor.isNull(_cursorIndexOfStatusName)) {
					_tmpStatusName = null;
				} else {
					_tmpStatusName = _cursor.getString(_cursorIndexOfStatusName);
				}
				_item.statusName = _tmpStatusName;
				final String _tmpOrgStructureName;
				if (_cursor.isNull(_cursorIndexOfOrgStructureName)) {
					_tmpOrgStructureName = null;
				} else {
					_tmpOrgStructureName = _cursor.getString(_cursorIndexOfOrgStructureName);
				}
				_item.orgStructureName = _tmpOrgStructureName;
				final String _tmpPosTypeName;
				if (_cursor.isNull(_cursorIndexOfPosTypeName)) {
					_tmpPosTypeName = null;
				} else {
					_tmpPosTypeName = _cursor.getString(_cursorIndexOfPosTypeName);
				}
				_item.posTypeName = _tmpPosTypeName;
				final String _tmpSerialNo;
				if (_cursor.isNull(_cursorIndexOfSerialNo)) {
					_tmpSerialNo = null;
				} else {
					_tmpSerialNo = _cursor.getString(_cursorIndexOfSerialNo);
				}
				_item.serialNo = _tmpSerialNo;
				final double _tmpCreationDate;
				_tmpCreationDate = _cursor.getDouble(_cursorIndexOfCreationDate);
				_item.creationDate = _tmpCreationDate;
				final double _tmpExpectedDate;
				_tmpExpectedDate = _cursor.getDouble(_cursorIndexOfExpectedDate);
				_item.expectedDate = _tmpExpectedDate;
				final String _tmpInventNo;
				if (_cursor.isNull(_cursorIndexOfInventNo)) {
					_tmpInventNo = null;
				} else {
					_tmpInventNo = _cursor.getString(_cursorIndexOfInventNo);
				}
				_item.inventNo = _tmpInventNo;
				final long _tmpOutletId;
				// OL_Id is read as a long, as in the other methods.
				_tmpOutletId = _cursor.getLong(_cursorIndexOfOutletId);
				_item.outletId = _tmpOutletId;
				final String _tmpPoswExternalCode;
				if (_cursor.isNull(_cursorIndexOfPoswExternalCode)) {
					_tmpPoswExternalCode = null;
				} else {
					_tmpPoswExternalCode = _cursor.getString(_cursorIndexOfPoswExternalCode);
				}
				_item.poswExternalCode = _tmpPoswExternalCode;
				final String _tmpOutletCode;
				if (_cursor.isNull(_cursorIndexOfOutletCode)) {
					_tmpOutletCode = null;
				} else {
					_tmpOutletCode = _cursor.getString(_cursorIndexOfOutletCode);
				}
				_item.outletCode = _tmpOutletCode;
				final String _tmpOutletAddress;
				if (_cursor.isNull(_cursorIndexOfOutletAddress)) {
					_tmpOutletAddress = null;
				} else {
					_tmpOutletAddress = _cursor.getString(_cursorIndexOfOutletAddress);
				}
				_item.outletAddress = _tmpOutletAddress;
				final boolean _tmpIsExported;
				final long _tmp_2;
				_tmp_2 = _cursor.getLong(_cursorIndexOfIsExported);
				_tmpIsExported = _tmp_2 != 0;
				_item.isExported = _tmpIsExported;
				// Append order follows the cursor, so the query's ORDER BY decides the list order.
				_result.add(_item);
			}
			// Returned read-only; callers that need to change the list must copy it first.
			return java.util.Collections.unmodifiableList(_result);
		}
	}

	/**
	 * Builds UnInstallationModel rows from fewer columns: no HasFlags, DocsCount or POS_Id are
	 * read. A query may still return such columns; only the names looked up below are used.
	 */
	@Override
	public java.util.List<com.solroren.dbProviders.mainDb.supervisor.requests.relocation.UnInstallationModel> getUnInstallationModels(
		String query
	) {
		String _sql = query;
		// Same placeholder guard, with the same whole-string and line-break behaviour of
		// String.matches.
		if (_sql.matches(".*:[A-Za-z]\\w+:.*")) {
			throw new IllegalArgumentException(
				"There is an unmet replacement condition");
		}
		try (
		android.database.Cursor _cursor = com.solroren.dbProviders.MainDbProvider.query(_sql);
		) {
			final java.util.List<com.solroren.dbProviders.mainDb.supervisor.requests.relocation.UnInstallationModel> _result = new java.util.ArrayList<com.solroren.dbProviders.mainDb.supervisor.requests.relocation.UnInstallationModel>();
			final String[] _columnNames = _cursor.getColumnNames();
			// The single outlet name comes from OLName, as for installations, not from the From/To
			// pair used for movements.
			final int _cursorIndexOfOlName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLName");
			final int _cursorIndexOfWarehouseName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "POSW_Name");
			// The request id is again read from RequestId as text.
			final int _cursorIndexOfId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "RequestId");
			final int _cursorIndexOfStatusId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "RequestStatus");
			final int _cursorIndexOfSynchronizedStatusId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "SynchronizedStatus");
			final int _cursorIndexOfWasChanged = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "WasChanged");
			final int _cursorIndexOfSyncStatusId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "SyncStatus");
			final int _cursorIndexOfStatusName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "StatusName");
			final int _cursorIndexOfOrgStructureName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OrgstructureName");
			final int _cursorIndexOfPosTypeName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "POSType_Name");
			final int _cursorIndexOfSerialNo = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Serial_No");
			final int _cursorIndexOfCreationDate = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Date");
			final int _cursorIndexOfExpectedDate = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "ExpectedDate");
			final int _cursorIndexOfInventNo = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Invent_No");
			final int _cursorIndexOfOutletId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OL_Id");
			final int _cursorIndexOfPoswExternalCode = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "POSW_ExternalCode");
			final int _cursorIndexOfOutletCode = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "Ol_Code");
			final int _cursorIndexOfOutletAddress = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "OLAddress");
			final int _cursorIndexOfIsExported = com.solroren.dbProviders.MainDbProvider.getColumnIndex(_columnNames, "isExported");
			// Each row gives one model; an empty result skips the loop.
			while(_cursor.moveToNext()) {
				final com.solroren.dbProviders.mainDb.supervisor.requests.relocation.UnInstallationModel _item;
				_item = new com.solroren.dbProviders.mainDb.supervisor.requests.relocation.UnInstallationModel();
				final String _tmpOlName;
				if (_cursor.isNull(_cursorIndexOfOlName)) {
					_tmpOlName = null;
				} else {
					_tmpOlName = _cursor.getString(_cursorIndexOfOlName);
				}
				_item.olName = _tmpOlName;
				final String _tmpWarehouseName;
				if (_cursor.isNull(_cursorIndexOfWarehouseName)) {
					_tmpWarehouseName = null;
				} else {
					_tmpWarehouseName = _cursor.getString(_cursorIndexOfWarehouseName);
				}
				_item.warehouseName = _tmpWarehouseName;
				final String _tmpId;
				if (_cursor.isNull(_cursorIndexOfId)) {
					_tmpId = null;
				} else {
					_tmpId = _cursor.getString(_cursorIndexOfId);
				}
				_item.id = _tmpId;
				final int _tmpStatusId;
				_tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
				_item.statusId = _tmpStatusId;
				final int _tmpSynchronizedStatusId;
				_tmpSynchronizedStatusId = _cursor.getInt(_cursorIndexOfSynchronizedStatusId);
				_item.synchronizedStatusId = _tmpSynchronizedStatusId;
				final boolean _tmpWasChanged;
				final long _tmp;
				// WasChanged is the first flag read here, since this model has no HasFlags, and it
				// uses the same nonzero-is-true rule.
				_tmp = _cursor.getLong(_cursorIndexOfWasChanged);
				_tmpWasChanged = _tmp != 0;
				_item.wasChanged = _tmpWasChanged;
				final int _tmpSyncStatusId;
				_tmpSyncStatusId = _cursor.getInt(_cursorIndexOfSyncStatusId);
				_item.syncStatusId = _tmpSyncStatusId;
				final String _tmpStatusName;
				if (_cursor.isNull(_cursorIndexOfStatusName)) {
					_tmpStatusName = null;
				} else {
					_tmpStatusName = _cursor.getString(_cursorIndexOfStatusName);
				}
				_item.statusName = _tmpStatusName;
				final String _tmpOrgStructureName;
				if (_cursor.isNull(_cursorIndexOfOrgStructureName)) {
					_tmpOrgStructureName = null;
				} else {
					_tmpOrgStructureName = _cursor.getString(_cursorIndexOfOrgStructureName);
				}
				_item.orgStructureName = _tmpOrgStructureName;
				final String _tmpPosTypeName;
				if (_cursor.isNull(_cursorIndexOfPosTypeName)) {
					_tmpPosTypeName = null;
				} else {
					_tmpPosTypeName = _cursor.getString(_cursorIndexOfPosTypeName);
				}
				_item.posTypeName = _tmpPosTypeName;
				final String _tmpSerialNo;
				if (_cursor.isNull(_cursorIndexOfSerialNo)) {
					_tmpSerialNo = null;
				} else {
					_tmpSerialNo = _cursor.getString(_cursorIndexOfSerialNo);
				}
				_item.serialNo = _tmpSerialNo;
				final double _tmpCreationDate;
				// Dates are stored as raw doubles, as in the other two methods.
				_tmpCreationDate = _cursor.getDouble(_cursorIndexOfCreationDate);
				_item.creationDate = _tmpCreationDate;
				final double _tmpExpectedDate;
				_tmpExpectedDate = _cursor.getDouble(_cursorIndexOfExpectedDate);
				_item.expectedDate = _tmpExpectedDate;
				final String _tmpInventNo;
				if (_cursor.isNull(_cursorIndexOfInventNo)) {
					_tmpInventNo = null;
				} else {
					_tmpInventNo = _cursor.getString(_cursorIndexOfInventNo);
				}
				_item.inventNo = _tmpInventNo;
				final long _tmpOutletId;
				// Outlet id read as a long without a null check.
				_tmpOutletId = _cursor.getLong(_cursorIndexOfOutletId);
				_item.outletId = _tmpOutletId;
				final String _tmpPoswExternalCode;
				if (_cursor.isNull(_cursorIndexOfPoswExternalCode)) {
					_tmpPoswExternalCode = null;
				} else {
					_tmpPoswExternalCode = _cursor.getString(_cursorIndexOfPoswExternalCode);
				}
				_item.poswExternalCode = _tmpPoswExternalCode;
				final String _tmpOutletCode;
				if (_cursor.isNull(_cursorIndexOfOutletCode)) {
					_tmpOutletCode = null;
				} else {
					_tmpOutletCode = _cursor.getString(_cursorIndexOfOutletCode);
				}
				_item.outletCode = _tmpOutletCode;
				final String _tmpOutletAddress;
				if (_cursor.isNull(_cursorIndexOfOutletAddress)) {
					_tmpOutletAddress = null;
				} else {
					_tmpOutletAddress = _cursor.getString(_cursorIndexOfOutletAddress);
				}
				_item.outletAddress = _tmpOutletAddress;
				final boolean _tmpIsExported;
				final long _tmp_1;
				// isExported uses the same nonzero test as the other flags.
				_tmp_1 = _cursor.getLong(_cursorIndexOfIsExported);
				_tmpIsExported = _tmp_1 != 0;
				_item.isExported = _tmpIsExported;
				_result.add(_item);
			}
			// The caller receives an unmodifiable view over the rows in cursor order.
			return java.util.Collections.unmodifiableList(_result);
		}
	}
}
