/*
 * Mirrors DbBase's static forwarding methods, but every call goes to the settings engine from
 * DbEngineProvider instead of the main engine. Queries, requeries, statements and transaction
 * steps look up that engine on each call. validateSQL delegates to the engine's concrete SQLite
 * wrapper rather than opening a cursor.
 */
package com.solroren.sw.core.db.collection;

import android.database.Cursor;

import com.solroren.sw.db.DbEngineProvider;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;
import ra.dbengine.interfaces.SqlCommandSource;

public class DbSettingBase {

	public static Cursor open(CursorOrder cursorOrder){
		return DbEngineProvider.getSettingsEngine().openCursor(cursorOrder);
	}
	
	public static Cursor open(String sqlCmd){
		return open(new CursorOrder(new SqlCommand(sqlCmd)));
	}
	
	public static Cursor openA(CursorOrder cursorOrder){
		return DbEngineProvider.getSettingsEngine().openCursorA(cursorOrder);
	}
	
	
	public static Cursor create(CursorOrder cursorOrder){
		return DbEngineProvider.getSettingsEngine().createCursor(cursorOrder);
	}
	
	public static void requeryA(CursorOrder cursorOrder){
		DbEngineProvider.getSettingsEngine().changeCursorA(cursorOrder);
	}
	
	public static void requery(CursorOrder cursorOrder){
		DbEngineProvider.getSettingsEngine().changeCursor(cursorOrder);
	}
	
	public static void execute(SqlCommandSource sqlCommandSource){
		DbEngineProvider.getSettingsEngine().execute(sqlCommandSource);
	}
	
	/**
	 * Wraps the string here directly instead of calling execute(SqlCommandSource), reaching the
	 * same engine method.
	 */
	public static void execute(String sqlCmd){
		DbEngineProvider.getSettingsEngine().execute(new SqlCommand(sqlCmd));
	}		

	/**
	 * No String[] overload exists here, unlike DbBase; callers build the SqlCommand themselves.
	 */
	public static void executeBlock(SqlCommandSource sqlCommandSource){
		DbEngineProvider.getSettingsEngine().executeBlock(sqlCommandSource);
	}

    /**
     * Statement and bind values pass unchanged to the settings engine's execBind.
     */
    public static void executeBind(String command, Object[] bind) {
        DbEngineProvider.getSettingsEngine().execBind(command, bind);
    }

    public static void beginTransaction(){
        DbEngineProvider.getSettingsEngine().getProcessor().beginTransaction();
    }

    public static void endTransaction(){
        DbEngineProvider.getSettingsEngine().getProcessor().endTransaction();
    }

    public static void setTransactionSuccessful(){
        DbEngineProvider.getSettingsEngine().getProcessor().setTransactionSuccessful();
    }

    /**
     * The result comes entirely from the engine's SQLite wrapper; no cursor is opened or closed
     * here.
     */
    public static boolean validateSQL(String query) {
	    return DbEngineProvider.getSettingsEngine().getProcessor().getISQLiteConcreteDb().validateSQL(query);
    }
}
