/*
 * Initializes WorkManager with an executor that drops every task and looks up the scheduling
 * function registered by the "SchedulerModule" feature module. It runs that function and checks
 * that the work whose id it returns is enqueued and tagged with RescheduleWorker's class name.
 */
package com.solroren.sw.scheduler;

import org.robolectric.annotation.Config;
import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.solroren.sw.scheduler.function.Function3;
import com.solroren.swe.modular_base.FeatureModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox of its own: WorkManager stays initialized with an executor that runs nothing
public class SchedulerFeatureModuleTest {

    @Test
    public void scheduleWorkOfTheRegisteredModuleEnqueuesARescheduleWorker() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The executor discards every command, so no worker runs and the work can stay in
        // ENQUEUED.
        WorkManager.initialize(context, new Configuration.Builder().setExecutor(command -> { }).build());

        Function3<Context, String, Integer, UUID> schedule =
                FeatureModule.getByName("SchedulerModule").get("SchedulerModule.ScheduleWork");
        UUID id = schedule.run(context, "SchedulerModule", 1);

        // getWorkInfoById returns a future; get blocks until the work's record has been read.
        WorkInfo info = WorkManager.getInstance(context).getWorkInfoById(id).get();
        assertEquals(WorkInfo.State.ENQUEUED, info.getState());
        assertTrue(info.getTags().contains(RescheduleWorker.class.getName()));
    }
}
