package com.solroren.sw.db;

import android.annotation.SuppressLint;
import android.app.Service;

import com.solroren.sw.corelib.db.DbDispatcher;
import com.solroren.sw.corelib.db.binders.XBinder;

import org.apache.log4j.Logger;

import ra.dbengine.ISQLDatabase;
import ra.dbengine.exceptions.DbIncorrectVersionException;
import ra.dbengine.exceptions.DbOpenErrorException;
import ra.dbengine.interfaces.DbEngine;

@SuppressLint("DefaultLocale")
public class DbEngineProvider extends XBinder {
	private static final Logger LOG = Logger.getLogger(DbEngineProvider.class);

	@Override
	public void onCreate(Service context) {
	}

	@Override
	public void onDestroy() {
		LOG.debug("onDestroy");
	}

	/**
	 * These static methods lock on the class, so connect, disconnect and status checks don't
	 * interleave.
	 */
	public static synchronized void connect()
			throws DbIncorrectVersionException, DbOpenErrorException {
		LOG.debug("connect");
		initMainDbConnection();
	}

	public static synchronized void disconnect() {
		DbDispatcher.disconnect();
	}

	/**
	 * Refuses to open while the dispatcher reports a lock. The error is logged before it is
	 * thrown.
	 */
	private static void checkIsLocked() throws DbOpenErrorException {
		if (DbDispatcher.isLocked()) {
			DbOpenErrorException er = new DbOpenErrorException("Database is locked");
			LOG.error(er.toString(), er);
			throw er;
		}
	}

	public static synchronized boolean isConnected() {
		return DbDispatcher.isConnected();
	}

	public static synchronized void initMainDbConnection()
			throws DbIncorrectVersionException, DbOpenErrorException {

		// The lock check must come before connect so a locked database is never opened.
		checkIsLocked();
		DbDispatcher.connect();
	}

	/**
	 * Unlike its neighbours, this is not synchronized.
	 */
	public static DbEngine getDbEngine() {
		return DbDispatcher.getMainConnection();
	}

	public static synchronized ISQLDatabase getISQLiteConcreteDb() {
		ISQLDatabase resultCostyl = getDbEngine().getProcessor().getISQLiteConcreteDb();

		return resultCostyl;
	}

}
