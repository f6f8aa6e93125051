/*
 * Maps the rows of caller-built SQL to DistributionModel objects through MainDbProvider, returning
 * either all rows as a list or only the first row. Both paths reject a query that still contains a
 * :name: placeholder and close the cursor with try-with-resources. Both read the same fifteen
 * columns with identical null rules, so a column change must be made in both methods.
 */
package com.solroren.dbProviders.mainDb.visit.navigation.distribution;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DistributionDao_Impl extends DistributionDao
{

    @Override
    public List<DistributionModel> getDistributionModels(String query)
    {
        // A string such as "... Product_Id = :productId:" throws IllegalArgumentException here.
        // The pattern needs at least two characters between the colons, the first a letter, so
        // ":p:" is not caught.
        if(query.matches(".*:[A-Za-z]\\w+:.*")){
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        try(Cursor cursor = MainDbProvider.query(query))
        {
            final List<DistributionModel> _result = new ArrayList<DistributionModel>();
            final String[] _cursorColumnNames = cursor.getColumnNames();
            // Indices are resolved once from the cursor's column names, ahead of the loop, instead
            // of once per row.
            final int _columnIndexOfProductId = MainDbProvider.getColumnIndex(_cursorColumnNames, "Product_Id");
            final int _columnIndexOfIsProductWeight = MainDbProvider.getColumnIndex(_cursorColumnNames, "IsProductWeight");
            final int _columnIndexOfName = MainDbProvider.getColumnIndex(_cursorColumnNames, "Name");
            final int _columnIndexOfDistributionValue = MainDbProvider.getColumnIndex(_cursorColumnNames, "DistrValue");
            final int _columnIndexOfOutOfStockReason = MainDbProvider.getColumnIndex(_cursorColumnNames, "OutOfStockReason");
            final int _columnIndexOfFacingValue = MainDbProvider.getColumnIndex(_cursorColumnNames, "FacingValue");
            final int _columnIndexOfIsConcurrent = MainDbProvider.getColumnIndex(_cursorColumnNames, "IsConcurrent");
            // The ExpirationDate column feeds the mManufactureDate field.
            final int _columnIndexOfManufactureDate = MainDbProvider.getColumnIndex(_cursorColumnNames, "ExpirationDate");
            final int _columnIndexOfPrice = MainDbProvider.getColumnIndex(_cursorColumnNames, "Price");
            final int _columnIndexOfEstimate = MainDbProvider.getColumnIndex(_cursorColumnNames, "Estimate");
            final int _columnIndexOfLastDistributionValue = MainDbProvider.getColumnIndex(_cursorColumnNames, "LastDistrValue");
            final int _columnIndexOfLastFacingValue = MainDbProvider.getColumnIndex(_cursorColumnNames, "LastFacingValue");
            final int _columnIndexOfLastPrice = MainDbProvider.getColumnIndex(_cursorColumnNames, "LastPrice");
            final int _columnIndexOfHasContent = MainDbProvider.getColumnIndex(_cursorColumnNames, "HasContent");
            final int _columnIndexOfLastSold = MainDbProvider.getColumnIndex(_cursorColumnNames, "LastSold");
            while(cursor.moveToNext()) {
                final DistributionModel _item;
                _item = new DistributionModel();
                // Product_Id, IsProductWeight, HasContent and LastSold fill primitive fields and
                // are read with no isNull check.
                _item.mProductId = cursor.getInt(_columnIndexOfProductId);
                // A flag column becomes true for any nonzero integer: 1 gives true and 0 gives
                // false.
                _item.mIsProductWeight = cursor.getLong(_columnIndexOfIsProductWeight) != 0;
                _item.mName = cursor.isNull(_columnIndexOfName) ? null : cursor.getString(_columnIndexOfName);
                // DistrValue and FacingValue are kept as strings, not parsed as numbers.
                _item.mDistributionValue = cursor.isNull(_columnIndexOfDistributionValue) ? null : cursor.getString(_columnIndexOfDistributionValue);
                // OutOfStockReason is boxed, so a NULL stays null and is kept apart from a reason
                // code of 0.
                _item.mOutOfStockReason = cursor.isNull(_columnIndexOfOutOfStockReason) ? null : cursor.getInt(_columnIndexOfOutOfStockReason);
                _item.mFacingValue = cursor.isNull(_columnIndexOfFacingValue) ? null : cursor.getString(_columnIndexOfFacingValue);
                // IsConcurrent is a three-state Boolean: NULL gives null, 0 gives false and any
                // nonzero value gives true.
                _item.mIsConcurrent = cursor.isNull(_columnIndexOfIsConcurrent) ? null : cursor.getLong(_columnIndexOfIsConcurrent) != 0;
                _item.mManufactureDate = cursor.isNull(_columnIndexOfManufactureDate) ? null : cursor.getDouble(_columnIndexOfManufactureDate);
                // Price, Estimate and LastPrice stay nullable Doubles; DistributionModel displays
                // a null price as "0.00".
                _item.mPrice = cursor.isNull(_columnIndexOfPrice) ? null : cursor.getDouble(_columnIndexOfPrice);
                _item.mEstimate = cursor.isNull(_columnIndexOfEstimate) ? null : cursor.getDouble(_columnIndexOfEstimate);
                _item.mLastDistributionValue = cursor.isNull(_columnIndexOfLastDistributionValue) ? null : cursor.getString(_columnIndexOfLastDistributionValue);
                _item.mLastFacingValue = cursor.isNull(_columnIndexOfLastFacingValue) ? null : cursor.getString(_columnIndexOfLastFacingValue);
                _item.mLastPrice = cursor.isNull(_columnIndexOfLastPrice) ? null : cursor.getDouble(_columnIndexOfLastPrice);
                _item.mHasContent = cursor.getLong(_columnIndexOfHasContent) != 0;
                _item.mLastSold = cursor.getInt(_columnIndexOfLastSold);
                _result.add(_item);
            }
            // Rows keep cursor order, and no rows gives an empty unmodifiable list.
            return Collections.unmodifiableList(_result);
        }
    }

    @Override
    public DistributionModel getDistributionModel(String query)
    {
        // Applies the same placeholder guard as the list method, before the query runs.
        if(query.matches(".*:[A-Za-z]\\w+:.*")){
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        try(Cursor cursor = MainDbProvider.query(query))
        {
            // moveToFirst positions the cursor on the first row; any further rows are ignored.
            boolean moved = cursor.moveToFirst();
            if(!moved)
            {
                // An empty result returns null rather than an empty model, so callers get null
                // when nothing matched.
                return null;
            }
            // Column lookup happens only after a row has been confirmed, using exactly the names
            // of the list method.
            final String[] _cursorColumnNames = cursor.getColumnNames();
            final int _columnIndexOfProductId = MainDbProvider.getColumnIndex(_cursorColumnNames, "Product_Id");
            final int _columnIndexOfIsProductWeight = MainDbProvider.getColumnIndex(_cursorColumnNames, "IsProductWeight");
            final int _columnIndexOfName = MainDbProvider.getColumnIndex(_cursorColumnNames, "Name");
            final int _columnIndexOfDistributionValue = MainDbProvider.getColumnIndex(_cursorColumnNames, "DistrValue");
            final int _columnIndexOfOutOfStockReason = MainDbProvider.getColumnIndex(_cursorColumnNames, "OutOfStockReason");
            final int _columnIndexOfFacingValue = MainDbProvider.getColumnIndex(_cursorColumnNames, "FacingValue");
            final int _columnIndexOfIsConcurrent = MainDbProvider.getColumnIndex(_cursorColumnNames, "IsConcurrent");
            final int _columnIndexOfManufactureDate = MainDbProvider.getColumnIndex(_cursorColumnNames, "ExpirationDate");
            final int _columnIndexOfPrice = MainDbProvider.getColumnIndex(_cursorColumnNames, "Price");
            final int _columnIndexOfEstimate = MainDbProvider.getColumnIndex(_cursorColumnNames, "Estimate");
            final int _columnIndexOfLastDistributionValue = MainDbProvider.getColumnIndex(_cursorColumnNames, "LastDistrValue");
            final int _columnIndexOfLastFacingValue = MainDbProvider.getColumnIndex(_cursorColumnNames, "LastFacingValue");
            final int _columnIndexOfLastPrice = MainDbProvider.getColumnIndex(_cursorColumnNames, "LastPrice");
            final int _columnIndexOfHasContent = MainDbProvider.getColumnIndex(_cursorColumnNames, "HasContent");
            final int _columnIndexOfLastSold = MainDbProvider.getColumnIndex(_cursorColumnNames, "LastSold");
            final DistributionModel _item;
            _item = new DistributionModel();
            // Applies the same field-by-field mapping as the list method, once, to the current
            // row.
            _item.mProductId = cursor.getInt(_columnIndexOfProductId);
            _item.mIsProductWeight = cursor.getLong(_columnIndexOfIsProductWeight) != 0;
            _item.mName = cursor.isNull(_columnIndexOfName) ? null : cursor.getString(_columnIndexOfName);
            _item.mDistributionValue = cursor.isNull(_columnIndexOfDistributionValue) ? null : cursor.getString(_columnIndexOfDistributionValue);
            _item.mOutOfStockReason = cursor.isNull(_columnIndexOfOutOfStockReason) ? null : cursor.getInt(_columnIndexOfOutOfStockReason);
            _item.mFacingValue = cursor.isNull(_columnIndexOfFacingValue) ? null : cursor.getString(_columnIndexOfFacingValue);
            _item.mIsConcurrent = cursor.isNull(_columnIndexOfIsConcurrent) ? null : cursor.getLong(_columnIndexOfIsConcurrent) != 0;
            _item.mManufactureDate = cursor.isNull(_columnIndexOfManufactureDate) ? null : cursor.getDouble(_columnIndexOfManufactureDate);
            _item.mPrice = cursor.isNull(_columnIndexOfPrice) ? null : cursor.getDouble(_columnIndexOfPrice);
            _item.mEstimate = cursor.isNull(_columnIndexOfEstimate) ? null : cursor.getDouble(_columnIndexOfEstimate);
            _item.mLastDistributionValue = cursor.isNull(_columnIndexOfLastDistributionValue) ? null : cursor.getString(_columnIndexOfLastDistributionValue);
            _item.mLastFacingValue = cursor.isNull(_columnIndexOfLastFacingValue) ? null : cursor.getString(_columnIndexOfLastFacingValue);
            _item.mLastPrice = cursor.isNull(_columnIndexOfLastPrice) ? null : cursor.getDouble(_columnIndexOfLastPrice);
            _item.mHasContent = cursor.getLong(_columnIndexOfHasContent) != 0;
            _item.mLastSold = cursor.getInt(_columnIndexOfLastSold);
            return _item;
        }
    }

}
