/*
 * Builds and runs SQLite statements for point-of-sale equipment inventory during an outlet visit.
 * Edits are staged in tblPOSInventoryItems_E by saveTempData and related calls, then copied into
 * tblPOSInventoryItems by the statement list from getQueriesForSave, or thrown away by the one
 * from getQueriesForCancel. Most SQL here is a template with bracketed placeholders such as
 * [OL_ID] and [InvPeriodId], filled in by String.replace. The current inventory period, looked up
 * per outlet by getCurrentInventoryPeriodId, drives the list, save, rule and photo queries. The
 * period's type picks one of three list queries, and a group filter join is spliced in when the
 * period has group rows.
 */
package com.solroren.sw.SWE.pos.inventorization;

import android.content.ContentValues;
import android.database.Cursor;

import com.solroren.sw.SWE.visit.navigation.pos.db.DbPosEquipment;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.corelib.db.utils.JulianDay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbInventorization {
    /**
     * Status 9 flags a row for removal. sMARK_AS_DELETE writes it, sDELETE_MARKED purges such rows
     * after the save copy, and the every-visit list hides them.
     */
    public static final short STATUS_DELETED = 9;
    public static final short STATUS_NORMAL = 2;

    /**
     * Values of the Result column. The list queries produce -1 for a POS with no inventory row
     * yet. RESULT_NO_POS_IN_OUTLET shares the value 9 with STATUS_DELETED, which the Result-based
     * queries below rely on.
     */
    public static final short RESULT_UNCHECKED = -1;
    public static final short RESULT_ABSENT = 0;
    public static final short RESULT_PRESENT = 1;
    public static final short RESULT_EDIT = 2;
    public static final short RESULT_NEW = 3;
    public static final short RESULT_NO_POS_IN_OUTLET = 9;

    /**
     * Match the Type column of tblPOSInventoryPeriods as mapped by getInventoryType. They select
     * the list query in getEquipmentList.
     */
    public static final short TYPE_CURRENT = 1;
    public static final short TYPE_YEAR = 2;
    public static final short TYPE_EVERY_VISIT = 3;

    /**
     * Empties the whole staging table, not just the rows of one visit or outlet.
     */
    private static final String SQL_CANCEL =
            "DELETE FROM tblPOSInventoryItems_E";

    /**
     * Correlated subquery that refers to the enclosing query's Inv_ID without a qualifier, so it
     * only works embedded. It returns 1 when a non-deleted content link for that item exists in
     * either the staging or the main content tables. Callers wrap it in ifnull(...,0) so that no
     * link yields 0.
     */
    private static final String sIS_CONTENT_EXISTS =
            "SELECT 1 FROM ( SELECT cee.EntityId EntityId, cee.Status Status FROM tblContentFiles_E cfe INNER JOIN tblContentByEntity_E cee ON cee.ContentID=cfe.ContentID UNION" +
            " SELECT ce.EntityId EntityId, ce.Status Status FROM tblContentFiles cf INNER JOIN tblContentByEntity ce ON ce.ContentID=cf.ContentID ) ss WHERE ss.EntityId = Inv_ID AND ss.Status!=" + STATUS_DELETED;

    /**
     * Combines the staged scan codes with main-table codes that have no staged row for the same
     * ScanCode and OLCard_id. The edited-visit restriction applies only to the main-table branch
     * of the UNION ALL. It is parenthesised so it can be used directly as an aliased FROM source.
     */
    public static final String s_GET_SCAN_CODES = "(SELECT Scan_id, ScanCode, ScanCodeType, OLCard_id FROM tblOutletCardScanCode_E " +
            "UNION ALL " +
            "SELECT Scan_id, ScanCode, ScanCodeType, OLCard_id FROM tblOutletCardScanCode m WHERE NOT EXISTS ( SELECT 1 FROM tblOutletCardScanCode_E e WHERE e.ScanCode = m.ScanCode AND e.OLCard_id = m.OLCard_id ) " +
            "AND m.OLCard_id = (SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1))";

    /**
     * Current-type list. The innermost union has three branches: each POS located at the outlet
     * with its latest inventory row for the period, new items that have a type but no POS_ID
     * (reported with POS_ID -1), and POS inventoried in this visit that are not located at the
     * outlet. The key max(datetime(DLM)||Inv_ID) is a 19-character datetime text followed by the
     * id, so the maximum is the newest row and substr(...,20) recovers the Inv_ID for the join.
     * Type, brand and year come from the item unless it has Result 0, and then fall back to the
     * POS master.
     */
    private static final String sGET_POS_LIST_NORMAL =
            "SELECT id.Inv_ID Inv_ID, id.POS_ID POS_ID, id.POS_Name POS_Name, pt.POSGroup_Id POSGroup_Id, pg.POSGroup_Name POSGroup_Name, " +
                    "id.POSType_ID POSType_ID, pt.POSType_Name POSType_Name, id.POSBrand_ID POSBrand_ID, pb.POSBrand_Name POSBrand_Name, " +
                    "id.Serial_No Serial_No, id.YearProduction YearProduction, id.Result Result, " +
                    "ifnull((" + sIS_CONTENT_EXISTS + "),0) IsContentExisting, " +
                    "ifnull((SELECT 1 FROM (SELECT Scan_id, ScanCode, ScanCodeType, OLCard_id FROM tblOutletCardScanCode_E UNION ALL " +
                    "SELECT Scan_id, ScanCode, ScanCodeType, OLCard_id FROM tblOutletCardScanCode m WHERE NOT EXISTS ( SELECT 1 FROM tblOutletCardScanCode_E e WHERE e.ScanCode = m.ScanCode AND e.OLCard_id = m.OLCard_id )) " +
                    "ss WHERE ss.OLCard_id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1) AND ss.ScanCodeType= 2 AND ss.ScanCode=id.NFC_Code)," +
                    "(SELECT 0 WHERE id.NFC_Code LIKE '2edb7643-3b2d-488a-90d9-fc9a1f67ef6b%')) isBLERecognized, " +
                    "id.ScanCode IS NOT NULL AND id.ScanCode!='0' AND id.ScanCode!='' isQRAvailable, " +
                    "ifnull((SELECT ss.ScanCode FROM " + s_GET_SCAN_CODES + " ss WHERE ss.ScanCode=id.ScanCode AND ss.ScanCodeType=0),0) <> 0 isQRRecognized, " +
                    "id.AbsentReason AbsentReason FROM (" +
                    "SELECT ii.Inv_ID, pi.POS_ID POS_ID, pos.POS_Name POS_Name, pos.ScanCode ScanCode, pos.NFC_Code NFC_Code, " +
                    "case when ii.Inv_ID NOT null AND Result != 0 then ii.POSType_ID else pos.POSType_ID end POSType_ID, " +
                    "case when ii.Inv_ID NOT null AND Result != 0 then ii.POSBrand_ID else pos.POSBrand_ID end POSBrand_ID, " +
                    "case when ii.Inv_ID NOT null then ii.Serial_No else pos.Serial_No end Serial_No, " +
                    "case when ii.Inv_ID NOT null AND Result != 0 then ii.YearProduction else pos.YearProduction end YearProduction, " +
                    "case when ii.Inv_ID NOT null then ii.Result else -1 end Result, " +
                    "ifnull(ii.AbsentReason, -1) AbsentReason FROM (" +
                    "SELECT  wp.POS_ID, max(datetime(i.DLM)||i.Inv_ID) dlmInvId FROM (SELECT POS_ID FROM tblPOSLocation WHERE Ol_id = '[OL_ID]') wp LEFT JOIN vwPOSInventoryItems i ON wp.POS_ID=i.POS_ID AND i.result != 9 WHERE i.InvPeriodId = '[InvPeriodId]' " +
                    "OR i.InvPeriodId ISNULL GROUP BY wp.POS_ID UNION ALL SELECT -1, (datetime(DLM)||Inv_ID) dlmInvId " +
                    "FROM vwPOSInventoryItems WHERE POS_ID IS NULL AND POSType_ID IS NOT NULL AND Ol_Id = '[OL_ID]' " +
                    "UNION ALL SELECT pi.POS_ID,(datetime(pi.DLM)||pi.Inv_ID) dlmInvId FROM vwPOSInventoryItems pi " +
                    "LEFT JOIN tblPOSLocation pol ON pi.POS_ID=pol.POS_ID AND pol.Ol_Id = '[OL_ID]' " +
                    "WHERE pi.Ol_Id = '[OL_ID]' AND pi.InvPeriodId = '[InvPeriodId]' AND pi.OLCard_id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit<>0) " +
                    "AND pi.POS_ID NOTNULL AND pol.POS_ID ISNULL) pi " +
                    "LEFT JOIN vwPOS pos on pos.POS_Id = pi.POS_ID " +
                    "LEFT JOIN vwPOSInventoryItems ii ON substr(pi.dlmInvId,20) = ii.Inv_ID " +
                    "WHERE (IsInvent == 1 AND IsConcurrent == 0) OR (IsInvent ISNULL AND IsConcurrent ISNULL)) id " +
                    "INNER JOIN tblPOSTypes pt ON pt.POSType_Id = id.POSType_ID " +
                    "INNER JOIN tblPOSBrands pb ON pb.POSBrand_Id = id.POSBrand_ID " +
                    "INNER JOIN tblPOSGroups pg ON pt.POSGroup_Id = pg.POSGroup_Id [InventoryPeriodByGroup] ";
    /**
     * Year-type list. It reads every item of the outlet and period directly, oldest DLM first,
     * without the POS master. For that reason the name and scan columns are constant NULL or 0.
     */
    private static final String sGET_POS_LIST_YEAR =
            "SELECT id.Inv_ID Inv_ID, id.POS_ID POS_ID, NULL POS_Name, pt.POSGroup_Id POSGroup_Id, pg.POSGroup_Name POSGroup_Name, " +
                    "id.POSType_ID POSType_ID, pt.POSType_Name POSType_Name, id.POSBrand_ID POSBrand_ID, pb.POSBrand_Name POSBrand_Name, " +
                    "id.Serial_No Serial_No, id.YearProduction YearProduction, id.Result Result, ifnull((" + sIS_CONTENT_EXISTS + "),0) IsContentExisting, " +
                    "null isBLERecognized, 0 isQRAvailable, 0 isQRRecognized, ifnull(id.AbsentReason, -1) AbsentReason FROM vwPOSInventoryItems id " +
                    "INNER JOIN tblPOSTypes pt ON pt.POSType_Id = id.POSType_ID " +
                    "INNER JOIN tblPOSBrands pb ON pb.POSBrand_Id = id.POSBrand_ID " +
                    "INNER JOIN tblPOSGroups pg ON pt.POSGroup_Id = pg.POSGroup_Id [InventoryPeriodByGroup] " +
                    "WHERE id.OL_Id = '[OL_ID]' AND id.InvPeriodId = '[InvPeriodId]' ORDER BY DLM ASC";
    /**
     * Must run after sSAVE, so that rows staged with status 9 are first copied into the main table
     * and then removed.
     */
    private static final String sDELETE_MARKED =
            "DELETE FROM tblPOSInventoryItems WHERE status = " + STATUS_DELETED;
    /**
     * Result is compared with 9, the value of RESULT_NO_POS_IN_OUTLET. A visit's 'no equipment'
     * marker row is removed only when the same visit also holds a row with another result. When
     * the marker is the visit's only row, it stays.
     */
    private static final String sDELETE_NO_EQUIPMENT_MARK_IF_IT_IS =
            "DELETE FROM tblPOSInventoryItems WHERE OlCard_id=[visitId] AND Result=" + STATUS_DELETED + " AND EXISTS(SELECT 1 FROM tblPOSInventoryItems WHERE OlCard_id=[visitId] AND Result!=" + STATUS_DELETED + ")";
    /**
     * Copies every staged row into the main table. REPLACE overwrites any existing row that
     * conflicts on a unique key, so re-saving an item updates it in place.
     */
    private static final String sSAVE =
            "REPLACE INTO tblPOSInventoryItems( Inv_ID, POS_ID, OlCard_id, InvPeriodId, PosType_ID, POSBrand_ID, Serial_No, YearProduction, Result, ShieldPresent, Status, DLM, OL_Id, AbsentReason) " +
                    "SELECT Inv_ID, POS_ID, OlCard_id, InvPeriodId, PosType_ID, POSBrand_ID, Serial_No, YearProduction, Result, ShieldPresent, Status, DLM, OL_Id, AbsentReason FROM tblPOSInventoryItems_E";

    /**
     * Lists normal-status groups other than id 0 that contain at least one normal-status type with
     * IsInvent=1 and IsConcurrent=0. The names are sorted with Android's LOCALIZED collation.
     */
    static final public String sGET_GROUPS_LIST =
            "SELECT pg.POSGroup_Id ColumnId, pg.POSGroup_Name ColumnName " +
                    "FROM tblPOSGroups pg [InventoryPeriodByGroup] WHERE pg.Status=" + STATUS_NORMAL +
                    " AND pg.POSGroup_Id!=0 AND EXISTS(" + "SELECT 1 FROM tblPOSTypes t" +
                    " WHERE t.POSGroup_Id=pg.POSGroup_Id AND t.Status=" + STATUS_NORMAL +
                    " AND t.IsInvent=1 AND t.IsConcurrent=0" + ") ORDER BY pg.POSGroup_Name COLLATE LOCALIZED";

    /**
     * Always returns one row, 1 or 0, which existsGroupsForInaPeriod reads.
     */
    private static final String SQL_IS_GROUP_EXISTS =
            "SELECT EXISTS (SELECT 1 FROM tblPOSInventoryPeriodByGroup WHERE InvPeriodId = '[InvPeriodId]')";
    /**
     * Picks the period linked to the outlet's customer whose StartDate..EndDate Julian range
     * contains today's local date. When several qualify, the newest by DLM wins. [OL_ID] is
     * inserted unquoted as a number.
     */
    private static final String sGET_PERIOD_MULTI_CUSTOMER =
            "SELECT ip.InvPeriodId " +
                    "FROM tblPOSInventoryPeriods ip " +
                    "INNER JOIN tblPOSInventoryPeriodByCustomer ipbc ON ip.InvPeriodId = ipbc.InvPeriodId " +
                    "WHERE ipbc.Cust_id = ( SELECT Cust_id FROM tblOutlets WHERE OL_Id = [OL_ID]) " +
                    "AND julianday(date('now','localtime')) BETWEEN StartDate AND EndDate " +
                    "ORDER BY ip.DLM DESC LIMIT 1";
    /**
     * Same lookup as sGET_PERIOD_MULTI_CUSTOMER, but the outlet comes from the visit header with
     * Edit = 1.
     */
    private static final String sGET_PERIOD_MULTI_CUSTOMER_FOR_CURRENT_VISIT =
            "SELECT ip.InvPeriodId " +
                    "FROM tblPOSInventoryPeriods ip " +
                    "INNER JOIN tblPOSInventoryPeriodByCustomer ipbc ON ip.InvPeriodId = ipbc.InvPeriodId " +
                    "WHERE ipbc.Cust_id = ( SELECT Cust_id FROM tblOutlets WHERE OL_Id = (SELECT OL_Id FROM tblOutletCardH WHERE Edit = 1 LIMIT 1)) " +
                    "AND julianday(date('now','localtime')) BETWEEN StartDate AND EndDate " +
                    "ORDER BY ip.DLM DESC LIMIT 1";
    /**
     * Returns five columns for checkCycles: the period start, the start of today as a Julian day,
     * the cycle length in days, the start of day of the newest inventory row, and a flag. Cycle
     * codes 1-6 map to 0, 7, 14, 21, 30 and 90 days, and other codes give NULL. The newest row is
     * taken for the edited visit's outlet and customer period. The flag is 1 when tblOutletCardH
     * has a row with that visit id and Edit = 0, otherwise NULL.
     */
    private static final String SQL_DATA_FOR_CYCLE_CHECK =
            "SELECT p.StartDate," +
                    " julianday('now', 'localtime', 'start of day')," +
                    " CASE p.Cycle    WHEN 1 THEN 0 WHEN 2 THEN 7 WHEN 3 THEN 14 WHEN 4 THEN 21 WHEN 5 THEN 30 WHEN 6 THEN 90 END" +
                    " Cycle," +
                    " julianday(ii.DLM, 'start of day')," +
                    " (SELECT 1 FROM tblOutletCardH WHERE OlCard_id = ch.OLCard_Id AND Edit = 0)" +
                    " FROM tblPOSInventoryPeriods p" +
                    " LEFT JOIN tblOutletCardH ch ON ch.Edit=1" +
                    " INNER JOIN tblPOSInventoryPeriodByCustomer pc ON pc.Cust_id=ch.Cust_id AND pc.InvPeriodId=p.InvPeriodId" +
                    " INNER JOIN tblPOSInventoryItems ii ON ii.InvPeriodId=pc.InvPeriodId AND ii.OL_Id=ch.OL_Id" +
                    " ORDER BY ii.DLM DESC LIMIT 1 ";
    /**
     * Builds one model row from the POS master. [present] is either 1, which keeps group, type,
     * brand and year, or null, which turns each product with it into NULL. Example: present=false
     * makes POSType_ID NULL.
     */
    private static final String sGET_POS_BY_ID = "SELECT '[InvID]' Inv_ID, pos.POS_ID POS_ID, pos.POS_Name POS_Name, pt.POSGroup_Id * [present] POSGroup_Id, pg.POSGroup_Name POSGroup_Name," +
            " pos.POSType_ID * [present] POSType_ID, pt.POSType_Name POSType_Name, pos.POSBrand_ID * [present] POSBrand_ID, pb.POSBrand_Name POSBrand_Name," +
            " pos.Serial_No Serial_No, pos.YearProduction * [present] YearProduction, [Result] Result,0 IsContentExisting,null isBLERecognized, 0 isQRAvailable, 0 isQRRecognized," +
            " [AbsentReason] AbsentReason FROM vwPOS pos INNER JOIN tblPOSTypes pt ON pos.POSType_Id = pt.POSType_ID" +
            " INNER JOIN tblPOSBrands pb ON pos.POSBrand_Id = pb.POSBrand_ID" +
            " INNER JOIN tblPOSGroups pg ON pt.POSGroup_Id = pg.POSGroup_Id WHERE POS_Id = [POSId] ";
    /**
     * Copies an existing item into staging with Status forced to 9. On save, sSAVE carries it into
     * the main table and sDELETE_MARKED then removes it there.
     */
    private static final String sMARK_AS_DELETE =
            "REPLACE INTO tblPOSInventoryItems_E( Inv_ID, POS_ID, OlCard_id, InvPeriodId, PosType_ID, POSBrand_ID, Serial_No, YearProduction, Result, ShieldPresent, Status, DLM, OL_Id) " +
                    "SELECT Inv_ID, POS_ID, OlCard_id, InvPeriodId, PosType_ID, POSBrand_ID, Serial_No, YearProduction, Result, ShieldPresent, 9, DLM, OL_Id FROM vwPOSInventoryItems WHERE Inv_Id = '[InvID]'";
    /**
     * Returns a row only when the period's IsPhotoObligatory is non-zero.
     */
    private static final String s_IS_PHOTO_OBLIGATORY = "SELECT 1 FROM tblPOSInventoryPeriods WHERE InvPeriodId='[InvPeriodId]' AND IsPhotoObligatory!=0";
    /**
     * Looks for a POS whose NFC code starts with the fixed prefix, either inventoried at the
     * outlet or located there. LIMIT 1 applies to the whole union.
     */
    private static final String s_IS_POS_BEACON_EXISTS = "SELECT 1 FROM vwPOS p INNER JOIN tblPOSInventoryItems pii ON pii.POS_ID=p.POS_Id WHERE p.NFC_Code LIKE '2edb7643-3b2d-488a-90d9-fc9a1f67ef6b%' AND pii.Ol_Id=[OL_Id] " +
            "UNION ALL SELECT 1 FROM vwPOS p INNER JOIN tblPOSLocation pl ON pl.POS_ID=p.POS_Id WHERE p.NFC_Code LIKE '2edb7643-3b2d-488a-90d9-fc9a1f67ef6b%' AND pl.Ol_id=[OL_Id] LIMIT 1";
    /**
     * Every-visit list. The first branch gives POS located at the edited visit's outlet that have
     * no item for this visit and period, with Result -1 and a NULL Inv_ID. The second branch gives
     * this visit's items, taking type, brand and year from the item when there is no POS or the
     * result is not 0. The ifnull defaults of 0 and 2 let items without a POS pass the final
     * IsConcurrent and Status filter.
     */
    private static final String SAL_GET_EVERY_VISIT_LIST = "SELECT  p.Inv_ID Inv_ID, p.POS_ID POS_ID, p.POS_Name POS_Name, pg.POSGroup_Id POSGroup_Id, pg.POSGroup_Name POSGroup_Name, pt.POSType_Name POSType_Name, pt.POSType_ID POSType_ID, pb.POSBrand_ID POSBrand_ID, " +
            "pb.POSBrand_Name POSBrand_Name, p.Serial_No Serial_No, p.YearProduction YearProduction, p.Result Result, ifnull((" + sIS_CONTENT_EXISTS + "),0) IsContentExisting, " +
            "ifnull((SELECT 1 FROM (SELECT Scan_id, ScanCode, ScanCodeType, OLCard_id FROM tblOutletCardScanCode_E UNION ALL " +
            "SELECT Scan_id, ScanCode, ScanCodeType, OLCard_id FROM tblOutletCardScanCode m WHERE NOT EXISTS ( SELECT 1 FROM tblOutletCardScanCode_E e WHERE e.ScanCode = m.ScanCode AND e.OLCard_id = m.OLCard_id )) " +
            "ss WHERE ss.OLCard_id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1) AND ss.ScanCodeType= 2 AND ss.ScanCode=p.NFC_Code )," +
            "(SELECT 0 WHERE p.NFC_Code LIKE '2edb7643-3b2d-488a-90d9-fc9a1f67ef6b%')) isBLERecognized, " +
            "p.ScanCode IS NOT NULL AND p.ScanCode!='0' AND p.ScanCode!='' isQRAvailable, " +
            "ifnull((SELECT ss.ScanCode FROM " + s_GET_SCAN_CODES + " ss WHERE ss.ScanCode=p.ScanCode AND ss.ScanCodeType=0),0) <> 0 isQRRecognized, AbsentReason AbsentReason FROM (" +
            "SELECT null Inv_ID, null InvPeriodId, pos.POS_ID POS_ID, pos.POS_Name POS_Name, pos.Serial_No Serial_No, pos.YearProduction YearProduction, -1 Result, pos.POSType_Id POSType_Id, pos.POSBrand_Id POSBrand_Id, pos.IsConcurrent IsConcurrent, pos.Status Status, " +
            "pos.ScanCode ScanCode, pos.NFC_Code NFC_Code, -1 AbsentReason FROM vwPOS pos LEFT JOIN tblPOSLocation l ON pos.POS_Id = l.POS_ID LEFT JOIN tblOutletCardH oh ON oh.Edit <> 0 " +
            "LEFT JOIN vwPOSInventoryItems inv ON pos.POS_Id = inv.POS_ID AND inv.InvPeriodId = '[InvPeriodId]' AND inv.OlCard_id=oh.OlCard_id WHERE oh.OL_Id=l.Ol_id AND inv.POS_ID ISNULL " +
            "UNION ALL " +
            "SELECT i.Inv_ID, i.InvPeriodId, pos.POS_ID, pos.POS_Name, ifnull(i.Serial_No, pos.Serial_No), case when pos.POS_ID ISNULL OR (i.Inv_ID NOTNULL AND i.Result != 0) then i.YearProduction else pos.YearProduction end, " +
            "i.Result, case when pos.POS_ID ISNULL OR (i.Inv_ID NOTNULL AND i.Result != 0) then i.POSType_Id else pos.POSType_Id end, case when pos.POS_ID ISNULL OR (i.Inv_ID NOTNULL AND i.Result != 0) " +
            "then i.POSBrand_Id else pos.POSBrand_Id end, ifnull(pos.IsConcurrent,0), ifnull(pos.Status,2), pos.ScanCode, pos.NFC_Code,  ifnull(i.AbsentReason, -1) FROM vwPOSInventoryItems i " +
            "LEFT JOIN vwPOS pos ON pos.POS_Id = i.POS_ID LEFT JOIN tblOutletCardH oh ON oh.Edit <> 0 WHERE oh.OlCard_id = i.OlCard_id AND i.InvPeriodId = '[InvPeriodId]') p " +
            "INNER JOIN tblPOSTypes pt ON pt.POSType_Id = p.POSType_Id INNER JOIN tblPOSGroups pg ON pg.POSGroup_Id = pt.POSGroup_Id " +
            "INNER JOIN tblPOSBrands pb ON pb.POSBrand_Id = p.POSBrand_Id [InventoryPeriodByGroup] " +
            "WHERE p.IsConcurrent = 0 AND p.Status <> " + STATUS_DELETED + " ORDER BY POS_Name, POS_ID";
    /**
     * Contains [InvPeriodId] itself. It must therefore be spliced in before the [InvPeriodId]
     * replacement runs, which every caller does.
     */
    private static final String SQL_GROUP_FILTER = "INNER JOIN tblPOSInventoryPeriodByGroup ig ON ig.POSGroup_ID = pg.POSGroup_Id AND ig.InvPeriodId = '[InvPeriodId]' ";
    /**
     * Uses the same two branches as the every-visit list but without the type, group and
     * IsConcurrent filters. It only needs to tell whether anything exists for the visit and
     * period.
     */
    private static final String SQL_EVERY_VISIT_INVENTORY_EMPTY_EXISTS = "SELECT p.Inv_ID Inv_ID, p.POS_ID POS_ID, p.Result Result FROM " +
            "(SELECT NULL Inv_ID, NULL InvPeriodId, pos.POS_ID POS_ID, - 1 Result, pos.Status Status FROM vwPOS pos LEFT JOIN tblPOSLocation l ON pos.POS_Id = l.POS_ID " +
            "LEFT JOIN tblOutletCardH oh ON oh.Edit <> 0 LEFT JOIN vwPOSInventoryItems inv ON pos.POS_Id = inv.POS_ID AND inv.InvPeriodId = '[InvPeriodId]' AND inv.OlCard_id = oh.OlCard_id WHERE oh.OL_Id = l.Ol_id AND inv.POS_ID ISNULL " +
            "UNION ALL " +
            "SELECT i.Inv_ID, i.InvPeriodId, pos.POS_ID, i.Result, ifnull(pos.Status, 2) FROM vwPOSInventoryItems i LEFT JOIN vwPOS pos ON pos.POS_Id = i.POS_ID " +
            "LEFT JOIN tblOutletCardH oh ON oh.Edit <> 0 WHERE oh.OlCard_id = i.OlCard_id AND i.InvPeriodId = '[InvPeriodId]' )p " +
            "WHERE p.Status <> " + STATUS_DELETED;
    /**
     * Returns a row when any listed POS is still unchecked (Result -1) or when the visit has no
     * rows at all for the period. Both placeholders are replaced with whole queries.
     */
    private static final String SQL_OBLIGATORY_EVERY_VISIT_INVENTORY_NOT_CHECKED = "SELECT 1 FROM ([list_query])list WHERE list.Result = -1 " +
            "UNION SELECT 1 WHERE NOT EXISTS([empty_inventory_query])";
    /**
     * Looks for a QR code (type 0) scanned in the visit that equals the given POS's ScanCode.
     * Staged codes take precedence over main-table codes with the same value.
     */
    private static final String SQL_IS_SCAN_CODE_RECOGNIZED = "SELECT sc.ScanCode FROM (SELECT ScanCode, ScanCodeType FROM tblOutletCardScanCode_E WHERE OLCard_id = [OlCard_Id] UNION ALL " +
            "SELECT ScanCode, ScanCodeType FROM tblOutletCardScanCode m WHERE NOT EXISTS( SELECT 1 FROM tblOutletCardScanCode_E e WHERE e.ScanCode = m.ScanCode AND OLCard_id = [OlCard_Id]) AND m.OLCard_id = [OlCard_Id] " +
            ")sc INNER JOIN vwPOS p ON p.ScanCode = sc.ScanCode WHERE sc.ScanCodeType = 0 AND p.POS_Id = [Pos_Id]";
    /**
     * For each staged QR code of the visit that matches a POS located at a different outlet and
     * not yet inventoried in this visit, it inserts a staged item. That item has Result 1,
     * ShieldPresent 1 and today's Julian date.
     */
    private static final String SQL_GET_POS_FROM_OTHER_OUTLET_BY_QR = "REPLACE INTO tblPOSInventoryItems_E" +
            "(Inv_ID, OlCard_Id, InvPeriodId, POS_ID, POSType_ID, POSBrand_ID, Serial_No, YearProduction, Result, ShieldPresent, DLM, Status, AbsentReason, Ol_Id ,Edit) " +
            "SELECT uuid() Inv_ID, [OLCard_Id] OlCard_Id, '[InvPeriod]' InvPeriodId, pos.POS_Id, pos.POSType_ID POSType_ID, pos.POSBrand_ID POSBrand_ID, pos.Serial_No Serial_No,  pos.YearProduction YearProduction, " +
            "1 Result, 1 ShieldPresent, julianday(date('now','localtime')) DLM, 2 Status, null AbsentReason, [OL_ID] Ol_Id, 0 Edit FROM tblPOS pos " +
            "INNER JOIN tblPOSTypes pt ON pt.POSType_Id = pos.POSType_ID " +
            "INNER JOIN tblPOSBrands pb ON pb.POSBrand_Id = pos.POSBrand_ID  INNER JOIN tblPOSGroups pg ON pt.POSGroup_Id = pg.POSGroup_Id  " +
            "INNER JOIN tblPOSLocation loc ON pos.POS_Id = loc.POS_ID " +
            "WHERE  pos.ScanCode IN (SELECT ScanCode FROM tblOutletCardScanCode_E WHERE OLCard_id = [OLCard_Id] ) AND loc.Ol_id != [OL_ID] " +
            "AND NOT EXISTS (SELECT 1 FROM vwPOSInventoryItems ii WHERE ii.OlCard_id = [OLCard_Id] AND ii.POS_ID = pos.POS_Id) ";

    /**
     * Index 0 copies the inventory activity's staged scan codes into the main table, and index 1
     * deletes them from staging. Cancel uses index 1 alone.
     */
    public static final String[] SAVE_CODE_QUERIES = new String[]{"REPLACE INTO tblOutletCardScanCode(Scan_Id, OLCard_Id, Activity_Id, ScanCodeType, ScanCode, Distance) " +
            "SELECT Scan_Id, OLCard_Id, Activity_Id, ScanCodeType, ScanCode, Distance FROM tblOutletCardScanCode_E " +
            "WHERE Activity_Id=(SELECT Activity_Id FROM tblActivities WHERE Name='act_POSInventarisation') ",
            "DELETE FROM tblOutletCardScanCode_E WHERE Activity_Id=(SELECT Activity_Id FROM tblActivities WHERE Name='act_POSInventarisation')"};

    public static class DbSpinners {
        /**
         * The group filter is spliced in first because it carries its own [InvPeriodId]. A null
         * period is substituted as an empty string literal.
         */
        public static CursorOrder createGroupList(long outletId) {
            final String InvPeriodId = getCurrentInventoryPeriodId(outletId);
            return new CursorOrder(new SqlCommand(sGET_GROUPS_LIST.replace("[InventoryPeriodByGroup]",
                    DbInventorization.existsGroupsForInaPeriod(InvPeriodId) ? SQL_GROUP_FILTER : "").replace("[InvPeriodId]", InvPeriodId == null ? "" : InvPeriodId)));
        }

        /**
         * Row of sGET_GROUPS_LIST. groupId stays a String because createTypeList quotes it into
         * the type query.
         */
        public static class GroupModel implements SpinnerWidget.ISpinnerWidgetItem {

            @Column(name = "ColumnId")
            public String groupId;

            @Column(name = "ColumnName")
            public String name;

            @Override
            public String getValue() {
                return name;
            }

        }

        /**
         * The InventoryTypeCmd is kept inside the order so that updateTypeList can rewrite its SQL
         * later.
         */
        public static CursorOrder createTypeList(String groupId) {
            return new CursorOrder(new InventoryTypeCmd(groupId));
        }

        /**
         * Does nothing unless the order was made by createTypeList. The requery is needed because
         * update only changes the SQL text and leaves the open cursor as it was.
         */
        public static void updateTypeList(CursorOrder cursorOrder, String groupId) {
            if (cursorOrder.getCmdProvider() instanceof InventoryTypeCmd) {
                ((InventoryTypeCmd) cursorOrder.getCmdProvider()).update(groupId);
                DbBase.requery(cursorOrder);
            }
        }

        public static class TypeModel implements SpinnerWidget.ISpinnerWidgetItem {

            @Column(name = "ColumnId")
            public int typeId;

            @Column(name = "ColumnName")
            public String name;

            @Override
            public String getValue() {
                return name;
            }
        }

        /**
         * Brands with id -1 and those with non-zero IsConcurrent are left out.
         */
        public static CursorOrder createBrandList() {
            return new CursorOrder(new SqlCommand("SELECT POSBrand_Id ColumnId, POSBrand_Name ColumnName FROM tblPOSBrands WHERE POSBrand_Id != -1 AND IsConcurrent == 0 ORDER BY POSBrand_Name COLLATE LOCALIZED"));
        }

        public static class BrandModel implements SpinnerWidget.ISpinnerWidgetItem {

            @Column(name = "ColumnId")
            public int brandId;

            @Column(name = "ColumnName")
            public String name;

            @Override
            public String getValue() {
                return name;
            }

        }

        /**
         * Mutable command whose SQL text is rebuilt for each group. update overwrites the
         * inherited mSqlCmd.
         */
        private static class InventoryTypeCmd extends SqlCommand {
            public InventoryTypeCmd(String groupId) {
                update(groupId);
            }

            public void update(String groupId) {
                // A null groupId stays null through escapeLiteral and is concatenated as the text
                // null, so the filter becomes POSGroup_Id = 'null'.
                mSqlCmd = "SELECT POSType_Id ColumnId, POSType_Name ColumnName FROM tblPOSTypes WHERE IsInvent == 1 AND IsConcurrent == 0 AND POSGroup_Id = '" + escapeLiteral(groupId) + "' ORDER BY ColumnName COLLATE LOCALIZED ";
            }
        }
    }

    /**
     * Looks up the period once and reuses it for the group test and the placeholders. An
     * inventoryType outside the three TYPE_ constants leaves the query an empty string.
     */
    public static CursorOrder getEquipmentList(long Ol_Id, short inventoryType) {
        final String InvPeriodId = getCurrentInventoryPeriodId(Ol_Id);
        String query = "";

        switch (inventoryType) {
            case DbInventorization.TYPE_CURRENT:
                query = sGET_POS_LIST_NORMAL.replace("[InventoryPeriodByGroup]",
                        DbInventorization.existsGroupsForInaPeriod(InvPeriodId) ? SQL_GROUP_FILTER : "");
                break;
            case DbInventorization.TYPE_YEAR:
                query = sGET_POS_LIST_YEAR.replace("[InventoryPeriodByGroup]",
                        DbInventorization.existsGroupsForInaPeriod(InvPeriodId) ? SQL_GROUP_FILTER : "");
                break;
            case DbInventorization.TYPE_EVERY_VISIT:
                query = SAL_GET_EVERY_VISIT_LIST.replace("[InventoryPeriodByGroup]",
                        DbInventorization.existsGroupsForInaPeriod(InvPeriodId) ? SQL_GROUP_FILTER : "");
                break;
        }
        // Called on every list build, before the cursor order is returned.
        DbPosEquipment.setLastDateOfConfirmation();
        // [OL_ID] and [InvPeriodId] are replaced only after the group filter has been inserted, so
        // the filter's placeholder is filled too.
        return new CursorOrder(new SqlCommand(query.replace("[OL_ID]", String.valueOf(Ol_Id)).replace("[InvPeriodId]", InvPeriodId == null ? "" : InvPeriodId)));
    }

    /**
     * Writes one item into staging with REPLACE, so saving the same invId again overwrites the
     * earlier staged version. The period is looked up again on each call.
     */
    public static void saveTempData(InventorizationModel model, long OlCardId, long Ol_Id) {
        ContentValues values = new ContentValues();
        values.put("Inv_ID", model.invId);
        // -1 is the POS_ID that the current list gives new items, and it is stored as NULL.
        values.put("POS_Id", model.posId != null && model.posId == -1 ? null : model.posId);
        values.put("OlCard_id", OlCardId);
        values.put("InvPeriodId",
                getCurrentInventoryPeriodId(Ol_Id));
        values.put("POSType_ID", model.posTypeId);
        values.put("POSBrand_ID", model.posBrandId);
        values.put("Serial_No", model.serial);
        values.put("YearProduction", model.yearProduction);
        values.put("Result", model.result);
        // The value is true when the POS is known, the result is not absent, and both serial and
        // year are set. It is false when either of those two is missing, and NULL for new items or
        // absent ones.
        values.put("ShieldPresent",
                model.posId != null && model.result != DbInventorization.RESULT_ABSENT ? (model.serial != null && model.yearProduction != null) : null);
        values.put("Status", STATUS_NORMAL);
        values.put("DLM", JulianDay.dateToJulianDay(new Date()));
        values.put("OL_Id", Ol_Id);
        // -1 means no reason and is stored as NULL.
        values.put("AbsentReason", model.mAbsentReason != -1 ? model.mAbsentReason : null);
        DbBase.replace("tblPOSInventoryItems_E", null, values);
    }

    /**
     * Wraps all the staged writes in one transaction so they commit together.
     */
    public static void saveMultiTempData(List<InventorizationModel> models, long OlCardId, long Ol_Id) {
        DbBase.beginTransaction();
        for (InventorizationModel model : models) {
            saveTempData(model, OlCardId, Ol_Id);
        }
        DbBase.setTransactionSuccessful();
        DbBase.endTransaction();
    }

    /**
     * Returns the Inv_ID of a Result 9 row for the visit, or null when there is none. The query
     * has no ORDER BY, so with several such rows the one returned is whichever SQLite yields
     * first.
     */
    public static String getEmptyInventoryIdForCurrentVisit(long OlCardId) {
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand("SELECT Inv_ID FROM vwPOSInventoryItems WHERE Result = 9 AND OlCard_id = " + String.valueOf(OlCardId))));
        String invID = null;
        if (cursor.moveToFirst()) {
            invID = cursor.getString(0);
        }
        cursor.close();
        return invID;
    }

    /**
     * True only when the period query returns at least one row.
     */
    public static boolean isPhotoObligatory(long Ol_Id) {
        boolean result = false;
        final Cursor cursor = DbBase.open(s_IS_PHOTO_OBLIGATORY.replace("[InvPeriodId]", DbInventorization.getCurrentInventoryPeriodId(Ol_Id)));
        if (cursor != null) {
            result = cursor.getCount() != 0;
            cursor.close();
        }
        return result;
    }

    /**
     * True when any beacon-prefixed POS is tied to the outlet through inventory rows or location
     * rows.
     */
    public static boolean isPOSBeaconExists(long Ol_Id) {
        boolean result = false;
        final Cursor cursor = DbBase.open(s_IS_POS_BEACON_EXISTS.replace("[OL_Id]", Long.toString(Ol_Id)));
        if (cursor != null) {
            result = cursor.getCount() != 0;
            cursor.close();
        }
        return result;
    }

    /**
     * Runs immediately what getQueriesForSave returns as text: copy, purge, drop the visit's
     * no-equipment row when other results exist, then clear staging. Unlike that list, it leaves
     * the staged scan codes alone.
     */
    @Deprecated
    public static void finalSave(long OlCardId) {
        DbBase.executeBlock(new SqlCommand(new String[]{sSAVE, sDELETE_MARKED}));
        String invID = getEmptyInventoryIdForCurrentVisit(OlCardId);
        if (invID != null) {
            Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand("SELECT count(Inv_Id) FROM tblPOSInventoryItems WHERE Result != 9 AND OlCard_id = " + String.valueOf(OlCardId))));
            if (cursor.moveToFirst()) {
                // The marker row is deleted only if the visit has at least one row whose Result is
                // not 9.
                if (cursor.getShort(0) > 0) {
                    DbBase.execute(new SqlCommand("DELETE FROM tblPOSInventoryItems WHERE Inv_Id = '[InvID]'".replace("[InvID]", escapeLiteral(invID))));
                }
            }
        }
        cancel();
    }

    /**
     * The order matters. The copy must precede the purge of status 9 rows and the marker cleanup,
     * and staging is cleared last so nothing is lost before the copy. Nothing is executed here;
     * the caller runs the list.
     */
    public static List<String> getQueriesForSave(long OlCardId) {
        List<String> SaveQueries = new ArrayList<>();
        SaveQueries.add(sSAVE);
        SaveQueries.add(sDELETE_MARKED);
        SaveQueries.add(sDELETE_NO_EQUIPMENT_MARK_IF_IT_IS.replace("[visitId]", Long.toString(OlCardId)));
        SaveQueries.addAll(Arrays.asList(SAVE_CODE_QUERIES));
        SaveQueries.add(SQL_CANCEL);
        return SaveQueries;
    }

    /**
     * Discards staged items and the inventory activity's staged scan codes without copying
     * anything.
     */
    public static List<String> getQueriesForCancel() {
        return new ArrayList<String>() {{
            add(SQL_CANCEL);
            add(SAVE_CODE_QUERIES[1]);
        }};
    }

    public static void cancel() {
        DbBase.execute(new SqlCommand(SQL_CANCEL));
    }

    /**
     * A null invId gets a fresh random UUID. present=false blanks group, type, brand and year. A
     * null result becomes the SQL NULL literal through String.valueOf. The method returns the
     * first row, for the POS with id POSId.
     */
    public static InventorizationModel getInitialDataForPOS(String invId, Short result, int absentReason, int POSId, boolean present) {
        String sql = sGET_POS_BY_ID.replace("[POSId]", String.valueOf(POSId)).replace("[Result]"
                , String.valueOf(result)).replace("[present]", present ? "1" : "null").replace("[AbsentReason]", Integer.toString(absentReason));
        if (invId != null)
            sql = sql.replace("[InvID]", escapeLiteral(invId));
        else
            sql = sql.replace("[InvID]", UUID.randomUUID().toString());
        return (InventorizationModel) new DbCollection<>(InventorizationModel.class, DbBase.open(new CursorOrder(new SqlCommand(sql)))).getItem(0);
    }

    /**
     * Stages a Status 9 copy of the item. The main-table row disappears only when the save
     * statements run.
     */
    public static void deleteNewPos(String invId) {
        String sql = sMARK_AS_DELETE.replace("[InvID]", escapeLiteral(invId));
        DbBase.execute(new SqlCommand(sql));
    }

    /**
     * Doubles single quotes so the value stays inside a SQL string literal. Null is passed through
     * unchanged.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * [OL_ID] is filled with the numeric outlet id. The period id or null comes from
     * queryPeriodId.
     */
    public static String getCurrentInventoryPeriodId(long OL_ID) {
        String sql = sGET_PERIOD_MULTI_CUSTOMER.replace("[OL_ID]", String.valueOf(OL_ID));
        return queryPeriodId(sql);
    }

    public static String getCurrentInventoryPeriodIdForCurrentVisit() {
        return queryPeriodId(sGET_PERIOD_MULTI_CUSTOMER_FOR_CURRENT_VISIT);
    }

    /**
     * First column of the first row, or null when the query returns no rows.
     */
    private static String queryPeriodId(String sql) {
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(sql)));
        String periodId = null;
        if (cursor.moveToFirst()) {
            periodId = cursor.getString(0);
        }
        cursor.close();
        return periodId;
    }

    /**
     * A null period is queried as an empty string. The result is false when the cursor is null or
     * the count is 0.
     */
    private static boolean existsGroupsForInaPeriod(String InvPeriodId) {
        boolean isExistsGroups = false;
        Cursor cursor = DbBase.open(SQL_IS_GROUP_EXISTS.replace("[InvPeriodId]", InvPeriodId == null ? "" : InvPeriodId));
        if (cursor != null && cursor.moveToFirst()) {
            isExistsGroups = cursor.getInt(0) > 0;
        }
        if (cursor != null) {
            cursor.close();
        }
        return isExistsGroups;
    }

    /**
     * The SELECT yields 1 or 0 from the comparison. If no row has that Inv_ID, the cursor is empty
     * and the result stays false.
     */
    public static boolean isSameVisit(String invID, long visitId) {
        boolean result = false;
        SqlCommand sql = new SqlCommand("SELECT OlCard_id = '[OlCardId]' FROM vwPOSInventoryItems WHERE Inv_ID = '[InvID]'".
                replace("[OlCardId]", String.valueOf(visitId)).
                replace("[InvID]", escapeLiteral(invID)));
        Cursor cursor = DbBase.open(new CursorOrder(sql));
        if (cursor.moveToFirst()) {
            if (cursor.getShort(0) != 0) {
                result = true;
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Returns 0 when the period has no row. A Type value other than 1, 2 or 3 falls back to
     * TYPE_EVERY_VISIT.
     */
    public static short getInventoryType(long OL_ID) {
        short result = 0;
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand("SELECT Type FROM tblPOSInventoryPeriods WHERE InvPeriodId = '" + getCurrentInventoryPeriodId(OL_ID) + "'")));
        if (cursor.moveToFirst()) {
            switch (cursor.getShort(0)) {
                case 1:
                    result = TYPE_CURRENT;
                    break;
                case 2:
                    result = TYPE_YEAR;
                    break;
                case 3:
                    result = TYPE_EVERY_VISIT;
                    break;
                default:
                    result = TYPE_EVERY_VISIT;
                    break;
            }
        }
        return result;
    }

    /**
     * NULLIF turns an empty AllowPOSCharLength into null. Null is also returned when no type row
     * matches.
     */
    public static String getAllowedLengthsForSerial(int posTypeId) {
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand("SELECT NULLIF(AllowPOSCharLength,'') AllowPOSCharLength FROM tblPOSTypes WHERE POSType_Id = '" + String.valueOf(posTypeId) + "'")));
        if (cursor.moveToFirst()) {
            return cursor.getString(0);
        }
        return null;
    }

    /**
     * Returns true when there are no rows, when the cycle is 0, when the newest entry falls
     * outside the current cycle, or when the visit flag is set. Example: start 100, today 125,
     * cycle 7 gives factor 3 and cycle start 121. An entry at 123 lies inside 121..125, so the
     * result is false unless the flag is set.
     */
    public static boolean checkCycles() {
        boolean result = true;
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(SQL_DATA_FOR_CYCLE_CHECK)));
        if (cursor != null && cursor.getCount() > 0) {
            double[] param = new double[4];
            boolean mIsCurrentVisitEdit = false;
            if (cursor.moveToFirst()) {
                for (int i = 0; i < param.length; i++) {
                    param[i] = cursor.getDouble(i);
                }
                mIsCurrentVisitEdit = cursor.getInt(4) > 0;
                cursor.close();
            }
            double lastActualDate;
            double startDate = param[0];
            double todayStart = param[1];
            double cycle = param[2];
            double lastEnteredDate = param[3];

            // Start of the cycle that contains today
            int periodicFactor = (int) ((todayStart - startDate) / cycle);
            lastActualDate = startDate + periodicFactor * cycle;
            result = (cycle == 0 ||
                    !(lastActualDate <= lastEnteredDate && lastEnteredDate <= todayStart) ||
                    mIsCurrentVisitEdit);
        }
        return result;
    }

    /**
     * Returns SQL text, not a result. [list_query] and [empty_inventory_query] are inserted first
     * so that the later [OL_ID] and [InvPeriodId] replacements also reach the placeholders inside
     * them.
     */
    public static String getObligatoryRule(long OL_ID) {
        final String InvPeriodId = getCurrentInventoryPeriodId(OL_ID);
        String listQuery = SAL_GET_EVERY_VISIT_LIST.replace("[InventoryPeriodByGroup]",
                DbInventorization.existsGroupsForInaPeriod(InvPeriodId) ? SQL_GROUP_FILTER : "");
        return SQL_OBLIGATORY_EVERY_VISIT_INVENTORY_NOT_CHECKED.replace("[list_query]", listQuery).replace("[empty_inventory_query]", SQL_EVERY_VISIT_INVENTORY_EMPTY_EXISTS).replace("[OL_ID]", String.valueOf(OL_ID)).replace("[InvPeriodId]", InvPeriodId == null ? "" : InvPeriodId);
    }

    /**
     * The visit's QR codes must already be staged in tblOutletCardScanCode_E, because the insert
     * matches only staged codes.
     */
    public static void makeInventoryRecordForPOSFromOtherOutletViaQR(long OlCardId, long OL_ID) {
        String query = SQL_GET_POS_FROM_OTHER_OUTLET_BY_QR.replace("[OLCard_Id]", String.valueOf(OlCardId)).
                replace("[OL_ID]", String.valueOf(OL_ID)).
                replace("[InvPeriod]", getCurrentInventoryPeriodId(OL_ID));
        DbBase.execute(new SqlCommand(query));
    }

    /**
     * True when the query returns at least one row, meaning the POS's QR code was scanned in this
     * visit.
     */
    public static boolean isPOSQRRecognized(int posId, long olCardId) {
        boolean res = false;
        Cursor cursor = DbBase.open(SQL_IS_SCAN_CODE_RECOGNIZED.replace("[OlCard_Id]", String.valueOf(olCardId)).replace("[Pos_Id]", String.valueOf(posId)));
        if (cursor != null && cursor.moveToFirst()) {
            res = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return res;
    }

    /**
     * True when no POS in vwPOS already has this scan code.
     */
    public static boolean isQRUnique(String qr) {
        boolean res = true;
        // Quotes in the scanned code are doubled so they stay inside the SQL literal
        String escapedQr = qr == null ? null : qr.replace("'", "''");
        Cursor cursor = DbBase.open("SELECT 1 WHERE '" + escapedQr + "' IN (SELECT ScanCode FROM vwPOS)");
        if (cursor != null && cursor.moveToFirst()) {
            res = false;
        }
        if (cursor != null) {
            cursor.close();
        }
        return res;
    }
}
