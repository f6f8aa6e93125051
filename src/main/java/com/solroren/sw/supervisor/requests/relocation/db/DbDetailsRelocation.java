/*
 * Builds SQL text for the detail screen of install, deinstall and relocation requests, and runs it
 * through MainDbProvider. Each query is a template whose bracketed placeholders are filled by
 * String.replace. Request ids have their single quotes doubled, numeric ids go in through
 * String.valueOf, and table names come from DbRequestRelocation.getTable. getRequestInfo picks one
 * of three parallel request queries that keep the same 22 column positions, so a caller can read
 * any kind by index. The array methods copy the first row into a fixed-size String array, or
 * return null when there is none; the id and flag methods return one value.
 */
package com.solroren.sw.supervisor.requests.relocation.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.supervisor.requests.relocation.DetailsActivity;

/**
 * Holds no state: every method builds its query from a constant template and runs it anew on each
 * call.
 */
public class DbDetailsRelocation {

    /**
     * Columns 0 to 21 for an install request, read by position. Column 13 comes from an aggregate.
     * When cs.AcceptWithoutContract is non-zero, or no sales-character row joins so ifnull gives
     * 1, it is the count of joined contract rows; otherwise it is 1. For example, a missing sales
     * character and two joined contract rows give 2, while a flag of 0 gives 1. Because count()
     * makes the query an aggregate, SQLite returns one row even for an unknown request id, with
     * the other columns null.
     */
    private static final String GET_INSTALLATION_INFO =
            "SELECT " +
                    "strftime('%d.%m.%Y', r.Date, 'localtime'), " + // 0 Оформлена
                    "strftime('%d.%m.%Y', r.ExpectedDate, 'localtime'), " + // 1 Ожидаемая дата поставки
                    "r.ParentOrgstructureName, " + // 2 Организационная структура
                    "glo.LValue OrgstructureLevel, " + // 3 Уровень оргструктуры
                    "l.GeographyName, " + // 4 Географическая структура
                    "glg.LValue GeographyLevel, " + // 5 Уровень гео структуры
                    "strftime('%d.%m.%Y', r.FactDeliveryDate, 'localtime'), " + // 6 Дата доставки
                    "r.OutOfStock, " + // 7 Оборудование со склада
                    "r.Comment, " + // 8 Комментарий
                    "gl.LValue Reason, " + // 9 Причина
                    "'' RemovedReason, " + // 10 Причина для Removed
                    "p.Project, " + // 11 Проект
                    "strftime('%d.%m.%Y', p.ReservationDate, 'localtime'), " + // 12 Дата резервирования
                    "CASE WHEN ifnull(cs.AcceptWithoutContract, 1) THEN count(c.Ol_Id)" + // 13 Признак "Всегда-всегда"
                    "ELSE 1 END, " +
                    "r.IsExported, " + // 14 Это отправленная заявка?
                    "strftime('%d-%m-%Y', ifnull(rae.Date, ra.Date)) ApprovedDate," + // 15 Дата согласования
                    "CASE WHEN rae.Date IS NOT NULL THEN rae.Comment ELSE ra.Comment END ApprovedComment," + // 16 Комментарий к согласованию
                    "strftime('%d-%m-%Y', re.Date) ExecutedDate," + // 17 Дата выполнения
                    "re.Comment ExecutedComment," + // 18 Комментарий к выполнению
                    "strftime('%d-%m-%Y', rc.Date) ConfirmedDate," + // 19 Дата подтверждения
                    "rc.Comment ConfirmedComment," + // 20 Комментарий к подтверждению
                    //21
                    "ifnull((SELECT group_concat(b.POSBreakage_Name,',\n') FROM tblPOSRequestForInstallBreakagesLinks bl, tblPOSBreakage b WHERE r.RequestId=bl.RequestId AND bl.POSBreakage_Id=b.POSBreakage_Id),'') workTypes " + // Типы работ по заявке
                    "FROM tblPOSRequestForInstall r " +
                    "LEFT JOIN " +
                    "tblPOS p ON p.POS_Id = r.POS_Id " +
                    "LEFT JOIN tblPOSLocation l ON p.POS_Id = l.POS_ID " +
                    "LEFT JOIN tblGlobalLookup gl ON r.Reason = gl.LKey AND gl.FieldName = 'Reason' AND gl.TableName = 'pos.tblRequestForInstall' " +
                    "LEFT JOIN tblGlobalLookup glo ON r.OrgstructureLevel = glo.LKey AND glo.FieldName = 'Level' AND glo.TableName = 'tblOrganizationalStructure' " +
                    "LEFT JOIN tblGlobalLookup glg ON l.GeographyLevel = glg.LKey AND glg.FieldName = 'Level' AND glg.TableName = 'tblGeography' " +
                    "LEFT JOIN tblOutletsCharacterOfSales ocs ON ocs.OL_id = r.Ol_Id " +
                    "LEFT JOIN tblCharacterOfSales cs ON cs.CharacterOfSalesId = ocs.CharacterOfSalesId " +
                    "LEFT JOIN tblPOSOutletContracts c ON r.Ol_Id = c.Ol_Id " +
                    "LEFT JOIN tblPOSRequestForInstallHistory ra ON ra.RequestId=r.RequestId AND ra.RequestStatusCurrent IN(40,41) " +
                    "LEFT JOIN tblPOSRequestForInstallHistory re ON re.RequestId=r.RequestId AND re.RequestStatusCurrent IN(42,43) " +
                    "LEFT JOIN tblPOSRequestForInstallHistory rc ON rc.RequestId=r.RequestId AND rc.RequestStatusCurrent IN(44,45) " +
                    "LEFT JOIN tblPOSRequestForInstallHistory_E rae ON rae.RequestId=r.RequestId AND rae.RequestStatusCurrent IN(40,41) " +
                    "WHERE " +
                    "r.RequestId = '[REQUEST_ID]' ";

