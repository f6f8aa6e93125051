/*
 * Lets Rhino scripts step through a database cursor row by row and read column values by position
 * or by column name. The cursor arrives as the single constructor argument, which
 * DBConnection.query supplies. Each getter reads the current row, so next() must return true
 * before any value is read.
 */
package com.solroren.sw.SWE.print.form.connector;

import android.database.Cursor;
import android.database.SQLException;

import com.solroren.sw.print_forms.connector.IStatement;

import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class DBStatement extends ScriptableObject implements IStatement {
    private static final long serialVersionUID = 3493752690250183964L;
    public static final String CLASS_NAME = "DBStatement";
    private Cursor mCursor;

    @JSConstructor
    public void jsConstructor(Object obj) {
        // The argument must be a Cursor; any other object fails here with ClassCastException.
        mCursor = (Cursor) obj;
    }

    @Override
    @JSFunction
    public boolean next() throws SQLException {
        return mCursor.moveToNext();
    }

    @Override
    @JSFunction
    public int getCount() {
        return mCursor.getCount();
    }

    @Override
    @JSFunction
    public String getStringByIndex(int index) throws SQLException {
        return mCursor.getString(index);
    }

    @Override
    @JSFunction
    public String getStringByLabel(String columnName) throws SQLException {
        // Label lookups resolve the column position by name on every call, then read the value the
        // same way as the index-based getters.
        int indexByName = mCursor.getColumnIndex(columnName);
        int type = mCursor.getType(indexByName);

        // Floating-point columns are read as double and formatted by String.valueOf, so a stored
        // 2.5 yields "2.5"; other column types use the cursor's own string conversion.
        return type == Cursor.FIELD_TYPE_FLOAT ?
                String.valueOf(mCursor.getDouble(indexByName)) : mCursor.getString(indexByName);
    }

    @Override
    @JSFunction
    public Long getLongByIndex(int index) throws SQLException {
        return mCursor.getLong(index);
    }

    @Override
    @JSFunction
    public Long getLongByLabel(String columnName) throws SQLException {
        return mCursor.getLong(mCursor.getColumnIndex(columnName));
    }

    @Override
    @JSFunction
    public Integer getIntegerByIndex(int index) throws SQLException {
        return mCursor.getInt(index);
    }

    @Override
    @JSFunction
    public Integer getIntegerByLabel(String columnName) throws SQLException {
        return mCursor.getInt(mCursor.getColumnIndex(columnName));
    }

    @Override
    @JSFunction
    public Double getDoubleByIndex(int index) throws SQLException {
        return mCursor.getDouble(index);
    }

    @Override
    @JSFunction
    public Double getDoubleByLabel(String columnName) throws SQLException {
        return mCursor.getDouble(mCursor.getColumnIndex(columnName));
    }

    @Override
    public String getClassName() {
        return CLASS_NAME;
    }
}
