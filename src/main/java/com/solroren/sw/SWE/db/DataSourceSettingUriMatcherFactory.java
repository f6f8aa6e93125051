/*
 * Builds a URI matcher for the given authority and registers the two settings data sources in it,
 * so each incoming settings URI can be mapped to its handling unit.
 */
package com.solroren.sw.SWE.db;

import com.solroren.sw.SWE.db.units.Settings.DbDatabaseList_OLD;
import com.solroren.sw.SWE.db.units.Settings.DbSyncLog;

import org.apache.log4j.Logger;

/**
 * Factory of Data Sources related to the settings.
 */
public class DataSourceSettingUriMatcherFactory {

    private static final Logger LOG = Logger.getLogger(
            DataSourceSettingUriMatcherFactory.class);

    public static DataSourceUriMatcher create(String authority) {
        LOG.debug("create(" + authority + ")");
        final DataSourceUriMatcher matcher = new DataSourceUriMatcher(authority);
        registerDataSourceSettingUnits(matcher);
        return matcher;
    }

    private static void registerDataSourceSettingUnits(final DataSourceUriMatcher matcher) {
        LOG.debug("registerDataSourceSettingUnits:START");
        // Registration order sets match ids: each unit's URIs get consecutive ids after those of
        // the units before it, so adding a unit above another shifts the later unit's ids.
        matcher.registerContentUnit(new DbDatabaseList_OLD.DbDatabaseListDS());
        matcher.registerContentUnit(new DbSyncLog.DbSyncLogDS());
        // more basic units should be added here

        LOG.debug("registerDataSourceSettingUnits:END");
    }
}
