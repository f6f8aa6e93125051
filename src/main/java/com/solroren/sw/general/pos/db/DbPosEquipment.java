/*
 * Builds and runs the SQLite statements behind editing POS equipment for an outlet visit or a
 * supervisor session. Edits live in working tables with an _E suffix. initEditSession copies
 * outlet equipment, repairs and visit rows into them, and setItemData and setSessionItemData write
 * per-item quantities there. saveEditSession, or the statement list from getQueriesForSave, moves
 * the copies into the main tables and clears them, while cancelEditSession or getQueriesForCancel
 * only drops them. DbPosDataCmd assembles the equipment list query from templates whose bracketed
 * placeholders are filled by plain string replacement, using the filter text from
 * makeFilterExpression; preferences read at call time pick the templates and column aliases, and
 * Notifier events follow writes so observers of those tables refresh.
 */
package com.solroren.sw.general.pos.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.pos.PosDao;
import com.solroren.dbProviders.mainDb.pos.PosEquipmentModel;
import com.solroren.dbProviders.mainDb.pos.PosEquipmentShortModel;
import com.solroren.dbProviders.mainDb.pos.PosRequestStatusModel;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.enums.EPOSFilterValue;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.pos.PosEquipmentAdapter;
import com.solroren.sw.general.pos.UnconfirmedReasonDialog;
import com.solroren.sw.general.pos.requests.db.DbPosRequestForDeinstall;
import com.solroren.sw.general.pos.requests.db.DbPosRequestForInstall;
import com.solroren.sw.general.pos.requests.db.DbPosRequestForMovement;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Database access for POS (Point of Sale) equipment.
 */
public class DbPosEquipment {

    /**
     * Statements that publish edits. The first copies scan codes from tblOutletCardScanCode_E for
     * activities whose name matches either the equipment report activity or the POS transaction
     * name; both names are concatenated in when the class loads. The second copies every tblPOS_E
     * row into tblPOS. Because both use REPLACE, a target row with the same key is overwritten,
     * not duplicated. getQueriesForSave appends both, while saveEditSession runs only the first.
     */
    public static final String[] SAVE_QUERIES = {
        //save QR codes
        "REPLACE INTO tblOutletCardScanCode(Scan_Id, OLCard_Id, SessionId, Activity_Id, ScanCodeType, ScanCode, Distance)"
                + " SELECT ss.Scan_Id Scan_Id, ss.OLCard_Id OLCard_Id, ss.SessionId SessionId, ss.Activity_Id Activity_Id,"
                + " ss.ScanCodeType ScanCodeType, ss.ScanCode ScanCode, ss.Distance Distance"
                + " FROM tblOutletCardScanCode_E ss LEFT JOIN tblPos tp ON ifnull(tp.NFC_Code,tp.ScanCode) = ss.ScanCode"
                + " LEFT JOIN tblPOSLocation tpl ON tp.POS_Id = tpl.POS_ID"
                + " WHERE Activity_Id IN (SELECT Activity_Id FROM tblActivities WHERE Name='" + EReportActivity.svm_POSEquipment.getEnvValue()
                + "' OR Name='" + eTransactions.ePOS.getName() + "') ",

        // save equipment settings
        "REPLACE INTO tblPOS (POS_Id, ScanCode, LastDateOfConfirmation, POSType_Id, POS_Name, POSBrand_Id, IsInvent, Serial_No, Invent_No, YearProduction, IsConcurrent, TechnicalCondition, ReservationDate, RecoveryDate, ManufacturerId, Project, Comment, NFC_Code, AllowMobileInstall, AllowMobileRemove, AllowMobileOrder, AllowMobileConfirmation, ActivityTypes, Status, SyncStatus, SyncSessNo)"
                + " SELECT POS_Id, ScanCode, LastDateOfConfirmation, POSType_Id, POS_Name, POSBrand_Id, IsInvent, Serial_No, Invent_No, YearProduction, IsConcurrent, TechnicalCondition, ReservationDate, RecoveryDate, ManufacturerId, Project, Comment, NFC_Code, AllowMobileInstall, AllowMobileRemove, AllowMobileOrder, AllowMobileConfirmation, ActivityTypes, Status, SyncStatus, SyncSessNo "
                + "FROM tblPOS_E "
    };

    /**
     * Query to update last date of scan code confirmation.
     */
    private final static String SQL_UPDATE_LAST_DATE_OF_CONFIRMATION =
        "REPLACE INTO tblPOS_E (POS_Id, ScanCode, LastDateOfConfirmation, POStype_Id, POS_Name, POSBrand_Id, "
        + "IsInvent, Serial_No, Invent_No, YearProduction, IsConcurrent, TechnicalCondition,"
        + " ReservationDate, RecoveryDate, ManufacturerId, Project, "
        + "Comment, NFC_Code, AllowMobileInstall, AllowMobileRemove, AllowMobileOrder, AllowMobileConfirmation, "
        + "ActivityTypes, Status, SyncStatus, SyncSessNo)"
        + " WITH RECURSIVE ScanCode (ScanCode) AS "
        + "( SELECT ScanCode FROM tblOutletCardScanCode_E )"
        + " SELECT p.POS_Id, p.ScanCode, julianday('now', 'localtime'), p.POStype_Id, p.POS_Name, p.POSBrand_Id, "
        + "p.IsInvent, p.Serial_No, p.Invent_No, p.YearProduction, p.IsConcurrent,p.TechnicalCondition, "
        + "p.ReservationDate, p.RecoveryDate, p.ManufacturerId, p.Project, "
        + "p.Comment, p.NFC_Code, p.AllowMobileInstall, p.AllowMobileRemove, p.AllowMobileOrder, p.AllowMobileConfirmation, "
        + "p.ActivityTypes, p.Status, 1, p.SyncSessNo FROM tblPOS_E p"
        + " INNER JOIN ScanCode scan ON scan.ScanCode = p.ScanCode"
        + " UNION ALL"
        + " SELECT m.POS_Id, m.ScanCode, julianday('now', 'localtime'), m.POStype_Id, m.POS_Name, m.POSBrand_Id, "
        + "m.IsInvent, m.Serial_No, m.Invent_No, m.YearProduction, m.IsConcurrent,m.TechnicalCondition, "
        + "m.ReservationDate, m.RecoveryDate, m.ManufacturerId,"
        + "m.Project, m.Comment, m.NFC_Code, m.AllowMobileInstall, m.AllowMobileRemove, m.AllowMobileOrder, "
        + "m.AllowMobileConfirmation, m.ActivityTypes, m.Status, 1, m.SyncSessNo FROM tblPOS m INNER JOIN ScanCode scan "
        + "ON  scan.ScanCode = m.ScanCode LEFT JOIN tblPOS_E e ON e.pos_id = m.pos_id WHERE e.pos_id IS NULL ";

    /**
     * Fills the working tables when an edit starts. Each [id] becomes "OL_Id=<outlet>", so in the
     * repairs statement "l.[id]" turns into a location filter on that outlet. A repair is copied
     * only when it has at least one breakage link. The three link and history statements join on
     * tblPOSRepairs_E, so they must run after the repairs copy or they find nothing. INSERT OR
     * IGNORE leaves rows already in a working table untouched, so running this again keeps earlier
     * edits.
     */
    public static final String[] SQL_INIT_WORKING_SET_QUERIES = {
        /* tblOutletPOS */
        "INSERT OR IGNORE INTO tblOutletPOS_E (OL_Id, POS_Id, Dlm, Status, SetupQty, LastSetupDate, OrderQty, LastOrderDate, SyncStatus) SELECT OL_Id, POS_Id, Dlm, Status, SetupQty, LastSetupDate, OrderQty, LastOrderDate, SyncStatus FROM tblOutletPOS WHERE [id]",
        /* tblPOSRepairs */
        "INSERT OR IGNORE INTO tblPOSRepairs_E (POSRepairs_Id, POSRepairsDate, OL_Id, POS_Id, DateRepairEnd, Comment, Status, Dlm, IsRepeated, IsGuarantee, SyncStatus, ModelCorrection, SerialNumberCorrection,ReleaseDateCorrection, SPComment, RepairStatus, POSW_ID, DateConfirm, IsFalseAlarm, NeedM2Approve, Cust_id, OrgStructureID, POSSC_ID, FBG1, FD4, FB1, IsDiagnostic, SynchronizedStatus, AdditionalComment) SELECT r.POSRepairs_Id, r.POSRepairsDate, r.OL_Id, r.POS_Id, r.DateRepairEnd, r.Comment, r.Status, r.Dlm, r.IsRepeated, r.IsGuarantee,"
                + "r.SyncStatus, r.ModelCorrection, r.SerialNumberCorrection, r.ReleaseDateCorrection, r.SPComment, r.RepairStatus, r.POSW_ID, r.DateConfirm, r.IsFalseAlarm, r.NeedM2Approve, r.Cust_id, r.OrgStructureID, r.POSSC_ID, r.FBG1, r.FD4, r.FB1, r.IsDiagnostic, "
                + "r.SynchronizedStatus, r.AdditionalComment"
                + " FROM tblPOSRepairs r, tblPOSLocation l WHERE r.Pos_id=l.Pos_id AND l.[id] AND EXISTS(SELECT 1 FROM tblPOSRepairsBreakagesLinks WHERE POSRepairs_Id=r.POSRepairs_Id)",
        /* tblPOSRepairsBreakagesLinks */
        "INSERT OR IGNORE INTO tblPOSRepairsBreakagesLinks_E (POSRepairs_Id, POSBreakage_Id, Status, Dlm) SELECT l.POSRepairs_Id, l.POSBreakage_Id, l.Status, l.Dlm FROM tblPOSRepairs_E r, tblPOSRepairsBreakagesLinks l WHERE r.POSRepairs_Id=l.POSRepairs_Id",
        /* tblPOSRepairsSparePartsLinks */
        "INSERT OR IGNORE INTO tblPOSRepairsSparePartsLinks_E (POSRepairs_Id,SparePart_Id,Quantity,Price,Current_,Voltage,Power,Status) SELECT l.POSRepairs_Id, l.SparePart_Id, l.Quantity, l.Price,Current_, l.Voltage, l.Power, l.Status FROM tblPOSRepairs_E r, tblPOSRepairsSparePartsLinks l WHERE r.POSRepairs_Id=l.POSRepairs_Id",
        /* tblPOSRepairsHistory */
        "INSERT OR IGNORE INTO tblPOSRepairsHistory_E (Id, POSRepairs_Id, Comment, Date, StatusPrevious, StatusCurrent, OrgstructureId, UserId, Name) SELECT l.Id, l.POSRepairs_Id, l.Comment, l.Date, l.StatusPrevious, l.StatusCurrent, l.OrgstructureId, l.UserId, l.Name FROM tblPOSRepairs_E r, tblPOSRepairsHistory l WHERE r.POSRepairs_Id=l.POSRepairs_Id",
    };

    /**
     * Empties every working table; the link and history tables are listed ahead of the repairs
     * table they point to, and tblOutletPOS_E ahead of tblPOS_E.
     */
    private static final String[] SQL_DELETE_WORKING_SET_QUERIES = {
        "DELETE FROM tblPOSRepairsHistory_E",
        "DELETE FROM tblPOSRepairsSparePartsLinks_E",
        "DELETE FROM tblPOSRepairsBreakagesLinks_E",
        "DELETE FROM tblPOSRepairs_E",
        "DELETE FROM tblOutletPOS_E",
        "DELETE FROM tblOutletPOSM_E",
        "DELETE FROM tblPOS_E",
    };

    /* tblSessionOutletPOSM */
    private static final String[] SQL_SAVE_SESSION_POS_EQUIPMENT = {
        "INSERT OR REPLACE INTO tblSessionOutletPOSM (SessionId, POS_Id, ConfirmedQTY, UnconfirmedReason_Id) SELECT SessionId, POS_Id, ConfirmedQTY, UnconfirmedReason_Id FROM tblSessionOutletPOSM_E",
        "DELETE FROM tblSessionOutletPOSM_E",
    };

