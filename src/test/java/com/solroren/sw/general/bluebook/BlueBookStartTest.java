package com.solroren.sw.general.bluebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solroren.sw.ordering.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The BlueBook app started for an outlet, as the outlet's card menu starts it, with the app installed. */
@RunWith(RobolectricTestRunner.class)
public class BlueBookStartTest {

    /** The user's organizational structure has no business unit: the unit chooser opens, with nothing to choose, and nothing starts. */
    @Test
    public void noBusinessUnitOpensEmptyChooser() {
        Visit.open("bluebook");
        AppCompatActivity card = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PackageInfo app = new PackageInfo();
        app.packageName = "com.mars.bluebook";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        shadowOf(card.getPackageManager()).installPackage(app);

        new BlueBookHelper(card, null).startOutOfVisit(String.valueOf(Visit.OL_ID));
        Visit.idle();

        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        assertEquals(0, ((AlertDialog) chooser).getListView().getAdapter().getCount());
        assertNull(shadowOf(card).getNextStartedActivity());
    }
}
