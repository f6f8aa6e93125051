/*
 * Builds the display label of an org structure from a single SQL query, with any staff names
 * joined to it in parentheses. When no staff name can be found, a vacancy label is used instead,
 * but only if the preference flag is on.
 */
package com.solroren.sw.supervisor.calendar.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;

public class DbHelper {

    /**
     * coalesce tries the full "LName FName SName" first and falls back to st.Name. If both are
     * null, it uses the [staffName] placeholder plus "; ". group_concat then joins the results of
     * every staff row linked to the org structure.
     */
    private static final String GET_MERCH = "SELECT " +
            "group_concat(os.Name ||" +
            " coalesce(' ('||st.LName||' '||ifnull(st.FName, '')||ifnull(' '||st.SName, '')||')',"+
            " ' ('||st.Name||')', " +
            "'[staffName]' || '; '" +
            ")) " +
            "FROM tblOrganizationalStructure os " +
            "LEFT JOIN tblStaffOrganizationalStructureLinks li ON os.OrgStructureID = li.OrgStructureID " +
            "LEFT JOIN tblStaff st ON li.Staff_id = st.Staff_id " +

            "WHERE os.OrgStructureId = '[OrgStructureId]'";

    public static String getMerchName(String orgStructureId) {

        // The placeholder becomes " (vacancy label)" when B_MARS_MODE is on, and "" otherwise.
        // Quotes in the label are doubled because the label ends up inside a SQL literal.
        String merchName = MainDbProvider.queryForString(GET_MERCH.replace("[OrgStructureId]", escapeLiteral(orgStructureId))
                .replace("[staffName]", Preferences.getObj().B_MARS_MODE.get() ? " ("
                    + SalesWorksApplication.getContext().getString(R.string.label_merch_audit_vacancy).replace("'", "''")
                    + ")"
                    : ""));
        // A null result from the query, for example when no org structure matches, is returned as
        // "".
        return merchName != null ? merchName : "";

    }

    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }
}
