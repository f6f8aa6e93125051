/*
 * Turns a cursor row into a plain String entity holding the scan code read from column 0.
 */
package com.solroren.sw.SWE.scan_codes.model;

import android.database.Cursor;

import com.solroren.sw.corelib.utils.cursorhelper.IEntityFromCursorFactory;

public class ScanCodeItemFactory implements IEntityFromCursorFactory {
    private static final int SCAN_CODE = 0;

    @Override
    public Object create(Cursor cursor) {
        return cursor.getString(SCAN_CODE);
    }
}
