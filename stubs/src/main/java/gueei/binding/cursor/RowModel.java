// Stand-in for Android-Binding's gueei.binding.cursor.RowModel (not served by any registry): a cursor row; its
// public CursorField fields take the row's columns.
package gueei.binding.cursor;

import android.database.Cursor;

import java.lang.reflect.Field;

public class RowModel {
    /** Reads every public cursor field of this model from the cursor's current row. */
    public void fillValues(Cursor cursor) {
        for (Field f : getClass().getFields()) {
            if (!CursorField.class.isAssignableFrom(f.getType())) continue;
            try {
                CursorField<?> field = (CursorField<?>) f.get(this);
                if (field != null) field.fillValue(cursor);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Called once the fields hold the row. */
    public void onInitialize() {}

    public long getId(int position) { return position; }
}
