/*
 * Builds the query for a date spinner of facing place photos: one row per distinct day with photos
 * for the chosen placing, plus an all-dates row placed first.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.photo.facing_places_photo.model;

import android.util.Log;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;

import ra.dbengine.SqlCommand;

public class MerchFacingDateSpinnerSC extends SqlCommand {
    public static final String DLM = "DLM";
    public static String ALL_DATES = " " + SalesWorksApplication.getContext().getResources().getString(R.string.label_merchandising_facing_places_photos_all_dates);

    /**
     * UNION drops duplicate days across the three photo tables; the priority 0 all-dates row
     * appears only when EXISTS finds a photo in any of them, and ORDER BY Priority then DLM DESC
     * puts it first, followed by the days newest first.
     */
    private static final String sQuery = "SELECT \tdate(" + DLM + ") as " + DLM + ", 1 Priority " +
            "FROM \ttblMSPhotosD " +
            "WHERE FP_Id = '[placing]' " +
            "UNION " +
            "SELECT \tdate(" + DLM + "), 1 " +
            "FROM \ttblMSPhotos_E " +
            "WHERE FP_Id = '[placing]' " +
            "UNION " +
            "SELECT \tdate(" + DLM + "), 1 " +
            "FROM \thMSPhotos " +
            "WHERE FP_Id = '[placing]'" +
            "UNION " +
            "SELECT '[allDates]' as " + DLM + ", 0  WHERE EXISTS ( " +
            "SELECT \tdate(" + DLM + ") as " + DLM + " " +
            "FROM \ttblMSPhotosD " +
            "WHERE FP_Id = '[placing]' " +
            "UNION ALL " +
            "SELECT \tdate(" + DLM + ") " +
            "FROM \ttblMSPhotos_E " +
            "WHERE FP_Id = '[placing]' " +
            "UNION ALL " +
            "SELECT \tdate(" + DLM + ") " +
            "FROM \thMSPhotos " +
            "WHERE FP_Id = '[placing]' " +
            ") ";
    private String mPlacing;

    /**
     * Get the query command
     *
     * @return the SQL command
     */
    @Override
    public String getSqlCommand() {
        // Re-read from resources on every call, so the all-dates label follows the current string
        // resources rather than the value read when the class loaded.
        ALL_DATES = " " + SalesWorksApplication.getContext().getResources().getString(R.string.label_merchandising_facing_places_photos_all_dates);
        // quotes are doubled so the value stays inside its SQL string literal
        String placing = mPlacing.replace("'", "''");
        Log.d("sdds", (sQuery + " ORDER BY Priority, " + DLM + " DESC;").replace("[placing]", placing).replace("[allDates]", ALL_DATES));
        return (sQuery + " ORDER BY Priority, " + DLM + " DESC;").replace("[placing]", placing).replace("[allDates]", ALL_DATES);
    }

    /**
     * Must be called before getSqlCommand, which throws NullPointerException when the placing is
     * null.
     */
    public void setPlacing(String value) {
        mPlacing = value;
    }
}
