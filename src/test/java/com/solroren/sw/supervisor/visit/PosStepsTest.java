package com.solroren.sw.supervisor.visit;

import static org.junit.Assert.assertNotNull;

import com.solroren.dbProviders.MainDbProvider;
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
    public void posListShowsTheOutletsEquipment() throws Exception {
        BizActivity biz = Visit.start(Visit.step(PosFragment.class, BizActivity.POS));
        assertNotNull(Visit.withText(biz.getWindow().getDecorView(), "SN-4711"));
    }
}
