/*
 * Builds a matcher for an authority and passes it to ModuleManager to register data source units.
 */
package com.solroren.sw.corelib.db.sourceunit;

import com.solroren.sw.corelib.module.ModuleManager;

public class DataSourceUriMatcherFactory {
    private static final String TAG = DataSourceUriMatcherFactory.class.getSimpleName();

    public static DataSourceUriMatcher create(String authority) {
        DataSourceUriMatcher matcher = new DataSourceUriMatcher(authority);
        // Registration finishes before the matcher is returned, so callers receive it with its
        // units already in place.
        registerDataSourceUnits(matcher);
        return matcher;
    }

    private static void registerDataSourceUnits(DataSourceUriMatcher matcher) {
        // Units are registered by the modules
        ModuleManager.getInstance().registerDataProvider(matcher);
    }

}
