/*
 * Lists photo rows for one outlet's cards from three tables, optionally narrowed by date and
 * facing place. setQueryParams stores the filters, and getSqlCommand picks one of the where-clause
 * templates, fills it, and splices it into all three selects. Rows from hMSPhotos are kept only
 * when no Edit=0 card shares the OLCard_Id of the Edit=1 card. The ORDER BY DLM sorts the combined
 * result.
 */
package com.solroren.sw.SWE.pure.merchandising.facing_places_photo.model;

import ra.dbengine.SqlCommand;

public class MerchPhotosListSC extends SqlCommand {

    public static final String INFO_ID = "Info_Id";

    private static final String sQuery = "SELECT  "
            + "  Photo_id, OLCard_Id, FP_Id, VisitPosition, Status, date(DLM) as DLM FROM  "
            + "  tblMSPhotosD  "
            + "  [where_clause] UNION ALL"
            + " SELECT  "
            + "  Photo_id, OLCard_Id, FP_Id, VisitPosition, Status, date(DLM) as DLM FROM  "
            + "  tblMSPhotos_E  [where_clause] UNION ALL "
            + "SELECT  "
            + "  Photo_id, OLCard_Id, FP_Id, VisitPosition, Status, date(DLM) as DLM FROM  "
            + "  hMSPhotos  [where_clause] AND NOT EXISTS "
            + "(SELECT 1 FROM tblOutletCardH WHERE Edit=0 AND OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1)) ORDER BY DLM;";
    /**
     * Each template starts with the [OLCard_Id] placeholder, which is expanded after insertion
     * into an outlet filter that ends in AND, so the next condition joins onto it.
     */
    private String WHERE_CLAUSE_BOOTH = "WHERE " +
            "[OLCard_Id] " +
            "date(DLM) = '[dlm]' " +
            "AND FP_Id = '[fp_id]'";
    private String WHERE_CLAUSE_DLM = "WHERE " +
            "[OLCard_Id] " +
            "date(DLM) = '[dlm]' ";
    private String WHERE_CLAUSE_FP_ID = "WHERE " +
            "[OLCard_Id] " +
            "FP_Id = '[fp_id]'";

    private String mDLM;
    private String mFp_Id;
    private String mOL_Id;


    @Override
    public String getSqlCommand() {

        // quotes are doubled so the values stay inside their SQL literals
        String where_clause;
        // A date counts only when it is set and is not the all-dates label. For example, dlm
        // 2020-01-01 with fp F1 uses both filters. dlm equal to ALL_DATES with fp F1 uses FP_Id
        // alone. Both null leave only the outlet filter, followed by 1=1.
        if (mDLM != null && !mDLM.equals(MerchFacingDateSpinnerSC.ALL_DATES) && mFp_Id != null) {
            where_clause = WHERE_CLAUSE_BOOTH.replace("[dlm]", mDLM.replace("'", "''")).replace("[fp_id]", mFp_Id.replace("'", "''"));
        } else {

            if (mDLM != null && !mDLM.equals(MerchFacingDateSpinnerSC.ALL_DATES)) {
                where_clause = WHERE_CLAUSE_DLM.replace("[dlm]", mDLM.replace("'", "''"));
            } else if (mFp_Id != null) {
                where_clause = WHERE_CLAUSE_FP_ID.replace("[fp_id]", mFp_Id.replace("'", "''"));
            } else where_clause = "WHERE [OLCard_Id] 1=1";
        }
        // The where clause is inserted first so its [OLCard_Id] placeholders exist when the second
        // replace runs. mOL_Id goes in unquoted.
        String sqlQuery = sQuery.replace("[where_clause]", where_clause)
                .replace("[OLCard_Id]", "OLCard_Id IN (SELECT OLCard_Id FROM tblOutletCardH WHERE OL_Id = " + mOL_Id + ") AND");
        return sqlQuery;
    }

    /**
     * Call this before every build. A null date or facing place drops that filter.
     */
    public void setQueryParams(String dlm, String fp_id, String OL_Id) {
        this.mDLM = dlm;
        this.mFp_Id = fp_id;
        this.mOL_Id = OL_Id;
    }
}
