/*
 * Feeds a spinner widget from a cursor whose first column is an id and whose second column is a
 * display value. A CursorReader holds the current cursor and, through a factory, turns the row at
 * a position into a SpinnerSimpleEntry whenever the adapter is asked for an item, a value or an
 * id. setCursor swaps the cursor and tells the widget to refresh.
 */
package com.solroren.sw.experimental.adapters;

import android.content.Context;
import android.database.Cursor;

import com.solroren.sw.corelib.utils.cursorhelper.CursorReader;
import com.solroren.sw.corelib.utils.cursorhelper.IEntityFromCursorFactory;
import com.solroren.sw.corelib.utils.cursorhelper.ObjFactory;
import com.solroren.sw.SWE.widget.adapters.SpinnerWidgetAdapterAbs;

import ra.dbengine.utils.NullCursor;

public class SpinnerSimpleCursorAdapter extends SpinnerWidgetAdapterAbs {
    /**
     * Starts on a NullCursor and is never null, so the adapter can be queried before any cursor is
     * set.
     */
    private final CursorReader mCursorReader;

    public SpinnerSimpleCursorAdapter(Context context, int spinnerTemplateGroup) {
        super(context, spinnerTemplateGroup);
        mCursorReader = new CursorReader(new SpinnerSimpleEntry.SpinnerSimpleEntryFromCursorFactory(), new NullCursor());
    }

    public void setCursor(Cursor cursor) {
        // A null cursor is replaced so the reader never holds null, and clearing the data still
        // refreshes the widget.
        if (cursor == null) {
            cursor = new NullCursor();
        }
        mCursorReader.setCursor(cursor);
        notifyDataSetChanged();
    }

    @Override
    public String getItemValue(int position) {
        SpinnerSimpleEntry entry = (SpinnerSimpleEntry) getItem(position);
        return entry.getValue();
    }

    @Override
    public String getItemLabel(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return mCursorReader.recordsCount();
    }

    @Override
    public Object getItem(int position) {
        return mCursorReader.create(position);
    }

    @Override
    public long getItemId(int position) {
        long id;
        try {
            // The id column is read as a string and parsed here. "42" gives 42, while a
            // non-numeric or null id throws and the position is used instead.
            id = ((SpinnerSimpleEntry)mCursorReader.create(position)).getId();
        } catch (Exception e) {
            // This method must always return a valid id
            id = position;
        }
        return id;
    }

    public static class SpinnerSimpleEntry {
        /**
         * Typed as Object, but the factory always stores the string read from the id column, which
         * getId casts back.
         */
        private Object mId;
        private String mValue;

        final void init(Object id, String value) {
            mId = id;
            mValue = value;
        }

        final public long getId() {
            return Long.valueOf((String) mId);
        }

        final public Object getIdAsObj() {
            return mId;
        }

        final public String getValue() {
            return mValue;
        }

        static class SpinnerSimpleEntryFromCursorFactory implements IEntityFromCursorFactory {
            static final ObjFactory sObjFactory = new ObjFactory(SpinnerSimpleEntry.class);

            /**
             * The query must put the id in column 0 and the value in column 1; both are read as
             * strings.
             */
            static final int F_ID = 0;
            static final int F_VALUE = 1;

            public Object create(Cursor c) {
                SpinnerSimpleEntry e = (SpinnerSimpleEntry) sObjFactory.createInstance();
                e.init(c.getString(F_ID),
                        c.getString(F_VALUE)
                );
                return e;
            }
        }
    }
}
