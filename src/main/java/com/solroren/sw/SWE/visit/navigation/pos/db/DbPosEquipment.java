/*
 * Builds and runs the SQLite statements behind the point-of-sale equipment screen of an outlet
 * visit. initEditSession copies stored outlet, visit and repair rows into working tables whose
 * names end in _E. The list query and setItemData read and write those working copies.
 * saveEditSession then writes them back to the stored tables and empties them, while
 * cancelEditSession only empties them. The list SQL is a template whose bracketed placeholders
 * DbPosDataCmd fills by plain text replacement, using conditions built from a
 * PosFilterStateHolder. Relocation requests of three kinds are saved or cancelled together with
 * the equipment data, and getQueriesForSave and getQueriesForCancel return that work as SQL text
 * for callers that run it themselves.
 */
package com.solroren.sw.SWE.visit.navigation.pos.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.enums.EPOSFilterValue;
import com.solroren.sw.SWE.pos.db.relocation.DbPosRequestForDeinstall;
import com.solroren.sw.SWE.pos.db.relocation.DbPosRequestForInstall;
import com.solroren.sw.SWE.pos.db.relocation.DbPosRequestForMovement;
import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.FilterSqlCommand;
import com.solroren.sw.core.toolbar.filter.FilterHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

/**
 * Holds only static members, so every caller shares the same working tables through DbBase; two
 * edit sessions open at once would see each other's working rows.
 */
public class DbPosEquipment {
    /**
     * Copies POS scan codes and edited equipment records from their working tables into the stored
     * tables, and REPLACE overwrites a stored row with the same key. Only scan rows whose activity
     * is the one named act_POS are copied. It leaves the working tables filled; getQueriesForSave
     * appends CANCEL_QUERIES after it to empty them.
     */
    public static final String[] SAVE_QUERIES = new String[]
            {
                    "REPLACE INTO tblOutletCardScanCode(Scan_Id, OLCard_Id, Activity_Id, ScanCodeType, ScanCode, Distance) " +
                    "SELECT Scan_Id, OLCard_Id, Activity_Id, ScanCodeType, ScanCode, Distance " +
                    "FROM tblOutletCardScanCode_E " +
                    "WHERE Activity_Id=(SELECT Activity_Id FROM tblActivities WHERE Name='act_POS') ",
                    "REPLACE INTO tblPOS (POS_Id, ScanCode, LastDateOfConfirmation, POStype_Id, POS_Name, POSBrand_Id, IsInvent, " +
                            "Serial_No, YearProduction, IsConcurrent, TechnicalCondition, ReservationDate, Project, " +
                            "Comment, NFC_Code, Status, SyncStatus, SyncSessNo) " +
                            "SELECT POS_Id, ScanCode, LastDateOfConfirmation, POStype_Id, POS_Name, POSBrand_Id, IsInvent, " +
                            "Serial_No, YearProduction, IsConcurrent, TechnicalCondition, ReservationDate, Project, " +
                            "Comment, NFC_Code, Status, SyncStatus, SyncSessNo " +
                            "FROM tblPOS_E "

            };

    /**
     * Empties the working POS scan codes, limited to the act_POS activity, and all working
     * equipment records, without copying anything.
     */
    public static final String[] CANCEL_QUERIES = new String[]
            {
                    "DELETE FROM tblOutletCardScanCode_E WHERE Activity_Id=(SELECT Activity_Id FROM tblActivities WHERE Name='act_POS')",
                    "DELETE FROM tblPOS_E"
            };

    /**
     * Extra list condition that keeps only equipment listed in the chosen UPL sets of object type
     * 2; makeFilterExpression pastes the id text into IN(...) exactly as given, so it must already
     * be a valid IN list.
     */
    private static final String SQL_UPL_FILTER_CONDITION =
            " AND ( p.POS_Id in ( SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui " +
            "WHERE up.upl_id IN([uplFilterItems]) AND up.upl_id=ui.upl_id AND up.objectType=2" +
                    " ) ) ";

    /**
     * Joined into the list query only when sorting by UPL priority is on. For each item it takes
     * the lowest priority among the UPL sets mapped to the outlet that have type 0, 2, 3 or 7 and
     * object type 2 and are active today. A set counts only when it is bound to the customer of
     * the outlet card being edited (Edit=1), or when no card is being edited at all. The result is
     * joined as alias u on POS_id and carries its own [outletId] placeholder.
     */
    private static final String SQL_UPL_PRIORITY_QUERY = "LEFT JOIN (SELECT CAST(i.item_id AS int) item_id, min(i.priority) uplPriority " +
            "FROM tblOutletUPLMap m, tblUPLProperties u, tblUplPropertiesByItem i " +
            "LEFT JOIN tblUplPropertiesByCustomer c ON c.upl_id=u.upl_id AND c.cust_id=(SELECT Cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
            "WHERE m.Ol_id=[outletId] AND m.UPL_id=u.UPL_id AND u.type IN(0,2,3,7) AND u.ObjectType=2 AND julianday('now', 'localtime', 'start of day') BETWEEN u.Begin_time AND u.End_time " +
            "AND (c.upl_id IS NOT NULL OR NOT EXISTS(SELECT 1 FROM tblOutletCardH WHERE Edit=1)) " +
            "AND i.upl_id=u.upl_id GROUP BY i.item_id) u ON u.item_id=p.POS_id ";

