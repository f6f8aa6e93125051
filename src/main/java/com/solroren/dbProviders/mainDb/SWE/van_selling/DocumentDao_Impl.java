/*
 * Runs caller-supplied SQL against the main database and turns each row into a DocumentListModel.
 * The query is rejected first if it still holds an unreplaced :name: placeholder. Otherwise the
 * column positions are looked up once from the cursor's column names and reused for every row, and
 * try-with-resources closes the cursor whether mapping succeeds or throws.
 */
package com.solroren.dbProviders.mainDb.SWE.van_selling;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DocumentDao_Impl extends DocumentDao {

    @Override
    public List<DocumentListModel> getDocumentList(String sql) {
        // (?s) lets .* cross line breaks, so a placeholder such as :clientId: is caught on any
        // line of a multi-line query; :a: passes, since at least two characters must sit between
        // the colons.
        if (sql.matches("(?s).*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        try (Cursor cursor = MainDbProvider.query(sql)) {
            List<DocumentListModel> result = new ArrayList<>();
            String[] names = cursor.getColumnNames();
            int nameID = MainDbProvider.getColumnIndex(names, "ID");
            int typeDocumentNumber = MainDbProvider.getColumnIndex(names, "DocumentNumber");
            int typeActionDate = MainDbProvider.getColumnIndex(names, "ActionDate");
            int typeDocumentType = MainDbProvider.getColumnIndex(names, "documentType");
            int typeIsOwnDocument = MainDbProvider.getColumnIndex(names, "isOwnDocument");

            while (cursor.moveToNext()) {
                DocumentListModel item = new DocumentListModel();

                // Text columns are checked for NULL so they stay null, while the date and flag
                // columns go into primitive fields that cannot hold null.
                item.documentId = cursor.isNull(nameID) ? null : cursor.getString(nameID);
                item.documentNumber = cursor.isNull(typeDocumentNumber) ? null : cursor.getString(typeDocumentNumber);
                item.documentDate = cursor.getDouble(typeActionDate);
                item.documentType = cursor.isNull(typeDocumentType) ? null : cursor.getString(typeDocumentType);
                // Any nonzero stored value, such as 1 or -1, becomes true.
                item.isOwnDocument = cursor.getLong(typeIsOwnDocument) != 0;

                result.add(item);
            }

            // An empty cursor yields an empty list, and callers cannot add or remove entries.
            return Collections.unmodifiableList(result);
        }
    }
}
