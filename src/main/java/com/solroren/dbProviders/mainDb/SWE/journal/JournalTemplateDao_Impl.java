/*
 * Executes a caller-built query and converts each row into a JournalTemplateModel holding template
 * identity, dates, VAT sum and display names. It rejects queries with unreplaced ':Name:' tokens,
 * resolves the ten column positions once and copies rows in cursor order. The rows come back as a
 * read-only list, and the cursor is closed before the method returns.
 */
package com.solroren.dbProviders.mainDb.SWE.journal;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.List;

final class JournalTemplateDao_Impl extends JournalTemplateDao {
    @Override
    public List<JournalTemplateModel> getJournalModelList(String query) {
        // A token like ':TemplateId:' still present in the text throws before any database work;
        // ':x:' does not match, since at least two characters must sit between the colons.
        if (query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");
        try (
                Cursor _cursor = MainDbProvider.query(query);
                ) {
            final java.util.List<JournalTemplateModel> _result = new java.util.ArrayList<>();
            final String[] _columnsNames = _cursor.getColumnNames();
            // Template_Id and Name feed the identity fields; lookup is by name, not position, so
            // the query must alias columns to these exact names.
            final int _cursorIndexOfMTemplateId = MainDbProvider.getColumnIndex(_columnsNames, "Template_Id");
            final int _cursorIndexOfMTemplateName = MainDbProvider.getColumnIndex(_columnsNames, "Name");
            final int _cursorIndexOfMCreatedDate = MainDbProvider.getColumnIndex(_columnsNames, "CreatedDate");
            final int _cursorIndexOfMVatSum = MainDbProvider.getColumnIndex(_columnsNames, "VatSum");
            final int _cursorIndexOfMExecutionDate = MainDbProvider.getColumnIndex(_columnsNames, "ExecutionDate");
            final int _cursorIndexOfMCurrencyName = MainDbProvider.getColumnIndex(_columnsNames, "CurrencyName");
            final int _cursorIndexOfMOrderTypeName = MainDbProvider.getColumnIndex(_columnsNames, "OrderTypeName");
            final int _cursorIndexOfMPayFormName = MainDbProvider.getColumnIndex(_columnsNames, "PayFormName");
            final int _cursorIndexOfMResponsiblePerson = MainDbProvider.getColumnIndex(_columnsNames, "ResponsiblePerson");
            final int _cursorIndexOfMOperationName = MainDbProvider.getColumnIndex(_columnsNames, "OperationName");
            while (_cursor.moveToNext()) {
                final JournalTemplateModel _item;
                _item = new JournalTemplateModel();
                // Text columns check isNull first, so SQL NULL becomes a Java null field.
                _item.mTemplateId = _cursor.isNull(_cursorIndexOfMTemplateId) ? null : _cursor.getString(_cursorIndexOfMTemplateId);
                _item.mTemplateName = _cursor.isNull(_cursorIndexOfMTemplateName) ? null : _cursor.getString(_cursorIndexOfMTemplateName);
                _item.mCreatedDate = _cursor.isNull(_cursorIndexOfMCreatedDate) ? null : _cursor.getString(_cursorIndexOfMCreatedDate);
                // VatSum is copied as a double read straight from the column; nothing here
                // recomputes it.
                _item.mVatSum = _cursor.getDouble(_cursorIndexOfMVatSum);
                _item.mExecutionDate = _cursor.isNull(_cursorIndexOfMExecutionDate) ? null : _cursor.getString(_cursorIndexOfMExecutionDate);
                _item.mCurrencyName = _cursor.isNull(_cursorIndexOfMCurrencyName) ? null : _cursor.getString(_cursorIndexOfMCurrencyName);
                _item.mOrderTypeName = _cursor.isNull(_cursorIndexOfMOrderTypeName) ? null : _cursor.getString(_cursorIndexOfMOrderTypeName);
                _item.mPayFormName = _cursor.isNull(_cursorIndexOfMPayFormName) ? null : _cursor.getString(_cursorIndexOfMPayFormName);
                _item.mResponsiblePerson = _cursor.isNull(_cursorIndexOfMResponsiblePerson) ? null : _cursor.getString(_cursorIndexOfMResponsiblePerson);
                _item.mOperationName = _cursor.isNull(_cursorIndexOfMOperationName) ? null : _cursor.getString(_cursorIndexOfMOperationName);
                // Rows are added in cursor order; with no rows the loop is skipped and an empty
                // list comes back.
                _result.add(_item);
            }
            return java.util.Collections.unmodifiableList(_result);
        }
    }
}
