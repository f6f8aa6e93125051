/*
 * Builds and runs SQLite statements for equipment (POS) inventory at an outlet, for both a visit
 * and a supervisor session. Edits go into staging tables ending in _E. The save query lists copy
 * those rows into the main tables and then empty the staging tables, while the cancel lists only
 * empty them. Most calls first look up the current inventory period for an outlet with
 * sGET_PERIOD_MULTI_CUSTOMER, then fill bracketed placeholders in template strings with
 * String.replace, and the mode decides whether rows are keyed by OlCard_id or SessionId. Templates
 * that read UserPrefs at class initialisation keep the preference values they had when the class
 * was loaded.
 */
package com.solroren.sw.general.outlet_inventorization.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerDao;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.outlets.inventorization.InventorizationDao;
import com.solroren.dbProviders.mainDb.outlets.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.inventorization.InventorizationStateHolder;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DBVisitPhotosClassification;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains queries for save, cancel, and other operations related to the Outlet Inventorization  screen;
 */

public class DbInventorization
{
	public static final String TAG = "DbInventorization";

    /** Inventory results */
    /**  to be used as a "fake" check state */
    public static final short RESULT_UNCHECKED = -1;

    /**
     * Values stored in the Result column. sSAVE writes any negative result, such as the unchecked
     * -1, as 255. RESULT_NO_POS_IN_OUTLET (9) marks a row that says the outlet has no equipment,
     * and the save queries drop that row once the same visit has any other row.
     */
    public static final short RESULT_PRESENT = 1;
    public static final short RESULT_ABSENT = 0;
    public static final short RESULT_EDIT = 2;
    public static final short RESULT_NEW = 3;
    public static final short RESULT_UNABLE_TO_SCAN = 4;
    public static final short RESULT_NO_POS_IN_OUTLET = 9;

    /**
     * Status 9 is a soft-delete marker: sMARK_AS_DELETE writes it into staging, list queries skip
     * it, and sDELETE_MARKED removes such rows from the main table after the save copy.
     */
    public static final short STATUS_DELETED = 9;
    public static final short STATUS_NORMAL = 2;

    /**
     * Inventory period types. DbInventorizationListCmd picks its list query from these, and
     * getInventoryType maps every nonzero type other than 1 and 2 to TYPE_EVERY_VISIT.
     */
    public static final short TYPE_CURRENT = 1;
    public static final short TYPE_YEAR = 2;
    public static final short TYPE_EVERY_VISIT = 3;

	public static final int CATEGORY_ID_HSH = 2;

    /**
     * Used by getCategoryId, with the group id placed inside quotes in the query.
     */
    private static final String GET_CATEGORY_FOR_POS_GROUP = "SELECT POSCategory_ID FROM tblPOSGroups WHERE POSGroup_Id = '[posGroupId]'";

    /**
     * Returns the raw IsPhotoObligatory value, which getPhotoObligatory passes on as an int.
     * s_IS_PHOTO_OBLIGATORY only tests that value for nonzero.
     */
    private static final String GET_PHOTO_MODE = "SELECT IsPhotoObligatory FROM tblPOSInventoryPeriods WHERE InvPeriodId='[invPeriodId]'";

	/**
	 * Removes staged scan codes whose code belongs to any staged item with status 9. It therefore
	 * has to run after the item has been marked, as deleteNewPos does.
	 */
	private final static String sDELETE_FROM_SCAN_CODE = "DELETE FROM tblOutletCardScanCode_E " +
			"WHERE ScanCode IN (SELECT ScanCode FROM tblPOSInventoryItems_E WHERE Status = 9)";

	/**
	 * Runs after sSAVE, so rows that were soft-deleted in staging are first copied into the main
	 * table and then physically removed there.
	 */
	private static final String sDELETE_MARKED = "DELETE FROM tblPOSInventoryItems WHERE status = 9";

	/**
	 * Yields 1 when no staged item with this scan code has normal status 2. That includes a code
	 * that is not in staging at all, so isPosDeleted returns true for an unknown code.
	 */
	private static final String sIS_DELETE_MARKED =
		"SELECT NOT EXISTS (SELECT 1 FROM tblPOSInventoryItems_E WHERE ScanCode = '[SCAN_CODE]' AND Status = 2)";

	/**
	 * Yields a row when any row of the every-visit list still has Result -1, or when the
	 * empty-inventory query finds no rows at all. An outlet with no equipment and no items
	 * therefore still counts as not checked.
	 */
	private static final String SQL_OBLIGATORY_EVERY_VISIT_INVENTORY_NOT_CHECKED =
		"SELECT 1 FROM ([list_query])list " +
			"WHERE list.Result = " + RESULT_UNCHECKED + " " +
			"UNION " +
			"SELECT 1 WHERE NOT EXISTS([empty_inventory_query])";

	/**
	 * Lists active, nonzero groups that have at least one active, inventoried, non-concurrent
	 * type. [InventoryPeriodByGroup] is either removed or replaced by SQL_GROUP_FILTER to keep
	 * only groups bound to the period.
	 */
	public static final String sGET_GROUPS_LIST = "SELECT pg.POSGroup_Id ColumnId, pg.POSGroup_Name ColumnName FROM tblPOSGroups pg " +
			"[InventoryPeriodByGroup]" +
			"WHERE pg.Status=2 " +
			"   AND pg.POSGroup_Id!=0 " +
			"   AND EXISTS(SELECT 1 FROM tblPOSTypes t WHERE t.POSGroup_Id=pg.POSGroup_Id " +
			"      AND t.Status=2 AND t.IsInvent=1 AND t.IsConcurrent=0) " +
			"ORDER BY pg.POSGroup_Name COLLATE LOCALIZED";

	/**
	 * Carries its own [InvPeriodId] placeholder, so every caller must insert it before it replaces
	 * [InvPeriodId].
	 */
	private static final String SQL_GROUP_FILTER =
		"INNER JOIN tblPOSInventoryPeriodByGroup ig ON ig.POSGroup_ID = pg.POSGroup_Id AND ig.InvPeriodId = '[InvPeriodId]' ";

	/**
	 * Deletes the visit's no-equipment row (Result 9) only when the same visit has another row. It
	 * works on the main table, so it is placed after sSAVE in the save list.
	 */
	private static final String sDELETE_NO_EQUIPMENT_MARK_IF_IT_IS =
			"DELETE FROM tblPOSInventoryItems " +
					"WHERE OlCard_id=[visitId] " +
						"AND Result=9 " +
						"AND EXISTS(SELECT 1 FROM tblPOSInventoryItems WHERE OlCard_id=[visitId] AND Result!=9)";

	/**
	 * Returns one row whose column positions checkCycles reads by index: period start day, today's
	 * julian day, cycle length in days mapped from the Cycle code (for example code 2 gives 7 and
	 * code 6 gives 90), the day of the latest item DLM for the edited visit's outlet, and a 1 when
	 * a non-edit header exists for that card.
	 */
	private static final String SQL_DATA_FOR_CYCLE_CHECK = "SELECT p.StartDate, " +
			"julianday('now', 'localtime', 'start of day'), " +
			"CASE p.Cycle " +
			"   WHEN 1 THEN 0 " +
			"   WHEN 2 THEN 7 " +
			"   WHEN 3 THEN 14 " +
			"   WHEN 4 THEN 21 " +
			"   WHEN 5 THEN 30 " +
			"   WHEN 6 THEN 90 " +
			"END " +
			" Cycle, " +
			"julianday(ii.DLM, 'start of day'), " +
			"(SELECT 1 FROM tblOutletCardH WHERE OlCard_id = ch.OLCard_Id AND Edit = 0) " +
			"FROM tblPOSInventoryPeriods p " +
			"LEFT JOIN tblOutletCardH ch ON ch.Edit=1 " +
			"INNER JOIN tblPOSInventoryPeriodByCustomer pc ON pc.Cust_id=ch.Cust_id AND pc.InvPeriodId=p.InvPeriodId " +
			"INNER JOIN tblPOSInventoryItems ii ON ii.InvPeriodId=pc.InvPeriodId AND ii.OL_Id=ch.OL_Id " +
			"ORDER BY ii.DLM DESC " +
			"LIMIT 1 ";

	/**
	 * Collects period ids bound to the outlet's customer (byOutlet 0) and, when the
	 * YearlyInventoryByOutlet option is on, outlet bindings that are active today. A yearly period
	 * is kept only through an outlet binding while that option is on. The period must be active
	 * today with Destination 2, and the newest binding Dlm, or else the period DLM, wins. [OL_ID]
	 * occurs twice and replace fills both.
	 */
	private static final String sGET_PERIOD_MULTI_CUSTOMER = "SELECT ip.InvPeriodId FROM tblPOSInventoryPeriods ip " +
			"INNER JOIN (" +
			   "SELECT InvPeriodId, 0 byOutlet, NULL Dlm FROM tblPOSInventoryPeriodByCustomer " +
			   "WHERE Cust_id = (SELECT Cust_id FROM tblOutlets WHERE OL_Id = [OL_ID]) " +
			   "UNION ALL " +
			   "SELECT InvPeriodId, 1 byOutlet, Dlm FROM tblPOSInventoryPeriodsByOutlets " +
			   "WHERE OL_Id = [OL_ID] " +
				"AND julianday(date('now', 'localtime')) BETWEEN StartDate AND EndDate " +
				"AND (SELECT Value FROM tblMobileModuleUserOptions WHERE Code = 'YearlyInventoryByOutlet' ) " +
			") bindings ON ip.InvPeriodId = bindings.InvPeriodId " +
			"WHERE (Type <> " + TYPE_YEAR + " OR byOutlet " +
			"OR NOT (SELECT Value FROM tblMobileModuleUserOptions WHERE Code = 'YearlyInventoryByOutlet' )) " +
			"AND julianday(date('now','localtime')) BETWEEN StartDate AND EndDate " +
			"AND Destination = 2 " +
			"ORDER BY ifnull(bindings.Dlm, ip.DLM) DESC LIMIT 1";

	/**
	 * Resolves the outlet through the session detail row with ItemTypeId 0 and uses only customer
	 * bindings, unlike sGET_PERIOD_MULTI_CUSTOMER.
	 */
	private static final String sGET_INVENTORY_TYPE_FOR_CURRENT_SESSION =
			"SELECT ip.Type FROM tblPOSInventoryPeriods ip " +
					"INNER JOIN tblPOSInventoryPeriodByCustomer ipbc ON ip.InvPeriodId = ipbc.InvPeriodId " +
					"WHERE ipbc.Cust_id = (SELECT Cust_id FROM tblOutlets " +
								"WHERE OL_Id = (SELECT ItemId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0)) " +
					"AND julianday(date('now','localtime')) BETWEEN StartDate AND EndDate " +
					"AND Destination = 2 " +
					"ORDER BY ip.DLM DESC " +
					"LIMIT 1";

