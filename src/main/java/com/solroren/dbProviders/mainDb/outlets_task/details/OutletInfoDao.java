/*
 * Declares a lookup of one outlet's display name and address by id; get() returns a new
 * implementation.
 */
package com.solroren.dbProviders.mainDb.outlets_task.details;

public abstract class OutletInfoDao {

    public static OutletInfoDao get() {
        return new OutletInfoDao_Impl();
    }

    /**
     * Counts in x of preferences -15 and -16 equal to '1' choose trading name and delivery
     * address; with no such preference rows, sum is NULL and OLName/OlAddress are used.
     */
    private static final String SQL_GET_OUTLET_INFO =
            "SELECT DISTINCT CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END OLName, " +
                    "CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OlAddress " +
                    "FROM tblOutlets o LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x " +
                    " WHERE o.OL_Id = :olId: LIMIT 1 ";

    public abstract OutletInfoModel getOutletInfo(long olId);
}
