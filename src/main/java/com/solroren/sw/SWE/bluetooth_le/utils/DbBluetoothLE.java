/*
 * Stores beacon sightings and reads them back as a grouped list, using SQL templates whose
 * placeholders are filled with text that depends on the mobile module mode. In SalesWorks mode,
 * rows belong to the outlet card being edited (Edit=1); otherwise they belong to a supervisor
 * session id. saveDevice upserts the scan-code row and, when an inventory period is open, marks
 * the matching POS inventory item. It then fires the change event. createPOSBeaconsList reads the
 * same scan-code rows through a merged view.
 */
package com.solroren.sw.SWE.bluetooth_le.utils;

import android.content.Context;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.outlet_inventorization.db.DbInventorization;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DbBluetoothLE {
    /** Change tag of the table a beacon scan writes. */
    public static final String[] NOTIFICATION_TAGS = {"tblPOSInventoryItems_E"};
    /**
     * ScanCodeType for beacon rows. s_SAVE_DEVICE writes the literal 2, so the two values must
     * stay equal.
     */
    public static final int BLUETOOTH_LE_DEVICE_TYPE = 2;

    /**
     * Edited rows plus any base rows that have no edited row with the same ScanCode and owner, so
     * the edited version wins. The caller must fill [ID_COLUMN].
     */
    public static final String s_CARD_SCAN_CODE_TBL_VIEW_SURROGATE =
            "(SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode_E UNION ALL " +
                    "SELECT Scan_id, ScanCode, ScanCodeType, [ID_COLUMN] FROM tblOutletCardScanCode m WHERE NOT EXISTS ( " +
                    "SELECT 1 FROM tblOutletCardScanCode_E e WHERE e.ScanCode = m.ScanCode AND e.[ID_COLUMN] = m.[ID_COLUMN] ))";

    private DbBluetoothLE() {
    }

    public static void saveDevice(String device_id, int major, int minor, double distance) {
        // The stored code joins id, major and minor, e.g. "abc", 1, 2 gives "abc-1-2".
        device_id = device_id + "-" + major + "-" + minor;
        final String deviceIdLiteral = escapeSqlLiteral(device_id);

        final boolean isSalesWorks = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;

        String inventPeriodId;
        String sessionId = null;
        String mInsertDeviceRequest;
        String mInsertInventoryItem;

        if (isSalesWorks) {
            inventPeriodId = DbInventorization.getCurrentInventoryPeriodIdForCurrentVisit();
        } else {
            inventPeriodId = DbInventorization.getCurrentInventoryPeriodIdForCurrentSession();
            sessionId = DbSession.getCurrentSessionId();
        }

        // The inventory item is written only when a current period id exists for the visit or
        // session.
        boolean isMarkInventory = inventPeriodId != null;

        // [ID_CONDITION] becomes either the edited-card subquery or the quoted session id, and it
        // serves both as the owner value and in the lookup of an existing Scan_Id.
        mInsertDeviceRequest = s_SAVE_DEVICE.replace("[ID_CONDITION]", isSalesWorks ? "(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1)" : "'" + sessionId + "' ");
        mInsertDeviceRequest = mInsertDeviceRequest
                .replace("[ID_COLUMN]", isSalesWorks ? "OLCard_id" : "SessionId")
                .replace("[ACTIVITY]", isSalesWorks ? "act_POSInventarisation" : "svm_POSOutletInventory")
                .replace("[distance]", new DecimalFormat("#.##").format(distance))
                .replace("[device_id]", deviceIdLiteral);

        // The scan-code row comes first in the block, and the inventory statement follows it in
        // the same execBlock call.
        List<String> queryList = new ArrayList<String>();
        queryList.add(mInsertDeviceRequest);
        if (isMarkInventory) {
            // The selection subquery supplies the owner id, inventory date, outlet and org
            // structure. In supervisor mode the session id is inlined into it.
            mInsertInventoryItem = s_MARK_POS_INVENT.replace("[SELECTION]", isSalesWorks ? s_SALES_WORKS_SELECTION : s_SUPERVISOR_SELECTION.replace("[SessionId]", sessionId));
            mInsertInventoryItem = mInsertInventoryItem
                    .replace("[ID_COLUMN]", isSalesWorks ? "OLCard_id" : "SessionId")
                    .replace("[InventoryPeriodId]", inventPeriodId)
                    .replace("[deviceId]", deviceIdLiteral);
            queryList.add(mInsertInventoryItem);
        }

        MainDbProvider.execBlock(queryList.toArray(new String[queryList.size()]));
        // Listeners on tblPOSInventoryItems_E are notified even when only the scan-code row was
        // written.
        Notifier.tblPOSInventoryItems_E.fireEvent();
    }

    /**
     * Doubling single quotes lets the value sit inside a single-quoted SQL literal. Only the
     * device id goes through this.
     */
    private static String escapeSqlLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * Four unioned blocks. First a "recognized" header (Type 0), present only if some beacon
     * matches a POS by NFC_Code. Then the matched POS names, sorted, as Type 1. Then an
     * "unrecognized" header, present only if some beacon has no POS, followed by those raw scan
     * codes. The ORDER BY is wrapped in a subselect so it sorts only the second block.
     */
    private static final String s_CREATE_POS_BEACONS_LIST = "SELECT '[recognized]' Name,0 Type WHERE EXISTS (SELECT 1 " +
            "FROM " + s_CARD_SCAN_CODE_TBL_VIEW_SURROGATE + " ss " +
            "INNER JOIN tblPOS p ON p.NFC_Code = ss.ScanCode " +
            "WHERE ss.[ID_CONDITION] AND ss.ScanCodeType =" + BLUETOOTH_LE_DEVICE_TYPE + " )" +
            "UNION ALL " +
            "SELECT * FROM ( " +
            "SELECT p.POS_Name Name, 1 Type " +
            "FROM " + s_CARD_SCAN_CODE_TBL_VIEW_SURROGATE + " ss " +
            "INNER JOIN tblPOS p ON p.NFC_Code = ss.ScanCode " +
            "WHERE ss.[ID_CONDITION] AND ss.ScanCodeType =" + BLUETOOTH_LE_DEVICE_TYPE + " " +
            "ORDER BY Name" +
            ") UNION ALL " +
            "SELECT '[unrecognized]' Name,0 Type WHERE EXISTS (SELECT 1 FROM " + s_CARD_SCAN_CODE_TBL_VIEW_SURROGATE + " ss " +
            "LEFT JOIN tblPOS p ON p.NFC_Code = ss.ScanCode " +
            "WHERE ss.[ID_CONDITION] AND p.POS_Id ISNULL AND ss.ScanCodeType =" + BLUETOOTH_LE_DEVICE_TYPE + " )" +
            "UNION ALL " +
            "SELECT ss.ScanCode Name, 1 Type " +
            "FROM " + s_CARD_SCAN_CODE_TBL_VIEW_SURROGATE + " ss " +
            "LEFT JOIN tblPOS p ON p.NFC_Code = ss.ScanCode " +
            "WHERE ss.[ID_CONDITION] AND p.POS_Id ISNULL AND ss.ScanCodeType =" + BLUETOOTH_LE_DEVICE_TYPE;

    /**
     * sessionId matters only outside SalesWorks mode. The header placeholders are replaced with
     * localized labels.
     */
    public static List<POSBeaconItemModel> createPOSBeaconsList(String sessionId) {
        Context context = SalesWorksApplication.getContext();
        final boolean isSalesWorks = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
        return MainDbProvider.queryForList(POSBeaconItemModel::new, s_CREATE_POS_BEACONS_LIST
                .replace("[ID_CONDITION]", isSalesWorks
                        ? "OLCard_id = (SELECT OLCard_Id FROM tblOutletCardH WHERE Edit = 1)"
                        : "SessionId = '" + sessionId + "' ")
                .replace("[ID_COLUMN]", isSalesWorks ? "OLCard_id" : "SessionId")
                .replace("[recognized]", context.getString(R.string.label_pos_inventory_recognized_beacons))
                .replace("[unrecognized]", context.getString(R.string.label_pos_inventory_unrecognized_beacons))
                .replace("[SessionId]", TextUtils.isEmpty(sessionId) ? "null" : sessionId));
    }

    /**
     * Reusing the existing Scan_Id for the same code and owner, or else uuid(), makes repeated
     * sightings overwrite one row and refresh Distance. The Activity_Id is looked up by name.
     */
    private static final String s_SAVE_DEVICE = "REPLACE INTO tblOutletCardScanCode_E (Scan_Id, [ID_COLUMN], Activity_Id, ScanCodeType, ScanCode, Distance) VALUES " +
            "(ifnull((SELECT ss.Scan_Id FROM " + s_CARD_SCAN_CODE_TBL_VIEW_SURROGATE + " ss " +
            "WHERE ss.ScanCode='[device_id]' AND ss.[ID_COLUMN]=([ID_CONDITION])), uuid()), " +
            "[ID_CONDITION], " +
            "(SELECT Activity_Id FROM tblActivities WHERE Name='[ACTIVITY]'), 2, '[device_id]', '[distance]') ";

    /**
     * Writes a row for each POS whose NFC_Code equals the device id, with Result 1, Status 2 and
     * DLM set to the local julian day. An existing item keeps its Inv_ID, ShieldPresent, outlet,
     * org structure and date. If the period has group rows, only POS whose type is in a listed
     * group qualify.
     */
    private static final String s_MARK_POS_INVENT = "REPLACE INTO tblPOSInventoryItems_E( Inv_ID, POS_ID, [ID_COLUMN], InvPeriodId, PosType_ID, POSBrand_ID, Serial_No, " +
            "YearProduction, Result, ShieldPresent, AbsentReason, Status, DLM, OL_Id, OrgStructureId, InvDate) " +
            "SELECT ifnull(pii.Inv_ID, uuid()), p.POS_ID, ees.Id, '[InventoryPeriodId]', p.POSType_Id, p.POSBrand_Id, p.Serial_No, " +
            "p.YearProduction, 1, pii.ShieldPresent, null, 2, julianday('now','localtime'), ifnull(pii.OL_Id, ees.OL_Id)," +
            "ifnull(pii.OrgstructureId, ees.OrgStructureID),ifnull(pii.InvDate, ees.InvDate) " +
            "FROM tblPOS p," +
            "[SELECTION] ees " +
            "LEFT JOIN tblPOSTypes pt ON pt.POSType_Id=p.POSType_Id " +
            "LEFT JOIN vwPOSInventoryItems pii ON p.POS_Id=pii.POS_ID AND pii.[ID_COLUMN] = ees.Id AND pii.InvPeriodId='[InventoryPeriodId]' " +
            "LEFT JOIN tblPOSInventoryPeriodByGroup bg ON bg.InvPeriodId='[InventoryPeriodId]' " +
            "WHERE p.NFC_Code='[deviceId]' " +
            "AND (bg.InvPeriodId ISNULL OR bg.POSGroup_ID=pt.POSGroup_Id)";

    /**
     * The owner row is the outlet card with Edit=1.
     */
    private static final String s_SALES_WORKS_SELECTION = "(SELECT OrgStructureID, OlCardDate InvDate, OLCard_Id Id, OL_Id FROM tblOutletCardH WHERE Edit=1) ";

    /**
     * LIMIT 1 keeps a single owner row. OL_Id comes from the session detail row with ItemTypeId 0.
     */
    private static final String s_SUPERVISOR_SELECTION = "(SELECT OrgStructureID, BeginDate InvDate, '[SessionId]' Id, (SELECT ItemId FROM tblEventExecutionSessionD_E WHERE ItemTypeId = 0) OL_Id FROM tblEventExecutionSessionH_E WHERE SessionId='[SessionId]' LIMIT 1) ";
}
