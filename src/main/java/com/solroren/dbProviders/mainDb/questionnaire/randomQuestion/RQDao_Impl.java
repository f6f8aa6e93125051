/*
 * Runs the mismatch query against the main database through MainDbProvider and copies each result
 * row into an RQModel. Column positions are resolved once by alias, then the cursor is walked
 * forward and the list is handed back read-only.
 */
package com.solroren.dbProviders.mainDb.questionnaire.randomQuestion;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class RQDao_Impl extends RQDao {


    @Override
    public List<RQModel> getRQList() {
        // Same SQL text as RQDao.GET_FINAL_LIST, but held as a separate literal, so editing one
        // string leaves the other unchanged; see that constant for how rows are filtered and
        // ordered.
        final String _sql = "SELECT 1 type, s.Section_Id sectionId, s.Name sectionName, s.SortOrder, i.Item_Id itemId, i.DisplayValue itemName, i.SortOrder sortOrder FROM tmpResponsesSingleD tmp INNER JOIN tblDocumentItems i ON i.Item_Id = tmp.Item_Id INNER JOIN tblDocumentSections s ON s.Section_Id = i.Section_Id WHERE 0 = (SELECT CASE WHEN i.TargetValue ISNULL THEN 1 WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 4 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 4, 2)|| '.' || substr(i.TargetValue, 1, 2)|| '.' || substr(i.TargetValue, 7, 4) THEN 1 WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 5 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 1, 2) || ':' || substr(i.TargetValue, 4, 2) THEN 1 WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 6 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 4, 2)|| '.' || substr(i.TargetValue, 1, 2)|| '.' || substr(i.TargetValue, 7, 4) || ' ' || substr(i.TargetValue, 12, 5) THEN 1 WHEN i.ControlType != 2 AND lower(substr(tmp.ResponseValue, 3))= lower(i.TargetValue) THEN 1 ELSE 0 END) AND tmp.Selected = 1 AND tmp.Deleted = 0 AND s.RandomQuestionsNumber > 0 UNION SELECT 0, s.Section_Id, s.Name, s.SortOrder, '', '', i.SortOrder FROM tmpResponsesSingleD tmp INNER JOIN tblDocumentItems i ON i.Item_Id = tmp.Item_Id INNER JOIN tblDocumentSections s ON s.Section_Id = i.Section_Id WHERE 0 = (SELECT CASE WHEN i.TargetValue ISNULL THEN 1 WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 4 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 4, 2)|| '.' || substr(i.TargetValue, 1, 2)|| '.' || substr(i.TargetValue, 7, 4) THEN 1 WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 5 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 1, 2) || ':' || substr(i.TargetValue, 4, 2) THEN 1 WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 6 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 4, 2)|| '.' || substr(i.TargetValue, 1, 2)|| '.' || substr(i.TargetValue, 7, 4) || ' ' || substr(i.TargetValue, 12, 5) THEN 1 WHEN i.ControlType != 2 AND lower(substr(tmp.ResponseValue, 3))= lower(i.TargetValue) THEN 1 ELSE 0 END) AND tmp.Selected = 1 AND tmp.Deleted = 0 AND s.RandomQuestionsNumber > 0 GROUP BY s.Section_Id ORDER BY s.SortOrder, type, sortOrder ";

        // try-with-resources closes the cursor on return and also when mapping a row throws.
        try (Cursor _cursor = MainDbProvider.query(_sql)) {
            final List<RQModel> _result = new ArrayList<>(); //NOSONAR
            // Column aliases come from the first SELECT of the UNION, so header rows and item rows
            // share the same names; the two SortOrder columns are selected for ordering and are
            // not read here.
            final String[] columnNames = _cursor.getColumnNames();
            final int _cursorTypeIndex = MainDbProvider.getColumnIndex(columnNames, "type");
            final int _cursorSectionIdIndex = MainDbProvider.getColumnIndex(columnNames, "sectionId");
            final int _cursorSectionNameIndex = MainDbProvider.getColumnIndex(columnNames, "sectionName");
            final int _cursorItemIdIndex = MainDbProvider.getColumnIndex(columnNames, "itemId");
            final int _cursorItemNameIndex = MainDbProvider.getColumnIndex(columnNames, "itemName");
            while (_cursor.moveToNext()) {
                final RQModel _item = new RQModel();
                // Type is 0 for a section header row and 1 for an item row.
                _item.type = _cursor.getInt(_cursorTypeIndex);
                // getString yields the text form even when Section_Id is stored as a number.
                _item.sectionId = _cursor.isNull(_cursorSectionIdIndex) ? null : _cursor.getString(_cursorSectionIdIndex);
                _item.sectionName = _cursor.isNull(_cursorSectionNameIndex) ? null : _cursor.getString(_cursorSectionNameIndex);
                // Header rows select empty literals for the item columns, so isNull is false there
                // and itemId and itemName come back empty rather than null.
                _item.itemId = _cursor.isNull(_cursorItemIdIndex) ? null : _cursor.getString(_cursorItemIdIndex);
                _item.itemName = _cursor.isNull(_cursorItemNameIndex) ? null : _cursor.getString(_cursorItemNameIndex);
                _result.add(_item);
            }
            // An empty result yields an empty list, not null; the wrapper makes add or remove
            // throw UnsupportedOperationException.
            return Collections.unmodifiableList(_result);
        }
    }
}
