/*
 * Runs a caller-supplied SQL query through MainDbProvider and turns each row into an
 * OutletContactModel, returned as a read-only list. Column positions are resolved once by name
 * before the row loop. Every row is then copied field by field: text columns stay nullable, and
 * numeric and flag columns are read directly.
 */
package com.solroren.dbProviders.mainDb.outlets;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class OutletContactDao_Impl extends OutletContactDao {

    @SuppressWarnings("squid:S1192")
    @Override
    public List<OutletContactModel> getOutletContactList(String sqlQuery) {
        // Refuses queries that still contain an unfilled :Name: token, such as :OlId:. The name
        // must start with a letter and have at least two characters, so :a: or :1: passes through.
        // A null query throws NullPointerException on this call.
        if (sqlQuery.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        // Try-with-resources closes the cursor whether mapping finishes or throws.
        try (Cursor _cursor = MainDbProvider.query(sqlQuery)) {
            final List<OutletContactModel> _result = new ArrayList<OutletContactModel>();
            final String[] columnNames = _cursor.getColumnNames();
            // Each index comes from matching these strings against the query's own column names,
            // so the query's column aliases need to match them.
            final int _cursorIndexOfContactId = MainDbProvider.getColumnIndex(columnNames, "Contact_ID");
            final int _cursorIndexOfOutletId = MainDbProvider.getColumnIndex(columnNames, "OL_Id");
            final int _cursorIndexOfFullName = MainDbProvider.getColumnIndex(columnNames, "FullName");
            final int _cursorIndexOfPosition = MainDbProvider.getColumnIndex(columnNames, "Position");
            final int _cursorIndexOfPositionId = MainDbProvider.getColumnIndex(columnNames, "PositionId");
            final int _cursorIndexOfPhoneNumber = MainDbProvider.getColumnIndex(columnNames, "PhoneNumber");
            final int _cursorIndexOfEmail = MainDbProvider.getColumnIndex(columnNames, "Email");
            final int _cursorIndexOfCanBeDeleted = MainDbProvider.getColumnIndex(columnNames, "CanBeDeleted");
            final int _cursorIndexOfIsNew = MainDbProvider.getColumnIndex(columnNames, "IsNew");
            // Each pass maps one row, so an empty result gives an empty list.
            while (_cursor.moveToNext()) {
                final OutletContactModel _item = new OutletContactModel();
                final String _tmpContactId;
                // Contact_ID is read as text, not as a number, and SQL NULL stays null.
                if (_cursor.isNull(_cursorIndexOfContactId)) {
                    _tmpContactId = null;
                } else {
                    _tmpContactId = _cursor.getString(_cursorIndexOfContactId);
                }
                _item.contactId = _tmpContactId;
                final long _tmpOutletId;
                // OL_Id and PositionId are read without a null check, unlike the text columns.
                _tmpOutletId = _cursor.getLong(_cursorIndexOfOutletId);
                _item.outletId = _tmpOutletId;
                final String _tmpFullName;
                if (_cursor.isNull(_cursorIndexOfFullName)) {
                    _tmpFullName = null;
                } else {
                    _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
                }
                _item.fullName = _tmpFullName;
                final String _tmpPosition;
                if (_cursor.isNull(_cursorIndexOfPosition)) {
                    _tmpPosition = null;
                } else {
                    _tmpPosition = _cursor.getString(_cursorIndexOfPosition);
                }
                _item.position = _tmpPosition;
                final int _tmpPositionId;
                _tmpPositionId = _cursor.getInt(_cursorIndexOfPositionId);
                _item.positionId = _tmpPositionId;
                final String _tmpPhoneNumber;
                if (_cursor.isNull(_cursorIndexOfPhoneNumber)) {
                    _tmpPhoneNumber = null;
                } else {
                    _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
                }
                _item.phoneNumber = _tmpPhoneNumber;
                final String _tmpEmail;
                if (_cursor.isNull(_cursorIndexOfEmail)) {
                    _tmpEmail = null;
                } else {
                    _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
                }
                _item.email = _tmpEmail;
                final boolean _tmpCanBeDeleted;
                final long _tmp;
                // CanBeDeleted and IsNew are integer flags: any non-zero value, for example 1,
                // becomes true, and 0 becomes false.
                _tmp = _cursor.getLong(_cursorIndexOfCanBeDeleted);
                _tmpCanBeDeleted = _tmp != 0;
                _item.canBeDeleted = _tmpCanBeDeleted;
                final boolean _tmpIsNew;
                final long _tmp_1;
                _tmp_1 = _cursor.getLong(_cursorIndexOfIsNew);
                _tmpIsNew = _tmp_1 != 0;
                _item.isNew = _tmpIsNew;
                _result.add(_item);
            }
            // The unmodifiable wrapper stops callers from adding or removing contacts in the
            // returned list.
            return Collections.unmodifiableList(_result);
        }
    }
}
