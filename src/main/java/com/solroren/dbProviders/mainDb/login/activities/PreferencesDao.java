/*
 * Abstract preferences reader; get() returns a fresh PreferencesDao_Impl per call, which runs
 * caller-supplied SQL.
 */
package com.solroren.dbProviders.mainDb.login.activities;

import java.util.List;

@SuppressWarnings("squid:S2176")
public abstract class PreferencesDao {

    public static PreferencesDao get() {
        return new PreferencesDao_Impl();
    }

    public abstract List<PreferencesModel> getPreferencesModels(String sqlQuery);

}
