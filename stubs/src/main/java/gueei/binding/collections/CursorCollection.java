// Stand-in for Android-Binding's gueei.binding.collections.CursorCollection (not served by any registry): the rows
// of a cursor as row models, whose cursor fields take the row's columns.
package gueei.binding.collections;

import android.database.Cursor;
import java.util.HashMap;

import gueei.binding.CollectionChangedEventArg;
import gueei.binding.cursor.IRowModelFactory;
import gueei.binding.cursor.RowModel;

public class CursorCollection<T extends RowModel> extends ObservableCollection<T> {
    protected final Class<T> mRowModelType;
    protected final IRowModelFactory<T> mFactory;
    protected final HashMap<Integer, T> mRows = new HashMap<>();
    protected Cursor mCursor;

    public CursorCollection(Class<T> rowModelType) { this(rowModelType, null, null); }

    public CursorCollection(Class<T> rowModelType, IRowModelFactory<T> factory) { this(rowModelType, factory, null); }

    public CursorCollection(Class<T> rowModelType, IRowModelFactory<T> factory, Cursor cursor) {
        mRowModelType = rowModelType;
        mFactory = factory != null ? factory : new IRowModelFactory<T>() {
            @Override public T createInstance() {
                try {
                    return mRowModelType.newInstance();
                } catch (Exception e) {
                    throw new RuntimeException("no public no-argument constructor in " + mRowModelType, e);
                }
            }
        };
        mCursor = cursor;
    }

    public Cursor getCursor() { return mCursor; }

    public void setCursor(Cursor cursor) {
        mCursor = cursor;
        mRows.clear();
        notifyCollectionChanged(new CollectionChangedEventArg(CollectionChangedEventArg.Action.Reset));
    }

    /** Rows are read again from the cursor, whose data changed. */
    public void reset() {
        mRows.clear();
        notifyCollectionChanged(new CollectionChangedEventArg(CollectionChangedEventArg.Action.Reset));
    }

    @Override public T getItem(int position) {
        T row = mRows.get(position);
        if (row == null && mCursor != null && !mCursor.isClosed() && mCursor.moveToPosition(position)) {
            row = mFactory.createInstance();
            row.fillValues(mCursor);
            mRows.put(position, row);
            row.onInitialize();
        }
        return row;
    }

    @Override public void onLoad(int position) { getItem(position); }

    @Override public Class<T> getComponentType() { return mRowModelType; }

    @Override public int size() { return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount(); }

    @Override public long getItemId(int position) {
        T row = getItem(position);
        return row == null ? position : row.getId(position);
    }
}
