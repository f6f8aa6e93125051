/*
 * Configures the database engine for a database at a path the caller gives, passing null for the
 * superclass's last two arguments and leaving all four connect and disconnect hooks empty. The
 * path itself serves as the database name, and the version is whatever prepareDb reads from the
 * opened database.
 */
package com.solroren.sw.corelib.db.config;

import android.content.Context;

import com.solroren.sw.corelib.db.DbEngineConfig;

import org.apache.log4j.Logger;

import ra.dbengine.ISQLDatabase;
import ra.dbengine.interfaces.DbProvider;
import ra.dbengine.interfaces.QProcessorProvider;

public class CustomDbConfig extends DbEngineConfig {

    private static final Logger LOG = Logger.getLogger(CustomDbConfig.class);

    /**
     * Stays -1 until prepareDb has run, so getDbVersion returns -1 before that.
     */
    int dbVersion = -1;
    String dbPath;

    public CustomDbConfig(String dbPath, Class<? extends DbProvider<?>> dbProviderClass, Class<? extends QProcessorProvider> qProcessorProviderClass, Context context) {
        super(dbProviderClass, qProcessorProviderClass, context, null, null);
        this.dbPath = dbPath;
    }

    @Override
    protected void onBeforeConnect() {

    }

    @Override
    protected void onBeforeDisconnect() {

    }

    @Override
    protected void onAfterConnect() {

    }

    @Override
    protected void onAfterDisconnect() {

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
        // Adopts the version already stored in the database instead of imposing one, so the config
        // reports what the file holds.
        dbVersion = db.getVersion();
    }
}
