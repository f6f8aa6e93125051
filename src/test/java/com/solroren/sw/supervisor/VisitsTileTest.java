/*
 * Robolectric tests of the supervisor visit screen, started with a plain SupervisorVisitActivity
 * intent, run against a database that setUp fills with one structure node, one outlet, three event
 * categories and types, and three events dated today. Two tests switch the view pager and look for
 * text in the page fragments' views, or follow the toolbar menu to the activities it starts. The
 * other two call DbVisitOutlets and the merch audit list adapter directly. Every test depends on
 * setUp's rows, because its own inserts refer to events E2 or E3 and outlet 7.
 */
package com.solroren.sw.supervisor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;
import com.solroren.sw.supervisor.visit.EditVisitActivity;
import com.solroren.sw.supervisor.visit.SupervisorAnotherEventsFragment;
import com.solroren.sw.supervisor.visit.SupervisorMerchAuditFragment;
import com.solroren.sw.supervisor.visit.SupervisorTerritoryAuditFragment;
import com.solroren.sw.supervisor.visit.SupervisorVisitActivity;
import com.solroren.sw.supervisor.visit.db.DbVisitOutlets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A34: the main board's Visits tile in supervisor mode: the merch audit, territory audit and other-visits pages with today's events. */
@RunWith(RobolectricTestRunner.class)
public class VisitsTileTest {

    @Before
    public void setUp() {
        // Called before any of the inserts below, all of which go through MainDbProvider.
        Supervisor.db("svmvisits");
        // Structure node "2" is the id that E3 lists under item type 2, so its name is the one the
        // merch audit page is expected to show.
        MainDbProvider.execSQL("insert into tblOrganizationalStructure(OrgStructureID, Name, Level, Status) values(?, ?, ?, 2)", "2", "Merchandiser North", 2);
        MainDbProvider.execSQL("insert into tblOutlets(OL_Id, Cust_Id, OLName, OLTradingName, OLAddress, Status) values(?, ?, ?, ?, ?, 2)", 7, 3, "Corner shop", "Corner shop", "1 Main st");
        // category() marks only item type 1 as optional, so C1's events need no outlet; E1, of
        // type 5, is the event expected on the other-events page.
        category("C1", "Meetings", 1); // attendees: an event without outlets
        category("C2", "Territory audit", 0);
        // Every item type of C3 is required; E3 supplies all three below: outlet "7", node "2" and
        // today's date.
        category("C3", "Merch audit", 0, 2, 3); // outlets, merchandiser, visit date
        type(5, "C1", "Team meeting");
        type(6, "C2", "Outlet audit");
        type(7, "C3", "Merchandiser audit");
        event("E1", 5, "Weekly review");
        event("E2", 6, "Store check");
        item("E2", 0, "7");
        event("E3", 7, "Audit of the north");
        item("E3", 0, "7");
        item("E3", 2, "2");
        // SQLite's date() yields yyyy-MM-dd text, the same pattern today() formats, so this item's
        // value matches the date in the expected "(…)" label.
        MainDbProvider.execSQL("insert into tblEventItems(EventId, ItemTypeId, ItemId, Status) values(?, 3, date('now', 'localtime'), 2)", "E3");
    }

    /**
     * Adds one tblEventCategoryItems row for each item type given, with IsOptional 1 only for type
     * 1; for example, category("C3", …, 0, 2, 3) adds three required rows.
     */
    private static void category(String id, String name, int... itemTypes) {
        MainDbProvider.execSQL("insert into tblEventCategories(EventCategoryId, Name, Status) values(?, ?, 2)", id, name);
        for (int t : itemTypes)
            MainDbProvider.execSQL("insert into tblEventCategoryItems(EventCategoryId, ItemTypeId, IsOptional, Status) values(?, ?, ?, 2)", id, t, t == 1 ? 1 : 0);
    }

