/*
 * Runs a finished SQL string through MainDbProvider.query and copies result rows into
 * InventorizationModel objects. The single-row method builds at most one model, and the list
 * method builds one per row. Both methods first reject any query that still holds a :name: token.
 * They then resolve every column index by name once from the cursor's column names and read each
 * field with the same rules: nullable columns are checked with isNull and mapped to null, the rest
 * are read straight into primitives, and integer flags become booleans by comparing with zero. The
 * cursor is opened in try-with-resources, so it is closed on return and on any exception thrown
 * during mapping.
 */
package com.solroren.dbProviders.mainDb.outlets.inventorization;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Package-private, so callers reach it only through InventorizationDao.get().
 */
final class InventorizationDao_Impl extends InventorizationDao {

    /**
     * Returns the first row of the query as a model, or null when the query yields no rows; any
     * further rows are ignored.
     */
    @Override
    @Nullable
    public InventorizationModel getInventorizationModel(String query) {
        // Reject queries that still contain unreplaced :placeholder: tokens
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            // The check needs a colon, a letter, at least one more word character and a closing
            // colon, so a query containing ":posId:" throws here while ":a:" passes, because
            // nothing follows the letter before the colon.
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        // Stays null unless moveToFirst finds a row, and that null is what the method returns for
        // an empty result.
        InventorizationModel _result = null;
        // The cursor is closed when this block exits, whether by return or by an exception thrown
        // while mapping.
        try (Cursor _cursor = MainDbProvider.query(query)) {
            // moveToFirst returns false on an empty cursor, so in that case no indices are looked
            // up and no model is built.
            if(_cursor.moveToFirst()) {
                // Column positions are looked up by name from this array rather than assumed from
                // the order of the SELECT list.
                String[] _cursorColumnNames = _cursor.getColumnNames();
                final int _invIdIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "Inv_ID");
                final int _posIdIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "POS_Id");
                final int _posNameIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "POS_Name");
                final int _technicalConditionIDIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "TechnicalConditionID");
                final int _technicalConditionIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "TechnicalCondition");
                final int _posGroupIdIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "POSGroup_Id");
                final int _posGroupNameIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "POSGroup_Name");
                final int _posTypeIdIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "POSType_ID");
                final int _posTypeNameIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "POSType_Name");
                final int _posBrandIdIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "POSBrand_ID");
                final int _posBrandNameIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "POSBrand_Name");
                final int _serialIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "Serial_No");
                final int _scanCodeIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "ScanCode");
                final int _scanCodeTypeIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "ScanCodeType");
                final int _nfcCodeIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "NFC_Code");
                final int _yearProductionIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "YearProduction");
                final int _resultIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "Result");
                final int _isContentExistingIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "IsContentExisting");
                final int _mIsBLERecognizedIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "isBLERecognized");
                final int _mIsQRAvailableIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "isQRAvailable");
                final int _mIsQRRecognizedIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "isQRRecognized");
                final int _mAbsentReasonIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "AbsentReason");
                final int _mIsDiamondIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "Diamond");
                // The CategoryRE column feeds the mIsCategoryXX field and NeedForOutlets feeds
                // mIsForNeeds, so query names and model names differ here.
                final int _mIsCategoryXXIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "CategoryRE");
                final int _isForNeedsIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "NeedForOutlets");
                final int _posCategoryIdIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "POSCategory_ID");
                _result = new InventorizationModel();
                // Nullable columns follow one pattern: isNull is checked first, so SQL NULL stays
                // null in the String or boxed field instead of being read as text or a number.
                _result.invId = _cursor.isNull(_invIdIndex) ? null : _cursor.getString(_invIdIndex);
                _result.posId = _cursor.isNull(_posIdIndex) ? null : _cursor.getInt(_posIdIndex);
                _result.posName = _cursor.isNull(_posNameIndex) ? null : _cursor.getString(_posNameIndex);
                // Read without an isNull check into a primitive int, unlike posId and the other
                // boxed ids.
                _result.technicalConditionID = _cursor.getInt(_technicalConditionIDIndex);
                _result.technicalCondition = _cursor.isNull(_technicalConditionIndex) ? null : _cursor.getString(_technicalConditionIndex);
                _result.posGroupId = _cursor.isNull(_posGroupIdIndex) ? null : _cursor.getString(_posGroupIdIndex);
                _result.posGroupName = _cursor.isNull(_posGroupNameIndex) ? null : _cursor.getString(_posGroupNameIndex);
                _result.posTypeId = _cursor.isNull(_posTypeIdIndex) ? null : _cursor.getInt(_posTypeIdIndex);
                _result.posTypeName = _cursor.isNull(_posTypeNameIndex) ? null : _cursor.getString(_posTypeNameIndex);
                _result.posBrandId = _cursor.isNull(_posBrandIdIndex) ? null : _cursor.getInt(_posBrandIdIndex);
                _result.posBrandName = _cursor.isNull(_posBrandNameIndex) ? null : _cursor.getString(_posBrandNameIndex);
                _result.serial = _cursor.isNull(_serialIndex) ? null : _cursor.getString(_serialIndex);
                _result.scanCode = _cursor.isNull(_scanCodeIndex) ? null : _cursor.getString(_scanCodeIndex);
                _result.scanCodeType = _cursor.isNull(_scanCodeTypeIndex) ? null : _cursor.getInt(_scanCodeTypeIndex);
                _result.nfcCode = _cursor.isNull(_nfcCodeIndex) ? null : _cursor.getString(_nfcCodeIndex);
                // Read as a double, so an integer value such as 5 arrives as 5.0.
                _result.yearProduction = _cursor.isNull(_yearProductionIndex) ? null : _cursor.getDouble(_yearProductionIndex);
                _result.result = _cursor.isNull(_resultIndex) ? null : _cursor.getShort(_resultIndex);
                // Integer flag columns become booleans by testing against zero, so 1, 2 or -1 all
                // map to true and only 0 maps to false.
                _result.isContentExisting = _cursor.getLong(_isContentExistingIndex) != 0;
                // Unlike the other flags, this one keeps three states: null for SQL NULL,
                // otherwise true or false by the same non-zero test.
                _result.mIsBLERecognized = _cursor.isNull(_mIsBLERecognizedIndex) ? null : _cursor.getLong(_mIsBLERecognizedIndex) != 0;
                _result.mIsQRAvailable = _cursor.getLong(_mIsQRAvailableIndex) != 0;
                _result.mIsQRRecognized = _cursor.getLong(_mIsQRRecognizedIndex) != 0;
                // These five int columns are read without isNull checks, straight into primitive
                // fields.
                _result.mAbsentReason = _cursor.getInt(_mAbsentReasonIndex);
                _result.mIsDiamond = _cursor.getInt(_mIsDiamondIndex);
                _result.mIsCategoryXX = _cursor.getInt(_mIsCategoryXXIndex);
                _result.mIsForNeeds = _cursor.getInt(_isForNeedsIndex);
                _result.posCategoryId = _cursor.getInt(_posCategoryIdIndex);
            }
        }
        // Null here means the query returned no rows.
        return _result;
    }

    /**
     * Returns one model per row in cursor order, wrapped as an unmodifiable list; an empty result
     * gives an empty list, never null.
     */
    @Override
    @NonNull
    public List<InventorizationModel> getInventorizationModels(String query) {
        // Reject queries that still contain unreplaced :placeholder: tokens
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            // Same placeholder check as the single-row method, run before any database access, so
            // a query with a leftover token is never executed.
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        // As above, the cursor is closed on return or on a failure inside the loop.
        try (Cursor _cursor = MainDbProvider.query(query)) {
            final List<InventorizationModel> _result = new ArrayList<InventorizationModel>();
            String[] _cursorColumnNames = _cursor.getColumnNames();
            // Indices are resolved once before the loop and reused for every row, since column
            // positions do not change between rows.
            final int _invIdIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "Inv_ID");
            final int _posIdIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "POS_Id");
            final int _posNameIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "POS_Name");
            final int _technicalConditionIDIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "TechnicalConditionID");
            final int _technicalConditionIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "TechnicalCondition");
            final int _posGroupIdIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "POSGroup_Id");
            final int _posGroupNameIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "POSGroup_Name");
            final int _posTypeIdIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "POSType_ID");
            final int _posTypeNameIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "POSType_Name");
            final int _posBrandIdIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "POSBrand_ID");
            final int _posBrandNameIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "POSBrand_Name");
            final int _serialIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "Serial_No");
            final int _scanCodeIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "ScanCode");
            final int _scanCodeTypeIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "ScanCodeType");
            final int _nfcCodeIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "NFC_Code");
            final int _yearProductionIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "YearProduction");
            final int _resultIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "Result");
            final int _isContentExistingIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "IsContentExisting");
            final int _mIsBLERecognizedIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "isBLERecognized");
            final int _mIsQRAvailableIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "isQRAvailable");
            final int _mIsQRRecognizedIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "isQRRecognized");
            final int _mAbsentReasonIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "AbsentReason");
            final int _mIsDiamondIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "Diamond");
            final int _mIsCategoryXXIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "CategoryRE");
            final int _isForNeedsIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "NeedForOutlets");
            final int _posCategoryIdIndex = MainDbProvider.getColumnIndex(_cursorColumnNames, "POSCategory_ID");
            // A new cursor sits before its first row, so the first moveToNext lands on row one and
            // the loop ends after the last row; an empty cursor skips the loop entirely.
            while (_cursor.moveToNext()) {
                final InventorizationModel _item;
                // A fresh model per row, so list entries share no state.
                _item = new InventorizationModel();
                _item.invId = _cursor.isNull(_invIdIndex) ? null : _cursor.getString(_invIdIndex);
                _item.posId = _cursor.isNull(_posIdIndex) ? null : _cursor.getInt(_posIdIndex);
                _item.posName = _cursor.isNull(_posNameIndex) ? null : _cursor.getString(_posNameIndex);
                _item.technicalConditionID = _cursor.getInt(_technicalConditionIDIndex);
                _item.technicalCondition = _cursor.isNull(_technicalConditionIndex) ? null : _cursor.getString(_technicalConditionIndex);
                _item.posGroupId = _cursor.isNull(_posGroupIdIndex) ? null : _cursor.getString(_posGroupIdIndex);
                _item.posGroupName = _cursor.isNull(_posGroupNameIndex) ? null : _cursor.getString(_posGroupNameIndex);
                _item.posTypeId = _cursor.isNull(_posTypeIdIndex) ? null : _cursor.getInt(_posTypeIdIndex);
                _item.posTypeName = _cursor.isNull(_posTypeNameIndex) ? null : _cursor.getString(_posTypeNameIndex);
                _item.posBrandId = _cursor.isNull(_posBrandIdIndex) ? null : _cursor.getInt(_posBrandIdIndex);
                _item.posBrandName = _cursor.isNull(_posBrandNameIndex) ? null : _cursor.getString(_posBrandNameIndex);
                _item.serial = _cursor.isNull(_serialIndex) ? null : _cursor.getString(_serialIndex);
                _item.scanCode = _cursor.isNull(_scanCodeIndex) ? null : _cursor.getString(_scanCodeIndex);
                _item.scanCodeType = _cursor.isNull(_scanCodeTypeIndex) ? null : _cursor.getInt(_scanCodeTypeIndex);
                _item.nfcCode = _cursor.isNull(_nfcCodeIndex) ? null : _cursor.getString(_nfcCodeIndex);
                _item.yearProduction = _cursor.isNull(_yearProductionIndex) ? null : _cursor.getDouble(_yearProductionIndex);
                _item.result = _cursor.isNull(_resultIndex) ? null : _cursor.getShort(_resultIndex);
                _item.isContentExisting = _cursor.getLong(_isContentExistingIndex) != 0;
                _item.mIsBLERecognized = _cursor.isNull(_mIsBLERecognizedIndex) ? null : _cursor.getLong(_mIsBLERecognizedIndex) != 0;
                _item.mIsQRAvailable = _cursor.getLong(_mIsQRAvailableIndex) != 0;
                _item.mIsQRRecognized = _cursor.getLong(_mIsQRRecognizedIndex) != 0;
                _item.mAbsentReason = _cursor.getInt(_mAbsentReasonIndex);
                _item.mIsDiamond = _cursor.getInt(_mIsDiamondIndex);
                _item.mIsCategoryXX = _cursor.getInt(_mIsCategoryXXIndex);
                _item.mIsForNeeds = _cursor.getInt(_isForNeedsIndex);
                _item.posCategoryId = _cursor.getInt(_posCategoryIdIndex);
                _result.add(_item);
            }
            // The wrapper blocks add and remove by callers; the models inside stay mutable through
            // their public fields.
            return Collections.unmodifiableList(_result);
        }
    }
}
