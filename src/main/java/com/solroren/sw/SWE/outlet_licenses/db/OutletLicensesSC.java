/*
 * Builds the SQL that returns one row for an outlet: the license usage level to apply and the end
 * date of its current license chain. The recursive part starts from Status=2 licenses that cover
 * today. It then adds licenses of a different type that start on or before an already found end
 * date and end no earlier, so back-to-back licenses extend the coverage. The row with the latest
 * end date is the one kept.
 */
package com.solroren.sw.SWE.outlet_licenses.db;

import com.solroren.dbProviders.mainDb.SqlCmd;

public class OutletLicensesSC extends SqlCmd {
    /**
     * The CASE forces usage to 0 in three cases: preference 127 is 0; p_rmd_days is not positive
     * and the outlet usage is not 2; or the end date is more than p_rmd_days days past today.
     * Otherwise it returns the outlet's own LicenseUsage. Example: with p_rmd_days at 10 and a
     * license ending 15 days ahead, the row reports 0. The LEFT JOIN keeps the row, with a null
     * EndDate, when no license qualifies.
     */
    private static final String sSqlCmd =
            "WITH RECURSIVE recursiveTable(OLId, LicenseTypeId, StartDate, EndDate) As (" +
                    "SELECT ol.OL_Id, ol.LicenseType_Id, ol.StartDate, ol.EndDate FROM tblOutletLicenses ol " +
                    "WHERE EndDate >= julianday('now', 'localtime', 'start of day') AND StartDate <=julianday('now', 'localtime', 'start of day') and OL_Id = [OL_Id] AND ol.Status=2 " +
                    "UNION " +
                    "SELECT ol.OL_Id, ol.LicenseType_Id, ol.StartDate,ol.EndDate FROM  tblOutletLicenses ol, recursiveTable rt " +
                    "WHERE ol.EndDate >= rt.EndDate AND ol.StartDate <= rt.EndDate " +
                    "AND ol.OL_Id = rt.OLId AND ol.LicenseType_Id != rt.LicenseTypeId ORDER BY ol.StartDate " +
                    " ) " +
                    "SELECT " +
                    " CASE WHEN " +
                    "   CAST(p_lic_usg.PrefValue AS INT)=0 " +
                    "   OR (CAST(p_rmd_days.PrefValue AS INT)<=0 AND o.LicenseUsage <> 2) " +
                    "   OR tmp.EndDate -julianday('now', 'localtime', 'start of day')>CAST(p_rmd_days.prefValue AS INT) THEN 0 " +
                    "   ELSE o.LicenseUsage " +
                    " END LicenseUsage, " +
                    "tmp.EndDate AS EndDate " +
                    " FROM tblOutlets o, tblPreferences p_lic_usg, tblPreferences p_rmd_days " +
                    "LEFT JOIN (SELECT * From recursiveTable ORDER BY EndDate DESC LIMIT 1)  tmp " +
                    "WHERE o.OL_Id=[OL_Id] AND p_lic_usg.pref_id=127 AND p_rmd_days.pref_id=126;";

    private long mOL_Id;

    public OutletLicensesSC(long outletId) {
        mOL_Id = outletId;
    }

    @Override
    public String getSqlCommand() {
        // String.replace substitutes every occurrence, so both [OL_Id] placeholders receive the
        // same outlet id.
        return sSqlCmd.replace("[OL_Id]", String.valueOf(mOL_Id));
    }

    /**
     * Changes the outlet used by later getSqlCommand calls, so one instance can be reused for
     * another outlet.
     */
    public void setQueryParams(long outletId){
        mOL_Id = outletId;
    }
}
