package com.solroren.sw.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.outlet_editor.OutletPagerActivity;
import com.solroren.sw.SWE.visit.mars_mode.OutletsActivity;
import com.solroren.sw.StyledSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The outlet editor as the outlets list's menu opens it (a new outlet) and as the card's menu opens it (an edit).
 * Save copies the editor's working row (tblOutlets_E) into tblOutlets, marks it not synced (a new outlet keeps 9,
 * "new") with Area_Id taken from its geography, and empties the working row; a page whose required fields are
 * empty keeps the editor open on that page.
 */
@RunWith(RobolectricTestRunner.class)
public class OutletEditorSavedTest {
    static final String GEO = "{6f1c2a9e-0000-4000-8000-000000000044}";
    static final int[] CONTACTS = {R.id.ew_outlet_contracts_director_name, R.id.ew_outlet_contracts_director_phone,
            R.id.ew_outlet_contracts_director_fax, R.id.ew_outlet_contracts_director_email, R.id.ew_outlet_contracts_manager_name,
            R.id.ew_outlet_contracts_manager_expert, R.id.ew_outlet_contracts_manager_phone,
            R.id.ew_outlet_contracts_accountant_name, R.id.ew_outlet_contracts_accountant_phone};
    static final int[] REQUISITES = {R.id.ew_outlet_requisites_rr, R.id.ew_outlet_requisites_bank_code,
            R.id.ew_outlet_requisites_bank_name, R.id.ew_outlet_requisites_bank_address, R.id.ew_outlet_requisites_erdpou,
            R.id.ew_outlet_requisites_ppdv, R.id.ew_outlet_requisites_ipn};

