/*
 * Loads every last-sold product type, ordered by SortOrder and then by localized name, into a
 * DbCollection of LastSoldModel for a check-box list dialog. Entries whose id appears in the given
 * list are marked checked.
 */
package com.solroren.sw.SWE.visit.order.db;

import android.database.Cursor;

import com.solroren.sw.SWE.dialogs.CheckBoxListDialogDb;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;

import java.util.ArrayList;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbLastSoldFilter {
    private static final String sFilterListSQL = "SELECT LastSoldProductType_Id, TypeName, ColorID" +
            " FROM tblLastSoldProductTypes" +
            " ORDER BY SortOrder, TypeName COLLATE LOCALIZED ";

    public static DbCollection<LastSoldModel> getFilterListCursor(ArrayList<Integer> checkedList) {
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(sFilterListSQL)));
        DbCollection<LastSoldModel> lastSoldModels = new DbCollection<>(LastSoldModel.class, cursor);
        // Entries start unchecked, so marking is skipped when either the result or checkedList is
        // empty.
        if (lastSoldModels.getCount() > 0 && checkedList.size() > 0) {
            // The loop bound is the cursor's row count rather than the collection's count.
            int count = cursor.getCount();
            for (int i = 0; i < count; i++)
                lastSoldModels.getItem(i).setChecked(checkedList.contains(lastSoldModels.getItem(i).mFilterId));
        }

        return lastSoldModels;
    }

    public static class LastSoldModel implements CheckBoxListDialogDb.ICheckBoxListItem {
        @Column(id = true, name = "LastSoldProductType_Id")
        public int mFilterId;

        @Column(name = "TypeName")
        public String mFilterName;

        @Column(name = "ColorID")
        public int mColor;

        /**
         * Not mapped to a column, so the checked state exists only in memory and is set by
         * getFilterListCursor.
         */
        private boolean mChecked = false;

        @Override
        public String getName() {
            return mFilterName;
        }

        @Override
        public boolean isChecked() {
            return mChecked;
        }

        @Override
        public void setChecked(boolean value) {
            mChecked = value;
        }

        @Override
        public int getMarkColor() {
            return mColor;
        }
    }

}
