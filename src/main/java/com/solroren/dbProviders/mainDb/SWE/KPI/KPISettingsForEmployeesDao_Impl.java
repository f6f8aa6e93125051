/*
 * Runs the KPI settings query through MainDbProvider with the type id bound as ?1 and maps each
 * cursor row into a KPISettingsForEmployeesModel. Column positions are looked up by name once
 * before the loop, then each row reads its integers directly and its text and blob columns with
 * null checks. The cursor is closed by try-with-resources, and the caller gets an unmodifiable
 * list.
 */
package com.solroren.dbProviders.mainDb.SWE.KPI;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
final class KPISettingsForEmployeesDao_Impl extends KPISettingsForEmployeesDao {

    @Override
    public List<KPISettingsForEmployeesModel> getKPISettingsForEmployeesList(final int KPITypeId) {
        // Both ?1 markers refer to the same first argument, so one int serves both tests: with
        // KPITypeId -12, setting 12 matches if its KPIType_id is null, and so does any setting
        // whose KPIType_id is -12.
        final String sql = "SELECT kse.KPISettingsId, kse.KPISettingsName, w2w.WidgetTypeId, ksewt.Pictogram, ifnull(kse.HReport_ID, -1) HReport_ID, kse.Activity FROM tblKPISettingsForEmployees kse, tblWidgetTypes wt, tblKPISettingsForEmployeesWidgetTypes ksewt, tblKPISettingsForEmployeesMMUProfiles ksemp CROSS JOIN (SELECT 1 WidgetTypeId, 'SingleValue' WidgetTypeName UNION ALL VALUES (2,'CircleText'),(3,'CirclePercent'),(4,'Line'),(5,'Text'),(6,'BarTrend'),(7,'BarStatuses'),(8,'CircleGeneric')) w2w WHERE ((kse.KPIType_id IS NULL AND -kse.KPISettingsId=?1) OR kse.KPIType_id=?1) AND ksewt.WidgetTypeId=wt.WidgetTypeId AND wt.WidgetTypeName=w2w.WidgetTypeName AND kse.KPISettingsForEmployeesWidgetTypesId=ksewt.KPISettingsForEmployeesWidgetTypesId AND kse.KPISettingsId=ksemp.KPISettingsId ORDER BY ksemp.SortOrder, kse.KPISettingsName ";
        // Try-with-resources closes the cursor on return and also when mapping throws.
        try (Cursor _cursor = MainDbProvider.query(sql, KPITypeId)) {
            final List<KPISettingsForEmployeesModel> _result = new ArrayList<KPISettingsForEmployeesModel>();
            final String[] _columnNames = _cursor.getColumnNames();
            // Indexes are resolved once from the column names instead of once per row.
            final int _cursorIndexOfKPISettingsId = MainDbProvider.getColumnIndex(_columnNames, "KPISettingsId");
            final int _cursorIndexOfKPISettingsName = MainDbProvider.getColumnIndex(_columnNames, "KPISettingsName");
            final int _cursorIndexOfWidgetTypeId = MainDbProvider.getColumnIndex(_columnNames, "WidgetTypeId");
            final int _cursorIndexOfPictogram = MainDbProvider.getColumnIndex(_columnNames, "Pictogram");
            final int _cursorIndexOfHReportID = MainDbProvider.getColumnIndex(_columnNames, "HReport_ID");
            final int _cursorIndexOfActivityName = MainDbProvider.getColumnIndex(_columnNames, "Activity");
            // moveToNext starts before the first row and returns false at once on an empty result,
            // which yields an empty list.
            while (_cursor.moveToNext()) {
                final KPISettingsForEmployeesModel _item;
                _item = new KPISettingsForEmployeesModel();
                final int _tmpKPISettingsId;
                _tmpKPISettingsId = _cursor.getInt(_cursorIndexOfKPISettingsId);
                _item.KPISettingsId = _tmpKPISettingsId;
                final String _tmpKPISettingsName;
                if (_cursor.isNull(_cursorIndexOfKPISettingsName)) {
                    _tmpKPISettingsName = null;
                } else {
                    _tmpKPISettingsName = _cursor.getString(_cursorIndexOfKPISettingsName);
                }
                _item.KPISettingsName = _tmpKPISettingsName;
                final int _tmpWidgetTypeId;
                _tmpWidgetTypeId = _cursor.getInt(_cursorIndexOfWidgetTypeId);
                _item.widgetTypeId = _tmpWidgetTypeId;
                final byte[] _tmpPictogram;
                if (_cursor.isNull(_cursorIndexOfPictogram)) {
                    _tmpPictogram = null;
                } else {
                    // A NULL pictogram stays null in the model rather than becoming an empty
                    // array.
                    _tmpPictogram = _cursor.getBlob(_cursorIndexOfPictogram);
                }
                _item.pictogram = _tmpPictogram;
                final int _tmpHReportID;
                // HReport_ID needs no null check because the query maps NULL to -1 with ifnull, so
                // -1 here means the setting has no report id.
                _tmpHReportID = _cursor.getInt(_cursorIndexOfHReportID);
                _item.HReportID = _tmpHReportID;
                final String _tmpActivityName;
                if (_cursor.isNull(_cursorIndexOfActivityName)) {
                    _tmpActivityName = null;
                } else {
                    _tmpActivityName = _cursor.getString(_cursorIndexOfActivityName);
                }
                _item.activityName = _tmpActivityName;
                _result.add(_item);
            }
            // The list cannot be modified by callers; add or set throws
            // UnsupportedOperationException.
            return Collections.unmodifiableList(_result);
        }
    }
}