    /**
     * Same column layout as the install query, but column 7 is fixed at 0, column 10 is the
     * failure reason from tblGlobalLookup, and column 13 is fixed at 1. With no aggregate, an
     * unknown request id gives no row. Dates in columns 0, 1, 6 and 12 are shifted to local time
     * and printed with dots. The history dates in 15, 17 and 19 use dashes and no local-time
     * shift.
     */
    private static final String GET_DEINSTALLATION_INFO =
            "SELECT " +
                    "strftime('%d.%m.%Y', r.Date, 'localtime'), " + // 0 Оформлена
                    "strftime('%d.%m.%Y', r.ExpectedDate, 'localtime'), " + // 1 Ожидаемая дата поставки
                    "r.ParentOrgstructureName, " + // 2 Организационная структура
                    "glo.LValue OrgstructureLevel, " + // 3 Уровень оргструктуры
                    "l.GeographyName, " + // 4 Географическая структура
                    "glg.LValue GeographyLevel, " + // 5 Уровень гео структуры
                    "strftime('%d.%m.%Y', r.FactDeliveryDate, 'localtime'), " + // 6 Дата доставки
                    "0 OutOfStock, " + // 7 Оборудование со склада
                    "r.Comment, " + // 8 Комментарий
                    "gl.LValue Reason, " + // 9 Причина
                    "gll.LValue FailureReason, " + // 10 Причина поломки
                    "p.Project, " + // 11 Проект
                    "strftime('%d.%m.%Y', p.ReservationDate, 'localtime'), " + // 12 Дата резервирования
                    "1, " + // 13 Признак "Всегда-всегда"
                    "r.IsExported, " + // 14 Это отправленная заявка?
                    "strftime('%d-%m-%Y', ifnull(rae.Date, ra.Date)) ApprovedDate," + // 15 Дата согласования
                    "CASE WHEN rae.Date IS NOT NULL THEN rae.Comment ELSE ra.Comment END ApprovedComment," + // 16 Комментарий к согласованию
                    "strftime('%d-%m-%Y', re.Date) ExecutedDate," + // 17 Дата выполнения
                    "re.Comment ExecutedComment," + // 18 Комментарий к выполнению
                    "strftime('%d-%m-%Y', rc.Date) ConfirmedDate," + // 19 Дата подтверждения
                    "rc.Comment ConfirmedComment," + // 20 Комментарий к подтверждению
                    "ifnull((SELECT group_concat(b.POSBreakage_Name,',\n') FROM tblPOSRequestForDeinstallBreakagesLinks bl, tblPOSBreakage b WHERE r.RequestId=bl.RequestId AND bl.POSBreakage_Id=b.POSBreakage_Id),'') workTypes " + // Типы работ по заявке
                    "FROM tblPOSRequestForDeinstall r " +
                    "LEFT JOIN " +
                    "tblPOS p ON p.POS_Id = r.POS_Id " +
                    "LEFT JOIN tblPOSLocation l ON p.POS_Id = l.POS_ID " +
                    "LEFT JOIN tblGlobalLookup gl ON r.Reason = gl.LKey AND gl.FieldName = 'Reason' AND gl.TableName = 'pos.tblRequestForDeinstall' " +
                    "LEFT JOIN tblGlobalLookup glo ON r.OrgstructureLevel = glo.LKey AND glo.FieldName = 'Level' AND glo.TableName = 'tblOrganizationalStructure' " +
                    "LEFT JOIN tblGlobalLookup glg ON l.GeographyLevel = glg.LKey AND glg.FieldName = 'Level' AND glg.TableName = 'tblGeography' " +
                    "LEFT JOIN tblGlobalLookup gll ON r.FailureReason = gll.LKey AND gll.FieldName = 'FailureReason' AND gll.TableName = 'pos.tblRequestForDeinstall' " +
                    "LEFT JOIN tblPOSRequestForDeinstallHistory ra ON ra.RequestId=r.RequestId AND ra.RequestStatusCurrent IN(40,41) " +
                    "LEFT JOIN tblPOSRequestForDeinstallHistory re ON re.RequestId=r.RequestId AND re.RequestStatusCurrent IN(42,43) " +
                    "LEFT JOIN tblPOSRequestForDeinstallHistory rc ON rc.RequestId=r.RequestId AND rc.RequestStatusCurrent IN(44,45) " +
                    "LEFT JOIN tblPOSRequestForDeinstallHistory_E rae ON rae.RequestId=r.RequestId AND rae.RequestStatusCurrent IN(40,41) " +
                    "WHERE " +
                    "r.RequestId = '[REQUEST_ID]' ";

