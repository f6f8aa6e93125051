/*
 * Reads and writes repair requests with raw SQLite text, filling each query's bracketed
 * placeholder through String.replace before handing it to MainDbProvider. Edits to requests are
 * staged in the *_E tables. Most read queries prefer a staged row over the saved one whenever a
 * staged row exists for the same POSRepairs_Id. isUnfinishedRequestRepairs compares staged rows
 * with saved ones. saveRequests copies the staged request, history and spare-part rows into the
 * main tables, then empties the staging tables through cancelRequestRepairs.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.HashMap;

/**
 * Holds only static SQL and static helpers with no instance state, so every call works directly
 * against the database behind MainDbProvider.
 */
public class DbRequestRepairs {
    /**
     * Returns a single row even when a repair has several breakages, because group_concat with no
     * GROUP BY folds all joined rows into one and joins the names with a comma and newline. The
     * comment and status columns come from tblPOSRepairs_E when it holds the repair, and the raw
     * status is -1 when it does not. History rows with StatusCurrent 40/41, 42/43 and 44/45 fill
     * the Approved, Executed and Confirmed columns, dated as dd-mm-YYYY. ApprovedDate prefers the
     * staged history date.
     */
    private static final String GET_DOCUMENT_INFO =
            "SELECT r.FBG1, date(r.POSRepairsDate), o.Name, group_concat(b.POSBreakage_Name, ',\n'), " +
            "r.POSRepairs_Id, s.POSSC_Name, r.IsRepeated, r.IsDiagnostic, r.IsFalseAlarm, r.NeedM2Approve, " +
            "date(r.DateConfirm), r.FB1, date(r.FD4), CASE WHEN e.POSRepairs_Id NOTNULL THEN e.Comment ELSE r.Comment END, " +
            "CASE WHEN e.POSRepairs_Id NOTNULL THEN ge.LValue ELSE g.LValue END, " +
            "CASE WHEN e.POSRepairs_Id NOTNULL THEN e.Status ELSE -1 END, r.SPComment, " +
            "gee.LValue, " +
            "strftime('%d-%m-%Y', ifnull(rae.Date, ra.Date)) ApprovedDate," +
            "CASE WHEN rae.Date IS NOT NULL THEN rae.Comment ELSE ra.Comment END ApprovedComment," +
            "strftime('%d-%m-%Y', re.Date) ExecutedDate,re.Comment ExecutedComment," +
            "strftime('%d-%m-%Y', rc.Date) ConfirmedDate,rc.Comment ConfirmedComment " +
            "FROM tblPOSRepairs r " +
            "LEFT JOIN tblOrganizationalStructure o ON o.OrgStructureID = r.OrgStructureID " +
            "LEFT JOIN tblPOSServiceCentres s ON s.POSSC_ID = r.POSSC_ID " +
            "LEFT JOIN tblGlobalLookup g ON g.FieldName = 'Status' AND g.TableName = 'pos.tblRepairs' AND g.LKey = r.Status " +
            "LEFT JOIN tblPOSRepairsBreakagesLinks bl ON bl.POSRepairs_Id = r.POSRepairs_Id " +
            "LEFT JOIN tblPOSBreakage b ON bl.POSBreakage_Id = b.POSBreakage_Id " +
            "LEFT JOIN tblPOSRepairs_E e ON r.POSRepairs_Id = e.POSRepairs_Id " +
            "LEFT JOIN tblGlobalLookup ge ON ge.FieldName = 'Status' AND ge.TableName = 'pos.tblRepairs' AND ge.LKey = e.Status " +
            "LEFT JOIN tblGlobalLookup gee ON gee.FieldName = 'NonCompletionReason' AND gee.TableName = 'pos.tblRepairs' AND gee.LKey = r.NonCompletionReason " +
            "LEFT JOIN tblPOSRepairsHistory ra ON ra.POSRepairs_Id=r.POSRepairs_Id AND ra.StatusCurrent IN(40,41) " +
            "LEFT JOIN tblPOSRepairsHistory re ON re.POSRepairs_Id=r.POSRepairs_Id AND re.StatusCurrent IN(42,43) " +
            "LEFT JOIN tblPOSRepairsHistory rc ON rc.POSRepairs_Id=r.POSRepairs_Id AND rc.StatusCurrent IN(44,45) " +
            "LEFT JOIN tblPOSRepairsHistory_E rae ON rae.POSRepairs_Id=r.POSRepairs_Id AND rae.StatusCurrent IN(40,41) " +
            "WHERE r.POSRepairs_Id = '[POS_REPAIR_ID]'";

