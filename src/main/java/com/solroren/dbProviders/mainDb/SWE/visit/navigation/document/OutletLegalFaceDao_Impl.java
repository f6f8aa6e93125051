/*
 * Runs a SQL string and exposes its rows lazily through a ResultSet that owns the open cursor.
 * Each next() copies the current row into an OutletLegalFaceEntity, then advances the cursor. The
 * cursor stays open until close() is called.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;

import java.util.Iterator;

final class OutletLegalFaceDao_Impl extends OutletLegalFaceDao {

  @Override
  public ResultSet<OutletLegalFaceEntity> getOutletLegalFaceList(String query) {
    // Same placeholder guard as the other DAOs: ":Id:" left in the text throws before any query
    // runs.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor cursor = MainDbProvider.query(query);
    // Placing the cursor on the first row lets hasNext rely only on isAfterLast; with zero rows
    // the cursor is already after last, so iteration yields nothing.
    cursor.moveToFirst();
    return new ResultSet<OutletLegalFaceEntity>() {
      private String[] listCol = cursor.getColumnNames();
      private final int idx_mId = MainDbProvider.getColumnIndex(listCol, "ID");
      private final int idx_mValue = MainDbProvider.getColumnIndex(listCol, "Name");
      private final int idx_mCanSale = MainDbProvider.getColumnIndex(listCol, "CanSale");

      @Override
      public Iterator<OutletLegalFaceEntity> iterator() {
        // Every iterator shares the one cursor, so reading is single-pass, and a second iterator
        // starts from wherever the first stopped.
        return new Iterator<OutletLegalFaceEntity>() {
          @Override
          public boolean hasNext() {
            return !cursor.isAfterLast();
          }

          @Override
          public OutletLegalFaceEntity next() {
            final OutletLegalFaceEntity item = new OutletLegalFaceEntity();
            item.mId = cursor.isNull(idx_mId) ? null : cursor.getString(idx_mId);
            item.mValue = cursor.isNull(idx_mValue) ? null : cursor.getString(idx_mValue);
            // Any non-zero CanSale counts as true, e.g. 1 gives true and 0 gives false.
            item.mCanSale = cursor.getLong(idx_mCanSale) != 0;
            cursor.moveToNext();
            return item;
          }
        };
      }

      @Override
      public void close() {
        // The isClosed check lets close() run more than once without error.
        if (!cursor.isClosed()) {
          cursor.close();
        }
      }
    };
  }
}
