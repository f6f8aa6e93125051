/*
 * Holds a database cursor opened from a query order, together with the section items that describe
 * its columns, and hands rows to list adapters as copied string snapshots. setCursor replaces the
 * cursor and item array and tells the connected adapter to refresh. requery re-runs the stored
 * order and refreshes again. All rows are read through the one shared cursor, so getItem copies
 * the current row into a QTRow before the position can move. Columns 0 and 1 hold the row id and
 * name; readers such as the table view pair column i (from 2) with item i - 2.
 */
package com.solroren.sw.supervisor.questionnaire;

import android.database.Cursor;
import android.widget.BaseAdapter;

import com.solroren.sw.core.db.collection.DbBase;

import java.util.List;

import ra.dbengine.CursorOrder;

public class QTDataSource {

    private Cursor mCursor;
    private CursorOrder mCursorOrder;
 
    private int mColumnsCount = 0;

    public static final int ENTITY_ROW_ID_COLUMN_INDEX = 0;
    public static final int ENTITY_NAME_COLUMN_INDEX = 1;
    public static final int ENTITY_WARNING_COLUMN_INDEX = 2;

    private SectionItem[] mItems;

    private BaseAdapter mAdapter = null;

    /**
     * A null order leaves the cursor, items and adapter untouched. Otherwise the old cursor is
     * closed before the new one is opened, and items must not be null because its size is read.
     */
    public void setCursor(CursorOrder theCursorOrder, List<SectionItem> items) {
        if (theCursorOrder != null) {
            this.closeCursor();
            mCursorOrder = theCursorOrder;
            mCursor = DbBase.open(mCursorOrder);
            // A null cursor gives zero columns, so any QTRow built afterwards has an empty field
            // array.
            mColumnsCount = (mCursor == null) ? 0 : mCursor.getColumnCount();
            mItems = new SectionItem[items.size()];
            items.toArray(mItems);
            notifyDataChanged();
        }
    }

    public int getCount() {
        int resultCount = 0;
        if (mCursor != null) {
            resultCount = mCursor.getCount();
        }
        return resultCount;
    }

    public final int getColumnsCount() {
        return mColumnsCount;
    }

    /**
     * Moves the shared cursor to the position, then the QTRow constructor copies every column of
     * that row. Returns null when there is no cursor or it has no rows.
     */
    public QTRow getItem(int position) {
        QTRow dataRow = null;
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToPosition(position);
            dataRow = new QTRow();
        }
        return dataRow;
    }

    public SectionItem getItemSection(int position) {
        return mItems[position];
    }

    public void connectAdapter(BaseAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    public void closeCursor() {
        if (mCursor != null) {
            if (!mCursor.isClosed()) {
                 mCursor.close();
            }
            mCursor = null;
        }
    }
    
    public final void destroy() {
        closeCursor();
    }

    /**
     * The order is re-run through DbBase while this object keeps the same cursor reference. The
     * adapter is notified even when no order was ever set.
     */
    public void requery() {
        if (mCursorOrder != null)
            DbBase.requery(mCursorOrder);
        notifyDataChanged();

    }

    private void notifyDataChanged() {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * An inner class, so its constructor reads the outer cursor and column count at creation time;
     * later cursor moves do not change a row already built.
     */
    public class QTRow {
        private final String[] mFields;

        protected QTRow() {
            mFields = new String[mColumnsCount];
            for (int i = 0; i < mColumnsCount; i++) {
                mFields[i] = mCursor.getString(i);
            }
        }

        public String get(int index) {
            return mFields[index];
        }
    }

}