    /**
     * Запрос на получение адреса, названия, кода, клиента, региона, типа ТТ, телефона, директора ТТ, Расстояние от крупного города ТТ (из доп.полей)
     */
    private static final String SQL_GET_OUTLETS_INFO =
            "SELECT o.OL_Id, CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OlAddress, CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END OLName, c.Cust_Name, " +
                    "pl.GeographyName, o.OL_Code, ot.OLType_Name, o.OLTelephone, o.OLDirector,cf.FValue KmToBigCity " +
                    "FROM tblOutlets o " +
                    "LEFT JOIN tblOutletsCustomField cf ON cf.CustomKey=o.Ol_id AND FName=(SELECT FieldName FROM tblCustomFieldMetaData WHERE TableName LIKE 'tblOutlets' AND (FieldCaption='Километраж от большого города' OR (FieldName='FI1' AND NOT EXISTS(SELECT 1 FROM tblCustomFieldMetaData WHERE TableName LIKE 'tblOutlets' AND FieldCaption='Километраж от большого города')))) " +
                    "LEFT JOIN tblCustomers c ON o.Cust_Id = c.Cust_Id " +
                    "LEFT JOIN tblOutletSubTypes os ON o.OLSubType_Id = os.OLSubType_Id " +
                    "LEFT JOIN tblOutletTypes ot ON os.OLType_Id = ot.OLType_Id " +
                    "LEFT JOIN tblPOSLocation pl ON o.OL_Id = pl.Ol_id " +
                    "LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x " +
                    " WHERE o.OL_Id = '[OL_Id]'";

    /**
     * Запрос на получение кода сервисного центра, имени, имени клиента, Регион клиента,адреса и типа группы сервисных центров
     */
    private static final String SQL_GET_WAREHOUSES_INFO =
            "SELECT pw.ExternalCode, pw.Name, pw.CustName, pl.GeographyName, pw.Address, pwt.Name " +
                    "FROM tblPOSWarehouses pw " +
                    "LEFT JOIN tblPOSLocation pl ON pw.POSW_ID = pl.POSW_ID " +
                    "LEFT JOIN tblPOSWarehouseTypes pwt ON pwt.POSWTypeId = pw.POSWTypeId " +
                    "WHERE pw.POSW_ID = '[POSW_ID]'";

    /**
     * Запрос на получение типа и номера оборудования, бренда, производителя, даты производства, инвентарного номера и исправлений из заявки
     */
    private static final String GET_EQUIPMENT_INFO =
            "SELECT pt.POSType_Name, p.Serial_No, pb.POSBrand_Name, date(p.YearProduction), p.Invent_No, date(p.RecoveryDate), " +
                    "pr.ModelCorrection, pr.SerialNumberCorrection, date(pr.ReleaseDateCorrection), pm.ManufacturerName, group_concat(at.ActivityTypeName, ',\n'),p.POS_Name " +
                    "FROM tblPOS p " +
                    "LEFT JOIN tblPOSTypes pt ON p.POSType_Id = pt.POSType_Id " +
                    "LEFT JOIN tblPOSBrands pb ON p.POSBrand_Id = pb.POSBrand_Id " +
                    "LEFT JOIN tblPOSRepairs pr ON p.POS_Id = pr.POS_Id " +
                    "LEFT JOIN tblPOSManufacturers pm ON p.ManufacturerId = pm.ManufacturerId " +
                    "LEFT JOIN tblActivityTypes at ON p.ActivityTypes LIKE '%|'||at.ActivityType||'|%' " +
                    "WHERE pr.POSRepairs_Id = '[POS_REPAIR_ID]'";