    /**
     * Commits an edit into the main tables, then clears the copies. An outlet/equipment pair is
     * written only if SetupQty+OrderQty is nonzero or the pair already exists in tblOutletPOS. For
     * example, a new pair left at 0 and 0 is dropped, while an existing pair edited down to 0 and
     * 0 is written back with zeros. SyncStatus is rewritten through
     * SyncStatusFlag.qrySetNotSynced. For breakage links and history, the main rows of each edited
     * repair are deleted before the REPLACE, so links removed during the edit vanish. The cleanup
     * DELETEs must stay after every copy.
     */
    private static final String[] SQL_SAVE_WORKING_SET_QUERIES = {
        /* tblOutletPOS */
        "REPLACE INTO tblOutletPOS (OL_Id, POS_Id, Dlm, Status, SetupQty, LastSetupDate, OrderQty, LastOrderDate, SyncStatus) SELECT OL_Id, POS_Id, Dlm, Status, SetupQty, LastSetupDate, OrderQty, LastOrderDate, " + SyncStatusFlag.qrySetNotSynced("SyncStatus") + " FROM tblOutletPOS_E WHERE SetupQty+OrderQty OR EXISTS(SELECT 1 FROM tblOutletPOS WHERE OL_Id=tblOutletPOS_E.OL_Id AND POS_Id=tblOutletPOS_E.POS_Id)",
        /* tblPOSRepairs */
        "REPLACE INTO tblPOSRepairs (POSRepairs_Id, POSRepairsDate, OL_Id, POS_Id, DateRepairEnd, Comment, Status, Dlm, IsRepeated, IsGuarantee, SyncStatus, ModelCorrection, SerialNumberCorrection, ReleaseDateCorrection, SPComment, RepairStatus," +
            "POSW_ID, DateConfirm, IsFalseAlarm, NeedM2Approve, Cust_id, OrgStructureID, POSSC_ID, FBG1, FD4, FB1, IsDiagnostic, SynchronizedStatus, AdditionalComment) SELECT POSRepairs_Id, POSRepairsDate, OL_Id, POS_Id, DateRepairEnd, Comment, Status, Dlm, IsRepeated, IsGuarantee, SyncStatus, ModelCorrection, SerialNumberCorrection, ReleaseDateCorrection, SPComment, RepairStatus," +
            "POSW_ID, DateConfirm, IsFalseAlarm, NeedM2Approve, Cust_id, OrgStructureID, POSSC_ID, FBG1, FD4, FB1, IsDiagnostic, SynchronizedStatus, AdditionalComment FROM tblPOSRepairs_E",
        /* BreakagesLinks */
        "DELETE FROM tblPOSRepairsBreakagesLinks WHERE POSRepairs_Id IN(SELECT DISTINCT POSRepairs_Id FROM tblPOSRepairsBreakagesLinks_E)",
        "REPLACE INTO tblPOSRepairsBreakagesLinks (POSRepairs_Id, POSBreakage_Id, Status, Dlm) SELECT POSRepairs_Id, POSBreakage_Id, Status, Dlm FROM tblPOSRepairsBreakagesLinks_E",
        /* SparePartsLinks */
        "DELETE FROM tblPOSRepairsSparePartsLinks WHERE POSRepairs_Id IN(SELECT DISTINCT POSRepairs_Id FROM tblPOSRepairsBreakagesLinks_E)",
        "REPLACE INTO tblPOSRepairsSparePartsLinks (POSRepairs_Id,SparePart_Id,Quantity,Price,Current_,Voltage,Power,Status) SELECT POSRepairs_Id,SparePart_Id,Quantity,Price,Current_,Voltage,Power,Status FROM tblPOSRepairsSparePartsLinks_E",
        /* History */
        "DELETE FROM tblPOSRepairsHistory WHERE POSRepairs_Id IN(SELECT DISTINCT POSRepairs_Id FROM tblPOSRepairsHistory_E)",
        "REPLACE INTO tblPOSRepairsHistory (Id, POSRepairs_Id, Comment, Date, StatusPrevious, StatusCurrent, OrgstructureId, UserId, Name) SELECT Id, POSRepairs_Id, Comment, Date, StatusPrevious, StatusCurrent, OrgstructureId, UserId, Name FROM tblPOSRepairsHistory_E",
        /* tblPOS */
        "REPLACE INTO tblPOS (POS_Id, ScanCode, LastDateOfConfirmation, POSType_Id, POS_Name, POSBrand_Id, IsInvent, Serial_No, Invent_No, YearProduction, IsConcurrent, TechnicalCondition, ReservationDate, RecoveryDate, ManufacturerId, Project, Comment, NFC_Code, AllowMobileInstall, AllowMobileRemove, AllowMobileOrder, AllowMobileConfirmation, ActivityTypes, Status, SyncStatus, SyncSessNo) SELECT POS_Id, ScanCode, LastDateOfConfirmation, POSType_Id, POS_Name, POSBrand_Id, IsInvent, Serial_No, Invent_No, YearProduction, IsConcurrent, TechnicalCondition, ReservationDate, RecoveryDate, ManufacturerId, Project, Comment, NFC_Code, AllowMobileInstall, AllowMobileRemove, AllowMobileOrder, AllowMobileConfirmation, ActivityTypes, Status, SyncStatus, SyncSessNo FROM tblPOS_E ",
        /* cleanup */
        "DELETE FROM tblPOSRepairsSparePartsLinks_E",
        "DELETE FROM tblPOSRepairsBreakagesLinks_E",
        "DELETE FROM tblPOSRepairsHistory_E",
        "DELETE FROM tblPOSRepairs_E",
        "DELETE FROM tblOutletPOS_E",
        "DELETE FROM tblPOS_E",
    };

    /**
     * Writes one per-visit equipment row into tblOutletPOSM_E, with Comment ' ' and Edit 1.
     * Subquery i clamps each quantity to an integer in 0..99999, e.g. '-4' gives 0 and '150000'
     * gives 99999; installedQty stays NULL when NULL is bound. The item is matched by [posId], or
     * by [NfcCode] when [posId] is -1. In the NFC case the installed amount survives only if the
     * initial quantity is 0: with outlet SetupQty 1 and no visit row the factor is 0, so SetupQty
     * becomes 0. All-zero rows are skipped unless posAsInventory is on or an edit row with
     * SetupQty exists.
     */
    private static final String SQL_SET_ITEM_VISIT_DATA_QUERY =
        "REPLACE INTO tblOutletPOSM_E (OLCard_Id, POS_Id, SetupQty, RemoveQty, OrderQty, ConfirmedQty, Comment, UnconfirmedReason_Id, Edit)"
            + " SELECT [visitId], p.POS_Id, installedQty*([posId]<>-1 OR ifnull(op.SetupQty,0)+ifnull(pm.RemoveQty-pm.SetupQty,0)=0), removedQty, orderedQty, confQty, ' ', unconfReasonId, 1 FROM "
            + "(SELECT CASE WHEN [installedQty] IS NULL THEN NULL ELSE min(max(CAST([installedQty] AS int), 0), 99999) END installedQty, min(max(cast([removedQty] as int),0),99999) removedQty,min(max(cast([orderedQty] as int),0),99999) orderedQty,min(max(cast([confirmedQty] as int),0),99999) confQty,[unconfirmedReasonId] unconfReasonId) i, "
            + "( SELECT p.POS_Id POS_Id, ifnull(pe.NFC_Code, p.NFC_Code) NFC_Code FROM tblPOS p LEFT JOIN tblPOS pe ON pe.POS_Id = p.POS_Id "
            + "WHERE ([posId]!=-1 AND p.POS_Id=[posId]) OR ([posId]=-1 AND p.NFC_Code='[NfcCode]') ) p "
            + "LEFT JOIN tblOutletPOS op ON op.OL_Id=[outletId] AND op.POS_Id=p.POS_Id "
            + "LEFT JOIN tblOutletPOSM pm ON pm.OLCard_Id=[visitId] AND pm.POS_Id=p.POS_Id "
            + "LEFT JOIN tblOutletPOSM_E pme ON pme.OLCard_Id=[visitId] AND pme.POS_Id=p.POS_Id "
            + "WHERE [posAsInventory] OR pme.SetupQty IS NOT NULL OR installedQty+removedQty+orderedQty+confQty";
    /**
     * Writes the outlet-level row into tblOutletPOS_E with Dlm set to now, Status 2 and SyncStatus
     * 1. [setupSubQuery] is either the stored SetupQty or SQL_SETUP_SUB_QUERY. Here a NULL
     * installed amount counts as 0. LastSetupDate becomes today only when posAsInventory is off
     * and the recomputed setup differs from the stored one. LastOrderDate becomes today only when
     * the ordered amount changes. Otherwise the stored dates are kept. Because the stored rows are
     * LEFT JOINed, a POS never placed at the outlet is treated as having SetupQty 0.
     */
    private static final String SQL_SET_ITEM_OUTLET_DATA_QUERY =
        "REPLACE INTO tblOutletPOS_E (OL_Id, POS_Id, Dlm, Status, SyncStatus, SetupQty, OrderQty, LastSetupDate, LastOrderDate) "
            + "SELECT [outletId], p.POS_Id, now, 2, 1, [setupSubQuery] ,i.orderedQty,"
            + "CASE WHEN NOT [posAsInventory] AND (i.installedQty+(ifnull(o.SetupQty,0)-i.removedQty+ifnull(v.RemoveQty-v.SetupQty,0))*[visitPosAccounting]*(nullif(NFC_Code,'') IS NULL)) "
            + "!= ifnull(o.SetupQty,0) THEN today ELSE o.LastSetupDate END,"
            + "CASE WHEN i.orderedQty != ifnull(o.OrderQty,0) THEN today ELSE o.LastOrderDate END "
            + "FROM (SELECT julianday('now','localtime') now,julianday('now','localtime','start of day') today,"
            + "min(max(cast(ifnull([installedQty], 0) as int),0),99999) installedQty,"
            + "min(max(cast([removedQty] as int),0),99999) removedQty,"
            + "min(max(cast([orderedQty] as int),0),99999) orderedQty) i, "
            + "(SELECT p.POS_Id POS_Id, ifnull(pe.NFC_Code, p.NFC_Code) NFC_Code FROM tblPOS p LEFT JOIN tblPOS pe ON pe.POS_Id = p.POS_Id "
            + "WHERE ([posId]!=-1 AND p.POS_Id=[posId]) OR ([posId]=-1 AND p.NFC_Code='[NfcCode]') ) p "
            + "LEFT JOIN tblOutletPOS o ON o.OL_Id=[outletId] AND o.POS_Id=p.POS_Id "
            + "LEFT JOIN tblOutletPOSM v ON v.OLCard_Id='[visitId]' AND v.POS_Id=p.POS_Id";
    /**
     * New setup quantity: the installed amount plus, only when visit accounting is 1 and the item
     * has no NFC code, the initial quantity minus the removed amount. Example: installed 1, stored
     * SetupQty 5, removed 2, no visit row, accounting 1 gives 1+(5-2+0)*1*1 = 4. With accounting
     * 0, or with an NFC code, the result is just 1.
     */
    private static final String SQL_SETUP_SUB_QUERY =
        "i.installedQty+(ifnull(o.SetupQty,0)-i.removedQty+ifnull(v.RemoveQty-v.SetupQty,0))*[visitPosAccounting]*(nullif(NFC_Code, '') IS NULL) ";
    /**
     * Yields 1 when the outer row p's ScanCode was scanned with Activity_Id 2 under the given
     * visit or session id in [ID_COLUMN], and the scanned POS is located at an outlet other than
     * [outletId].
     */
    private static final String IS_POS_FROM_ANOTHER_OUTLET =
        "(SELECT 1"
            + " FROM (SELECT ScanCode, [ID_COLUMN], Activity_Id  FROM tblOutletCardScanCode_E UNION ALL SELECT ScanCode, [ID_COLUMN], Activity_Id FROM tblOutletCardScanCode ) sc"
            + " LEFT JOIN tblPos tp on tp.ScanCode = sc.ScanCode"
            + " LEFT JOIN tblPOSLocation tpl on tp.POS_Id = tpl.POS_ID"
            + " WHERE sc.ScanCode = p.ScanCode AND tpl.OL_id <> [outletId] AND sc.[ID_COLUMN] = '[visitId]' AND sc.ScanCode = p.ScanCode AND sc.Activity_Id = 2 )";