	/**
	 * Gives a row only when the period's IsPhotoObligatory is nonzero. isPhotoObligatory reads
	 * that as a boolean.
	 */
	private static final String s_IS_PHOTO_OBLIGATORY = "SELECT 1 FROM tblPOSInventoryPeriods " +
			"WHERE InvPeriodId='[InvPeriodId]' " +
				"AND IsPhotoObligatory!=0";

	/**
	 * Copies the edited visit's outlet binding for the period into staging with ClosedDate set to
	 * the start of today and Dlm set to now. Because it uses REPLACE, a repeated call overwrites
	 * the staged row. sSAVE_PERIODS_BY_OUTLET later moves it to the main table.
	 */
	private static final String sUPDATE_PERIOD_CLOSED_DATE = "REPLACE INTO tblPOSInventoryPeriodsByOutlets_E" +
		"(Ol_id, InvPeriodId, TaskTemplateID, StartDate, EndDate, ClosedDate, Dlm, Status)" +
			" SELECT Ol_id, InvPeriodId, TaskTemplateID, StartDate, EndDate, julianday('now','localtime', 'start of day'), julianday('now','localtime'), Status" +
			" FROM tblPOSInventoryPeriodsByOutlets WHERE InvPeriodId = '[INV_PERIOD_ID]' " +
		"AND OL_Id = (SELECT OL_Id FROM tblOutletCardH WHERE Edit <> 0) ";

	/**
	 * Tells whether the period has any group bindings. existsGroupsForInaPeriod uses it to decide
	 * whether lists are restricted by group.
	 */
	private static final String SQL_IS_GROUP_EXISTS =
		"SELECT EXISTS (SELECT 1 FROM tblPOSInventoryPeriodByGroup WHERE InvPeriodId = '[InvPeriodId]')";

	/**
	 * Merges staged scan codes with main-table codes that staging does not override, each filtered
	 * by the same [CONDITION], and then matches them to the given POS through its ScanCode. Only
	 * code types 0 and 3 count.
	 */
	private static final String SQL_IS_SCAN_CODE_RECOGNIZED =
		"SELECT sc.ScanCode " +
			" FROM (" +
				"SELECT ScanCode, ScanCodeType FROM tblOutletCardScanCode_E WHERE [CONDITION] " +
				"UNION ALL " +
				"SELECT ScanCode, ScanCodeType FROM tblOutletCardScanCode m WHERE [CONDITION] AND " +
					"NOT EXISTS( " +
					"SELECT 1 FROM tblOutletCardScanCode_E e " +
					"WHERE e.ScanCode = m.ScanCode AND [CONDITION] ) " +
				")sc " +
				"INNER JOIN vwPOS p ON p.ScanCode = sc.ScanCode " +
				"WHERE sc.ScanCodeType IN(0, 3) AND p.POS_Id = [Pos_Id]";

	/**
	 * Lists the outlet's POS that have no item in this period for the edited visit (with Result
	 * -1), plus that visit's existing items, excluding deleted POS.
	 * SQL_OBLIGATORY_EVERY_VISIT_INVENTORY_NOT_CHECKED uses it only inside NOT EXISTS.
	 */
	private static final String SQL_EVERY_VISIT_INVENTORY_EMPTY_EXISTS =
		"SELECT p.Inv_ID Inv_ID, p.POS_ID POS_ID, p.Result Result " +
			" FROM " +
			"(" +
				"SELECT NULL Inv_ID, NULL InvPeriodId, pos.POS_ID POS_ID, -1 Result, pos.Status Status FROM vwPOS pos " +
					"LEFT JOIN tblPOSLocation l ON pos.POS_Id = l.POS_ID " +
					"LEFT JOIN tblOutletCardH oh ON oh.Edit <> 0 " +
					"LEFT JOIN vwPOSInventoryItems inv ON pos.POS_Id = inv.POS_ID AND inv.InvPeriodId = '[InvPeriodId]' " +
					"AND inv.OlCard_id = oh.OlCard_id " +
					"WHERE oh.OL_Id = l.Ol_id AND inv.POS_ID ISNULL " +
				"UNION ALL " +
				"SELECT i.Inv_ID, i.InvPeriodId, pos.POS_ID, i.Result, ifnull(pos.Status, 2) FROM vwPOSInventoryItems i " +
					"LEFT JOIN vwPOS pos ON pos.POS_Id = i.POS_ID " +
					"LEFT JOIN tblOutletCardH oh ON oh.Edit <> 0 " +
					"WHERE oh.OlCard_id = i.OlCard_id AND i.InvPeriodId = '[InvPeriodId]' " +
			")p " +
			"WHERE p.Status <> " + STATUS_DELETED;

	/**
	 * The staged binding takes precedence: the period counts as open if staging holds an open
	 * binding, or if the main table does and staging holds no closed one. After closeCurrentPeriod
	 * stages a ClosedDate, this returns false even before the save.
	 */
	private static final String SQL_IS_PERIOD_OPENED_FOR_CURRENT_VISIT =
		"SELECT 1 FROM tblPOSInventoryPeriodsByOutlets_E WHERE InvPeriodId = '[INV_PERIOD_ID]' " +
			"AND OL_Id = (SELECT OL_Id FROM tblOutletCardH WHERE Edit <> 0) AND ClosedDate IS NULL " +
		"UNION ALL " +
		"SELECT 1 FROM tblPOSInventoryPeriodsByOutlets WHERE InvPeriodId = '[INV_PERIOD_ID]' " +
			"AND OL_Id = (SELECT OL_Id FROM tblOutletCardH WHERE Edit <> 0) AND ClosedDate IS NULL " +
			"AND NOT EXISTS(" +
			"SELECT 1 FROM tblPOSInventoryPeriodsByOutlets_E WHERE InvPeriodId = '[INV_PERIOD_ID]' " +
			"AND OL_Id = (SELECT OL_Id FROM tblOutletCardH WHERE Edit <> 0) AND ClosedDate IS NOT NULL" +
			") ";

	/**
	 * Same precedence rule as the visit variant, but with the outlet id given directly instead of
	 * taken from the edited header.
	 */
	private static final String SQL_IS_PERIOD_OPENED_FOR_OUTLET =
		"SELECT 1 FROM tblPOSInventoryPeriodsByOutlets_E WHERE InvPeriodId = '[INV_PERIOD_ID]' AND OL_Id = [OL_Id] AND ClosedDate IS NULL " +
		"UNION ALL " +
		"SELECT 1 FROM tblPOSInventoryPeriodsByOutlets WHERE InvPeriodId = '[INV_PERIOD_ID]' AND OL_Id = [OL_Id] AND ClosedDate IS NULL " +
			"AND NOT EXISTS(" +
			"SELECT 1 FROM tblPOSInventoryPeriodsByOutlets_E WHERE InvPeriodId = '[INV_PERIOD_ID]' AND OL_Id = [OL_Id] AND ClosedDate IS NOT NULL" +
			") ";

	/**
	 * Adds a staged item with Result 1 for each POS whose QR code (type 0) was scanned for the
	 * named activity in this visit or session, unless that id already has an item for the POS.
	 * Diamond, CategoryRE and NeedForOutlets come from the outlet's earlier item. With QR scanning
	 * off at class load, only POS not located at this outlet qualify and ScanCode is stored as
	 * null.
	 */
	private static final String SQL_GET_POS_FROM_OTHER_OUTLET_BY_QR =
		"REPLACE INTO tblPOSInventoryItems_E(Inv_ID, [ID_COLUMN], InvPeriodId, POS_ID, POSType_ID, POSBrand_ID, Serial_No, YearProduction,Result, " +
			"ShieldPresent, DLM, Status, AbsentReason, Ol_Id, Edit, OrgstructureId, InvDate, Diamond, CategoryRE, NeedForOutlets, ScanCode ) " +
		"SELECT uuid() Inv_ID, '[ID]' [ID_COLUMN], '[InvPeriod]' InvPeriodId, pos.POS_Id, pos.POSType_ID POSType_ID, pos.POSBrand_ID POSBrand_ID, pos.Serial_No Serial_No,  " +
			"pos.YearProduction YearProduction, 1 Result, 1 ShieldPresent, julianday(date('now','localtime')) " +
			"DLM, 2 Status, null AbsentReason, [OL_ID] Ol_Id, 0 Edit,v.OrgstructureId,v.InvDate, " +
			"(SELECT Diamond FROM tblPOSInventoryItems WHERE pos.POS_ID = POS_Id AND Ol_Id = [OL_ID] " +
			"GROUP BY Ol_Id HAVING max(InvDate)) Diamond," +
			" (SELECT CategoryRE FROM tblPOSInventoryItems WHERE pos.POS_ID = POS_Id AND Ol_Id = [OL_ID] " +
			"GROUP BY Ol_Id HAVING max(InvDate)) CategoryRE, " +
			"(SELECT NeedForOutlets FROM tblPOSInventoryItems WHERE pos.POS_ID = POS_Id AND Ol_Id = [OL_ID] " +
			"GROUP BY Ol_Id HAVING max(InvDate)) NeedForOutlets, " +
			(UserPrefs.getObj().ANNUAL_INVENTORY_QR_SCANNING.get()
				? "pos.ScanCode ScanCode " : "null ScanCode ") +
		"FROM tblPOS pos,[SELECTION] v " +
			"INNER JOIN tblPOSTypes pt ON pt.POSType_Id = pos.POSType_ID " +
			"INNER JOIN tblPOSBrands pb ON pb.POSBrand_Id = pos.POSBrand_ID  " +
			"INNER JOIN tblPOSGroups pg ON pt.POSGroup_Id = pg.POSGroup_Id  " +
			"LEFT JOIN tblPOSLocation loc ON pos.POS_Id = loc.POS_ID " +
		"WHERE  pos.ScanCode IN" +
			"(SELECT ScanCode FROM tblOutletCardScanCode_E WHERE [CONDITION] AND ScanCodeType = 0 AND Activity_Id=(" +
			"SELECT Activity_id FROM tblActivities WHERE Name='[ACTIVITY_NAME]' LIMIT 1)) " +
			(UserPrefs.getObj().ANNUAL_INVENTORY_QR_SCANNING.get()
				? " " : "AND (loc.OL_id ISNULL OR loc.Ol_id != [OL_ID]) ") +
			"AND NOT EXISTS (SELECT 1 FROM vwPOSInventoryItems ii WHERE [CONDITION] AND ii.POS_ID = pos.POS_Id)";

	/**
	 * Empties all staged items, not just those of one visit or session.
	 */
	private static final String SQL_CANCEL = "DELETE FROM tblPOSInventoryItems_E";

	private static final String sCANCEL_PERIODS_BY_OUTLET = "DELETE FROM tblPOSInventoryPeriodsByOutlets_E";

