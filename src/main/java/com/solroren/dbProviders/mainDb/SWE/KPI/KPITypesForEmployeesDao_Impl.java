/*
 * Runs the KPI type list query without parameters and maps each row's id, name and flag into a
 * KPITypesForEmployeesModel. It returns an unmodifiable list, and try-with-resources closes the
 * cursor.
 */
package com.solroren.dbProviders.mainDb.SWE.KPI;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
final class KPITypesForEmployeesDao_Impl extends KPITypesForEmployeesDao {

    @Override
    public List<KPITypesForEmployeesModel> getKPITypesForEmployeesList() {
        // Only the first three columns reach the cursor. Priority, SortOrderType, SortOrderWidget
        // and KPISettingsName exist in the inner select only for the outer ORDER BY, and because
        // they are not grouped, SQLite fills them from one row of each group.
        final String sql = "SELECT KPIType_id, KPITypeName, UseKPIType FROM (SELECT ifnull(kte.KPIType_id, -kse.KPISettingsId) KPIType_id, ifnull(min(kte.KPITypeName), '-') KPITypeName, ifnull(kte.UseKPIType, 0) UseKPIType, kse.KPISettingsName KPISettingsName, (CASE WHEN kte.KPIType_id IS NULL THEN 0 ELSE 1 END) Priority, ifnull(kte.SortOrder, 0) SortOrderType, ksemp.SortOrder SortOrderWidget FROM tblKPISettingsForEmployees kse INNER JOIN tblKPISettingsForEmployeesMMUProfiles ksemp ON kse.KPISettingsId=ksemp.KPISettingsId LEFT JOIN tblKPITypesForEmployees kte ON kse.KPIType_id=kte.KPIType_id GROUP BY ifnull(kte.KPIType_id, -kse.KPISettingsId) )ORDER BY Priority, SortOrderType, SortOrderWidget, KPISettingsName ";
        try (Cursor _cursor = MainDbProvider.query(sql)) {
            final List<KPITypesForEmployeesModel> _result = new ArrayList<KPITypesForEmployeesModel>();
            final String[] _columnNames = _cursor.getColumnNames();
            final int _cursorIndexOfKPITypeId = MainDbProvider.getColumnIndex(_columnNames, "KPIType_id");
            final int _cursorIndexOfKPITypeName = MainDbProvider.getColumnIndex(_columnNames, "KPITypeName");
            final int _cursorIndexOfUseKPIType = MainDbProvider.getColumnIndex(_columnNames, "UseKPIType");
            while (_cursor.moveToNext()) {
                final KPITypesForEmployeesModel _item;
                _item = new KPITypesForEmployeesModel();
                final int _tmpKPITypeId;
                // A negative id marks a setting without a type, as built by ifnull in the query.
                _tmpKPITypeId = _cursor.getInt(_cursorIndexOfKPITypeId);
                _item.KPITypeId = _tmpKPITypeId;
                final String _tmpKPITypeName;
                if (_cursor.isNull(_cursorIndexOfKPITypeName)) {
                    _tmpKPITypeName = null;
                } else {
                    _tmpKPITypeName = _cursor.getString(_cursorIndexOfKPITypeName);
                }
                _item.KPITypeName = _tmpKPITypeName;
                final boolean _tmpUseKPIType;
                // The query turns a NULL UseKPIType into 0, so this nonzero test always reads a
                // number.
                _tmpUseKPIType = _cursor.getLong(_cursorIndexOfUseKPIType) != 0;
                _item.useKPIType = _tmpUseKPIType;
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }
}
