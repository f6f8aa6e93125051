/*
 * Reports which kind of work was left unfinished in the main database. It runs one query whose
 * rows each carry a category id from 1 to 15, takes the first row's id, and maps it to a string
 * resource or to yes/no checks. getCrashMassage opens the active database itself and lends it to
 * the shared query path through sConnection. The other methods go through MainDbProvider's default
 * query.
 */
package com.solroren.sw.module.login.db;

import android.content.Context;
import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.sw.module.login.R;

import java.lang.ref.WeakReference;

public class DbUnfinishedData {

    /**
     * Set only while getCrashMassage holds its own connection open, so getUnfinishedData queries
     * that connection; null or a cleared reference sends the query through
     * MainDbProvider.queryForInt instead.
     */
    private static WeakReference<MainDbProvider.IConnection> sConnection;

    /**
     * Each branch emits one row per record in its table, tagged with a category id, and several
     * tables share an id (9, 10, 14). tblOutletCardH counts only rows with Edit = 1, and the
     * questionnaire branch counts only responses joined to a visit questionnaire with Type 1 and
     * Destination 0. There is no ORDER BY, so the id read back is whichever row the database
     * returns first.
     */
    private static final String SQL_GET_UNFINISHED_DATA =
            "SELECT 1 id, 'tblOutletCardH' tab FROM tblOutletCardH WHERE Edit = 1 UNION ALL " +
                    "SELECT 2, 'tblEventExecutionSessionH_E' FROM tblEventExecutionSessionH_E UNION ALL " +
                    "SELECT 3, 'tblOutletTaskTemplates_EE' FROM tblOutletTaskTemplates_EE UNION ALL " +
                    "SELECT 4, 'tblOutlets_E' FROM tblOutlets_E UNION ALL " +
                    "SELECT 5, 'tblOutletCoordinates_E' FROM tblOutletCoordinates_E UNION ALL " +
                    "SELECT 6, 'tblOutletsCustomField_E' FROM tblOutletsCustomField_E UNION ALL " +
                    "SELECT 7, 'tblOutletPOS_E' FROM tblOutletPOS_E UNION ALL " +
                    "SELECT 8, 'tblPOSRepairs_E' FROM tblPOSRepairs_E UNION ALL " +
                    "SELECT 9, 'tblOutletCreateRequest_E' FROM tblOutletCreateRequest_E UNION ALL " +
                    "SELECT 9, 'tblOutletEditRequest_E' FROM tblOutletEditRequest_E UNION ALL " +
                    "SELECT 9, 'tblOutletDeleteRequest_E' FROM tblOutletDeleteRequest_E UNION ALL " +
                    "SELECT 10, 'tblPOSRepairs_E' FROM tblPOSRepairs_E UNION ALL " +
                    "SELECT 10, 'tblPOSRequestForInstall_E' FROM tblPOSRequestForInstall_E UNION ALL " +
                    "SELECT 10, 'tblPOSRequestForMovement_E' FROM tblPOSRequestForMovement_E UNION ALL " +
                    "SELECT 11, 'tblDailyPlanForMerchandiser_E' FROM tblDailyPlanForMerchandiser_E UNION ALL " +
                    "SELECT 12, 'tmpResponsesH' FROM tmpResponsesH rh, tblQuestionnaireOnVisit qr WHERE rh.Document_Id = qr.Document_Id AND Type = 1 AND Destination = 0 UNION ALL " +
                    "SELECT 13, 'tblWarehouseOrderRequestH_E' FROM tblWarehouseOrderRequestH_E UNION ALL " +
                    "SELECT 14, 'tblOutletCreateEditRequest_E' FROM tblOutletCreateEditRequest_E UNION ALL " +
                    "SELECT 14, 'tblParentCompanyCreateEditRequest_E' FROM tblParentCompanyCreateEditRequest_E UNION ALL " +
                    "SELECT 15, 'tblPersonalTasks_E' FROM tblPersonalTasks_E ";

