/*
 * Runs a SQL string and exposes its ID and Name columns lazily as SimpleSpinnerEntity objects,
 * both read as nullable text. The returned ResultSet owns the cursor: iteration reads and advances
 * it, and close() releases it.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;

import java.util.Iterator;

final class SimpleSpinnerDao_Impl extends SimpleSpinnerDao {

  @Override
  public ResultSet<SimpleSpinnerEntity> getSimpleSpinnerList(String queryTransform) {
    // Rejects SQL that still contains a placeholder such as ":Code:".
    if (queryTransform.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor cursor = MainDbProvider.query(queryTransform);
    // On an empty result, moveToFirst leaves the cursor after last, so the loop body never runs.
    cursor.moveToFirst();
    return new ResultSet<SimpleSpinnerEntity>() {
      private String[] listCol = cursor.getColumnNames();
      private final int idx_mId = MainDbProvider.getColumnIndex(listCol, "ID");
      private final int idx_mValue = MainDbProvider.getColumnIndex(listCol, "Name");

      @Override
      public Iterator<SimpleSpinnerEntity> iterator() {
        // The single shared cursor makes iteration one-pass across all iterators.
        return new Iterator<SimpleSpinnerEntity>() {
          @Override
          public boolean hasNext() {
            return !cursor.isAfterLast();
          }

          @Override
          public SimpleSpinnerEntity next() {
            final SimpleSpinnerEntity item = new SimpleSpinnerEntity();
            // The ID is read as text, so a NULL ID becomes null rather than a number.
            item.mId = cursor.isNull(idx_mId) ? null : cursor.getString(idx_mId);
            item.mValue = cursor.isNull(idx_mValue) ? null : cursor.getString(idx_mValue);
            cursor.moveToNext();
            return item;
          }
        };
      }

      @Override
      public void close() {
        // close() can be called more than once safely because of this check.
        if (!cursor.isClosed()) {
          cursor.close();
        }
      }
    };
  }
}