    /**
     * Copies the visit's saved rows into tblOutletPOSM_E without overwriting rows already there;
     * [visitId] goes in unquoted, as a number.
     */
    private static final String SQL_INIT_OUTLET_POS_M =
        "INSERT OR IGNORE INTO tblOutletPOSM_E (OLCard_Id, POS_Id, SetupQty, RemoveQty, OrderQty, ConfirmedQty, Comment, UnconfirmedReason_Id, Edit) "
            + "SELECT OLCard_Id, POS_Id, SetupQty, RemoveQty, OrderQty, ConfirmedQty, Comment, UnconfirmedReason_Id, Edit "
            + "FROM tblOutletPOSM WHERE OLCard_Id=[visitId]";
    /**
     * Copies the session's saved confirmations into the working table; the session id sits inside
     * quotes and is compared as text.
     */
    private static final String SQL_INIT_SESSION_OUTLET_POS_M =
        "INSERT OR IGNORE INTO tblSessionOutletPOSM_E (SessionId, POS_Id, ConfirmedQTY, UnconfirmedReason_Id) "
            + "SELECT SessionId, POS_Id, ConfirmedQTY, UnconfirmedReason_Id "
            + "FROM tblSessionOutletPOSM WHERE SessionId='[sessionId]'";
    /**
     * Upserts one confirmed quantity and reason for a session and POS; INSERT OR REPLACE
     * overwrites any row with the same key.
     */
    private static final String SQL_SAVE_SESSION_POS_CONFIRMED_QTY =
        "INSERT OR REPLACE INTO tblSessionOutletPOSM_E" +
            "(SessionId, POS_Id, ConfirmedQty, UnconfirmedReason_Id) VALUES" +
            "('[sessionId]', [POSId], [confirmedQty], [unconfirmedReasonId])";
    /**
     * Marks an item as placed at the outlet in the working copy, with SetupQty 1 and OrderQty 0.
     * The setup and order dates are carried over from tblOutletPOS, and are NULL when the outlet
     * has no stored row for it. The item is found by [posId], or by [NfcCode] when [posId] is -1.
     */
    private static final String SQL_SET_ITEM_SESSION_OUTLET_DATA_QUERY =
        "REPLACE INTO tblOutletPOS_E (OL_Id, POS_Id, Dlm, Status, SyncStatus, SetupQty, OrderQty, LastSetupDate, LastOrderDate)"
            + " SELECT [outletId], p.POS_Id, now, 2, 1, 1,0,o.LastSetupDate, o.LastOrderDate"
            + " FROM (SELECT julianday('now','localtime') now,julianday('now','localtime','start of day') today) i,"
            + " (SELECT p.POS_Id POS_Id, ifnull(pe.NFC_Code, p.NFC_Code) NFC_Code FROM tblPOS p"
            + " LEFT JOIN tblPOS pe ON pe.POS_Id = p.POS_Id"
            + " WHERE ([posId]!=-1 AND p.POS_Id=[posId]) OR ([posId]=-1 AND p.NFC_Code='[NfcCode]') ) p"
            + " LEFT JOIN tblOutletPOS o ON o.OL_Id=[outletId] AND o.POS_Id=p.POS_Id ";
    /**
     * Session confirmation matched by NFC code alone: one row is written for each POS carrying
     * that code, and none when no POS matches.
     */
    private static final String SQL_SET_ITEM_SESSION_DATA_QUERY =
        "REPLACE INTO tblSessionOutletPOSM_E (SessionId, POS_Id, ConfirmedQty, UnconfirmedReason_Id)"
            + " SELECT '[sessionId]', p.POS_Id, [confirmedQty], [unconfirmedReasonId]"
            + " FROM tblPOS p WHERE p.NFC_Code='[nfcCode]'";
    /**
     * Replaces the visit's tblOutletPOSM rows with the edited copy. It deletes first so removed
     * items vanish, then inserts rows carrying any quantity with Edit reset to 0, then clears the
     * copy. A row whose four quantities are all 0 is dropped unless [posAsInventory] is 1.
     */
    private static final String SQL_SAVE_OUTLET_POS_M[] = {
        /* tblOutletPOSM */
        "DELETE FROM tblOutletPOSM WHERE OLCard_Id=[visitId]",
        "INSERT INTO tblOutletPOSM (OLCard_Id, POS_Id, SetupQty, RemoveQty, OrderQty, ConfirmedQty, Comment, UnconfirmedReason_Id, Edit) "
            + "SELECT OLCard_Id, POS_Id, SetupQty, RemoveQty, OrderQty, ConfirmedQty, Comment, UnconfirmedReason_Id, 0 "
            + "FROM tblOutletPOSM_E WHERE [posAsInventory] OR SetupQty+RemoveQty+OrderQty+ConfirmedQty",
        /* cleanup */
        "DELETE FROM tblOutletPOSM_E",
    };

    /**
     * Discards the session confirmations held in the working table.
     */
    public static final String SQL_CANCEL_SESSION_EQUIPMENT = "DELETE FROM tblSessionOutletPOSM_E";
    /**
     * Discards the visit equipment edits held in the working table.
     */
    private static final String SQL_DELETE_OUTLET_POS_M = "DELETE FROM tblOutletPOSM_E";

