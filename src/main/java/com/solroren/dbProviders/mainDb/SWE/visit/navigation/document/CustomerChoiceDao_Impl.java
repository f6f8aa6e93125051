/*
 * Runs a caller-supplied SQL string and copies every row into CustomerChoiceModel objects before
 * returning. The cursor is opened and closed inside the one call, so the caller gets a finished
 * list and no open resources.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class CustomerChoiceDao_Impl extends CustomerChoiceDao {

  @Override
  public List<CustomerChoiceModel> getCustomerChoiceList(String queryTransform) {
    // Refuses SQL that still holds a placeholder between colons: a letter and at least one more
    // word character. For example, "WHERE x = :Id:" throws, while ":a:" is too short to match and
    // passes.
    if (queryTransform.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // Try-with-resources closes the cursor on return and also when a read throws.
    try(Cursor cursor = MainDbProvider.query(queryTransform)) {
      final List<CustomerChoiceModel> _result = new ArrayList<CustomerChoiceModel>();
      final String[] _listCol = cursor.getColumnNames();
      // Column positions are looked up once by name, not once per row.
      final int _idx_mId = MainDbProvider.getColumnIndex(_listCol, "ID");
      final int _idx_mName = MainDbProvider.getColumnIndex(_listCol, "Name");
      while(cursor.moveToNext()) {
        final CustomerChoiceModel _item;
        _item = new CustomerChoiceModel();
        _item.mId = cursor.getLong(_idx_mId);
        _item.mName = cursor.isNull(_idx_mName) ? null : cursor.getString(_idx_mName);
        _result.add(_item);
      }
      // An empty result gives an empty list, and callers cannot add to or remove from it.
      return Collections.unmodifiableList(_result);
    }
  }
}