    /**
     * Relocation variant: column 7 is 0 and column 10 is empty. The sales character and contract
     * count behind column 13 are joined on the source outlet Ol_IdFrom. Column 21 joins every
     * linked breakage name with a comma and newline between them, or gives an empty string when
     * none are linked.
     */
    private static final String GET_RELOCATION_INFO =
            "SELECT " +
                    "strftime('%d.%m.%Y', r.Date, 'localtime'), " + // 0 Оформлена
                    "strftime('%d.%m.%Y', r.ExpectedDate, 'localtime'), " + // 1 Ожидаемая дата поставки
                    "r.ParentOrgstructureName, " + // 2 Организационная структура
                    "glo.LValue OrgstructureLevel, " + // 3 Уровень оргструктуры
                    "l.GeographyName, " + // 4 Географическая структура
                    "glg.LValue GeographyLevel, " + // 5 Уровень гео структуры
                    "strftime('%d.%m.%Y', r.FactDeliveryDate, 'localtime'), " + // 6 Дата доставки
                    "0 OutOfStock, " + // 7 Оборудование со склада
                    "r.Comment, " + // 8 Комментарий
                    "gl.LValue Reason, " + // 9 Причина
                    "'' RemovedReason, " + // 10 Причина
                    "p.Project, " + // 11 Проект
                    "strftime('%d.%m.%Y', p.ReservationDate, 'localtime'), " + // 12 Дата резервирования
                    "CASE WHEN ifnull(cs.AcceptWithoutContract, 1) THEN count(c.Ol_Id)" + // 13 Признак "Всегда-всегда"
                    "ELSE 1 END," +
                    "r.IsExported, " + // 14 Это отправленная заявка?
                    "strftime('%d-%m-%Y', ifnull(rae.Date, ra.Date)) ApprovedDate," + // 15 Дата согласования
                    "CASE WHEN rae.Date IS NOT NULL THEN rae.Comment ELSE ra.Comment END ApprovedComment," + // 16 Комментарий к согласованию
                    "strftime('%d-%m-%Y', re.Date) ExecutedDate," + // 17 Дата выполнения
                    "re.Comment ExecutedComment," + // 18 Комментарий к выполнению
                    "strftime('%d-%m-%Y', rc.Date) ConfirmedDate," + // 19 Дата подтверждения
                    "rc.Comment ConfirmedComment," + // 20 Комментарий к подтверждению
                    //21
                    "ifnull((SELECT group_concat(b.POSBreakage_Name,',\n') FROM tblPOSRequestForMovementBreakagesLinks bl, tblPOSBreakage b WHERE r.RequestId=bl.RequestId AND bl.POSBreakage_Id=b.POSBreakage_Id),'') workTypes " + // Типы работ по заявке
                    "FROM tblPOSRequestForMovement r " +
                    "LEFT JOIN " +
                    "tblPOS p ON p.POS_Id = r.POS_Id " +
                    "LEFT JOIN tblPOSLocation l ON p.POS_Id = l.POS_ID " +
                    "LEFT JOIN tblGlobalLookup gl ON r.Reason = gl.LKey AND gl.FieldName = 'Reason' AND gl.TableName = 'pos.tblRequestForMovement' " +
                    "LEFT JOIN tblGlobalLookup glo ON r.OrgstructureLevel = glo.LKey AND glo.FieldName = 'Level' AND glo.TableName = 'tblOrganizationalStructure' " +
                    "LEFT JOIN tblGlobalLookup glg ON l.GeographyLevel = glg.LKey AND glg.FieldName = 'Level' AND glg.TableName = 'tblGeography' " +
                    "LEFT JOIN tblOutletsCharacterOfSales ocs ON ocs.OL_id = r.Ol_IdFrom " +
                    "LEFT JOIN tblCharacterOfSales cs ON cs.CharacterOfSalesId = ocs.CharacterOfSalesId " +
                    "LEFT JOIN tblPOSOutletContracts c ON r.Ol_IdFrom = c.Ol_Id " +
                    "LEFT JOIN tblPOSRequestForMovementHistory ra ON ra.RequestId=r.RequestId AND ra.RequestStatusCurrent IN(40,41) " +
                    "LEFT JOIN tblPOSRequestForMovementHistory re ON re.RequestId=r.RequestId AND re.RequestStatusCurrent IN(42,43) " +
                    "LEFT JOIN tblPOSRequestForMovementHistory rc ON rc.RequestId=r.RequestId AND rc.RequestStatusCurrent IN(44,45) " +
                    "LEFT JOIN tblPOSRequestForMovementHistory_E rae ON rae.RequestId=r.RequestId AND rae.RequestStatusCurrent IN(40,41) " +
                    "WHERE " +
                    "r.RequestId = '[REQUEST_ID]' ";

