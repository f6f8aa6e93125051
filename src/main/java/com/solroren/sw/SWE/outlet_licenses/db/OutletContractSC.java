/*
 * Builds the SQL that returns, for one outlet, a contract end-date message, or NULL when no
 * message applies. Bracketed placeholders are replaced with the outlet id and localized strings
 * each time getSqlCommand runs.
 */
package com.solroren.sw.SWE.outlet_licenses.db;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;

import ra.dbengine.SqlCommand;

public class OutletContractSC extends SqlCommand {

    /**
     * Starts at -1 until the constructor or setQueryParams sets it.
     */
    private long mOL_Id = -1;

    //Retrieves contract expiring or expired message for outlet
    public OutletContractSC(long OL_Id) {
        mOL_Id = OL_Id;
    }

    @Override
    public String getSqlCommand() {
        // Preference 140 holds the reminder window in days. The result is NULL if the window is 0
        // or less, if there is no finish date, or if the finish date is more than that many days
        // away. With a 10-day window, a finish date 3 days ahead gives the expiring text and
        // yesterday gives the expired text. The localized strings are used as strftime patterns on
        // the finish date.
        String msg = "SELECT "
                + "CASE WHEN CAST(p_rmd_days.PrefValue AS INT)<=0 OR o.ContractDateFinish IS NULL OR o.ContractDateFinish-julianday('now', 'localtime', 'start of day')>CAST(p_rmd_days.prefValue AS INT) "
                + "THEN NULL "
                + "ELSE (CASE WHEN o.ContractDateFinish>=julianday('now', 'localtime', 'start of day') THEN strftime('[CONTRACT_EXPIRING]', o.ContractDateFinish) ELSE strftime('[CONTRACT_EXPIRED]', o.ContractDateFinish) END) END ContractDateFinishMsg "
                + "FROM tblOutlets o, tblPreferences p_rmd_days "
                + "WHERE o.OL_Id=[OL_Id] "
                + "AND p_rmd_days.pref_id=140";
        msg = msg.replace("[OL_Id]", String.valueOf(mOL_Id));
        msg = msg.replace("[CONTRACT_EXPIRING]", SalesWorksApplication.getContext().getResources().getString(R.string.msg_contract_expiring_date));
        msg = msg.replace("[CONTRACT_EXPIRED]", SalesWorksApplication.getContext().getResources().getString(R.string.msg_contract_expired_date));
        return msg;
    }

    /**
     * The id is only read when getSqlCommand builds the SQL, so call this before the next build.
     */
    public void setQueryParams(long OL_Id) {
        mOL_Id = OL_Id;
    }

}
