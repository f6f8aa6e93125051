package com.solroren.sw.presentations;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.module.login.LoginTestApp;
import com.solroren.sw.plugin.tracking.impl.TimeTrackActivity;
import com.solroren.sw.start.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The working-day screen opens the day in tblMobileModuleUserTimeTrack. */
@RunWith(RobolectricTestRunner.class)
public class WorkingDayOpenedTest {

    @Test
    public void startWritesTheDay() throws Exception {
        MainDbProvider.setActive(LoginTestApp.createMainDb("workingday"));
        Activity a = Start.open(new Intent(RuntimeEnvironment.getApplication(), TimeTrackActivity.class));
        a.findViewById(R.id.time_track_start_working_day).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1|0", MainDbProvider.queryForString("select count(*) || '|' || count(EndTime) from tblMobileModuleUserTimeTrack where StartTime is not null"));
    }
}
