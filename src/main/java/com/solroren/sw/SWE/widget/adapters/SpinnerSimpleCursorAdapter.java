/*
 * Spinner adapter backed by a database cursor: each row becomes a SpinnerCursorEntry holding id,
 * value and label strings read from the columns named in the constructor. Column indexes are
 * resolved once. A column that is unnamed or missing keeps index -1 and yields null in every
 * entry. Counting and item lookup go through a CursorReader built with the nested factory. A
 * DataSetObserver on the cursor turns cursor changes into notifyDataSetChanged so the spinner
 * redraws.
 */
package com.solroren.sw.SWE.widget.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.utils.cursorhelper.CursorReader;
import com.solroren.sw.corelib.utils.cursorhelper.IEntityFromCursorFactory;

import ra.dbengine.utils.NullCursor;

public class SpinnerSimpleCursorAdapter extends SpinnerWidgetAdapterAbs {
    // параметры для полей текущей БД
    protected Integer mLabelColumnIndex = -1;
    /**
     * Like the label index, -1 means the column was not named or not found, and the factory then
     * leaves that field null.
     */
    protected Integer mValueColumnIndex = -1;
    protected Integer mIdColumnIndex = -1;
    protected Cursor mCursor;
    private final CursorReader mCursorReader;

    /**
     * Конструктор
     *
     * @param context
     *            контекст
     * @param cursor
     *            - передаем поля из БД для дальнейшей их обработки
     * @param valueColName
     *            наименование поля, которое хранит - value
     * @param labelColName
     *            наименование поля, которое хранит - label
     * @param idColName
     *            наименование поля, которое хранит - идентификатор строки
     */
    public SpinnerSimpleCursorAdapter(Context context, Cursor cursor, String valueColName, String labelColName, String idColName) {
            super(context, R.layout.item_base_spinner);
            mCursorReader = new CursorReader(new SpinnerSimpleEntryFromCursorFactory(), new NullCursor());
            mCursor = cursor;
            // mObserver is already set here, because field initializers run before the constructor
            // body once super returns.
            mCursor.registerDataSetObserver(mObserver);
            mCursorReader.setCursor(cursor);
            // Must follow the mCursor assignment, since calcColumnIndexes reads it.
            // Cursor.getColumnIndex returns -1 for a name the cursor does not have.
            calcColumnIndexes(valueColName, labelColName, idColName);
            // TODO Не используй Cursor.requery() - он deprecated. android.database.CursorWrapper
    }

    private void calcColumnIndexes(String valueColName, String labelColName, String idColName) {
        // Each column is looked up in its own try block, so a failure on one resets only that
        // index to -1.
        try {
            if (valueColName != null && mCursor != null)
                mValueColumnIndex = mCursor.getColumnIndex(valueColName);
        } catch (Exception e) {
            e.printStackTrace();
            mValueColumnIndex = -1;
        }

        try {
            if (labelColName != null && mCursor != null)
                mLabelColumnIndex = mCursor.getColumnIndex(labelColName);
        } catch (Exception e) {
            e.printStackTrace();
            mLabelColumnIndex = -1;
        }

        try {
            if (idColName != null && mCursor != null)
                mIdColumnIndex = mCursor.getColumnIndex(idColName);
        } catch (Exception e) {
            e.printStackTrace();
            mIdColumnIndex = -1;
        }
    }

    @Override
    public String getItemValue(int position) {
        // Position -1 means nothing is selected and gives null without a cursor lookup.
        return position == -1 ? null : ((SpinnerCursorEntry) getItem(position)).getValue();
    }


    @Override
    public String getItemLabel(int position) {
        return position == -1 ? null : ((SpinnerCursorEntry) getItem(position)).getLabel();
    }

    @Override
    public int getCount() {
        return mCursorReader.recordsCount();
    }

    @Override
    public Object getItem(int position) {
        // The reader is built with the factory below, so items are SpinnerCursorEntry objects, and
        // getItemValue, getItemLabel and getItemId cast to that type.
        return mCursorReader.create(position);
    }

    @Override
    public long getItemId(int position) {
        long id;
        try {
            // The id string is parsed as a long. A null or non-numeric id throws and the position
            // is used instead, so id "42" gives 42 but "A7" at position 3 gives 3.
            id = Long.valueOf(((SpinnerCursorEntry) getItem(position)).getId());
        } catch (Exception e) {
            id = position;
        }
        return id;
    }

    public CursorReader getCursorReader() {
        return mCursorReader;
    }

    public void refresh() {
        // requery reruns the cursor's query, and the registered observer then reports the change.
        mCursor.requery();
    }

    protected class SpinnerSimpleEntryFromCursorFactory implements
            IEntityFromCursorFactory {

        @Override
        public Object create(Cursor c) {
            String value = null;
            String label = null;
            String id = null;
            // Columns with index -1 are skipped and their field stays null, so a cursor without an
            // id column still yields entries.
            if (mIdColumnIndex >= 0) {
                id = c.getString(mIdColumnIndex);
            }
            if (mValueColumnIndex >= 0) {
                value = c.getString(mValueColumnIndex);
            }
            if (mLabelColumnIndex >= 0) {
                label = c.getString(mLabelColumnIndex);
            }
            SpinnerCursorEntry result = new SpinnerCursorEntry();
            result.init(id, value, label);

            return result;
        }

    }

    public class SpinnerCursorEntry {

        private String mValue;
        private String mLabel;
        private String mId;

        public SpinnerCursorEntry() {

        }

        final void init(String id, String value, String label) {
            mId = id;
            mValue = value;
            mLabel = label;
        }

        public final String getId() {
            return mId;
        }

        public final String getValue() {
            return mValue;
        }

        public String getLabel() {
            return mLabel;
        }
    }

    private final DataSetObserver mObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            SpinnerSimpleCursorAdapter.this.notifyDataSetChanged();
        }
    };
}
