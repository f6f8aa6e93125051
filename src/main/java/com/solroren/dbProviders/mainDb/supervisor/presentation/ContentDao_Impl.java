/*
 * Turns a finished SQL string into a list of model objects for each of the four ContentDao
 * methods. Each method first rejects a query that still holds a :name: placeholder. It then runs
 * the query through MainDbProvider.query inside try-with-resources, so the cursor is closed on
 * return or exception. Column positions are looked up once before the row loop, and every row
 * becomes one new model: nullable text columns are null-checked, and integer flags become
 * booleans. The class keeps no fields, so calls share no state and each returns its own
 * unmodifiable list.
 */
package com.solroren.dbProviders.mainDb.supervisor.presentation;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Final and package-private, so outside code reaches it only through ContentDao.get(); its methods
 * are independent and may be called in any order.
 */
final class ContentDao_Impl extends ContentDao
{

    /**
     * Reads the nine columns that ContentModel holds; rows come back in the order the query's SQL
     * gives, with no sorting or filtering here.
     */
    @Override
    public List<ContentModel> getContentModels(String query)
    {
        // Reject queries that still contain unreplaced :placeholder: tokens
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
        {
            // The pattern needs a colon, a letter, at least one more word character and a closing
            // colon, so "WHERE ID = :outletId:" throws here while a one-letter ":x:" does not
            // match; a null query fails earlier with a NullPointerException from matches.
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        // MainDbProvider.query runs the SQL; the try-with-resources block closes the cursor
        // whether the loop finishes or a read throws, so no caller ever holds it.
        try (Cursor _cursor = MainDbProvider.query(query))
        {
            // Rows are collected in cursor order into a plain ArrayList, which is wrapped only at
            // the end.
            final List<ContentModel> _result = new ArrayList<ContentModel>();
            // The column-name array is fetched once and every index below is computed from it
            // before the loop, not once per row; the names passed must match the query's column
            // names or aliases.
            String[] _cursorIndexOfColumns = _cursor.getColumnNames();
            final int _cursorIndexOfContentFileId = MainDbProvider.getColumnIndex(_cursorIndexOfColumns,"ContentFileID");
            final int _cursorIndexOfInfo = MainDbProvider.getColumnIndex(_cursorIndexOfColumns,"Info");
            final int _cursorIndexOfContentFileName = MainDbProvider.getColumnIndex(_cursorIndexOfColumns,"ContentFileName");
            final int _cursorIndexOfContentFileUniqueName = MainDbProvider.getColumnIndex(_cursorIndexOfColumns,"ContentFileUniqueName");
            final int _cursorIndexOfLocalPath = MainDbProvider.getColumnIndex(_cursorIndexOfColumns,"LocalPath");
            final int _cursorIndexOfContentType = MainDbProvider.getColumnIndex(_cursorIndexOfColumns,"ContentType");
            final int _cursorIndexOfRowType = MainDbProvider.getColumnIndex(_cursorIndexOfColumns,"RowType");
            final int _cursorIndexOfIsViewed = MainDbProvider.getColumnIndex(_cursorIndexOfColumns,"IsViewed");
            final int _cursorIndexOfReadyToUse = MainDbProvider.getColumnIndex(_cursorIndexOfColumns,"ReadyToUse");
            // A cursor starts before its first row, so moveToNext reaches every row, and an empty
            // result skips the loop and returns an empty list.
            while(_cursor.moveToNext())
            {
                final ContentModel _item;
                _item = new ContentModel();
                // Each text column is checked with isNull first so that SQL NULL becomes a Java
                // null; the same pattern repeats for every string field below.
                if (_cursor.isNull(_cursorIndexOfContentFileId))
                {
                    _item.contentFileId = null;
                }
                else
                {
                    _item.contentFileId = _cursor.getString(_cursorIndexOfContentFileId);
                }
                if (_cursor.isNull(_cursorIndexOfInfo))
                {
                    _item.info = null;
                }
                else
                {
                    _item.info = _cursor.getString(_cursorIndexOfInfo);
                }
                if (_cursor.isNull(_cursorIndexOfContentFileName))
                {
                    _item.contentFileName = null;
                }
                else
                {
                    _item.contentFileName = _cursor.getString(_cursorIndexOfContentFileName);
                }
                if (_cursor.isNull(_cursorIndexOfContentFileUniqueName))
                {
                    _item.contentFileUniqueName = null;
                }
                else
                {
                    _item.contentFileUniqueName = _cursor.getString(_cursorIndexOfContentFileUniqueName);
                }
                if (_cursor.isNull(_cursorIndexOfLocalPath))
                {
                    _item.localPath = null;
                }
                else
                {
                    _item.localPath = _cursor.getString(_cursorIndexOfLocalPath);
                }
                if (_cursor.isNull(_cursorIndexOfContentType))
                {
                    _item.contentType = null;
                }
                else
                {
                    _item.contentType = _cursor.getString(_cursorIndexOfContentType);
                }
                // rowType, isViewed and readyToUse are primitives read with no isNull check, so a
                // NULL in those columns becomes whatever the cursor returns for null.
                _item.rowType = _cursor.getInt(_cursorIndexOfRowType);
                final long _tmp;
                // Any non-zero value means true: for example 1 or -1 give true and 0 gives false.
                _tmp = _cursor.getLong(_cursorIndexOfIsViewed);
                _item.isViewed = _tmp != 0;
                final long _tmp_1;
                _tmp_1 = _cursor.getLong(_cursorIndexOfReadyToUse);
                _item.readyToUse = _tmp_1 != 0;
                _result.add(_item);
            }
            // The list is wrapped as unmodifiable, so a caller's add or remove throws
            // UnsupportedOperationException; the model objects inside remain mutable.
            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Follows the same steps as getContentModels, with two more text columns, ContentID and
     * DownloadDate, to fill the eleven fields of AllContentModel.
     */
    @Override
    public List<AllContentModel> getAllContentModels(String query)
    {
        // Reject queries that still contain unreplaced :placeholder: tokens
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
        {
            // Same placeholder rule as above: any :name: token of two or more characters left in
            // the SQL stops the call before the database is queried.
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        try (Cursor _cursor = MainDbProvider.query(query))
        {
            final List<AllContentModel> _result = new ArrayList<AllContentModel>();
            String[] _cursorIndexOfColumns = _cursor.getColumnNames();
            final int _cursorIndexOfContentFileId = MainDbProvider.getColumnIndex(_cursorIndexOfColumns,"ContentFileID");
            final int _cursorIndexOfContentId = MainDbProvider.getColumnIndex(_cursorIndexOfColumns,"ContentID");
            final int _cursorIndexOfInfo = MainDbProvider.getColumnIndex(_cursorIndexOfColumns,"Info");
            final int _cursorIndexOfContentFileName = MainDbProvider.getColumnIndex(_cursorIndexOfColumns,"ContentFileName");
            final int _cursorIndexOfContentFileUniqueName = MainDbProvider.getColumnIndex(_cursorIndexOfColumns,"ContentFileUniqueName");
            final int _cursorIndexOfLocalPath = MainDbProvider.getColumnIndex(_cursorIndexOfColumns,"LocalPath");
            final int _cursorIndexOfContentType = MainDbProvider.getColumnIndex(_cursorIndexOfColumns,"ContentType");
            final int _cursorIndexOfDownloadDate = MainDbProvider.getColumnIndex(_cursorIndexOfColumns,"DownloadDate");
            final int _cursorIndexOfRowType = MainDbProvider.getColumnIndex(_cursorIndexOfColumns,"RowType");
            final int _cursorIndexOfIsViewed = MainDbProvider.getColumnIndex(_cursorIndexOfColumns,"IsViewed");
            final int _cursorIndexOfReadyToUse = MainDbProvider.getColumnIndex(_cursorIndexOfColumns,"ReadyToUse");
            while(_cursor.moveToNext())
            {
                final AllContentModel _item;
                _item = new AllContentModel();
                if (_cursor.isNull(_cursorIndexOfContentFileId))
                {
                    _item.contentFileId = null;
                }
                else
                {
                    _item.contentFileId = _cursor.getString(_cursorIndexOfContentFileId);
                }
                if (_cursor.isNull(_cursorIndexOfContentId))
                {
                    _item.contentId = null;
                }
                else
                {
                    _item.contentId = _cursor.getString(_cursorIndexOfContentId);
                }
                if (_cursor.isNull(_cursorIndexOfInfo))
                {
                    _item.info = null;
                }
                else
                {
                    _item.info = _cursor.getString(_cursorIndexOfInfo);
                }
                if (_cursor.isNull(_cursorIndexOfContentFileName))
                {
                    _item.contentFileName = null;
                }
                else
                {
                    _item.contentFileName = _cursor.getString(_cursorIndexOfContentFileName);
                }
                if (_cursor.isNull(_cursorIndexOfContentFileUniqueName))
                {
                    _item.contentFileUniqueName = null;
                }
                else
                {
                    _item.contentFileUniqueName = _cursor.getString(_cursorIndexOfContentFileUniqueName);
                }
                if (_cursor.isNull(_cursorIndexOfLocalPath))
                {
                    _item.localPath = null;
                }
                else
                {
                    _item.localPath = _cursor.getString(_cursorIndexOfLocalPath);
                }
                if (_cursor.isNull(_cursorIndexOfContentType))
                {
                    _item.contentType = null;
                }
                else
                {
                    _item.contentType = _cursor.getString(_cursorIndexOfContentType);
                }
                // DownloadDate is kept as the raw string from the cursor; no date parsing or
                // formatting happens here.
                if (_cursor.isNull(_cursorIndexOfDownloadDate))
                {
                    _item.downloadDate = null;
                }
                else
                {
                    _item.downloadDate = _cursor.getString(_cursorIndexOfDownloadDate);
                }
                // As in getContentModels, the three integer-based fields skip the null check.
                _item.rowType = _cursor.getInt(_cursorIndexOfRowType);
                final long _tmp;
                _tmp = _cursor.getLong(_cursorIndexOfIsViewed);
                _item.isViewed = _tmp != 0;
                final long _tmp_1;
                _tmp_1 = _cursor.getLong(_cursorIndexOfReadyToUse);
                // readyToUse follows the same non-zero rule as isViewed.
                _item.readyToUse = _tmp_1 != 0;
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Maps presentation rows to PresentationModel; only four columns are read, so any other
     * columns in the SELECT are ignored.
     */
    @Override
    public List<PresentationModel> getPresentationModels(String query)
    {
        // Reject queries that still contain unreplaced :placeholder: tokens
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
        {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        try (Cursor _cursor = MainDbProvider.query(query))
        {
            final List<PresentationModel> _result = new ArrayList<PresentationModel>();
            String[] _cursorIndexOfColumns = _cursor.getColumnNames();
            // PresentationId and PresentationName fill the fields id and name, so the SQL column
            // names differ from the Java field names.
            final int _cursorIndexOfId = MainDbProvider.getColumnIndex(_cursorIndexOfColumns,"PresentationId");
            final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_cursorIndexOfColumns,"PresentationName");
            final int _cursorIndexOfComment = MainDbProvider.getColumnIndex(_cursorIndexOfColumns,"Comment");
            final int _cursorIndexOfIsObligatory = MainDbProvider.getColumnIndex(_cursorIndexOfColumns,"IsObligatory");
            while(_cursor.moveToNext())
            {
                final PresentationModel _item;
                _item = new PresentationModel();
                if (_cursor.isNull(_cursorIndexOfId))
                {
                    _item.id = null;
                }
                else
                {
                    _item.id = _cursor.getString(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfName))
                {
                    _item.name = null;
                }
                else
                {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfComment))
                {
                    _item.comment = null;
                }
                else
                {
                    _item.comment = _cursor.getString(_cursorIndexOfComment);
                }
                // Any non-zero IsObligatory value gives true, with no isNull check before the
                // read.
                final long _tmp;
                _tmp = _cursor.getLong(_cursorIndexOfIsObligatory);
                _item.isObligatory = _tmp != 0;
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }

    /**
     * Maps rows with all twelve presentation columns into AllPresentationModel, mixing nullable
     * strings, a nullable Integer, and primitive ints and flags.
     */
    @Override
    public List<AllPresentationModel> getAllPresentationModels(String query)
    {
        // Reject queries that still contain unreplaced :placeholder: tokens
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
        {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        try (Cursor _cursor = MainDbProvider.query(query))
        {
            final List<AllPresentationModel> _result = new ArrayList<AllPresentationModel>();
            final String[] _cursorIndexOfColumns = _cursor.getColumnNames();
            final int _cursorIndexOfId = MainDbProvider.getColumnIndex(_cursorIndexOfColumns, "PresentationId");
            final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_cursorIndexOfColumns, "PresentationName");
            final int _cursorIndexOfComment = MainDbProvider.getColumnIndex(_cursorIndexOfColumns, "Comment");
            final int _cursorIndexOfStartDate = MainDbProvider.getColumnIndex(_cursorIndexOfColumns, "StartDate");
            final int _cursorIndexOfEndDate = MainDbProvider.getColumnIndex(_cursorIndexOfColumns, "EndDate");
            final int _cursorIndexOfCycle = MainDbProvider.getColumnIndex(_cursorIndexOfColumns, "Cycle");
            final int _cursorIndexOfIsObligatory = MainDbProvider.getColumnIndex(_cursorIndexOfColumns, "IsObligatory");
            final int _cursorIndexOfType = MainDbProvider.getColumnIndex(_cursorIndexOfColumns, "Type");
            final int _cursorIndexOfStatus = MainDbProvider.getColumnIndex(_cursorIndexOfColumns, "Status");
            final int _cursorIndexOfFilterValue = MainDbProvider.getColumnIndex(_cursorIndexOfColumns, "FilterValue");
            // The Dlm column fills dateDlm, another place where the SQL name and the field name
            // differ.
            final int _cursorIndexOfDlm = MainDbProvider.getColumnIndex(_cursorIndexOfColumns, "Dlm");
            final int _cursorIndexOfIsViewed = MainDbProvider.getColumnIndex(_cursorIndexOfColumns, "IsViewed");
            while (_cursor.moveToNext())
            {
                final AllPresentationModel _item;
                _item = new AllPresentationModel();
                // A fresh model is built for every row, so nothing carries over between rows; the
                // null checks below repeat for each text column.
                if (_cursor.isNull(_cursorIndexOfId))
                {
                    _item.id = null;
                }
                else
                {
                    _item.id = _cursor.getString(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfName))
                {
                    _item.name = null;
                }
                else
                {
                    _item.name = _cursor.getString(_cursorIndexOfName);
                }
                if (_cursor.isNull(_cursorIndexOfComment))
                {
                    _item.comment = null;
                }
                else
                {
                    _item.comment = _cursor.getString(_cursorIndexOfComment);
                }
                // StartDate and EndDate stay raw strings, and are null when the column is NULL.
                if (_cursor.isNull(_cursorIndexOfStartDate))
                {
                    _item.startDate = null;
                }
                else
                {
                    _item.startDate = _cursor.getString(_cursorIndexOfStartDate);
                }
                if (_cursor.isNull(_cursorIndexOfEndDate))
                {
                    _item.endDate = null;
                }
                else
                {
                    _item.endDate = _cursor.getString(_cursorIndexOfEndDate);
                }
                // cycle is a primitive int read without an isNull check, unlike type below.
                _item.cycle = _cursor.getInt(_cursorIndexOfCycle);
                final long _tmp;
                _tmp = _cursor.getLong(_cursorIndexOfIsObligatory);
                _item.isObligatory = _tmp != 0;
                // Type is the only numeric column checked for null first: a NULL stays null in the
                // Integer field, while 3 is boxed to Integer 3, so callers can tell a missing type
                // from 0.
                if (_cursor.isNull(_cursorIndexOfType))
                {
                    _item.type = null;
                }
                else
                {
                    _item.type = _cursor.getInt(_cursorIndexOfType);
                }
                // status, like cycle, is a plain int with no null check.
                _item.status = _cursor.getInt(_cursorIndexOfStatus);
                if (_cursor.isNull(_cursorIndexOfFilterValue))
                {
                    _item.filterValue = null;
                }
                else
                {
                    _item.filterValue = _cursor.getString(_cursorIndexOfFilterValue);
                }
                if (_cursor.isNull(_cursorIndexOfDlm))
                {
                    _item.dateDlm = null;
                }
                else
                {
                    _item.dateDlm = _cursor.getString(_cursorIndexOfDlm);
                }
                // Any non-zero IsViewed value gives true.
                final long _tmp2;
                _tmp2 = _cursor.getLong(_cursorIndexOfIsViewed);
                _item.isViewed = _tmp2 != 0;
                _result.add(_item);
            }
            // Returns a read-only list as the other three methods do; an empty cursor yields an
            // empty list, never null.
            return Collections.unmodifiableList(_result);
        }
    }
}
