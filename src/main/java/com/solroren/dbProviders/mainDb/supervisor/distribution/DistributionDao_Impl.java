/*
 * Runs a SQL string supplied by the caller and maps each row into a DistributionModel. Before
 * running it, the method rejects text that still holds a colon-wrapped placeholder. It resolves
 * every column index once by name, then walks all rows. NULL-able columns become null, and flag
 * columns become booleans. The list it returns cannot be changed.
 */
package com.solroren.dbProviders.mainDb.supervisor.distribution;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DistributionDao_Impl extends DistributionDao {

    @Override
    public List<DistributionModel> getDistributionModels(final String query) {
        // Throws for any remaining token such as ":EventId:", which is a colon, a letter, at least
        // one word character and a colon. ":a:" and ":1x:" do not match, because the first needs a
        // second character and the second starts with a digit.
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        // No arguments are bound, so every value must already be written into the query text.
        try (Cursor _cursor = MainDbProvider.query(query)) {
            final List<com.solroren.dbProviders.mainDb.supervisor.distribution.DistributionModel> _result = new ArrayList<>();

            // Indexes are looked up once before the loop, not once per row.
            final String[] _cursorIndexOfId = _cursor.getColumnNames();
            final int _cursorIndexOfId1 = MainDbProvider.getColumnIndex(_cursorIndexOfId, "Product_Id");
            final int _cursorIndexOfProductName = MainDbProvider.getColumnIndex(_cursorIndexOfId, "Name");
            final int _cursorIndexOfDistribution = MainDbProvider.getColumnIndex(_cursorIndexOfId, "Distribution");
            final int _cursorIndexOfStatus = MainDbProvider.getColumnIndex(_cursorIndexOfId, "OutOfStockReason");
            final int _cursorIndexOfFacing = MainDbProvider.getColumnIndex(_cursorIndexOfId, "Facing");
            final int _cursorIndexOfPrice = MainDbProvider.getColumnIndex(_cursorIndexOfId, "Price");
            // The IsConcurrent column feeds the isConcurrent field below.
            final int _cursorIndexOfByPriceOnly = MainDbProvider.getColumnIndex(_cursorIndexOfId, "IsConcurrent");
            final int _cursorIndexOfIsProductWeight = MainDbProvider.getColumnIndex(_cursorIndexOfId, "IsProductWeight");
            final int _cursorIndexOfVisitDistribution = MainDbProvider.getColumnIndex(_cursorIndexOfId, "VisitDistribution");
            final int _cursorIndexOfVisitFacing = MainDbProvider.getColumnIndex(_cursorIndexOfId, "VisitFacing");
            final int _cursorIndexOfVisitPrice = MainDbProvider.getColumnIndex(_cursorIndexOfId, "VisitPrice");
            final int _cursorIndexLastSold = MainDbProvider.getColumnIndex(_cursorIndexOfId, "LastSold");
            final int _cursorIndexOfHasContent = MainDbProvider.getColumnIndex(_cursorIndexOfId, "HasContent");
            // The cursor starts before the first row, so moveToNext visits every row; an empty
            // result gives an empty list.
            while(_cursor.moveToNext()) {
                final com.solroren.dbProviders.mainDb.supervisor.distribution.DistributionModel _item;
                _item = new com.solroren.dbProviders.mainDb.supervisor.distribution.DistributionModel();
                // Read with no null check because the field is a primitive int.
                _item.productId = _cursor.getInt(_cursorIndexOfId1);
                if (_cursor.isNull(_cursorIndexOfProductName)) {
                    _item.productName = null;
                } else {
                    _item.productName = _cursor.getString(_cursorIndexOfProductName);
                }
                if (_cursor.isNull(_cursorIndexOfDistribution)) {
                    _item.distribution = null;
                } else {
                    _item.distribution = _cursor.getString(_cursorIndexOfDistribution);
                }
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _item.outofStockReason = null;
                } else {
                    _item.outofStockReason = _cursor.getInt(_cursorIndexOfStatus);
                }
                if (_cursor.isNull(_cursorIndexOfFacing)) {
                    _item.facing = null;
                } else {
                    _item.facing = _cursor.getString(_cursorIndexOfFacing);
                }
                if (_cursor.isNull(_cursorIndexOfPrice)) {
                    _item.price = null;
                } else {
                    _item.price = _cursor.getDouble(_cursorIndexOfPrice);
                }

                // Any nonzero value counts as true, so both 1 and 2 give true and only 0 gives
                // false.
                _item.isConcurrent = _cursor.getLong(_cursorIndexOfByPriceOnly) != 0;

                _item.isProductWeight = _cursor.getLong(_cursorIndexOfIsProductWeight) != 0;
                if (_cursor.isNull(_cursorIndexOfVisitDistribution)) {
                    _item.visitDistribution = null;
                } else {
                    _item.visitDistribution = _cursor.getString(_cursorIndexOfVisitDistribution);
                }
                if (_cursor.isNull(_cursorIndexOfVisitFacing)) {
                    _item.visitFacing = null;
                } else {
                    _item.visitFacing = _cursor.getString(_cursorIndexOfVisitFacing);
                }
                if (_cursor.isNull(_cursorIndexOfVisitPrice)) {
                    _item.visitPrice = null;
                } else {
                    _item.visitPrice = _cursor.getDouble(_cursorIndexOfVisitPrice);
                }
                // A primitive int, read with no null check.
                _item.lastSold = _cursor.getInt(_cursorIndexLastSold);

                _item.hasContent = _cursor.getLong(_cursorIndexOfHasContent) != 0;
                _result.add(_item);
            }
            // Callers cannot add or remove entries, but each DistributionModel inside can still be
            // changed.
            return Collections.unmodifiableList(_result);
        }
    }
}
