/*
 * Static facade that forwards every call to DbDispatcher and synchronizes on this class, a monitor
 * separate from DbDispatcher's own. connectAndUnlock connects only when isConnected is false,
 * which means only when the database file is absent. Both getDbEngine and
 * getDbEngineWithoutConnect call getMainConnection(), which connects when no main connection
 * exists.
 */
package com.solroren.sw.corelib.db;

import android.annotation.SuppressLint;

import ra.dbengine.ISQLDatabase;
import ra.dbengine.exceptions.DbIncorrectVersionException;
import ra.dbengine.exceptions.DbOpenErrorException;
import ra.dbengine.interfaces.DbEngine;

@SuppressLint("DefaultLocale")
public class DbEngineProvider {
	
	public static synchronized void connect() throws DbIncorrectVersionException, DbOpenErrorException {
		DbDispatcher.connect();
	}
	
	public static synchronized void disconnect() {
		DbDispatcher.disconnect();
	}

	public static boolean isLocked() {
		return DbDispatcher.isLocked();
	}
	
	public static synchronized void connectAndUnlock() throws DbIncorrectVersionException, DbOpenErrorException {
		if (!isConnected()) {
			connect();
		}
	}

	public static synchronized void disconnectAndLock() {
		disconnect();
	}
	
	public static synchronized boolean isConnected() {
		return DbDispatcher.isConnected();
	}
	
	public static synchronized DbEngine getDbEngine() {
		return DbDispatcher.getMainConnection().getEngine();
	}

	public static DbEngine getDbEngineWithoutConnect() {
		return DbDispatcher.getMainConnection().getEngine();
	}
	
	public static synchronized ISQLDatabase getISQLiteConcreteDb() {
		return getDbEngine().getProcessor().getISQLiteConcreteDb();
	}
}
