/*
 * Executes caller-built SQL and maps each row to a RequestListModel with id, number, creation
 * date, type, status, document flag and sync status. Unreplaced :name: placeholders abort the call
 * with IllegalArgumentException before the database is touched. Otherwise column indices are
 * resolved once and reused across rows, and try-with-resources closes the cursor.
 */
package com.solroren.dbProviders.mainDb.SWE.van_selling;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class RequestDao_Impl extends RequestDao {

    @Override
    public List<RequestListModel> getRequestList(String sql) {
        // A query like WHERE Status = :status: fails here; :s: would not, since at least two
        // characters must sit between the colons.
        if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        try (Cursor cursor = MainDbProvider.query(sql)) {
            List<RequestListModel> result = new ArrayList<>();
            String[] names = cursor.getColumnNames();
            int nameRequestId = MainDbProvider.getColumnIndex(names, "Id");
            int typeRequestNumber = MainDbProvider.getColumnIndex(names, "RequestNumber");
            int typeCreatedDate = MainDbProvider.getColumnIndex(names, "CreatedDate");
            int typeType = MainDbProvider.getColumnIndex(names, "Type");
            int typeStatus = MainDbProvider.getColumnIndex(names, "Status");
            int typeHasDocument = MainDbProvider.getColumnIndex(names, "HasDocument");
            int typeSyncStatus = MainDbProvider.getColumnIndex(names, "SyncStatus");

            while (cursor.moveToNext()) {
                RequestListModel item = new RequestListModel();

                // Id and RequestNumber are read as text and keep NULL as null, unlike the
                // primitive fields below.
                item.requestId = cursor.isNull(nameRequestId) ? null : cursor.getString(nameRequestId);
                item.requestNumber = cursor.isNull(typeRequestNumber) ? null : cursor.getString(typeRequestNumber);
                item.createdDate = cursor.getDouble(typeCreatedDate);
                // Type, Status and SyncStatus are read with getShort into short fields.
                item.type = cursor.getShort(typeType);
                item.status = cursor.getShort(typeStatus);
                // Any nonzero HasDocument value becomes true.
                item.hasDocument = cursor.getLong(typeHasDocument) != 0;
                item.syncStatus = cursor.getShort(typeSyncStatus);

                result.add(item);
            }

            return Collections.unmodifiableList(result);
        }
    }
}