	/**
	 * Index 0 copies the staged scan codes of act_POSInventarisation into the main table, and
	 * index 1 deletes them from staging. getQueriesForSave and getQueriesForCancel pick them by
	 * index, so the order matters.
	 */
	public static final String[] SAVE_CODE_QUERIES = new String[] {
		"REPLACE INTO tblOutletCardScanCode(" +
			"Scan_Id, OLCard_Id, Activity_Id, ScanCodeType, ScanCode, Distance) " +
			"SELECT Scan_Id, OLCard_Id, Activity_Id, ScanCodeType, ScanCode, Distance " +
			"FROM tblOutletCardScanCode_E " +
			"WHERE Activity_Id=(SELECT Activity_Id FROM tblActivities WHERE Name='act_POSInventarisation') ",
		"DELETE FROM tblOutletCardScanCode_E WHERE Activity_Id=(SELECT Activity_Id FROM tblActivities WHERE Name='act_POSInventarisation')"
	};

	/**
	 * Same merge as in the list queries: all staged codes, plus main codes that have no staged
	 * twin with the same code and id column and that match [ID_CONDITION].
	 */
	public static final String s_GET_SCAN_CODES = "(SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode_E " +
		"UNION ALL " +
		"SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode m " +
		"WHERE NOT EXISTS ( " +
		"SELECT 1 FROM tblOutletCardScanCode_E e WHERE e.ScanCode = m.ScanCode AND e.[ID_COLUMN] = m.[ID_COLUMN] ) AND m.[ID_CONDITION])";

	/**
	 * Looks for a POS whose NFC_Code starts with a fixed prefix and that is tied to the outlet
	 * either by an inventory item or by its location. LIMIT 1 ends the search at the first match.
	 */
	private static final String s_IS_POS_BEACON_EXISTS =
		"SELECT 1 FROM vwPOS p " +
			"INNER JOIN tblPOSInventoryItems pii ON pii.POS_ID=p.POS_Id " +
			"WHERE p.NFC_Code LIKE '2edb7643-3b2d-488a-90d9-fc9a1f67%' " +
			"AND pii.Ol_Id=[OL_Id] " +
			"UNION ALL " +
			"SELECT 1 FROM vwPOS p " +
			"INNER JOIN tblPOSLocation pl ON pl.POS_ID=p.POS_Id " +
			"WHERE p.NFC_Code LIKE '2edb7643-3b2d-488a-90d9-fc9a1f67%' " +
			"AND pl.Ol_id=[OL_Id] " +
			"LIMIT 1";

	/**
	 * The query is built at once in the constructor, so the period lookup and the preferences are
	 * read at creation. Call update to rebuild it later.
	 */
	public static DbInventorizationListCmd createInventorizationList(long outletId, short inventoryType, String sessionId, InventorizationStateHolder holder)
	{
		return new DbInventorizationListCmd(outletId, inventoryType, sessionId, holder);
	}

	/**
	 * Returns the Inv_ID of the session's no-equipment row. The session id is placed unescaped
	 * inside quotes.
	 */
	public static String getEmptyInventoryIdForCurrentSession(String sessionId)
	{
		String sql = "SELECT Inv_ID FROM vwPOSInventoryItems " +
			"WHERE Result = " + RESULT_NO_POS_IN_OUTLET + " " +
			"AND SessionId = '" + sessionId + "'";

		return MainDbProvider.queryForString(sql);
	}

	/**
	 * The comparison is done in SQL and returns 1 or 0, so a nonzero long means the stored
	 * SessionId equals newId.
	 */
	public static boolean isSameSession(String id, String newId)
	{
		String sql = "SELECT SessionId = '[SessionId]' FROM vwPOSInventoryItems WHERE Inv_ID = '[InvID]'";
		sql = sql.replace("[SessionId]", newId).replace("[InvID]", id);

		return MainDbProvider.queryForLong(sql) != 0;
	}

	/**
	 * Any staged item counts, whichever visit or session it belongs to.
	 */
	public static boolean hasUnsavedData()
	{
		return MainDbProvider.hasRows("SELECT 1 FROM tblPOSInventoryItems_E LIMIT 1");
	}

	/**
	 * Clears the three staging tables in full, including staged POS rows, whereas
	 * getQueriesForCancel keeps tblPOS_E and removes only one activity's scan codes.
	 */
	private static final String[] sCANCEL_DATA =
		{
			"DELETE FROM tblPOS_E",
			"DELETE FROM tblPOSInventoryItems_E",
			"DELETE FROM tblOutletCardScanCode_E"
		};

	public static void cancelSupervisorMode()
	{
		MainDbProvider.execBlock(sCANCEL_DATA);
	}

	/**
	 * The order matters: items are copied, status-9 rows are purged, the supervisor activity's
	 * scan codes are copied keyed by SessionId, and staged POS rows are copied into tblPOS. No
	 * staging table is emptied by this block.
	 */
	private static final String[] sSAVE_SUPERVISOR =
		{
			DbInventorization.sSAVE,
			sDELETE_MARKED,
			"REPLACE INTO tblOutletCardScanCode(Scan_Id, SessionId, Activity_Id, ScanCodeType, ScanCode, Distance) SELECT Scan_Id, SessionId, Activity_Id, ScanCodeType, ScanCode, Distance " +
			"FROM tblOutletCardScanCode_E WHERE Activity_Id=(SELECT Activity_Id FROM tblActivities WHERE Name='svm_POSOutletInventory') ",
			"REPLACE INTO tblPOS (POS_Id, ScanCode, LastDateOfConfirmation, POSType_Id, POS_Name, POSBrand_Id, IsInvent, Serial_No, Invent_No, " +
				"YearProduction, IsConcurrent, TechnicalCondition, ReservationDate, RecoveryDate, ManufacturerId, Project, Comment, NFC_Code, " +
				"AllowMobileInstall, AllowMobileRemove, AllowMobileOrder, AllowMobileConfirmation, ActivityTypes, Status, SyncStatus, SyncSessNo) " +
				"SELECT POS_Id, ScanCode, LastDateOfConfirmation, POSType_Id, POS_Name, POSBrand_Id, IsInvent, Serial_No, Invent_No, " +
				"YearProduction, IsConcurrent, TechnicalCondition, ReservationDate, RecoveryDate, ManufacturerId, Project, Comment, NFC_Code, " +
				"AllowMobileInstall, AllowMobileRemove, AllowMobileOrder, AllowMobileConfirmation, ActivityTypes, Status, SyncStatus, SyncSessNo " +
				"FROM tblPOS_E "
		};

	public static void saveSupervisorMode()
	{
		MainDbProvider.execBlock(sSAVE_SUPERVISOR);
	}

	/**
	 * Puts a subquery in place of the outlet id, so the period is resolved inside SQL from the
	 * session's detail row with ItemTypeId 0.
	 */
	public static String getCurrentInventoryPeriodIdForCurrentSession()
	{
		String invPeriodId = sGET_PERIOD_MULTI_CUSTOMER.replace("[OL_ID]", "(SELECT ItemId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0)");

		return MainDbProvider.queryForString(invPeriodId);
	}

	/**
	 * Getting inventory type that is opened for current session
	 * @return inventory type: <b>1</b> - Current, <b>2</b> - Year <b>3</b> - Each visit
	 */
	public static short getInventoryTypeForCurrentSession()
	{
		// The query has no placeholders and is run as it stands. The long result is cast to short.
		String invType = sGET_INVENTORY_TYPE_FOR_CURRENT_SESSION;

		return (short) MainDbProvider.queryForLong(invType);
	}

	/**
	 * A non-null period id for the session's outlet means there is inventory to do.
	 */
	public static boolean hasDataForActivity()
	{
		return getCurrentInventoryPeriodIdForCurrentSession() != null;
	}

	/**
	 * Builds a full list command with a null session id and only checks the SQL through
	 * MainDbProvider.validateSql, without fetching rows.
	 */
	public static boolean validateInventorizationQuery(long olId, short inventoryType, InventorizationStateHolder holder)
	{
		return new DbInventorizationListCmd(olId, inventoryType, null, holder).validateSql();
	}

	/**
	 * Same period lookup as getCurrentInventoryPeriodId, with the outlet taken from the given
	 * session by DbSession.
	 */
	public static boolean hasReviewDataForActivity(String sessionId)
	{
		return MainDbProvider.queryForString(
			sGET_PERIOD_MULTI_CUSTOMER.replace("[OL_ID]", String.valueOf(DbSession.getOutletIdForSession(sessionId)))) != null;
	}

	/**
	 * Returns the raw IsPhotoObligatory value of the outlet's current period rather than a
	 * boolean.
	 */
	public static int getPhotoObligatory(long outletId)
	{
		String isPhotoObligatoryQuery = GET_PHOTO_MODE.replace("[invPeriodId]",
				getCurrentInventoryPeriodId(outletId));
		return (int) MainDbProvider.queryForLong(isPhotoObligatoryQuery);
	}

	public static int getCategoryId(String posGroupId)
	{
		return MainDbProvider.queryForInt(GET_CATEGORY_FOR_POS_GROUP.replace("[posGroupId]", posGroupId));
	}

	/**
	 * Stages one inventory row. The placeholders choose between the visit form (OlCard_id with the
	 * header's OlCardDate) and the session form (SessionId with BeginDate), and [condition] adds
	 * the FROM clause that supplies OrgstructureId. Status is 2, DLM is now and SyncStatus is 1.
	 */
	public static void saveTempData(InventorizationModel model, long olCardId, long outletId, String sessionId) {
		boolean isSalesWorks = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;

		Log.d(TAG, "saveTempData " + model);

		// Placeholders are filled before binding. The 15 '?' in the SELECT come first and the one
		// in [condition] comes last, which is why the visit id or session id is the final
		// argument.
		String sql = sSET_INVENTORY_ITEM.replace("[ol_card_id]", isSalesWorks ? String.valueOf(olCardId) : "null")
			.replace("[session_id]", isSalesWorks ? "null" : ("'" + sessionId + "'"))
			.replace("[column]", isSalesWorks ? "OlCardDate" : "BeginDate")
			.replace("[condition]", isSalesWorks ? sSALES_WORKS_CONDITION : sSUPERVISOR_CONDITION);

		// The argument order must match the '?' order: Inv_ID, POS_Id, period, type, brand,
		// serial, year, result, ShieldPresent, outlet, AbsentReason, the three flags, scan code,
		// condition id. ShieldPresent is null with no POS or an absent result, and otherwise true
		// only when serial and year are both set: serial "A1" with year null gives false. A
		// present result sends -1, which nullif stores as NULL. A type or brand of -1 is sent as
		// null.
		MainDbProvider.execSQL(sql, model.invId,
			model.posId,
			getCurrentInventoryPeriodId(outletId),
			(model.posTypeId == null || model.posTypeId == -1) ? null : model.posTypeId,
			(model.posBrandId == null || model.posBrandId == -1) ? null : model.posBrandId,
			model.serial,
			model.yearProduction,
			model.result,
			(model.posId == null || model.result == RESULT_ABSENT) ? null : Boolean.valueOf(model.serial != null && model.yearProduction != null),
			outletId,
			model.result == RESULT_PRESENT ? -1 : model.mAbsentReason,
			model.mIsDiamond,
			model.mIsCategoryXX,
			model.mIsForNeeds,
			UserPrefs.getObj().ANNUAL_INVENTORY_QR_SCANNING.get() ? model.scanCode : null,
			(isSalesWorks) ? olCardId : sessionId);
	}