    /**
     * Main list for a visit. Inner e prefers each tblPOS_E value over tblPOS, so unsaved edits
     * show, and a missing SortOrder becomes 2147483647. visitPosAccounting is 1 only when both
     * preference rows match and the id isn't -1, hence count(*)=2. InitialQty is stored SetupQty
     * plus the saved visit's RemoveQty-SetupQty, e.g. 3+(1-0)=4. isBLERecognized is 1 after an NFC
     * scan (type 2), else 0 for codes with the fixed prefix, else NULL. A bare Status beside
     * SQLite's MIN comes from the minimum row, so POS_Status ranks status 4 first and 5 or 15
     * last.
     */
    private static final String SQL_MAIN_LIST_DATA_QUERY =
        "SELECT p.POS_ID POS_ID,POS_Name POS_Name,ifnull(ps.posStatus, '-1') POS_Status,ifnull(POSBrand_Name,'') POSBrand_Name,"
            + "CAST(ifnull(op.SetupQty,0)+ifnull(opm.RemoveQty-opm.SetupQty,0) AS text) InitialQty,"
            + "CAST(ifnull(ope.SetupQty,0) AS text) CurrentQty,"
            + "[installedQty] InstalledQty,"
            + "CAST(ifnull(opme.RemoveQty,0) AS text) RemovedQty,"
            + "CAST(ifnull(opme.ConfirmedQty,0) AS text) ConfirmedQty,"
            + "CAST(ifnull(ope.OrderQty,0) AS text) OrderedQty,"
            + "ifnull(strftime('%d.%m.%Y',ifnull(c.Date,ope.LastSetupDate)),'') LastSetupDate,"
            + "ifnull(strftime('%d.%m.%Y',ope.LastOrderDate),'') LastOrderDate,"
            + "IsInvent !=0 IsInvent,IsConcurrent!=0 IsConcurrent,isNew IsNew, ifnull(Invent_No,'') Invent_No, ifnull(Serial_No,'') Serial_No, ifnull(OlContractNo,'') OlContractNo, "
            + "ifnull(strftime('%d.%m.%Y',StartDate),'') StartDate, ifnull(strftime('%d.%m.%Y',EndDate),'') EndDate,"
            + " ifnull(opme.UnconfirmedReason_Id,-1) UnconfirmedReason_Id,"
            + " ifnull(gl.UnconfirmedReasonValue,'') UnconfirmedReasonValue, "
            + " c.WOrderNo WOrderNo, p.POSType_Name POSType_Name, ifnull(p.ScanCode, '') ScanCode, ifnull(p.NFC_Code, '') NFC_Code, strftime('%Y', p.YearProduction) YearProduction, p.TechnicalCondition TechnicalCondition, p.TechnicalConditionID TechnicalConditionID,"
            + "ifnull((SELECT 1 FROM (SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode_E UNION ALL"
            + " SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode m WHERE NOT EXISTS ("
            + " SELECT 1 FROM tblOutletCardScanCode_E e WHERE e.ScanCode = m.ScanCode AND e.[ID_COLUMN] = m.[ID_COLUMN] )) ss"
            + " WHERE ss.[ID_COLUMN]='[visitId]' AND ss.ScanCodeType= 2 AND ss.ScanCode=p.NFC_Code ),"
            + "(SELECT 0 WHERE p.NFC_Code LIKE '2edb7643-3b2d-488a-90d9-fc9a1f67%')) isBLERecognized,"
            + " p.ScanCode IS NOT NULL AND p.ScanCode!='0' AND p.ScanCode!='' isQRAvailable,"
            + " ifnull( (SELECT 1 FROM (SELECT ScanCode, [ID_COLUMN], Activity_Id  FROM tblOutletCardScanCode_E "
            + "UNION ALL SELECT ScanCode, [ID_COLUMN], Activity_Id FROM tblOutletCardScanCode ) sc"
            + " LEFT JOIN tblPos tp on tp.ScanCode = sc.ScanCode"
            + " LEFT JOIN tblPOSLocation tpl on tp.POS_Id = tpl.POS_ID"
            + " WHERE sc.ScanCode = p.ScanCode AND tpl.OL_id <> [outletId] AND sc.[ID_COLUMN] = '[visitId]' AND sc.ScanCode = p.ScanCode AND sc.Activity_Id = 2 ) , 0) posInAnotherOutlet,"
            + " ifnull((SELECT ScanCode FROM (SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode_E UNION ALL"
            + " SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode m WHERE NOT EXISTS ("
            + " SELECT 1 FROM tblOutletCardScanCode_E e WHERE e.ScanCode = m.ScanCode AND e.[ID_COLUMN] = m.[ID_COLUMN] )) ss"
            + " WHERE ss.[ID_COLUMN]='[visitId]' AND ss.ScanCodeType IN(0, 3) AND ss.ScanCode=p.ScanCode ),0)"
            + " <> 0 isQRRecognized,"
            + "ifnull(p.AllowMobileInstall, 1) InstalledEnabled, ifnull(p.AllowMobileRemove, 1) RemovedEnabled, ifnull(p.AllowMobileOrder, 1) OrderedEnabled, ifnull(p.AllowMobileConfirmation, 1) ConfirmedEnabled, p.SortOrder SortOrder,"
            + " CASE WHEN IsInvent != 0 THEN 10000001 WHEN IsInvent = 0 AND IsConcurrent = 0 THEN 10000002 WHEN IsConcurrent != 0 THEN 10000003 ELSE 10000003 END DefaultSortOrder"
            + " FROM (SELECT tgl.LValue TechnicalCondition, tgl.LKey TechnicalConditionID, e.YearProduction, t.POSType_Name, POS_ID, POS_Name, POSBrand_Name, e.POSType_Id, g.POSGroup_Id, g.POSCategory_Id, e.POSBrand_Id, e.IsInvent, e.IsConcurrent, e.Serial_No, e.Invent_No, e.ScanCode ScanCode, g.POSGroup_Id!=0 AND NOT e.IsConcurrent isNew, NFC_Code, e.AllowMobileInstall, e.AllowMobileRemove, e.AllowMobileOrder, e.AllowMobileConfirmation, e.SortOrder FROM "
            + "( SELECT p.POS_ID POS_ID, ifnull(pe.YearProduction, p.YearProduction) YearProduction, ifnull(pe.POS_Name, p.POS_Name) POS_Name, ifnull(pe.POSType_Id, p.POSType_Id) POSType_Id, ifnull(pe.POSBrand_Id, p.POSBrand_Id) POSBrand_Id, ifnull(pe.IsInvent, p.IsInvent) IsInvent, ifnull(pe.IsConcurrent, p.IsConcurrent) IsConcurrent, ifnull(pe.Serial_No, p.Serial_No) Serial_No, ifnull(pe.Invent_No, p.Invent_No) Invent_No, ifnull(pe.ScanCode, p.ScanCode) ScanCode, ifnull(pe.IsConcurrent, p.IsConcurrent) IsConcurrent, ifnull(pe.NFC_Code, p.NFC_Code) NFC_Code, ifnull(pe.TechnicalCondition, p.TechnicalCondition) TechnicalCondition, ifnull(pe.AllowMobileInstall, p.AllowMobileInstall) AllowMobileInstall, ifnull(pe.AllowMobileRemove, p.AllowMobileRemove) AllowMobileRemove, ifnull(pe.AllowMobileOrder, p.AllowMobileOrder) AllowMobileOrder, ifnull(pe.AllowMobileConfirmation, p.AllowMobileConfirmation) AllowMobileConfirmation, ifnull(p.SortOrder, 2147483647) SortOrder FROM tblPOS p LEFT JOIN tblPOS_E pe ON p.POS_ID = pe.POS_ID ) e "
            + "INNER JOIN tblPOSTypes t ON e.POSType_Id = t.POSType_Id "
            + "INNER JOIN tblPOSGroups g ON t.POSGroup_Id = g.POSGroup_Id "
            + "LEFT JOIN tblPOSBrands b ON e.POSBrand_Id=b.POSBrand_Id "
            + "LEFT JOIN tblGlobalLookup tgl ON tgl.TableName = 'pos.tblPOS' AND tgl.FieldName = 'TechnicalCondition' AND tgl.LKey = e.TechnicalCondition ) p, "
            + "(SELECT (SELECT count(*)=2 FROM tblPreferences WHERE '[visitId]'!=-1 AND ((pref_id=111 AND prefValue=2) OR (pref_id=85 AND prefValue=1))) visitPosAccounting,"
            + "(SELECT CAST(prefValue AS int) FROM tblPreferences WHERE pref_id=111) posMode,"
            + "julianday('now','localtime','start of day')+ifnull((SELECT CAST(prefValue AS int) FROM tblPreferences WHERE pref_id=112),7) warningDate) x "
            + "LEFT JOIN tblOutletPOS op ON op.Ol_id=[outletId] AND op.Pos_id=p.Pos_id "
            + "LEFT JOIN tblOutletPOS_E ope ON ope.Ol_id=[outletId] AND ope.Pos_id=p.Pos_id "
            + "LEFT JOIN tblOutletPOSM opm ON visitPosAccounting AND opm.OLCard_id='[visitId]' AND opm.Pos_id=p.Pos_id "
            + "LEFT JOIN tblOutletPOSM_E opme ON visitPosAccounting AND opme.OLCard_id='[visitId]' AND opme.Pos_id=p.Pos_id "
            + "LEFT JOIN (SELECT OlContractNo, StartDate, EndDate FROM tblPOSOutletContracts WHERE Ol_id=[outletId] AND julianday('now','localtime','start of day') BETWEEN StartDate AND EndDate "
            + "ORDER BY ContractType LIMIT 1) poc ON 0=0 "
            + " AND p.POSGroup_Id != 0 AND IsConcurrent = 0 "//Filter condition POS List & set values
            + "LEFT JOIN tblPOSLocation c ON c.Pos_id = p.Pos_id AND c.Ol_id = [outletId] "
            + "LEFT JOIN (SELECT  POS_Id posId, Status posStatus, MIN(CASE Status WHEN 4 THEN 1 WHEN 5 THEN 3 WHEN 15 THEN 3 ELSE 2 END) orderstatus"
            + " FROM vwPOSRepairs GROUP BY posId) ps ON p.POS_ID = ps. posId "
            + "LEFT JOIN (SELECT LKey, LValue UnconfirmedReasonValue FROM tblGlobalLookup WHERE TableName LIKE 'tblOutletPosM' AND FieldName LIKE 'UnconfirmedReason_Id') gl ON gl.LKey=opme.UnconfirmedReason_Id"
            + " [uplPriorityQuery]"
            + " WHERE (IsConcurrent OR (posMode IN(0,2) AND POSGroup_Id=0) OR (posMode IN(0,1) AND POSGroup_Id!=0 AND c.Pos_id IS NOT NULL) [posInAnotherOutlet])"
            + " [selection] [search]"
            + "ORDER BY [sorting]";
    /**
     * Supervisor session variant of the main list. The scan lookups compare [ID_COLUMN] with
     * '[sessionId]', and confirmations and unconfirmed reasons come from tblSessionOutletPOSM_E.
     * InitialQty, InstalledQty, RemovedQty and OrderedQty are the constant 0. The sopm join is
     * gated by visitPosAccounting, but the sopme join is not. Rows appear when concurrent, when
     * the posMode and group test passes, when placed at the outlet, or when their code was
     * scanned.
     */
    private static final String SQL_MAIN_LIST_SESSION_DATA_QUERY =
        "SELECT p.POS_ID POS_ID,POS_Name POS_Name,ifnull(ps.posStatus, '-1') POS_Status,ifnull(POSBrand_Name,'') POSBrand_Name,"
            + "0 InitialQty, "
            + "CAST(ifnull(ope.SetupQty,0) AS text) CurrentQty,"
            + "0 InstalledQty, "
            + "0 RemovedQty, "
            + "CAST(ifnull(sopme.ConfirmedQty,0) AS text) ConfirmedQty,"
            + "0 OrderedQty, "
            + "ifnull(strftime('%d.%m.%Y',ifnull(c.Date,ope.LastSetupDate)),'') LastSetupDate,"
            + "ifnull(strftime('%d.%m.%Y',ope.LastOrderDate),'') LastOrderDate,"
            + "IsInvent !=0 IsInvent,IsConcurrent!=0 IsConcurrent,isNew IsNew, ifnull(Invent_No,'') Invent_No, ifnull(Serial_No,'') Serial_No, ifnull(OlContractNo,'') OlContractNo, "
            + "ifnull(strftime('%d.%m.%Y',StartDate),'') StartDate, ifnull(strftime('%d.%m.%Y',EndDate),'') EndDate,"
            + " ifnull(sopme.UnconfirmedReason_Id,-1) UnconfirmedReason_Id,"
            + " ifnull(gl.UnconfirmedReasonValue,'') UnconfirmedReasonValue, "
            + " c.WOrderNo WOrderNo, p.POSType_Name POSType_Name, ifnull(p.ScanCode, '') ScanCode, ifnull(p.NFC_Code, '') NFC_Code, strftime('%Y', p.YearProduction) YearProduction, p.TechnicalCondition TechnicalCondition, p.TechnicalConditionID TechnicalConditionID,"
            + "ifnull((SELECT 1 FROM (SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode_E UNION ALL"
            + " SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode m WHERE NOT EXISTS ("
            + " SELECT 1 FROM tblOutletCardScanCode_E e WHERE e.ScanCode = m.ScanCode AND e.[ID_COLUMN] = m.[ID_COLUMN] )) ss"
            + " WHERE ss.[ID_COLUMN]='[sessionId]' AND ss.ScanCodeType= 2 AND ss.ScanCode=p.NFC_Code ),"
            + "(SELECT 0 WHERE p.NFC_Code LIKE '2edb7643-3b2d-488a-90d9-fc9a1f67%')) isBLERecognized,"
            + " p.ScanCode IS NOT NULL AND p.ScanCode!='0' AND p.ScanCode!='' isQRAvailable,"
            + " ifnull( (SELECT 1 FROM (SELECT ScanCode, [ID_COLUMN], Activity_Id  FROM tblOutletCardScanCode_E "
            + "UNION ALL SELECT ScanCode, [ID_COLUMN], Activity_Id FROM tblOutletCardScanCode ) sc"
            + " LEFT JOIN tblPos tp on tp.ScanCode = sc.ScanCode"
            + " LEFT JOIN tblPOSLocation tpl on tp.POS_Id = tpl.POS_ID"
            + " WHERE sc.ScanCode = p.ScanCode AND tpl.OL_id <> [outletId] AND sc.[ID_COLUMN] = '[sessionId]' AND sc.ScanCode = p.ScanCode AND sc.Activity_Id = 2 ) , 0) posInAnotherOutlet,"
            + " ifnull((SELECT ScanCode FROM (SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode_E UNION ALL"
            + " SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode m WHERE NOT EXISTS ("
            + " SELECT 1 FROM tblOutletCardScanCode_E e WHERE e.ScanCode = m.ScanCode AND e.[ID_COLUMN] = m.[ID_COLUMN] )) ss"
            + " WHERE ss.[ID_COLUMN]='[sessionId]' AND ss.ScanCodeType IN(0, 3) AND ss.ScanCode=p.ScanCode ),0)"
            + " <> 0 isQRRecognized,"
            + "ifnull(p.AllowMobileInstall, 1) InstalledEnabled, ifnull(p.AllowMobileRemove, 1) RemovedEnabled, ifnull(p.AllowMobileOrder, 1) OrderedEnabled, ifnull(p.AllowMobileConfirmation, 1) ConfirmedEnabled, p.SortOrder SortOrder,"
            + " CASE WHEN IsInvent != 0 THEN 10000001 WHEN IsInvent = 0 AND IsConcurrent = 0 THEN 10000002 WHEN IsConcurrent != 0 THEN 10000003 ELSE 10000003 END DefaultSortOrder"
            + " FROM (SELECT tgl.LValue TechnicalCondition, tgl.LKey TechnicalConditionID, e.YearProduction, t.POSType_Name, POS_ID, POS_Name, POSBrand_Name, e.POSType_Id, g.POSGroup_Id, g.POSCategory_Id, e.POSBrand_Id, e.IsInvent, e.IsConcurrent, e.Serial_No, e.Invent_No, e.ScanCode ScanCode, g.POSGroup_Id!=0 AND NOT e.IsConcurrent isNew, NFC_Code, e.AllowMobileInstall, e.AllowMobileRemove, e.AllowMobileOrder, e.AllowMobileConfirmation, e.SortOrder FROM "
            + "( SELECT p.POS_ID POS_ID, ifnull(pe.YearProduction, p.YearProduction) YearProduction, ifnull(pe.POS_Name, p.POS_Name) POS_Name, ifnull(pe.POSType_Id, p.POSType_Id) POSType_Id, ifnull(pe.POSBrand_Id, p.POSBrand_Id) POSBrand_Id, ifnull(pe.IsInvent, p.IsInvent) IsInvent, ifnull(pe.IsConcurrent, p.IsConcurrent) IsConcurrent, ifnull(pe.Serial_No, p.Serial_No) Serial_No, ifnull(pe.Invent_No, p.Invent_No) Invent_No, ifnull(pe.ScanCode, p.ScanCode) ScanCode, ifnull(pe.IsConcurrent, p.IsConcurrent) IsConcurrent, ifnull(pe.NFC_Code, p.NFC_Code) NFC_Code, ifnull(pe.TechnicalCondition, p.TechnicalCondition) TechnicalCondition, ifnull(pe.AllowMobileInstall, p.AllowMobileInstall) AllowMobileInstall, ifnull(pe.AllowMobileRemove, p.AllowMobileRemove) AllowMobileRemove, ifnull(pe.AllowMobileOrder, p.AllowMobileOrder) AllowMobileOrder, ifnull(pe.AllowMobileConfirmation, p.AllowMobileConfirmation) AllowMobileConfirmation, ifnull(p.SortOrder, 2147483647) SortOrder FROM tblPOS p LEFT JOIN tblPOS_E pe ON p.POS_ID = pe.POS_ID ) e "
            + "INNER JOIN tblPOSTypes t ON e.POSType_Id = t.POSType_Id "
            + "INNER JOIN tblPOSGroups g ON t.POSGroup_Id = g.POSGroup_Id "
            + "LEFT JOIN tblPOSBrands b ON e.POSBrand_Id=b.POSBrand_Id "
            + "LEFT JOIN tblGlobalLookup tgl ON tgl.TableName = 'pos.tblPOS' AND tgl.FieldName = 'TechnicalCondition' AND tgl.LKey = e.TechnicalCondition ) p, "
            + "(SELECT (SELECT count(*)=2 FROM tblPreferences WHERE '[sessionId]'!=-1 AND ((pref_id=111 AND prefValue=2) OR (pref_id=85 AND prefValue=1))) visitPosAccounting,"
            + "(SELECT CAST(prefValue AS int) FROM tblPreferences WHERE pref_id=111) posMode,"
            + "julianday('now','localtime','start of day')+ifnull((SELECT CAST(prefValue AS int) FROM tblPreferences WHERE pref_id=112),7) warningDate) x "
            + "LEFT JOIN tblOutletPOS op ON op.Ol_id=[outletId] AND op.Pos_id=p.Pos_id "
            + "LEFT JOIN tblOutletPOS_E ope ON ope.Ol_id=[outletId] AND ope.Pos_id=p.Pos_id "
            + "LEFT JOIN tblSessionOutletPOSM sopm ON visitPosAccounting AND sopm.SessionId='[sessionId]' AND sopm.Pos_id=p.Pos_id "
            + "LEFT JOIN tblSessionOutletPOSM_E sopme ON sopme.SessionId='[sessionId]' AND sopme.Pos_id=p.Pos_id "
            + "LEFT JOIN (SELECT OlContractNo, StartDate, EndDate FROM tblPOSOutletContracts WHERE Ol_id=[outletId] "
            + "AND julianday('now','localtime','start of day') BETWEEN StartDate AND EndDate "
            + "ORDER BY ContractType LIMIT 1) poc ON 0=0 "
            + " AND p.POSGroup_Id != 0 AND IsConcurrent = 0 "//Filter condition POS List & set values
            + "LEFT JOIN tblPOSLocation c ON c.Pos_id = p.Pos_id AND c.Ol_id = [outletId] "
            + "LEFT JOIN (SELECT  POS_Id posId, Status posStatus, MIN(CASE Status WHEN 4 THEN 1 WHEN 5 THEN 3 WHEN 15 THEN 3 ELSE 2 END) orderstatus"
            + " FROM vwPOSRepairs GROUP BY posId) ps ON p.POS_ID = ps. posId "
            + "LEFT JOIN (SELECT LKey, LValue UnconfirmedReasonValue FROM tblGlobalLookup WHERE TableName LIKE 'tblOutletPosM' AND FieldName LIKE 'UnconfirmedReason_Id') gl ON gl.LKey=sopme.UnconfirmedReason_Id"
            + " [uplPriorityQuery]"
            + " WHERE (IsConcurrent OR (posMode IN(0,2) AND POSGroup_Id=0) OR (posMode IN(0,1) AND POSGroup_Id!=0 AND c.Pos_id IS NOT NULL) [posInAnotherOutlet])"
            + " [selection] [search]"
            + "ORDER BY [sorting]";
    /**
     * UPL subquery u joined to the list. v.cust_id is the largest customer id among open outlet
     * cards, or -1 when none is open. Without a card, every UPL mapped to the outlet and active
     * today counts; with one, only UPLs linked to that customer count. uplPriority is the lowest
     * Priority per item. uplSortOrder pads upl_id to 13 digits by adding 1000000000000 and appends
     * SortOrder, so max picks the highest upl_id and substr from 14 returns its SortOrder. For
     * example, upl_id 5 with SortOrder 3 gives "10000000000053", which yields 3.
     */
    private static final String SQL_UPL_ORDER_AND_PRIORITY_QUERY =
        "LEFT JOIN (SELECT CAST(i.Item_Id as int) item_id,"
            + " min(Priority) uplPriority,"
            + " cast(substr(max((1000000000000 + i.upl_id)||ifnull(i.SortOrder,2147483647)),14) as int) uplSortOrder"
            + " FROM tblOutletUPLMap m, tblUPLProperties p, tblUPLPropertiesByItem i, (SELECT max(cust_id) cust_id"
            + " FROM (SELECT cust_id FROM tblOutletCardH WHERE Edit=1 union all SELECT -1)) v"
            + " LEFT JOIN tblUPLPropertiesByCustomer c on c.UPL_Id=p.UPL_Id and c.Cust_Id=v.Cust_Id"
            + " WHERE m.ol_id=[outletId] and (v.cust_id=-1 or c.cust_id is not null)"
            + " and m.upl_id=p.upl_id"
            + " and p.Type in(0,2,3,7)"
            + " and p.ObjectType=2"
            + " and date('now','localtime') between date(p.Begin_time) and date(p.End_time)"
            + " and p.upl_id=i.upl_id"
            + " GROUP BY i.Item_Id"
            + " ) u ON u.item_id=p.POS_id ";