    /**
     * Запрос на получение заголовка пейджера
     */
    private static final String GET_PAGER_TITLE =
            "SELECT p.Serial_No || ' - ' || pt.POSType_Name " +
                    "FROM tblPOSRepairs r " +
                    "LEFT JOIN tblPOS p ON r.POS_Id = p.POS_Id " +
                    "LEFT JOIN tblPOSTypes pt ON p.POSType_Id = pt.POSType_Id " +
                    "WHERE POSRepairs_Id = '[POS_REPAIR_ID]'";

    /**
     * Запрос на получения идентификаторов ТТ и сервисного центра из заявки
     */
    private static final String SQL_GET_OL_ID_AND_POSW_ID =
            "SELECT pr.OL_Id, pr.POSW_ID " +
                    "FROM tblPOSRepairs pr " +
                    "WHERE pr.POSRepairs_Id = '[POSRepairs_Id]'";

    /**
     * Запрос на получение комментария из заявки
     */
    private static final String GET_COMMENT =
            "SELECT Comment " +
                    "FROM tblPOSRepairs " +
                    "WHERE POSRepairs_Id = '[REPAIR_ID]'";

    /**
     * Запрос на получения поля заявки
     */
    private static final String GET_VALUE =
            "SELECT r.[VALUE] " +
                    "FROM tblPOSRepairs r " +
                    "LEFT JOIN tblPOSRepairs_E e ON r.POSRepairs_Id = e.POSRepairs_Id " +
                    "WHERE e.POSRepairs_Id IS NULL AND r.POSRepairs_Id = '[REPAIR_ID]' " +
                    "UNION ALL " +
                    "SELECT e.[VALUE] " +
                    "FROM tblPOSRepairs_E e " +
                    "WHERE e.POSRepairs_Id = '[REPAIR_ID]'";

    /**
     * Запрос на получение статуса
     */
    private static final String GET_STATUS =
            "SELECT LValue " +
                    "FROM tblGlobalLookup " +
                    "WHERE FieldName = 'Status' AND TableName = 'pos.tblRepairs' AND LKey = '[STATUS]'";

    /**
     * Used by getStatuses, which splices a ready-made comma-separated id list straight into IN
     * (...), so the caller must build that text.
     */
    private static final String GET_STATUSES =
            "SELECT POSRepairs_Id, SynchronizedStatus " +
            "FROM tblPOSRepairs " +
            "WHERE POSRepairs_Id IN ([REPAIR_IDS])";

    /**
     * Запросы на очистку временных таблиц заявок
     */
    private static final String[] CANCEL_SQL = {"DELETE FROM tblPOSRepairsSparePartsLinks_E",
            "DELETE FROM tblPOSRepairsHistory_E",
            "DELETE FROM tblPOSRepairs_E"};

    /**
     * Запрос на добавление заявок в основную таблицу для синхронизации
     */
    private static final String SAVE_REQUESTS = "REPLACE INTO tblPOSRepairs " +
            "( POSRepairs_Id, POSRepairsDate, OL_Id, POSW_ID, POS_Id, DateRepairEnd, Comment, DateConfirm, Status, Dlm, WasChanged, IsRepeated, IsGuarantee, IsFalseAlarm, NeedM2Approve, ModelCorrection, SerialNumberCorrection, ReleaseDateCorrection, RepairStatus, SPComment, Cust_id, OrgStructureID, POSSC_ID, FBG1, FD4, FB1, IsDiagnostic, SynchronizedStatus, SyncStatus, SyncSessNo) " +
            "SELECT POSRepairs_Id, POSRepairsDate, OL_Id, POSW_ID, POS_Id, DateRepairEnd, Comment, DateConfirm, Status, Dlm, WasChanged, IsRepeated, IsGuarantee, IsFalseAlarm, NeedM2Approve, ModelCorrection, SerialNumberCorrection, ReleaseDateCorrection, RepairStatus, SPComment, Cust_id, OrgStructureID, POSSC_ID, FBG1, FD4, FB1, IsDiagnostic, SynchronizedStatus, SyncStatus, SyncSessNo " +
            "FROM tblPOSRepairs_E ";

