/*
 * Builds and runs SQL that lists parent companies (contragents) for a picker, and looks up one
 * contragent's name. A single template query has three placeholders replaced as text: a search
 * filter, whether a blank item is added, and whether rows are keyed by PComp_Id instead of ZKPO.
 * ContragentSqlCommand keeps the resulting SQL, so update can rebuild it as the search changes and
 * getItems can execute it.
 */
package com.solroren.sw.SWE.ol_ca_requests.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.SWE.ol_ca_requests.ContragentDialogFragment;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

public class DbContragents {

    public static class ContragentSqlCommand extends SqlCmd {

        private ContragentSqlCommand(String searchPattern, boolean addBlankItem, boolean supportPcompId) {
            update(searchPattern, addBlankItem, supportPcompId);
        }

        public void update(String searchPattern, boolean addBlankItem, boolean supportPcompId) {
            // For example, pattern "ab" yields WHERE ColumnId||ColumnName LIKE '%ab%', which
            // matches the text anywhere in the joined id and name; an empty or null pattern
            // removes the filter entirely.
            mSqlCmd = GET_CONTRAGENTS_SQL.
                    replace("[search_string]", TextUtils.isEmpty(searchPattern) ? "" :
                                    "WHERE ColumnId||ColumnName LIKE '%" + Utils.fixField(searchPattern) + "%' COLLATE LOCALIZED ").
                                replace("[addBlankItem]",addBlankItem ? "1" : "0").
                                replace("[getPcompId]",!supportPcompId ? "0" : "1")
                ;
        }

        public List<ContragentDialogFragment.SpinnerItemModel> getItems() {
            return MainDbProvider.queryForList(ContragentDialogFragment.SpinnerItemModel::new, mSqlCmd);
        }
    }

    /**
     * When keyed by ZKPO, the list also holds pending create requests whose ZKPO is not yet among
     * parent companies. These come from the _E table and, for request ids missing there, from the
     * base request table, so a request present in both appears once. When keyed by PComp_Id, the
     * request branches are switched off and only parent companies with a positive ZKPO appear.
     * Results are capped at 500 rows, sorted by name.
     */
    private static final String GET_CONTRAGENTS_SQL = "SELECT ColumnId, ColumnName FROM (" +
            "SELECT CASE WHEN [getPcompId] THEN PComp_Id ELSE PComp_ZKPO END ColumnId, ifnull(nullif(PComp_ShortName,''), PComp_Name) ColumnName, 1 SO FROM tblParentCompanies WHERE cast(PComp_ZKPO AS int)>0 " +
            "UNION ALL SELECT r.ZKPO, ifnull(nullif(r.ShortName,''), r.FullName), 1 FROM tblParentCompanyCreateEditRequest_E r LEFT JOIN tblParentCompanies p ON p.PComp_ZKPO=r.ZKPO " +
            "WHERE r.IsCreateRequest AND NOT [getPcompId] AND p.PComp_ZKPO IS NULL " +
            "UNION ALL SELECT '', '', 0 WHERE [addBlankItem] " +
            "UNION ALL SELECT r.ZKPO, ifnull(nullif(r.ShortName,''), r.FullName), 1 FROM tblParentCompanyCreateEditRequest r LEFT JOIN tblParentCompanies p ON p.PComp_ZKPO=r.ZKPO " +
            "WHERE r.IsCreateRequest AND NOT [getPcompId] AND p.PComp_ZKPO IS NULL AND r.RequestID NOT IN(SELECT RequestID FROM tblParentCompanyCreateEditRequest_E)" +
            ") [search_string] ORDER BY ColumnName COLLATE LOCALIZED LIMIT 500";

    public static ContragentSqlCommand getContragents(String searchPattern) {
        return getContragents(searchPattern, false, false);
    }

    public static ContragentSqlCommand getContragents(String searchPattern, boolean addBlankItem, boolean supportPcompId) {
        return new ContragentSqlCommand(searchPattern, addBlankItem, supportPcompId);
    }

    /**
     * Always uses ZKPO keys with no blank item, so pcompId is compared against ZKPO values; an
     * empty string is returned when no row matches.
     */
    public static String getContragentName(String pcompId) {
        // quotes are doubled so the id stays a single SQL literal
        String sqlCmd = GET_CONTRAGENTS_SQL.
            replace("[search_string]", "WHERE ColumnId='" + String.valueOf(pcompId).replace("'", "''") + "'").
            replace("[addBlankItem]","0").
            replace("[getPcompId]","0")
        ;
        try (Cursor c = MainDbProvider.query(sqlCmd)) {
            String name = null;
            if (c.moveToFirst()) {
                // Column 1 is ColumnName: the short name, or the full name when the short one is
                // empty or null.
                name = c.getString(1);
            }
            return name = name == null ? "" : name;
        }
    }

}