    /**
     * Keeps POS items listed in any selected UPL; [uplFilterItems] is inserted verbatim as the IN
     * list, e.g. "4,7".
     */
    private static final String SQL_UPL_FILTER_CONDITION =
        " AND ( p.POS_Id in ("
            + " SELECT ui.Item_id"
            + " FROM tblUplProperties up, tblUplPropertiesByItem ui"
            + " WHERE up.upl_id IN([uplFilterItems]) AND up.upl_id=ui.upl_id AND up.objectType=2"
            + " ) ) ";

    /**
     * Reads a single POS by id; [posId] is replaced with a decimal integer and LIMIT 1 caps the
     * result at one row.
     */
    public static final String GET_POS_MODEL_BY_ID = "SELECT DISTINCT POS_Name, Invent_No, Serial_No, POS_Id,IsInvent, " +
        "TechnicalCondition FROM tblPOS WHERE POS_Id = [posId] LIMIT 1 ";

    /**
     * Has rows when the session has saved confirmations, or when the outlet tied to the session by
     * its ItemTypeId 0 row has any stored equipment.
     */
    private static final String HAS_REVIEW_DATA =
        "SELECT 1 FROM tblSessionOutletPOSM WHERE SessionId = '[SessionId]'"
            + "UNION ALL SELECT 1 FROM tblOutletPOS WHERE OL_Id = (SELECT ItemId FROM tblEventExecutionSessionD"
            + " WHERE ItemTypeId = 0 AND SessionId = '[SessionId]')";

    /**
     * The user type short name is bound to the ? parameter. It has a row when the current module
     * user's org structure carries that user type.
     */
    public static final String SQL_IS_BAT_ROLE =
        "SELECT 1 FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ot, tblUserTypes ut"
            + " WHERE u.OrgStructureID=ot.OrgStructureID AND ot.UserType_id=ut.UserType_id AND ut.UserType_ShortName=?";

    /**
     * Status codes compared with the Status column of repair rows; makeFilterExpression uses the
     * new-repair and confirmed-for-repair values to hide items.
     */
    public static final int STATUS_DEFAULT = -1;
    public static final int STATUS_NEW_REPAIR = 0;
    public static final int STATUS_NEW_RELOCATION = 1;
    public static final int STATUS_REPAIR_WORKS_HAVE_BEEN_PERFORMED = 4;
    public static final int STATUS_CONFIRMED_FOR_REPAIR_RO = 5;
    public static final int STATUS_WRITE_OFF_CONFIRMED = 6;
    public static final int STATUS_WRITE_OFF = 7;
    public static final int STATUS_WRITE_OFF_WITH_THE_ACT = 13;
    public static final int STATUS_NOT_CONFIRMED_M1 = 15;
    public static final int STATUS_APPROVED = 40;
    public static final int STATUS_NOT_APPROVED = 41;
    public static final int STATUS_WORK_DONE = 42;
    public static final int STATUS_FALSE_VISIT = 43;
    public static final int STATUS_CONFIRMED = 44;
    public static final int STATUS_NOT_CONFIRMED = 45;

    /**
     * Drops scanned codes recorded under the activity named act_POS from the working scan table.
     */
    public static final String CANCEL_SCANNED_CODES_QUERY =
        "DELETE FROM tblOutletCardScanCode_E WHERE Activity_Id=(SELECT Activity_Id"
            + " FROM tblActivities WHERE Name='act_POS')";
    /**
     * Drops all edited POS settings.
     */
    public static final String CANCEL_QUERY = "DELETE FROM tblPOS_E";

    /**
     * Status names for one request type. [requestType] 1 to 4 selects the install, movement,
     * deinstall or repair lookup. The other branches' WHERE clauses are false, so 2 yields only
     * movement statuses and 9 yields none.
     */
    private static final String SQL_GET_POS_REQUEST_STATUSES =
        "SELECT LKey Status, LValue Name FROM tblGlobalLookup WHERE [requestType]=1"
            + " AND TableName LIKE 'pos.tblRequestForInstall' AND FieldName='RequestStatus' "
            + "UNION ALL SELECT LKey Status, LValue Name FROM tblGlobalLookup WHERE [requestType]=2"
            + " AND TableName LIKE 'pos.tblRequestForMovement' AND FieldName='RequestStatus' "
            + "UNION ALL SELECT LKey Status, LValue Name FROM tblGlobalLookup WHERE [requestType]=3"
            + " AND TableName LIKE 'pos.tblRequestForDeinstall' AND FieldName='RequestStatus' "
            + "UNION ALL SELECT LKey Status, LValue Name FROM tblGlobalLookup WHERE [requestType]=4"
            + " AND TableName LIKE 'pos.tblRepairs' AND FieldName='Status' "
            + "ORDER BY LKey";

    /**
     * Returns a single 0/1 value. It is 1 when preference 345 is nonzero, preference 111 is 2,
     * preference 85 is nonzero, and some NFC-tagged POS has SetupQty above 0 in the working outlet
     * table. That POS must also lack a confirmed quantity in the working visit table, and through
     * the LEFT JOIN a missing row also counts as unconfirmed.
     */
    private static final String SQL_HAS_UNCONFIRMED_POS =
        "SELECT ((SELECT CAST(PrefValue AS INT) FROM tblPreferences WHERE Pref_Id=345)<>0 AND (SELECT"
            + " CAST(PrefValue"
            + " AS INT) FROM tblPreferences WHERE Pref_Id=111)=2 AND (SELECT CAST(PrefValue AS INT) FROM"
            + " tblPreferences WHERE Pref_Id=85)<>0 AND EXISTS (SELECT 1 FROM vwPOS p INNER JOIN tblOutletPOS_E ope ON p.POS_Id=ope.POS_Id"
            + " LEFT JOIN tblOutletPOSM_E opme ON ope.POS_Id=opme.POS_Id WHERE p.NFC_Code IS NOT NULL AND ope.SetupQty>0 "
            + "AND opme.ConfirmedQty IS NULL) )"
            + " HasUnconfirmedPos";

    /**
     * Any row in the working visit table means there are unsaved equipment edits.
     */
    private static final String HAS_UNSAVED_DATA_SQL =
        "SELECT 1 FROM tblOutletPOSM_E LIMIT 1";

    private static final String STRING_EMPTY = "";

    /**
     * Matches a plain decimal or exponent number: "12", "-3.5", ".5", "2." and "1e3" match, while
     * "1,5" and "12abc" do not.
     */
    private static final Pattern NUMERIC_LITERAL =
        Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?");

    /**
     * Escapes text for a single-quoted SQL literal by doubling each quote, so a'b becomes a''b;
     * null stays null. Callers add the surrounding quotes themselves.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Prepares a value for a slot where the templates expect a number.
     */
    private static String sqlNumber(String value) {
        // Null, empty, the word null and numeric literals pass through unchanged, so numbers and
        // NULL land in the SQL as written.
        if (value == null || value.isEmpty() || "null".equals(value) || NUMERIC_LITERAL.matcher(value).matches()) {
            return value;
        }
        // Anything else becomes a quoted text literal, e.g. abc becomes 'abc' and x'y becomes
        // 'x''y', so it is read as one string value.
        return "'" + sqlText(value) + "'";
    }

    /**
     * Two fixed rows for the inventory-type filter, using ids from EPOSFilterValue and labels read
     * from resources. Because the field is static final, the labels are resolved once, when the
     * class is initialized, and that needs the application context to be available at that moment.
     */
    private static final String POS_TYPE_CURSOR_SQL =
        "SELECT " + EPOSFilterValue.eInventory.getId() + " FilterIntId, ''FilterStringId, '" + SalesWorksApplication.getContext().getResources().getString(EPOSFilterValue.eInventory.getTextId()) + "' FilterValue"
            + " UNION SELECT " + EPOSFilterValue.eNotInventory.getId() + " FilterIntId, ''FilterStringId, '" + SalesWorksApplication.getContext().getResources().getString(EPOSFilterValue.eNotInventory.getTextId()) + "' FilterValue"
            + " ORDER BY FilterIntId";

    /**
     * Lists brands that have equipment. POSBrand_Id!=-1 evaluates to 0 for id -1, so that entry
     * sorts first and the rest sort by name with the LOCALIZED collation.
     */
    private static final String POS_BRANDS_CURSOR_SQL = "SELECT POSBrand_Id FilterIntId, ''FilterStringId, POSBrand_Name FilterValue"
        + " FROM tblPOSBrands"
        + " WHERE HasEquipment"
        + " ORDER BY POSBrand_Id!=-1, POSBrand_Name COLLATE LOCALIZED";

    /**
     * Builds the list command for a visit. Constructing it runs update, which also stamps
     * confirmation dates in tblPOS_E.
     */
    public static DbPosDataCmd getPosData(long outletId, long visitId, PosFilterStateHolder filterState) {
        return new DbPosDataCmd(outletId, visitId, filterState);
    }

