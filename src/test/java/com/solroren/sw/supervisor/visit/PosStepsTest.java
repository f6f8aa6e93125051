/*
 * Robolectric tests open the visit's POS and inventory steps in BizActivity, as Visit.step builds
 * them, and check what they show or store. setUp links one piece of equipment, POS 31 with serial
 * SN-4711, to the visit's outlet and sets preference 111. Each test then adds its own rows (an
 * inventory period, a priority list and picture, movement and repair requests, a repair with a
 * breakage, stored quantities) and follows clicks, popup menus and started activities. Each test
 * asserts either visible text or values read back from the _E tables. fromEquipmentMenu opens the
 * row's request menu and returns the intent of the screen that the chosen item starts.
 */
package com.solroren.sw.supervisor.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.bluetooth_le.scan_service.BluetoothLEService;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.inventorization.InventorizationFragment;
import com.solroren.sw.SWE.visit.navigation.pos.PosFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A16: the visit's POS steps, opened as the visit's step list opens them. */
@RunWith(RobolectricTestRunner.class)
public class PosStepsTest {

    @Before
    public void setUp() {
        // Runs before the inserts; Visit.OL_ID and Visit.CUST_ID, used below, come from the same
        // class.
        Visit.open("posvisit");
        MainDbProvider.execSQL("insert into tblPOSGroups(POSGroup_ID, POSCategory_ID, POSGroup_Name, Status) values(?, ?, ?, 2)", 1, 1, "Coolers");
        // Type 11 belongs to group 1 and is flagged inventoried and not concurrent.
        MainDbProvider.execSQL("insert into tblPOSTypes(POSType_ID, POSGroup_ID, POSType_Name, Status, IsInvent, IsConcurrent) values(?, ?, ?, 2, 1, 0)", 11, 1, "Cooler 2-door");
        MainDbProvider.execSQL("insert into tblPOSBrands(POSBrand_Id, POSBrand_Name, Status) values(?, ?, 2)", 21, "Frost");
        // SN-4711 is the text the list and inventory tests look for.
        MainDbProvider.execSQL("insert into tblPOS(POS_Id, POSType_Id, POS_Name, POSBrand_ID, Serial_No, Invent_No, IsInvent, IsConcurrent, Status) values(?, ?, ?, ?, ?, ?, 1, 0, 2)",
                31, 11, "Cooler at the entrance", 21, "SN-4711", 4711);
        // SetupQty 1 is the quantity the installing test treats as what is left at the outlet.
        MainDbProvider.execSQL("insert into tblOutletPOS(OL_Id, POS_Id, Status, SetupQty) values(?, ?, 2, 1)", Visit.OL_ID, 31);
        MainDbProvider.execSQL("insert into tblPOSLocation(Pos_id, Ol_id, POSqty, Date) values(?, ?, 1, date('now'))", 31, Visit.OL_ID);
        // The installing test updates this row to '2', so it must exist.
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, prefValue) values(?, ?)", 111, "1"); // POS mode: equipment by location
    }

    @Test
    public void inventoryListsTheOutletsEquipmentOfTheOpenPeriod() throws Exception {
        // The period runs from yesterday to tomorrow, so it is open on any run date; the next row
        // assigns it to the visit's customer.
        MainDbProvider.execSQL("insert into tblPOSInventoryPeriods(InvPeriodId, StartDate, EndDate, Type, Destination) values(?, julianday('now', 'localtime', '-1 day'), julianday('now', 'localtime', '+1 day'), ?, ?)", "P1", "1", "2");
        MainDbProvider.execSQL("insert into tblPOSInventoryPeriodByCustomer(Cust_id, InvPeriodId) values(?, ?)", Visit.CUST_ID, "P1");
        // the host binds the beacon scanner service the step asks for
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.Intent bind = new android.content.Intent(app, BluetoothLEService.class);
        // Makes a bindService call with this intent deliver the binder of a created
        // BluetoothLEService, instead of leaving the step without a connection.
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                org.robolectric.Robolectric.buildService(BluetoothLEService.class, bind).create().get().onBind(bind));
        BizActivity biz = Visit.start(Visit.step(InventorizationFragment.class, BizActivity.INVENTORIZATION));
        assertNotNull(Visit.withText(biz.getWindow().getDecorView(), "SN-4711"));
    }

    @Test
    public void posDetailsShowTheEquipmentsPriorityListAndPicture() throws Exception {
        MainDbProvider.execSQL("update tblPOS set IsInvent = 0"); // equipment outside inventory: its row has the details button
        // a priority list of equipment at the outlet, for the visit's customer, highlighted red
        MainDbProvider.execSQL("insert into tblUPLProperties(upl_id, type, ObjectType, Begin_time, End_time, Cycle, UPLName, UPLShortName, Status)"
                + " values(5, '0', 2, julianday('now', '-1 day'), julianday('now', '+1 day'), '0', ?, ?, 2)", "Cooler must-have", "Cooler must-have");
        // Puts item '31', which is POS 31, into list 5 with priority 1, the priority that the
        // highlight row below colours.
        MainDbProvider.execSQL("insert into tblUPLPropertiesByItem(item_id, upl_id, SortOrder, priority) values('31', 5, 1, 1)");
        // Both colours are passed as Java ints, so red 0xFFFF0000 is -65536 and white 0xFFFFFFFF
        // is -1.
        MainDbProvider.execSQL("insert into tblUPLPriorityHilightSettings(UPL_Id, Priority_id, ForeColor, BackColor) values(5, 1, ?, ?)", 0xFFFF0000, 0xFFFFFFFF);
        // Maps list 5 to the visit's outlet, and the next row maps it to the visit's customer.
        MainDbProvider.execSQL("insert into tblOutletUPLMap(Ol_id, UPL_id) values(?, 5)", Visit.OL_ID);
        MainDbProvider.execSQL("insert into tblUPLPropertiesByCustomer(UPL_Id, Cust_id) values(5, ?)", Visit.CUST_ID);
        java.io.ByteArrayOutputStream picture = new java.io.ByteArrayOutputStream();
        // A 4 by 3 PNG; the last assertion checks the details image's width of 4.
        android.graphics.Bitmap.createBitmap(4, 3, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, picture);
        MainDbProvider.execSQL("insert into tblPOSImages(POS_ID, POS_Image) values(31, ?)", picture.toByteArray());

        BizActivity biz = Visit.start(Visit.step(PosFragment.class, BizActivity.POS));
        // Only POS 31 is listed, so this finds its row's details button.
        biz.findViewById(R.id.holder_item_equipment_info).performClick();
        com.solroren.sw.ordering.Visit.idle();
        assertNotNull(Visit.withText(biz.getWindow().getDecorView(), "Cooler must-have"));
        assertEquals(View.VISIBLE, biz.findViewById(R.id.frg_pos_details_upl_image).getVisibility());
        ImageView image = biz.findViewById(R.id.frg_pos_details_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(4, image.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void posListShowsTheOutletsEquipment() throws Exception {
        BizActivity biz = Visit.start(Visit.step(PosFragment.class, BizActivity.POS));
        assertNotNull(Visit.withText(biz.getWindow().getDecorView(), "SN-4711"));
    }

    @Test
    public void equipmentMenuListsTheMovementAndRepairRequestsAndARepairsSpareParts() throws Exception {
        MainDbProvider.execSQL("insert into tblPOSWarehouses(posw_id, Name) values(?, ?)", "W1", "Central store");
        // Outlet 8 is the destination (Ol_IdTo) of both movement requests.
        MainDbProvider.execSQL("insert into tblOutlets(OL_Id, OLName) values(?, ?)", 8, "Kiosk");
        // Each request's comment is the text asserted on the movement screen.
        for (String[] r : new String[][]{{"M1", "To the kiosk"}, {"M2", "Back to the store"}})
            MainDbProvider.execSQL("insert into tblPOSRequestForMovement(RequestId, Date, Ol_IdFrom, Ol_IdTo, POS_Id, POSW_ID, ExpectedDate, Comment, RequestStatus, Status, Dlm)"
                    + " values(?, julianday('now'), ?, 8, 31, 'W1', julianday('now', '+3 days'), ?, 1, 2, julianday('now'))", r[0], Visit.OL_ID, r[1]);
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, prefValue) values(668, '1')"); // BAT mode: spare parts on a repair
        // Two repairs of POS 31 at warehouse W1, whose ids are the texts the repair list is
        // expected to show.
        for (int id : new int[]{501, 502})
            MainDbProvider.execSQL("insert into tblPOSRepairs(POSRepairs_Id, POSRepairsDate, OL_Id, POSW_ID, POS_Id, Comment, Status, Dlm, SyncStatus)"
                    + " values(?, julianday('now'), ?, 'W1', 31, ?, 40, julianday('now'), 0)", id, Visit.OL_ID, "Repair " + id);
        MainDbProvider.execSQL("insert into tblPOSSpareParts(SparePart_ID, SparePartName, ShowQuantity) values(1, ?, '1'), (2, ?, '1')", "Door seal", "Fan motor");
        // Only repair 501 has spare parts, quantities 2 and 1, so the parts screen opened from 501
        // lists both names.
        MainDbProvider.execSQL("insert into tblPOSRepairsSparePartsLinks(POSRepairs_Id, SparePart_Id, Quantity, Status) values(501, 1, 2, 2), (501, 2, 1, 2)");
        BizActivity biz = Visit.start(Visit.step(PosFragment.class, BizActivity.POS));

        // Each call taps the info mark again, so each request menu is opened afresh.
        android.app.Activity moves = Visit.start(fromEquipmentMenu(biz, R.id.menu_pos_request_movement));
        assertNotNull(Visit.withText(moves.getWindow().getDecorView(), "To the kiosk"));
        assertNotNull(Visit.withText(moves.getWindow().getDecorView(), "Back to the store"));

        android.app.Activity repairs = Visit.start(fromEquipmentMenu(biz, R.id.menu_pos_request_repair));
        assertNotNull(Visit.withText(repairs.getWindow().getDecorView(), "501"));
        assertNotNull(Visit.withText(repairs.getWindow().getDecorView(), "502"));
        // request 501's row: View, then its spare parts
        android.widget.ListView list = com.solroren.sw.ordering.Visit.find(repairs.findViewById(R.id.frg_pos_repair_listview), android.widget.ListView.class);
        // Walks the rows until one shows "501", since the list's order is not assumed; there is no
        // upper bound, so the loop relies on that row being present.
        int row = 0;
        while (Visit.withText(list.getChildAt(row), "501") == null) row++;
        org.robolectric.Shadows.shadowOf(list).performItemClick(row);
        // The item click opens a popup; its View entry opens the repair's details.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_pos_relocation_request_view).performClick();
        com.solroren.sw.ordering.Visit.idle();
        repairs.findViewById(R.id.frg_pos_repair_request_spare_parts).performClick();
        // The spare-parts button records an activity, which is started here from the shadow's
        // queue.
        android.app.Activity parts = Visit.start(org.robolectric.Shadows.shadowOf(repairs).getNextStartedActivity());
        assertNotNull(Visit.withText(parts.getWindow().getDecorView(), "Door seal"));
        assertNotNull(Visit.withText(parts.getWindow().getDecorView(), "Fan motor"));
    }

    @Test
    public void unchangedRepairRequestWithAReleaseDateIsNotSavedAgain() throws Exception {
        // Repair 601 has Status 4, the lookup key labelled "Repaired" below, a release date a year
        // back and SyncStatus 0.
        MainDbProvider.execSQL("insert into tblPOSRepairs(POSRepairs_Id, POSRepairsDate, OL_Id, POS_Id, Comment, Status, RepairStatus, ReleaseDateCorrection, Dlm, SyncStatus)"
                + " values(601, julianday('now'), ?, 31, ?, 4, 2, julianday('now', '-1 year'), julianday('now'), 0)", Visit.OL_ID, "Door seal worn");
        MainDbProvider.execSQL("insert into tblPOSBreakage(POSBreakage_Id, POSBreakage_Name, Status) values(7, ?, 2)", "Door does not close");
        // Links breakage 7 to type 11 and, on the next line, to repair 601.
        MainDbProvider.execSQL("insert into tblPOSBreakagePOSTypesLinks(POSType_Id, POSBreakage_Id) values(11, 7)");
        MainDbProvider.execSQL("insert into tblPOSRepairsBreakagesLinks(POSRepairs_Id, POSBreakage_Id, Status) values(601, 7, 2)");
        for (Object[] status : new Object[][]{{4, "Repaired"}, {5, "Closed"}})
            MainDbProvider.execSQL("insert into tblGlobalLookup(TableName, FieldName, LKey, LValue) values(?, ?, ?, ?)", "pos.tblRepairs", "Status", status[0], status[1]);
        BizActivity biz = Visit.start(Visit.step(PosFragment.class, BizActivity.POS));
        android.app.Activity repairs = Visit.start(fromEquipmentMenu(biz, R.id.menu_pos_request_repair));
        android.widget.ListView list = com.solroren.sw.ordering.Visit.find(repairs.findViewById(R.id.frg_pos_repair_listview), android.widget.ListView.class);
        // This test adds only repair 601, so it is row 0.
        org.robolectric.Shadows.shadowOf(list).performItemClick(0);
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_pos_relocation_request_edit).performClick();
        com.solroren.sw.ordering.Visit.idle();
        assertNotNull(Visit.withText(repairs.getWindow().getDecorView(), "Door seal worn"));

        String sent = "select SyncStatus from tblPOSRepairs_E where POSRepairs_Id = 601";
        // Read before saving, so the assertion compares the value after the save with the value
        // before it.
        int syncStatus = MainDbProvider.queryForInt(sent);
        com.solroren.sw.visit.Outlets.menuItem(repairs.getWindow().getDecorView(), R.id.equipment_menu_action_bar_save);
        com.solroren.sw.ordering.Visit.idle();
        assertEquals("nothing changed, so the sent request is not marked for sending again", syncStatus, MainDbProvider.queryForInt(sent));
    }

    @Test
    public void installingKeepsTheRemovedQuantityThatTheStockCovers() throws Exception {
        // visit accounting (POS mode 2 with changes applied), equipment of group 0 shown without a location
        MainDbProvider.execSQL("update tblPreferences set prefValue = '2' where Pref_Id = 111");
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, prefValue) values(85, '1')");
        MainDbProvider.execSQL("insert into tblPOSGroups(POSGroup_ID, POSCategory_ID, POSGroup_Name, Status) values(0, 1, ?, 2)", "Stock");
        // Moves every type, here only type 11, into group 0.
        MainDbProvider.execSQL("update tblPOSTypes set POSGroup_ID = 0");
        MainDbProvider.execSQL("delete from tblPOSLocation");
        // the outlet had 3; the stored visit installed 1 and removed 3, so 1 is left (tblOutletPOS SetupQty 1)
        MainDbProvider.execSQL("insert into tblOutletPOSM(OLCard_Id, POS_Id, SetupQty, RemoveQty, OrderQty, ConfirmedQty, Edit) values(?, 31, 1, 3, 0, 0, 0)", com.solroren.sw.ordering.Visit.OLCARD_ID);
        BizActivity biz = Visit.start(Visit.step(PosFragment.class, BizActivity.POS));

        // Enters 2 on the installed quantity's number pad, in place of the stored 1.
        com.solroren.sw.ordering.Visit.typeOnNumPad(biz, biz.findViewById(R.id.holder_item_equipment_installed_qty), 2);
        assertEquals("2 installed instead of 1 still cover the 3 removed", 3,
                MainDbProvider.queryForInt("select RemoveQty from tblOutletPOSM_E where POS_Id = 31"));
        // The new installed quantity is written to tblOutletPOS_E.
        assertEquals(2, MainDbProvider.queryForInt("select SetupQty from tblOutletPOS_E where POS_Id = 31"));
    }

    /** Taps the equipment row's info mark and the item of the request menu it opens; returns the screen it starts. */
    private static android.content.Intent fromEquipmentMenu(BizActivity biz, int item) {
        biz.findViewById(R.id.item_equipment_pos_info_indicator).performClick();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(item).performClick();
        // Returns the intent the menu item recorded, without starting it.
        return org.robolectric.Shadows.shadowOf(biz).getNextStartedActivity();
    }
}
