package com.solroren.sw.SWE.pos.local_pos.model;

import android.database.Cursor;

import com.solroren.sw.corelib.utils.cursorhelper.IEntityFromCursorFactory;

/**
 * Builds a LocalPosListItem from a row of the local POS list query: id, name, existence, state,
 * comments, formatted info, can-set-exists, in that column order.
 */
public class LocalPosListItemFactory implements IEntityFromCursorFactory {

    @Override
    public Object create(Cursor cursor) {
        return new LocalPosListItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2),
                cursor.getInt(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6) != 0);
    }
}