    /**
     * Main list query; placeholders are filled by plain text replace. visitPosAccounting is 1 only
     * when visitId is not -1 and both preference rows match. InitialQty = stored outlet setup +
     * stored visit (remove - setup). InstalledQty prefers the location quantity, then the visit
     * setup, then the outlet setup, and the outlet setup counts only without visit accounting.
     * isBLERecognized is 1 when this visit has a type-2 scan equal to the NFC code, 0 for codes
     * with the fixed prefix, and NULL otherwise. In the scan union, a working row hides a stored
     * row with the same code and visit.
     */
    private static final String SQL_MAIN_LIST_DATA_QUERY =
            "SELECT p.POS_ID POS_ID," +
                    "POS_Name POS_Name," +
                    "ifnull(ps.posStatus, '-1') POS_Status," +
                    "ifnull(POSBrand_Name,'') POSBrand_Name," +
                    "CAST(ifnull(op.SetupQty,0)+ifnull(opm.RemoveQty-opm.SetupQty,0) AS text) InitialQty," +
					"CAST(ifnull(ope.SetupQty,0) AS text) CurrentQty," +
					"CAST(coalesce(c.POSqty,opme.SetupQty, ope.SetupQty*(1-visitPosAccounting),0) AS text) InstalledQty," +
                    "CAST(ifnull(opme.RemoveQty,0) AS text) RemovedQty," +
                    "CAST(ifnull(opme.ConfirmedQty,0) AS text) ConfirmedQty," +
                    "CAST(ifnull(ope.OrderQty,0) AS text) OrderedQty," +
                    "ifnull(strftime('%d.%m.%Y',ifnull(c.Date,ope.LastSetupDate)),'') LastSetupDate," +
                    "ifnull(strftime('%d.%m.%Y',ope.LastOrderDate),'') LastOrderDate," +
					"IsInvent!=0 IsInvent," +
			        "IsConcurrent!=0 IsConcurrent," +
			        "isNew IsNew, " +
                    "ifnull(Invent_No,'') Invent_No, " +
                    "ifnull(Serial_No,'') Serial_No, " +
                    "ifnull(OlContractNo,'') OlContractNo, " +
                    "ifnull(strftime('%d.%m.%Y',StartDate),'') StartDate, " +
                    "ifnull(strftime('%d.%m.%Y',EndDate),'') EndDate, " +
                    "ifnull(opme.UnconfirmedReason_Id,-1) UnconfirmedReason_Id, " +
                    "ifnull(gl.UnconfirmedReasonValue,'') UnconfirmedReasonValue, " +
                    " c.WOrderNo WOrderNo, " +
                    "p.POSType_Name POSType_Name, " +
                    "strftime('%Y', p.YearProduction) YearProduction, " +
                    "p.TechnicalCondition TechnicalCondition, " +
                    "p.TechnicalConditionID TechnicalConditionID," +
                    "ifnull((SELECT 1 FROM (SELECT Scan_id, ScanCode, ScanCodeType, OLCard_id FROM tblOutletCardScanCode_E UNION ALL SELECT Scan_id, ScanCode, ScanCodeType, OLCard_id FROM tblOutletCardScanCode m WHERE NOT EXISTS " +
                    "( SELECT 1 FROM tblOutletCardScanCode_E e WHERE e.ScanCode = m.ScanCode AND e.OLCard_id = m.OLCard_id )) ss " +
                    "WHERE ss.OLCard_id=[visitId] AND ss.ScanCodeType= 2 AND ss.ScanCode=p.NFC_Code ),(SELECT 0 WHERE p.NFC_Code LIKE '2edb7643-3b2d-488a-90d9-fc9a1f67ef6b%')) isBLERecognized, " +
                    "p.ScanCode IS NOT NULL AND p.ScanCode!='0' AND p.ScanCode!='' isQRAvailable, " +
                    "ifnull((SELECT ScanCode FROM (SELECT Scan_id, ScanCode, ScanCodeType, OLCard_id FROM tblOutletCardScanCode_E UNION ALL SELECT Scan_id, ScanCode, ScanCodeType, OLCard_id FROM tblOutletCardScanCode m WHERE NOT EXISTS " +
                    "( SELECT 1 FROM tblOutletCardScanCode_E e WHERE e.ScanCode = m.ScanCode AND e.OLCard_id = m.OLCard_id )) ss " +
                    "WHERE ss.OLCard_id=[visitId] AND ss.ScanCodeType=0 AND ss.ScanCode=p.ScanCode ),0) <> 0 isQRRecognized " +
                    "FROM " +
                    "(SELECT tgl.LValue TechnicalCondition, tgl.LKey TechnicalConditionID, e.YearProduction, t.POSType_Name, POS_ID, POS_Name, POSBrand_Name, e.POSType_Id, g.POSGroup_Id, g.POSCategory_Id, e.POSBrand_Id," +
                            "e.IsInvent, e.IsConcurrent, e.Serial_No, e.Invent_No, e.ScanCode ScanCode, g.POSGroup_Id!=0 AND NOT e.IsConcurrent isNew, NFC_Code " +
                    "FROM vwPOS e, tblPOSTypes t, tblPOSGroups g " +
                    "LEFT JOIN tblPOSBrands b ON e.POSBrand_Id=b.POSBrand_Id " +
                    "LEFT JOIN tblGlobalLookup tgl ON tgl.TableName = 'pos.tblPOS' AND tgl.FieldName = 'TechnicalCondition' AND tgl.LKey = e.TechnicalCondition " +
                    "WHERE e.POSType_Id=t.POSType_Id AND t.POSGroup_Id=g.POSGroup_Id) p, " +
                    "(SELECT (SELECT count(*)=2 FROM tblPreferences WHERE [visitId]!=-1 AND ((pref_id=111 AND prefValue=2) OR (pref_id=85 AND prefValue=1))) visitPosAccounting," +
                    "(SELECT CAST(prefValue AS int) FROM tblPreferences WHERE pref_id=111) posMode," +
                    "julianday('now','localtime','start of day')+ifnull((SELECT CAST(prefValue AS int) FROM tblPreferences WHERE pref_id=112),7) warningDate) x " +
                    "LEFT JOIN tblOutletPOS op ON op.Ol_id=[outletId] AND op.Pos_id=p.Pos_id " +
                    "LEFT JOIN tblOutletPOS_E ope ON ope.Ol_id=[outletId] AND ope.Pos_id=p.Pos_id " +
                    "LEFT JOIN tblOutletPOSM opm ON visitPosAccounting AND opm.OlCard_id=[visitId] AND opm.Pos_id=p.Pos_id " +
                    "LEFT JOIN tblOutletPOSM_E opme ON visitPosAccounting AND opme.OlCard_id=[visitId] AND opme.Pos_id=p.Pos_id " +
                    //Договора на оборудование для торговой точки
                    "LEFT JOIN (SELECT OlContractNo, StartDate, EndDate " +
                    "FROM tblPOSOutletContracts " +
                    "WHERE Ol_id=[outletId] AND julianday('now','localtime','start of day') BETWEEN StartDate AND EndDate " +
                    "ORDER BY ContractType LIMIT 1) poc ON 0=0 " +
                    " AND p.POSGroup_Id != 0 AND IsConcurrent = 0 " +
            "LEFT JOIN tblPOSLocation c ON c.Pos_id = p.Pos_id AND c.Ol_id = [outletId] "+

