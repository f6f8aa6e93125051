/*
 * Runs a caller-built SQL string on the main database and turns each row into a PriceListModel.
 * The query is first screened for leftover placeholder markers. The cursor is then opened, column
 * positions are resolved once by name, and rows are copied field by field into a read-only list.
 * The cursor is closed in a finally block.
 */
package com.solroren.dbProviders.mainDb.SWE.directory;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PriceListDao_Impl extends PriceListDao {
    PriceListDao_Impl() {
    }

    @Override
    public List<PriceListModel> getPriceList(String query) {
        // Reject queries that still contain unreplaced :placeholder: markers
        if (!!query.matches(".*:[A-Za-z]\\w+:.*")) {
            // A marker needs a colon, a letter, at least one more word character and a closing
            // colon, so ':custId:' is rejected but a time like '10:30:00' passes.
            throw new IllegalArgumentException("There is an unmet replacement condition");
        } else {
            Cursor _cursor = MainDbProvider.query(query);
            try {
                List<PriceListModel> _result = new ArrayList();
                String[] colNames = _cursor.getColumnNames();
                // Positions are resolved once before the loop, using the column names held as
                // constants on PriceListModel.
                int _cursorIndexOfProductId = MainDbProvider.getColumnIndex(colNames, PriceListModel.PRODUCT_ID);
                int _cursorIndexOfName = MainDbProvider.getColumnIndex(colNames, PriceListModel.NAME);
                int _cursorIndexOfPrice = MainDbProvider.getColumnIndex(colNames, PriceListModel.PRICE);
                int _cursorIndexOfCust = MainDbProvider.getColumnIndex(colNames, PriceListModel.CUSTOMER);

                while(_cursor.moveToNext()) {
                    PriceListModel _item = new PriceListModel();
                    _item.mId =  _cursor.getInt(_cursorIndexOfProductId);
                    // Text columns go through isNull so SQL NULL becomes Java null; the numeric
                    // columns are read directly.
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        _item.mName = null;
                    } else {
                        _item.mName = _cursor.getString(_cursorIndexOfName);
                    }
                    _item.mPrice =  _cursor.getFloat(_cursorIndexOfPrice);
                    if (_cursor.isNull(_cursorIndexOfCust)) {
                        _item.mCustomer = null;
                    } else {
                        _item.mCustomer = _cursor.getString(_cursorIndexOfCust);
                    }
                    _result.add(_item);
                }

                List<PriceListModel> result = Collections.unmodifiableList(_result);
                return result;
            } finally {
                _cursor.close();
            }
        }
    }
}
