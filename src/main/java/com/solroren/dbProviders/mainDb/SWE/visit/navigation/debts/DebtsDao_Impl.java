/*
 * Maps the rows of a caller-supplied SQL string, run through MainDbProvider, into DebtsModel
 * objects. It first refuses a query with a leftover :name: placeholder, then resolves each
 * column's position once, then walks the cursor, building one object per row. Every field except
 * the customer id is read as text, with SQL NULL kept as Java null; the customer id is a boxed
 * Integer for the same reason. The cursor is closed on exit, and the result is handed back as a
 * read-only list.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DebtsDao_Impl extends DebtsDao {
  @Override
  public List<DebtsModel> getDebtsList(final String query) {
    // Reject queries that still contain unreplaced :placeholder: markers
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      // For example, "where PComp_Id = :pComp:" throws, whereas a value like 'A:1' does not match
      // since a digit follows the colon; nothing is queried when this throws.
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // try-with-resources closes the cursor whether mapping finishes or throws partway.
    try (Cursor c = com.solroren.dbProviders.MainDbProvider.query(query)) {
      final List<DebtsModel> result = new ArrayList<>();
      String[] columnNames = c.getColumnNames();
      // Several Java names differ from their columns: Name fills outletName, Debt fills debtSum
      // and LastPayDate fills lastPaymentDate. Renaming an alias in the SQL therefore needs the
      // matching string changed here.
      int _colDebtsModelOutletName = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "Name");
      int _colDebtsModelAddress = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "Address");
      int _colDebtsModelDebtSum = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "Debt");
      int _colDebtsModelLastPaymentDate = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "LastPayDate");
      int _colDebtsModelDetails = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "Details");
      int _colDebtsModelDelay = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "Delay");
      int _colDebtsModelLimitDebt = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "LimitDebt");
      int _colDebtsModelLimitDelay = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "LimitDelay");
      int _colDebtsModelAverageAmount = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "AverageAmount");
      int _colDebtsModelPComp_Id = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "PComp_Id");
      int _colDebtsModelDebtOverdue = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "DebtOverdue");
      int _colDebtsModelDebtOverdueDelay = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "DebtOverdueDelay");
      int _colDebtsModelCust_Id = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "Cust_Id");
      int _colDebtsModelCust_Name = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "Cust_Name");
      // Each pass builds a fresh DebtsModel with no object reused across rows, and an empty result
      // returns an empty list.
      while (c.moveToNext()) {
        final DebtsModel _item;
        _item = new DebtsModel();
        final String _tmpOutletName;
        // The isNull check comes first, so SQL NULL reaches the model as Java null rather than
        // through getString.
        if (c.isNull(_colDebtsModelOutletName)) {
          _tmpOutletName = null;
        } else {
          _tmpOutletName = c.getString(_colDebtsModelOutletName);
        }
        _item.outletName = _tmpOutletName;
        final String _tmpAddress;
        if (c.isNull(_colDebtsModelAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = c.getString(_colDebtsModelAddress);
        }
        _item.address = _tmpAddress;
        final String _tmpDebtSum;
        if (c.isNull(_colDebtsModelDebtSum)) {
          _tmpDebtSum = null;
        } else {
          _tmpDebtSum = c.getString(_colDebtsModelDebtSum);
        }
        _item.debtSum = _tmpDebtSum;
        final String _tmpLastPaymentDate;
        if (c.isNull(_colDebtsModelLastPaymentDate)) {
          _tmpLastPaymentDate = null;
        } else {
          _tmpLastPaymentDate = c.getString(_colDebtsModelLastPaymentDate);
        }
        _item.lastPaymentDate = _tmpLastPaymentDate;
        final String _tmpDetails;
        if (c.isNull(_colDebtsModelDetails)) {
          _tmpDetails = null;
        } else {
          _tmpDetails = c.getString(_colDebtsModelDetails);
        }
        _item.details = _tmpDetails;
        // Delay, limits, average amount and overdue values are all taken as text via getString, so
        // the model holds them as strings rather than numbers.
        final String _tmpDelay;
        if (c.isNull(_colDebtsModelDelay)) {
          _tmpDelay = null;
        } else {
          _tmpDelay = c.getString(_colDebtsModelDelay);
        }
        _item.delay = _tmpDelay;
        final String _tmpLimitDebt;
        if (c.isNull(_colDebtsModelLimitDebt)) {
          _tmpLimitDebt = null;
        } else {
          _tmpLimitDebt = c.getString(_colDebtsModelLimitDebt);
        }
        _item.limitDebt = _tmpLimitDebt;
        final String _tmpLimitDelay;
        if (c.isNull(_colDebtsModelLimitDelay)) {
          _tmpLimitDelay = null;
        } else {
          _tmpLimitDelay = c.getString(_colDebtsModelLimitDelay);
        }
        _item.limitDelay = _tmpLimitDelay;
        final String _tmpAverageAmount;
        if (c.isNull(_colDebtsModelAverageAmount)) {
          _tmpAverageAmount = null;
        } else {
          _tmpAverageAmount = c.getString(_colDebtsModelAverageAmount);
        }
        _item.averageAmount = _tmpAverageAmount;
        final String _tmpPComp_Id;
        if (c.isNull(_colDebtsModelPComp_Id)) {
          _tmpPComp_Id = null;
        } else {
          _tmpPComp_Id = c.getString(_colDebtsModelPComp_Id);
        }
        _item.pComp_Id = _tmpPComp_Id;
        final String _tmpDebtOverdue;
        if (c.isNull(_colDebtsModelDebtOverdue)) {
          _tmpDebtOverdue = null;
        } else {
          _tmpDebtOverdue = c.getString(_colDebtsModelDebtOverdue);
        }
        _item.debtOverdue = _tmpDebtOverdue;
        final String _tmpDebtOverdueDelay;
        if (c.isNull(_colDebtsModelDebtOverdueDelay)) {
          _tmpDebtOverdueDelay = null;
        } else {
          _tmpDebtOverdueDelay = c.getString(_colDebtsModelDebtOverdueDelay);
        }
        _item.debtOverdueDelay = _tmpDebtOverdueDelay;
        // Boxed Integer, so a row with no customer keeps null instead of collapsing to 0.
        final Integer _tmpCust_Id;
        if (c.isNull(_colDebtsModelCust_Id)) {
          _tmpCust_Id = null;
        } else {
          _tmpCust_Id = c.getInt(_colDebtsModelCust_Id);
        }
        _item.cust_Id = _tmpCust_Id;
        final String _tmpCust_Name;
        if (c.isNull(_colDebtsModelCust_Name)) {
          _tmpCust_Name = null;
        } else {
          _tmpCust_Name = c.getString(_colDebtsModelCust_Name);
        }
        _item.cust_Name = _tmpCust_Name;
        result.add(_item);
      }
      // Callers cannot add or remove rows, though each DebtsModel's public fields remain writable.
      return Collections.unmodifiableList(result);
    }
  }
}