    /**
     * Eight columns, read in order by getEquipmentInfo. The lookup filters on gl.TableName and
     * gl.FieldName sit in WHERE rather than in the join. So a POS whose TechnicalCondition matches
     * no lookup row produces no row, and the caller gets null.
     */
    private static final String GET_EQUIPMENT_INFO =
            "SELECT " +
                    "pt.POSType_Name, " + // 0 Модель
                    "p.Serial_No, " + // 1 Серийный номер
                    "pb.POSBrand_Name, " + // 2 Бренд
                    "strftime('%d.%m.%Y', p.YearProduction, 'localtime'), " + // 3 Год производства
                    "p.Invent_No, " + // 4 Инвентарный номер
                    "gl.LValue, " + // 5 Техническое состояние
                    "strftime('%d.%m.%Y', p.RecoveryDate, 'localtime')" + // 6 Дата ремонта
                    ",p.POS_Name " + // 7 Наименование оборудования
                    "FROM tblPOS p " +
                    "LEFT JOIN " +
                    "tblPOSTypes pt ON p.POSType_Id = pt.POSType_Id " +
                    "LEFT JOIN tblPOSGroups pg ON pt.POSGroup_Id = pg.POSGroup_Id " +
                    "LEFT JOIN tblPOSBrands pb ON p.POSBrand_Id = pb.POSBrand_Id " +
                    "LEFT JOIN tblGlobalLookup gl ON p.TechnicalCondition = gl.LKey " +
                    "WHERE p.POS_Id = [POS_ID] " +
                    "AND gl.TableName = 'pos.tblPOS' " +
                    "AND gl.FieldName = 'TechnicalCondition' ";

    /**
     * Seven columns: id, display name, display address, customer name, code, then the raw trading
     * name and delivery address. Subquery x has no GROUP BY, so it yields one row. Each sum counts
     * preference rows with value '1' for its Pref_Id, and a non-zero count makes the CASE pick
     * OLTradingName or OLDeliveryAddress. With no preference rows the sums are null, and OLName
     * and OlAddress are used. The INNER JOIN drops outlets that have no matching customer.
     */
    private static final String GET_OUTLET_INFO =
            "SELECT o.OL_Id, " +
                    "CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END OLName, " +
                    "CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OlAddress, " +
                    "c.Cust_Name, o.Ol_Code, o.OLTradingName, o.OLDeliveryAddress " +
                    "FROM tblOutlets o " +
                    "INNER JOIN " +
                    "tblCustomers c ON o.Cust_Id = c.Cust_Id " +
                    "LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress, sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x  " +
                    "WHERE o.OL_Id = [OL_ID]";

