/*
 * Resolves which scanning source the user has configured and opens the matching scan screen,
 * passing the activity name, order number and document id. It also checks for, and deletes, rows
 * in tblOutletCardScanCode_E that match the same activity, order and document triple.
 * getSourceForScaning is the single place the source is decided, and both startScanning and
 * getOptionNameResId use it. The SQL templates are filled in by plain string replacement of
 * [activityId] and [otherConditions].
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.local_pos.ScannedNFCCodesActivity;
import com.solroren.sw.SWE.visit.navigation.scan_codes.ScannedCodesActivity;
import com.solroren.sw.SWE.visit.navigation.scan_codes.ScannedQRCodesActivity;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;

public class ScanCodesController {

    /**
     * The codes stored in the scan-source preference. Value 5 tells getSourceForScaning to use a
     * second preference instead.
     */
    public static final int SCAN_WITH_INTERNAL_QR_READER = 1;
    public static final int SCAN_WITH_INTERNAL_NFC = 2;
    public static final int SCAN_WITH_EXTERNAL_READER = 3;
    public static final int SCAN_WITH_EXTERNAL_NFC = 4;
    public static final int SCAN_DEFINED_BY_MM = 5;

    /**
     * The activity is matched by Name in tblActivities, and the template already has a space
     * before [otherConditions].
     */
    private final String DELETE_SCANED_CODES_SQL = "DELETE FROM tblOutletCardScanCode_E WHERE Activity_Id IN (SELECT Activity_id FROM tblActivities WHERE Name = '[activityId]') [otherConditions]";

    private final String SCAN_CODES_AVAILABILITY_SQL = "SELECT * FROM tblOutletCardScanCode_E WHERE Activity_Id IN (SELECT Activity_id FROM tblActivities WHERE Name = '[activityId]') [otherConditions]";

    public ScanCodesController() {
    }

    /**
     * Returns true only when the external reader is selected and the device reports no hardware
     * keyboard, and in that case no screen is opened. Every other path returns false, including
     * external NFC and unknown values, which open nothing.
     */
    public boolean startScanning(@NonNull Context context, @NonNull String activityName, long order, @Nullable String documentId) {
        Intent nextActivity = null;
        switch (getSourceForScaning()) {
            case SCAN_WITH_EXTERNAL_READER:
                if (context.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS) {
                    return true;
                }
                nextActivity = new Intent(context, ScannedCodesActivity.class);
                break;
            case SCAN_WITH_INTERNAL_QR_READER:
                nextActivity = new Intent(context, ScannedQRCodesActivity.class);
                break;
            case SCAN_WITH_INTERNAL_NFC:
                nextActivity = new Intent(context, ScannedNFCCodesActivity.class);
                break;
        }
        if (nextActivity != null) {
            nextActivity.putExtra("activityName", activityName);
            nextActivity.putExtra("orderNo", order);
            nextActivity.putExtra("documentId", documentId);
            context.startActivity(nextActivity);
        }
        return false;
    }

    /**
     * Returns 0 for any value not listed, including 5 when the second preference also holds 5.
     */
    public int getOptionNameResId() {
        switch (getSourceForScaning()) {
            case SCAN_WITH_INTERNAL_NFC:
                return R.string.biz_activities_scan_codes_with_internal_nfc;
            case SCAN_WITH_INTERNAL_QR_READER:
                return R.string.biz_activities_scan_codes_with_internal_qr;
            case SCAN_WITH_EXTERNAL_READER:
                return R.string.biz_activities_scan_codes_with_external_qr;
            case SCAN_WITH_EXTERNAL_NFC:
                return R.string.biz_activities_scan_codes_with_external_nfc;
            default:
                return 0;
        }
    }

    public boolean checkDeleteScanCodesAvailability(@NonNull String activityName, long order, @Nullable String documentId) {
        // ifNull maps a missing OrderNo to -1, so passing order -1 matches rows that have no order
        // number. For example, order 7 gives " AND ifNull(OrderNo, -1) = 7".
        String otherConditions = " AND ifNull(OrderNo, -1) = " + order;
        // A null documentId matches only rows whose Document_Id IS NULL. Otherwise the id is
        // quoted with its single quotes doubled.
        otherConditions = otherConditions.concat(documentId != null ? " AND Document_Id = '" + documentId.replace("'", "''") + "' " : " AND Document_Id IS NULL");
        return MainDbProvider.hasRows(SCAN_CODES_AVAILABILITY_SQL.replace("[activityId]", activityName.replace("'", "''")).replace("[otherConditions]", otherConditions));
    }

    public void deleteScannedCode(@NonNull String activityName, long order, @Nullable String documentId) {
        // Builds the same conditions as checkDeleteScanCodesAvailability, so a positive check
        // there means this delete removes those same rows.
        String otherConditions = "AND ifNull(OrderNo, -1) = " + order;
        otherConditions = otherConditions.concat(documentId != null ? " AND Document_Id = '" + documentId.replace("'", "''") + "' " : " AND Document_Id IS NULL");
        MainDbProvider.execSQL(DELETE_SCANED_CODES_SQL.replace("[activityId]", activityName.replace("'", "''")).replace("[otherConditions]", otherConditions));
    }

    /**
     * Only value 5 is remapped, and only once. Whatever the second preference holds is returned as
     * is.
     */
    @SuppressLint("SwitchIntDef")
    public static int getSourceForScaning() {
        int selectedSource = UserPrefs.getObj().SCAN_CODES_VODAFONE.get();
        switch (selectedSource) {
            case SCAN_DEFINED_BY_MM:
                selectedSource = Preferences.getObj().I_SELECTED_SOURCE_FOR_SCANNING.get();
                break;
        }
        return selectedSource;
    }
}
