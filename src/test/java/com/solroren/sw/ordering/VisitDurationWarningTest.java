/*
 * Checks the visit duration limit end to end, with a six minute limit and a reminder after one
 * minute. The options go straight into the user options table, and UserPrefs.reset is called after
 * the insert and before the visit screen starts. The screen's timer service is only recorded by
 * Robolectric, so the test builds and starts it itself. The main looper's clock is then moved
 * forward to reach the reminder and warning, and later the limit.
 */
package com.solroren.sw.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.VisitCancelWarningActivityDialog;
import com.solroren.sw.SWE.visit.navigation.biz.VisitDurationService;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.corelib.db.binders.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The visit duration limit (user options: limit on, 6 minutes, reminder after 1 minute): the visit screen starts its timer
 * when the visit opens; the reminder, then the warning five minutes before the limit, then the limit drops the visit.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitDurationWarningTest {

    @Test
    public void limitWarnsThenDropsTheVisit() throws Exception {
        Visit.open("duration");
        MainDbProvider.execSQL("insert into tblMobileModuleUserOptions(Code, Value) values('LimitingDurationVisit', '1'), ('MaximumLengthVisit', '6'), ('NotificationOfUnsavedVisit', '1')");
        UserPrefs.reset();
        Application app = RuntimeEnvironment.getApplication();
        // Mode 1 opens the visit for the outlet that Visit.open set up.
        Visit.start(new Intent(app, TargetActivity.class).putExtra("KEY_OUTLET_ID", Visit.OL_ID).putExtra("KEY_VISIT_MODE", 1));

        // Robolectric records started services without running them, so the intent is taken here
        // and checked before the service is driven by hand.
        Intent timer = shadowOf(app).getNextStartedService();
        assertNotNull("the visit screen started no timer", timer);
        assertEquals(VisitDurationService.class.getName(), timer.getComponent().getClassName());
        // Flags 0 and start id 1, as for a first start.
        Robolectric.buildService(VisitDurationService.class, timer).create().startCommand(0, 1);

        // The warning comes five minutes before the six minute limit, so at minute 1, the same
        // time as the reminder. 61 seconds passes both with one second to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNotNull("no reminder", shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
                .getNotification(R.id.visit_duration_notification));
        Intent warning = shadowOf(app).getNextStartedActivity();
        // Other screens may have been started on the way, so entries are taken until the warning
        // dialog turns up or the queue runs dry.
        while (warning != null && !warning.getComponent().getClassName().equals(VisitCancelWarningActivityDialog.class.getName()))
            warning = shadowOf(app).getNextStartedActivity();
        assertNotNull("no warning", warning);

        // 61 + 300 = 361 seconds, just past the 360 second limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        Intent cancel = shadowOf(app).getNextStartedActivity();
        assertEquals(TargetActivity.class.getName(), cancel.getComponent().getClassName());
        assertEquals("the limit's screen carries no visit to continue", null, cancel.getExtras());
        Visit.start(cancel);
        // No outlet card row may still be marked as being edited.
        assertEquals("the visit is still open", 0, MainDbProvider.queryForInt("select count(*) from tblOutletCardH where Edit = 1"));
    }
}