    /**
     * Indexed by category id minus one, so its 15 entries line up with ids 1 to 15; for example id
     * 9 (any outlet request table) reads messages[8], the outlet requests label, and id 10 reads
     * messages[9], the relocation label.
     */
    private final static int[] messages = {
            R.string.label_crash_act_visit,
            R.string.label_crash_act_session,
            R.string.label_crash_act_tasks,
            R.string.label_crash_act_outlet_creation,
            R.string.label_crash_act_outlet_creation,
            R.string.label_crash_act_outlet_creation,
            R.string.label_crash_act_outlet_pos,
            R.string.label_crash_act_pos_repairment,
            R.string.label_crash_act_outlet_requests,
            R.string.label_crash_act_pos_relocation,
            R.string.label_crash_act_daily_plans,
            R.string.label_crash_act_merch_quest,
            R.string.label_crash_act_van_warehouses,
            R.string.label_crash_act_ol_ca_requests,
            R.string.label_crash_act_personal_tasks
    };

    /**
     * Falls back to the generic crash message when no database is active or no category is found;
     * otherwise the category label is formatted into the info message.
     */
    public static String getCrashMassage(Context context) {
        int resId = 0;
        DbDescr db = SettingsDb.getDbList().getActive();
        if (db != null) {
            try (MainDbProvider.IConnection conn = MainDbProvider.openMainDb(SettingsDbProvider.getDbFullPath(db.name).getAbsolutePath())) {
                // Publishes the connection for getUnfinishedData; the inner finally clears it
                // before try-with-resources closes the connection, so no later call reaches a
                // closed handle.
                sConnection = new WeakReference<>(conn);
                try {
                    resId = getActivityResId();
                } finally {
                    sConnection = null;
                }
            }
        }
        return resId == 0 ? context.getString(R.string.label_crash_message) : String.format(context.getString(R.string.label_crash_message_info), context.getString(resId));
    }

    /**
     * Uses the default query path, and substitutes an empty string for the label when no category
     * is found.
     */
    public static String getRecoverMessage(Context context) {
        int resId = getActivityResId();
        return String.format(context.getString(R.string.label_data_recovery_message), resId == 0 ? "" : context.getString(resId));
    }

    public static int getActivityResId() {
        final Integer data = getUnfinishedData();
        // A null result and ids outside 1..messages.length map to 0, which callers treat as no
        // label; e.g. 15 gives messages[14], while 16 gives 0.
        return data != null && data > 0 && data <= messages.length ? messages[data - 1] : 0;
    }

    public static boolean hasUnfinishedVisit() {
        final Integer data = getUnfinishedData();
        return data != null && data == 1;
    }

    public static boolean hasUnfinishedSession() {
        final Integer data = getUnfinishedData();
        return data != null && data == 2;
    }

    public static boolean hasUnfinishedTask() {
        final Integer data = getUnfinishedData();
        return data != null && data == 3;
    }

    /**
     * Ids 4, 5 and 6 cover outlet, coordinate and custom field edits, which share the outlet
     * creation label.
     */
    public static boolean hasUnfinishedOutlet() {
        final Integer data = getUnfinishedData();
        return data != null && (data == 4 || data == 5 || data == 6);
    }

    /**
     * Each check reruns the whole query and compares only the first row's id, so it is true only
     * when that category is the one found first, not whenever its table has rows.
     */
    public static boolean hasUnfinishedPosRepairs() {
        final Integer data = getUnfinishedData();
        return data != null && data == 8;
    }

    public static boolean hasUnfinishedPosRelocation() {
        final Integer data = getUnfinishedData();
        return data != null && data == 10;
    }

    public static boolean hasUnfinishedVanWarehouse() {
        final Integer data = getUnfinishedData();
        return data != null && data == 13;
    }

    public static boolean hasUnfinishedDailyPlan() {
        final Integer data = getUnfinishedData();
        return data != null && data == 11;
    }

    public static boolean hasUnfinishedMerchQuest() {
        final Integer data = getUnfinishedData();
        return data != null && data == 12;
    }

    public static boolean hasUnfinishedPersonalTask() {
        final Integer data = getUnfinishedData();
        return data != null && data == 15;
    }

    private static Integer getUnfinishedData() {
        // A cleared weak reference reads as null, just like an unset one.
        MainDbProvider.IConnection connection = sConnection == null ? null : sConnection.get();
        if (connection == null) {
            return MainDbProvider.queryForInt(SQL_GET_UNFINISHED_DATA);
        }
        try (Cursor cursor = connection.getDb().query(SQL_GET_UNFINISHED_DATA)) {
            // An empty result gives null, which every caller treats as nothing unfinished.
            return cursor.moveToFirst() ? cursor.getInt(0) : null;
        }
    }
}
