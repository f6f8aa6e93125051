// Stand-in for Android-Binding's gueei.binding.cursor.CursorField (not served by any registry): an observable value
// read from one column of a cursor row, given by index or by name.
package gueei.binding.cursor;

import android.database.Cursor;

import gueei.binding.Observable;

public abstract class CursorField<T> extends Observable<T> {
    protected int mColumnIndex;
    protected final String mColumnName;

    public CursorField(Class<T> type, int columnIndex) {
        super(type);
        mColumnIndex = columnIndex;
        mColumnName = null;
    }

    public CursorField(Class<T> type, String columnName) {
        super(type);
        mColumnIndex = -1;
        mColumnName = columnName;
    }

    public void fillValue(Cursor cursor) {
        if (mColumnName != null) mColumnIndex = cursor.getColumnIndexOrThrow(mColumnName);
        set(cursor.isNull(mColumnIndex) ? null : returnValue(cursor));
    }

    public abstract T returnValue(Cursor cursor);

    public abstract void saveValue(Cursor cursor);
}
