/*
 * Executes a caller-supplied SQL query against MainDbProvider and turns each row into a
 * FileManagerItem. The placeholder check runs before the cursor opens. Column indexes are resolved
 * once from the header, rows are copied in cursor order, and the returned list cannot be modified.
 */
package com.solroren.dbProviders.mainDb.SWE.informational_catalogs;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.List;

final class FileManagerItemDao_Impl extends FileManagerItemDao {
    @Override
    public List<FileManagerItem> getFileManagerItemList(String query) {
        // Any remaining ':Name:' style token aborts before the database is touched; such a token
        // is a colon, a letter, at least one more word character and a colon.
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");
        try (
                Cursor _cursor = MainDbProvider.query(query);
                ) {
            final java.util.List<FileManagerItem> _result = new java.util.ArrayList<>();
            final String[] _columnsNames = _cursor.getColumnNames();
            // Lookup is by exact name, so the SQL must expose these ten columns under these
            // aliases, e.g. the parent link as 'ParentID'.
            final int _cursorIndexOfMid = MainDbProvider.getColumnIndex(_columnsNames, "Id");
            final int _cursorIndexOfMname = MainDbProvider.getColumnIndex(_columnsNames, "Name");
            final int _cursorIndexOfMParentId = MainDbProvider.getColumnIndex(_columnsNames, "ParentID");
            final int _cursorIndexOfMIsFolder = MainDbProvider.getColumnIndex(_columnsNames, "IsFolder");
            final int _cursorIndexOfMFileUniqueName = MainDbProvider.getColumnIndex(_columnsNames, "FileUniqueName");
            final int _cursorIndexOfMDetails = MainDbProvider.getColumnIndex(_columnsNames, "Details");
            final int _cursorIndexOfMStatus = MainDbProvider.getColumnIndex(_columnsNames, "Status");
            final int _cursorIndexOfMReadyToUse = MainDbProvider.getColumnIndex(_columnsNames, "ReadyToUse");
            final int _cursorIndexOfMState = MainDbProvider.getColumnIndex(_columnsNames, "State");
            final int _cursorIndexOfMLocalPath = MainDbProvider.getColumnIndex(_columnsNames, "LocalPath");
            while (_cursor.moveToNext()) {
                final FileManagerItem _item;
                _item = new FileManagerItem();
                _item.mId = _cursor.isNull(_cursorIndexOfMid) ? null : _cursor.getString(_cursorIndexOfMid);
                _item.mName = _cursor.isNull(_cursorIndexOfMname) ? null : _cursor.getString(_cursorIndexOfMname);
                _item.mParentId = _cursor.isNull(_cursorIndexOfMParentId) ? null : _cursor.getString(_cursorIndexOfMParentId);
                // IsFolder, Status, ReadyToUse and State are copied as raw ints, not turned into
                // booleans, so callers compare the numbers themselves.
                _item.mIsFolder = _cursor.getInt(_cursorIndexOfMIsFolder);
                _item.mFileUniqueName = _cursor.isNull(_cursorIndexOfMFileUniqueName) ? null : _cursor.getString(_cursorIndexOfMFileUniqueName);
                _item.mDetails = _cursor.isNull(_cursorIndexOfMDetails) ? null : _cursor.getString(_cursorIndexOfMDetails);
                _item.mStatus = _cursor.getInt(_cursorIndexOfMStatus);
                _item.mReadyToUse = _cursor.getInt(_cursorIndexOfMReadyToUse);
                _item.mState = _cursor.getInt(_cursorIndexOfMState);
                _item.mLocalPath = _cursor.isNull(_cursorIndexOfMLocalPath) ? null : _cursor.getString(_cursorIndexOfMLocalPath);
                // Rows are appended in the cursor's order, so any sorting must come from the
                // query's ORDER BY.
                _result.add(_item);
            }
            return java.util.Collections.unmodifiableList(_result);
        }
    }
}