            //Статус ремонта по оборудованию
            "LEFT JOIN (" +
            "SELECT " +
                    " POS_Id posId," +
                    " Status posStatus, " +
                    "MIN(CASE Status " +
                    "WHEN " + DbPosEquipment.STATUS_REPAIR_WORKS_HAVE_BEEN_PERFORMED + " THEN 1 " +
                    "WHEN " + DbPosEquipment.STATUS_CONFIRMED_FOR_REPAIR_RO + " THEN 3 " +
                    "WHEN " + DbPosEquipment.STATUS_NOT_CONFIRMED_M1 + " THEN 3 " +
                    "ELSE 2 " +
                    "END) orderstatus " +
            "FROM " +
                    "vwPOSRepairs " +
            "GROUP BY posId) ps " +
            "ON p.POS_ID = ps. posId " +
            "LEFT JOIN (SELECT LKey, LValue UnconfirmedReasonValue " +
            "FROM tblGlobalLookup " +
            "WHERE TableName LIKE 'tblOutletPosM' AND FieldName LIKE 'UnconfirmedReason_Id') gl ON gl.LKey=opme.UnconfirmedReason_Id " +
            "[uplPriorityQuery] " +
            "WHERE (IsConcurrent OR (posMode IN(0,2) AND POSGroup_Id=0) OR (posMode IN(0,1) AND POSGroup_Id!=0 AND c.Pos_id IS NOT NULL)) [selection] [search]" +
            "ORDER BY [sortUplPriority] POSType_ID, p.Pos_Id";

    /**
     * Returns one row with one flag column, 1 only when preference 345 is non-zero, preference 111
     * is 2, preference 85 is non-zero, and some item with an NFC code has a working outlet setup
     * quantity above zero but no confirmed quantity. The visit-row join matches on POS_Id alone,
     * so a working visit row for that item from any visit counts.
     */
    private static final String SQL_HAS_UNCONFIRMED_POS =
            "SELECT ((SELECT CAST(PrefValue AS INT) FROM tblPreferences WHERE Pref_Id=345)<>0 " +
            "AND (SELECT CAST(PrefValue AS INT) FROM tblPreferences WHERE Pref_Id=111)=2 " + //визиты с аккаунтингом
            "AND (SELECT CAST(PrefValue AS INT) FROM tblPreferences WHERE Pref_Id=85)<>0 " +
            "AND EXISTS (SELECT 1 FROM vwPOS p " +
            "INNER JOIN tblOutletPOS_E ope ON p.POS_Id=ope.POS_Id LEFT JOIN tblOutletPOSM_E opme ON ope.POS_Id=opme.POS_Id " +
            "WHERE p.NFC_Code IS NOT NULL AND ope.SetupQty>0 AND opme.ConfirmedQty IS NULL) ) HasUnconfirmedPos";

    /**
     * Writes one working visit row for a single item, found by POS_Id or, when [posId] is -1, by
     * its NFC code. Each quantity is cast to int and clamped to 0..99999, so 150000 becomes 99999
     * and -3 becomes 0. When the item is found by NFC code, the installed quantity is kept only if
     * its stored starting quantity (outlet setup plus visit remove minus setup) is zero; with
     * stored setup 1 and no visit row, an installed 1 is written as 0. The WHERE skips making a
     * new row when all four values are zero and no working row exists.
     */
    private static final String SQL_SET_ITEM_VISIT_DATA_QUERY =
          "REPLACE INTO tblOutletPOSM_E (OLCard_Id, POS_Id, SetupQty, RemoveQty, OrderQty, ConfirmedQty, Comment, UnconfirmedReason_Id, Edit) " +
          "SELECT [visitId], p.POS_Id, installedQty*([posId]<>-1 OR ifnull(op.SetupQty,0)+ifnull(pm.RemoveQty-pm.SetupQty,0)=0), removedQty, orderedQty, confQty, ' ', unconfReasonId, 1 " +
          "FROM (SELECT min(max(cast([installedQty] as int),0),99999) installedQty," +
                       "min(max(cast([removedQty] as int),0),99999) removedQty," +
                       "min(max(cast([orderedQty] as int),0),99999) orderedQty," +
                       "min(max(cast([confirmedQty] as int),0),99999) confQty," +
                       "[unconfirmedReasonId] unconfReasonId) i " +
          "INNER JOIN vwPos p ON ([posId]!=-1 AND p.POS_Id=[posId]) OR ([posId]=-1 AND p.NFC_Code='[NfcCode]') " +
          "LEFT JOIN tblOutletPOS op ON op.OL_Id=[outletId] AND op.POS_Id=p.POS_Id LEFT JOIN tblOutletPOSM pm ON pm.OLCard_Id=[visitId] AND pm.POS_Id=p.POS_Id " +
          "LEFT JOIN tblOutletPOSM_E pme ON pme.OLCard_Id=[visitId] AND pme.POS_Id=p.POS_Id " +
          "WHERE pme.SetupQty IS NOT NULL OR installedQty+removedQty+orderedQty+confQty";

