/*
 * Exposes an Android Cursor to Rhino scripts as a Statement host object, registered with
 * defineClass in PsCalcHelper. Scripts construct it with a cursor, read RowCount and ColumnCount
 * as properties, walk rows forward with Step, read typed values with ColumnValue, and Close it.
 * Every member except getClassName reads mCursor, so each one needs the cursor-taking constructor
 * to have run first.
 */
package com.solroren.sw.module.global.visit.mars_mode.ps_calc_data;

import android.database.Cursor;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;

public class Statement extends ScriptableObject {

    private static final long serialVersionUID = -1075230956927321141L;

    private Cursor mCursor;

    @Override
    public String getClassName() {
        return "Statement";
    }

    // java version of contructor
    public Statement() {
    }

    /**
     * The script argument is cast straight to Cursor, so passing any other object throws
     * ClassCastException.
     */
    @JSConstructor
    public Statement(Object cursor) {
        mCursor = (Cursor) cursor;
    }

    @JSGetter
    public int RowCount() {
        return mCursor.getCount();
    }

    @JSGetter
    public int ColumnCount() {
        return mCursor.getColumnCount();
    }

    @JSFunction
    public String ColumnName(int index) {
        return mCursor.getColumnName(index);
    }

    @JSFunction
    public Object ColumnValue(String columnName) {
        int columnId = mCursor.getColumnIndex(columnName);
        int fieldType = mCursor.getType(columnId);
        Object fieldValue;
        // Values are mapped by SQLite storage class: REAL to Double, INTEGER to Long, TEXT to
        // String. NULL and BLOB columns fall through to null.
        switch (fieldType) {
            case Cursor.FIELD_TYPE_FLOAT:
                fieldValue = mCursor.getDouble(columnId);
                break;
            case Cursor.FIELD_TYPE_INTEGER:
                fieldValue = mCursor.getLong(columnId);
                break;
            case Cursor.FIELD_TYPE_STRING:
                fieldValue = mCursor.getString(columnId);
                break;
            default:
                fieldValue = null;
        }
        return fieldValue;
    }

    @JSFunction
    public boolean Step() {
        // A fresh query cursor sits before its first row, so the first Step moves to row 0. It
        // returns false once past the last row.
        return mCursor.moveToNext();
    }

    @JSFunction
    public void Close() {
        mCursor.close();
    }

}
