/*
 * Opens an engine for a database at any path, using DbDispatcher's provider classes and the
 * application context, with an optional password as the database key.
 */
package com.solroren.sw.corelib.db.utils;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.DbDispatcher;
import com.solroren.sw.corelib.db.config.CustomDbConfig;

import ra.dbengine.interfaces.DbEngine;

public class DbUtils {
    /**
     * Returns the connected engine, or null when building the config or engine or connecting
     * throws.
     */
    public static DbEngine openCustomDatabase(String dbPath, String password) {
        DbEngine engine = null;
        try {
            CustomDbConfig customDbConfig = new CustomDbConfig(dbPath, DbDispatcher.getDbProvider(),
                    DbDispatcher.getProcessorProvider(), CoreApplication.getContext());
            // With a null password, the config gets no database key.
            if (password != null)
                customDbConfig.setDatabaseKey(password);
            engine = DbDispatcher.createDbEngine(customDbConfig);
            engine.dbConnect();
        } catch (Exception e) {
            // The exception is swallowed, so callers cannot tell which step failed and must check
            // for null.
            engine = null;
        }
        return engine;
    }
}