	/**
	 * Copies the item's current row from vwPOSInventoryItems into staging and changes only
	 * ScanCode. The scan code has its quotes escaped, but the inventory id is inserted as given.
	 */
	public static void setScanCode(String inventoryId, String scanCode)
	{
		final String sql = "REPLACE INTO tblPOSInventoryItems_E (Inv_ID, OlCard_id, SessionId, Ol_Id, OrgstructureId, InvDate, " +
			"InvPeriodId, POS_ID, POSType_ID, POSBrand_ID, Serial_No, YearProduction, Result, ShieldPresent, DLM, Status, Edit, " +
			"AbsentReason, ScanCode, Diamond, CategoryRE, NeedForOutlets ) " +
			"SELECT Inv_ID, OlCard_id, SessionId, Ol_Id, OrgstructureId, InvDate, " +
			"InvPeriodId, POS_ID, POSType_ID, POSBrand_ID, Serial_No, YearProduction, Result, ShieldPresent, DLM, Status, Edit, " +
			"AbsentReason, '[ScanCode]', Diamond, CategoryRE, NeedForOutlets " +
			"FROM vwPOSInventoryItems " +
			"WHERE Inv_ID = '[InventoryId]'";

		MainDbProvider.execSQL(sql.replace("[ScanCode]", escapeQuotes(scanCode)).replace("[InventoryId]", inventoryId));
	}

	/**
	 * All rows go through saveTempData inside one MainDbProvider transaction. The mode is read
	 * again for each row.
	 */
	public static void saveMultiTempData(final List<InventorizationModel> array, final long olCardId, final long outletId, final String sessionId) {
		MainDbProvider.runInTransaction(() -> {
			for (InventorizationModel model : array) {
				saveTempData(model, olCardId, outletId, sessionId);
			}
		});
	}

	/**
	 * Finds the visit's no-equipment row through the view.
	 */
	public static String getEmptyInventoryIdForCurrentVisit(long olCardId)
	{
		String sql = "SELECT Inv_ID FROM vwPOSInventoryItems " +
			"WHERE Result = " + RESULT_NO_POS_IN_OUTLET + " " +
			"AND OlCard_id = " + String.valueOf(olCardId);

		return MainDbProvider.queryForString(sql);
	}

	/**
	 * Uses the outlet's current period. A row from s_IS_PHOTO_OBLIGATORY means photos are
	 * required.
	 */
	public static boolean isPhotoObligatory(long outletId)
	{
		String isPhotoObligatoryQuery = s_IS_PHOTO_OBLIGATORY.replace("[InvPeriodId]", getCurrentInventoryPeriodId(outletId));
		return MainDbProvider.hasRows(isPhotoObligatoryQuery);
	}

	/**
	 * The outlet id is inserted in both halves of the UNION.
	 */
	public static boolean isPOSBeaconExists(long olId)
	{
		String sql = s_IS_POS_BEACON_EXISTS.replace("[OL_Id]", Long.toString(olId));
		return MainDbProvider.hasRows(sql);
	}

	/**
	 * Copies staged items and purges status-9 rows. If the visit has a no-equipment row and the
	 * main table holds at least one other row for the visit, that row is deleted. Then only the
	 * staged items are cleared. The view lookup runs after the copy, so it can already see the
	 * saved rows.
	 */
	@Deprecated
	public static void finalSave(long olCardId)
	{
		MainDbProvider.execBlock(
            DbInventorization.sSAVE,
            DbInventorization.sDELETE_MARKED);

		String emptyInventId = getEmptyInventoryIdForCurrentVisit(olCardId);
		if (emptyInventId != null)
		{
			long countWithEquipment = MainDbProvider.queryForLong(
				"SELECT count(Inv_Id) FROM tblPOSInventoryItems " +
				"WHERE Result != " + RESULT_NO_POS_IN_OUTLET + " AND OlCard_id = " + String.valueOf(olCardId));

			if (countWithEquipment > 0)
				MainDbProvider.execSQL(
					"DELETE FROM tblPOSInventoryItems WHERE Inv_Id = '[InvID]'"
					.replace("[InvID]", emptyInventId));
		}

		cancel();
	}

	/**
	 * Returned unexecuted and in a fixed order. Items are copied before the purges that work on
	 * the main table, and scan codes are copied before they are removed from staging. The
	 * staged-code delete is skipped when the user preference checked here is nonzero, so those
	 * codes stay in staging. Period bindings are copied and then emptied last.
	 */
	public static List<String> getQueriesForSave(long visitId)
	{
		List<String> queries = new ArrayList<>(10);

		queries.add(sSAVE);
		queries.add(sDELETE_MARKED);
		queries.add(sDELETE_NO_EQUIPMENT_MARK_IF_IT_IS.replace("[visitId]", Long.toString(visitId)));

		queries.add(SAVE_CODE_QUERIES[0]);
		if(UserPrefs.getObj().SCAN_CODES_VODAFONE.get() == 0)
			queries.add(SAVE_CODE_QUERIES[1]);

		queries.add(SQL_CANCEL);

		queries.add(sSAVE_PERIODS_BY_OUTLET);

		queries.add(sCANCEL_PERIODS_BY_OUTLET);

		return queries;
	}

	/**
	 * Uses a double-brace anonymous ArrayList. It removes staged items, the act_POSInventarisation
	 * scan codes and the staged period bindings, and leaves tblPOS_E alone.
	 */
	public static List<String> getQueriesForCancel()
	{
		return new ArrayList<String>()
		{{
			add(DbInventorization.SQL_CANCEL);

			add(DbInventorization.SAVE_CODE_QUERIES[1]);

			add(DbInventorization.sCANCEL_PERIODS_BY_OUTLET);
		}};
	}

	/**
	 * Only staged items are removed. Scan codes and period bindings stay in staging.
	 */
	public static void cancel()
	{
		MainDbProvider.execSQL(SQL_CANCEL);
	}

	/**
	 * Builds a one-row model from the POS master data. When isPresent is false, [present] becomes
	 * null, and multiplying by null makes POSGroup_Id, POSType_ID, POSBrand_ID and YearProduction
	 * NULL. A null itemId gets a new GUID, and a null status becomes the text "null" through
	 * String.valueOf. The INNER JOIN on the technical-condition lookup returns nothing for a POS
	 * without a matching lookup entry.
	 */
	public static InventorizationModel getInitialDataForPOS(String itemId, Short status, int seRes, int posId, boolean isPresent) {
		String query = sGET_POS_BY_ID.replace("[POSId]", String.valueOf(posId))
			.replace("[Result]", String.valueOf(status))
			.replace("[present]", isPresent ? "1" : "null")
			.replace("[AbsentReason]", Integer.toString(seRes))
			.replace("[InvID]", itemId == null ? Commons.makeNewGuidForDB() : itemId);
		return InventorizationDao.get().getInventorizationModel(query);
	}

	/**
	 * Unregisters the staged content attached to the item, if there is any. It then stages a
	 * status-9 copy of the item and finally drops the staged scan codes of every status-9 item,
	 * which is why the mark must come first.
	 */
	public static void deleteNewPos(String invId){
		String cContentId = MainDbProvider.queryForString(sGET_CONTENTID_FOR_ITEM.replace("[invId]", invId));
		if(cContentId != null)
		{
			DbContent.unregisterContentsFromMdb(DBVisitPhotosClassification.generateStringFromArrayForQuery(new String[]{cContentId}));
		}
		MainDbProvider.execSQL(sMARK_AS_DELETE.replace("[InvID]", invId));
		MainDbProvider.execSQL(sDELETE_FROM_SCAN_CODE);
	}

	/**
	 * String.valueOf turns a null code into the text "null", which is then looked up like any
	 * other code.
	 */
	public static boolean isPosDeleted(String code) {
		return MainDbProvider.queryForInt(sIS_DELETE_MARKED.replace("[SCAN_CODE]", escapeQuotes(String.valueOf(code)))) != 0;
	}

	/**
	 * Returns whatever MainDbProvider.queryForString gives. Callers such as hasDataForActivity and
	 * createGroupList treat null as "no current period".
	 */
	public static String getCurrentInventoryPeriodId(long outletId)
	{
		String invPeriodId = sGET_PERIOD_MULTI_CUSTOMER.replace("[OL_ID]", String.valueOf(outletId));

		return MainDbProvider.queryForString(invPeriodId);
	}
	/**
	 * Takes the outlet from the first header with Edit = 1, inside SQL.
	 */
	public static String getCurrentInventoryPeriodIdForCurrentVisit()
	{
		String invPeriodId = sGET_PERIOD_MULTI_CUSTOMER.replace("[OL_ID]",
				"(SELECT OL_Id FROM tblOutletCardH WHERE Edit = 1 LIMIT 1)");

		return MainDbProvider.queryForString(invPeriodId);
	}

	/**
	 * The comparison is made in SQL, and a nonzero result means the item belongs to visit newId.
	 */
	public static boolean isSameVisit(String id, long newId)
	{
		String sql = "SELECT OlCard_id = '[OlCardId]' FROM vwPOSInventoryItems WHERE Inv_ID = '[InvID]'";
		sql = sql.replace("[OlCardId]", String.valueOf(newId)).replace("[InvID]", String.valueOf(id));

		return MainDbProvider.queryForLong(sql) != 0;
	}

	/**
	 * The type is read for the outlet's current period. 0 stays 0, 1 and 2 map to themselves, and
	 * any other value maps to TYPE_EVERY_VISIT: a stored type 5 returns 3.
	 */
	public static short getInventoryType(long olId)
	{
		String invType = "SELECT Type FROM tblPOSInventoryPeriods WHERE InvPeriodId = '"
							+ getCurrentInventoryPeriodId(olId) +"'";
		switch ((short)MainDbProvider.queryForLong(invType)) {
			case 0:
				return 0;
			case TYPE_CURRENT:
				return TYPE_CURRENT;
			case TYPE_YEAR:
				return TYPE_YEAR;
			default:
				return TYPE_EVERY_VISIT;
		}
	}

	/**
	 * NULLIF returns SQL NULL for a type whose AllowPOSCharLength is empty, the same as for a type
	 * that has no value.
	 */
	public static String getAllowedLengthsForSerial(int pPosTypeId)
	{
		String select = "SELECT NULLIF(AllowPOSCharLength,'') AllowPOSCharLength FROM tblPOSTypes WHERE POSType_Id = '";
		select += String.valueOf(pPosTypeId);
		select += "'";
		return MainDbProvider.queryForString(select);
	}