    /**
     * Builds the list command for a supervisor session id; the same update side effects apply.
     */
    public static DbPosDataCmd getPosData(long outletId, String sessionId, PosFilterStateHolder filterState) {
        return new DbPosDataCmd(outletId, sessionId, filterState);
    }

    /**
     * Builds the query exactly as getPosData would and asks MainDbProvider whether it is valid,
     * without reading rows; update still runs and writes confirmation dates.
     */
    public static boolean validatePosDataQuery(long outletId, long visitId, PosFilterStateHolder filterState) {
        DbPosDataCmd dbPosDataCmd = new DbPosDataCmd(outletId, visitId, filterState);
        return dbPosDataCmd.validateSql();
    }

    /**
     * Session-id counterpart of the validation above, with the same side effects from update.
     */
    public static boolean validatePosDataQuery(long outletId, String sessionId, PosFilterStateHolder filterState) {
        DbPosDataCmd dbPosDataCmd = new DbPosDataCmd(outletId, sessionId, filterState);
        return dbPosDataCmd.validateSql();
    }

    /**
     * Holds the assembled list SQL and the selection text from the last update; getItems,
     * getFilter and validateSql all use what update last built.
     */
    public static class DbPosDataCmd {
        /**
         * The complete statement, with every placeholder already replaced.
         */
        private String mSqlCmd;
        /**
         * Only the selection clauses, captured before GPS setup, search and sorting are applied.
         */
        private StringBuilder mSqlFilterExpression;

        /**
         * Session form: the id is passed on unchanged and later replaces [sessionId] inside
         * quotes.
         */
        private DbPosDataCmd(long outletId, String sessionId, PosFilterStateHolder filterState) {
            update(outletId, sessionId, filterState);
        }

        /**
         * Visit form: the numeric id is turned into a decimal string before update.
         */
        private DbPosDataCmd(long outletId, long visitId, PosFilterStateHolder filterState) {
            update(outletId, Long.toString(visitId), filterState);
        }

        /**
         * Runs the most recently built statement through PosDao.
         */
        public List<PosEquipmentModel> getItems() {
            return PosDao.get().getPosEquipmentModels(mSqlCmd);
        }

        /**
         * Returns the selection text from the last update; it is empty when no filter clause
         * applied.
         */
        public String getFilter() {
            return mSqlFilterExpression.toString();
        }

        /**
         * Reports whether the built statement is accepted by MainDbProvider.validateSql.
         */
        public boolean validateSql() {
            return MainDbProvider.validateSql(mSqlCmd);
        }

        /**
         * Rebuilds mSqlCmd and mSqlFilterExpression from the filter state and current preferences.
         * It may be called again to refresh the list.
         */
        public void update(long outletId, String visitId, PosFilterStateHolder filterState) {
            // Stores the freshly built filter in the holder first, so the getSelections call below
            // returns it and not an earlier one.
            filterState.setSelections(makeFilterExpression(filterState));
            boolean isSortByPriority = Preferences.getObj().B_POS_SORT_BY_PRIORITY.get();
            boolean isSortByUplOrder = Preferences.getObj().B_POS_UPL_SORT_BY_ORDER.get();
            // One query decides whether any active UPL applies. Without one, neither the u join
            // nor a priority sort is used, even if the preferences ask for them.
            boolean hasUPLSortBySortOrder = hasUPLSortBySortOrder(outletId);
            final String POS_UPL_PRIORITY_SUB_QUERY = hasUPLSortBySortOrder ?
                SQL_UPL_ORDER_AND_PRIORITY_QUERY.replace("[outletId]", Long.toString(outletId))
                : STRING_EMPTY;

            String prioritySortStr = STRING_EMPTY;
            // UPL order wins when its preference is on. Priority-then-order applies only when
            // priority is on and UPL order is off. Both need an applicable UPL.
            if (isSortByUplOrder && hasUPLSortBySortOrder) {
                prioritySortStr = "ifnull(u.uplSortOrder, 2147483647) ASC";
            } else if (isSortByPriority && !isSortByUplOrder && hasUPLSortBySortOrder) {
                prioritySortStr = "ifnull(u.uplPriority, 255) ASC,"
                    + "ifnull(u.uplSortOrder, 2147483647) ASC";
            }

            // With UPL order chosen this gives "ifnull(u.uplSortOrder, 2147483647) ASC,SortOrder
            // ASC , DefaultSortOrder ASC,POS_Name ASC ". With no priority part, the leading comma
            // is left out.
            String sortingStr = prioritySortStr + (TextUtils.isEmpty(prioritySortStr) ? STRING_EMPTY : ",")
                + "SortOrder ASC , DefaultSortOrder ASC,POS_Name ASC ";

            boolean isSupervisor = (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor);
            boolean isSalesWorks = (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks);

            // A sorting string from the holder replaces the whole order, including the UPL keys.
            String customSorting = filterState.getSortingString();
            if (customSorting != null) {
                sortingStr = customSorting;
            }

            // "New mode" here means classification type 2 with POS changes applied; it selects the
            // visit-accounting paths below and in makeFilterExpression.
            boolean isPosNewMode = Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get() == 2
                && Preferences.getObj().B_APPLY_POS_CHANGES.get();

            String selectionStr = TextUtils.isEmpty(filterState.getSelections()) ?
                STRING_EMPTY
                : filterState.getSelections();

            // Free-text search runs over name, serial number, inventory number and scan code.
            String searchStr = Utils.genSearchStr(new String[]{"POS_Name", "Serial_No", "Invent_No", "ScanCode"}, filterState.getSearchFilter());

            // The installed-only clause is skipped in the supervisor new mode, whose session query
            // fixes InstalledQty at 0. InstalledQty is text, so '' is excluded as well as 0.
            if (filterState.isSetupFilterEnabled() && (!isPosNewMode || !isSupervisor)) {
                selectionStr += " AND InstalledQty != 0 AND InstalledQty != '' ";
            }
            // Writes to tblPOS_E on every rebuild: each POS whose code was scanned gets the
            // current confirmation date before the list reads it.
            setLastDateOfConfirmation();

            // The activity values depend on the module mode, and single quotes are stripped before
            // they are passed to the adapter.
            String _act_POS = (isSalesWorks ? EReportActivity.act_POS : EReportActivity.svm_POSEquipment).getActValue().replace("'", "");
            String _act_LocalPOS = (isSalesWorks ? EReportActivity.act_LocalPOS : EReportActivity.svm_POSOutletInventory).getActValue().replace("'", "");

            // The selection is copied here, before GPS setup and search are added, so getFilter
            // returns the bare clauses.
            mSqlFilterExpression = new StringBuilder(selectionStr);

            // Each scanned code is escaped. Joined with "','" and wrapped in quotes, ["A1","B'2"]
            // becomes " OR ScanCode in('A1','B''2')". A null list joins to null, and the clause is
            // then omitted.
            List<String> scannedCodes = PosEquipmentAdapter.getScannedCodes(_act_POS, _act_LocalPOS);
            List<String> quotedCodes = null;
            if (scannedCodes != null) {
                quotedCodes = new ArrayList<>(scannedCodes.size());
                for (String code : scannedCodes) {
                    quotedCodes.add(sqlText(code));
                }
            }
            String scannedCodesString = StringUtils.join(quotedCodes, "','");
            // Inventory rule only in the new mode, outside supervisor mode, and with the rule
            // preference set.
            boolean posAsInventory = (isPosNewMode && !isSupervisor
                && Preferences.getObj().B_POS_AS_INVENTORY_RULE.get());
            // The visit query is used except in the supervisor new mode; the same condition picks
            // the opme/opm aliases in makeFilterExpression, so the two must stay aligned.
            if (!isPosNewMode || !isSupervisor) {
                String installedQtySql;
                if (posAsInventory) {
                    // Shows the location quantity, then the visit edit's SetupQty, else '', so an
                    // untouched item shows an empty installed value.
                    installedQtySql = "CAST(coalesce(c.POSqty,opme.SetupQty, '') AS text)";
                } else {
                    // The working outlet SetupQty is used only when visit accounting is off,
                    // because (1-visitPosAccounting) becomes 0 when it is on; the final fallback
                    // is 0.
                    installedQtySql = "CAST(coalesce(c.POSqty,opme.SetupQty, ope.SetupQty"
                        + "*(1-visitPosAccounting),0) AS text)";
                }
                // Selection and sorting are inserted before the ids, so placeholders they carry
                // are filled too. For a visit the quoted '[visitId]' is replaced, making it a bare
                // number; for a supervisor the quotes stay and the id is text.
                mSqlCmd = SQL_MAIN_LIST_DATA_QUERY.replace("[ID_COLUMN]", isSupervisor ? "SessionId" : "OLCard_id")
                    .replace("[selection]", FilterHelper.setupGps(selectionStr))
                    .replace("[sorting]", sortingStr)
                    .replace("[uplPriorityQuery]", POS_UPL_PRIORITY_SUB_QUERY)
                    .replace("[outletId]", Long.toString(outletId))
                    .replace(isSupervisor ? "[visitId]" : "'[visitId]'", visitId)
                    .replace("[search]", searchStr)
                    .replace("[installedQty]", installedQtySql)
                    .replace("[posInAnotherOutlet]", TextUtils.isEmpty(scannedCodesString) ?
                        STRING_EMPTY : " OR ScanCode in('" + scannedCodesString + "')");
            } else {
                // Session query: [sessionId] stays inside quotes and [ID_COLUMN] becomes
                // SessionId. There are no [visitId] or [installedQty] slots to fill.
                mSqlCmd = SQL_MAIN_LIST_SESSION_DATA_QUERY.replace("[ID_COLUMN]", "SessionId")
                    .replace("[selection]", FilterHelper.setupGps(selectionStr))
                    .replace("[sessionId]", visitId)
                    .replace("[sorting]", sortingStr)
                    .replace("[uplPriorityQuery]", POS_UPL_PRIORITY_SUB_QUERY)
                    .replace("[outletId]", Long.toString(outletId))
                    .replace("[search]", searchStr)
                    .replace("[posInAnotherOutlet]", TextUtils.isEmpty(scannedCodesString) ?
                        STRING_EMPTY : " OR ScanCode in('" + scannedCodesString + "')");
            }
        }
    }