    /**
     * Writes the working outlet row for one item. The new setup quantity is installedQty plus,
     * only when visit accounting is on and the item has no NFC code, the stored starting quantity
     * minus removedQty. Example: stored setup 3, stored visit remove 1 and setup 0, installed 2,
     * removed 1, accounting on: 2+(3-1+1)=5; with accounting off the result is just 2. Each date
     * becomes today only when its quantity differs from the stored outlet value, otherwise the
     * stored date is kept. Status 2 and SyncStatus 1 are written on every row.
     */
    private static final String SQL_SET_ITEM_OUTLET_DATA_QUERY =
          "REPLACE INTO tblOutletPOS_E (OL_Id, POS_Id, Dlm, Status, SyncStatus, SetupQty, OrderQty, LastSetupDate, LastOrderDate) " +
          "SELECT [outletId], p.POS_Id, now, 2, 1, " +
					"i.installedQty+(ifnull(o.SetupQty,0)-i.removedQty+ifnull(v.RemoveQty-v.SetupQty,0))*[visitPosAccounting]*(nullif(NFC_Code, '') IS NULL),i.orderedQty," +
		      "CASE WHEN (i.installedQty+(ifnull(o.SetupQty,0)-i.removedQty+ifnull(v.RemoveQty-v.SetupQty,0))*[visitPosAccounting]*(nullif(NFC_Code,'') IS NULL)) != ifnull(o.SetupQty,0) " +
              "THEN today ELSE o.LastSetupDate END," +
              "CASE WHEN i.orderedQty != ifnull(o.OrderQty,0) THEN today ELSE o.LastOrderDate END " +
          "FROM (SELECT julianday('now','localtime') now,julianday('now','localtime','start of day') today,min(max(cast([installedQty] as int),0),99999) installedQty,min(max(cast([removedQty] as int),0),99999) removedQty,min(max(cast([orderedQty] as int),0),99999) orderedQty) i " +
                "INNER JOIN vwPos p ON ([posId]!=-1 AND p.POS_Id=[posId]) OR ([posId]=-1 AND p.NFC_Code='[NfcCode]') " +
                "LEFT JOIN tblOutletPOS o ON o.OL_Id=[outletId] AND o.POS_Id=p.POS_Id " +
                "LEFT JOIN tblOutletPOSM v ON v.OLCard_Id=[visitId] AND v.POS_Id=p.POS_Id";

    /**
     * Lists the reasons that can be picked for an unconfirmed item, ordered by key; it serves both
     * as a cursor source and as the existence check in isUnconfirmedReasonExists.
     */
    public static final String s_UNCONFIRMED_RESOUN_ID = "SELECT LKey ReasonId, LValue ReasonValue "+
        "FROM tblGlobalLookup "+
        "WHERE TableName LIKE 'tblOutletPosM' AND FieldName LIKE 'UnconfirmedReason_Id' " +
        "ORDER BY LKey";

    /**
     * Copies every equipment record whose scan code appears among the working scan codes into the
     * working equipment table, with LastDateOfConfirmation set to the current local time and
     * SyncStatus set to 1. Because it uses REPLACE, running it again only refreshes that date.
     */
    private static final String SQL_UPDATE_LAST_DATE_OF_CONFIRMATION =
        "REPLACE INTO tblPOS_E (POS_Id, ScanCode, LastDateOfConfirmation, POStype_Id, POS_Name, POSBrand_Id, IsInvent, " +
                                "Serial_No, YearProduction, IsConcurrent, TechnicalCondition, ReservationDate, Project, " +
                                "Comment, NFC_Code, Status, SyncStatus, SyncSessNo) " +

        "SELECT POS_Id, ScanCode, julianday('now', 'localtime'), POStype_Id, POS_Name, POSBrand_Id, IsInvent, " +
                "Serial_No, YearProduction, IsConcurrent, TechnicalCondition, ReservationDate, Project, " +
                "Comment, NFC_Code, Status, 1, SyncSessNo " +
        "FROM vwPOS " +
        "WHERE POS_Id IN ( " +
                    "SELECT POS_Id " +
                    "FROM vwPOS " +
                    "JOIN tblOutletCardScanCode_E " +
                    "ON vwPOS.ScanCode = tblOutletCardScanCode_E.ScanCode " +

        ")";

    /**
     * Fills the working tables for one outlet and visit in this order: outlet equipment, visit
     * equipment, repairs of equipment located at the outlet, then breakage links of those repairs.
     * The last statement reads tblPOSRepairs_E, so it must run after the repair copy. INSERT OR
     * IGNORE keeps a working row that already exists, so a second init does not overwrite edits
     * made since the first.
     */
    private static final String[] SQL_INIT_WORKING_SET_QUERIES = new String[]
            {
                    //Для оборудования
                    "INSERT OR IGNORE INTO tblOutletPOS_E (OL_Id, POS_Id, Dlm, Status, SetupQty, LastSetupDate, OrderQty, LastOrderDate, SyncStatus) " +
                    "SELECT OL_Id, POS_Id, Dlm, Status, SetupQty, LastSetupDate, OrderQty, LastOrderDate, SyncStatus " +
                    "FROM tblOutletPOS WHERE OL_Id=[outletId]",
                    //Оборудование в визите: установлено/демонтировано/заказано
                    "INSERT OR IGNORE INTO tblOutletPOSM_E (OLCard_Id, POS_Id, SetupQty, RemoveQty, OrderQty, ConfirmedQty, Comment, UnconfirmedReason_Id, Edit) " +
                    "SELECT OLCard_Id, POS_Id, SetupQty, RemoveQty, OrderQty, ConfirmedQty, Comment, UnconfirmedReason_Id, Edit " +
                    "FROM tblOutletPOSM WHERE OLCard_Id=[visitId]",
                    //Для ремонтов
                    "INSERT OR IGNORE INTO tblPOSRepairs_E (POSRepairs_Id, POSRepairsDate, OL_Id, POS_Id, DateRepairEnd, Comment, Status, Dlm, IsRepeated, SyncStatus, ModelCorrection, SerialNumberCorrection, ReleaseDateCorrection, SPComment, RepairStatus) " +
                    "SELECT r.POSRepairs_Id, r.POSRepairsDate, r.OL_Id, r.POS_Id, r.DateRepairEnd, r.Comment, r.Status, r.Dlm, r.IsRepeated,r.SyncStatus, r.ModelCorrection, r.SerialNumberCorrection, r.ReleaseDateCorrection, r.SPComment, r.RepairStatus " +
                    "FROM tblPOSRepairs r, tblPOSLocation l " +
                    "WHERE r.Pos_id=l.Pos_id AND l.OL_Id=[outletId]",
                    //Работы по ремонтам
                    "INSERT OR IGNORE INTO tblPOSRepairsBreakagesLinks_E (POSRepairs_Id, POSBreakage_Id, Status, Dlm) " +
                    "SELECT l.POSRepairs_Id, l.POSBreakage_Id, l.Status, l.Dlm " +
                    "FROM tblPOSRepairs_E r, tblPOSRepairsBreakagesLinks l " +
                    "WHERE r.POSRepairs_Id=l.POSRepairs_Id"
            };

