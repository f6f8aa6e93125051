package com.solroren.sw.presentations;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.main_board.NavigationMenuAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The main board of a sales rep with the given menu entries in the user's profile, and its menu tapped as a user taps it. */
public final class MainBoard {
    private MainBoard() {
    }

    /** The user's profile shows the named entries of the main board's menu (as the sync delivers the profile). */
    public static void entries(String... entries) {
        for (String entry : entries)
            MainDbProvider.execSQL("insert into tblMobileModuleUserProfilesScreenDetails(Group1Name, Group2Name, Group3Name, DetailName, Value, DetailOrder) values('StartPage', 'Content', 'General', ?, '1', 1)", entry);
    }

    /** The main board as the login opens it, shown. */
    public static MainBoardActivity open() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        MainBoardActivity board = Robolectric.buildActivity(MainBoardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainBoardActivity.class)).setup().get();
        board.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle();
        return board;
    }

    /** Opens the menu drawer, taps the entry with the label and returns the page it shows. */
    public static Fragment menu(MainBoardActivity board, int label) {
        ((DrawerLayout) board.findViewById(R.id.drawer_layout_root)).openDrawer(Gravity.LEFT, false);
        idle();
        ListView menu = menu(board.getWindow().getDecorView());
        assertNotNull("no menu", menu);
        int position = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((NavigationMenuAdapter.NavItem) menu.getAdapter().getItem(i)).getLabel() == label)
                position = i;
        if (position < 0)
            throw new AssertionError("no menu entry " + board.getString(label));
        shadowOf(menu).performItemClick(position);
        idle();
        return board.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
    }

    /** The main board's menu list under the view. */
    public static ListView menu(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() instanceof NavigationMenuAdapter)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = menu(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    public static void idle() {
        for (int i = 0; i < 5; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
