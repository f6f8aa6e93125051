/*
 * Stores and reads two per-event audit values, a merch identifier and a numeric date, as rows of
 * tblEventItems told apart by ItemTypeId 2 and 3, and reports whether audit mode applies.
 * saveAuditData clears each type's current Status 2 row through prepareToSaveAuditItems before
 * inserting the new value, and the getters read that Status 2 row back. Every SQL text is a
 * template whose bracketed placeholders are filled by String.replace, with string values passed
 * through escapeSql first.
 */
package com.solroren.sw.supervisor.calendar.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;

public class DbAudit {

    private static final int ITEM_TYPE_AUDIT_MERCH = 2;
    private static final int ITEM_TYPE_AUDIT_DATE = 3;

    /**
     * [ItemTypeId] is filled in saveAuditData and [EventId] later in prepareToSaveAuditItems; this
     * template removes the row, whereas CANCEL_AUDIT_ITEMS keeps it with Status 9.
     */
    private static final String DELETE_AUDIT_ITEMS = "DELETE FROM tblEventItems " +
            " WHERE EventId='[EventId]' AND Status=2 AND ItemTypeId=[ItemTypeId]";
    private static final String CANCEL_AUDIT_ITEMS = "UPDATE tblEventItems SET Status = 9 " +
            "WHERE EventId = '[EventId]' AND Status = 2 AND ItemTypeId = [ItemTypeId]";
    private static final String SQL_SAVE_AUDIT_MERCH = "INSERT OR REPLACE INTO tblEventItems (EventId, ItemTypeId, ItemId, Status) " +
            "SELECT '[EventId]', " + ITEM_TYPE_AUDIT_MERCH + ", '[AuditMerch]', 2 ";
    private static final String SQL_SAVE_AUDIT_DATE = "INSERT OR REPLACE INTO tblEventItems (EventId, ItemTypeId, ItemId, Status) " +
            "SELECT '[EventId]', " + ITEM_TYPE_AUDIT_DATE + ", '[AuditDate]', 2 ";

    private static final String SQL_GET_AUDIT = "SELECT ItemId FROM tblEventItems WHERE ItemTypeId = [ItemTypeId] AND EventId = '[EventId]' AND Status = 2 ";

    /**
     * True when some event in tblEventExecutionSessionH_E has both a Status 2 merch row and a
     * Status 2 date row.
     */
    private static final String SQL_IS_DAY_AUDIT_MODE =
                            "SELECT 1 FROM tblEventExecutionSessionH_E eh " +
                            "INNER JOIN tblEventItems em ON em.ItemTypeId = " + ITEM_TYPE_AUDIT_MERCH + " AND em.EventId = eh.EventId AND em.Status = 2 " +
                            "INNER JOIN tblEventItems ed ON ed.ItemTypeId = " + ITEM_TYPE_AUDIT_DATE + " AND ed.EventId = eh.EventId AND ed.Status = 2";

    public static void saveAuditData(EventModel eventModel) {
        final String eventId = eventModel.mEventId;
        final String auditMerch = eventModel.getAuditMerch();
        final Double auditDate = eventModel.getAuditDate();

        // If only one value is set, the other type's existing row is still cleared below, so a
        // null merch with a date set removes the stored merch.
        if (auditMerch == null && auditDate == null) {
            return;
        }

        prepareToSaveAuditItems(DELETE_AUDIT_ITEMS.replace("[ItemTypeId]", String.valueOf(ITEM_TYPE_AUDIT_MERCH)),
                CANCEL_AUDIT_ITEMS.replace("[ItemTypeId]", String.valueOf(ITEM_TYPE_AUDIT_MERCH)), eventModel);
        if (auditMerch != null) {
            MainDbProvider.execSQL(SQL_SAVE_AUDIT_MERCH.replace("[EventId]", escapeSql(eventId))
                    .replace("[AuditMerch]", escapeSql(auditMerch)));
        }

        prepareToSaveAuditItems(DELETE_AUDIT_ITEMS.replace("[ItemTypeId]", String.valueOf(ITEM_TYPE_AUDIT_DATE)),
                CANCEL_AUDIT_ITEMS.replace("[ItemTypeId]", String.valueOf(ITEM_TYPE_AUDIT_DATE)), eventModel);
        if (auditDate != null) {
            // The Double is stored as its String.valueOf text, e.g. 45123.5 becomes '45123.5',
            // which getAuditDate parses back.
            MainDbProvider.execSQL(SQL_SAVE_AUDIT_DATE.replace("[EventId]", escapeSql(eventId))
                    .replace("[AuditDate]", String.valueOf(auditDate)));
        }
    }

    private static void prepareToSaveAuditItems(String deleteSQL, String cancelSQL, EventModel eventModel) {
        // Rows whose Status becomes 9 are no longer matched by SQL_GET_AUDIT, just as deleted ones
        // are not.
        String prepareSQL = SyncStatusFlag.isNew(eventModel.mSyncStatus) ? deleteSQL : cancelSQL;
        MainDbProvider.execSQL(prepareSQL.replace("[EventId]", escapeSql(eventModel.mEventId)));
    }

    /**
     * Doubles single quotes so the value stays inside a quoted SQL literal, e.g. O'Neil becomes
     * O''Neil; a null value throws NullPointerException.
     */
    private static String escapeSql(String value) {
        return value.replace("'", "''");
    }

    public static String getAuditMerch(String eventId) {
        return getAudit(eventId, ITEM_TYPE_AUDIT_MERCH);
    }

    public static Double getAuditDate(String eventId) {
        String auditDate = getAudit(eventId, ITEM_TYPE_AUDIT_DATE);
        // Stored text that is not a number makes Double.valueOf throw NumberFormatException; no
        // row gives null.
        return auditDate != null ? Double.valueOf(auditDate) : null;
    }

    public static boolean isDayAuditMode() {
        return MainDbProvider.hasRows(SQL_IS_DAY_AUDIT_MODE);
    }

    private static String getAudit(String eventId, int auditTypeId) {
        return MainDbProvider.queryForString(SQL_GET_AUDIT.replace("[EventId]", escapeSql(eventId))
                .replace("[ItemTypeId]", String.valueOf(auditTypeId)));
    }
}
