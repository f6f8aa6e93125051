/*
 * Adds four lifecycle hooks to the library's DbConfig; the constructor only forwards its
 * arguments. DataSource and DbDispatcher call the before and after hooks around connecting and
 * disconnecting.
 */
package com.solroren.sw.corelib.db;

import android.content.Context;

import ra.db.DbConfig;
import ra.dbengine.interfaces.ChangeListener;
import ra.dbengine.interfaces.DbProvider;
import ra.dbengine.interfaces.QProcessorProvider;

public abstract class DbEngineConfig extends DbConfig {

	protected DbEngineConfig(
			Class<? extends DbProvider<?>> dbProvider,
			Class<? extends QProcessorProvider> qProProviders,
			Context context,
			String dbName,
			ChangeListener listener) {
		super(dbProvider, qProProviders, context, dbName, listener);
	}

	protected abstract void onBeforeConnect();
	protected abstract void onAfterConnect();
	protected abstract void onBeforeDisconnect();
	protected abstract void onAfterDisconnect();
}