    private static void type(int id, String category, String name) {
        MainDbProvider.execSQL("insert into tblEventTypes(EventTypeId, EventCategoryId, Name, Status) values(?, ?, ?, 2)", id, category, name);
    }

    /**
     * The event runs today from 10:00 to 11:00 local time, stored as Julian day numbers, so the
     * tests see it as today's event whatever day they run on.
     */
    private static void event(String id, int type, String name) {
        MainDbProvider.execSQL("insert into tblEvents(EventId, EventTypeId, Name, DateStart, DateEnd, EventStatus, OrgStructureID, Color, Mode)"
                + " values(?, ?, ?, julianday('now', 'localtime', 'start of day', '+10 hours'), julianday('now', 'localtime', 'start of day', '+11 hours'), 0, ?, 0, 0)", id, type, name, "1");
    }

    /**
     * ItemId is stored as text: setUp passes an outlet id under type 0 and a structure node id
     * under type 2.
     */
    private static void item(String event, int type, String id) {
        MainDbProvider.execSQL("insert into tblEventItems(EventId, ItemTypeId, ItemId, Status) values(?, ?, ?, 2)", event, type, id);
    }

    /** The Visits tile's intent in supervisor mode (MainBoardActivity). */
    private static SupervisorVisitActivity open() throws Exception {
        // No extras are set on this intent.
        return Supervisor.start(new Intent(RuntimeEnvironment.getApplication(), SupervisorVisitActivity.class));
    }

    @Test
    public void pagesListTodaysAudits() throws Exception {
        // The first two pages are looked up without switching, since a ViewPager keeps the page
        // next to the current one; the third exists only after switching to it and idling, and
        // page() throws if it is missing.
        SupervisorVisitActivity a = open();
        assertNotNull(SupervisorCalendarTest.withText(page(a, SupervisorMerchAuditFragment.class), "Merchandiser North (" + today() + ")"));
        // "Corner shop" is outlet 7, the only item of E2.
        assertNotNull(SupervisorCalendarTest.withText(page(a, SupervisorTerritoryAuditFragment.class), "Corner shop"));
        ((ViewPager) a.findViewById(R.id.frg_supervisor_visit_pager)).setCurrentItem(2);
        Supervisor.idle();
        assertNotNull(SupervisorCalendarTest.withText(page(a, SupervisorAnotherEventsFragment.class), "Weekly review"));
    }

    @Test
    public void territoryAuditOpensTheMapAndTheEventEditor() throws Exception {
        SupervisorVisitActivity a = open();
        ((ViewPager) a.findViewById(R.id.frg_supervisor_visit_pager)).setCurrentItem(1);
        // Lets the page switch settle, so the toolbar actions below act for the territory audit
        // page.
        Supervisor.idle();
        androidx.appcompat.widget.Toolbar toolbar = a.findViewById(R.id.activity_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.svm_visit_show_on_map, 0);
        // Takes the recorded intent off the shadow's queue, so the next call returns the editor's
        // intent rather than this one again.
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(GoogleMapEventActivity.class.getName(), map.getComponent().getClassName());
        GoogleMapEventActivity m = Supervisor.start(map);

        toolbar.getMenu().performIdentifierAction(R.id.svm_visit_audit_territory_create, 0);
        Intent create = shadowOf(a).getNextStartedActivity();
        assertEquals(EditVisitActivity.class.getName(), create.getComponent().getClassName());
        EditVisitActivity edit = Supervisor.start(create);
        // "Outlet audit" is type 6, E2's event type.
        assertNotNull(SupervisorCalendarTest.withText(edit.getWindow().getDecorView(), "Outlet audit")); // the territory audit's event type
    }

    private static String today() {
        // Uses a fixed locale and the JVM's default time zone.
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
    }

