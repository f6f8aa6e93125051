/*
 * Runs a finished UPL filter query and turns each row into a UplFilterModel, returning them in an
 * unmodifiable list that is empty when no rows match; the cursor is closed when the try block
 * ends, also on an exception.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.filtres;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class UplFilterDao_Impl extends UplFilterDao {
  @Override
  public List<UplFilterModel> getUplFilterList(String query) {
    // Rejects text still holding a placeholder (a colon, a letter, one or more word characters,
    // then a colon, such as :ol_id:), so a missed replacement fails here and never reaches the
    // database.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    try (Cursor _cursor = MainDbProvider.query(query)) {
      final List<UplFilterModel> _result = new ArrayList<UplFilterModel>();
      final String[] columns = _cursor.getColumnNames();
      final int _cursorIndexOfFilterIntId = MainDbProvider.getColumnIndex(columns, "FilterIntId");
      final int _cursorIndexOfFilterValue = MainDbProvider.getColumnIndex(columns, "FilterValue");
      final int _cursorIndexOfChecked = MainDbProvider.getColumnIndex(columns, "Checked");
      final int _cursorIndexOfEnabled = MainDbProvider.getColumnIndex(columns, "Enabled");
      while(_cursor.moveToNext()) {
        final UplFilterModel _item;
        _item = new UplFilterModel();
        _item.mFilterId = _cursor.getInt(_cursorIndexOfFilterIntId);
        if (_cursor.isNull(_cursorIndexOfFilterValue)) {
          _item.mFilterName = null;
        } else {
          _item.mFilterName = _cursor.getString(_cursorIndexOfFilterValue);
        }
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfChecked);
        // Checked and Enabled are SQL truth values; any nonzero number becomes true.
        _item.mChecked = _tmp != 0;
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfEnabled);
        _item.mEnable = _tmp_1 != 0;
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    }
  }
}
