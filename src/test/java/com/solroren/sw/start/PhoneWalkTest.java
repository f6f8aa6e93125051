package com.solroren.sw.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.main_board.NavigationMenuAdapter;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.presentations.MainBoard;
import com.solroren.sw.visit.Outlets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The screens within three touches of the start, on a phone of 360 x 740 dp, walked by touch from the launcher:
 * every control that a screen shows has a size and lies on the screen, and each one touched takes the touch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneWalkTest {
    private final List<String> mFaults = new ArrayList<>();

    @Test
    public void screensWithinThreeTouchesOfTheStartAreUsableOnAPhone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
        Outlets.todaysRoute("walk"); // today's route with its outlet, as a sync delivers it
        MainBoard.entries("Visits", "Directories");
        StartChainTest.registered();
        Activity login = StartChainTest.next(Start.open(new Intent().setClassName("com.solroren.sw.SWE", Start.launcher())));
        usable(login, "login");

        // the database manager, and the sync screen that its Add opens
        tap(login.findViewById(R.id.frg_login_db_manager));
        AlertDialog password = dialog("database manager's password");
        for (int id : new int[] {R.id.dialog_db_password_new_pass, R.id.dialog_db_password_comfirm_pass})
            ((EditText) password.findViewById(id)).setText("1234");
        tap(password.getButton(AlertDialog.BUTTON_POSITIVE));
        usable(login, "database manager");
        tap(login.findViewById(R.id.frg_db_manager_new));
        Activity sync = StartChainTest.next(login);
        usable(sync, "sync");
        sync.finish();
        tap(login.findViewById(R.id.frg_db_manager_back));
        usable(login, "login again");

        // the login opens the main board; the bar's navigation button opens its menu, and each entry its page
        ((EditText) login.findViewById(R.id.frg_login_pass_edtext)).setText("1234");
        tap(login.findViewById(R.id.frg_login_login_btn));
        MainBoardActivity board = (MainBoardActivity) StartChainTest.next(login);
        usable(board, "main board");
        for (int entry : new int[] {R.string.label_directory_board_title, R.string.label_main_charts_title_routes}) {
            tap(navigationButton(board.getWindow().getDecorView()));
            usable(board, "menu");
            ListView menu = MainBoard.menu(board.getWindow().getDecorView());
            int row = 0;
            while (((NavigationMenuAdapter.NavItem) menu.getItemAtPosition(menu.getFirstVisiblePosition() + row)).getLabel() != entry) row++;
            tap(menu.getChildAt(row));
            usable(board, board.getString(entry));
        }
        // a row of today's route opens the outlet's card
        ListView route = ((ListViewEmpty) board.findViewById(R.id.today_route_list_view)).getListView();
        tap(route.getChildAt(0));
        usable(StartChainTest.next(board), "outlet card");
        assertEquals("[]", mFaults.toString());
    }

    /** The dialog on screen, its controls checked. */
    private AlertDialog dialog(String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        usable(dialog.getWindow().getDecorView(), name);
        return dialog;
    }

    /** The navigation button of the bar on screen. */
    private static View navigationButton(View view) {
        if (view instanceof Toolbar && view.isShown())
            for (int i = 0; i < ((Toolbar) view).getChildCount(); i++)
                if (((Toolbar) view).getChildAt(i) instanceof ImageButton) return ((Toolbar) view).getChildAt(i);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = navigationButton(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Every control that the window shows has a size, and lies on the screen unless it scrolls into view. */
    private void usable(Activity screen, String name) {
        usable(screen.getWindow().getDecorView(), name);
    }

    private void usable(View view, String screen) {
        if (!view.isShown()) return;
        boolean control = view.isClickable() || view instanceof EditText || view instanceof TextView && ((TextView) view).length() > 0;
        if (control && (view.getWidth() == 0 || view.getHeight() == 0))
            mFaults.add(screen + ": " + name(view) + " is 0 px");
        else if (control && !scrolls(view) && !onScreen(view))
            mFaults.add(screen + ": " + name(view) + " is off the screen");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) usable(((ViewGroup) view).getChildAt(i), screen);
    }

    /** Touches the middle of the view as a finger does; a view that is 0 px, off the screen or covered is recorded, and clicked. */
    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        boolean reached = false;
        if (view.getWidth() == 0 || view.getHeight() == 0) mFaults.add(name(view) + " is 0 px");
        else if (!onScreen(view)) mFaults.add(name(view) + " is off the screen");
        else {
            View window = view.getRootView();
            long down = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150)); // past the tap timeout of a view that scrolls
            reached = view.isPressed();
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            if (!reached) mFaults.add(name(view) + " is not reached by a touch");
        }
        if (!reached) view.performClick();
        settle(view.getRootView());
    }

    /** Lets the window run and draw its frames, as a device does, so that what moves (a drawer) comes to rest. */
    private static void settle(View window) {
        Bitmap frame = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            window.draw(new Canvas(frame));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
    }

    private static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        int x = at[0] + view.getWidth() / 2, y = at[1] + view.getHeight() / 2;
        return x >= 0 && y >= 0 && x < view.getResources().getDisplayMetrics().widthPixels && y < view.getResources().getDisplayMetrics().heightPixels;
    }

    private static boolean scrolls(View view) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent())
            if (p instanceof ScrollView || p instanceof NestedScrollView || p instanceof AbsListView || p instanceof RecyclerView || p instanceof ViewPager)
                return true;
        return false;
    }

    private static String name(View view) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        try {
            return view.getResources().getResourceEntryName(view.getId()) + text;
        } catch (Resources.NotFoundException noId) {
            return view.getClass().getSimpleName() + text;
        }
    }
}
