/*
 * Lists facing place types for the outlet card open for editing. Only types whose facing places
 * are linked under a standard valid today are included. A synthetic all row with id -1 heads the
 * list, and its Priority of 0 against 1 keeps it first before the name sort.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.model.db;

import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;

public class MerchFPTypesSC extends SqlCmd
{
    private static final String sSqlCmd = "" +
            "SELECT -1 FPType_Id, '" + SalesWorksApplication.getContext().getString(R.string.bld_all) + "' FPType_ShortName, 0, 0 Priority " +
            "UNION ALL " +
            "SELECT FPType_Id, FPType_ShortName, 0, 1 Priority " +
            "FROM tblFacingPlaceTypes fpt " +
            "WHERE FPType_Id IN(SELECT DISTINCT FPType_Id FROM tblMSFacingLinks fl, tblFacingPlaces fp, tblMerchandisingStandards ms WHERE fl.OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1) AND fl.FP_id=fp.FP_id AND fl.MS_ID=ms.MS_ID AND date('now','localtime') BETWEEN date(ms.Begin_Time) AND date(ms.End_Time)) " +
            "ORDER BY Priority, FPType_ShortName";

    @Override
    public String getSqlCommand()
    {
        return sSqlCmd;
    }
}
