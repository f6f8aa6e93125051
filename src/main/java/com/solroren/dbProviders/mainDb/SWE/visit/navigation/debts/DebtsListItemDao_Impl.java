/*
 * Runs a caller-supplied SQL string through MainDbProvider and turns each row into a
 * DebtListItemModel, after rejecting any query with a leftover :name: placeholder. The cursor is
 * closed on exit, and a read-only list is returned.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DebtsListItemDao_Impl extends DebtsListItemDao {
  @Override
  public List<DebtListItemModel> getDebtsItemList(final String query) {
    // Reject queries that still contain unreplaced :placeholder: markers
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      // A marker such as :olId: triggers this; the check runs before the cursor is opened, so
      // nothing needs closing.
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    try (Cursor c = com.solroren.dbProviders.MainDbProvider.query(query)) {
      final List<DebtListItemModel> result = new ArrayList<>();
      String[] columnNames = c.getColumnNames();
      int _colDebtListItemModelMOLId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "OL_Id");
      int _colDebtListItemModelMPCompId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "PComp_Id");
      int _colDebtListItemModelMName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "Name");
      int _colDebtListItemModelMAddress = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "Address");
      int _colDebtListItemModelMDebt = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "Debt");
      while (c.moveToNext()) {
        final DebtListItemModel _item;
        _item = new DebtListItemModel();
        // OL_Id goes straight into a primitive long with no null branch, unlike the four text
        // columns that follow.
        _item.mOL_Id = c.getLong(_colDebtListItemModelMOLId);
        final String _tmpMPComp_Id;
        // A NULL text column stays Java null rather than being read through getString.
        if (c.isNull(_colDebtListItemModelMPCompId)) {
          _tmpMPComp_Id = null;
        } else {
          _tmpMPComp_Id = c.getString(_colDebtListItemModelMPCompId);
        }
        _item.mPComp_Id = _tmpMPComp_Id;
        final String _tmpMName;
        if (c.isNull(_colDebtListItemModelMName)) {
          _tmpMName = null;
        } else {
          _tmpMName = c.getString(_colDebtListItemModelMName);
        }
        _item.mName = _tmpMName;
        final String _tmpMAddress;
        if (c.isNull(_colDebtListItemModelMAddress)) {
          _tmpMAddress = null;
        } else {
          _tmpMAddress = c.getString(_colDebtListItemModelMAddress);
        }
        _item.mAddress = _tmpMAddress;
        final String _tmpMDebt;
        if (c.isNull(_colDebtListItemModelMDebt)) {
          _tmpMDebt = null;
        } else {
          _tmpMDebt = c.getString(_colDebtListItemModelMDebt);
        }
        _item.mDebt = _tmpMDebt;
        result.add(_item);
      }
      // An empty result gives an empty read-only list rather than null.
      return Collections.unmodifiableList(result);
    }
  }
}
