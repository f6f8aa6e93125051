// Stand-in for Android-Binding's gueei.binding.cursor.LongField (not served by any registry): a Long column.
package gueei.binding.cursor;

import android.database.Cursor;

public class LongField extends CursorField<Long> {
    public LongField(int columnIndex) { super(Long.class, columnIndex); }

    public LongField(String columnName) { super(Long.class, columnName); }

    @Override public Long returnValue(Cursor cursor) { return cursor.getLong(mColumnIndex); }

    @Override public void saveValue(Cursor cursor) {}
}
