package com.solroren.sw.pricing;

import com.solroren.sw.ordering.Visit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.ListView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.activity_model.activities.ScannedNfcActivity;
import com.solroren.sw.SWE.nfc.view.NfcListFragment;
import com.solroren.sw.SWE.scan_codes.db.ScannedCodesWorksetOpeartions;
import com.solroren.sw.SWE.visit.navigation.biz.ScanCodesController;
import com.solroren.sw.SWE.visit.navigation.scan_codes.ScannedCodesActivity;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.module.login.LoginTestApp;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** With the external (keyboard) scanner chosen, a visit step's scan opens the scanned codes list; a scanned code is kept for the visit.
 * The POS step's older scanned codes and NFC screens list the visit's codes, and are let go once closed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "qwerty")
public class ScannedCodeKeptForVisitTest {

    @Test
    public void scannedCodeIsListedAndSaved() throws Exception {
        Visit.open("scan_codes");
        MainDbProvider.execSQL("insert into tblActivities(Activity_Id, Name) values(?, ?)", 41, "act_LocalPOS");
        UserPrefs.getObj().SCAN_CODES_VODAFONE.set(ScanCodesController.SCAN_WITH_EXTERNAL_READER);
        Activity step = Robolectric.buildActivity(Activity.class).setup().get();

        assertFalse(new ScanCodesController().startScanning(step, "act_LocalPOS", -1L, null));
        Intent intent = shadowOf(step).getNextStartedActivity();
        assertEquals(ScannedCodesActivity.class.getName(), intent.getComponent().getClassName());
        ScannedCodesActivity scan = Visit.start(intent);
        for (int key : new int[]{KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_ENTER})
            scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        Visit.idle();

        assertEquals(1, ((ListView) scan.findViewById(R.id.act_scanned_codes_list_new)).getAdapter().getCount());
        assertEquals(Visit.OLCARD_ID, MainDbProvider.queryForLong(
                "select OLCard_id from tblOutletCardScanCode_E where upper(ScanCode) = ? and Activity_Id = 41", "A7"));
    }

    /** The POS step's older scanned codes screen (from its menu) lists a code scanned there; once closed (and another opened and closed after it), nothing the app keeps still holds it. */
    @Test
    public void posScannedCodesScreenListsTheScanAndIsLetGoOnceClosed() throws Exception {
        Visit.open("scan_codes_pos");
        MainDbProvider.execSQL("insert into tblActivities(Activity_Id, Name) values(?, ?)", 5, "act_POS");
        Intent scanned = new Intent(LoginTestApp.getContext(), com.solroren.sw.SWE.scan_codes.ScannedCodesActivity.class)
                .putExtra("activityName", eTransactions.ePOS.getName());
        WeakReference<Activity> closed = closed(scanned, screen -> {
            screen.findViewById(R.id.act_scanned_codes_add_scan_code).performClick();
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("SCAN_RESULT", "A7"));
            Visit.idle();
            ListView list = screen.findViewById(R.id.act_scanned_codes_list);
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("A7", list.getAdapter().getItem(0));
        });
        closed(scanned, screen -> { }); // the app keeps the last closed screen for a while (its foreground check): now the second one
        assertNull("the closed screen is still held", Visit.letGo(closed));
    }

    /** The POS step's NFC screen, on a phone without NFC, lists the tags read in the visit while it says so; once closed (and another opened and closed after it), nothing the app keeps still holds it. */
    @Test
    public void nfcScreenListsTheTagsReadAndIsLetGoOnceClosed() throws Exception {
        Visit.open("scan_nfc_pos");
        MainDbProvider.execSQL("insert into tblActivities(Activity_Id, Name) values(?, ?)", 5, "act_POS");
        ScannedCodesWorksetOpeartions.addScanCode("01186", eTransactions.ePOS.getName(), ScannedCodesWorksetOpeartions.NFC_CODE_TYPE); // a tag read earlier
        Intent nfc = new Intent(LoginTestApp.getContext(), ScannedNfcActivity.class).putExtra("activityName", eTransactions.ePOS.getName())
                .putExtra("OLCard_Id", Visit.OLCARD_ID).putExtra("OL_Id", Visit.OL_ID);
        WeakReference<Activity> closed = closed(nfc, screen -> {
            ListView list = ((NfcListFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                    .findFragmentById(R.id.act_scanned_nfc_list_fragment)).getListView();
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("01186", list.getAdapter().getItem(0));
            Visit.idle(); // its messages (no NFC) pass after 3 s
        });
        // the host keeps each dialog shown, and each pending intent with the screen that made it; a device does not
        org.robolectric.shadows.ShadowDialog.reset();
        org.robolectric.shadows.ShadowPendingIntent.reset();
        closed(nfc, screen -> Visit.idle()); // the app keeps the last closed screen for a while (its foreground check): now the second one
        assertNull("the closed screen is still held", Visit.letGo(closed));
    }

    /** Opens the screen as the step's menu does, uses it, closes it, and returns only a weak hold on it. */
    private static WeakReference<Activity> closed(Intent intent, java.util.function.Consumer<Activity> use) throws Exception {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        Visit.idle();
        use.accept(screen.get());
        screen.get().finish();
        screen.pause().stop().destroy();
        Visit.idle();
        return new WeakReference<>(screen.get());
    }
}
