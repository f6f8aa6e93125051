/*
 * Runs a full SQL query through MainDbProvider and maps each row into a DocumentModel carrying
 * sums, flags, draft data and display names. The placeholder guard runs first, and then
 * thirty-three column positions are resolved once from the cursor header. The loop copies every
 * row into a new model before the list is returned read-only. The cursor lives only inside the
 * call, so the method holds no state and repeated calls run separate queries.
 */
package com.solroren.dbProviders.mainDb.SWE.journal;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.List;

final class DocumentDao_Impl extends DocumentDao {
    /**
     * The parameter is the complete query text, handed unchanged to MainDbProvider.query, not only
     * a filter clause.
     */
    @Override
    public List<DocumentModel> getDocumentList(String query) {
        // The (?s) flag lets '.' span line breaks, so every line of a multi-line query is scanned;
        // e.g. a query with 'WHERE Ol_Id = :OlId:' on its second line throws here.
        if (query.matches("(?s).*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");
        // Try-with-resources closes the cursor on both normal return and exception.
        try (
                Cursor _cursor = MainDbProvider.query(query);
                ) {
            final java.util.List<DocumentModel> _result = new java.util.ArrayList<>();
            final String[] _columnsNames = _cursor.getColumnNames();
            // The order number comes from the '_ID' column, so the query must select or alias that
            // column under exactly this name.
            final int _cursorIndexOfMOrderNo = MainDbProvider.getColumnIndex(_columnsNames, "_ID");
            final int _cursorIndexOfMSyncStatus = MainDbProvider.getColumnIndex(_columnsNames, "SyncStatus");
            final int _cursorIndexOfMActionDate = MainDbProvider.getColumnIndex(_columnsNames, "ActionDate");
            final int _cursorIndexOfMIsPayed = MainDbProvider.getColumnIndex(_columnsNames, "IsPayed");
            // Column names are matched as spelled here, including mixed case such as 'isPrintable'
            // and 'canBeMarked'; whether the match ignores case depends on
            // MainDbProvider.getColumnIndex.
            final int _cursorIndexOfMIsPrintable = MainDbProvider.getColumnIndex(_columnsNames, "isPrintable");
            final int _cursorIndexOfMHasOrder = MainDbProvider.getColumnIndex(_columnsNames, "HasOrder");
            final int _cursorIndexOfMVatCalcMode = MainDbProvider.getColumnIndex(_columnsNames, "VatCalcMode");
            final int _cursorIndexOfMCurrencyShortName = MainDbProvider.getColumnIndex(_columnsNames, "CurrencyShortName");
            final int _cursorIndexOfMIsOrderReturn = MainDbProvider.getColumnIndex(_columnsNames, "IsOrderReturn");
            final int _cursorIndexOfMComments = MainDbProvider.getColumnIndex(_columnsNames, "Comments");
            final int _cursorIndexOfMExecutionDate = MainDbProvider.getColumnIndex(_columnsNames, "ExecutionDate");
            final int _cursorIndexOfMPayedAmountSum = MainDbProvider.getColumnIndex(_columnsNames, "PayedAmountSum");
            final int _cursorIndexOfMDocumentSumInclVat = MainDbProvider.getColumnIndex(_columnsNames, "DocumentSumInclVat");
            final int _cursorIndexOfMDocumentSumWithoutVat = MainDbProvider.getColumnIndex(_columnsNames, "DocumentSumWithoutVat");
            final int _cursorIndexOfMDocumentTareSum = MainDbProvider.getColumnIndex(_columnsNames, "DocumentTareSum");
            // Quantity is read from 'Product_qtyBaseUnit', not from a 'DocumentQty' column, so the
            // query must supply that alias.
            final int _cursorIndexOfMDocumentQty = MainDbProvider.getColumnIndex(_columnsNames, "Product_qtyBaseUnit");
            final int _cursorIndexOfMIsFullyPayed = MainDbProvider.getColumnIndex(_columnsNames, "IsFullyPayed");
            final int _cursorIndexOfMIsVisitDraft = MainDbProvider.getColumnIndex(_columnsNames, "IsVisitDraft");
            final int _cursorIndexOfMPayFormName = MainDbProvider.getColumnIndex(_columnsNames, "PayFormName");
            final int _cursorIndexOfMOrderTypeName = MainDbProvider.getColumnIndex(_columnsNames, "OrderTypeName");
            final int _cursorIndexOfMResponsiblePerson = MainDbProvider.getColumnIndex(_columnsNames, "ResponsiblePerson");
            final int _cursorIndexOfMOperationName = MainDbProvider.getColumnIndex(_columnsNames, "OperationName");
            final int _cursorIndexOfMDenialName = MainDbProvider.getColumnIndex(_columnsNames, "DenialName");
            final int _cursorIndexOfMDenialColour = MainDbProvider.getColumnIndex(_columnsNames, "DenialColour");
            final int _cursorIndexOfIsDraft = MainDbProvider.getColumnIndex(_columnsNames, "IsDraft");
            final int _cursorIndexOfDraftId = MainDbProvider.getColumnIndex(_columnsNames, "DraftId");
            final int _cursorIndexOfDraftName = MainDbProvider.getColumnIndex(_columnsNames, "DraftName");
            final int _cursorIndexOfMIsTaxFormPrinted = MainDbProvider.getColumnIndex(_columnsNames, "IsTaxFormPrinted");
            final int _cursorIndexOfMEdit = MainDbProvider.getColumnIndex(_columnsNames, "Edit");
            final int _cursorIndexOfVanReturnAllowed = MainDbProvider.getColumnIndex(_columnsNames, "VanReturnAllowed");
            final int _cursorIndexOfHasVanReturnOrder = MainDbProvider.getColumnIndex(_columnsNames, "HasVanReturnOrder");
            final int _cursorIndexOfCanBeMarked = MainDbProvider.getColumnIndex(_columnsNames, "canBeMarked");
            final int _cursorIndexOfMOl_Code = MainDbProvider.getColumnIndex(_columnsNames, "Ol_Code");
            // Each moveToNext advances one row; an empty result skips the loop and returns an
            // empty list.
            while (_cursor.moveToNext()) {
                final DocumentModel _item;
                _item = new DocumentModel();
                // The order number is read as a long with no null check, unlike the text columns.
                _item.mOrderNo = _cursor.getLong(_cursorIndexOfMOrderNo);
                // SyncStatus and VatCalcMode keep their raw integer codes; this mapper assigns
                // them no meaning.
                _item.mSyncStatus = _cursor.getInt(_cursorIndexOfMSyncStatus);
                // Text columns are guarded with isNull so that SQL NULL maps explicitly to a Java
                // null.
                _item.mActionDate = _cursor.isNull(_cursorIndexOfMActionDate) ? null : _cursor.getString(_cursorIndexOfMActionDate);
                // Flag columns are read as longs and compared with zero: 0 gives false, and any
                // other value such as 1 or 2 gives true.
                final boolean _tmpMIsPayed = _cursor.getLong(_cursorIndexOfMIsPayed) != 0L;
                _item.mIsPayed = _tmpMIsPayed;
                final boolean _tmpMIsPrintable = _cursor.getLong(_cursorIndexOfMIsPrintable) != 0L;
                _item.mIsPrintable = _tmpMIsPrintable;
                final boolean _tmpMHasOrder = _cursor.getLong(_cursorIndexOfMHasOrder) != 0L;
                _item.mHasOrder = _tmpMHasOrder;
                _item.mVatCalcMode = _cursor.getInt(_cursorIndexOfMVatCalcMode);
                _item.mCurrencyShortName = _cursor.isNull(_cursorIndexOfMCurrencyShortName) ? null : _cursor.getString(_cursorIndexOfMCurrencyShortName);
                final boolean _tmpMIsOrderReturn = _cursor.getLong(_cursorIndexOfMIsOrderReturn) != 0L;
                _item.mIsOrderReturn = _tmpMIsOrderReturn;
                _item.mComments = _cursor.isNull(_cursorIndexOfMComments) ? null : _cursor.getString(_cursorIndexOfMComments);
                _item.mExecutionDate = _cursor.isNull(_cursorIndexOfMExecutionDate) ? null : _cursor.getString(_cursorIndexOfMExecutionDate);
                // Money and quantity columns are copied as stored doubles with no rounding or VAT
                // arithmetic, so DocumentSumInclVat and DocumentSumWithoutVat are read
                // independently rather than derived from each other.
                _item.mPayedAmountSum = _cursor.getDouble(_cursorIndexOfMPayedAmountSum);
                _item.mDocumentSumInclVat = _cursor.getDouble(_cursorIndexOfMDocumentSumInclVat);
                _item.mDocumentSumWithoutVat = _cursor.getDouble(_cursorIndexOfMDocumentSumWithoutVat);
                _item.mDocumentTareSum = _cursor.getDouble(_cursorIndexOfMDocumentTareSum);
                _item.mDocumentQty = _cursor.getDouble(_cursorIndexOfMDocumentQty);
                // IsFullyPayed is read from its own column, not computed by comparing
                // PayedAmountSum with the document sums.
                final boolean _tmpMIsFullyPayed = _cursor.getLong(_cursorIndexOfMIsFullyPayed) != 0L;
                _item.mIsFullyPayed = _tmpMIsFullyPayed;
                final boolean _tmpMIsVisitDraft = _cursor.getLong(_cursorIndexOfMIsVisitDraft) != 0L;
                _item.mIsVisitDraft = _tmpMIsVisitDraft;
                _item.mPayFormName = _cursor.isNull(_cursorIndexOfMPayFormName) ? null : _cursor.getString(_cursorIndexOfMPayFormName);
                _item.mOrderTypeName = _cursor.isNull(_cursorIndexOfMOrderTypeName) ? null : _cursor.getString(_cursorIndexOfMOrderTypeName);
                _item.mResponsiblePerson = _cursor.isNull(_cursorIndexOfMResponsiblePerson) ? null : _cursor.getString(_cursorIndexOfMResponsiblePerson);
                _item.mOperationName = _cursor.isNull(_cursorIndexOfMOperationName) ? null : _cursor.getString(_cursorIndexOfMOperationName);
                _item.mDenialName = _cursor.isNull(_cursorIndexOfMDenialName) ? null : _cursor.getString(_cursorIndexOfMDenialName);
                _item.mDenialColour = _cursor.isNull(_cursorIndexOfMDenialColour) ? null : _cursor.getString(_cursorIndexOfMDenialColour);
                // Draft fields are copied like the rest: the flag through the nonzero test, and
                // the identifier and name as nullable strings.
                final long _tmpIsDraft = _cursor.getLong(_cursorIndexOfIsDraft);
                _item.isDraft = _tmpIsDraft != 0;
                _item.draftId = _cursor.isNull(_cursorIndexOfDraftId) ? null : _cursor.getString(_cursorIndexOfDraftId);
                _item.draftName = _cursor.isNull(_cursorIndexOfDraftName) ? null : _cursor.getString(_cursorIndexOfDraftName);
                // These five flags follow the same nonzero rule through a temporary long.
                final long _tmpCursorIsTaxFormPrinted = _cursor.getLong(_cursorIndexOfMIsTaxFormPrinted);
                _item.mIsTaxFormPrinted = _tmpCursorIsTaxFormPrinted != 0;
                final long _tmpCursorEdit = _cursor.getLong(_cursorIndexOfMEdit);
                _item.mEdit = _tmpCursorEdit != 0;
                final long _tmpCursorVanReturnAllowed = _cursor.getLong(_cursorIndexOfVanReturnAllowed);
                _item.mVanReturnAllowed = _tmpCursorVanReturnAllowed != 0;
                final long _tmpCursorHasVanReturnOrder = _cursor.getLong(_cursorIndexOfHasVanReturnOrder);
                _item.mHasVanReturnOrder = _tmpCursorHasVanReturnOrder != 0;
                final long _tmpCursorCanBeMarked = _cursor.getLong(_cursorIndexOfCanBeMarked);
                _item.mCanBeMarked = _tmpCursorCanBeMarked != 0;
                // Ol_Code is the last column read; a new column must be added both to the index
                // lookups above and to this copy block.
                _item.mOl_Code = _cursor.isNull(_cursorIndexOfMOl_Code) ? null : _cursor.getString(_cursorIndexOfMOl_Code);
                _result.add(_item);
            }
            // The caller gets an unmodifiable view; add or remove calls on it throw
            // UnsupportedOperationException.
            return java.util.Collections.unmodifiableList(_result);
        }
    }
}