    /**
     * Builds the AND clauses appended to the list's WHERE. An id of -1 means no filter on that
     * attribute.
     */
    private static String makeFilterExpression(PosFilterStateHolder filterState) {
        StringBuilder selections = new StringBuilder();

        if (filterState.getBrandId() != -1) {
            selections.append(" AND PosBrand_id=").append(filterState.getBrandId());
        }
        // Only the most specific level applies: a type id beats a group, which beats a category.
        // For example, type 3 with group 5 yields just " AND PosType_id=3".
        if (filterState.getTypeId() != -1) {
            selections.append(" AND PosType_id=").append(filterState.getTypeId());
        } else if (filterState.getGroupId() != -1) {
            selections.append(" AND PosGroup_id=").append(filterState.getGroupId());
        } else if (filterState.getCategoryId() != -1) {
            selections.append(" AND PosCategory_id=").append(filterState.getCategoryId());
        }
        // Quantity filters are skipped while the NFC view (posTypeFilterOn) is active.
        if (filterState.isHideNotInstalled() && !filterState.getPosTypeFilterOn()) {
            // An item counts as installed by its location quantity, else its working outlet
            // SetupQty.
            selections.append(" AND coalesce(c.POSqty,ope.SetupQty,0)>0 ");
        }
        if (filterState.isRemovedFilterChecked() && !filterState.getPosTypeFilterOn()) {
            selections.append(" AND RemovedQty > 0 ");
        }
        if (filterState.isOrderedFilterChecked() && !filterState.getPosTypeFilterOn()) {
            selections.append(" AND OrderedQty > 0 ");
        }
        if (filterState.isConfirmedFilterChecked()) {
            selections.append(" AND ifnull(opme.ConfirmedQty, 0) > 0 ");
        }
        // Keeps items with an edited repair whose status is neither STATUS_NEW_REPAIR nor
        // STATUS_CONFIRMED_FOR_REPAIR_RO.
        if (filterState.isHideNonRepairing()) {
            selections.append(" AND EXISTS(SELECT 1 FROM tblPOSRepairs_E WHERE Pos_id=p.Pos_id AND Status NOT IN (" + STATUS_NEW_REPAIR + "," + STATUS_CONFIRMED_FOR_REPAIR_RO + "))");
        }
        // Inventory mode: inventory items also need IsNew, which means a nonzero group and not
        // concurrent.
        switch (filterState.getInventoryMode()) {
            case eInventory:
                selections.append(" AND IsInvent AND IsNew");
                break;
            case eNotInventory:
                selections.append(" AND NOT IsInvent");
                break;
            default:
                break;
        }
        // The selected UPL ids are inserted raw into SQL_UPL_FILTER_CONDITION.
        String uplFilterItems = filterState.getSelectedUplIds();
        if (uplFilterItems != null) {
            String uplFilterCondition = SQL_UPL_FILTER_CONDITION
                .replace("[uplFilterItems]", uplFilterItems);
            selections.append(uplFilterCondition);
        }
        // Custom, favorites and rules filters are appended verbatim after a space, so each is
        // expected to begin with its own connective such as AND.
        String customFilter = filterState.getCustomFilter();
        if (customFilter != null) {
            selections.append(" ").append(customFilter);
        }

        String favoritesFilter = filterState.getFavoritesFilter();
        if (favoritesFilter != null) {
            selections.append(" ").append(favoritesFilter);
        }

        String rulesFilter = filterState.getRulesFilterExpression();
        if (!TextUtils.isEmpty(rulesFilter)) {
            selections.append(" ").append(rulesFilter);
        }

        // The NFC view shows only NFC-coded items with something installed or confirmed. Otherwise
        // it shows items without NFC, plus those whose code has the fixed prefix. The supervisor
        // new mode uses the session query's op and sopme aliases, and the other modes use opm and
        // opme.
        boolean isSupervisor = (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor);
        boolean isPosNewMode = Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get() == 2
            && Preferences.getObj().B_APPLY_POS_CHANGES.get();
        if (isPosNewMode && isSupervisor && Preferences.getObj().B_APPLY_POS_CHANGES.get()) {
            if (filterState.getPosTypeFilterOn()) {
                selections.append(" AND nullif(NFC_Code,'') IS NOT NULL AND (ifnull(op.SetupQty,0)>0 OR ifnull(sopme.ConfirmedQty,0)>0)");
            } else {
                selections.append(" AND (nullif(NFC_Code,'') ISNULL OR NFC_Code LIKE '2edb7643-3b2d-488a-90d9-fc9a1f67%')");
            }
        } else {
            if (filterState.getPosTypeFilterOn()) {
                selections.append(" AND nullif(NFC_Code,'') IS NOT NULL AND ((ifnull(op.SetupQty,0)+ifnull(opm.RemoveQty-opm.SetupQty,0))>0 OR ifnull(opme.ConfirmedQty,0)>0)");
            } else {
                selections.append(" AND (nullif(NFC_Code,'') ISNULL OR NFC_Code LIKE '2edb7643-3b2d-488a-90d9-fc9a1f67%')");
            }
        }
        return selections.toString();
    }

    /**
     * Unconfirmed reasons from the global lookup, ordered by key.
     */
    private static final String s_UNCONFIRMED_RESOUN_ID = "SELECT LKey ReasonId, LValue ReasonValue"
        + " FROM tblGlobalLookup"
        + " WHERE TableName LIKE 'tblOutletPosM' AND FieldName LIKE 'UnconfirmedReason_Id' ORDER BY LKey";

    /**
     * Maps each lookup row to a ReasonModel for the reason dialog.
     */
    public static List<UnconfirmedReasonDialog.ReasonModel> getUnconfirmedReasonSC() {
        return MainDbProvider.queryForList(UnconfirmedReasonDialog.ReasonModel::new, s_UNCONFIRMED_RESOUN_ID);
    }

    /**
     * True when the lookup holds at least one reason.
     */
    public static boolean isUnconfirmedReasonExists() {
        return MainDbProvider.hasRows(s_UNCONFIRMED_RESOUN_ID);
    }

    /**
     * A visit id of -1 means no visit. It is passed as null, which turns off the new-mode visit
     * row and visit accounting.
     */
    public static void setItemData(long outletId, long visitId, int posId, String nfcCode,
                                   String installedQty, String removedQty, String orderedQty,
                                   String confirmedQty, String unconfirmedReasonId) {
        setItemData(outletId, visitId != -1 ? Long.toString(visitId) : null, posId, nfcCode, installedQty, removedQty, orderedQty, confirmedQty, unconfirmedReasonId);
    }

    public static void setItemData(long outletId, String visitId, int posId, String nfcCode,
                                   String installedQty, String removedQty, String orderedQty,
                                   String confirmedQty, String unconfirmedReasonId) {
        // The new mode requires a visit, so a null visitId disables both the per-visit row and
        // visit accounting.
        boolean isPosNewMode = visitId != null
            && Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get() == 2
            && Preferences.getObj().B_APPLY_POS_CHANGES.get();
        boolean isSupervisor = Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor;

        boolean posAsInventory = isPosNewMode && !isSupervisor
            && Preferences.getObj().B_POS_AS_INVENTORY_RULE.get();

        String strOutletId = Long.toString(outletId);
        String strPosId = Integer.toString(posId);
        // Null removed, ordered or confirmed amounts become empty strings; any other value goes
        // through sqlNumber.
        String strInstalledQty = sqlNumber(getStrInstalledQty(installedQty, posAsInventory));
        String strRemovedQty = removedQty == null ? STRING_EMPTY : sqlNumber(removedQty);
        String strOrderedQty = orderedQty == null ? STRING_EMPTY : sqlNumber(orderedQty);
        String strConfirmedQty = confirmedQty == null ? STRING_EMPTY : sqlNumber(confirmedQty);
        // The NFC code is escaped because it is placed inside quotes in the templates.
        String strNfcCode = nfcCode != null ? sqlText(nfcCode) : STRING_EMPTY;

        // The per-visit row is written only in the new mode outside supervisor mode. The outlet
        // row below is written in every mode.
        if (isPosNewMode && !isSupervisor) {
            String sql = SQL_SET_ITEM_VISIT_DATA_QUERY
                .replace("[visitId]", visitId)
                .replace("[outletId]", strOutletId)
                .replace("[posId]", strPosId)
                .replace("[installedQty]", strInstalledQty)
                .replace("[removedQty]", strRemovedQty)
                .replace("[orderedQty]", strOrderedQty)
                .replace("[confirmedQty]", strConfirmedQty)
                .replace("[NfcCode]", strNfcCode)
                .replace("[posAsInventory]", posAsInventory ? "1" : "0")
                .replace("[unconfirmedReasonId]", unconfirmedReasonId == null ? "null" : sqlNumber(unconfirmedReasonId));
            // Listeners on the working visit table are notified right after that table changes.
            MainDbProvider.execSQL(sql);
            Notifier.tblOutletPosM_E.fireEvent();
        }

        // For a visit, '[visitId]' is replaced as a bare number, e.g. v.OLCard_Id=42, and a null
        // id becomes NULL, so no visit row matches. For a supervisor the quotes stay and the id is
        // compared as text.
        String sql = SQL_SET_ITEM_OUTLET_DATA_QUERY
            .replace(isSupervisor ? "[visitId]" : "'[visitId]'", (visitId == null ? "null" : visitId))
            .replace("[setupSubQuery]", posAsInventory ? "ifnull(o.SetupQty,0) " : SQL_SETUP_SUB_QUERY)
            .replace("[outletId]", strOutletId)
            .replace("[posId]", strPosId)
            .replace("[installedQty]", strInstalledQty)
            .replace("[removedQty]", strRemovedQty)
            .replace("[orderedQty]", strOrderedQty)
            .replace("[visitPosAccounting]", isPosNewMode ? "1" : "0")
            .replace("[NfcCode]", strNfcCode)
            .replace("[posAsInventory]", posAsInventory ? "1" : "0");
        MainDbProvider.execSQL(sql);
        Notifier.tblOutletPOS_E.fireEvent();
    }

    /**
     * With the inventory rule, null or empty becomes the literal null, so the visit query stores
     * NULL. Otherwise null becomes empty and other input passes on to sqlNumber.
     */
    private static String getStrInstalledQty(String installedQty, boolean posAsInventory) {
        String strInstalledQty;
        if (posAsInventory) {
            // an empty quantity has to become SQL NULL here
            strInstalledQty = installedQty == null || installedQty.equals("") ? "null" : installedQty;
        } else
            strInstalledQty = installedQty == null ? STRING_EMPTY : installedQty;
        return strInstalledQty;
    }

    /**
     * Records a supervisor confirmation for one item, then marks that item as placed at the outlet
     * in the working copy.
     */
    public static void setSessionItemData(long outletId, String sessionId, long posId, String nfcCode,
                                          String confirmedQty, String unconfirmedReasonId) {

        String strOutletId = Long.toString(outletId);
        String strPosId = Long.toString(posId);
        String strConfQty = confirmedQty == null ? STRING_EMPTY : sqlNumber(confirmedQty);
        String strNfcCode = nfcCode == null ? STRING_EMPTY : sqlText(nfcCode);

        // The session row is matched by NFC code only; sessionId must not be null, since sqlText
        // passes null on and String.replace rejects a null replacement.
        String sql = SQL_SET_ITEM_SESSION_DATA_QUERY
            .replace("[sessionId]", sqlText(sessionId))
            .replace("[confirmedQty]", strConfQty)
            .replace("[nfcCode]", strNfcCode)
            .replace("[unconfirmedReasonId]", unconfirmedReasonId == null ? "null" : sqlNumber(unconfirmedReasonId));
        MainDbProvider.execSQL(sql);
        Notifier.tblSessionOutletPOSM_E.fireEvent();

        // A posId of -1 makes the outlet statement find the item by its NFC code.
        sql = SQL_SET_ITEM_SESSION_OUTLET_DATA_QUERY
            .replace("[outletId]", strOutletId)
            .replace("[posId]", strPosId)
            .replace("[NfcCode]", strNfcCode);
        MainDbProvider.execSQL(sql);
        Notifier.tblOutletPOS_E.fireEvent();
    }

    /**
     * The reason id goes through String.valueOf, so null becomes "null", which sqlNumber keeps,
     * giving SQL NULL. A null confirmedQty would reach String.replace as null and be rejected.
     */
    public static void saveSessionPOSConfirmedQty(String sessionId, int posId, String confirmedQty, String unconfirmedReasonId) {
        String sql = SQL_SAVE_SESSION_POS_CONFIRMED_QTY
            .replace("[sessionId]", sqlText(sessionId))
            .replace("[POSId]", String.valueOf(posId))
            .replace("[confirmedQty]", sqlNumber(confirmedQty))
            .replace("[unconfirmedReasonId]", sqlNumber(String.valueOf(unconfirmedReasonId)));
        MainDbProvider.execSQL(sql);
    }

    /**
     * Copies the working session confirmations into tblSessionOutletPOSM, then clears the working
     * table, as one block.
     */
    public static void saveSessionPosEquipment() {
        MainDbProvider.execBlock(SQL_SAVE_SESSION_POS_EQUIPMENT);
    }