    /**
     * [TABLE] is the request table for the given kind, joined on its POSW_ID; the three columns
     * fill getWarehouseInfo's array in this order.
     */
    private static final String GET_WAREHOUSE_INFO =
            "SELECT ShortName, ExternalCode, Address " +
                    "FROM tblPOSWarehouses w " +
                    "INNER JOIN [TABLE] r ON r.POSW_ID = w.POSW_ID " +
                    "WHERE r.RequestId = '[REQUEST_ID]'";

    /**
     * Reads POS_Id from [TABLE]_E if that table has a row for the request, otherwise from [TABLE].
     * The NOT EXISTS stops both branches from contributing rows. A row with a null POS_Id gives
     * -1, and no row in either table gives no result.
     */
    private static final String HAS_EQUIPMENT_ID =
            "SELECT ifnull(POS_Id, -1) FROM " +
                    "(" +
                    "SELECT POS_Id FROM [TABLE]_E WHERE RequestId = '[REQUEST_ID]' " +
                    "UNION ALL " +
                    "SELECT POS_Id FROM [TABLE] " +
                    "WHERE RequestId = '[REQUEST_ID]' " +
                    "AND NOT EXISTS (SELECT 1 FROM [TABLE]_E WHERE RequestId = '[REQUEST_ID]')" +
                    ") ";

    /**
     * Counts equipment located at the warehouse named by the request, keeping only
     * TechnicalCondition 1 or 2; it always reads tblPOSRequestForInstall.
     */
    private static final String HAS_ENABLED_EQUIPMENT =
            "SELECT DISTINCT count(p.POS_Id) " +
                    "FROM tblPOS p  WHERE p.POS_Id IN (SELECT POS_ID FROM tblPOSLocation WHERE POSW_ID =( SELECT POSW_ID FROM tblPOSRequestForInstall " +
                    "WHERE RequestId = '[REQUEST_ID]') )" +
                    "AND(p.TechnicalCondition = 1 OR TechnicalCondition = 2) ";

    /**
     * Same _E-first pattern as HAS_EQUIPMENT_ID, with the outlet column itself a placeholder, so
     * one template serves Ol_Id, Ol_IdFrom and Ol_IdTo.
     */
    private static final String GET_OUTLET_ID =
            "SELECT ifnull([OL_ID_FIELD], -1) FROM " +
                    "( " +
                    "SELECT [OL_ID_FIELD] FROM [TABLE]_E WHERE RequestId = '[REQUEST_ID]' " +
                    "UNION ALL " +
                    "SELECT [OL_ID_FIELD] FROM [TABLE] " +
                    "WHERE RequestId = '[REQUEST_ID]' " +
                    "AND NOT EXISTS (SELECT 1 FROM [TABLE]_E WHERE RequestId = '[REQUEST_ID]')" +
                    ") ";

    /**
     * Returns the eight GET_EQUIPMENT_INFO columns of the first row. It returns null when no POS
     * row survives the joins and lookup filters.
     */
    public static String[] getEquipmentInfo(int posId, DetailsActivity.RequestType type) {
        String query = GET_EQUIPMENT_INFO
                .replace("[POS_ID]", String.valueOf(posId))
                .replace("[TABLE]", DbRequestRelocation.getTable(type));
        // try-with-resources closes the cursor on both the found and the not-found path.
        try (Cursor cursor = MainDbProvider.query(query)) {
            if (cursor.moveToNext()) {
                String[] res = new String[8];
                // The bound must equal the column count of GET_EQUIPMENT_INFO; adding a column
                // there needs the array size and bound changed too.
                for (int i = 0; i < 8; i++) {
                    res[i] = cursor.getString(i);
                }
                return res;
            }
        }
        return null;
    }

