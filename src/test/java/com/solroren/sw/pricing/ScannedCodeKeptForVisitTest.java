package com.solroren.sw.pricing;

import com.solroren.sw.ordering.Visit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.ScanCodesController;
import com.solroren.sw.SWE.visit.navigation.scan_codes.ScannedCodesActivity;
import com.solroren.sw.corelib.db.binders.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** With the external (keyboard) scanner chosen, a visit step's scan opens the scanned codes list; a scanned code is kept for the visit. */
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
}
