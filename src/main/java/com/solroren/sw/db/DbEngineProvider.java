package com.solroren.sw.db;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.DbDispatcher;
import com.solroren.sw.corelib.db.binders.XBinder;

import org.apache.log4j.Logger;

import java.util.Set;

import ra.db.DbEngineSource;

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

	/**
	 * Runs onChecked once the active database has the version the application expects: at once
	 * when it has, otherwise on the activity's UI thread after the upgrade on a worker thread.
	 */
	public static void checkActiveDbVersion(Activity activity, Runnable onChecked) {
		final String dbName = MainDbProvider.getActiveDbName();
		if (CoreApplication.checkDbVersion(dbName)) {
			onChecked.run();
			return;
		}
		new Thread(() -> {
			CoreApplication.upgradeDb(SettingsDbProvider.getDbFullPath(dbName));
			activity.runOnUiThread(onChecked);
		}).start();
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
		return getDbEngine().getProcessor().getISQLiteConcreteDb();
	}

	/**
	 * The settings database (settings.db next to the databases directory), opened on first use and
	 * kept open. It is opened as it is: its schema is kept up to date by SettingsDbProvider.
	 */
	private static DbEngine sSettingsEngine;

	public static synchronized DbEngine getSettingsEngine() {
		if (sSettingsEngine == null) {
			DbEngine engine = DbEngineSource.getDbEngine(new CustomDbConfig(getSettingsDbPath(),
					DbDispatcher.getDbProvider(), DbDispatcher.getProcessorProvider(), SalesWorksApplication.getContext()));
			try {
				engine.dbConnect();
			} catch (DbIncorrectVersionException | DbOpenErrorException e) {
				LOG.error(e.toString(), e);
				throw new IllegalStateException(e);
			}
			sSettingsEngine = engine;
		}
		return sSettingsEngine;
	}

	public static synchronized ISQLDatabase getISQLiteConcreteSettingsDb() {
		return getSettingsEngine().getProcessor().getISQLiteConcreteDb();
	}

	public static String getSettingsDbPath() {
		return SalesWorksApplication.getContext().getDatabasePath("1").getParentFile().getParent() + "/settings.db";
	}

	/**
	 * Another database file, opened without a key; null when it cannot be opened.
	 */
	public static DbEngine openCustomDatabase(String dbPath) {
		return com.solroren.sw.corelib.db.utils.DbUtils.openCustomDatabase(dbPath, null);
	}

	/**
	 * Tells the listeners of the main engine that these tables changed.
	 */
	public static void legacyNotifyChanges(Set<String> tables) {
		getDbEngine().notifyEventPropeller(tables.toArray(new String[0]));
	}

	public static boolean isLocked() {
		return DbDispatcher.isLocked();
	}

	public static synchronized void connectAndUnlock() throws DbIncorrectVersionException, DbOpenErrorException {
		com.solroren.sw.corelib.db.DbEngineProvider.connectAndUnlock();
	}

	public static synchronized void disconnectAndLock() {
		com.solroren.sw.corelib.db.DbEngineProvider.disconnectAndLock();
	}

	public static DbEngine getDbEngineWithoutConnect() {
		return com.solroren.sw.corelib.db.DbEngineProvider.getDbEngineWithoutConnect();
	}

}