    /**
     * Matches the '-1' that the list query puts into POS_Status when an item has no repair row.
     */
    public static final int STATUS_DEFAULT = -1;

    //Статусы ремонтов из vwPOSRepairs
    public static final int STATUS_REPAIR_WORKS_HAVE_BEEN_PERFORMED = 4; //ремонтные работы выполнены успешно
    public static final int STATUS_CONFIRMED_FOR_REPAIR_RO = 5; //Согласовано для ремонта в РО
    /**
     * In the list query's orderstatus column, status 4 ranks 1, statuses 5 and 15 rank 3, and any
     * other status ranks 2.
     */
    public static final int STATUS_NOT_CONFIRMED_M1 = 15;

    /**
     * Empties all five working tables, breakage links before repairs; cancelEditSession runs them
     * as one block and getQueriesForCancel returns them as text.
     */
    private static final String[] SQL_DELETE_WORKING_SET_QUERIES = new String[]
            {
                    "DELETE FROM tblPOSRepairsBreakagesLinks_E",
                    "DELETE FROM tblPOSRepairs_E",
                    "DELETE FROM tblOutletPOSM_E",
                    "DELETE FROM tblOutletPOS_E",
                    "DELETE FROM tblPOS_E"
            };

    /**
     * Save sequence whose order matters. Stored breakage links are deleted before stored repairs
     * because their EXISTS test reads tblPOSRepairs. Stored repairs of the outlet and stored rows
     * of the visit are removed before their working copies are added back with plain INSERT, so
     * old rows cannot clash. Outlet equipment uses REPLACE instead and keeps only rows with a
     * non-zero setup or order quantity or a stored counterpart, marked not synced. Visit rows are
     * saved only when some quantity is non-zero, with Edit reset to 0. Equipment records follow,
     * then every working table is emptied.
     */
    private static final String[] SQL_SAVE_WORKING_SET_QUERIES = new String[]
            {
                    "DELETE FROM tblPOSRepairsBreakagesLinks WHERE EXISTS(SELECT 1 FROM tblPOSRepairs r, tblPOSLocation l WHERE r.Pos_id=l.Pos_id AND r.POSRepairs_Id=tblPOSRepairsBreakagesLinks.POSRepairs_Id AND l.OL_Id=[outletId])",
                    "DELETE FROM tblPOSRepairs WHERE EXISTS(SELECT 1 FROM tblPOSLocation l WHERE l.OL_Id=[outletId] AND tblPOSRepairs.Pos_id=l.Pos_id)",
                    "DELETE FROM tblOutletPOSM WHERE OLCard_Id=[visitId]",
                    "REPLACE INTO tblOutletPOS (OL_Id, POS_Id, Dlm, Status, SetupQty, LastSetupDate, OrderQty, LastOrderDate, SyncStatus) SELECT OL_Id, POS_Id, Dlm, Status, SetupQty, LastSetupDate, OrderQty, LastOrderDate, " + SyncStatusFlag.qrySetNotSynced("SyncStatus") + " FROM tblOutletPOS_E WHERE SetupQty+OrderQty OR EXISTS(SELECT 1 FROM tblOutletPOS WHERE OL_Id=tblOutletPOS_E.OL_Id AND POS_Id=tblOutletPOS_E.POS_Id)",
                    "INSERT INTO tblOutletPOSM (OLCard_Id, POS_Id, SetupQty, RemoveQty, OrderQty, ConfirmedQty, Comment, UnconfirmedReason_Id, Edit) SELECT OLCard_Id, POS_Id, SetupQty, RemoveQty, OrderQty, ConfirmedQty, Comment, UnconfirmedReason_Id, 0 FROM tblOutletPOSM_E WHERE SetupQty+RemoveQty+OrderQty+ConfirmedQty",
                    "INSERT INTO tblPOSRepairs (POSRepairs_Id, POSRepairsDate, OL_Id, POS_Id, DateRepairEnd, Comment, Status, Dlm, IsRepeated, SyncStatus, ModelCorrection, SerialNumberCorrection, ReleaseDateCorrection, SPComment, RepairStatus) SELECT POSRepairs_Id, POSRepairsDate, OL_Id, POS_Id, DateRepairEnd, Comment, Status, Dlm, IsRepeated, SyncStatus, ModelCorrection, SerialNumberCorrection, ReleaseDateCorrection, SPComment, RepairStatus FROM tblPOSRepairs_E",
                    "INSERT INTO tblPOSRepairsBreakagesLinks (POSRepairs_Id, POSBreakage_Id, Status, Dlm) SELECT POSRepairs_Id, POSBreakage_Id, Status, Dlm FROM tblPOSRepairsBreakagesLinks_E",
                    "REPLACE INTO tblPOS (POS_Id, ScanCode, LastDateOfConfirmation, POStype_Id, POS_Name, POSBrand_Id, IsInvent, " +
                            "Serial_No, YearProduction, IsConcurrent, TechnicalCondition, ReservationDate, Project, " +
                            "Comment, NFC_Code, Status, SyncStatus, SyncSessNo) " +
                            "SELECT POS_Id, ScanCode, LastDateOfConfirmation, POStype_Id, POS_Name, POSBrand_Id, IsInvent, " +
                            "Serial_No, YearProduction, IsConcurrent, TechnicalCondition, ReservationDate, Project, " +
                            "Comment, NFC_Code, Status, SyncStatus, SyncSessNo " +
                            "FROM tblPOS_E ",
                    "DELETE FROM tblPOSRepairsBreakagesLinks_E",
                    "DELETE FROM tblPOSRepairs_E",
                    "DELETE FROM tblOutletPOSM_E",
                    "DELETE FROM tblOutletPOS_E",
                    "DELETE FROM tblPOS_E"
            };

