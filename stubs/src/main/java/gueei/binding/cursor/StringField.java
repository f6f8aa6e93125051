// Stand-in for Android-Binding's gueei.binding.cursor.StringField (not served by any registry): a String column.
package gueei.binding.cursor;

import android.database.Cursor;

public class StringField extends CursorField<String> {
    public StringField(int columnIndex) { super(String.class, columnIndex); }

    public StringField(String columnName) { super(String.class, columnName); }

    @Override public String returnValue(Cursor cursor) { return cursor.getString(mColumnIndex); }

    @Override public void saveValue(Cursor cursor) {}
}
