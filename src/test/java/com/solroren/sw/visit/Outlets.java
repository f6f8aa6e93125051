package com.solroren.sw.visit;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.route.RouteListActivity;
import com.solroren.sw.SWE.visit.mars_mode.OutletsActivity;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.login.LoginTestApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A main database with today's route 5 holding outlet 7 of customer 3 with one visit step, and screens started as the app starts them. */
public final class Outlets {
    public static final long ROUTE_ID = 5, OL_ID = 7, CUST_ID = 3;
    static final String STEP = "act_LocalPOS";

    public static void todaysRoute(String db) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainDbProvider.setActive(LoginTestApp.createMainDb(db));
        // the user's range of visit ids; the visit's step (activity 1) in activity template 1 of the user and the outlet
        MainDbProvider.execSQL("update tblMobileModuleUser set AT_ID = 1, Merch_id = 1, OLCardMinValue = 1000, OLCardMaxValue = 9999, OLCardCurrentValue = 1000");
        MainDbProvider.execSQL("insert into tblActivityTemplates(AT_ID, Type, Name) values(1, '0', ?)", "Sales rep");
        MainDbProvider.execSQL("insert into tblActivities(Activity_Id, Name, UseForAnyOutletStatus) values(1, ?, '0')", STEP);
        MainDbProvider.execSQL("insert into tblActivityTemplateDetail(activity_id, at_id, ActivityOrder, ModeOfUse) values(1, 1, 1, '0')");
        MainDbProvider.execSQL("insert into tblRoutes(Route_Id, RouteName, OrgStructureID, Status, IsOrdered) values(?, ?, '1', 2, 0)", ROUTE_ID, "Monday route");
        MainDbProvider.execSQL("insert into tblRouteCalculetedDays(Route_Id, Date, NextDate, OrgStructureID, Status) "
                + "values(?, julianday(date('now','localtime')), julianday(date('now','localtime', '+7 day')), '1', 2)", ROUTE_ID);
        MainDbProvider.execSQL("insert into tblCustomers(Cust_Id, Cust_Name) values(?, ?)", CUST_ID, "Main customer");
        MainDbProvider.execSQL("insert into tblOutlets(OL_Id, Cust_Id, OLName, OLTradingName, OLAddress, OLDeliveryAddress, Status, AT_ID) values(?, ?, ?, ?, ?, ?, 2, 1)",
                OL_ID, CUST_ID, "Corner shop", "Corner shop", "1 Main st", "1 Main st");
        MainDbProvider.execSQL("insert into tblOutletRoutes(Route_Id, OL_Id, OL_Number, Status) values(?, ?, 1, 2)", ROUTE_ID, OL_ID);
    }

    /** The outlets list as the Visits tile reaches it (territory off): the route list, then today's route. */
    public static OutletsActivity outletsList() throws Exception {
        RouteListActivity routes = start(new Intent(RuntimeEnvironment.getApplication(), RouteListActivity.class)
                .putExtra("START_FROM_DOCUMENT", true));
        shadowOf((ListView) routes.findViewById(R.id.routes_container)).performItemClick(0);
        Intent next = shadowOf(routes).getNextStartedActivity();
        assertNotNull("the route list started nothing", next);
        return start(next);
    }

    /** Start visit on the outlet's card (picked in the outlets list): the screen the card starts. */
    public static Intent startVisit() throws Exception {
        OutletsActivity outlets = outletsList();
        shadowOf(list(outlets)).performItemClick(0);
        idle();
        outlets.findViewById(R.id.outlet_main_start_visit).performClick();
        idle();
        Intent next = shadowOf(outlets).getNextStartedActivity();
        assertNotNull("the card started nothing", next);
        return next;
    }

    /** Taps the first step in the visit's step list: the intent of the step screen it starts. */
    public static Intent openStep(TargetActivity target) {
        RecyclerView steps = target.findViewById(R.id.frg_target_list);
        steps.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.frg_target_item_cv).performClick();
        return shadowOf(target).getNextStartedActivityForResult().intent;
    }

    public static ListView list(OutletsActivity outlets) {
        return ((ListViewEmpty) outlets.findViewById(R.id.today_route_container)).getListView();
    }

    public static <T extends Activity> T start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    /** The texts on screen under the view. */
    public static String texts(View view) {
        StringBuilder b = new StringBuilder();
        if (view.isShown() && view instanceof TextView)
            b.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                b.append(texts(((ViewGroup) view).getChildAt(i)));
        return b.toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Runs the menu item of whichever toolbar on the screen holds it. */
    public static boolean menuItem(View v, int id) {
        if (v instanceof Toolbar && ((Toolbar) v).getMenu().findItem(id) != null)
            return ((Toolbar) v).getMenu().performIdentifierAction(id, 0);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (menuItem(((ViewGroup) v).getChildAt(i), id)) return true;
        return false;
    }

    private Outlets() {
    }

    /** The clock at the last tap on a visit's save button in this sandbox (the process), as its spam guard keeps it. */
    private static long sLastSave;

    /**
     * Taps the visit's save button. Its spam guard (3 s) is static and so outlives a test, while Robolectric sets the
     * clock back for each test, where a device's clock never goes back: the clock first moves on past the last save.
     * The save then runs on a background thread behind its progress dialog, until the visit's screen closes.
     */
    public static void saveVisit(Activity target) {
        long wait = sLastSave + 3001 - android.os.SystemClock.elapsedRealtime();
        if (wait > 0)
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(wait));
        sLastSave = android.os.SystemClock.elapsedRealtime();
        target.findViewById(R.id.navigation_save_visit).performClick();
        idle();
        for (int i = 0; i < 50 && !target.isFinishing(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