    /**
     * Wraps the list command in a CursorOrder; the command already holds its SQL at this point,
     * since its constructor calls update.
     */
    public static CursorOrder getPosData(long outletId, long visitId, PosFilterStateHolder filterHolder) {
        return new CursorOrder(new DbPosDataCmd(outletId, visitId, filterHolder));
    }

    /**
     * Rebuilds the SQL of an existing list cursor for new outlet, visit or filter values and then
     * requeries it. A cursor whose command is not a DbPosDataCmd is left untouched.
     */
    public static void updatePosData(CursorOrder postData, long outletId, long visitId, PosFilterStateHolder filterHolder) {
        if (postData.getCmdProvider() instanceof DbPosDataCmd) {
            ((DbPosDataCmd) postData.getCmdProvider()).update(outletId, visitId, filterHolder);
            DbBase.requery(postData);
        }
    }

    /**
     * Builds a throwaway list command only to have DbBase check its SQL, so filter and search text
     * can be tested before use. Building it still writes the selection into filterHolder and runs
     * the confirmation-date update, as update does on each call.
     */
    public static boolean validatePosDataQuery(long outletId, long visitId, PosFilterStateHolder filterHolder) {
        return DbBase.validateSQL(new DbPosDataCmd(outletId, visitId, filterHolder).getSqlCommand());
    }

    /**
     * Runs each copy statement on its own with the ids pasted in as text; the same outlet and
     * visit ids must later reach saveEditSession, whose deletes target the stored rows of that
     * outlet and visit.
     */
    public static void initEditSession(long outletId, long visitId) 
    {
		for (String sql : SQL_INIT_WORKING_SET_QUERIES) {
			String preparedSql = sql.replace("[outletId]",
					Long.toString(outletId)).replace("[visitId]",
					Long.toString(visitId));
			DbBase.execute(new SqlCommand(preparedSql,
					new String[]{"tblOutletPOS_E",
							"tblOutletPosM_E",
                            "tblPOSRepairs_E"}));
		}
    }

    /**
     * Drops all edits: the five working tables are emptied in one block, then each relocation
     * request type cancels its own pending changes.
     */
    public static void cancelEditSession() {
		DbBase.executeBlock(new SqlCommand(SQL_DELETE_WORKING_SET_QUERIES,
				new String[]{"tblOutletPOS_E",
						"tblOutletPosM_E",
						"tblPOSRepairs_E",
						"tblPOSRepairsBreakagesLinks_E",
                        "tblPOS_E"}));

        DbPosRequestForInstall.cancel();
        DbPosRequestForMovement.cancel();
        DbPosRequestForDeinstall.cancel();
    }

    /**
     * Turns the filter state into SQL conditions that each start with AND, so they can follow the
     * fixed WHERE of the list query. The brand condition is independent; of type, group and
     * category only the most specific one not equal to -1 is used, so type 7 with group 3 gives
     * just ' AND PosType_id=7'. Custom and favorites texts are appended as given.
     */
    private static String makeFilterExpression(PosFilterStateHolder posFilterState) {
        StringBuilder selections = new StringBuilder();
        if (posFilterState.getBrandId() != -1)
            selections.append(" AND PosBrand_id=" + posFilterState.getBrandId());
        if (posFilterState.getTypeId() != -1L)
            selections.append(" AND PosType_id=" + posFilterState.getTypeId());
        else if (posFilterState.getGroupId() != -1L)
            selections.append(" AND PosGroup_id=" + posFilterState.getGroupId());
        else if (posFilterState.getCategoryId() != -1L)
            selections.append(" AND PosCategory_id=" + posFilterState.getCategoryId());
        // Hiding uninstalled items tests the location quantity first, then the working outlet
        // quantity; it is skipped in NFC mode, which adds its own quantity test at the end.
        if (posFilterState.isHideNotInstalled() && !posFilterState.getPosTypeFilterOn()){
			selections.append(" AND coalesce(c.POSqty,ope.SetupQty,0)>0 ");
		}
		// Keeps only items that have a working repair whose status is neither 0 nor 5.
		if (posFilterState.isHideNonRepairing())
        {
            selections.append(" AND EXISTS(SELECT 1 FROM tblPOSRepairs_E WHERE Pos_id=p.Pos_id AND Status NOT IN (0,5))");
        }
        // Any other inventory mode adds no condition; eNotInventory is the last case, so no break
        // is needed after it.
        switch (posFilterState.getInventoryMode())
        {
            case eInventory:
                // IsNew is true only for items in a non-zero group that are not concurrent, so
                // this mode shows inventory items of that kind alone.
                selections.append(" AND IsInvent AND IsNew");
                break;
            case eNotInventory:
                selections.append(" AND NOT IsInvent");
        }

        // Add UPL filter condition
        String uplFilterItems = posFilterState.getSelectedUplIds();
        // A null id list means no UPL filter at all.
        if (uplFilterItems != null) {
            selections.append(SQL_UPL_FILTER_CONDITION.replace("[uplFilterItems]", uplFilterItems));
        }

        String customFilter = posFilterState.getCustomFilter();
        if (customFilter != null) {
            selections.append(' ').append(customFilter);
        }
        String favoritesFilter = posFilterState.getFavoritesFilter();
        if (favoritesFilter != null) {
            selections.append(' ').append(favoritesFilter);
        }
		// Always appended last. In NFC mode only items with an NFC code whose stored starting
		// quantity or working confirmed quantity is above zero are shown. Otherwise only items
		// without an NFC code, or whose code starts with the fixed prefix, are shown, so an item
		// carrying that prefix can appear in both modes.
		selections.append(posFilterState.getPosTypeFilterOn()
                ? " AND nullif(NFC_Code,'') IS NOT NULL AND ((ifnull(op.SetupQty,0)+ifnull(opm.RemoveQty-opm.SetupQty,0))>0 OR ifnull(opme.ConfirmedQty,0)>0)"
                : " AND (nullif(NFC_Code,'') ISNULL OR NFC_Code LIKE '2edb7643-3b2d-488a-90d9-fc9a1f67ef6b%')");
        return selections.toString();
    }