    /**
     * Запрос на перенос истории заявок в основную таблицу для синхронизации
     */
    private static final String[] SAVE_REQUEST_HISTORY = {
            "DELETE FROM tblPOSRepairsHistory WHERE POSRepairs_Id IN(SELECT DISTINCT POSRepairs_Id FROM tblPOSRepairsHistory_E)",
            "REPLACE INTO tblPOSRepairsHistory (Id, POSRepairs_Id, Comment, Date, StatusPrevious, StatusCurrent, OrgstructureId, UserId, Name) " +
                    "SELECT Id, POSRepairs_Id, Comment, Date, StatusPrevious, StatusCurrent, OrgstructureId, UserId, Name " +
                    "FROM tblPOSRepairsHistory_E"};

    /**
     * Запрос на перенос запчастей заявок в основную таблицу для синхронизации
     */
    private static final String[] SAVE_REQUEST_SPARE_PARTS = {"DELETE FROM tblPOSRepairsSparePartsLinks WHERE POSRepairs_Id IN(SELECT DISTINCT POSRepairs_Id FROM tblPOSRepairsHistory_E)",
            "REPLACE INTO tblPOSRepairsSparePartsLinks (POSRepairs_Id,SparePart_Id,Quantity,Price,Current_,Voltage,Power,Status) " +
                    "SELECT POSRepairs_Id,SparePart_Id,Quantity,Price,Current_,Voltage,Power,Status " +
                    "FROM tblPOSRepairsSparePartsLinks_E"};

    /**
     * Запрос на получение информации о ТТ на основе идентификатора
     *
     * @param olt id ТТ
     * @return курсор на запись таблицы {@link Cursor}
     */
    public static Cursor getOutletsInfo(String olt) {
        // The LEFT JOIN to subquery x always adds exactly one row, since x aggregates
        // tblPreferences without GROUP BY. Each sum counts matching preferences whose value is
        // '1', so a sum above zero switches the address or name column to the delivery address or
        // trading name. KmToBigCity uses the outlet custom field captioned as the mileage field,
        // and falls back to FI1 only when no such caption exists.
        return MainDbProvider.query(SQL_GET_OUTLETS_INFO.replace("[OL_Id]", olt));
    }

    /**
     * Запрос на получение информации об оборудовании на основе идентификатора заявки
     *
     * @param id идентификатора заявки
     * @return курсор на запись поля из таблицы {@link Cursor}
     */
    public static Cursor getEquipmentInfo(String id) {
        // ActivityTypes is matched as a pipe-delimited list, so a value of '|3|7|' joins activity
        // types 3 and 7, which group_concat then merges into one column. Filtering on
        // pr.POSRepairs_Id in WHERE drops any equipment that has no matching repair.
        return MainDbProvider.query(GET_EQUIPMENT_INFO.replace("[POS_REPAIR_ID]", id));
    }

    /**
     * Запрос на получение информации о сервисном центре на основе его идентификатора
     *
     * @param posw_id идентификатор сервисного центра
     * @return курсор на запись поля из таблицы {@link Cursor}
     */
    public static Cursor getWarehousesInfo(String posw_id) {
        // Returns code, name, customer, region, address and warehouse type name for one warehouse.
        // An id that matches nothing yields an empty cursor.
        return MainDbProvider.query(SQL_GET_WAREHOUSES_INFO.replace("[POSW_ID]", posw_id));
    }

