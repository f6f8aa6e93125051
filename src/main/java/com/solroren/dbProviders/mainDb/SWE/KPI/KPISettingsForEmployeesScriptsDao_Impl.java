/*
 * Fetches the script rows for one KPI setting id, bound as ?1, and maps each into a
 * KPISettingsForEmployeesScriptsModel in PartId order. It returns an unmodifiable list that is
 * empty when the setting has no scripts, and try-with-resources closes the cursor.
 */
package com.solroren.dbProviders.mainDb.SWE.KPI;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
final class KPISettingsForEmployeesScriptsDao_Impl extends KPISettingsForEmployeesScriptsDao {

    @Override
    public List<KPISettingsForEmployeesScriptsModel> getKPISettingsForEmployeesScriptsList(
            final int KPISettingsId) {
        final String sql = "SELECT kses.ScriptMdb, kses.UseTemp FROM tblKPISettingsForEmployeesScripts kses WHERE kses.KPISettingsId=?1 ORDER BY kses.PartId ";
        try (final Cursor _cursor = MainDbProvider.query(sql, KPISettingsId)) {
            final List<KPISettingsForEmployeesScriptsModel> _result = new ArrayList<KPISettingsForEmployeesScriptsModel>();
            final String[] _columnNames = _cursor.getColumnNames();
            final int _cursorIndexOfScriptMdb = MainDbProvider.getColumnIndex(_columnNames, "ScriptMdb");
            final int _cursorIndexOfUseTemp = MainDbProvider.getColumnIndex(_columnNames, "UseTemp");
            while (_cursor.moveToNext()) {
                final KPISettingsForEmployeesScriptsModel _item;
                _item = new KPISettingsForEmployeesScriptsModel();
                final String _tmpScriptMdb;
                // A NULL script text stays null in the model rather than becoming an empty string.
                if (_cursor.isNull(_cursorIndexOfScriptMdb)) {
                    _tmpScriptMdb = null;
                } else {
                    _tmpScriptMdb = _cursor.getString(_cursorIndexOfScriptMdb);
                }
                _item.scriptMdb = _tmpScriptMdb;
                final boolean _tmpUseTemp;
                // UseTemp is read as a number and any nonzero value becomes true, so 1 and 2 both
                // give true and 0 gives false.
                _tmpUseTemp = _cursor.getLong(_cursorIndexOfUseTemp) != 0;
                _item.useTemp = _tmpUseTemp;
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        }
    }
}