    /**
     * Command behind the list cursor; update fills the inherited mSqlCmd and mSqlFilterExpression
     * fields.
     */
    private static class DbPosDataCmd extends FilterSqlCommand {
        public DbPosDataCmd(long outletId, long visitId, PosFilterStateHolder filterHolder) {
            update(outletId, visitId, filterHolder);
        }

        /**
         * Rebuilds the whole list SQL. The selection is stored in filterHolder first and then read
         * back, so the holder carries the text of the latest build.
         */
        public void update(long outletId, long visitId, PosFilterStateHolder filterHolder) {
            filterHolder.setSelections(makeFilterExpression(filterHolder));

            // UPL sort by priority
            String sortUplPriority = "";
            String uplPriorityQuery = "";
            // With priority sorting on, the priority join is inserted and ORDER BY begins with the
            // item's UPL priority; items outside every set get 255 and so follow ranked ones.
            if (Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get()) {
                sortUplPriority = " ifnull(u.uplPriority, 255)," ;
                uplPriorityQuery = SQL_UPL_PRIORITY_QUERY;
            }
            //selection
            String mSelection = TextUtils.isEmpty(filterHolder.getSelections()) ? "" : filterHolder.getSelections();
            //search
            String search = Utils.genSearchStr(new String[]{"POS_Name", "Serial_No", "Invent_No"}, filterHolder.getSearchFilter());
            // InstalledQty is the alias of a computed column, so this condition relies on SQLite
            // resolving result aliases inside WHERE.
            if (filterHolder.isSetupFilterEnabled()) {
                mSelection += " AND InstalledQty != 0 ";
            }
            // Refreshes confirmation dates of scanned equipment on every rebuild, so the list read
            // afterwards shows the current date for freshly scanned items.
            DbPosEquipment.setLastDateOfConfirmation();
            mSqlFilterExpression = mSelection;
            // The priority join is pasted before [outletId] is replaced, because it contains its
            // own [outletId] placeholder. String.replace changes every occurrence, so the many
            // [outletId] and [visitId] markers are all filled. Selection text passes through
            // FilterHelper.setupGps first.
            mSqlCmd = SQL_MAIN_LIST_DATA_QUERY.
                    replace("[selection]", FilterHelper.setupGps(mSelection)).
                    replace("[sortUplPriority]", sortUplPriority).
                    replace("[uplPriorityQuery]", uplPriorityQuery).
						replace("[outletId]", Long
								.toString(outletId))
								.replace("[visitId]",
										Long.toString(visitId)).
                    replace("[search]", search);
        }
    }

    /**
     * Cursor source for the reason picker, built on the same reason query used by
     * isUnconfirmedReasonExists.
     */
    public static SqlCommand getUnconfirmedReasonSC() {
        return new SqlCommand(s_UNCONFIRMED_RESOUN_ID);
    }

    /**
     * True only when the reason query returns at least one row; a null cursor counts as no
     * reasons.
     */
    public static boolean isUnconfirmedReasonExists() {
        boolean isExists = false;
        Cursor cursor = DbBase.open(s_UNCONFIRMED_RESOUN_ID);
        if(cursor != null)
        {
            isExists = (cursor.getCount() != 0);
            cursor.close();
        }
        return isExists;
    }

    /**
     * Stores the values entered for one item. Visit accounting holds only for a real visit (not
     * -1) with classification type 2 and apply-changes on; then the working visit row is written
     * first, and the working outlet row is written in every case. posId -1 means the item is found
     * by NFC code instead.
     */
    public static void setItemData(long outletId, long visitId, int posId, String NfcCode, String installedQty, String removedQty, String orderedQty, String confirmedQty, String unconfirmedReasonId) {
        boolean visitPosAccounting = (visitId!=-1 && Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get()==2 && Preferences.getObj().B_APPLY_POS_CHANGES.get());
        String qry, strVisitId = Long.toString(visitId), strOutletId = Long.toString(outletId), strPosid = Integer.toString(posId);
        String strInstalledQty = installedQty==null ? "" : toSqlValue(installedQty),
                strRemovedQty = removedQty==null ? "" : toSqlValue(removedQty),
                strOrderedQty = orderedQty==null ? "" : toSqlValue(orderedQty),
                strConfirmedQty = confirmedQty==null ? "" : toSqlValue(confirmedQty);
        // the code is placed inside a quoted SQL literal
        String strNfcCode = NfcCode==null ? "" : NfcCode.replace("'", "''");
        // Only with visit accounting is a working visit row written; the outlet query below reads
        // the stored visit table, not this working one.
        if(visitPosAccounting) {
            qry = SQL_SET_ITEM_VISIT_DATA_QUERY.replace("[visitId]", strVisitId).
                    replace("[outletId]", strOutletId).
                    replace("[posId]", strPosid).
                    replace("[installedQty]", strInstalledQty).
                    replace("[removedQty]", strRemovedQty).
                    replace("[orderedQty]", strOrderedQty).
                    replace("[confirmedQty]", strConfirmedQty).
                    replace("[NfcCode]", strNfcCode).
                    replace("[unconfirmedReasonId]", (unconfirmedReasonId == null) ? "null" : toSqlValue(unconfirmedReasonId));
            DbBase.execute(new SqlCommand(qry, new String[]{"tblOutletPosM_E"}));
        }

        // Runs in both modes; the accounting flag is passed as 1 or 0 so the SQL can multiply the
        // carried-over stock by it and drop it when off.
        qry = SQL_SET_ITEM_OUTLET_DATA_QUERY.replace("[visitId]", strVisitId).
                replace("[outletId]", strOutletId).
                replace("[posId]", strPosid).
                replace("[installedQty]", strInstalledQty).
                replace("[removedQty]", strRemovedQty).
                replace("[orderedQty]", strOrderedQty).
                replace("[visitPosAccounting]", visitPosAccounting ? "1" : "0").
                replace("[NfcCode]", strNfcCode);
        DbBase.execute(new SqlCommand(qry, new String[]{"tblOutletPOS_E"}));
    }

