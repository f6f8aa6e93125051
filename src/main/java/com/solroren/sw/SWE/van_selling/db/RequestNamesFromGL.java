/*
 * Caches display names for warehouse order request statuses and request types, read once from
 * tblGlobalLookup and keyed by LKey. getInstance creates the shared instance lazily, which fills
 * both maps at once. While the main database is open, it also registers for the disconnect notice.
 * On disconnect the static instance is dropped, so the next getInstance reloads the names from the
 * database open at that time.
 */
package com.solroren.sw.SWE.van_selling.db;

import android.database.Cursor;
import android.util.SparseArray;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;

public class RequestNamesFromGL {

    private SparseArray<String> mStatusNames;
    private SparseArray<String> mTypesNames;

    /**
     * Cleared by onDbDisconnecting, which forces a reload on the next access.
     */
    private static RequestNamesFromGL mInstance;

    private RequestNamesFromGL() {
        mStatusNames = new SparseArray<>();
        mTypesNames = new SparseArray<>();
        initStatusNames();
        initTypesNames();
    }

    private void onDbDisconnecting() {
        mInstance = null;
        Notifier.mainDbDisconnecting.unobserve(mMainDbDisconnectingUpdate);
    }

    /**
     * Kept as one Runnable instance so that unobserve receives the same object that observe
     * registered.
     */
    private final Runnable mMainDbDisconnectingUpdate = this::onDbDisconnecting;

    /**
     * Registers the observer only when the database is open. A failure to register is printed and
     * ignored, and the instance is still returned.
     */
    public static synchronized RequestNamesFromGL getInstance() {
        if (mInstance == null) {
            mInstance = new RequestNamesFromGL();
            if (MainDbProvider.isOpened()) {
                try {
                    Notifier.mainDbDisconnecting.observe(mInstance.mMainDbDisconnectingUpdate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return mInstance;
    }

    /**
     * Returns null for a key that has no lookup row.
     */
    public String getStatusName(int lkey) {
        return mStatusNames.get(lkey);
    }

    public String getTypeName(int lkey) {
        return mTypesNames.get(lkey);
    }

    private void initStatusNames() {
        // The cursor is closed by try-with-resources; a null cursor or an empty result leaves the
        // map empty. A repeated LKey keeps the last row's value.
        try (Cursor cursor = MainDbProvider.query("SELECT LKey, Lvalue FROM tblGlobalLookup WHERE TableName = 'tblWarehouseOrderRequestH' AND FieldName = 'Status'")) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    mStatusNames.put(cursor.getInt(0), cursor.getString(1));
                } while (cursor.moveToNext());
            }
        }
    }

    private void initTypesNames() {
        try (Cursor cursor = MainDbProvider.query("SELECT LKey, Lvalue FROM tblGlobalLookup WHERE tablename = 'tblWarehouseOrderRequestH' AND FieldName = 'RequestType'")) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    mTypesNames.put(cursor.getInt(0), cursor.getString(1));
                } while (cursor.moveToNext());
            }
        }
    }
}
