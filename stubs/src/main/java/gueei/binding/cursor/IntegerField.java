// Stand-in for Android-Binding's gueei.binding.cursor.IntegerField (not served by any registry): a Integer column.
package gueei.binding.cursor;

import android.database.Cursor;

public class IntegerField extends CursorField<Integer> {
    public IntegerField(int columnIndex) { super(Integer.class, columnIndex); }

    public IntegerField(String columnName) { super(Integer.class, columnName); }

    @Override public Integer returnValue(Cursor cursor) { return cursor.getInt(mColumnIndex); }

    @Override public void saveValue(Cursor cursor) {}
}
