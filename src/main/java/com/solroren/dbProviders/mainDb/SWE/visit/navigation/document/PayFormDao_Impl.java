/*
 * Runs a SQL string and streams its rows as PayFormModel objects through a ResultSet that holds
 * the open cursor. Each next() reads the current row and then moves forward, so hasNext turns
 * false after the last row. The cursor is released only by close().
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;

import java.util.Iterator;

final class PayFormDao_Impl extends PayFormDao {

  @Override
  public ResultSet<PayFormModel> getPayFormList(String queryTransform) {
    // Throws while a :Name: style placeholder remains unreplaced; for example, ":PayType:"
    // matches.
    if (queryTransform.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor cursor = MainDbProvider.query(queryTransform);
    // Starting on the first row means an empty result is already after last, so hasNext returns
    // false at once.
    cursor.moveToFirst();
    return new ResultSet<PayFormModel>() {
      private String[] listCol = cursor.getColumnNames();
      // These column names differ from the other DAOs ("Id" rather than "ID"), so the query must
      // alias its columns to these exact names.
      private final int idx_id = MainDbProvider.getColumnIndex(listCol, "Id");
      private final int idx_name = MainDbProvider.getColumnIndex(listCol, "Name");
      private final int idx_type = MainDbProvider.getColumnIndex(listCol, "PayFormType");
      private final int idx_rowType = MainDbProvider.getColumnIndex(listCol, "RowType");

      @Override
      public Iterator<PayFormModel> iterator() {
        // All iterators read the same cursor, so the rows can be walked only once.
        return new Iterator<PayFormModel>() {
          @Override
          public boolean hasNext() {
            return !cursor.isAfterLast();
          }

          @Override
          public PayFormModel next() {
            final PayFormModel item = new PayFormModel();
            item.id = cursor.getLong(idx_id);
            item.name = cursor.isNull(idx_name) ? null : cursor.getString(idx_name);
            // A NULL PayFormType is kept as null through the boxed Integer, while a value such as
            // 2 is boxed as 2.
            item.type = cursor.isNull(idx_type) ? null : cursor.getInt(idx_type);
            item.rowType = cursor.getInt(idx_rowType);
            // The cursor moves after the fields are read, so the next call reads the following
            // row.
            cursor.moveToNext();
            return item;
          }
        };
      }

      @Override
      public void close() {
        // Guarded so a repeated close() does nothing.
        if (!cursor.isClosed()) {
          cursor.close();
        }
      }
    };
  }
}
