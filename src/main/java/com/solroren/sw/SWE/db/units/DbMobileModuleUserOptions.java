package com.solroren.sw.SWE.db.units;

import android.database.Cursor;

import com.solroren.sw.core.db.collection.DbBase;

import ra.dbengine.SqlCommand;

public class DbMobileModuleUserOptions {

    /**
     * Placeholders are filled by plain text replacement, so Option_Id must be numeric text.
     */
    private static final String sGET_QUERY_OPTION = "SELECT Value FROM tblMobileModuleUserOptions WHERE Option_Id=[Option_Id]";
    /**
     * Only updates an existing row; if no row has the option id, nothing is written. SyncStatus
     * and DLM change on every write.
     */
    private static final String sSET_QUERY_OPTION = "UPDATE tblMobileModuleUserOptions SET Value = '[Value]',SyncStatus = 1,DLM = julianday('now','localtime') WHERE Option_Id=[Option_Id]";

    /**
     * Boolean getters treat any non-zero stored integer as true. A missing row reads as false
     * because the default is "0".
     */
    public static boolean getCopyDocument() {
        return getIntValue(5) != 0;
    }

    public static boolean getCopyDistribution() {
        return getIntValue(6) != 0;
    }

    public static boolean getUseGPS() {
        return getIntValue(1) != 0;
    }

    public static int getTimeAttempt() {
        return getIntValue(2);
    }

    public static boolean getShowDebtsOnlyByMerch() {
        return getIntValue(19) != 0;
    }

    public static float getSeasonality() {
        return getFloatValue(20);
    }

    public static boolean getTrackMovement() {
        return getIntValue(13) != 0;
    }

    public static int getsReadCoordinateFrequency() {
        return getIntValue(14);
    }

    public static boolean getDisplayContextMenu() {
        return getIntValue(12) != 0;
    }

    public static boolean getEnforceVisitCoordinates() {
        return getIntValue(3) != 0;
    }

    public static boolean getUseRecommendedRequest() {
        return getIntValue(21) != 0;
    }

    public static boolean getIsVisitTypeRequired() {
        return getIntValue(22) != 0;
    }

    public static boolean getShowBarcode() {
        return getIntValue(23) != 0;
    }

    public static boolean getUseResidueLimit() {
        return getIntValue(24) != 0;
    }

    public static boolean getShowPriceCount() {
        return getIntValue(25) != 0;
    }

    public static boolean getAllowCRegister() {
        return getIntValue(26) != 0;
    }

    public static boolean getIsPriceTypeRequired() {
        return getIntValue(27) != 0;
    }

    public static boolean getIsPhotoTypeRequired() {
        return getIntValue(28) != 0;
    }

    public static boolean getIsOperationPresent() {
        return getIntValue(29) != 0;
    }

    public static boolean getIsAgreementPresent() {
        return getIntValue(30) != 0;
    }

    public static boolean getIsDistributionAbsencePresent() {
        return getIntValue(31) != 0;
    }

    public static boolean getEnabledEstimateOrder() {
        return getIntValue(32) != 0;
    }

    public static boolean getCalcShowEstimateOrder() {
        return getIntValue(33) != 0;
    }

    public static boolean getForceUploadImages() {
        return getIntValue(34) != 0;
    }

    /**
     * Writes 1 or 0 under option 12, the same id getDisplayContextMenu reads.
     */
    public static void setDisplayContextMenu(boolean isShowContextButtonsChecked) {
        String sql = sSET_QUERY_OPTION.replace("[Option_Id]", "12");
        sql = sql.replace("[Value]", String.valueOf(isShowContextButtonsChecked ? 1 : 0));
        DbBase.execute(new SqlCommand(sql));
    }

    public static void setShowBarcode(boolean isChecked) {
        String sql = sSET_QUERY_OPTION.replace("[Option_Id]", "23");
        sql = sql.replace("[Value]", String.valueOf(isChecked ? 1 : 0));
        DbBase.execute(new SqlCommand(sql));
    }

    /**
     * Integer.valueOf throws NumberFormatException if the stored text is not a plain integer, e.g.
     * "1.0". It also throws when the column is NULL.
     */
    private static int getIntValue(int id) {
        return Integer.valueOf(getStringValue(id, "0"));
    }

    /**
     * A comma is turned into a dot, so "1,5" parses as 1.5. A NULL column gives a
     * NullPointerException at replace.
     */
    private static float getFloatValue(int id) {
        return Float.valueOf(getStringValue(id, "0.0").replace(",", "."));
    }

    /**
     * The default is returned when the cursor is null or no row matches. The first row is used if
     * several match.
     */
    private static String getStringValue(int id, String defaultValue) {
        Cursor cursor;
        String sql = sGET_QUERY_OPTION.replace("[Option_Id]", String.valueOf(id));
        cursor = DbBase.open(sql);
        String result = defaultValue;
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
            cursor.close();
        }
        return result;
    }

}
