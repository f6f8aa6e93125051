/*
 * Feeds a spinner widget from a cursor of id and value strings, keeping ids as text. A
 * CursorReader over the current cursor uses its factory to build a SpinnerStringEntry for each
 * position the adapter is asked about. setCursor swaps the cursor and refreshes the widget.
 */
package com.solroren.sw.experimental.adapters;

import android.content.Context;
import android.database.Cursor;

import com.solroren.sw.corelib.utils.cursorhelper.CursorReader;
import com.solroren.sw.corelib.utils.cursorhelper.IEntityFromCursorFactory;
import com.solroren.sw.corelib.utils.cursorhelper.ObjFactory;
import com.solroren.sw.SWE.widget.adapters.SpinnerWidgetAdapterAbs;

import ra.dbengine.utils.NullCursor;

public class SpinnerStringCursorAdapter extends SpinnerWidgetAdapterAbs {
    /**
     * Begins on a NullCursor and is never null afterwards, so count and item calls work before any
     * data is set.
     */
    private final CursorReader mCursorReader;

    public SpinnerStringCursorAdapter(Context context, int spinnerTemplateGroup) {
        super(context, spinnerTemplateGroup);
        mCursorReader = new CursorReader(new SpinnerStringEntry.SpinnerSimpleEntryFromCursorFactory(), new NullCursor());
    }

    public void setCursor(Cursor cursor) {
        // Null becomes a NullCursor so the reader always has a cursor to read.
        if (cursor == null) {
            cursor = new NullCursor();
        }
        mCursorReader.setCursor(cursor);
        notifyDataSetChanged();
    }

    @Override
    public String getItemValue(int position) {
        SpinnerStringEntry entry = (SpinnerStringEntry) getItem(position);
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
        // This method must always return a valid id
        return ((SpinnerStringEntry)mCursorReader.create(position)).getId().hashCode();
    }

    public static class SpinnerStringEntry {
        private String mId;
        private String mValue;

        final void init(String id, String value) {
            mId = id;
            mValue = value;
        }

        final public String getId() {
            return mId;
        }

        final public String getValue() {
            return mValue;
        }

        static class SpinnerSimpleEntryFromCursorFactory implements IEntityFromCursorFactory {
            static final ObjFactory sObjFactory = new ObjFactory(SpinnerStringEntry.class);

            /**
             * The query must put the id in column 0 and the value in column 1; both are read as
             * strings.
             */
            static final int F_ID = 0;
            static final int F_VALUE = 1;

            public Object create(Cursor c) {
                SpinnerStringEntry e = (SpinnerStringEntry) sObjFactory.createInstance();
                e.init(c.getString(F_ID),
                        c.getString(F_VALUE)
                );
                return e;
            }
        }
    }
}
