/*
 * Runs a caller-supplied SQL string through MainDbProvider and maps each result row into a
 * DebtMLItemModel. The query is first screened for leftover :name: placeholders, then column
 * positions are resolved once by alias, and then each row is copied field by field. Nullable text
 * columns and the payment sum keep SQL NULL as Java null, while quantity, level and overdue delay
 * are read as primitives. The cursor is closed by try-with-resources, and the caller receives a
 * read-only list.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DebtMLItemDao_Impl extends DebtMLItemDao {
  @Override
  public List<DebtMLItemModel> getDebtMLItemList(final String query) {
    // Reject queries that still contain unreplaced :placeholder: markers
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      // The pattern needs a letter plus at least one more word character between colons. So "where
      // OL_Id = :olId:" throws, while a time literal such as '10:30:00' passes because a digit
      // follows each colon. A null query fails here with NullPointerException before any database
      // access.
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // try-with-resources closes the cursor both on the normal return and on any exception thrown
    // while mapping rows.
    try (Cursor c = com.solroren.dbProviders.MainDbProvider.query(query)) {
      final List<DebtMLItemModel> result = new ArrayList<>();
      String[] columnNames = c.getColumnNames();
      // Indexes are resolved once from the result's column names, and each field is filled from
      // the column with the matching alias, e.g. mDate from DateStr and mPlanPayDate from
      // PlanPayDateStr. The loop then reads only by position.
      int _colDebtMLItemModelMTypeId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "DebtType_Id");
      int _colDebtMLItemModelMTypeParentId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "DebtTypeParent_Id");
      int _colDebtMLItemModelMDate = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "DateStr");
      int _colDebtMLItemModelMPlanPayDate = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "PlanPayDateStr");
      int _colDebtMLItemModelMComment = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "Comment");
      int _colDebtMLItemModelMDebt = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "Debt");
      int _colDebtMLItemModelMQty = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "Qty");
      int _colDebtMLItemModelMInvoiceNo = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "Invoice_No");
      int _colDebtMLItemModelMHasSubItems = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "HasSubItems");
      int _colDebtMLItemModelMInvoiceSum = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "InvoiceSum");
      int _colDebtMLItemModelMTodayPaymentSum = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "TodayPaymentSum");
      int _colDebtMLItemModelMInvoiceId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "Invoice_Id");
      int _colDebtMLItemModelMLevel = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "Level");
      int _colDebtMLItemModelMDebtOverdueDelay = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "DebtOverdueDelay");
      int _colDebtMLItemModelMDbPositionId = com.solroren.dbProviders.MainDbProvider.getColumnIndex(columnNames, "DbPositionId");
      // The cursor starts before the first row, so moveToNext visits each row once; an empty
      // result ends the loop at once and yields an empty list.
      while (c.moveToNext()) {
        final DebtMLItemModel _item;
        _item = new DebtMLItemModel();
        final String _tmpMTypeId;
        // Each text column checks isNull first, so SQL NULL becomes Java null instead of going
        // through getString.
        if (c.isNull(_colDebtMLItemModelMTypeId)) {
          _tmpMTypeId = null;
        } else {
          _tmpMTypeId = c.getString(_colDebtMLItemModelMTypeId);
        }
        _item.mTypeId = _tmpMTypeId;
        final String _tmpMTypeParentId;
        if (c.isNull(_colDebtMLItemModelMTypeParentId)) {
          _tmpMTypeParentId = null;
        } else {
          _tmpMTypeParentId = c.getString(_colDebtMLItemModelMTypeParentId);
        }
        _item.mTypeParentId = _tmpMTypeParentId;
        final String _tmpMDate;
        if (c.isNull(_colDebtMLItemModelMDate)) {
          _tmpMDate = null;
        } else {
          _tmpMDate = c.getString(_colDebtMLItemModelMDate);
        }
        _item.mDate = _tmpMDate;
        final String _tmpMPlanPayDate;
        if (c.isNull(_colDebtMLItemModelMPlanPayDate)) {
          _tmpMPlanPayDate = null;
        } else {
          _tmpMPlanPayDate = c.getString(_colDebtMLItemModelMPlanPayDate);
        }
        _item.mPlanPayDate = _tmpMPlanPayDate;
        final String _tmpMComment;
        if (c.isNull(_colDebtMLItemModelMComment)) {
          _tmpMComment = null;
        } else {
          _tmpMComment = c.getString(_colDebtMLItemModelMComment);
        }
        _item.mComment = _tmpMComment;
        final String _tmpMDebt;
        if (c.isNull(_colDebtMLItemModelMDebt)) {
          _tmpMDebt = null;
        } else {
          _tmpMDebt = c.getString(_colDebtMLItemModelMDebt);
        }
        _item.mDebt = _tmpMDebt;
        // Quantity is read straight into an int with no null branch, unlike the text columns
        // around it.
        _item.mQty = c.getInt(_colDebtMLItemModelMQty);
        final String _tmpMInvoiceNo;
        if (c.isNull(_colDebtMLItemModelMInvoiceNo)) {
          _tmpMInvoiceNo = null;
        } else {
          _tmpMInvoiceNo = c.getString(_colDebtMLItemModelMInvoiceNo);
        }
        _item.mInvoiceNo = _tmpMInvoiceNo;
        final boolean _tmpMHasSubItems;
        // Any non-zero value counts as true, so 1 or 2 both mark the row as having sub items; only
        // 0 gives false.
        _tmpMHasSubItems = c.getLong(_colDebtMLItemModelMHasSubItems) != 0L;
        _item.mHasSubItems = _tmpMHasSubItems;
        final String _tmpMInvoiceSum;
        if (c.isNull(_colDebtMLItemModelMInvoiceSum)) {
          _tmpMInvoiceSum = null;
        } else {
          _tmpMInvoiceSum = c.getString(_colDebtMLItemModelMInvoiceSum);
        }
        _item.mInvoiceSum = _tmpMInvoiceSum;
        // A boxed Double keeps a NULL payment sum apart from an actual 0.0 payment.
        final Double _tmpMTodayPaymentSum;
        if (c.isNull(_colDebtMLItemModelMTodayPaymentSum)) {
          _tmpMTodayPaymentSum = null;
        } else {
          _tmpMTodayPaymentSum = c.getDouble(_colDebtMLItemModelMTodayPaymentSum);
        }
        _item.mTodayPaymentSum = _tmpMTodayPaymentSum;
        final String _tmpMInvoiceId;
        if (c.isNull(_colDebtMLItemModelMInvoiceId)) {
          _tmpMInvoiceId = null;
        } else {
          _tmpMInvoiceId = c.getString(_colDebtMLItemModelMInvoiceId);
        }
        _item.mInvoiceId = _tmpMInvoiceId;
        // Level and overdue delay go straight into primitive ints, like quantity.
        _item.mLevel = c.getInt(_colDebtMLItemModelMLevel);
        _item.mDebtOverdueDelay = c.getInt(_colDebtMLItemModelMDebtOverdueDelay);
        final String _tmpMDbPositionId;
        if (c.isNull(_colDebtMLItemModelMDbPositionId)) {
          _tmpMDbPositionId = null;
        } else {
          _tmpMDbPositionId = c.getString(_colDebtMLItemModelMDbPositionId);
        }
        _item.mDbPositionId = _tmpMDbPositionId;
        result.add(_item);
      }
      // The wrapper blocks adding or removing rows, but each DebtMLItemModel inside is still
      // mutable through its public fields.
      return Collections.unmodifiableList(result);
    }
  }
}
