/*
 * Robolectric tests that seed the main database with a customer and two outlets, open the
 * territory screen, and read the outlet list back as a comma-joined string of names. They check
 * the order after sort taps and after a search, then the picking of outlets into today's route.
 * Every step that changes the screen is followed by idle(), so that posted main-looper work has
 * run before the list is read. names() reads each adapter item's name by reflection through
 * readField(), which falls back to the item itself.
 */
package com.solroren.sw.directory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.territory.TerritoryActivity;
import com.solroren.sw.SWE.territory.TerritoryFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.login.LoginTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The territory tile lists the outlets; its sort dashboard's second button orders them up and down, and a search filters them. */
@RunWith(RobolectricTestRunner.class)
public class TerritoryOutletsSortedAndFilteredTest {

    @Test
    public void outletsAreSortedAndFiltered() {
        // Location permissions are granted before the activity is built, alongside the UseGPS
        // option set to '1' below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Screens.mainDb("territory");
        MainDbProvider.execSQL("insert into tblMobileModuleUserOptions(Code, Value) values('UseGPS', '1')");
        MainDbProvider.execSQL("insert into tblCustomers(Cust_Id, Cust_Name) values(3, ?)", "Main customer");
        // Both outlets share customer 3 and Status 2; only the id, names and addresses vary
        // through the placeholders.
        String outlet = "insert into tblOutlets(OL_Id, Cust_Id, OLName, OLTradingName, OLAddress, OLDeliveryAddress, Status) values(?, 3, ?, ?, ?, ?, 2)";
        MainDbProvider.execSQL(outlet, 7, "Corner shop", "Corner shop", "1 Main st", "1 Main st");
        MainDbProvider.execSQL(outlet, 8, "Avenue market", "Avenue market", "9 Avenue", "9 Avenue");

        TerritoryActivity a = Robolectric.buildActivity(TerritoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), TerritoryActivity.class)).setup().get();
        idle();
        // Before any tap the list already reads in name order, Avenue before Corner.
        assertEquals("Avenue market,Corner shop", names(a));

        // Two taps are needed: the first gives ascending, which matches the starting order, so
        // only the second tap shows that the button reverses it.
        a.findViewById(R.id.sort_dashboard_button2).performClick(); // ascending
        idle();
        assertEquals("Avenue market,Corner shop", names(a));
        a.findViewById(R.id.sort_dashboard_button2).performClick(); // descending
        idle();
        assertEquals("Corner shop,Avenue market", names(a));

        // The fragment is taken from the activity's frame layout and its search hook is called
        // directly, without typing into a search view. "Avenue" occurs only in outlet 8's name and
        // address, so one row is left.
        TerritoryFragment territory = (TerritoryFragment) a.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        territory.onSearchChanged("Avenue");
        idle();
        assertEquals("Avenue market", names(a));
    }

    /** Today's route's "all outlets" menu opens the territory to pick outlets: two picked and done are added to today's route. */
    @Test
    public void pickedOutletsAreAddedToTodaysRoute() {
        // The territory preference's id comes from the preferences object rather than a literal,
        // and Preferences.reset() is called only after the row is inserted.
        Screens.mainDb("selection");
        // the territory is on: the picker's list page is the territory's
        MainDbProvider.execSQL("insert into tblPreferences(Pref_Id, prefValue) values(?, '1')",
                com.solroren.sw.corelib.db.binders.Preferences.getObj().B_USE_TERRITORY.Id);
        com.solroren.sw.corelib.db.binders.Preferences.reset();
        MainDbProvider.execSQL("insert into tblCustomers(Cust_Id, Cust_Name) values(3, ?)", "Main customer");
        String outlet = "insert into tblOutlets(OL_Id, Cust_Id, OLName, OLTradingName, OLAddress, OLDeliveryAddress, Status) values(?, 3, ?, ?, ?, ?, 2)";
        MainDbProvider.execSQL(outlet, 7, "Corner shop", "Corner shop", "1 Main st", "1 Main st");
        MainDbProvider.execSQL(outlet, 8, "Avenue market", "Avenue market", "9 Avenue", "9 Avenue");
        // as TodaysRouteListFragment's "all outlets" menu starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TerritoryActivity.class).putExtra("TerritoryActivity.EXTRAS_SELECTION_MODE", true);
        TerritoryActivity a = Robolectric.buildActivity(TerritoryActivity.class, intent).setup().get();
        idle();
        android.widget.ListView list = ((ListViewEmpty) a.findViewById(R.id.frg_territory_list_view)).getListView();
        assertEquals(2, list.getAdapter().getCount());
        // the map page beside it holds its outlet sheet as a bottom sheet
        org.junit.Assert.assertTrue(((androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams) a.findViewById(R.id.ol_selector_bottom_sheet).getLayoutParams()).getBehavior()
                instanceof com.google.android.material.bottomsheet.BottomSheetBehavior);
        // Rows 0 and 1 are picked by clicking their laid-out children, with item id 0 for both.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 0);
        idle();
        // The done item may sit on any toolbar in the window, so every Toolbar is scanned. The
        // null check skips toolbars without the item, and the OR means a single toolbar handling
        // the action is enough.
        boolean done = false;
        for (androidx.appcompat.widget.Toolbar t : toolbars(a.getWindow().getDecorView(), new java.util.ArrayList<>()))
            done |= t.getMenu().findItem(R.id.territory_action_mode_done) != null && t.getMenu().performIdentifierAction(R.id.territory_action_mode_done, 0);
        assertEquals(true, done);
        String added = MainDbProvider.queryForString("select PrefValue from tblPreferences where Pref_Id = ?",
                com.solroren.sw.corelib.db.binders.Preferences.getObj().S_ADDED_OUTLETS_IDS.Id);
        // Only the text after the first '*' is kept, then split on commas and sorted, so the pick
        // order does not matter. With no '*', indexOf gives -1 and the whole value is used. For
        // example, "x*8,7" becomes "8,7" and then "7,8".
        assertEquals("7,8", java.util.Arrays.stream(added.substring(added.indexOf('*') + 1).split(",")).sorted().collect(java.util.stream.Collectors.joining(",")));
        assertEquals(true, a.isFinishing());
    }

    /**
     * Depth-first walk that adds every Toolbar to out and returns the same list. A Toolbar is also
     * a ViewGroup, so toolbars nested inside one are found too.
     */
    private static java.util.List<androidx.appcompat.widget.Toolbar> toolbars(android.view.View v, java.util.List<androidx.appcompat.widget.Toolbar> out) {
        if (v instanceof androidx.appcompat.widget.Toolbar)
            out.add((androidx.appcompat.widget.Toolbar) v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                toolbars(((android.view.ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /**
     * Joins the adapter's items with commas and no trailing comma; an empty adapter gives "".
     */
    private static String names(TerritoryActivity a) {
        ListAdapter adapter = ((ListViewEmpty) a.findViewById(R.id.frg_territory_list_view)).getListView().getAdapter();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // If no listed field exists, readField returns the item itself, so its toString() is
            // used; a field holding null yields "null".
            String name = String.valueOf(readField(item, "mName", "name", "mOLName", "OLName"));
            b.append(i > 0 ? "," : "").append(name);
        }
        return b.toString();
    }

    /**
     * Tries each name in order, walking the item's class and then its superclasses. The first
     * declared field found wins, even when its value is null. A missing field moves on to the next
     * class or name, and an access failure is rethrown unchecked.
     */
    private static Object readField(Object item, String... names) {
        for (String n : names)
            for (Class<?> c = item.getClass(); c != null; c = c.getSuperclass())
                try {
                    java.lang.reflect.Field f = c.getDeclaredField(n);
                    f.setAccessible(true);
                    return f.get(item);
                } catch (NoSuchFieldException ignored) {
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
        return item;
    }

    private static void idle() {
        // Runs main-looper tasks falling due within three seconds of the paused clock; work
        // delayed longer stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