    /**
     * Запрос на получение информации о заявке на основе идентификатора заявки
     *
     * @param repair_id идентификатор заявки
     * @return курсор на запись поля из таблицы {@link Cursor}
     */
    public static Cursor getDocumentInfo(String repair_id) {
        // The caller owns the returned cursor and must close it.
        return MainDbProvider.query(GET_DOCUMENT_INFO.replace("[POS_REPAIR_ID]", repair_id));
    }

    /**
     * Запрос на получение заголовка пейджера. Формат [сирийный номер] - [тип оборудования]
     *
     * @param repair_id идентификатор заявки
     * @return {@link String}
     */
    public static String getPagerTitle(String repair_id) {
        // SQLite's || yields NULL if the serial number or the type name is NULL, so a missing part
        // produces no title at all.
        String title = MainDbProvider.queryForString(GET_PAGER_TITLE.replace("[POS_REPAIR_ID]", repair_id));
        // A null result becomes an empty string, so callers never get null.
        return title == null ? "" : title;
    }

    /**
     * Returns OL_Id and POSW_ID from the saved request only. These ids feed getOutletsInfo and
     * getWarehousesInfo.
     */
    public static Cursor getOlIdAndPoswId(String repair_id) {
        return MainDbProvider.query(SQL_GET_OL_ID_AND_POSW_ID.replace("[POSRepairs_Id]", repair_id));
    }

    /**
     * Reads the comment from tblPOSRepairs alone, ignoring any staged edit in tblPOSRepairs_E.
     */
    public static String getOwnComment(String repairId) {
        // Unlike getComment, this query has no UNION with the staging table.
        String comment = MainDbProvider.queryForString(GET_COMMENT.replace("[REPAIR_ID]", repairId));
        return comment == null ? "" : comment;
    }

    /**
     * Returns the staged comment when the repair has a row in tblPOSRepairs_E, otherwise the saved
     * one. An empty string stands for no value.
     */
    public static String getComment(String repairId) {
        // [VALUE] is replaced with a column name before the id, so one template serves Comment,
        // Status and SynchronizedStatus. The first UNION branch returns the saved row only when no
        // staged row exists, so for repair 5 with a staged row only e.Comment comes back.
        String comment = MainDbProvider.queryForString(GET_VALUE.replace("[VALUE]", "Comment").replace("[REPAIR_ID]", repairId));
        return comment == null ? "" : comment;
    }

