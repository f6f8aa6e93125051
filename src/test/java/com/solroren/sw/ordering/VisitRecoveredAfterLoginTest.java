/*
 * Checks that a visit left open is offered again when the main board opens, and that accepting it
 * reopens the visit screen. The board's intent is the one a login start would send. The board's
 * prompt is answered through its positive button, and the screen it launches is read from the
 * board's recorded starts.
 */
package com.solroren.sw.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A visit left open when the program stopped: the main board, opened after login, offers it; "continue" reopens it on the visit screen. */
@RunWith(RobolectricTestRunner.class)
public class VisitRecoveredAfterLoginTest {

    @Test
    public void openVisitIsContinued() throws Exception {
        Visit.open("recover");
        Application app = RuntimeEnvironment.getApplication();
        // The battery broadcast is sticky, so any sticky registration the board makes gets a level
        // of 80 out of 100 straight away.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Activity board = Visit.start(new Intent(app, MainBoardActivity.class));

        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no prompt for the open visit", prompt);
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the click run before the started screens are read.
        Visit.idle();

        Intent next = shadowOf(board).getNextStartedActivity();
        assertNotNull("the open visit was not continued", next);
        assertEquals(TargetActivity.class.getName(), next.getComponent().getClassName());
        // Defaults of -1 make a missing extra fail instead of matching.
        assertEquals(Visit.OL_ID, next.getLongExtra("KEY_OUTLET_ID", -1));
        // Mode 3 is what a continued visit carries; a fresh start in the duration test uses 1.
        assertEquals(3, next.getIntExtra("KEY_VISIT_MODE", -1));
    }
}