    /** The view of the pager's page of the given kind. */
    private static android.view.View page(SupervisorVisitActivity a, Class<?> kind) {
        // Returns the view of the first matching fragment, which can be null if that fragment has
        // no view yet.
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments())
            if (kind.isInstance(f)) return f.getView();
        throw new AssertionError("no page " + kind.getSimpleName());
    }

    @Test
    public void outletSessionKeepsFractionalCoordinates() {
        // The outlet's and the session's coordinates differ only in their decimals, so the asserts
        // below would fail if either were read as a whole number, for example 50.4501 read as 50.
        MainDbProvider.execSQL("insert into tblOutletCoordinates(OL_Id, Latitude, Longitude, Precision) values(?, ?, ?, 100)", 7, 50.4501, 30.5234);
        MainDbProvider.execSQL("insert into tblEventExecutionSessionH(SessionId, EventId, BeginDate) values(?, ?, datetime('now', 'localtime'))", "S1", "E2");
        // Item type 0 ties session S1 to outlet 7, which is how the query for outlet "7" and event
        // "E2" finds it.
        MainDbProvider.execSQL("insert into tblEventExecutionSessionD(SessionId, ItemTypeId, ItemId) values(?, 0, ?)", "S1", "7");
        MainDbProvider.execSQL("insert into tblEventSessionGPS(SessionId, Latitude, Longitude) values(?, ?, ?)", "S1", 50.4512, 30.5249);
        com.solroren.dbProviders.mainDb.supervisor.visit.EditVisitOutletSession s =
                DbVisitOutlets.getCursorAllOutletSesions("7", "E2").get(0);
        assertEquals(50.4501, s.mOutletLatitude, 1e-9);
        assertEquals(30.5249, s.mSessionLongitude, 1e-9);
    }

    /** The merch audit's outlets (EditMerchVisitExpandableListAdapter, fed as EditVisitFragment feeds it): a row that showed an outlet with a session, reused for an outlet without one, shows no expand icon. */
    @Test
    public void reusedOutletRowWithoutSessionsShowsNoExpandIcon() {
        MainDbProvider.execSQL("insert into tblOutlets(OL_Id, Cust_Id, OLName, OLTradingName, OLAddress, Status) values(?, ?, ?, ?, ?, 2)", 8, 3, "Kiosk", "Kiosk", "2 Main st");
        // Only outlet 7 gets a session; Kiosk, outlet 8, has none.
        MainDbProvider.execSQL("insert into tblEventExecutionSessionH(SessionId, EventId, BeginDate) values(?, ?, datetime('now', 'localtime'))", "S1", "E3");
        MainDbProvider.execSQL("insert into tblEventExecutionSessionD(SessionId, ItemTypeId, ItemId) values(?, 0, ?)", "S1", "7");
        java.util.List<com.solroren.dbProviders.mainDb.supervisor.territory.MerchAuditOutletsModel> outlets = DbVisitOutlets.getCursorAllOutletsByIds("7,8");
        com.solroren.sw.supervisor.visit.adapter.EditMerchVisitExpandableListAdapter adapter =
                new com.solroren.sw.supervisor.visit.adapter.EditMerchVisitExpandableListAdapter(RuntimeEnvironment.getApplication(), outlets, "E3", false);
        // The test makes no assumption about the order of the result: corner is outlet 7's index,
        // and 1 - corner is Kiosk's.
        int corner = outlets.get(0).mOL_Id == 7 ? 0 : 1;
        // Serves only as the parent passed to getGroupView.
        android.widget.FrameLayout list = new android.widget.FrameLayout(RuntimeEnvironment.getApplication());

        android.view.View row = adapter.getGroupView(corner, false, null, list);
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.item_merch_audit_expandable_icon)).getDrawable()); // the outlet with a session
        // Passing the previous row as the convert view makes the adapter reuse the row that showed
        // the icon.
        row = adapter.getGroupView(1 - corner, false, row, list);
        org.junit.Assert.assertNull(((android.widget.ImageView) row.findViewById(R.id.item_merch_audit_expandable_icon)).getDrawable());
    }
}