    /**
     * Returns the status, preferring the staged value, or -1 when neither table has the repair.
     */
    public static int getStatus(String repairId) {
        int status = -1;
        // try-with-resources closes the cursor even when reading fails.
        try (Cursor cursor = MainDbProvider.query(GET_VALUE.replace("[VALUE]", "Status").replace("[REPAIR_ID]", repairId))) {
            // Only the first row is read. The null check covers a provider that returns no cursor.
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(0);
            }
        }
        return status;
    }

    /**
     * Same lookup as getStatus, but for SynchronizedStatus, with -1 as the not-found value.
     */
    public static int getSynchronizedStatus(String repairId) {
        int status = -1;
        // Reuses the GET_VALUE template, so a staged row wins over the saved one.
        try (Cursor cursor = MainDbProvider.query(GET_VALUE.replace("[VALUE]", "SynchronizedStatus").replace("[REPAIR_ID]", repairId))) {
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(0);
            }
        }
        return status;
    }

    /**
     * Запрос на получение статуса документа
     *
     * @param status идентификатор статуса
     * @return {@link String}
     */
    public static String getStatusName(int status) {
        // Maps a numeric status to its display text through tblGlobalLookup. An unknown status, or
        // -1 from getStatus, gives an empty string.
        String statusName = MainDbProvider.queryForString(GET_STATUS.replace("[STATUS]", String.valueOf(status)));
        return statusName == null ? "" : statusName;
    }

    /**
     * Возвращает true, если во временной таблице есть заявки, отличающиеся от сохранённых, или false в противном случае
     *
     * @return boolean
     */
    public static boolean isUnfinishedRequestRepairs() {
        // The query returns at most one row because of LIMIT 1, so any non-null first column means
        // at least one staged request differs from its saved copy.
        return MainDbProvider.queryForString(SQL_GET_UNFINISHED_REQUEST_REPAIRS) != null;
    }

    /**
     * Maps each found POSRepairs_Id to its saved SynchronizedStatus. Ids with no row are simply
     * absent, so for "12,15" where only 12 exists the map holds one entry.
     */
    public static HashMap<Long, Integer> getStatuses(String IDsRepairs) {
        HashMap<Long, Integer> statuses = new HashMap<>();
        // The cursor is read without a null check, unlike in getStatus.
        try (Cursor cursor = MainDbProvider.query(GET_STATUSES.replace("[REPAIR_IDS]", IDsRepairs))) {
            // moveToNext starts before the first row, so this loop visits every row, including the
            // first.
            while (cursor.moveToNext()) {
                statuses.put(cursor.getLong(0), cursor.getInt(1));
            }
        }
        return statuses;
    }

    /**
     * Очистка временных таблиц заявок
     */
    public static void cancelRequestRepairs() {
        // Deletes every row of the three staging tables, not only one repair's rows, and clears
        // link and history rows before the requests.
        MainDbProvider.execBlock(CANCEL_SQL);
    }

    /**
     * Запрос на добавление заявок в основную таблицу для синхронизации
     */
    public static void saveRequests() {
        // REPLACE INTO removes any saved row that conflicts on a unique key and inserts the staged
        // one, so edited requests overwrite their saved versions.
        MainDbProvider.execSQL(SAVE_REQUESTS);
        // Deletes the saved history of each staged repair before copying, so entries absent from
        // staging do not survive.
        MainDbProvider.execBlock(SAVE_REQUEST_HISTORY);
        // Spare-part links are replaced the same way, with the delete keyed on repair ids found in
        // the staged history table.
        MainDbProvider.execBlock(SAVE_REQUEST_SPARE_PARTS);
        // Clearing the staging tables must come last. Doing it earlier would leave the copy
        // statements above with nothing to read.
        cancelRequestRepairs();
    }

    /**
     * EXCEPT keeps staged rows that have no identical row in tblPOSRepairs. WasChanged,
     * IsGuarantee and SyncSessNo are not in the column list, so a difference only in them does not
     * count. Java allows the forward reference from isUnfinishedRequestRepairs, since methods may
     * use any static field.
     */
    private static final String SQL_GET_UNFINISHED_REQUEST_REPAIRS =
            "SELECT POSRepairs_Id, POSRepairsDate, OL_Id, POS_Id, DateRepairEnd, Comment, Status, Dlm, IsRepeated, SyncStatus, ModelCorrection, SerialNumberCorrection, ReleaseDateCorrection, SPComment, RepairStatus, POSW_ID, DateConfirm, IsFalseAlarm, NeedM2Approve, Cust_id, OrgStructureID, POSSC_ID, FBG1, FD4, FB1, IsDiagnostic, SynchronizedStatus " +
                    "FROM tblPOSRepairs_E " +
                    "EXCEPT " +
                    "SELECT POSRepairs_Id, POSRepairsDate, OL_Id, POS_Id, DateRepairEnd, Comment, Status, Dlm, IsRepeated, SyncStatus, ModelCorrection, SerialNumberCorrection, ReleaseDateCorrection, SPComment, RepairStatus, POSW_ID, DateConfirm, IsFalseAlarm, NeedM2Approve, Cust_id, OrgStructureID, POSSC_ID, FBG1, FD4, FB1, IsDiagnostic, SynchronizedStatus " +
                    "FROM tblPOSRepairs " +
                    "LIMIT 1";
}
