/*
 * Runs a caller-built SQL string and maps each row to a ReportListModel, first refusing any query
 * that still holds a colon-wrapped placeholder.
 */
package com.solroren.dbProviders.mainDb.reports;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ReportsDao_Impl extends ReportsDao {

    @Override
    public List<ReportListModel> getReportListModels(String query) {
        // Verify replacement conditions
        {
            // The whole query must match, so a name like ":regionId:" anywhere triggers the
            // exception. ":a:" passes because at least two word characters must follow the colon,
            // and ":1x:" passes because the first of them must be a letter.
            Pattern replaceValuePattern = Pattern.compile(".*:[A-Za-z]\\w+:.*");
            Matcher replaceValueMatcher = replaceValuePattern.matcher(query);
            if (replaceValueMatcher.matches()) {
                throw new IllegalArgumentException("There is an unmet replacement condition");
            }
        }
        // Rows are mapped by column name, so the caller's query supplies HReport_Id, ReportName,
        // IsWebPage and Url.
        try (Cursor _cursor = MainDbProvider.query(query)) {
            final List<ReportListModel> _result = new ArrayList<ReportListModel>();
            final String[] columnNames = _cursor.getColumnNames();
            final int _cursorReportIdIndex = MainDbProvider.getColumnIndex(columnNames, "HReport_Id");
            final int _cursorReportNameIndex = MainDbProvider.getColumnIndex(columnNames, "ReportName");
            final int _cursorIsWebPageIndex = MainDbProvider.getColumnIndex(columnNames, "IsWebPage");
            final int _cursorUrlIndex = MainDbProvider.getColumnIndex(columnNames, "Url");
            while (_cursor.moveToNext()) {
                final ReportListModel _item = new ReportListModel();
                _item.reportId = _cursor.getInt(_cursorReportIdIndex);
                _item.reportName = _cursor.isNull(_cursorReportNameIndex) ? null : _cursor.getString(_cursorReportNameIndex);
                // Any nonzero IsWebPage value becomes true; 0 becomes false.
                _item.isWebPage = _cursor.getLong(_cursorIsWebPageIndex) != 0;
                _item.url = _cursor.isNull(_cursorUrlIndex) ? null : _cursor.getString(_cursorUrlIndex);
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }
}
