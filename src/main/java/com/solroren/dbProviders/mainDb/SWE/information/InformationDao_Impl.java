/*
 * Runs a caller-built SQL query and maps every result row into an InformationListModel. The query
 * is first checked for leftover placeholder tokens. Then the cursor's column positions are
 * resolved once, each row is copied field by field, and the collected rows come back as a
 * read-only list. Each call opens and closes its own cursor, so no state is kept between calls.
 */
package com.solroren.dbProviders.mainDb.SWE.information;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.List;

final class InformationDao_Impl extends InformationDao {
    @Override
    public List<InformationListModel> getInformationList(String query) {
        // Rejects text that still holds a token made of a colon, a letter, one or more word
        // characters and a colon; e.g. ':OlId:' throws, while ':a:' and '12:30:00' pass. A null
        // query throws NullPointerException here.
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");
        // Try-with-resources closes the cursor whether mapping finishes or throws.
        try (
                Cursor _cursor = MainDbProvider.query(query);
                ) {
            final java.util.List<InformationListModel> _result = new java.util.ArrayList<>();
            // Column positions are looked up once by name from the result's header, so the select
            // may list columns in any order.
            final String[] _columnsNames = _cursor.getColumnNames();
            final int _cursorIndexOfInfoId = MainDbProvider.getColumnIndex(_columnsNames, "Info_Id");
            final int _cursorIndexOfInfoshortname = MainDbProvider.getColumnIndex(_columnsNames, "ShortName");
            final int _cursorIndexOfInfoname = MainDbProvider.getColumnIndex(_columnsNames, "Name");
            // The SQL must name this column exactly 'ViewStatus_', trailing underscore included.
            final int _cursorIndexOfViewstatus = MainDbProvider.getColumnIndex(_columnsNames, "ViewStatus_");
            final int _cursorIndexOfIsloadcontent = MainDbProvider.getColumnIndex(_columnsNames, "LoadContent");
            final int _cursorIndexOfReadytouse = MainDbProvider.getColumnIndex(_columnsNames, "ReadyToUse");
            final int _cursorIndexOfDestination = MainDbProvider.getColumnIndex(_columnsNames, "Destination");
            final int _cursorIndexOfInformationtypename = MainDbProvider.getColumnIndex(_columnsNames, "InformationTypeName");
            final int _cursorIndexOfInformationdestinationname = MainDbProvider.getColumnIndex(_columnsNames, "DestinationName");
            final int _cursorIndexOfReadonlogin = MainDbProvider.getColumnIndex(_columnsNames, "ReadOnLogin");
            while (_cursor.moveToNext()) {
                final InformationListModel _item;
                _item = new InformationListModel();
                _item.info_Id = _cursor.isNull(_cursorIndexOfInfoId) ? null : _cursor.getString(_cursorIndexOfInfoId);
                _item.info_ShortName = _cursor.isNull(_cursorIndexOfInfoshortname) ? null : _cursor.getString(_cursorIndexOfInfoshortname);
                _item.info_Name = _cursor.isNull(_cursorIndexOfInfoname) ? null : _cursor.getString(_cursorIndexOfInfoname);
                _item.viewStatus = _cursor.getInt(_cursorIndexOfViewstatus);
                // Integer flags become booleans by treating any nonzero value as true, so 1 and -1
                // both give true and only 0 gives false.
                final long _tmpCursorIsloadcontent = _cursor.getLong(_cursorIndexOfIsloadcontent);
                _item.isLoadContent = _tmpCursorIsloadcontent != 0;
                final long _tmpCursorReadytouse = _cursor.getLong(_cursorIndexOfReadytouse);
                _item.readyToUse = _tmpCursorReadytouse != 0;
                _item.destination = _cursor.isNull(_cursorIndexOfDestination) ? null : _cursor.getString(_cursorIndexOfDestination);
                _item.informationTypeName = _cursor.isNull(_cursorIndexOfInformationtypename) ? null : _cursor.getString(_cursorIndexOfInformationtypename);
                _item.informationDestinationName = _cursor.isNull(_cursorIndexOfInformationdestinationname) ? null : _cursor.getString(_cursorIndexOfInformationdestinationname);
                final long _tmpCursorReadonlogin = _cursor.getLong(_cursorIndexOfReadonlogin);
                _item.readOnLogin = _tmpCursorReadonlogin != 0;
                _result.add(_item);
            }
            // Read-only wrapper; a query returning no rows yields an empty list, never null.
            return java.util.Collections.unmodifiableList(_result);
        }
    }
}
