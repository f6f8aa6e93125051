package com.solroren.sw.presentations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.routes.RouteContainerFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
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
}