    /**
     * Commits the whole edit for an outlet, then saves the three request kinds.
     */
    public static void saveEditSession(long outletId, String sessionId) {
        String strOutletId = Long.toString(outletId);
        // Builds an outlet condition for [Id], switched to a warehouse condition when a current
        // warehouse is set; the string is only used where a statement carries [Id].
        String cSQL = "OL_Id = " + strOutletId;
        String currentWarehouseId = DbInventorization.getCurrentWarehouseId();
        if (!TextUtils.isEmpty(currentWarehouseId))
            cSQL = "POSW_ID = '" + currentWarehouseId + "'";
        // Starts a transaction only if none is open, so a caller's transaction is joined rather
        // than nested.
        boolean inTransaction = MainDbProvider.inTransaction();
        try {
            if (!inTransaction) {
                MainDbProvider.beginTransaction();
            }

            // Statements run in array order; the Notifier events fire after each one.
            for (String saveQuery : SQL_SAVE_WORKING_SET_QUERIES) {
                String sql = saveQuery.replace("[Id]", cSQL)
                    .replace("[visitId]", sessionId != null ? sessionId : STRING_EMPTY);
                MainDbProvider.execSQL(sql);
                Notifier.tblOutletPOS.fireEvent();
                Notifier.tblPOSRepairs.fireEvent();
                Notifier.tblPOSRepairsBreakagesLinks.fireEvent();
                Notifier.tblOutletPOS_E.fireEvent();
                Notifier.tblPOSRepairs_E.fireEvent();
                Notifier.tblPOSRepairsBreakagesLinks_E.fireEvent();
            }
            // save QR codes
            MainDbProvider.execSQL(SAVE_QUERIES[0].replace("[Ol_Id]", String.valueOf(outletId)));

            // Visit rows exist only outside supervisor mode, so only then is tblOutletPOSM
            // replaced.
            if (Preferences.getObj().getMMMode() != MobileModuleMode.Supervisor) {
                boolean posAsInventory = Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get() == 2
                    && Preferences.getObj().B_APPLY_POS_CHANGES.get()
                    && Preferences.getObj().B_POS_AS_INVENTORY_RULE.get();

                // [posAsInventory] 1 keeps even all-zero rows when the edit is copied back.
                for (String saveQuery : SQL_SAVE_OUTLET_POS_M) {
                    String sql = saveQuery
                        .replace("[visitId]", sessionId != null ? sessionId : STRING_EMPTY)
                        .replace("[posAsInventory]", posAsInventory ? "1" : "0");
                    MainDbProvider.execSQL(sql);
                    Notifier.tblOutletPosM.fireEvent();
                    Notifier.tblOutletPosM_E.fireEvent();
                }
            }
            // Success is marked only by the owner. An exception skips it, and the finally block
            // still ends the owned transaction.
            if (!inTransaction) {
                MainDbProvider.setTransactionSuccessful();
            }
        } finally {
            if (!inTransaction) {
                MainDbProvider.endTransaction();
            }
        }

        // The request saves run after the transaction block, so when this method owned the
        // transaction they fall outside it.
        DbPosRequestForInstall.save();
        DbPosRequestForMovement.save();
        DbPosRequestForDeinstall.save();
    }

    /**
     * The query yields 1 or 0, and 1 maps to true.
     */
    public static boolean hasUnconfirmedPos() {
        return MainDbProvider.queryForLong(SQL_HAS_UNCONFIRMED_POS) != 0;
    }

    /**
     * Runs all copies in a single transaction.
     */
    public static void initEditSession(long outletId, String visitId) {
        MainDbProvider.runInTransaction(() -> {
            for (String initQuery : SQL_INIT_WORKING_SET_QUERIES) {
                // Listeners on the working outlet and repair tables are notified after each
                // statement.
                MainDbProvider.execSQL(initQuery.replace("[id]", "OL_Id=" + outletId));
                Notifier.tblOutletPOS_E.fireEvent();
                Notifier.tblPOSRepairs_E.fireEvent();
            }
            // Visits copy their saved rows. A supervisor copies session rows unless the
            // classification type is 2 with changes not applied.
            if (Preferences.getObj().getMMMode() != MobileModuleMode.Supervisor) {
                MainDbProvider.execSQL(SQL_INIT_OUTLET_POS_M.replace("[visitId]", visitId));
            } else if (Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get() != 2
                || Preferences.getObj().B_APPLY_POS_CHANGES.get()) {
                MainDbProvider.execSQL(SQL_INIT_SESSION_OUTLET_POS_M.replace("[sessionId]", visitId));
            }
        });
    }

    /**
     * True when the working visit table holds any row.
     */
    public static boolean hasUnsavedData() {
        return MainDbProvider.hasRows(HAS_UNSAVED_DATA_SQL);
    }

    /**
     * Clears all working tables and notifies listeners. Outside supervisor mode it also deletes
     * the visit rows, and then it cancels the three request kinds.
     */
    public static void cancelEditSession() {
        MainDbProvider.execBlock(SQL_DELETE_WORKING_SET_QUERIES);
        Notifier.tblOutletPOS_E.fireEvent();
        Notifier.tblPOSRepairs_E.fireEvent();
        Notifier.tblPOSRepairsBreakagesLinks_E.fireEvent();
        Notifier.tblPOS_E.fireEvent();
        if (Preferences.getObj().getMMMode() != MobileModuleMode.Supervisor) {
            MainDbProvider.execSQL(SQL_DELETE_OUTLET_POS_M);
        }

        DbPosRequestForInstall.cancel();
        DbPosRequestForMovement.cancel();
        DbPosRequestForDeinstall.cancel();
    }

    /**
     * Drops only the working session confirmations, leaving the equipment working set intact.
     */
    public static void cancelEditSessionEquipment() {
        MainDbProvider.execSQL(SQL_CANCEL_SESSION_EQUIPMENT);
    }

    public static boolean hasUPLSortBySortOrder(long outletId) {
        // v is the open outlet card's outlet and customer, with the fallback row of [outletId] and
        // NULL customer, and LIMIT 1 keeps one. A NULL customer matches any customer link through
        // ifnull.
        final String SQL_UPL_ORDER_BY_SORT_ORDER = "SELECT EXISTS(SELECT 1 FROM tblUPLProperties up, tblOutletUPLMap oum, tblUPLPropertiesByCustomer upc,(SELECT OL_Id, Cust_id "
            + "FROM "
            + "tblOutletCardH "
            + "WHERE Edit=1 "
            + "UNION ALL "
            + "SELECT [outletId], null LIMIT 1) v"
            + " WHERE up.UPL_Id = oum.UPL_Id AND up.UPL_Id = upc.UPL_Id AND julianday('now', 'localtime', 'start of day') BETWEEN up.Begin_time AND up.End_time"
            + " AND up.Type IN (0,2,3,7) AND up.ObjectType = 2 AND oum.OL_Id=v.OL_Id AND upc.Cust_id=ifnull(v.Cust_id,upc.Cust_id)) ";

        // EXISTS yields 1 or 0, so the result is true only when an active UPL applies.
        return MainDbProvider.queryForLong(SQL_UPL_ORDER_BY_SORT_ORDER.replace("[outletId]", Long.toString(outletId))) > 0;
    }

    /**
     * Brand filter entries, one ListItemValueModel per row.
     */
    public static List<ListItemValueModel> getPosBrandsCursorOrder() {
        return FiltersDao.get()
            .getListItemValueModels(POS_BRANDS_CURSOR_SQL)
            .asList(ListItemValueModel::new);
    }

    /**
     * Inventory-type filter entries, built from the two fixed rows.
     */
    public static List<ListItemValueModel> getPosTypeCursorOrder() {
        return FiltersDao.get()
            .getListItemValueModels(POS_TYPE_CURSOR_SQL)
            .asList(ListItemValueModel::new);
    }

    /**
     * Returns the statements that commit a visit's edit, but runs the visit-row statements itself.
     */
    public static List<String> getQueriesForSave(long sessionId) {
        // The outlet comes from the open outlet card with this id.
        long outletId = MainDbProvider.queryForLong("SELECT OL_Id FROM tblOutletCardH WHERE OLCard_Id = "
            + sessionId
            + " AND Edit = 1");
        List<String> saveQueries = new ArrayList<>();

        // The working-set statements are added with an outlet condition for [Id].
        for (String saveQuery : SQL_SAVE_WORKING_SET_QUERIES) {
            saveQueries.add(saveQuery.replace("[Id]", "OL_Id = " + outletId));
        }

        // Zero rows are kept only when the inventory rule is in force outside supervisor mode.
        boolean posAsInventory = Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get() == 2
            && Preferences.getObj().B_APPLY_POS_CHANGES.get()
            && Preferences.getObj().B_POS_AS_INVENTORY_RULE.get();
        boolean isSupervisor = Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor;
        boolean isSaveEquipment = posAsInventory && !isSupervisor;

        // make "tblOutletPOSM"
        for (String saveQuery : SQL_SAVE_OUTLET_POS_M) {
            String sql = saveQuery
                .replace("[visitId]", String.valueOf(sessionId))
                .replace("[posAsInventory]", isSaveEquipment ? "1" : "0");
            MainDbProvider.execSQL(sql);
            Notifier.tblOutletPosM.fireEvent();
            Notifier.tblOutletPosM_E.fireEvent();
        }

        // The request save queries follow the working-set statements, in install, movement,
        // deinstall order.
        for (String request : DbPosRequestForInstall.getSaveQueries()) {
            saveQueries.add(request);
        }
        for (String request : DbPosRequestForMovement.getSaveQueries()) {
            saveQueries.add(request);
        }
        for (String request : DbPosRequestForDeinstall.getSaveQueries()) {
            saveQueries.add(request);
        }
        // save QR codes
        for (String scanCode : SAVE_QUERIES) {
            saveQueries.add(scanCode.replace("[Ol_Id]", String.valueOf(outletId)));
        }
        // Scanned act_POS codes are cleared only when the scan-code user preference reads 0.
        if (UserPrefs.getObj().SCAN_CODES_VODAFONE.get() == 0) {
            saveQueries.add(CANCEL_SCANNED_CODES_QUERY);
        }
        // tblPOS_E is emptied last, after SAVE_QUERIES has copied it into tblPOS.
        saveQueries.add(CANCEL_QUERY);
        return saveQueries;
    }

    /**
     * Returns the deletes for the working set, then the request cancels, then the edited POS
     * settings and the act_POS scan codes.
     */
    public static List<String> getQueriesForCancel() {
        List<String> cancelQueries = new ArrayList<>();
        cancelQueries.addAll(Arrays.asList(SQL_DELETE_WORKING_SET_QUERIES));
        cancelQueries.addAll(Arrays.asList(DbPosRequestForInstall.getCancelQueries()));
        cancelQueries.addAll(Arrays.asList(DbPosRequestForMovement.getCancelQueries()));
        cancelQueries.addAll(Arrays.asList(DbPosRequestForDeinstall.getCancelQueries()));
        cancelQueries.add(CANCEL_QUERY);
        cancelQueries.add(CANCEL_SCANNED_CODES_QUERY);
        return cancelQueries;
    }

    /**
     * Stamps today's confirmation date on every POS whose code appears in the working scan table,
     * copying the POS from tblPOS into tblPOS_E when it has no edited row yet.
     */
    public static void setLastDateOfConfirmation() {
        MainDbProvider.execSQL(SQL_UPDATE_LAST_DATE_OF_CONFIRMATION);
    }

    /**
     * Reads one POS into the short model through PosDao.
     */
    public static PosEquipmentShortModel getEquipmentShortModel(int posId) {
        String sql = GET_POS_MODEL_BY_ID.replace("[posId]", String.valueOf(posId));
        return PosDao.get().getPosEquipmentShortModel(sql);
    }

    /**
     * The session id fills both quoted slots; any row means there is something to review.
     */
    public static boolean hasReviewDataForActivity(String sessionId) {
        return MainDbProvider.hasRows(HAS_REVIEW_DATA
            .replace("[SessionId]", sessionId));
    }

    /**
     * Check if current user has BAT_AM/SV role
     *
     * @return true if current user has BAT_AM/SV role, false otherwise
     */
    public static boolean isBatAMSV() {
        // True when the current user holds the first of the three role names checked in this
        // class.
        return MainDbProvider.hasRows(SQL_IS_BAT_ROLE, "BAT_AM/SV");
    }

    /**
     * Check if current user has BAT_TECH role and not BAT_TMR role
     *
     * @return true if current user has BAT_TECH role and not BAT_TMR role, false otherwise
     */
    public static boolean isBatTECH() {
        // The TMR check runs first and short-circuits, so a user who holds both roles is not
        // reported as TECH.
        return !isBatTMR() && MainDbProvider.hasRows(SQL_IS_BAT_ROLE, "BAT_TECH");
    }


    /**
     * Check if current user has BAT_TMR role
     *
     * @return true if current user has BAT_TMR role, false otherwise
     */
    public static boolean isBatTMR() {
        // True when the current user's org structure carries the TMR user type.
        return MainDbProvider.hasRows(SQL_IS_BAT_ROLE, "BAT_TMR");
    }

    /**
     * Fills [requestType] and reads the matching status list ordered by key.
     */
    public static List<PosRequestStatusModel> getPosRequestStatusModels(int requestType) {
        String sql = SQL_GET_POS_REQUEST_STATUSES.replace("[requestType]", String.valueOf(requestType));
        return PosDao.get().getPosRequestStatusModels(sql);
    }

}
