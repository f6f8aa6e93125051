/*
 * Runs a ready SQL string against the main database and turns each result row into an
 * InvestmentModel, in cursor order. The query is first checked for leftover ':name:' placeholders,
 * then column positions are looked up once by name before the rows are walked.
 */
package com.solroren.dbProviders.mainDb.supervisor.investment;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

@SuppressWarnings("all")
final class InvestmentDao_Impl extends InvestmentDao {
  @Override
  public List<InvestmentModel> getInvestmentModels(String query) {
    // Needs a colon, a letter, one or more word characters and a colon: ':id:' anywhere makes the
    // call throw, ':a:' does not.
    final Pattern unmetReplacementPattern = Pattern.compile(".*:[A-Za-z]\\w+:.*");
    if (unmetReplacementPattern.matcher(query).matches()) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }

    // try-with-resources closes the cursor on the return and on any exception from a getter.
    try (Cursor _result = MainDbProvider.query(query)) {
      final List<InvestmentModel> _resultList = new ArrayList<InvestmentModel>();
      final String[] columnNames = _result.getColumnNames();
      final int _cursorIndexOfMInvestmentId = MainDbProvider.getColumnIndex(columnNames, "InvestmentId");
      final int _cursorIndexOfMName = MainDbProvider.getColumnIndex(columnNames, "Name");
      final int _cursorIndexOfMPrice = MainDbProvider.getColumnIndex(columnNames, "Price");
      final int _cursorIndexOfMOty = MainDbProvider.getColumnIndex(columnNames, "InvestmentQty");
      while (_result.moveToNext()) {
        final com.solroren.dbProviders.mainDb.supervisor.investment.InvestmentModel _item = new com.solroren.dbProviders.mainDb.supervisor.investment.InvestmentModel();
        final String _tmpMInvestmentId;
        if (_result.isNull(_cursorIndexOfMInvestmentId)) {
          _tmpMInvestmentId = null;
        } else {
          _tmpMInvestmentId = _result.getString(_cursorIndexOfMInvestmentId);
        }
        // The InvestmentId column is stored in mGuid.
        _item.mGuid = _tmpMInvestmentId;
        final String _tmpMName;
        if (_result.isNull(_cursorIndexOfMName)) {
          _tmpMName = null;
        } else {
          _tmpMName = _result.getString(_cursorIndexOfMName);
        }
        _item.mName = _tmpMName;
        // Price and quantity are read with no null check, unlike the two text columns.
        _item.mPrice = _result.getDouble(_cursorIndexOfMPrice);
        _item.mOty = _result.getInt(_cursorIndexOfMOty);
        _resultList.add(_item);
      }
      // Read-only view; an empty result gives an empty list, never null.
      return Collections.unmodifiableList(_resultList);
    }
  }
}
