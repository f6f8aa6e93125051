/*
 * Static gateway to the main database engine from DbEngineProvider. Each method fetches the engine
 * on every call and forwards to it, so nothing is cached here. The String overloads wrap raw SQL
 * in SqlCommand, and queries also in CursorOrder, before delegating to the object-taking versions.
 * Transaction methods act on the engine's processor. validateSQL reports whether a query can be
 * opened and moved to its first row.
 */
package com.solroren.sw.core.db.collection;

import android.content.ContentValues;
import android.database.Cursor;

import com.solroren.sw.db.DbEngineProvider;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;
import ra.dbengine.interfaces.SqlCommandSource;

public abstract class DbBase
{
    public static Cursor open(CursorOrder cursorOrder)
    {
        return DbEngineProvider.getDbEngine().openCursor(cursorOrder);
    }

    public static Cursor open(String sqlCmd)
    {
        return open(new CursorOrder(new SqlCommand(sqlCmd)));
    }

    /**
     * True when the query returns at least one row. The cursor is always closed.
     */
    public static boolean hasRows(String sql)
    {
        // try-with-resources closes the cursor even if getCount throws; a null cursor from open
        // would throw NullPointerException at getCount.
        try (Cursor cursor = open(sql)) {
            return cursor.getCount() > 0;
        }
    }

    public static Cursor openA(CursorOrder cursorOrder)
    {
        return DbEngineProvider.getDbEngine().openCursorA(cursorOrder);
    }

    public static Cursor create(CursorOrder cursorOrder)
    {
        return DbEngineProvider.getDbEngine().createCursor(cursorOrder);
    }

    public static void requeryA(CursorOrder cursorOrder)
    {
        DbEngineProvider.getDbEngine().changeCursorA(cursorOrder);
    }

    public static void requery(CursorOrder cursorOrder)
    {
        DbEngineProvider.getDbEngine().changeCursor(cursorOrder);
    }

    public static void execute(SqlCommandSource sqlCommandSource)
    {
        DbEngineProvider.getDbEngine().execute(sqlCommandSource);
    }

    public static void execute(String sqlCmd)
    {
        execute(new SqlCommand(sqlCmd));
    }

    public static void executeBlock(SqlCommandSource sqlCommandSource)
    {
        DbEngineProvider.getDbEngine().executeBlock(sqlCommandSource);
    }

    /**
     * The whole array is wrapped in a single SqlCommand, not one command per statement.
     */
    public static void executeBlock(String[] sqlCmd)
    {
        executeBlock(new SqlCommand(sqlCmd));
    }

    public static void executeBind(String command, Object[] bind) {
        DbEngineProvider.getDbEngine().execBind(command, bind);
    }

    public static void beginTransaction() {
        DbEngineProvider.getDbEngine().getProcessor().beginTransaction();
    }

    public static void endTransaction() {
        DbEngineProvider.getDbEngine().getProcessor().endTransaction();
    }

    public static void setTransactionSuccessful() {
        DbEngineProvider.getDbEngine().getProcessor().setTransactionSuccessful();
    }

    public static boolean inTransaction() {
        return DbEngineProvider.getDbEngine().getProcessor().inTransaction();
    }

    /**
     * Any exception while opening or moving to the first row yields false and prints the stack
     * trace; a null cursor also gives false, because moveToFirst then throws NullPointerException,
     * which the catch takes.
     */
    public static boolean validateSQL(String query) {
        boolean result = true;
        Cursor cursor = null;
        try {
            cursor = open(new CursorOrder(new SqlCommand(query)));
            cursor.moveToFirst();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Forwards table, null-column hack and values to the engine's replace and returns its long
     * result unchanged.
     */
    public static long replace(String table, String nullColumnHack, ContentValues initialValues) {
        return DbEngineProvider.getDbEngine().replace(table, nullColumnHack, initialValues);
    }

}
