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
        Visit.open("posvisit");
        MainDbProvider.execSQL("insert into tblPOSGroups(POSGroup_ID, POSCategory_ID, POSGroup_Name, Status) values(?, ?, ?, 2)", 1, 1, "Coolers");
        MainDbProvider.execSQL("insert into tblPOSTypes(POSType_ID, POSGroup_ID, POSType_Name, Status, IsInvent, IsConcurrent) values(?, ?, ?, 2, 1, 0)", 11, 1, "Cooler 2-door");
        MainDbProvider.execSQL("insert into tblPOSBrands(POSBrand_Id, POSBrand_Name, Status) values(?, ?, 2)", 21, "Frost");
        MainDbProvider.execSQL("insert into tblPOS(POS_Id, POSType_Id, POS_Name, POSBrand_ID, Serial_No, Invent_No, IsInvent, IsConcurrent, Status) values(?, ?, ?, ?, ?, ?, 1, 0, 2)",
                31, 11, "Cooler at the entrance", 21, "SN-4711", 4711);
        MainDbProvider.execSQL("insert into tblOutletPOS(OL_Id, POS_Id, Status, SetupQty) values(?, ?, 2, 1)", Visit.OL_ID, 31);
        MainDbProvider.execSQL("insert into tblPOSLocation(Pos_id, Ol_id, POSqty, Date) values(?, ?, 1, date('now'))", 31, Visit.OL_ID);
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, prefValue) values(?, ?)", 111, "1"); // POS mode: equipment by location
    }

    @Test
    public void inventoryListsTheOutletsEquipmentOfTheOpenPeriod() throws Exception {
        MainDbProvider.execSQL("insert into tblPOSInventoryPeriods(InvPeriodId, StartDate, EndDate, Type, Destination) values(?, julianday('now', 'localtime', '-1 day'), julianday('now', 'localtime', '+1 day'), ?, ?)", "P1", "1", "2");
        MainDbProvider.execSQL("insert into tblPOSInventoryPeriodByCustomer(Cust_id, InvPeriodId) values(?, ?)", Visit.CUST_ID, "P1");
        // the host binds the beacon scanner service the step asks for
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.Intent bind = new android.content.Intent(app, BluetoothLEService.class);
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
        MainDbProvider.execSQL("insert into tblUPLPropertiesByItem(item_id, upl_id, SortOrder, priority) values('31', 5, 1, 1)");
        MainDbProvider.execSQL("insert into tblUPLPriorityHilightSettings(UPL_Id, Priority_id, ForeColor, BackColor) values(5, 1, ?, ?)", 0xFFFF0000, 0xFFFFFFFF);
        MainDbProvider.execSQL("insert into tblOutletUPLMap(Ol_id, UPL_id) values(?, 5)", Visit.OL_ID);
        MainDbProvider.execSQL("insert into tblUPLPropertiesByCustomer(UPL_Id, Cust_id) values(5, ?)", Visit.CUST_ID);
        java.io.ByteArrayOutputStream picture = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 3, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, picture);
        MainDbProvider.execSQL("insert into tblPOSImages(POS_ID, POS_Image) values(31, ?)", picture.toByteArray());

        BizActivity biz = Visit.start(Visit.step(PosFragment.class, BizActivity.POS));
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
}
