/*
 * Runs ready-made SQL statements against the main database through MainDbProvider and copies the
 * resulting rows into this package's request models. Each method takes the same path: refuse a
 * statement that still holds a :name: placeholder, open a cursor in try-with-resources, resolve
 * the needed column indices by name, then copy values field by field. Two methods turn every row
 * into a list entry, while getRequestCreationModel reads only the first row. No state is kept
 * between calls, so each call stands alone.
 */
package com.solroren.dbProviders.mainDb.SWE.requests;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class RequestsDao_Impl extends RequestsDao {
    /**
     * Maps every row of the statement's result to a RequestsModel, in cursor order. It expects the
     * statement to select the eleven columns named below. Text columns may be NULL, while OL_Id,
     * RequestTypeId and Status are read as numbers without a NULL check.
     */
    public List<RequestsModel> getRequestsList(String statement) {
        // Reject statements that still contain unreplaced :name: placeholders
        if (statement.matches(".*:[A-Za-z]\\w+:.*")) {
            // String.matches needs the whole statement to fit the pattern, and the leading and
            // trailing .* let the placeholder sit anywhere. For example, WHERE RequestID =
            // :requestId: is refused. A time literal such as '10:30:00' passes because the
            // character after each colon is a digit, and :x: also passes because the pattern needs
            // at least two characters between the colons.
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        // The query runs only after the check passes, and try-with-resources closes the cursor
        // whether the method returns normally or throws while reading.
        try (Cursor _cursor = MainDbProvider.query(statement)) {
            final List<RequestsModel> _result = new ArrayList<>();
            // Column indices are resolved once from the cursor's column names before the loop, so
            // every row reuses them instead of looking the names up again.
            final String[] _columnNames = _cursor.getColumnNames();
            final int _columnIndexOfRequestId = MainDbProvider.getColumnIndex(_columnNames, "RequestID");
            final int _columnIndexOfOlName = MainDbProvider.getColumnIndex(_columnNames, "OLTradingName");
            final int _columnIndexOfOutletId = MainDbProvider.getColumnIndex(_columnNames, "OL_Id");
            final int _columnIndexOfRequestType = MainDbProvider.getColumnIndex(_columnNames, "RequestType");
            final int _columnIndexOfRequestTypeId = MainDbProvider.getColumnIndex(_columnNames, "RequestTypeId");
            final int _columnIndexOfCreateDate = MainDbProvider.getColumnIndex(_columnNames, "CreateDate");
            final int _columnIndexOfAddress = MainDbProvider.getColumnIndex(_columnNames, "OLDeliveryAddress");
            final int _columnIndexOfStatus = MainDbProvider.getColumnIndex(_columnNames, "Status");
            final int _columnIndexOfStatusResult = MainDbProvider.getColumnIndex(_columnNames, "StatusResult");
            final int _columnIndexOfCommentCanceling = MainDbProvider.getColumnIndex(_columnNames, "CommentCanceling");
            // The field mReasonCancelingName is looked up under the column name
            // ReasonsCancelingName, with an extra s, so the statement has to supply that spelling.
            final int _columnIndexOfReasonCancelingName = MainDbProvider.getColumnIndex(_columnNames, "ReasonsCancelingName");
            // moveToNext starts from before the first row, so the loop visits each row once; with
            // no rows the body never runs and an empty list is returned.
            while (_cursor.moveToNext()) {
                final RequestsModel _item;
                _item = new RequestsModel();
                final String _tmp;
                // Text columns are tested with isNull first, so an SQL NULL becomes a Java null in
                // the model instead of going through getString.
                if (_cursor.isNull(_columnIndexOfRequestId)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_columnIndexOfRequestId);
                }
                _item.mRequestId = _tmp;
                // Same NULL-to-null rule as above, written as a conditional expression.
                _item.mOlTradingName = _cursor.isNull(_columnIndexOfOlName) ? null : _cursor.getString(_columnIndexOfOlName);
                // The outlet id is read as a long with no NULL check, so a NULL in OL_Id is left
                // to the Cursor implementation's handling of getLong.
                _item.mOutletId = _cursor.getLong(_columnIndexOfOutletId);
                final String _tmp_1;
                if (_cursor.isNull(_columnIndexOfRequestType)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_columnIndexOfRequestType);
                }
                _item.mRequestType = _tmp_1;
                // The type id, like Status below, is read as an int with no NULL check, unlike the
                // text columns around it.
                _item.mRequestTypeId = _cursor.getInt(_columnIndexOfRequestTypeId);
                final String _tmp_2;
                if (_cursor.isNull(_columnIndexOfCreateDate)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getString(_columnIndexOfCreateDate);
                }
                _item.mCreateDate = _tmp_2;
                final String _tmp_3;
                if (_cursor.isNull(_columnIndexOfAddress)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getString(_columnIndexOfAddress);
                }
                _item.mAddress = _tmp_3;
                _item.mStatus = _cursor.getInt(_columnIndexOfStatus);
                final String _tmp_4;
                if (_cursor.isNull(_columnIndexOfStatusResult)) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = _cursor.getString(_columnIndexOfStatusResult);
                }
                _item.mStatusResult = _tmp_4;
                final String _tmp_5;
                if (_cursor.isNull(_columnIndexOfCommentCanceling)) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = _cursor.getString(_columnIndexOfCommentCanceling);
                }
                _item.mCommentCanceling = _tmp_5;
                final String _tmp_6;
                if (_cursor.isNull(_columnIndexOfReasonCancelingName)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = _cursor.getString(_columnIndexOfReasonCancelingName);
                }
                _item.mReasonCancelingName = _tmp_6;
                _result.add(_item);
            }
            // The unmodifiable wrapper stops callers from adding or removing entries, and any
            // attempt throws UnsupportedOperationException. The result is never null, only empty
            // when no rows came back.
            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Maps every row to a RequestsNotificationsModel with the same placeholder check and cursor
     * handling as getRequestsList. It reads eight columns: it adds Viewed and drops OL_Id,
     * RequestTypeId, CreateDate and StatusResult.
     */
    public List<RequestsNotificationsModel> getRequestsNotificationsModels(String statement) {
        // Reject statements that still contain unreplaced :name: placeholders
        if (statement.matches(".*:[A-Za-z]\\w+:.*")) {
            // Same placeholder rule as in getRequestsList: a statement that still contains a
            // :name: token is never run.
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        try (Cursor _cursor = MainDbProvider.query(statement)) {
            final List<RequestsNotificationsModel> _result = new ArrayList<>();
            final String[] _columnNames = _cursor.getColumnNames();
            // All eight indices are fixed before the first row is read and are reused for every
            // row.
            final int _columnIndexOfRequestId = MainDbProvider.getColumnIndex(_columnNames, "RequestID");
            final int _columnIndexOfOLName = MainDbProvider.getColumnIndex(_columnNames, "OLTradingName");
            final int _columnIndexOfAddress = MainDbProvider.getColumnIndex(_columnNames, "OLDeliveryAddress");
            final int _columnIndexOfRequestType = MainDbProvider.getColumnIndex(_columnNames, "RequestType");
            final int _columnIndexOfStatus = MainDbProvider.getColumnIndex(_columnNames, "Status");
            final int _columnIndexOfCommentCanceling = MainDbProvider.getColumnIndex(_columnNames, "CommentCanceling");
            final int _columnIndexOfReasonCancelingName = MainDbProvider.getColumnIndex(_columnNames, "ReasonsCancelingName");
            final int _columnIndexOfViewed = MainDbProvider.getColumnIndex(_columnNames, "Viewed");

            while (_cursor.moveToNext()) {
                final RequestsNotificationsModel _item;
                _item = new RequestsNotificationsModel();
                final String _tmp;
                if (_cursor.isNull(_columnIndexOfRequestId)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_columnIndexOfRequestId);
                }
                _item.mRequestId = _tmp;
                // Trading name and address use the conditional form of the NULL-to-null rule; the
                // other text fields use the if/else form, with the same result.
                _item.mOlTradingName = _cursor.isNull(_columnIndexOfOLName) ? null : _cursor.getString(_columnIndexOfOLName);
                _item.mAddress = _cursor.isNull(_columnIndexOfAddress) ? null : _cursor.getString(_columnIndexOfAddress);
                final String _tmp_1;
                if (_cursor.isNull(_columnIndexOfRequestType)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_columnIndexOfRequestType);
                }
                _item.mRequestType = _tmp_1;
                // Status is read as an int with no NULL check.
                _item.mStatus = _cursor.getInt(_columnIndexOfStatus);
                final String _tmp_5;
                if (_cursor.isNull(_columnIndexOfCommentCanceling)) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = _cursor.getString(_columnIndexOfCommentCanceling);
                }
                _item.mCommentCanceling = _tmp_5;
                final String _tmp_6;
                if (_cursor.isNull(_columnIndexOfReasonCancelingName)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = _cursor.getString(_columnIndexOfReasonCancelingName);
                }
                _item.mReasonCancelingName = _tmp_6;
                // Viewed is read as an int without an isNull test, so this code does not map a
                // NULL there to any particular Java value.
                _item.mViewed = _cursor.getInt(_columnIndexOfViewed);
                _result.add(_item);
            }

            // Returned read-only, and an empty result gives an empty list rather than null.
            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Reads one request's full details into a RequestCreationModel, or returns null when the
     * statement yields no rows. Only the first row is used, and any further rows are ignored.
     */
    public RequestCreationModel getRequestCreationModel(String statement) {
        // Reject statements that still contain unreplaced :name: placeholders
        if (statement.matches(".*:[A-Za-z]\\w+:.*")) {
            // Same placeholder rule as in the list methods.
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        try (Cursor _cursor = MainDbProvider.query(statement)) {
            // moveToFirst returns false for an empty result, which sends control past this block
            // to the null return below.
            if (_cursor.moveToFirst()) {
                // The column lookups happen only inside this branch, so nothing is resolved when
                // there is no row to read.
                final String[] _columnNames = _cursor.getColumnNames();
                final int _columnIndexOfRequestId = MainDbProvider.getColumnIndex(_columnNames, "RequestId");
                final int _columnIndexOfOrgStructureID = MainDbProvider.getColumnIndex(_columnNames, "OrgStructureID");
                final int _columnIndexOfmOrgStructureName = MainDbProvider.getColumnIndex(_columnNames, "mOrgStructureName");
                final int _columnIndexOfOlName = MainDbProvider.getColumnIndex(_columnNames, "OLTradingName");
                final int _columnIndexOfOlAddress = MainDbProvider.getColumnIndex(_columnNames, "OLDeliveryAddress");
                final int _columnIndexOfKladrId = MainDbProvider.getColumnIndex(_columnNames, "KLADR_ID");
                final int _columnIndexOfHouse = MainDbProvider.getColumnIndex(_columnNames, "House");
                final int _columnIndexOfFlat = MainDbProvider.getColumnIndex(_columnNames, "Flat");
                final int _columnIndexOfHouseLetter = MainDbProvider.getColumnIndex(_columnNames, "HouseLetter");
                final int _columnIndexOfBlock = MainDbProvider.getColumnIndex(_columnNames, "Block");
                final int _columnIndexOfBlockLetter = MainDbProvider.getColumnIndex(_columnNames, "BlockLetter");
                final int _columnIndexOfPlace = MainDbProvider.getColumnIndex(_columnNames, "Place");
                final int _columnIndexOfOpenTime = MainDbProvider.getColumnIndex(_columnNames, "OLOpenTime");
                final int _columnIndexOfCloseTime = MainDbProvider.getColumnIndex(_columnNames, "OLCloseTime");
                final int _columnIndexOfBreakFrom = MainDbProvider.getColumnIndex(_columnNames, "OLBreakTimeFrom");
                final int _columnIndexOfBreakTo = MainDbProvider.getColumnIndex(_columnNames, "OLBreakTimeTo");
                final int _columnIndexOfNetworkId = MainDbProvider.getColumnIndex(_columnNames, "Network_ID");
                final int _columnIndexOfExternalFormatId = MainDbProvider.getColumnIndex(_columnNames, "ExternalFormat_ID");
                final int _columnIndexOfLatitude = MainDbProvider.getColumnIndex(_columnNames, "Latitude");
                final int _columnIndexOfLongitude = MainDbProvider.getColumnIndex(_columnNames, "Longitude");
                final int _columnIndexOfCloseReason = MainDbProvider.getColumnIndex(_columnNames, "CloseReason");
                final int _columnIndexOfComment = MainDbProvider.getColumnIndex(_columnNames, "Comment");
                final int _columnIndexOfSyncStatus = MainDbProvider.getColumnIndex(_columnNames, "SyncStatus");

                final RequestCreationModel _item;
                _item = new RequestCreationModel();
                // Each text column below follows one pattern: NULL becomes null, and any other
                // value is read with getString.
                final String _tmpRequestId;

                if (_cursor.isNull(_columnIndexOfRequestId))
                    _tmpRequestId = null;
                else
                    _tmpRequestId = _cursor.getString(_columnIndexOfRequestId);

                _item.mRequestId = _tmpRequestId;

                final String _tmpOrgStructureID;
                if (_cursor.isNull(_columnIndexOfOrgStructureID))
                    _tmpOrgStructureID = null;
                else
                    _tmpOrgStructureID = _cursor.getString(_columnIndexOfOrgStructureID);

                _item.mOrgStructureID = _tmpOrgStructureID;

                final String _tmpmOrgStructureName;
                if (_cursor.isNull(_columnIndexOfmOrgStructureName))
                    _tmpmOrgStructureName = null;
                else
                    _tmpmOrgStructureName = _cursor.getString(_columnIndexOfmOrgStructureName);

                _item.mOrgStructureName = _tmpmOrgStructureName;

                final String _tmpmOlName;
                if (_cursor.isNull(_columnIndexOfOlName))
                    _tmpmOlName = null;
                else
                    _tmpmOlName = _cursor.getString(_columnIndexOfOlName);

                _item.mOlName = _tmpmOlName;

                final String _tmpmOlAddress;
                if (_cursor.isNull(_columnIndexOfOlAddress))
                    _tmpmOlAddress = null;
                else
                    _tmpmOlAddress = _cursor.getString(_columnIndexOfOlAddress);

                _item.mOlAddress = _tmpmOlAddress;

                // KLADR_ID is read as an int with no NULL check.
                _item.mKladrId = _cursor.getInt(_columnIndexOfKladrId);

                final String _tmpmHouse;
                if (_cursor.isNull(_columnIndexOfHouse))
                    _tmpmHouse = null;
                else
                    _tmpmHouse = _cursor.getString(_columnIndexOfHouse);

                _item.mHouse = _tmpmHouse;

                final String _tmpmFlat;
                if (_cursor.isNull(_columnIndexOfFlat))
                    _tmpmFlat = null;
                else
                    _tmpmFlat = _cursor.getString(_columnIndexOfFlat);

                _item.mFlat = _tmpmFlat;

                final String _tmpmHouseLetter;
                if (_cursor.isNull(_columnIndexOfHouseLetter))
                    _tmpmHouseLetter = null;
                else
                    _tmpmHouseLetter = _cursor.getString(_columnIndexOfHouseLetter);

                _item.mHouseLetter = _tmpmHouseLetter;

                final String _tmpmBlock;
                if (_cursor.isNull(_columnIndexOfBlock))
                    _tmpmBlock = null;
                else
                    _tmpmBlock = _cursor.getString(_columnIndexOfBlock);

                _item.mBlock = _tmpmBlock;

                final String _tmpmBlockLetter;
                if (_cursor.isNull(_columnIndexOfBlockLetter))
                    _tmpmBlockLetter = null;
                else
                    _tmpmBlockLetter = _cursor.getString(_columnIndexOfBlockLetter);

                _item.mBlockLetter = _tmpmBlockLetter;

                final String _tmpmPlace;
                if (_cursor.isNull(_columnIndexOfPlace))
                    _tmpmPlace = null;
                else
                    _tmpmPlace = _cursor.getString(_columnIndexOfPlace);

                _item.mPlace = _tmpmPlace;

                // The opening, closing and break times are read as doubles straight from their
                // columns, without NULL checks.
                _item.mOpenTime = _cursor.getDouble(_columnIndexOfOpenTime);
                _item.mCloseTime = _cursor.getDouble(_columnIndexOfCloseTime);
                _item.mBreakFrom = _cursor.getDouble(_columnIndexOfBreakFrom);
                _item.mBreakTo = _cursor.getDouble(_columnIndexOfBreakTo);
                // The network and external format ids are read as ints without NULL checks.
                _item.mNetworkId = _cursor.getInt(_columnIndexOfNetworkId);
                _item.mExternalFormatId = _cursor.getInt(_columnIndexOfExternalFormatId);
                // The coordinates are read as doubles without NULL checks.
                _item.mLatitude = _cursor.getDouble(_columnIndexOfLatitude);
                _item.mLongitude = _cursor.getDouble(_columnIndexOfLongitude);
                _item.mCloseReason = _cursor.getInt(_columnIndexOfCloseReason);

                final String _tmpmComment;
                if (_cursor.isNull(_columnIndexOfComment))
                    _tmpmComment = null;
                else
                    _tmpmComment = _cursor.getString(_columnIndexOfComment);

                _item.mComment = _tmpmComment;
                // SyncStatus is read as an int like the other numeric fields.
                _item.mSyncStatus = _cursor.getInt(_columnIndexOfSyncStatus);
                // Returning inside the try block still closes the cursor before the caller
                // receives the model.
                return _item;
            }
            // Reached only when the result had no rows, so callers must handle null here, unlike
            // the list methods, which return an empty list.
            return null;
        }
    }
}
