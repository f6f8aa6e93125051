/*
 * Supplies the main config; DbDispatcher builds its own DataSource unless getDataSource is
 * overridden.
 */
package com.solroren.sw.corelib.db;

public abstract class DbEngineConfigFactory {

	public DataSource getDataSource() {
		return null;
	}

	public abstract DbEngineConfig getConfig();
}
