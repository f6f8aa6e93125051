/*
 * Declares table-section SQL commands that can also give their SQL without manual filters.
 */
package com.solroren.sw.module.questionnaire.table_quest;

import com.solroren.dbProviders.mainDb.SqlCmd;

public abstract class TableSectionSqlCmd extends SqlCmd {
    @SuppressWarnings({"unused", "WeakerAccess"})
    public abstract String getSqlNoManualFilters();
}