    @Before
    public void frames() {
        // edit texts keep redrawing under legacy graphics: frames a display's interval apart
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    @Test
    public void newOutletFromListMenuIsSaved() throws Exception {
        Outlets.todaysRoute("editor_new");
        references();
        OutletsActivity outlets = Outlets.outletsList();
        assertTrue(Outlets.menuItem(outlets.getWindow().getDecorView(), R.id.outletlist_menu_action_bar_new));
        OutletPagerActivity editor = Outlets.start(shadowOf(outlets).getNextStartedActivity());

        type(editor, R.id.act_outlet_general_ol_name_legal, "Kiosk Ltd");
        type(editor, R.id.act_outlet_general_ol_name_actual, "Kiosk");
        type(editor, R.id.act_outlet_general_ol_address_legal, "2 Side st");
        type(editor, R.id.act_outlet_general_ol_address_actual, "2 Side st");
        ((StyledSpinner) editor.findViewById(R.id.act_outlet_general_classification_subtype)).getEditText().performClick();
        Outlets.idle();
        Dialog subtypes = ShadowDialog.getLatestDialog();
        ListView tree = subtypes.findViewById(R.id.list_view);
        for (int level = 0; level < 3; level++) { // group, type, subtype
            shadowOf(tree).performItemClick(level);
            Outlets.idle();
        }
        subtypes.findViewById(R.id.btn_ok).performClick();
        settle();
        shadowOf(editor).clickMenuItem(R.id.pager_save);

        assertTrue("the editor stayed open", editor.isFinishing());
        assertEquals("Kiosk Ltd|Kiosk|2 Side st|1|3|1|-100000|9|44|" + GEO, MainDbProvider.queryForString(
                "select OLName || '|' || OLTradingName || '|' || OLAddress || '|' || OLSubType_Id || '|' || Cust_Id || '|' || OrgstructureId"
                        + " || '|' || Ol_Code || '|' || SyncStatus || '|' || Area_Id || '|' || GeographyId from tblOutlets where OL_Id = 100000"));
        assertEquals(0, MainDbProvider.queryForInt("select count(*) from tblOutlets_E"));
    }

    @Test
    public void outletEditedFromCardIsSavedOnceEveryRequiredFieldIsGiven() throws Exception {
        Outlets.todaysRoute("editor_edit");
        references();
        // the user's own synced outlet, classified, with no contacts or requisites yet
        MainDbProvider.execSQL("update tblOutlets set OrgstructureId = '1', OLSubType_Id = 1, GeographyId = ?, SyncStatus = 0 where OL_Id = ?", GEO, Outlets.OL_ID);
        OutletsActivity outlets = Outlets.outletsList();
        shadowOf(Outlets.list(outlets)).performItemClick(0);
        Outlets.idle();
        assertTrue(Outlets.menuItem(outlets.getWindow().getDecorView(), R.id.outlet_menu_action_bar_outlet_edit));
        Intent next = shadowOf(outlets).getNextStartedActivity();
        OutletPagerActivity editor = Outlets.start(next);
        ViewPager pages = editor.findViewById(R.id.viewPagerMain);

        // every contact but the fax: refused, the contacts page shown
        for (int id : CONTACTS)
            if (id != R.id.ew_outlet_contracts_director_fax) type(editor, id, "Ann " + id % 100);
        settle();
        shadowOf(editor).clickMenuItem(R.id.pager_save);
        assertFalse(editor.isFinishing());
        assertEquals(1, pages.getCurrentItem());
        assertEquals("", MainDbProvider.queryForString("select OLDirector from tblOutlets_E where OL_Id = ?", Outlets.OL_ID));

        type(editor, R.id.ew_outlet_contracts_director_fax, "555-0101");
        pages.setCurrentItem(4); // requisites: the pager adds its page at once
        for (int id : REQUISITES) type(editor, id, "R" + id % 100);
        settle();
        shadowOf(editor).clickMenuItem(R.id.pager_save);

        assertTrue("the editor stayed open", editor.isFinishing());
        assertEquals("Ann|555-0101|Corner shop|44|1", MainDbProvider.queryForString(
                "select substr(OLDirector, 1, 3) || '|' || OLFax || '|' || OLName || '|' || Area_Id || '|' || SyncStatus from tblOutlets where OL_Id = ?", Outlets.OL_ID));
        assertEquals(7, MainDbProvider.queryForInt("select (RR like 'R%') + (BankCode like 'R%') + (BankName like 'R%') + (BankAddress like 'R%')"
                + " + (ZKPO like 'R%') + (VATN like 'R%') + (IPN like 'R%') from tblOutlets where OL_Id = ?", Outlets.OL_ID));
    }

    /** An outlet classification, the geography new outlets get (preference 654), the outlet statuses and the user's range of new outlet ids, as a sync delivers them. */
    static void references() {
        MainDbProvider.execSQL("update tblMobileModuleUser set OutletMinValue = 100000, OutletCurrentValue = 100000, OutletMaxValue = 199999");
        MainDbProvider.execSQL("insert into tmpMobileModuleUser(OutletMinValue, OutletCurrentValue, OutletMaxValue) values(100000, 100000, 199999)");
        MainDbProvider.execSQL("insert into tblOutletGroups(OLGroup_Id, OLGroup_Name, Status) values(1, ?, 2)", "Retail");
        MainDbProvider.execSQL("insert into tblOutletTypes(OlType_Id, OLGroup_Id, OLType_Name, Status) values(1, 1, ?, 2)", "Shop");
        MainDbProvider.execSQL("insert into tblOutletSubTypes(OLSubType_Id, OlType_Id, OLSubTypeName, Status) values(1, 1, ?, 2)", "Kiosk");
        MainDbProvider.execSQL("insert into tblGeography(GeographyId, ParentId, GeographyName, Level, Status, GeographyOldId) values(?, 0, ?, 1, 2, 44)", GEO, "North");
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, PrefValue) values(654, ?)", GEO);
        MainDbProvider.execSQL("insert into tblGlobalLookup(TableName, FieldName, LKey, LValue) values('tblOutlets', 'Status', 2, ?)", "Active");
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The pages keep typed text a second after the last key, from their own timers' threads through the UI thread: wait that out, then run what they handed on. */
    static void settle() throws InterruptedException {
        Thread.sleep(2500);
        boolean[] handedOn = {false};
        new Handler(Looper.getMainLooper()).post(() -> handedOn[0] = true);
        while (!handedOn[0]) shadowOf(Looper.getMainLooper()).runOneTask();
    }
}
