/*
 * Database configuration whose name is the file path given at construction and whose version is
 * whatever the opened file holds. prepareDb copies db.getVersion() into dbVersion, so getDbVersion
 * returns -1 until prepareDb has run.
 */
package com.solroren.sw.db;

import android.content.Context;

import org.apache.log4j.Logger;

import ra.db.DbConfig;
import ra.dbengine.ISQLDatabase;
import ra.dbengine.interfaces.DbProvider;
import ra.dbengine.interfaces.QProcessorProvider;

public class CustomDbConfig extends DbConfig {
	private static final Logger LOG = Logger.getLogger(CustomDbConfig.class);

	String dbPath;
	int dbVersion = -1;

	public CustomDbConfig(String dbPath, Class<? extends DbProvider<?>> dbProviderClass,
			Class<? extends QProcessorProvider> qProcessorProviderClass, Context context) {
		super(dbProviderClass, qProcessorProviderClass, context, null, null);
		this.dbPath = dbPath;
	}

	@Override
	public String getDbName() {
		return dbPath;
	}

	@Override
	public int getDbVersion() {
		LOG.debug("getDbVersion()");
		return dbVersion;
	}

	@Override
	public void prepareDb(ISQLDatabase db) {
		LOG.debug("prepareDb()");
		dbVersion = db.getVersion();
	}
}
