/*
 * Runs a caller-built SQL string and turns each row into a DocumentModel. The query is refused if
 * a :name: placeholder remains. Column positions are resolved by name once, and every row becomes
 * a new model in a read-only list. Text columns keep NULL as null, while integer, flag and sum
 * columns are read as primitives.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.document_pref;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DocumentDao_Impl extends DocumentDao {



  @Override
  public List<DocumentModel> getDocumentList(String sql) {
    // The (?s) flag lets the dot match line breaks, so a leftover placeholder such as ":olId:" is
    // caught even when the query spans several lines; ":a:" is not caught, because a letter and at
    // least one more word character are required.
    if (sql.matches("(?s).*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // try-with-resources closes the cursor whether mapping finishes or throws.
    try (Cursor cursor = MainDbProvider.query(sql)) {
      ArrayList<DocumentModel> _items = new ArrayList<DocumentModel>();
      final String[] columnNames = cursor.getColumnNames();
      // Indices are looked up by column label, so the query can order its columns freely but must
      // use these exact names, for example Ol_Code and PaymentID.
      final int _cursorIndexOfOrderNo = MainDbProvider.getColumnIndex(columnNames, "OrderNo");
      final int _cursorIndexOfEdit = MainDbProvider.getColumnIndex(columnNames, "Edit");
      final int _cursorIndexOfComment = MainDbProvider.getColumnIndex(columnNames, "Comment");
      final int _cursorIndexOfWarehouseName = MainDbProvider.getColumnIndex(columnNames, "WarehouseName");
      final int _cursorIndexOfPayFormName = MainDbProvider.getColumnIndex(columnNames, "PayFormName");
      final int _cursorIndexOfOrderTypeName = MainDbProvider.getColumnIndex(columnNames, "OrderTypeName");
      final int _cursorIndexOfOperationName = MainDbProvider.getColumnIndex(columnNames, "OperationName");
      final int _cursorIndexOfHaveOrders = MainDbProvider.getColumnIndex(columnNames, "HaveOrders");
      final int _cursorIndexOfIsReturn = MainDbProvider.getColumnIndex(columnNames, "IsReturn");
      final int _cursorIndexOfIsTaxFormPrinted = MainDbProvider.getColumnIndex(columnNames, "IsTaxFormPrinted");
      final int _cursorIndexOfPaymentId = MainDbProvider.getColumnIndex(columnNames, "PaymentID");
      final int _cursorIndexOfOrderSum = MainDbProvider.getColumnIndex(columnNames, "OrderSum");
      final int _cursorIndexOfWasPromoApplied = MainDbProvider.getColumnIndex(columnNames, "WasPromoApplied");
      final int _cursorIndexOfOlCode = MainDbProvider.getColumnIndex(columnNames, "Ol_Code");
      final int _cursorIndexOfOlName = MainDbProvider.getColumnIndex(columnNames, "Ol_Name");
      final int _cursorIndexOfOlAddress = MainDbProvider.getColumnIndex(columnNames, "Ol_Address");
      final int _cursorIndexOfDeliveryDate = MainDbProvider.getColumnIndex(columnNames, "DeliveryDate");
      // An empty result produces an empty list rather than null.
      while (cursor.moveToNext()) {
        final DocumentModel _item;
        _item = new DocumentModel();
        // mOrderNo and mEdit are read without a null check, and mEdit stays a plain int rather
        // than a flag.
        _item.mOrderNo = cursor.getLong(_cursorIndexOfOrderNo);
        _item.mEdit = cursor.getInt(_cursorIndexOfEdit);
        if (cursor.isNull(_cursorIndexOfComment)) {
          _item.mComment = null;
        } else {
          _item.mComment = cursor.getString(_cursorIndexOfComment);
        }
        if (cursor.isNull(_cursorIndexOfWarehouseName)) {
          _item.mWarehouseName = null;
        } else {
          _item.mWarehouseName = cursor.getString(_cursorIndexOfWarehouseName);
        }
        if (cursor.isNull(_cursorIndexOfPayFormName)) {
          _item.mPayFormName = null;
        } else {
          _item.mPayFormName = cursor.getString(_cursorIndexOfPayFormName);
        }
        if (cursor.isNull(_cursorIndexOfOrderTypeName)) {
          _item.mOrderTypeName = null;
        } else {
          _item.mOrderTypeName = cursor.getString(_cursorIndexOfOrderTypeName);
        }
        if (cursor.isNull(_cursorIndexOfOperationName)) {
          _item.mOperationName = null;
        } else {
          _item.mOperationName = cursor.getString(_cursorIndexOfOperationName);
        }
        // HaveOrders, IsReturn and WasPromoApplied are integer flags: 0 gives false and any other
        // value gives true.
        final long _tmp;
        _tmp = cursor.getLong(_cursorIndexOfHaveOrders);
        _item.mHaveOrders = _tmp != 0;
        final long _tmp_1;
        _tmp_1 = cursor.getLong(_cursorIndexOfIsReturn);
        _item.mIsReturn = _tmp_1 != 0;
        // IsTaxFormPrinted is kept as a raw int instead of being turned into a boolean like the
        // flags around it.
        _item.mIsTaxFormPrinted = cursor.getInt(_cursorIndexOfIsTaxFormPrinted);
        // PaymentID is read as text, so a NULL payment stays null.
        if (cursor.isNull(_cursorIndexOfPaymentId)) {
          _item.mPaymentId = null;
        } else {
          _item.mPaymentId = cursor.getString(_cursorIndexOfPaymentId);
        }
        _item.mOrderSum = cursor.getDouble(_cursorIndexOfOrderSum);
        final long _tmp_2;
        _tmp_2 = cursor.getLong(_cursorIndexOfWasPromoApplied);
        _item.mWasPromoApplied = _tmp_2 != 0;
        if (cursor.isNull(_cursorIndexOfOlCode)) {
          _item.mOlCode = null;
        } else {
          _item.mOlCode = cursor.getString(_cursorIndexOfOlCode);
        }
        if (cursor.isNull(_cursorIndexOfOlName)) {
          _item.mOlName = null;
        } else {
          _item.mOlName = cursor.getString(_cursorIndexOfOlName);
        }
        if (cursor.isNull(_cursorIndexOfOlAddress)) {
          _item.mOlAddress = null;
        } else {
          _item.mOlAddress = cursor.getString(_cursorIndexOfOlAddress);
        }
        if (cursor.isNull(_cursorIndexOfDeliveryDate)) {
          _item.mDeliveryDate = null;
        } else {
          _item.mDeliveryDate = cursor.getString(_cursorIndexOfDeliveryDate);
        }
        _items.add(_item);
      }
      // Read-only wrapper, so callers cannot add or remove entries.
      return Collections.unmodifiableList(_items);
    }
  }
}
