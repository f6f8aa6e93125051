/*
 * Runs a caller-built SQL string through MainDbProvider and turns each result row into a
 * PromoModel. Before it queries anything, it rejects SQL that still has a :name: placeholder, so
 * substitution must be finished first. All 27 column positions are looked up by name once. Each
 * row then fills one model: text columns keep SQL NULL as null, integer flag columns become
 * booleans, and the remaining numbers are copied as they are. The list is returned read-only, and
 * the cursor is closed when the try block exits, including on error.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.promo;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PromoDao_Impl extends PromoDao {
  /**
   * Package-private, so code outside the package gets an instance only through PromoDao.get().
   */
  PromoDao_Impl() {
  }

  /**
   * The SELECT must supply every column name listed below, because each one is looked up by name
   * rather than by position.
   */
  @Override
  public List<PromoModel> getPromoList(String query) {
    // Same placeholder test as the price-cut query: ":promoId:" anywhere on the line throws, and a
    // two-character name is the shortest that counts, so ":p:" is let through.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    else {
      // The cursor belongs to this method; try-with-resources closes it whether mapping succeeds
      // or throws.
      try (Cursor _cursor = MainDbProvider.query(query)) {
        final List<PromoModel> _result = new ArrayList<PromoModel>();
        // Each index is resolved once here instead of on every row, so the loop reads only by
        // position.
        final int _cursorIndexOfmPromoId = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "PromoActivities_ID");
        final int _cursorIndexOfmPromoName = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "PromoName");
        final int _cursorIndexOfmDateFrom = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "DateFrom");
        final int _cursorIndexOfmDateTo = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "DateTo");
        final int _cursorIndexOfmPromoMechanic = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "PromoMechanic");
        final int _cursorIndexOfmPromoComment = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "PromoComment");
        final int _cursorIndexOfmScriptMM = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "ScriptMM");
        final int _cursorIndexOfmBonusProductSelect = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "BonusProductSelect");
        final int _cursorIndexOfmRecordType = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "RecordType");
        final int _cursorIndexOfmSelected = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "Selected");
        final int _cursorIndexOfmDisabled = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "Disabled");
        final int _cursorIndexOfmProductId = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "Product_Id");
        final int _cursorIndexOfmProductName = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "ProductName");
        final int _cursorIndexOfmQuantity = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "Quantity");
        final int _cursorIndexOfmMaxAvailQty = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "MaxAvailQty");
        final int _cursorIndexOfmAllQty = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "AllQty");
        final int _cursorIndexOfmEditBonusQuantity = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "EditBonusQuantity");
        final int _cursorIndexOfmExternalCode = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "ExternalCode");
        final int _cursorIndexOfmIsActive = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "IsActive");
        final int _cursorIndexOfmAgreementStatus = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "AgreementStatus");
        final int _cursorIndexOfmUseMaxBonusProductQty = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "UseMaxBonusProductQty");
        final int _cursorIndexOfmIsPlannned = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "IsPlannned");
        final int _cursorIndexOfmDetailDescription = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "DetailDescription");
        final int _cursorIndexOfmHighlightColor = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "HighlightColor");
        final int _cursorIndexOfmAutoApply = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "AutoApply");
        final int _cursorIndexOfmInputActivationCount = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "InputActivationCount");
        final int _cursorIndexOfmActivationCount = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "ActivationCount");
        // An empty result never enters the loop and gives back an empty read-only list.
        while(_cursor.moveToNext()) {
          final PromoModel _item;
          _item = new PromoModel();
          // The ID is read as a long, so ID values beyond the int range still fit, unlike
          // mProduct_Id further down, which is read with getInt.
          _item.mPromoId = _cursor.getLong(_cursorIndexOfmPromoId);
          // Text fields go through isNull first, so a NULL name stays null instead of becoming
          // some other string.
          if (_cursor.isNull(_cursorIndexOfmPromoName)) {
            _item.mPromoName = null;
          } else {
            _item.mPromoName = _cursor.getString(_cursorIndexOfmPromoName);
          }
          // The dates are kept as the raw stored text; no parsing or format check happens here.
          if (_cursor.isNull(_cursorIndexOfmDateFrom)) {
            _item.mDateFrom = null;
          } else {
            _item.mDateFrom = _cursor.getString(_cursorIndexOfmDateFrom);
          }
          if (_cursor.isNull(_cursorIndexOfmDateTo)) {
            _item.mDateTo = null;
          } else {
            _item.mDateTo = _cursor.getString(_cursorIndexOfmDateTo);
          }
          if (_cursor.isNull(_cursorIndexOfmPromoMechanic)) {
            _item.mPromoMechanic = null;
          } else {
            _item.mPromoMechanic = _cursor.getString(_cursorIndexOfmPromoMechanic);
          }
          if (_cursor.isNull(_cursorIndexOfmPromoComment)) {
            _item.mPromoComment = null;
          } else {
            _item.mPromoComment = _cursor.getString(_cursorIndexOfmPromoComment);
          }
          if (_cursor.isNull(_cursorIndexOfmScriptMM)) {
            _item.mScriptMM = null;
          } else {
            _item.mScriptMM = _cursor.getString(_cursorIndexOfmScriptMM);
          }
          // A flag is true for any nonzero value, so 1 or 5 gives true and only 0 gives false.
          final long _tmp;
          _tmp = _cursor.getLong(_cursorIndexOfmBonusProductSelect);
          _item.mBonusProductSelect = _tmp != 0L;
          // Numeric columns are read straight through with no isNull test, unlike the text
          // columns.
          _item.mRecordType = _cursor.getInt(_cursorIndexOfmRecordType);
          final long _tmp_1;
          _tmp_1 = _cursor.getLong(_cursorIndexOfmSelected);
          _item.mSelected = _tmp_1 != 0L;
          final long _tmp_2;
          _tmp_2 = _cursor.getLong(_cursorIndexOfmDisabled);
          _item.mDisabled = _tmp_2 != 0L;
          _item.mProduct_Id = _cursor.getInt(_cursorIndexOfmProductId);
          if (_cursor.isNull(_cursorIndexOfmProductName)) {
            _item.mProductName = null;
          } else {
            _item.mProductName = _cursor.getString(_cursorIndexOfmProductName);
          }
          // All three quantity columns are read as int, so fractional values are not kept in these
          // fields.
          _item.mQuantity = _cursor.getInt(_cursorIndexOfmQuantity);
          _item.mMaxAvailQty = _cursor.getInt(_cursorIndexOfmMaxAvailQty);
          _item.mAllQty = _cursor.getInt(_cursorIndexOfmAllQty);
          final long _tmp_3;
          _tmp_3 = _cursor.getLong(_cursorIndexOfmEditBonusQuantity);
          _item.mEditBonusQuantity = _tmp_3 != 0L;
          if (_cursor.isNull(_cursorIndexOfmExternalCode)) {
            _item.mExternalCode = null;
          } else {
            _item.mExternalCode = _cursor.getString(_cursorIndexOfmExternalCode);
          }
          // The same nonzero rule as the other flags decides mIsActive.
          final long _tmp_4;
          _tmp_4 = _cursor.getLong(_cursorIndexOfmIsActive);
          _item.mIsActive = _tmp_4 != 0L;
          _item.mAgreementStatus = _cursor.getInt(_cursorIndexOfmAgreementStatus);
          final long _tmp_5;
          _tmp_5 = _cursor.getLong(_cursorIndexOfmUseMaxBonusProductQty);
          _item.mUseMaxBonusProductQty = _tmp_5 != 0L;
          final long _tmp_6;
          _tmp_6 = _cursor.getLong(_cursorIndexOfmIsPlannned);
          _item.mIsPlannned = _tmp_6 != 0L;
          if (_cursor.isNull(_cursorIndexOfmDetailDescription)) {
            _item.mDetailDescription = null;
          } else {
            _item.mDetailDescription = _cursor.getString(_cursorIndexOfmDetailDescription);
          }
          // The colour is copied as a plain int; nothing here checks its range or format.
          _item.mHighlightColor = _cursor.getInt(_cursorIndexOfmHighlightColor);
          final long _tmp_7;
          _tmp_7 = _cursor.getLong(_cursorIndexOfmAutoApply);
          _item.mAutoApply = _tmp_7 != 0L;
          // The InputActivationCount column is read as a flag, true when nonzero, while
          // ActivationCount below keeps its integer value.
          final long _tmp_8;
          _tmp_8 = _cursor.getLong(_cursorIndexOfmInputActivationCount);
          _item.mInputActivationCount = _tmp_8 != 0L;
          _item.mActivationCount = _cursor.getInt(_cursorIndexOfmActivationCount);
          _result.add(_item);
        }
        // The wrapper blocks adding or removing entries, but each PromoModel inside it can still
        // be changed.
        return Collections.unmodifiableList(_result);
      }
    }
  }
}
