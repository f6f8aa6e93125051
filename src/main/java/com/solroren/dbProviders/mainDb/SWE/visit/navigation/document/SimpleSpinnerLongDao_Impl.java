/*
 * Same lazy cursor-backed ResultSet as the text-ID spinner DAO, but the ID column is read with
 * getLong into a primitive long. The cursor stays open from the query until close().
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;

import java.util.Iterator;

final class SimpleSpinnerLongDao_Impl extends SimpleSpinnerLongDao {

  @Override
  public ResultSet<SimpleSpinnerLongEntity> getSimpleSpinnerList(String queryTransform) {
    // Throws while a placeholder such as ":Region:" is still present in the SQL.
    if (queryTransform.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor cursor = MainDbProvider.query(queryTransform);
    // Starts on row one so that hasNext can rely on isAfterLast, and an empty result yields no
    // items.
    cursor.moveToFirst();
    return new ResultSet<SimpleSpinnerLongEntity>() {
      private String[] listCol = cursor.getColumnNames();
      private final int idx_mId = MainDbProvider.getColumnIndex(listCol, "ID");
      private final int idx_mValue = MainDbProvider.getColumnIndex(listCol, "Name");

      @Override
      public Iterator<SimpleSpinnerLongEntity> iterator() {
        return new Iterator<SimpleSpinnerLongEntity>() {
          @Override
          public boolean hasNext() {
            return !cursor.isAfterLast();
          }

          @Override
          public SimpleSpinnerLongEntity next() {
            final SimpleSpinnerLongEntity item = new SimpleSpinnerLongEntity();
            // The primitive long has no null form, so the ID is read without an isNull check.
            item.mId = cursor.getLong(idx_mId);
            item.mValue = cursor.isNull(idx_mValue) ? null : cursor.getString(idx_mValue);
            // Advancing after the read is what finally makes hasNext return false once the last
            // row has been read.
            cursor.moveToNext();
            return item;
          }
        };
      }

      @Override
      public void close() {
        // Guarded so a second close() does nothing.
        if (!cursor.isClosed()) {
          cursor.close();
        }
      }
    };
  }
}
