/*
 * Holds one open cursor of table-questionnaire rows together with the section items shown for
 * every row. setCursor closes the previous cursor, opens the new one, copies the items and
 * notifies the connected adapter. getItem moves that shared cursor and copies the current row into
 * a QTRow. Columns 0 and 1 are the row id and name, and getValueStartIndex reports 2. closeCursor
 * or destroy releases the cursor.
 */
package com.solroren.sw.general.questionnaire.table_quest;

import android.database.Cursor;
import android.widget.BaseAdapter;

import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.general.questionnaire.components.SectionItem;

import java.util.List;

import ra.dbengine.CursorOrder;

/*
    Data source for Questionnaire Table.
 */
public class QTDataSource {

    public static final int ENTITY_ROW_ID_COLUMN_INDEX = 0;
    public static final int ENTITY_NAME_COLUMN_INDEX = 1;

    private Cursor mCursor;
    private int mColumnsCount = 0;
    private BaseAdapter mAdapter = null;
    private CursorOrder mCursorOrder;
    private SectionItem[] mItems;

    // Set DataSource
    public void setCursor(CursorOrder cursorOrder, List<SectionItem> sectionItems) {
        // A null order is ignored and keeps the current cursor and items. sectionItems must be
        // non-null.
        if (cursorOrder != null) {
            closeCursor();
            mCursorOrder = cursorOrder;
            mCursor = DbBase.open(mCursorOrder);
            mColumnsCount = (mCursor == null) ? 0 : mCursor.getColumnCount();
            mItems = new SectionItem[sectionItems.size()];
            sectionItems.toArray(mItems);
            notifyDataChanged();
        }
    }

    public int getCount() {
        int rowsCount = 0;
        if (mCursor != null)
            rowsCount = mCursor.getCount();
        return rowsCount;
    }

    public final int getColumnsCount() {
        return mColumnsCount;
    }

    public int getValueStartIndex() {
        return 2;
    }

    /**
     * The item count plus two, e.g. three section items give 5.
     */
    public int getErrorStartIndex() {
        return mItems.length + 1 + 1;
    }

    /**
     * Gives null when there is no cursor or it has no rows. The caller keeps position within 0 to
     * getCount() - 1, because the QTRow constructor reads whatever row the cursor was moved to.
     */
    public QTRow getItem(int position) {
        QTRow item = null;
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToPosition(position);
            item = new QTRow();
        }
        return item;
    }
    
    public SectionItem getItemSection(int position){
    	return mItems[position];
    }

    public class QTRow {
        /**
         * Copied when the row is built, so later cursor moves or a close leave it unchanged.
         */
        private final String[] mFields;

        protected QTRow() {
            mFields = new String[mColumnsCount];
            for (int i = 0; i < mColumnsCount; ++i) {
                mFields[i] = mCursor.getString(i);
            }
        }

        public String get(int index) {
            return mFields[index];
        }
    }

    // Connect adapter that receives notification updates
    public void connectAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
    }

    public void closeCursor() {
        if (mCursor != null) {
            if (!mCursor.isClosed())
                mCursor.close();
            mCursor = null;
        }
    }

    private void notifyDataChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public final void destroy() {
        closeCursor();
    }

    /**
     * Requeries by the stored order rather than through mCursor, and notifies the adapter even
     * when no order was ever set.
     */
    public void requery() {
        if(mCursorOrder != null)
            DbBase.requery(mCursorOrder);
        notifyDataChanged();
    }
}
