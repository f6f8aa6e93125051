/*
 * Builds the query that lists photo dates for one facing place, read from three photo tables.
 * UNION drops dates repeated across tables. A row carrying ALL_DATES with Priority 0 is added only
 * when at least one dated photo exists. Ordering by Priority then DLM descending puts that row
 * first, followed by dates newest first. ALL_DATES is public and mutable because MerchPhotosListSC
 * compares the selected date against it.
 */
package com.solroren.sw.SWE.pure.merchandising.facing_places_photo.model;

import android.util.Log;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;

import ra.dbengine.SqlCommand;

public class MerchFacingDateSpinnerSC extends SqlCommand {

    public static final String DLM = "DLM";
    public static String ALL_DATES = " "
            + SalesWorksApplication.getContext().getResources().getString(R.string.label_merchandising_facing_places_photos_all_dates);
    private String mPlacing;
    private static final String sQuery =
            "SELECT "
            + "	date(DLM) as DLM, 1 Priority "
            + "FROM "
            + "	tblMSPhotosD WHERE FP_Id = '[placing]' "
            + "UNION "
            + "SELECT "
            + "	date(DLM), 1 "
            + "FROM "
            + "	tblMSPhotos_E WHERE FP_Id = '[placing]' "
            + "UNION "
            + "SELECT "
            + "	date(DLM), 1 "
            + "FROM "
            + "	hMSPhotos WHERE FP_Id = '[placing]'"
            + "UNION "
            + "SELECT "
            + "'[allDates]' as DLM, 0 "
            + " WHERE EXISTS "
            + "( "
            + "SELECT "
            + "	date(DLM) as DLM FROM "
            + "	tblMSPhotosD WHERE FP_Id = '[placing]' "
            + "UNION ALL "
            + "SELECT "
            + "	date(DLM) FROM "
            + "	tblMSPhotos_E WHERE FP_Id = '[placing]' "
            + "UNION ALL "
            + "SELECT "
            + "	date(DLM) FROM "
            + "	hMSPhotos WHERE FP_Id = '[placing]' "
            + ") "
            + " ORDER BY Priority, DLM DESC;";

    @Override
    public String getSqlCommand() {
        // Re-reading the label on every build keeps ALL_DATES equal to the text of the row the
        // query returns, which MerchPhotosListSC relies on.
        ALL_DATES = " "
            + SalesWorksApplication.getContext().getResources().getString(R.string.label_merchandising_facing_places_photos_all_dates);
        // quotes are doubled so the values stay inside their SQL literals
        String placing = mPlacing.replace("'", "''");
        String allDates = ALL_DATES.replace("'", "''");
        // Logs the finished statement at debug level under the tag sdds.
        Log.d("sdds", sQuery.replace("[placing]", placing).replace("[allDates]", allDates));
        return sQuery.replace("[placing]", placing).replace("[allDates]", allDates);
    }

    /**
     * Must be called before getSqlCommand, since a null placing makes the quote escaping throw.
     */
    public void setPlacing(String placing) {
        mPlacing = placing;
    }
}