    /**
     * For RELOCATE, to=true reads Ol_IdTo and false reads Ol_IdFrom; every other kind ignores to
     * and reads Ol_Id.
     */
    public static long getOutletId(String requestId, DetailsActivity.RequestType type, boolean to) {
        String olIdField;
        if (type == DetailsActivity.RequestType.RELOCATE) {
            olIdField = to ? "Ol_IdTo" : "Ol_IdFrom";
        } else {
            olIdField = "Ol_Id";
        }

        // Doubling quotes keeps the id inside its SQL literal; ab'c becomes ab''c. Each
        // placeholder appears several times, and replace substitutes every occurrence.
        String query = GET_OUTLET_ID
                .replace("[REQUEST_ID]", requestId.replace("'", "''"))
                .replace("[TABLE]", DbRequestRelocation.getTable(type))
                .replace("[OL_ID_FIELD]", olIdField);
        // -1L is handed to queryForLong along with the query; the SQL itself also yields -1 when
        // the stored outlet id is null.
        return MainDbProvider.queryForLong(-1L, query);
    }

    /**
     * Returns the GET_OUTLET_INFO columns in query order, or null when no outlet with a matching
     * customer has this id.
     */
    public static String[] getOutletInfo(long olId) {
        String query = GET_OUTLET_INFO.replace("[OL_ID]", String.valueOf(olId));
        try (Cursor cursor = MainDbProvider.query(query)) {
            if (cursor.moveToNext()) {
                // Size 7 follows GET_OUTLET_INFO, which returns both the chosen and the raw name
                // and address.
                String[] res = new String[7];
                for (int i = 0; i < 7; i++) {
                    res[i] = cursor.getString(i);
                }
                return res;
            }
        }
        return null;
    }

    /**
     * Returns short name, external code and address of the warehouse the request points to, or
     * null when the join finds no row.
     */
    public static String[] getWarehouseInfo(String requestId, DetailsActivity.RequestType type) {
        String query = GET_WAREHOUSE_INFO
                .replace("[REQUEST_ID]", requestId.replace("'", "''"))
                .replace("[TABLE]", DbRequestRelocation.getTable(type));
        try (Cursor cursor = MainDbProvider.query(query)) {
            if (cursor.moveToNext()) {
                String[] res = new String[3];
                for (int i = 0; i < 3; i++) {
                    res[i] = cursor.getString(i);
                }
                return res;
            }
        }
        return null;
    }

    /**
     * Dispatches on request kind to one of three queries with a shared column layout. The Cursor
     * is returned still open, so the caller owns it and must close it. A type outside the three
     * cases leaves the result null.
     */
    public static Cursor getRequestInfo(String requestId, DetailsActivity.RequestType type) {
        Cursor res = null;
        switch (type) {
            case INSTALL:
                res = getInstallationRequestInfo(requestId);
                break;
            case DEINSTALL:
                res = getDeinstallationRequestInfo(requestId);
                break;
            case RELOCATE:
                res = getMovementRequestInfo(requestId);
                break;
        }
        return res;
    }

    /**
     * Returns the request's POS id, preferring the _E table's row. -1 is passed with the query,
     * and the SQL also gives -1 for a null POS_Id.
     */
    public static int getEquipmentId(String requestId, DetailsActivity.RequestType type) {
        String query = HAS_EQUIPMENT_ID
                .replace("[REQUEST_ID]", requestId.replace("'", "''"))
                .replace("[TABLE]", DbRequestRelocation.getTable(type));
        return MainDbProvider.queryForInt(-1, query);
    }

    /**
     * True when at least one item at the request's warehouse has TechnicalCondition 1 or 2.
     */
    public static boolean hasEnablePosForInstall(String requestId){
        String query = HAS_ENABLED_EQUIPMENT
                .replace("[REQUEST_ID]", requestId.replace("'", "''"));
        return MainDbProvider.queryForLong(query) > 0;
    }

    /**
     * Substitutes the quote-doubled id into the install query; the open cursor goes back through
     * getRequestInfo to its caller.
     */
    private static Cursor getInstallationRequestInfo(String requestId) {
        return MainDbProvider.query(GET_INSTALLATION_INFO
                .replace("[REQUEST_ID]", requestId.replace("'", "''")));
    }

    /**
     * Same substitution for the deinstall query.
     */
    private static Cursor getDeinstallationRequestInfo(String requestId) {
        return MainDbProvider.query(GET_DEINSTALLATION_INFO
                .replace("[REQUEST_ID]", requestId.replace("'", "''")));
    }

    /**
     * Same substitution for the relocation query, whose contract count uses the source outlet.
     */
    private static Cursor getMovementRequestInfo(String requestId) {
        return MainDbProvider.query(GET_RELOCATION_INFO
                .replace("[REQUEST_ID]", requestId.replace("'", "''")));
    }

}