    /**
     * Turns entered text into an SQL value: a whole number after trimming is emitted as that
     * number, so ' 007 ' gives 7, and anything else becomes a quoted literal with single quotes
     * doubled, which the query's cast then converts.
     */
    private static String toSqlValue(String value) {
        try {
            return Long.toString(Long.parseLong(value.trim()));
        } catch (NumberFormatException e) {
            return "'" + value.replace("'", "''") + "'";
        }
    }

    /**
     * Runs the save sequence statement by statement with the outlet and visit ids pasted in, then
     * saves each relocation request type in install, movement, deinstall order.
     */
    public static void saveEditSession(long outletId, long visitId)
    {
		String strOutletId = Long.toString(outletId), strVisitId = Long
				.toString(visitId);
        for (String saveQuery : SQL_SAVE_WORKING_SET_QUERIES) {
            String preparedSql = saveQuery.replace("[outletId]", strOutletId).
                    replace("[visitId]", strVisitId);
            DbBase.execute(new SqlCommand(preparedSql, new String[]{"tblOutletPOS",
                    "tblOutletPosM",
                    "tblPOSRepairs",
                    "tblPOSRepairsBreakagesLinks",
                    "tblOutletPOS_E",
                    "tblOutletPosM_E",
                    "tblPOSRepairs_E",
                    "tblPOSRepairsBreakagesLinks_E"
            }));
        }

        DbPosRequestForInstall.save();
        DbPosRequestForMovement.save();
        DbPosRequestForDeinstall.save();
    }

    /**
     * Reads the single flag row; a null cursor or a missing row gives false.
     */
    public static boolean hasUnconfirmedPos() {
        Object hasUnconfirmedPos = null;
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(SQL_HAS_UNCONFIRMED_POS)));
        if(cursor != null && cursor.moveToFirst())
            hasUnconfirmedPos = cursor.getInt(0);
        return hasUnconfirmedPos != null && ((int)hasUnconfirmedPos != 0);
    }


    /**
     * True when the questionnaire response table holds at least one row.
     */
    public static boolean hasUnsavedData() {
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand("SELECT 1 FROM tmpQuestionnaireResponse LIMIT 1")));
        return cursor.getCount() > 0;
    }

    /**
     * Brand choices in the id, string id and value shape used by filter lists; the row with id -1
     * comes first because POSBrand_Id!=-1 is 0 for it, and the rest follow by localized name.
     */
    private static final String POS_BRANDS_CURSOR_SQL = "SELECT POSBrand_Id FilterIntId, ''FilterStringId,"
            + " POSBrand_Name FilterValue" + " FROM tblPOSBrands" + " WHERE HasEquipment"
            + " ORDER BY POSBrand_Id!=-1, POSBrand_Name COLLATE LOCALIZED";

    public static CursorOrder getPosBrandsCursorOrder() {
        return new CursorOrder(new SqlCommand(POS_BRANDS_CURSOR_SQL));
    }

    /**
     * Two fixed inventory filter rows, built once when the class loads, with labels read through
     * the application context, so that context must exist before the class is first used.
     */
    private static final String POS_TYPE_CURSOR_SQL = "SELECT " +
            EPOSFilterValue.eInventory.getId() + " FilterIntId, ''FilterStringId," +
            " '" + SalesWorksApplication.getContext().getResources().getString(EPOSFilterValue.eInventory.getTextId()) + "' FilterValue" +
            " UNION" + " SELECT " + EPOSFilterValue.eNotInventory.getId() + " FilterIntId, ''FilterStringId," +
            " '" + SalesWorksApplication.getContext().getResources().getString(EPOSFilterValue.eNotInventory.getTextId()) + "' FilterValue" +
            " ORDER BY FilterIntId";

    public static CursorOrder getPosTypeCursorOrder() {
        return new CursorOrder(new SqlCommand(POS_TYPE_CURSOR_SQL));

    }

    /**
     * Collects the save work as SQL text. The outlet id comes from the outlet card being edited
     * and stays 0 when none is found. Then come the save sequence, the relocation save queries in
     * install, movement, deinstall order, SAVE_QUERIES and finally CANCEL_QUERIES.
     */
    public static List<String> getQueriesForSave(long olCardId) {
        long outletId = 0;
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand("SELECT OL_Id FROM tblOutletCardH"
                + " WHERE OLCard_Id = " + olCardId + " AND Edit = 1")));
        if (cursor != null && cursor.moveToFirst()) {
            outletId = cursor.getLong(0);
            cursor.close();
        }
        List<String> result = new ArrayList<>();
        for (String sql : SQL_SAVE_WORKING_SET_QUERIES) {
            result.add(sql.replace("[outletId]", String.valueOf(outletId))
                    .replace("[visitId]", String.valueOf(olCardId))
            );
        }
        String[] sql;
        sql = DbPosRequestForInstall.getSaveQueries();
        for (int i = 0; i < sql.length; i++) {
            result.add(sql[i]);
        }
        sql = DbPosRequestForMovement.getSaveQueries();
        for (int i = 0; i < sql.length; i++) {
            result.add(sql[i]);
        }
        sql = DbPosRequestForDeinstall.getSaveQueries();
        for (int i = 0; i < sql.length; i++) {
            result.add(sql[i]);
        }
        result.addAll(Arrays.asList(SAVE_QUERIES));
        result.addAll(Arrays.asList(CANCEL_QUERIES));
        return result;
    }

    /**
     * Cancel work as SQL text: the working tables are emptied, each relocation cancel statement is
     * added, then working POS scan codes and equipment records are cleared.
     */
    public static List<String> getQueriesForCancel(){
        List<String> result = new ArrayList<>();
        result.addAll(Arrays.asList(SQL_DELETE_WORKING_SET_QUERIES));
        result.add(DbPosRequestForInstall.getCancelQuery());
        result.add(DbPosRequestForMovement.getCancelQuery());
        result.add(DbPosRequestForDeinstall.getCancelQuery());
        result.addAll(Arrays.asList(CANCEL_QUERIES));
        return result;
    }

    /**
     * Also runs on every list rebuild from DbPosDataCmd.update.
     */
    public static void setLastDateOfConfirmation() {
        DbBase.execute(new SqlCommand(SQL_UPDATE_LAST_DATE_OF_CONFIRMATION));
    }
}
