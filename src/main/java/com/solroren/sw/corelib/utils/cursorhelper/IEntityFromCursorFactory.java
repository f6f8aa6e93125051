package com.solroren.sw.corelib.utils.cursorhelper;

import android.database.Cursor;

/**
 * Builds one entity from the current row of a cursor.
 */
public interface IEntityFromCursorFactory {
    Object create(Cursor cursor);
}
