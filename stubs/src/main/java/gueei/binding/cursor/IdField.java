// Stand-in for Android-Binding's gueei.binding.cursor.IdField (not served by any registry): a Long column.
package gueei.binding.cursor;

import android.database.Cursor;

public class IdField extends CursorField<Long> {
    public IdField(int columnIndex) { super(Long.class, columnIndex); }

    public IdField(String columnName) { super(Long.class, columnName); }

    @Override public Long returnValue(Cursor cursor) { return cursor.getLong(mColumnIndex); }

    @Override public void saveValue(Cursor cursor) {}
}