	/**
	 * Returns true when there is no row. Otherwise it finds the start of the cycle that holds
	 * today, startDate + whole cycles elapsed times cycle length, and allows inventory if the last
	 * item falls before it. Example: start 100, today 125, cycle 7 gives 100 + 3*7 = 121, so a
	 * last item on day 119 passes and one on day 122 does not. A cycle of 0, a last item after
	 * today, or a non-edit header also pass.
	 */
	public static boolean checkCycles() {
		try (Cursor cursor = MainDbProvider.query(SQL_DATA_FOR_CYCLE_CHECK)) {

			if (cursor == null || cursor.getCount() <= 0)
				return true;

			double[] cycleData = new double[4];
			boolean isVisitEdit = false;
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cycleData.length; i++) {
					cycleData[i] = cursor.getDouble(i);
				}
				isVisitEdit = cursor.getInt(4) > 0;
			}
			double startDate = cycleData[0];
			double today = cycleData[1];
			double cycle = cycleData[2];
			double lastOutletDlm = cycleData[3];

			return cycle == 0
					|| (startDate + (int)((today - startDate) / cycle) * cycle > lastOutletDlm)
					|| lastOutletDlm > today
					|| isVisitEdit;
		}
	}

	/**
	 * Returns SQL text, not a result. The list query goes in first with an empty filter so that
	 * the later replaces fill its [ID_CONDITION], [ID_COLUMN] and [OL_ID]. The inlined group join
	 * is inserted before [InvPeriodId] so its own placeholder is filled too. It always uses the
	 * OLCard_id form, whatever the mode.
	 */
	public static String getObligatoryRule(long outletId) {
		final String periodId = getCurrentInventoryPeriodId(outletId);
		// With no current period an empty id goes into the query.
		final String currentInventoryId = periodId != null ? periodId : "";
		final String obligatoryQuery = SQL_OBLIGATORY_EVERY_VISIT_INVENTORY_NOT_CHECKED
			.replace("[list_query]", SQL_EVERY_VISIT_INVENTORY_LIST.replace("[$$filter$$]", ""))
			.replace("[ID_CONDITION]", "OLCard_id = (SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1) ")
			.replace("[ID_COLUMN]", "OLCard_id")
			.replace("[empty_inventory_query]", SQL_EVERY_VISIT_INVENTORY_EMPTY_EXISTS)
			.replace("[InventoryPeriodByGroup]", existsGroupsForInaPeriod(currentInventoryId, outletId)
					? "INNER JOIN tblPOSInventoryPeriodByGroup ig ON ig.POSGroup_ID = pg.POSGroup_Id AND ig.InvPeriodId = '[InvPeriodId]' "
					: "")
			.replace("[OL_ID]", String.valueOf(outletId))
			.replace("[InvPeriodId]", currentInventoryId);

		return obligatoryQuery;
	}

	/**
	 * Holds one built list query. update rebuilds it from a state holder, and getItems runs it
	 * through InventorizationDao.
	 */
	public static class DbInventorizationListCmd {

		/**
		 * The finished SQL, rewritten by each update call.
		 */
		private String mSqlCmd;
		private long mOutletId;
		private short mInventoryType;
		private String mSessionId;

		private StringBuilder mSqlFilterExpression;

		private DbInventorizationListCmd(long itemId, short inventoryType, String sessionId, InventorizationStateHolder holder)
		{
			mOutletId = itemId;
			mSessionId = sessionId;
			mInventoryType = inventoryType;
			update(holder);
		}

		/**
		 * The holder's rules filter is used as raw SQL text followed by a space. A null holder or
		 * filter adds only the space.
		 */
		public void update(InventorizationStateHolder holder) {
			String rulesFilter = "";
			if (holder != null && holder.mRulesFilter != null)
				rulesFilter = holder.mRulesFilter;

			mSqlFilterExpression = new StringBuilder()
				.append(rulesFilter)
				.append(" ");

			boolean isSalesWorks = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;

			final String periodId = DbInventorization.getCurrentInventoryPeriodId(mOutletId);
			// With no current period an empty id goes into the query.
			final String currentInventoryId = periodId != null ? periodId : "";

			String sqlResult = "";

			// An inventory type outside the three cases leaves sqlResult empty, so mSqlCmd becomes
			// an empty string.
			switch (mInventoryType) {

				case TYPE_CURRENT:
					sqlResult = sGET_POS_LIST_NORMAL;
					break;
				case TYPE_YEAR: {
					// The year list uses LEFT JOINs only when annual QR scanning and hidden
					// columns are both on, so rows with an unknown type, brand or group stay with
					// NULL names. [Undefined] is replaced by the localized label and appears only
					// if BAR_CODE_MANUALLY was on at class load.
					sqlResult = sGET_POS_LIST_YEAR.replace("[TypesBrandsGroupsJoin]",
							(UserPrefs.getObj().ANNUAL_INVENTORY_QR_SCANNING.get() && mInventoryType == TYPE_YEAR
							&& UserPrefs.getObj().HIDE_COLUMNS_DURING_INVENTORY.get())
							? sTypesBrandsGroupsLeftJoin : sTypesBrandsGroupsInnerJoin)
							.replace("[Undefined]", SalesWorksApplication.getContext().getString(R.string.label_pos_undefined));
					break;
				}
				case TYPE_EVERY_VISIT:
					sqlResult = SQL_EVERY_VISIT_INVENTORY_LIST;
					break;
			}
			DbPosEquipment.setLastDateOfConfirmation();
			// The replace order matters. SQL_GROUP_FILTER goes in before [InvPeriodId] because it
			// carries that placeholder. The holder filter goes in last, so bracketed text inside
			// it is never treated as a placeholder. In the session form, the session id is placed
			// unescaped inside quotes.
			mSqlCmd = sqlResult.replace("[ID_CONDITION]", isSalesWorks
							? "OLCard_id = (SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1) "
							: "SessionId = '[SessionId]' ".replace("[SessionId]", mSessionId))
					.replace("[ID_COLUMN]", isSalesWorks ? "OLCard_id" : "SessionId")
					.replace("[InventoryPeriodByGroup]", existsGroupsForInaPeriod(currentInventoryId, mOutletId)
							? SQL_GROUP_FILTER
							: "")
					.replace("[OL_ID]", String.valueOf(mOutletId))
					.replace("[InvPeriodId]", currentInventoryId)
					.replace("[$$filter$$]", mSqlFilterExpression);
		}

		/**
		 * Each call runs the stored query again, so the results reflect the current staging
		 * tables.
		 */
		public List<InventorizationModel> getItems() {
			return InventorizationDao.get().getInventorizationModels(mSqlCmd);
		}

		/**
		 * Only checks that mSqlCmd is valid SQL, through MainDbProvider.validateSql.
		 */
		public boolean validateSql()
		{
			return MainDbProvider.validateSql(mSqlCmd);
		}
	}

	/**
	 * Returns false without querying only when annual QR scanning is on, the outlet's type is
	 * yearly and hidden columns are on. Otherwise it reports whether the period has group
	 * bindings. getInventoryType runs its own period lookup, so each call resolves the period
	 * twice.
	 */
	private static boolean existsGroupsForInaPeriod(String invPeriodId, long olId) {

		if(!UserPrefs.getObj().ANNUAL_INVENTORY_QR_SCANNING.get() ||
			(getInventoryType(olId) != TYPE_YEAR)
			|| !UserPrefs.getObj().HIDE_COLUMNS_DURING_INVENTORY.get())
			return MainDbProvider.queryForLong(SQL_IS_GROUP_EXISTS
				.replace("[InvPeriodId]",invPeriodId)) > 0;

		return false;
	}


	/**
	 * Visit form: a positive olCardId selects the OlCard_id keying in the shared overload.
	 */
	public static void makeInventoryRecordForPOSFromOtherOutletViaQR(long olCardId, long olId)
	{
		makeInventoryRecordForPOSFromOtherOutletViaQR(olCardId, olId, null);
	}

	/**
	 * Session form: passing 0 as the card id selects the SessionId keying.
	 */
	public static void makeSupervisorInventoryRecordForPOSFromOtherOutletViaQR(String sessionId, long olId)
	{
		makeInventoryRecordForPOSFromOtherOutletViaQR(0L, olId, sessionId);
	}

	/**
	 * The mode comes from olCardId > 0, not from the preference. [SELECTION] and [CONDITION]
	 * insert text that holds [ID], so [ID] is replaced after them. The activity name decides which
	 * scanned codes are used: act_LocalPOS for a visit, svm_POSOutletInventory for a session.
	 */
	private static void makeInventoryRecordForPOSFromOtherOutletViaQR(long olCardId, long olId, String sessionId)
	{
		boolean isSalesWorks = olCardId > 0;
		String SQL = SQL_GET_POS_FROM_OTHER_OUTLET_BY_QR
			.replace("[SELECTION]", isSalesWorks
				?"(SELECT OrgstructureId, OLCardDate InvDate FROM tblOutletCardH WHERE OlCard_Id=[ID] LIMIT 1)"
				:"(SELECT OrgStructureID, BeginDate InvDate FROM tblEventExecutionSessionH_E WHERE SessionId='[ID]' LIMIT 1)")
			.replace("[CONDITION]", isSalesWorks
				?" OLCard_id = [ID] "
				:" SessionId = '[ID]' ")
			.replace("[ID_COLUMN]", isSalesWorks
				? "OLCard_id"
				: "SessionId")
			.replace("[ID]", isSalesWorks ? String.valueOf(olCardId) : sessionId )
			.replace("[OL_ID]", String.valueOf(olId))
			.replace("[InvPeriod]", getCurrentInventoryPeriodId(olId))
			.replace("[ACTIVITY_NAME]", isSalesWorks ? "act_LocalPOS" : "svm_POSOutletInventory");

		MainDbProvider.execSQL(SQL);
	}

	/**
	 * Here the mode comes from the preference, unlike
	 * makeInventoryRecordForPOSFromOtherOutletViaQR. The session id is placed unescaped inside
	 * quotes.
	 */
	public static boolean isPOSQRRecognized(int posId, long olCardId, String sessionId)
	{
		String sql = SQL_IS_SCAN_CODE_RECOGNIZED
			.replace("[CONDITION]", (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks) ?
				" OLCard_id = " + olCardId :
				" SessionId = '" + sessionId + "' ")
			.replace("[Pos_Id]", String.valueOf(posId));

		return MainDbProvider.hasRows(sql);
	}

	// Doubles single quotes so a scanned code can't break out of the SQL string literal
	private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * True only when the code is neither a POS code in vwPOS nor stored on any item in
	 * vwPOSInventoryItems.
	 */
	public static boolean isQRUnique(String scanCode)
	{
		return !MainDbProvider.hasRows("SELECT 1 WHERE '" + escapeQuotes(scanCode) + "' IN (SELECT ScanCode FROM vwPOS UNION ALL SELECT ScanCode FROM vwPOSInventoryItems)");
	}

	/**
	 * Checks the main POS table and the staged POS table rather than the views.
	 */
	public static boolean notExistsPOSWithQr(String scanCode)
	{
		return !MainDbProvider.hasRows("SELECT 1 WHERE '" + escapeQuotes(scanCode) + "' IN (SELECT ScanCode FROM tblPOS UNION ALL SELECT ScanCode FROM tblPOS_E )");
	}

	/**
	 * The period is resolved from the edited visit's outlet, and the staged-over-main rule of
	 * SQL_IS_PERIOD_OPENED_FOR_CURRENT_VISIT applies.
	 */
	public static boolean isCurrentPeriodOpenedForCurrentVisit()
	{
		return MainDbProvider.hasRows(SQL_IS_PERIOD_OPENED_FOR_CURRENT_VISIT
			.replace("[INV_PERIOD_ID]", getCurrentInventoryPeriodIdForCurrentVisit()));
	}

	public static boolean isCurrentPeriodOpenedForOutlet(long olId)
	{
		return MainDbProvider.hasRows(SQL_IS_PERIOD_OPENED_FOR_OUTLET
			.replace("[OL_Id]", String.valueOf(olId))
			.replace("[INV_PERIOD_ID]", getCurrentInventoryPeriodId(olId)));
	}

	/**
	 * Only stages the closing. The main table changes when the save queries run
	 * sSAVE_PERIODS_BY_OUTLET.
	 */
	public static void closeCurrentPeriod()
	{
		MainDbProvider.execSQL(sUPDATE_PERIOD_CLOSED_DATE.replace("[INV_PERIOD_ID]", getCurrentInventoryPeriodIdForCurrentVisit()));
	}

	/**
	 * Builds the SQL behind the group, type and brand spinners and loads rows through SpinnerDao.
	 */
	public static class DbSpinners {

		/**
		 * A missing period is turned into an empty id. The group join is inserted before
		 * [InvPeriodId] so that its placeholder is filled as well.
		 */
		public static List<SpinnerItemModel> createGroupList(long itemId) {
			String invPeriod = getCurrentInventoryPeriodId(itemId);
			if (invPeriod == null)
				invPeriod = "";
			String sqlCmd = sGET_GROUPS_LIST
				.replace("[InventoryPeriodByGroup]", DbInventorization.existsGroupsForInaPeriod(
					invPeriod, itemId)
					? SQL_GROUP_FILTER
					: "")
				.replace("[InvPeriodId]", invPeriod);
			return SpinnerDao.get().getSpinnerItemModels(sqlCmd);
		}

		public static InventoryTypeCmd createTypeList(String groupId) {
			return new InventoryTypeCmd(groupId);
		}

		/**
		 * Brand -1 and concurrent brands are excluded, and names are sorted with the LOCALIZED
		 * collation.
		 */
		public static List<SpinnerItemModel> createBrandList() {
			return SpinnerDao.get().getSpinnerItemModels("SELECT POSBrand_Id ColumnId, POSBrand_Name ColumnName " +
				"FROM tblPOSBrands " +
				"WHERE POSBrand_Id != -1 AND IsConcurrent == 0 " +
				"ORDER BY POSBrand_Name COLLATE LOCALIZED");
		}

		/**
		 * Holds the type query for one group. Calling update with another group rebuilds it before
		 * getItems runs.
		 */
		public static class InventoryTypeCmd {
			private String mSqlCmd;

			private InventoryTypeCmd(String groupId) {
				update(groupId);
			}

			public List<SpinnerItemModel> getItems() {
				return SpinnerDao.get().getSpinnerItemModels(mSqlCmd);
			}

			/**
			 * The group id is placed unescaped inside quotes. Only inventoried, non-concurrent
			 * types are listed.
			 */
			public void update(String groupId) {
				mSqlCmd = "SELECT POSType_Id ColumnId, POSType_Name ColumnName FROM tblPOSTypes " +
					"WHERE IsInvent == 1 AND IsConcurrent == 0 AND POSGroup_Id = '" + groupId + "' ORDER BY ColumnName COLLATE LOCALIZED ";
			}
		}
	}


	/**
	 * Every-visit list. The first branch gives located POS with no item for the period and id
	 * condition (Result -1). The second gives existing items, and takes type, brand and year from
	 * the item when the item has a nonzero result or no master POS. Staged POS scan codes take
	 * precedence. lastInv takes Diamond, CategoryRE and NeedForOutlets from the row holding
	 * max(InvDate), by SQLite's bare-column rule. isBLERecognized is 1 when the NFC code was
	 * scanned as type 2, 0 when it only has the fixed prefix, and NULL otherwise.
	 */
	private static final String SQL_EVERY_VISIT_INVENTORY_LIST =
		"SELECT  p.Inv_ID Inv_ID, p.POS_ID POS_ID, p.POS_Name POS_Name, tgl.LKey TechnicalConditionID, " +
		"tgl.LValue TechnicalCondition, pg.POSGroup_Id POSGroup_Id, pg.POSGroup_Name POSGroup_Name, pt.POSType_Name POSType_Name, pt.POSType_ID POSType_ID, " +
		"pb.POSBrand_ID POSBrand_ID, pb.POSBrand_Name POSBrand_Name, p.Serial_No Serial_No, " +
		"ifnull(p.ScanCode, '') ScanCode, 0 ScanCodeType, ifnull(p.NFC_Code, '') NFC_Code, p.YearProduction YearProduction, p.Result Result, " +
		"ifnull((SELECT 1 FROM ( SELECT cee.EntityId EntityId, cee.Status Status FROM tblContentFiles_E cfe INNER JOIN tblContentByEntity_E cee ON " +
		"cee.ContentID=cfe.ContentID " +
		"UNION " +
		"SELECT ce.EntityId EntityId, ce.Status Status FROM tblContentFiles cf INNER JOIN tblContentByEntity ce ON ce.ContentID=cf.ContentID ) ss " +
		"WHERE ss.EntityId = Inv_ID AND ss.Status!=9),0) IsContentExisting, " +
		"ifnull((SELECT 1 FROM (SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode_E UNION ALL " +
			"SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode m " +
			"WHERE NOT EXISTS ( SELECT 1 FROM tblOutletCardScanCode_E e WHERE e.ScanCode = m.ScanCode AND e.[ID_COLUMN] = m.[ID_COLUMN] ) " +
			") ss " +
			"WHERE ss.[ID_CONDITION] AND ss.ScanCodeType= 2 " +
			"AND ss.ScanCode=p.NFC_Code ),(SELECT 0 where p.NFC_Code LIKE '2edb7643-3b2d-488a-90d9-fc9a1f67%')) isBLERecognized, " +
		"p.ScanCode IS NOT NULL AND p.ScanCode!='0' AND p.ScanCode!='' isQRAvailable, " +
		"ifnull((SELECT ss.ScanCode FROM " +
			"(SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] " +
			"FROM tblOutletCardScanCode_E " +
			"UNION ALL " +
			"SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] " +
			"FROM tblOutletCardScanCode m " +
			"WHERE NOT EXISTS ( SELECT 1 FROM tblOutletCardScanCode_E e WHERE e.ScanCode = m.ScanCode AND e.[ID_COLUMN] = m.[ID_COLUMN] ) AND m.[ID_CONDITION]) ss " +
			"WHERE ss.ScanCode=p.ScanCode " +
			"AND ss.ScanCodeType=0),0) <> 0 isQRRecognized, " +
		"AbsentReason AbsentReason, p.Diamond, p.CategoryRE, p.NeedForOutlets, pg.POSCategory_ID " +
			"FROM ( " +
				"SELECT null Inv_ID, null InvPeriodId, pos.POS_ID POS_ID, pos.POS_Name POS_Name, pos.Serial_No Serial_No, " +
				"pos.YearProduction YearProduction, -1 Result, pos.POSType_Id POSType_Id, " +
				"pos.POSBrand_Id POSBrand_Id,  " +
				"pos.IsConcurrent IsConcurrent, pos.Status Status, ifnull(pose.ScanCode, pos.ScanCode) ScanCode,pos.NFC_Code NFC_Code, -1 AbsentReason, lastInv.Diamond, lastInv.CategoryRE, " +
				"lastInv.NeedForOutlets, pos.TechnicalCondition TechnicalCondition FROM tblPos pos LEFT JOIN tblPos_E pose ON pose.Pos_Id = pos.Pos_Id " +
					"LEFT JOIN tblPOSLocation l ON pos.POS_Id = l.POS_ID " +
					"LEFT JOIN vwPOSInventoryItems inv ON pos.POS_Id = inv.POS_ID AND inv.InvPeriodId = '[InvPeriodId]' AND inv.[ID_CONDITION] " +
					"LEFT JOIN (SELECT POS_ID, max(InvDate), Diamond, CategoryRE, NeedForOutlets FROM tblPOSInventoryItems WHERE Ol_Id = [OL_ID] GROUP BY POS_ID) lastInv ON lastInv.POS_ID = pos.POS_ID " +
				"WHERE l.Ol_id = [OL_ID] AND inv.POS_ID ISNULL " +
			"UNION ALL " +
			"SELECT i.Inv_ID, i.InvPeriodId, pos.POS_ID, pos.POS_Name, ifnull(i.Serial_No, pos.Serial_No), " +
				"case when pos.POS_ID ISNULL OR (i.Inv_ID NOTNULL AND i.Result != 0) " +
				"then i.YearProduction " +
				"else pos.YearProduction end, " +
				"i.Result, " +
				"case when pos.POS_ID ISNULL OR (i.Inv_ID NOTNULL AND i.Result != 0) " +
				"then i.POSType_Id " +
				"else pos.POSType_Id end, " +
				"case when pos.POS_ID ISNULL OR (i.Inv_ID NOTNULL AND i.Result != 0) " +
				"then i.POSBrand_Id " +
				"else pos.POSBrand_Id end, " +
				"ifnull(pos.IsConcurrent,0), " +
				"ifnull(pos.Status,2), " +
				"coalesce(pose.ScanCode, pos.ScanCode, i.ScanCode) ScanCode," +
				" pos.NFC_Code," +
				" ifnull(i.AbsentReason, -1), i.Diamond, i.CategoryRE, i.NeedForOutlets, ifnull(pos.TechnicalCondition,pose.TechnicalCondition) TechnicalCondition " +
			"FROM vwPOSInventoryItems i LEFT JOIN tblPOS pos ON pos.POS_Id = i.POS_ID " +
				"LEFT JOIN tblPos_E pose ON pose.POS_Id = i.POS_ID " +
			"WHERE i.[ID_CONDITION] AND i.InvPeriodId = '[InvPeriodId]' " +
			") p " +
		"INNER JOIN tblPOSTypes pt ON pt.POSType_Id = p.POSType_Id " +
		"INNER JOIN tblPOSGroups pg ON pg.POSGroup_Id = pt.POSGroup_Id " +
		"INNER JOIN tblPOSBrands pb ON pb.POSBrand_Id = p.POSBrand_Id " +
		"[InventoryPeriodByGroup]" +
        "LEFT JOIN tblGlobalLookup tgl ON tgl.TableName = 'pos.tblPOS' AND tgl.FieldName = 'TechnicalCondition' AND tgl.LKey = p.TechnicalCondition " +
		"WHERE p.IsConcurrent = 0 " +
			"AND p.Status <> 9 " +
			"[$$filter$$]" +
		"ORDER BY POS_Name, POS_ID";

	/**
	 * Current-period list. Each located POS is matched to its newest item by
	 * max(datetime(DLM)||Inv_ID). datetime text is 19 characters, so substr(...,20) gives back the
	 * Inv_ID. A POS without items has a NULL key, so it gets Result -1. Items are limited to the
	 * user's org structure and results other than 9. The other branches add new equipment without
	 * a POS (keyed -1) and items for POS not located here.
	 */
	private static final String sGET_POS_LIST_NORMAL =
		"SELECT id.Inv_ID Inv_ID, id.POS_ID POS_ID, id.POS_Name POS_Name, " +
			"pt.POSGroup_Id POSGroup_Id, pg.POSGroup_Name POSGroup_Name, id.POSType_ID POSType_ID, " +
			"pt.POSType_Name POSType_Name, id.POSBrand_ID POSBrand_ID, pb.POSBrand_Name POSBrand_Name, " +
			"id.Serial_No Serial_No, ifnull(id.ScanCode, '') ScanCode, " +
			"ifnull((SELECT ss.ScanCodeType FROM " +
			"(SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode_E UNION ALL " +
			"SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode m " +
			"WHERE NOT EXISTS ( SELECT 1 FROM tblOutletCardScanCode_E e WHERE e.ScanCode = m.ScanCode AND e.[ID_COLUMN] = m.[ID_COLUMN] ) " +
			"AND m.[ID_CONDITION]) ss WHERE ss.ScanCode=id.ScanCode LIMIT 1), 0) ScanCodeType, " +
			"ifnull(id.NFC_Code, '') NFC_Code, id.YearProduction YearProduction, id.Result Result, " +
			"ifnull((SELECT 1 FROM ( SELECT cee.EntityId EntityId, cee.Status Status FROM tblContentFiles_E cfe INNER JOIN tblContentByEntity_E cee ON " +
			"cee.ContentID=cfe.ContentID " +
			"UNION " +
			"SELECT ce.EntityId EntityId, ce.Status Status FROM tblContentFiles cf INNER JOIN tblContentByEntity ce ON " +
			"ce.ContentID=cf.ContentID ) ss WHERE ss.EntityId = Inv_ID AND ss.Status!=9),0) IsContentExisting, " +
			"ifnull((SELECT 1 FROM (SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode_E " +
			"UNION ALL SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode m " +
			"WHERE NOT EXISTS ( SELECT 1 FROM tblOutletCardScanCode_E e WHERE e.ScanCode = m.ScanCode AND e.[ID_COLUMN] = m.[ID_COLUMN] ) " +
			") ss " +
			"WHERE ss.[ID_CONDITION] AND ss.ScanCodeType= 2 " +
			"AND ss.ScanCode=id.NFC_Code ),(SELECT 0 where id.NFC_Code LIKE '2edb7643-3b2d-488a-90d9-fc9a1f67%')) isBLERecognized, " +
			"id.ScanCode IS NOT NULL AND id.ScanCode!='0' AND id.ScanCode!='' isQRAvailable, " +
			"ifnull((SELECT ss.ScanCode FROM " +
			"(SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] " +
			"FROM tblOutletCardScanCode_E " +
			"UNION ALL " +
			"SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] " +
			"FROM tblOutletCardScanCode m " +
			"WHERE NOT EXISTS ( SELECT 1 FROM tblOutletCardScanCode_E e WHERE e.ScanCode = m.ScanCode AND e.[ID_COLUMN] = m.[ID_COLUMN] ) AND m.[ID_CONDITION]) ss " +
			"WHERE ss.ScanCode=id.ScanCode " +
			"AND ss.ScanCodeType=0),0) <> 0 isQRRecognized, " +
			"ifnull((SELECT ss.ScanCodeType FROM " +
			"(SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode_E " +
			"UNION ALL " +
			"SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode m " +
			"WHERE NOT EXISTS ( SELECT 1 FROM tblOutletCardScanCode_E e WHERE e.ScanCode = m.ScanCode AND e.[ID_COLUMN] = m.[ID_COLUMN] ) " +
			"AND m.[ID_CONDITION]) ss WHERE ss.ScanCode=id.ScanCode LIMIT 1), 0) ScanCodeType, " +
			"id.AbsentReason AbsentReason, 0 Diamond, 0 CategoryRE, 0 NeedForOutlets,tgl.LValue TechnicalCondition, " +
			"tgl.LKey TechnicalConditionID, pg.POSCategory_ID " +
			"FROM ( SELECT ii.Inv_ID, pi.POS_ID POS_ID, pos.POS_Name POS_Name, " +
			"ifnull(pos.ScanCode, ii.ScanCode) ScanCode, pos.NFC_Code NFC_Code, case when ii.Inv_ID NOT null AND Result != 0 then ii.POSType_ID else pos.POSType_ID end POSType_ID, " +
			"case when ii.Inv_ID NOT null AND Result != 0 then ii.POSBrand_ID else pos.POSBrand_ID end POSBrand_ID, " +
			"case when ii.Inv_ID NOT null then ii.Serial_No else pos.Serial_No end Serial_No, " +
			"case when ii.Inv_ID NOT null AND Result != 0 then ii.YearProduction else pos.YearProduction end YearProduction, " +
			"case when ii.Inv_ID NOT null then ii.Result else -1 end Result, ifnull(ii.AbsentReason, -1) AbsentReason, pos.TechnicalCondition TechnicalCondition " +
		"FROM ( " +
			"SELECT wp.POS_ID, " +
				"max(datetime(i.DLM)||i.Inv_ID) dlmInvId " +
				"FROM (SELECT POS_ID FROM tblPOSLocation WHERE Ol_id = '[OL_ID]') wp " +
				"LEFT JOIN vwPOSInventoryItems i ON wp.POS_ID=i.POS_ID AND i.result != 9 AND i.OrgstructureId = (SELECT OrgstructureId FROM tblMobileModuleUser LIMIT 1) " +
				"WHERE i.InvPeriodId = '[InvPeriodId]'  OR i.InvPeriodId ISNULL GROUP BY wp.POS_ID " +
			"UNION ALL " +
			"SELECT -1, (datetime(DLM)||Inv_ID) dlmInvId FROM vwPOSInventoryItems WHERE POS_ID IS NULL AND POSType_ID IS NOT NULL AND Ol_Id = '[OL_ID]' " +
			"UNION ALL " +
			"SELECT pi.POS_ID,(datetime(pi.DLM)||pi.Inv_ID) dlmInvId FROM vwPOSInventoryItems pi " +
			"LEFT JOIN tblPOSLocation pol ON pi.POS_ID=pol.POS_ID AND pol.Ol_Id = '[OL_ID]' " +
			"WHERE pi.Ol_Id = '[OL_ID]' AND pi.InvPeriodId = '[InvPeriodId]' AND pi.[ID_CONDITION] AND pi.POS_ID NOTNULL AND pol.POS_ID ISNULL " +
			") pi " +
			"LEFT JOIN vwPOS pos on pos.POS_Id = pi.POS_ID " +
			"LEFT JOIN vwPOSInventoryItems ii ON substr(pi.dlmInvId,20) = ii.Inv_ID " +
			"WHERE (IsInvent == 1 AND IsConcurrent == 0) OR (IsInvent ISNULL AND IsConcurrent ISNULL) " +
			") id " +
			DbInventorization.sTypesBrandsGroupsInnerJoin +
			"LEFT JOIN tblGlobalLookup tgl ON tgl.TableName = 'pos.tblPOS' AND tgl.FieldName = 'TechnicalCondition' AND tgl.LKey = id.TechnicalCondition "+
			"[$$filter$$]" +
			"[InventoryPeriodByGroup]";

	/**
	 * Stages a copy of the item with Status 9 and SyncStatus 1. sDELETE_MARKED then removes that
	 * row from the main table after the save copy.
	 */
	private static final String sMARK_AS_DELETE =
		"REPLACE INTO tblPOSInventoryItems_E" +
			"( Inv_ID, OlCard_id, SessionId, Ol_Id, OrgstructureId, InvDate, InvPeriodId, POS_ID, POSType_ID, POSBrand_ID, " +
			"Serial_No, YearProduction, Result, ShieldPresent, DLM, Status, Edit, AbsentReason, ScanCode, SyncStatus, Diamond, " +
			"CategoryRE, NeedForOutlets )" +
		" SELECT Inv_ID, OlCard_id, SessionId, Ol_Id, OrgstructureId, InvDate, InvPeriodId, POS_ID, POSType_ID, " +
			"POSBrand_ID, Serial_No, YearProduction, Result, ShieldPresent, DLM, 9, Edit, AbsentReason, ScanCode, 1, Diamond, CategoryRE, NeedForOutlets " +
			" FROM vwPOSInventoryItems " +
		"WHERE Inv_Id = '[InvID]'";


	/**
	 * Template filled by saveTempData. [ol_card_id], [session_id], [column] and [condition] must
	 * all be replaced before execution, and the remaining '?' are bound in order.
	 */
	private static final String sSET_INVENTORY_ITEM =
			"REPLACE INTO tblPOSInventoryItems_E(Inv_ID, POS_Id, OlCard_id, InvPeriodId, POSType_ID, POSBrand_ID, Serial_No," +
					" YearProduction, Result,ShieldPresent, Status, DLM, OL_Id, AbsentReason, SessionId, OrgstructureId, InvDate, Diamond, CategoryRE, NeedForOutlets, ScanCode, SyncStatus)" +
					" SELECT ?, nullif(?, -1), [ol_card_id], ?, ?, ?, ?, ?," +
					" ?, ?, 2, julianday('now','localtime'), ?, nullif(?, -1), [session_id], OrgstructureId, " +
					"[column],?,?,?,?, 1 " +
					"[condition]";

	/**
	 * ORDER BY Edit DESC prefers the edited header when several rows share the card id.
	 */
	private static final String sSALES_WORKS_CONDITION = " FROM tblOutletCardH WHERE OlCard_id=? ORDER BY Edit DESC LIMIT 1";

	/**
	 * The session header in staging supplies OrgstructureId and BeginDate for supervisor rows.
	 */
	private static final String sSUPERVISOR_CONDITION = " FROM tblEventExecutionSessionH_E WHERE SessionId= ? ";

	/**
	 * One row per master POS. The placeholders are filled by getInitialDataForPOS. [present] is
	 * either 1 or null, and multiplying by null blanks group, type, brand and year.
	 */
	private static final String sGET_POS_BY_ID =
			"SELECT '[InvID]' Inv_ID, pos.POS_ID POS_ID, pos.POS_Name POS_Name, " +
					"tgl.LKey TechnicalConditionID, tgl.LValue TechnicalCondition, " +
					"pt.POSGroup_Id * [present] POSGroup_Id, pg.POSGroup_Name POSGroup_Name, pos.POSType_ID * [present] POSType_ID, " +
					"pt.POSType_Name POSType_Name, pos.POSBrand_ID * [present] POSBrand_ID, pb.POSBrand_Name POSBrand_Name, " +
					"pos.Serial_No Serial_No, pos.ScanCode ScanCode, " +
					"0 ScanCodeType, pos.NFC_Code NFC_Code, pos.YearProduction * [present] YearProduction, [Result] Result," +
					"0 IsContentExisting,null isBLERecognized," +
					" 0 isQRAvailable, 0 isQRRecognized, [AbsentReason] AbsentReason, " +
					"inv.Diamond Diamond, inv.CategoryRE CategoryRE, inv.NeedForOutlets NeedForOutlets, pg.POSCategory_ID " +
					"FROM vwPOS pos " +
					"INNER JOIN tblPOSTypes pt ON pos.POSType_Id = pt.POSType_ID " +
					"INNER JOIN tblPOSBrands pb ON pos.POSBrand_Id = pb.POSBrand_ID " +
					"INNER JOIN tblPOSGroups pg ON pt.POSGroup_Id = pg.POSGroup_Id " +
					"INNER JOIN tblGlobalLookup tgl ON tgl.TableName = 'pos.tblPOS' AND tgl.FieldName = 'TechnicalCondition' AND tgl.LKey = pos.TechnicalCondition " +
					"LEFT JOIN vwPOSInventoryItems inv ON pos.POS_Id = inv.POS_ID " +
					"WHERE pos.POS_Id = [POSId] ";

	/**
	 * Copies every staged item into the main table with SyncStatus 1. CASE writes a negative
	 * Result, such as unchecked -1, as 255.
	 */
	private static final String sSAVE = "REPLACE INTO tblPOSInventoryItems( Inv_ID, POS_ID, OlCard_id, SessionId, OrgstructureId, InvDate, " +
			"InvPeriodId, PosType_ID, POSBrand_ID, Serial_No, YearProduction, Result, ShieldPresent, Status, DLM, OL_Id, AbsentReason, " +
			"ScanCode, Diamond, CategoryRE, NeedForOutlets, SyncStatus) " +
			"SELECT Inv_ID, POS_ID, OlCard_id, SessionId, OrgstructureId, InvDate, InvPeriodId, PosType_ID, POSBrand_ID, " +
			"Serial_No, YearProduction, CASE WHEN Result<0 THEN 255 ELSE Result END, " +
			"ShieldPresent, Status, DLM, OL_Id, AbsentReason, ScanCode, Diamond, CategoryRE, NeedForOutlets, 1 FROM tblPOSInventoryItems_E ";

	/**
	 * Copies all staged period bindings, including ClosedDate, with SyncStatus 1.
	 * sCANCEL_PERIODS_BY_OUTLET runs after it in the save list.
	 */
	private static final String sSAVE_PERIODS_BY_OUTLET = "REPLACE INTO tblPOSInventoryPeriodsByOutlets(Ol_id, InvPeriodId, TaskTemplateID, " +
			"StartDate, EndDate, ClosedDate, Dlm, Status, SyncStatus) " +
			"SELECT Ol_id, InvPeriodId, TaskTemplateID, StartDate, EndDate, ClosedDate, Dlm, Status, 1 " +
			"FROM tblPOSInventoryPeriodsByOutlets_E ";

	/**
	 * Same copy-with-new-scan-code statement that setScanCode builds inline. Only ScanCode differs
	 * from the source row.
	 */
	private static final String sSET_SCAN_CODE_NEW_EQUIPMENT =
			"REPLACE INTO tblPOSInventoryItems_E (Inv_ID, OlCard_id, SessionId, Ol_Id, OrgstructureId, InvDate, InvPeriodId, " +
					"POS_ID, POSType_ID, POSBrand_ID, Serial_No, YearProduction, Result, ShieldPresent, " +
					"DLM, Status, Edit, AbsentReason, ScanCode, Diamond, CategoryRE, NeedForOutlets ) " +
					"SELECT Inv_ID, OlCard_id, SessionId, Ol_Id, OrgstructureId, InvDate, InvPeriodId, " +
					"POS_ID, POSType_ID, POSBrand_ID, Serial_No, YearProduction, Result, ShieldPresent, " +
					"DLM, Status, Edit, AbsentReason, '[ScanCode]', Diamond, CategoryRE, NeedForOutlets " +
					"FROM vwPOSInventoryItems " +
					"WHERE Inv_ID = '[InventoryId]'";

	/**
	 * The INNER JOINs drop any row whose type, brand or group has no master record.
	 */
	private static final String sTypesBrandsGroupsInnerJoin =
				"INNER JOIN tblPOSTypes pt ON pt.POSType_Id = id.POSType_ID " +
				"INNER JOIN tblPOSBrands pb ON pb.POSBrand_Id = id.POSBrand_ID " +
				"INNER JOIN tblPOSGroups pg ON pt.POSGroup_Id = pg.POSGroup_Id ";

	/**
	 * The LEFT JOINs keep such rows, with NULL names and group.
	 */
	private static final String sTypesBrandsGroupsLeftJoin =
				"LEFT JOIN tblPOSTypes pt ON pt.POSType_Id = id.POSType_ID " +
				"LEFT JOIN tblPOSBrands pb ON pb.POSBrand_Id = id.POSBrand_ID " +
				"LEFT JOIN tblPOSGroups pg ON pt.POSGroup_Id = pg.POSGroup_Id ";


	/**
	 * Year list: only items already recorded for the outlet and period, oldest DLM first. The
	 * chosen columns depend on BAR_CODE_MANUALLY and ANNUAL_INVENTORY_QR_SCANNING at class load.
	 * With QR scanning on, codes of type 0 and 3 both count as recognized.
	 */
	private static final String sGET_POS_LIST_YEAR =
		"SELECT id.Inv_ID Inv_ID, id.POS_ID POS_ID, NULL POS_Name, " +
			(UserPrefs.getObj().BAR_CODE_MANUALLY.get() ?
				"pt.POSGroup_Id POSGroup_Id, ifnull(pg.POSGroup_Name, '[Undefined]') POSGroup_Name, " +
					"id.POSType_ID POSType_ID, ifnull(pt.POSType_Name, '[Undefined]') POSType_Name,  " +
					"id.POSBrand_ID POSBrand_ID, ifnull(pb.POSBrand_Name, '[Undefined]') POSBrand_Name, " +
					"id.Serial_No Serial_No, " :
				"pt.POSGroup_Id POSGroup_Id, pg.POSGroup_Name POSGroup_Name, " +
					"id.POSType_ID POSType_ID, pt.POSType_Name POSType_Name,  " +
					"id.POSBrand_ID POSBrand_ID, pb.POSBrand_Name POSBrand_Name, " +
					"id.Serial_No Serial_No, ") +
		(UserPrefs.getObj().ANNUAL_INVENTORY_QR_SCANNING.get() ?
			"ifnull(id.ScanCode, '') ScanCode, " :
			"null ScanCode, ") +
		"ifnull((SELECT ss.ScanCodeType FROM " +
			"(SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] " +
			"FROM tblOutletCardScanCode_E " +
			"UNION ALL " +
			"SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] " +
			"FROM tblOutletCardScanCode m " +
			"WHERE NOT EXISTS ( SELECT 1 FROM tblOutletCardScanCode_E e WHERE e.ScanCode = m.ScanCode AND e.[ID_COLUMN] = m.[ID_COLUMN] ) " +
			"AND m.[ID_CONDITION]) " +
			"ss WHERE ss.ScanCode=id.ScanCode LIMIT 1), 0) ScanCodeType, " +
			"null NFC_Code, id.YearProduction YearProduction, id.Result Result," +
			"ifnull((SELECT 1 FROM ( SELECT cee.EntityId EntityId, cee.Status Status FROM tblContentFiles_E cfe INNER JOIN tblContentByEntity_E cee ON " +
		    "cee.ContentID=cfe.ContentID " +
			"UNION " +
			"SELECT ce.EntityId EntityId, ce.Status Status FROM tblContentFiles cf INNER JOIN tblContentByEntity ce ON ce.ContentID=cf.ContentID ) ss " +
			"WHERE ss.EntityId = Inv_ID AND ss.Status!=9),0) IsContentExisting, " +
			"null isBLERecognized, " +
		(UserPrefs.getObj().ANNUAL_INVENTORY_QR_SCANNING.get() ?
			 "id.ScanCode IS NOT NULL AND id.ScanCode!='0' AND id.ScanCode!='' isQRAvailable, " +
			"ifnull((SELECT ss.ScanCode FROM (SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode_E " +
			"UNION ALL SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode m " +
			"WHERE NOT EXISTS ( SELECT 1 FROM tblOutletCardScanCode_E e " +
			"WHERE e.ScanCode = m.ScanCode AND e.[ID_COLUMN] = m.[ID_COLUMN] ) AND m.[ID_CONDITION]) ss " +
			"WHERE ss.ScanCode=id.ScanCode " +
			"AND ss.ScanCodeType IN(0, 3)),0) <> 0 isQRRecognized, " :

			"0 isQRAvailable, 0 isQRRecognized, ") +
			"ifnull(id.AbsentReason, -1) AbsentReason, 0 Diamond, 0 CategoryRE, 0 NeedForOutlets," +
			"tgl.LValue TechnicalCondition, tgl.LKey TechnicalConditionID, " +
			"pg.POSCategory_ID " +
		"FROM vwPOSInventoryItems id " +
			"[TypesBrandsGroupsJoin]" +
			"LEFT JOIN vwPos pos ON pos.POS_Id = id.POS_ID " +
			"LEFT JOIN tblGlobalLookup tgl ON tgl.TableName = 'pos.tblPOS' AND tgl.FieldName = 'TechnicalCondition' AND tgl.LKey = pos.TechnicalCondition " +
			"[InventoryPeriodByGroup] " +
		"WHERE id.OL_Id = '[OL_ID]' AND id.InvPeriodId = '[InvPeriodId]' [$$filter$$] " +
		"ORDER BY DLM ASC";

	/**
	 * Finds one staged content id attached to the item under the Equipment entity type.
	 * deleteNewPos unregisters that content before it marks the item.
	 */
	private static final String sGET_CONTENTID_FOR_ITEM = "SELECT ContentID FROM tblContentByEntity_E WHERE EntityTypeId="
			+ ContentTypes.Equipment.getValue()
			+ " AND EntityId='[invId]' LIMIT 1";

}
