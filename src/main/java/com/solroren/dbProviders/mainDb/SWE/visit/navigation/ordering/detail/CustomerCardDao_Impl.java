/*
 * Runs a caller-supplied SQL string and maps each row to a CustomerCardModel, after refusing any
 * query with an unresolved :name: placeholder. Column indexes are resolved by name once before
 * iterating. Text columns keep SQL NULL as Java null and the NotEmpty flag becomes a boolean. The
 * filled list is returned read-only after the cursor is closed.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.detail;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class CustomerCardDao_Impl extends CustomerCardDao {

  @Override
  public List<CustomerCardModel> getPromoList(String query) {
    // Same placeholder guard as the other row loaders: a query like "... :visitId: ..." throws
    // IllegalArgumentException before the database is touched.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    else {
      try (Cursor cursor = MainDbProvider.query(query)) {
        List<CustomerCardModel> _customerCardModelsList = new ArrayList<CustomerCardModel>();
        String[] columnNames = cursor.getColumnNames();
        int _cursorIndexOfProductId = MainDbProvider.getColumnIndex(columnNames, "Product_Id");
        int _cursorIndexOfVisitId = MainDbProvider.getColumnIndex(columnNames, "VisitId");
        // RecentOrderDate is stored in mDate, and NotEmpty below is stored in mHasData, so the
        // query must use these exact aliases.
        int _cursorIndexOfDate = MainDbProvider.getColumnIndex(columnNames, "RecentOrderDate");
        int _cursorIndexOfDistribution = MainDbProvider.getColumnIndex(columnNames, "Distribution");
        int _cursorIndexOfOrdered = MainDbProvider.getColumnIndex(columnNames, "Ordered");
        int _cursorIndexOfLastSold = MainDbProvider.getColumnIndex(columnNames, "LastSold");
        int _cursorIndexOfEstimate = MainDbProvider.getColumnIndex(columnNames, "Estimate");
        int _cursorIndexOfDistributionMode = MainDbProvider.getColumnIndex(columnNames, "DistributionMode");
        int _cursorIndexOfHasData = MainDbProvider.getColumnIndex(columnNames, "NotEmpty");
        int _cursorIndexOfDocumentNo = MainDbProvider.getColumnIndex(columnNames, "DocumentNo");
        while(cursor.moveToNext()) {
          final CustomerCardModel _item;
          _item = new CustomerCardModel();
          _item.mProductId = cursor.getInt(_cursorIndexOfProductId);
          // VisitId and DocumentNo are read as long, while Product_Id and DistributionMode are
          // read as int.
          _item.mVisitId = cursor.getLong(_cursorIndexOfVisitId);

          if (cursor.isNull(_cursorIndexOfDate)) {
              _item.mDate = null;
          } else {
              _item.mDate = cursor.getString(_cursorIndexOfDate);
          }

          if (cursor.isNull(_cursorIndexOfDistribution)) {
              _item.mDistribution = null;
          } else {
              _item.mDistribution = cursor.getString(_cursorIndexOfDistribution);
          }

          if (cursor.isNull(_cursorIndexOfOrdered)) {
              _item.mOrdered = null;
          } else {
              _item.mOrdered = cursor.getString(_cursorIndexOfOrdered);
          }

          if (cursor.isNull(_cursorIndexOfLastSold)) {
              _item.mLastSold = null;
          } else {
              _item.mLastSold = cursor.getString(_cursorIndexOfLastSold);
          }

          // Estimate goes through a local before assignment, with the same outcome as the direct
          // null checks above: null stays null, and anything else is read as text.
          String _tmp;
          if (cursor.isNull(_cursorIndexOfEstimate)) {
              _tmp = null;
          } else {
              _tmp = cursor.getString(_cursorIndexOfEstimate);
          }
          _item.mEstimate = _tmp;
          _item.mDistributionMode = cursor.getInt(_cursorIndexOfDistributionMode);
          final long _tmp_1;
          // Any non-zero NotEmpty value, such as 1, sets mHasData to true, and 0 sets it to false.
          _tmp_1 = cursor.getLong(_cursorIndexOfHasData);
          _item.mHasData = _tmp_1 != 0;
          _item.mDocumentNo = cursor.getLong(_cursorIndexOfDocumentNo);
          _customerCardModelsList.add(_item);
        }
        // Returned after the loop but still inside the try block, so the cursor is closed only
        // once every row has been copied. Callers cannot modify the list.
        return Collections.unmodifiableList(_customerCardModelsList);
      }
    }
  }
}
