/*
 * Runs a caller-built SQL string through MainDbProvider and maps every result row into a
 * CopyDocumentModel. The query is rejected up front if it still holds a :name: placeholder. Column
 * positions are then looked up once by name and reused for each row. Text columns keep SQL NULL as
 * Java null, while numeric and flag columns are read as primitives. The rows come back as a
 * read-only list.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.document_pref;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class CopyDocumentDao_Impl extends CopyDocumentDao {



  @Override
  public List<CopyDocumentModel> getCopyDocumentList(String sql) {
    // matches() must fit the whole string, so this fires when a leftover placeholder such as
    // ":olId:" appears anywhere in a query with no line breaks; the pattern needs a letter plus at
    // least one more word character between the colons, so ":a:" does not count.
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // try-with-resources closes the cursor after the list is built, and also when mapping throws.
    try (Cursor cursor = MainDbProvider.query(sql)) {
      ArrayList<CopyDocumentModel> _items = new ArrayList<CopyDocumentModel>();
      // Positions are resolved by column label, so the SELECT may list columns in any order, but
      // it must use exactly these names.
      final String[] columnNames = cursor.getColumnNames();
      final int _cursorIndexOfID = MainDbProvider.getColumnIndex(columnNames, "ID");
      final int _cursorIndexOfOlCardId = MainDbProvider.getColumnIndex(columnNames, "OlCard_Id");
      final int _cursorIndexOfActionDate = MainDbProvider.getColumnIndex(columnNames, "ActionDate");
      final int _cursorIndexOfExecutionDate = MainDbProvider.getColumnIndex(columnNames, "ExecutionDate");
      final int _cursorIndexOfCurrencyShortName = MainDbProvider.getColumnIndex(columnNames, "CurrencyShortName");
      final int _cursorIndexOfSyncStatus = MainDbProvider.getColumnIndex(columnNames, "SyncStatus");
      // Several fields take differently named columns: orderSum reads DocumentSumInclVat,
      // payedAmount reads PayedAmountSum and transactId reads IdTransact, so the query must supply
      // those aliases.
      final int _cursorIndexOfOrderSum = MainDbProvider.getColumnIndex(columnNames, "DocumentSumInclVat");
      final int _cursorIndexOfPayedAmount = MainDbProvider.getColumnIndex(columnNames, "PayedAmountSum");
      final int _cursorIndexOfTransactId = MainDbProvider.getColumnIndex(columnNames, "IdTransact");
      final int _cursorIndexOfIsOrderReturn = MainDbProvider.getColumnIndex(columnNames, "IsOrderReturn");
      final int _cursorIndexOfOrderType = MainDbProvider.getColumnIndex(columnNames, "OrderTypeName");
      final int _cursorIndexOfPayFormName = MainDbProvider.getColumnIndex(columnNames, "PayformName");
      // orderedPerson is filled from ResponsiblePerson, and executionStatus two lines below is
      // filled from DenialName.
      final int _cursorIndexOfOrderedPerson = MainDbProvider.getColumnIndex(columnNames, "ResponsiblePerson");
      final int _cursorIndexOfOperationName = MainDbProvider.getColumnIndex(columnNames, "Operation_Name");
      final int _cursorIndexOfExecutionStatus = MainDbProvider.getColumnIndex(columnNames, "DenialName");
      final int _cursorIndexOfIsDraft = MainDbProvider.getColumnIndex(columnNames, "IsDraft");
      final int _cursorIndexOfTemplateNameslctn = MainDbProvider.getColumnIndex(columnNames, "TemplateName");
      final int _cursorIndexOfTemplateId = MainDbProvider.getColumnIndex(columnNames, "Template_Id");
      final int _cursorIndexOfPayFormId = MainDbProvider.getColumnIndex(columnNames, "PayForm_Id");
      final int _cursorIndexOfPayFormTypeslctn = MainDbProvider.getColumnIndex(columnNames, "PayFormType");
      // warehouseId is read as text from the W_Id column.
      final int _cursorIndexOfWarehouseIdslctn = MainDbProvider.getColumnIndex(columnNames, "W_Id");
      // Each row yields one new model, and an empty result gives an empty list rather than null.
      while (cursor.moveToNext()) {
        final CopyDocumentModel _item;
        _item = new CopyDocumentModel();
        // id, olCardId, syncStatus, the two amounts and transactId are read as primitives with no
        // null check, unlike the text columns, which keep SQL NULL as null.
        _item.id = cursor.getLong(_cursorIndexOfID);
        _item.olCardId = cursor.getLong(_cursorIndexOfOlCardId);
        if (cursor.isNull(_cursorIndexOfActionDate)) {
          _item.actionDate = null;
        } else {
          _item.actionDate = cursor.getString(_cursorIndexOfActionDate);
        }
        if (cursor.isNull(_cursorIndexOfExecutionDate)) {
          _item.executionDate = null;
        } else {
          _item.executionDate = cursor.getString(_cursorIndexOfExecutionDate);
        }
        if (cursor.isNull(_cursorIndexOfCurrencyShortName)) {
          _item.currencyLabel = null;
        } else {
          _item.currencyLabel = cursor.getString(_cursorIndexOfCurrencyShortName);
        }
        _item.syncStatus = cursor.getInt(_cursorIndexOfSyncStatus);
        _item.orderSum = cursor.getDouble(_cursorIndexOfOrderSum);
        _item.payedAmount = cursor.getDouble(_cursorIndexOfPayedAmount);
        _item.transactId = cursor.getInt(_cursorIndexOfTransactId);
        // Flags are stored as integers, and any non-zero value, for example 1 or -1, becomes true.
        _item.isOrderReturn = cursor.getLong(_cursorIndexOfIsOrderReturn) != 0;
        if (cursor.isNull(_cursorIndexOfOrderType)) {
          _item.orderType = null;
        } else {
          _item.orderType = cursor.getString(_cursorIndexOfOrderType);
        }
        if (cursor.isNull(_cursorIndexOfPayFormName)) {
          _item.payFormName = null;
        } else {
          _item.payFormName = cursor.getString(_cursorIndexOfPayFormName);
        }
        if (cursor.isNull(_cursorIndexOfOrderedPerson)) {
          _item.orderedPerson = null;
        } else {
          _item.orderedPerson = cursor.getString(_cursorIndexOfOrderedPerson);
        }
        if (cursor.isNull(_cursorIndexOfOperationName)) {
          _item.operationName = null;
        } else {
          _item.operationName = cursor.getString(_cursorIndexOfOperationName);
        }
        if (cursor.isNull(_cursorIndexOfExecutionStatus)) {
          _item.executionStatus = null;
        } else {
          _item.executionStatus = cursor.getString(_cursorIndexOfExecutionStatus);
        }
        final long _tmp;
        _tmp = cursor.getLong(_cursorIndexOfIsDraft);
        _item.isDraft = _tmp != 0;
        if (cursor.isNull(_cursorIndexOfTemplateNameslctn)) {
          _item.templateName = null;
        } else {
          _item.templateName = cursor.getString(_cursorIndexOfTemplateNameslctn);
        }
        if (cursor.isNull(_cursorIndexOfTemplateId)) {
          _item.templateId = null;
        } else {
          _item.templateId = cursor.getString(_cursorIndexOfTemplateId);
        }
        // payFormId is a primitive int, while payFormType below is an Integer, so a NULL in
        // PayFormType stays null.
        _item.payFormId = cursor.getInt(_cursorIndexOfPayFormId);
        if (cursor.isNull(_cursorIndexOfPayFormTypeslctn)) {
          _item.payFormType = null;
        } else {
          _item.payFormType = cursor.getInt(_cursorIndexOfPayFormTypeslctn);
        }
        if (cursor.isNull(_cursorIndexOfWarehouseIdslctn)) {
          _item.warehouseId = null;
        } else {
          _item.warehouseId = cursor.getString(_cursorIndexOfWarehouseIdslctn);
        }
        _items.add(_item);
      }
      // The wrapper is read-only, so a caller that tries to add or remove documents gets
      // UnsupportedOperationException.
      return Collections.unmodifiableList(_items);
    }
  }
}
