package com.solroren.sw.presentations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.pos.requests.OutletListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Visit.DbVisits;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.main_board.MainChartsFragment;
import com.solroren.sw.SWE.routes.RouteContainerFragment;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.login.LoginTestApp;
import com.solroren.sw.supervisor.visit.OutletDetailActivity;
import com.solroren.sw.visit.Outlets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main board's Visits menu entry shows the route container on the board, with today's route; a picked outlet opens its card. */
@RunWith(RobolectricTestRunner.class)
public class RouteContainerFromMenuTest {

    @Test
    public void visitsMenuShowsTodaysRoute() throws Exception {
        Outlets.todaysRoute("routes");
        MainBoard.entries("Visits");
        MainBoardActivity board = MainBoard.open();
        Fragment page = MainBoard.menu(board, R.string.label_main_charts_title_routes);
        assertTrue(String.valueOf(page), page instanceof RouteContainerFragment);
        String screen = Outlets.texts(board.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Corner shop"));

        shadowOf(((ListViewEmpty) board.findViewById(R.id.today_route_list_view)).getListView()).performItemClick(0);
        MainBoard.idle();
        Intent card = shadowOf(board).getNextStartedActivity();
        assertEquals(OutletDetailActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(Outlets.OL_ID, card.getLongExtra("EXTRAS_OUTLET", -1));
    }

    /** The home screen built with KPI widgets, and widgets then turned off in the settings: back on the board it shows its charts. */
    @Test
    public void homeScreenShowsChartsOnceWidgetsAreTurnedOff() throws Exception {
        MainDbProvider.setActive(LoginTestApp.createMainDb("homewidgets"));
        Preferences.getObj().B_USE_WIDGETS_FOR_HOME_SCREEN.set(true);
        MainBoardActivity board = MainBoard.open();
        Fragment home = board.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        assertTrue(String.valueOf(home), home instanceof MainChartsFragment);
        Preferences.getObj().B_USE_WIDGETS_FOR_HOME_SCREEN.set(false);
        // the board pauses while the settings are open, and resumes
        board.getSupportFragmentManager().beginTransaction().setMaxLifecycle(home, Lifecycle.State.STARTED).commitNow();
        board.getSupportFragmentManager().beginTransaction().setMaxLifecycle(home, Lifecycle.State.RESUMED).commitNow();
        MainBoard.idle();
        assertEquals(View.VISIBLE, board.findViewById(R.id.main_board_layout).getVisibility());
        assertEquals(View.GONE, board.findViewById(R.id.kpi_widgets_layout).getVisibility());
    }

    /** Today's route on the board takes in a visit to its outlet kept while it is shown, also once the runtime has collected garbage. */
    @Test
    public void todaysRouteTakesInAVisitKeptWhileShown() throws Exception {
        Outlets.todaysRoute("routesvisit");
        MainBoard.entries("Visits");
        MainBoardActivity board = MainBoard.open();
        MainBoard.menu(board, R.string.label_main_charts_title_routes);
        android.widget.ListView list = ((ListViewEmpty) board.findViewById(R.id.today_route_list_view)).getListView();
        assertEquals(-1, ((OutletListModel) list.getAdapter().getItem(0)).visitStatus); // not started

        com.solroren.sw.ordering.Visit.letGo(new java.lang.ref.WeakReference<>(new Object()));
        // a visit to the outlet, kept as a draft (the list takes it in at once, on this, the main thread)
        ContentValues visit = new ContentValues();
        visit.put("Ol_Id", Outlets.OL_ID);
        visit.put("Route_Id", Outlets.ROUTE_ID);
        visit.put("Draft", 1);
        DbVisits.insertVisit(1001, visit);
        assertEquals(1, ((OutletListModel) list.getAdapter().getItem(0)).visitStatus); // in progress
    }
}
