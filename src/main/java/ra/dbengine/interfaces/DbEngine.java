/*
 * Contract for a database engine: connect and disconnect, run SQL from a SqlCommandSource or a
 * string with bind arguments, open or swap cursors described by a CursorOrder, and register
 * listeners keyed by cursor order, by tag arrays or by disconnection. dbConnect is the only method
 * declared to throw the version and open-error exceptions. Insert, update, delete and replace take
 * the table-plus-ContentValues arguments of Android's SQLiteDatabase methods.
 */
package ra.dbengine.interfaces;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.UUID;

import ra.dbengine.CursorOrder;
import ra.dbengine.QProcessor;
import ra.dbengine.exceptions.DbIncorrectVersionException;
import ra.dbengine.exceptions.DbOpenErrorException;

public interface DbEngine {
    public void dbConnect() throws DbIncorrectVersionException, DbOpenErrorException;

    public void dbDisconnect();

    public void execute(SqlCommandSource command);

    public void executeBlock(SqlCommandSource commandSource);

    /**
     * Two overloads bind the same Object array against either a command source or raw SQL text.
     */
    public void execBind(SqlCommandSource command, Object[] bindVars);

    public void execBind(String sql, Object[] bindVars);

    public QProcessor getProcessor();

    public Cursor openCursor(CursorOrder order);

    public Cursor openCursorA(CursorOrder order);

    public Cursor createCursor(CursorOrder order);

    public void changeCursor(CursorOrder order);

    public void changeCursorA(CursorOrder order);

    public void registerCursorDataChangeListener(CursorOrder order, ChangeListener listener);

    public void unRegisterCursorDataChangeListener(CursorOrder order, ChangeListener listener);

    /**
     * Tag listeners take an array of tags, so one listener can be registered for several tags at
     * once.
     */
    public void registerTagChangeListener(String[] tags, ChangeListener listener);

    public void unRegisterTagChangeListener(String[] tags, ChangeListener listener);

    @Deprecated
    public void notifyEventPropeller(String[] tags);

    public void registerDbDisconnectingListener(DbDisconnectingListener listener);

    public void unRegisterDbDisconnectingListener(DbDisconnectingListener listener);

    public Cursor openCursor(CursorOrder order, String sql);

    public Cursor openCursorA(CursorOrder order, String sql);

    public void lockCursor(UUID uuid, String reason);

    public long insert(String table, String nullColumnHack, ContentValues values);

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs);

    public int delete(String table, String whereClause, String[] whereArgs);

    public long replace(String table, String nullColumnHack, ContentValues values);
}
