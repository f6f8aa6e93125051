/*
 * Reads and edits marketing equipment (POS items) for one outlet and one visit through a working
 * set of "_E" copy tables. initEditSession fills those tables from the saved tables. setItemData
 * overwrites single rows in them. getPosData lists items by joining saved and "_E" rows, narrowed
 * by the fragment that makeFilterExpression builds. saveEditSession writes the working set back
 * and then empties it, while cancelEditSession only empties it; both then pass the same action on
 * to the install, movement and deinstall request classes. Bracketed tokens in the SQL texts are
 * filled in with String.replace before each statement runs.
 */
package com.solroren.sw.SWE.visit.equipment.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUplFiltering;
import com.solroren.sw.SWE.other_model.PosFilterStateHolder;
import com.solroren.sw.SWE.pos.db.relocation.DbPosRequestForDeinstall;
import com.solroren.sw.SWE.pos.db.relocation.DbPosRequestForInstall;
import com.solroren.sw.SWE.pos.db.relocation.DbPosRequestForMovement;
import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.core.db.collection.DbBase;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbPosEquipment {
    /**
     * Replacement text for tokens whose feature is switched off, so that the token disappears from
     * the SQL.
     */
    private static final String sSTRING_EMPTY = "";

    // выбор данных для основного списка
    private static final String SQL_MAIN_LIST_DATA_QUERY = "SELECT p.POS_ID POS_ID,POS_Name POS_Name,ifnull(POSBrand_Name,'') POSBrand_Name,CAST(ifnull(op.SetupQty,0)+ifnull(opm.RemoveQty-opm.SetupQty,0) AS text) InitialQty,CAST(ifnull(ope.SetupQty,0) AS text) CurrentQty,CAST(coalesce(c.POSqty,opme.SetupQty,ope.SetupQty*(1-visitPosAccounting),0) AS text) InstalledQty,CAST(ifnull(opme.RemoveQty,0) AS text) RemovedQty,CAST(ifnull(opme.ConfirmedQty,0) AS text) ConfirmedQty,"
            + "CAST(ifnull(ope.OrderQty,0) AS text) OrderedQty,ifnull(strftime('%d.%m.%Y',ifnull(c.Date,ope.LastSetupDate)),'') LastSetupDate,ifnull(strftime('%d.%m.%Y',ope.LastOrderDate),'') LastOrderDate,IsInvent!=0 IsInvent,IsConcurrent!=0 IsConcurrent,isNew IsNew, ifnull(Invent_No,'') Invent_No, "
            + "ifnull(Serial_No,'') Serial_No, ifnull(OlContractNo,'') OlContractNo, ifnull(strftime('%d.%m.%Y',StartDate),'') StartDate, "
            + "ifnull(strftime('%d.%m.%Y',EndDate),'') EndDate, ifnull(opme.UnconfirmedReason_Id,-1) UnconfirmedReason_Id, "
            + "ifnull(gl.UnconfirmedReasonValue,'') UnconfirmedReasonValue,  c.WOrderNo WOrderNo, p.POSType_Name POSType_Name, strftime('%Y', p.YearProduction) YearProduction, p.TechnicalCondition TechnicalCondition, p.TechnicalConditionID TechnicalConditionID "
            + "FROM (SELECT tgl.LValue TechnicalCondition, tgl.LKey TechnicalConditionID, e.YearProduction, t.POSType_Name, POS_ID, POS_Name, POSBrand_Name, e.POSType_Id, g.POSGroup_Id, g.POSCategory_Id, e.POSBrand_Id,e.IsInvent, e.IsConcurrent, e.Serial_No, e.Invent_No, g.POSGroup_Id!=0 AND NOT e.IsConcurrent isNew, NFC_Code "
            + "FROM tblPOS e, tblPOSTypes t, tblPOSGroups g LEFT JOIN tblPOSBrands b ON e.POSBrand_Id=b.POSBrand_Id "
            + "LEFT JOIN tblGlobalLookup tgl ON tgl.TableName = 'pos.tblPOS' AND tgl.FieldName = 'TechnicalCondition' AND tgl.LKey = e.TechnicalCondition "
            + "WHERE e.POSType_Id=t.POSType_Id AND t.POSGroup_Id=g.POSGroup_Id) p, "
            + "(SELECT (SELECT count(*)=2 FROM tblPreferences WHERE [visitId]!=-1 AND ((pref_id=111 AND prefValue=2) OR (pref_id=85 AND prefValue=1))) visitPosAccounting,(SELECT CAST(prefValue AS int) FROM tblPreferences WHERE pref_id=111) posMode,julianday('now','localtime','start of day')+ifnull((SELECT CAST(prefValue AS int) FROM tblPreferences WHERE pref_id=112),7) warningDate) x "
            + "LEFT JOIN tblOutletPOS op ON op.Ol_id=[outletId] AND op.Pos_id=p.Pos_id "
            + "LEFT JOIN tblOutletPOS_E ope ON ope.Ol_id=[outletId] AND ope.Pos_id=p.Pos_id "
            + "LEFT JOIN tblOutletPOSM opm ON visitPosAccounting AND opm.OlCard_id=[visitId] AND opm.Pos_id=p.Pos_id "
            + "LEFT JOIN tblOutletPOSM_E opme ON visitPosAccounting AND opme.OlCard_id=[visitId] AND opme.Pos_id=p.Pos_id "
            + "LEFT JOIN (SELECT OlContractNo, StartDate, EndDate FROM tblPOSOutletContracts WHERE Ol_id=[outletId] AND julianday('now','localtime','start of day') BETWEEN StartDate AND EndDate ORDER BY ContractType LIMIT 1) poc ON 0=0 "
            + " AND p.POSGroup_Id != 0 AND IsConcurrent = 0"
            + " LEFT JOIN tblPOSLocation c ON c.Pos_id = p.Pos_id AND c.Ol_id = [outletId]"
            + " LEFT JOIN (SELECT LKey, LValue UnconfirmedReasonValue FROM tblGlobalLookup WHERE TableName LIKE 'tblOutletPosM' AND FieldName LIKE 'UnconfirmedReason_Id') gl ON gl.LKey=opme.UnconfirmedReason_Id "
            + "[uplPriorityQuery]"
            + "WHERE ((posMode IN(0,2) AND POSGroup_Id=0) OR (posMode IN(0,1) AND (IsConcurrent OR (POSGroup_Id!=0 AND c.Pos_id IS NOT NULL)))) [selection] [search]"
            + "ORDER BY [sortUplPriority] POSType_ID, p.Pos_Id";

    /**
     * Fills the [selection] slot with a condition that keeps only items linked to one of the
     * chosen UPL ids with objectType 2; [uplFilterItems] is pasted straight into the IN(...) list.
     */
    private static final String SQL_UPL_FILTER_CONDITION =
            "AND ( p.POS_Id in ( SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui WHERE up.upl_id IN([uplFilterItems]) AND up.upl_id=ui.upl_id AND up.objectType=2 ) ) ";

    /**
     * Gives each item the lowest priority among UPLs that are mapped to the outlet, have type 0, 2
     * or 3 and object type 2, and are active today. GROUP BY item_id yields one row per item, so
     * this LEFT JOIN never duplicates list rows.
     */
    private static final String SQL_UPL_PRIORITY_QUERY =
            "LEFT JOIN (SELECT CAST(i.item_id AS int) item_id, min(i.priority) uplPriority FROM tblOutletUPLMap m, tblUPLProperties u, tblUplPropertiesByItem i WHERE m.Ol_id=[outletId] AND m.UPL_id=u.UPL_id AND u.type IN(0,2,3) AND u.ObjectType=2 AND julianday('now', 'localtime', 'start of day') BETWEEN u.Begin_time AND u.End_time AND i.upl_id=u.upl_id GROUP BY i.item_id) u ON u.item_id=p.POS_id ";

    // инициализация EditSession
    private static final String[] SQL_INIT_WORKING_SET_QUERIES = {
            "INSERT OR IGNORE INTO tblOutletPOS_E (OL_Id, POS_Id, Dlm, Status, SetupQty, LastSetupDate, OrderQty, LastOrderDate, SyncStatus) "
                    + "SELECT OL_Id, POS_Id, Dlm, Status, SetupQty, LastSetupDate, OrderQty, LastOrderDate, SyncStatus "
                    + "FROM tblOutletPOS WHERE OL_Id=[outletId]",

            "INSERT OR IGNORE INTO tblOutletPOSM_E (OLCard_Id, POS_Id, SetupQty, RemoveQty, OrderQty, ConfirmedQty, Comment, UnconfirmedReason_Id, Edit) "
                    + "SELECT OLCard_Id, POS_Id, SetupQty, RemoveQty, OrderQty, ConfirmedQty, Comment, UnconfirmedReason_Id, Edit "
                    + "FROM tblOutletPOSM WHERE OLCard_Id=[visitId]",

            "INSERT OR IGNORE INTO tblPOSRepairs_E (POSRepairs_Id, POSRepairsDate, OL_Id, POS_Id, DateRepairEnd, Comment, Status, Dlm, IsRepeated, SyncStatus, ModelCorrection, SerialNumberCorrection, ReleaseDateCorrection, SPComment, RepairStatus) "
                    + "SELECT r.POSRepairs_Id, r.POSRepairsDate, r.OL_Id, r.POS_Id, r.DateRepairEnd, r.Comment, r.Status, r.Dlm, r.IsRepeated,"
                    + "r.SyncStatus, r.ModelCorrection, r.SerialNumberCorrection, r.ReleaseDateCorrection, r.SPComment, r.RepairStatus "
                    + "FROM tblPOSRepairs r, tblPOSLocation l "
                    + "WHERE r.Pos_id=l.Pos_id AND l.OL_Id=[outletId]",

            "INSERT OR IGNORE INTO tblPOSRepairsBreakagesLinks_E (POSRepairs_Id, POSBreakage_Id, Status, Dlm) "
                    + "SELECT l.POSRepairs_Id, l.POSBreakage_Id, l.Status, l.Dlm "
                    + "FROM tblPOSRepairs_E r, tblPOSRepairsBreakagesLinks l "
                    + "WHERE r.POSRepairs_Id=l.POSRepairs_Id",};

    // удаление EditSession
    private static final String[] SQL_DELETE_WORKING_SET_QUERIES = {
            "DELETE FROM tblPOSRepairsBreakagesLinks_E",

            "DELETE FROM tblPOSRepairs_E",

            "DELETE FROM tblOutletPOSM_E",

            "DELETE FROM tblOutletPOS_E"};

    // сохранение EditSession
    private static final String[] SQL_SAVE_WORKING_SET_QUERIES = {
            "DELETE FROM tblPOSRepairsBreakagesLinks WHERE EXISTS(SELECT 1 FROM tblPOSRepairs r, tblPOSLocation l WHERE r.Pos_id=l.Pos_id AND r.POSRepairs_Id=tblPOSRepairsBreakagesLinks.POSRepairs_Id AND l.OL_Id=[outletId])",
            "DELETE FROM tblPOSRepairs WHERE EXISTS(SELECT 1 FROM tblPOSLocation l WHERE l.OL_Id=[outletId] AND tblPOSRepairs.Pos_id=l.Pos_id)",

            "DELETE FROM tblOutletPOSM WHERE OLCard_Id=[visitId]",
            "REPLACE INTO tblOutletPOS (OL_Id, POS_Id, Dlm, Status, SetupQty, LastSetupDate, OrderQty, LastOrderDate, SyncStatus) "
                    + "SELECT OL_Id, POS_Id, Dlm, Status, SetupQty, LastSetupDate, OrderQty, LastOrderDate, "
                    + SyncStatusFlag.qrySetNotSynced("SyncStatus") + " FROM tblOutletPOS_E WHERE SetupQty+OrderQty OR "
                    + "EXISTS(SELECT 1 FROM tblOutletPOS WHERE OL_Id=tblOutletPOS_E.OL_Id AND POS_Id=tblOutletPOS_E.POS_Id)",

            "INSERT INTO tblOutletPOSM (OLCard_Id, POS_Id, SetupQty, RemoveQty, OrderQty, ConfirmedQty, Comment, UnconfirmedReason_Id, Edit) "
                    + "SELECT OLCard_Id, POS_Id, SetupQty, RemoveQty, OrderQty, ConfirmedQty, Comment, UnconfirmedReason_Id, 0 "
                    + "FROM tblOutletPOSM_E WHERE SetupQty+RemoveQty+OrderQty+ConfirmedQty",

            "INSERT INTO tblPOSRepairs (POSRepairs_Id, POSRepairsDate, OL_Id, POS_Id, DateRepairEnd, Comment, Status, Dlm, IsRepeated, SyncStatus, ModelCorrection, SerialNumberCorrection, ReleaseDateCorrection, SPComment, RepairStatus) "
                    + "SELECT POSRepairs_Id, POSRepairsDate, OL_Id, POS_Id, DateRepairEnd, Comment, Status, Dlm, IsRepeated, SyncStatus, ModelCorrection, SerialNumberCorrection, ReleaseDateCorrection, SPComment, RepairStatus "
                    + "FROM tblPOSRepairs_E",

            "INSERT INTO tblPOSRepairsBreakagesLinks (POSRepairs_Id, POSBreakage_Id, Status, Dlm) "
                    + "SELECT POSRepairs_Id, POSBreakage_Id, Status, Dlm FROM tblPOSRepairsBreakagesLinks_E",

            "DELETE FROM tblPOSRepairsBreakagesLinks_E",

            "DELETE FROM tblPOSRepairs_E",

            "DELETE FROM tblOutletPOSM_E",

            "DELETE FROM tblOutletPOS_E"};

    /**
     * Writes one tblOutletPOS_E row from the saved tables, never from the "_E" rows. Quantity
     * texts are cast to int and clamped to 0..99999. SetupQty = installed + (saved setup - removed
     * + saved visit RemoveQty - SetupQty) * visitPosAccounting * (NFC_Code IS NULL). Example:
     * accounting on, no NFC code, saved setup 5, no visit row, installed 2, removed 1 gives 2 + (5
     * - 1 + 0) = 6; with accounting off it is 2. A date moves to today only when its quantity
     * differs from the saved one.
     */
    private static final String SQL_SET_ITEM_OUTLET_DATA_QUERY = "REPLACE INTO tblOutletPOS_E "
            + "(OL_Id, POS_Id, Dlm, Status, SyncStatus, SetupQty, OrderQty, LastSetupDate, LastOrderDate) "
            + "SELECT [outletId], p.POS_Id, now, 2, 1, i.installedQty+(ifnull(o.SetupQty,0)-i.removedQty+ifnull(v.RemoveQty-v.SetupQty,0))*[visitPosAccounting]*(NFC_Code IS NULL),i.orderedQty,"
            + "CASE WHEN (i.installedQty+(ifnull(o.SetupQty,0)-i.removedQty+ifnull(v.RemoveQty-v.SetupQty,0))*[visitPosAccounting]*(NFC_Code IS NULL)) != ifnull(o.SetupQty,0) THEN today ELSE o.LastSetupDate END,"
            + "CASE WHEN i.orderedQty != ifnull(o.OrderQty,0) THEN today ELSE o.LastOrderDate END "
            + "FROM "
            + "(SELECT julianday('now','localtime') now,julianday('now','localtime','start of day') today,min(max(cast('[installedQty]' as int),0),99999) installedQty,min(max(cast('[removedQty]' as int),0),99999) removedQty,min(max(cast('[orderedQty]' as int),0),99999) orderedQty) i "
            + "INNER JOIN tblPos p "
            + "ON ([posId]!=-1 AND p.POS_Id=[posId]) OR ([posId]=-1 AND p.NFC_Code='[NfcCode]') "
            + "LEFT JOIN tblOutletPOS o "
            + "ON o.OL_Id=[outletId] AND o.POS_Id=p.POS_Id "
            + "LEFT JOIN tblOutletPOSM v "
            + "ON v.OLCard_Id=[visitId] AND v.POS_Id=p.POS_Id";

    /**
     * Writes one tblOutletPOSM_E row. SetupQty is kept when posId was given, or when the item's
     * pre-visit quantity (saved setup plus saved visit net removal) is 0; otherwise it becomes 0.
     * The WHERE clause skips an all-zero input for an item that has no "_E" row yet, but still
     * overwrites an existing row with zeros.
     */
    private static final String SQL_SET_ITEM_VISIT_DATA_QUERY = "REPLACE INTO tblOutletPOSM_E "
            + "(OLCard_Id, POS_Id, SetupQty, RemoveQty, OrderQty, ConfirmedQty, Comment, UnconfirmedReason_Id, Edit) "
            + "SELECT [visitId], p.POS_Id, installedQty*([posId]<>-1 OR ifnull(op.SetupQty,0)+ifnull(pm.RemoveQty-pm.SetupQty,0)=0), removedQty, orderedQty, confQty, ' ', "
            + "unconfReasonId, 1 "
            + "FROM "
            + "(SELECT min(max(cast('[installedQty]' as int),0),99999) installedQty,min(max(cast('[removedQty]' as int),0),99999) removedQty,min(max(cast('[orderedQty]' as int),0),99999) orderedQty,min(max(cast('[confirmedQty]' as int),0),99999) confQty,[unconfirmedReasonId] unconfReasonId) i "
            + "INNER JOIN tblPos p "
            + "ON ([posId]!=-1 AND p.POS_Id=[posId]) OR ([posId]=-1 AND p.NFC_Code='[NfcCode]') "
            + "LEFT JOIN tblOutletPOS op "
            + "ON op.OL_Id=[outletId] AND op.POS_Id=p.POS_Id "
            + "LEFT JOIN tblOutletPOSM pm "
            + "ON pm.OLCard_Id=[visitId] AND pm.POS_Id=p.POS_Id "
            + "LEFT JOIN tblOutletPOSM_E pme "
            + "ON pme.OLCard_Id=[visitId] AND pme.POS_Id=p.POS_Id "
            + "WHERE "
            + "pme.SetupQty IS NOT NULL OR installedQty+removedQty+orderedQty+confQty";

    // Has unconfirmed marketing equipment
    private static final String SQL_HAS_UNCONFIRMED_POS =
            "SELECT ((SELECT CAST(PrefValue AS INT) FROM tblPreferences WHERE Pref_Id=345)<>0 AND (SELECT CAST(PrefValue AS INT) FROM tblPreferences WHERE Pref_Id=111)=2 AND (SELECT CAST(PrefValue AS INT) FROM tblPreferences WHERE Pref_Id=85)<>0 AND EXISTS (SELECT 1 FROM tblPOS p INNER JOIN tblOutletPOS_E ope ON p.POS_Id=ope.POS_Id LEFT JOIN tblOutletPOSM_E opme ON ope.POS_Id=opme.POS_Id WHERE p.NFC_Code IS NOT NULL AND ope.SetupQty>0 AND opme.ConfirmedQty IS NULL) ) HasUnconfirmedPos";

    // has unsaved data
    private static final String SQL_HAS_UNSAVED_DATA = "SELECT 1 FROM tmpQuestionnaireResponse LIMIT 1";

    /**
     * Builds the main list query. Its columns: InitialQty is the saved outlet setup plus the saved
     * visit's RemoveQty - SetupQty. InstalledQty takes the first non-null of location qty, edited
     * visit setup, edited outlet setup * (1 - visitPosAccounting), 0. Example: accounting on,
     * ope.SetupQty 3, no location or visit row gives 3*0 = 0, while accounting off gives 3. The
     * WHERE clause takes group-0 items when posMode is 0 or 2, and concurrent or located
     * non-zero-group items when posMode is 0 or 1.
     */
    public static CursorOrder getPosData(long olId, long olCardId, PosFilterStateHolder posFilterStateHolder) {

        // Both tokens stay empty unless priority sorting is on, so the ORDER BY falls back to
        // POSType_ID, Pos_Id.
        String sortUplPriority = sSTRING_EMPTY;
        String uplPriorityQuery = sSTRING_EMPTY;
        if (Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get()) {
            // Items without a UPL priority get 255 and sort after items with smaller priority
            // values; the trailing comma joins this onto the rest of the ORDER BY.
            sortUplPriority = " ifnull(u.uplPriority, 255),";
            uplPriorityQuery = SQL_UPL_PRIORITY_QUERY;
        }
        // выбор данных для основного списка

        String selection = TextUtils.isEmpty(posFilterStateHolder.getSelections()) ? sSTRING_EMPTY
                : posFilterStateHolder.getSelections();
        // The search text's single quotes are doubled because it sits inside LIKE string literals;
        // it matches a substring of name, serial number or inventory number.
        String search = TextUtils.isEmpty(posFilterStateHolder.getSearchFilter()) ? sSTRING_EMPTY
                : " AND (POS_Name LIKE '%[search]%' OR Serial_No LIKE '%[search]%' OR Invent_No LIKE '%[search]%') "
                .replace("[search]", posFilterStateHolder.getSearchFilter().replace("'", "''"));
        // Each replace scans the text produced by the ones before it, so the selection text
        // inserted first is scanned by the later substitutions, while the search text inserted
        // last is not. The selection fragment refers to the aliases p, c, op, ope, opm and opme
        // defined here.
        String sqlCmd = SQL_MAIN_LIST_DATA_QUERY.replace("[selection]", selection).
                replace("[sortUplPriority]", sortUplPriority).
                replace("[uplPriorityQuery]", uplPriorityQuery).
                replace("[outletId]", Long.toString(olId)).
                replace("[visitId]", Long.toString(olCardId)).replace("[search]", search);

        // The SQL is only wrapped here; it runs when the caller opens the CursorOrder.
        return new CursorOrder(new SqlCommand(sqlCmd));
    }

    /**
     * INSERT OR IGNORE keeps any rows already in the "_E" tables instead of overwriting them with
     * saved values. The statements run in array order. The breakage-link copy reads
     * tblPOSRepairs_E, so it has to come after the repairs copy.
     */
    public static void initEditSession(long olId, long olCardId) {
        // init EditSession

        for (String queryStr : SQL_INIT_WORKING_SET_QUERIES) {
            String q = queryStr.replace("[outletId]", Long.toString(olId)).replace("[visitId]", Long.toString(olCardId));
            DbBase.execute(new SqlCommand(q, new String[]{"tblOutletPOS_E", "tblOutletPosM_E", "tblPOSRepairs_E"}));
        }
    }

    /**
     * Empties all four "_E" tables in one block, with no filter by outlet or visit, and then
     * cancels the pending install, movement and deinstall requests.
     */
    public static void cancelEditSession() {
        // cancel EditSession
        String[] queries = SQL_DELETE_WORKING_SET_QUERIES;
        DbBase.executeBlock(new SqlCommand(queries, new String[]{"tblOutletPOS_E", "tblOutletPosM_E", "tblPOSRepairs_E", "tblPOSRepairsBreakagesLinks_E"}));
        DbPosRequestForInstall.cancel();
        DbPosRequestForMovement.cancel();
        DbPosRequestForDeinstall.cancel();
    }

    /**
     * Returns a run of " AND ..." conditions for the [selection] slot of the main query; it names
     * that query's columns and aliases, so it only makes sense there.
     */
    public static String makeFilterExpression(PosFilterStateHolder posFilterStateHolder) {
        StringBuilder sb = new StringBuilder();
        // A value of -1 means the filter is not set; brand is checked separately from the type,
        // group and category chain.
        if (posFilterStateHolder.getBrandId() != -1)
            sb.append(" AND PosBrand_id=").append(posFilterStateHolder.getBrandId());
        // Only the most specific of type, group and category is applied; for example, with both
        // type and group set, only the type is used.
        if (posFilterStateHolder.getTypeId() != -1L)
            sb.append(" AND PosType_id=").append(posFilterStateHolder.getTypeId());
        else if (posFilterStateHolder.getGroupId() != -1L)
            sb.append(" AND PosGroup_id=").append(posFilterStateHolder.getGroupId());
        else if (posFilterStateHolder.getCategoryId() != -1L)
            sb.append(" AND PosCategory_id=").append(posFilterStateHolder.getCategoryId());
        // This is skipped when the POS type filter is on, because the branch at the end then adds
        // its own quantity test.
        if (posFilterStateHolder.isHideNotInstalled() && !posFilterStateHolder.getPosTypeFilterOn())
            sb.append(" AND coalesce(c.POSqty,ope.SetupQty,0)>0 ");
        // This keeps items that have a repair in the working set whose Status is not 0 or 5.
        if (posFilterStateHolder.isHideNonRepairing())
            sb.append(" AND EXISTS(SELECT 1 FROM tblPOSRepairs_E WHERE Pos_id=p.Pos_id AND Status NOT IN (0,5))");
        switch (posFilterStateHolder.getInventoryMode()) {

            // Inventory mode needs both IsInvent and IsNew, where IsNew means a non-zero group and
            // not concurrent.
            case eInventory:
                sb.append(" AND IsInvent AND IsNew");
                break;
            case eNotInventory:
                sb.append(" AND NOT IsInvent");
                break;
            default:
                break;
        }
        // Length is tested before trimming, so an all-space name becomes LIKE '%%', which matches
        // every non-null name.
        if (posFilterStateHolder.getPosPartName().length() > 0) {
            String nameFilter = posFilterStateHolder.getPosPartName()
                    .trim()
                    .replace("'", "''");
            sb.append(" AND POS_Name LIKE '%").append(nameFilter).append("%'");
        }

        // 2 is the UPL object type of equipment
        String uplFilterItems = DbUplFiltering.getUplFilterItemString(2);
        // A null result adds no UPL restriction.
        if (uplFilterItems != null) {
            sb.append(SQL_UPL_FILTER_CONDITION.replace("[uplFilterItems]", uplFilterItems));

        }
        // Exactly one of these two is always appended. With the POS type filter on, it keeps NFC
        // items that have a positive pre-visit quantity or a confirmed quantity; with it off, it
        // keeps only items without an NFC code.
        sb.append(posFilterStateHolder.getPosTypeFilterOn()
                ? " AND NFC_Code IS NOT NULL AND ((ifnull(op.SetupQty,0)+ifnull(opm.RemoveQty-opm.SetupQty,0))>0 OR ifnull(opme.ConfirmedQty,0)>0)"
                : " AND NFC_Code IS NULL");
        return sb.toString();
    }

    /**
     * Reason lookup ordered by key; it uses the same TableName and FieldName pair as the gl join
     * in the main list query.
     */
    public static SqlCommand getUnconfirmedReasonSC() {
        return new SqlCommand("SELECT LKey, LValue FROM tblGlobalLookup WHERE TableName LIKE 'tblOutletPosM' AND FieldName LIKE 'UnconfirmedReason_Id' ORDER BY LKey");
    }

    /**
     * Quantities arrive as strings and are cast in SQL. A null becomes '', and SQLite casts '' or
     * any non-numeric text to 0, which is then clamped to 0..99999. The item is found by posId, or
     * by nfcCode when posId is -1.
     */
    public static void setItemData(long olId, long olCardId, int posId, String nfcCode, String installedQty, String removedQty, String orderedQty, String confirmedQty, String unconfirmedReasonId) {
        // Visit accounting needs a real visit (id not -1) and both preference values to match; the
        // outlet query receives the same flag as 1 or 0.
        boolean visitPosAccounting = Long.valueOf(olCardId) != -1 && Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get() == 2 && Preferences.getObj().B_APPLY_POS_CHANGES.get();
        String q;
        String strVisitId = Long.toString(olCardId);
        String strOutletId = Long.toString(olId);
        String strPosid = Integer.toString(posId);
        // Single quotes are doubled because each value is placed inside a quoted SQL literal.
        String strInstalledQty = installedQty == null ? "" : installedQty.replace("'", "''");
        String strRemovedQty = removedQty == null ? "" : removedQty.replace("'", "''");
        String strOrderedQty = orderedQty == null ? "" : orderedQty.replace("'", "''");
        String strConfirmedQty = confirmedQty == null ? "" : confirmedQty.replace("'", "''");
        String strNfcCode = nfcCode == null ? "" : nfcCode.replace("'", "''");

        // The visit row is written only in accounting mode; the outlet row below is always
        // written.
        if (visitPosAccounting) {
            // A null reason id becomes SQL null; any other value is quoted and cast to INT.
            q = SQL_SET_ITEM_VISIT_DATA_QUERY
                    .replace("[visitId]", strVisitId)
                    .replace("[outletId]", strOutletId)
                    .replace("[posId]", strPosid)
                    .replace("[installedQty]", strInstalledQty)
                    .replace("[removedQty]", strRemovedQty)
                    .replace("[orderedQty]", strOrderedQty)
                    .replace("[confirmedQty]", strConfirmedQty)
                    .replace("[NfcCode]", strNfcCode)
                    .replace("[unconfirmedReasonId]", unconfirmedReasonId == null ? "null" : "CAST('" + unconfirmedReasonId.replace("'", "''") + "' AS INT)");
            DbBase.execute(new SqlCommand(q, new String[]{"tblOutletPosM_E"}));
        }
        // [visitPosAccounting] decides whether saved and visit quantities are carried into
        // SetupQty or only the entered installed quantity is used.
        q = SQL_SET_ITEM_OUTLET_DATA_QUERY
                .replace("[visitId]", strVisitId)
                .replace("[outletId]", strOutletId)
                .replace("[posId]", strPosid)
                .replace("[installedQty]", strInstalledQty)
                .replace("[removedQty]", strRemovedQty)
                .replace("[orderedQty]", strOrderedQty)
                .replace("[visitPosAccounting]", visitPosAccounting ? "1" : "0")
                .replace("[NfcCode]", strNfcCode);
        DbBase.execute(new SqlCommand(q, new String[]{"tblOutletPOS_E"}));
    }

    /**
     * Runs each statement on its own, in array order. Outlet repair links are deleted before the
     * repairs because their EXISTS looks up tblPOSRepairs. Outlet rows are replaced when SetupQty
     * + OrderQty is non-zero or a saved row already exists, and are marked not synced. Visit rows
     * with any non-zero quantity are inserted with Edit reset to 0. Repairs and links are copied
     * back, and then all four "_E" tables are emptied.
     */
    public static void saveEditSession(long olId, long olCardId) {
        String strOutletId = Long.toString(olId);
        String strVisitId = Long.toString(olCardId);
//save EditSession
        String[] queries = SQL_SAVE_WORKING_SET_QUERIES;
        for (String queryStr : queries) {
            String q = queryStr.replace("[outletId]", strOutletId).replace("[visitId]", strVisitId);
            DbBase.execute(new SqlCommand(q, new String[]{"tblOutletPOS", "tblOutletPosM", "tblPOSRepairs", "tblPOSRepairsBreakagesLinks", "tblOutletPOS_E", "tblOutletPosM_E", "tblPOSRepairs_E", "tblPOSRepairsBreakagesLinks_E"}));
        }
        // The install, movement and deinstall request classes are saved after the equipment
        // tables, in the same order that cancelEditSession cancels them.
        DbPosRequestForInstall.save();
        DbPosRequestForMovement.save();
        DbPosRequestForDeinstall.save();
    }

    /**
     * True only when the cursor exists, has a row, and its value is non-zero. The query needs
     * preference 345 non-zero, 111 equal to 2 and 85 non-zero, plus an NFC item in tblOutletPOS_E
     * with positive SetupQty and no matching confirmed quantity in tblOutletPOSM_E.
     */
    public static boolean hasUnconfirmedPos() {
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(SQL_HAS_UNCONFIRMED_POS)));
        return cursor != null && cursor.moveToFirst() && !(cursor.getInt(0) == 0);
    }

    /**
     * True when tmpQuestionnaireResponse has at least one row; LIMIT 1 keeps the count at 0 or 1.
     */
    public static boolean hasUnsavedData() {
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(SQL_HAS_UNSAVED_DATA)));
        return cursor.getCount() > 0;
    }
}
