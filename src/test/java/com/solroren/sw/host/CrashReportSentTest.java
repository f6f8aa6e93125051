package com.solroren.sw.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import org.acra.ACRA;
import org.acra.sender.JobSenderService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;

/**
 * A crash report that the program's ACRA set-up saves is sent: the sending job goes to the service that the
 * manifest declares (the system refuses a job for an undeclared service), and the host runs it as the system
 * would; the app's report sender takes the report and ACRA drops it from its folder.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportSentTest {
    @Test
    public void savedReportIsSentByTheJobService() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("report me"));
        assertEquals(1, reports(app));

        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1, scheduler.getAllPendingJobs().size());
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        ServiceInfo declared = app.getPackageManager().getServiceInfo(job.getService(), PackageManager.GET_META_DATA);
        assertEquals(JobSenderService.class.getName(), declared.name);
        assertEquals(android.Manifest.permission.BIND_JOB_SERVICE, declared.permission);
        assertTrue(declared.enabled);

        // the host's part: the system starts the declared service and hands it the job
        JobSenderService service = Robolectric.setupService(JobSenderService.class);
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(android.os.IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, job.getId()), ClassParameter.from(android.os.PersistableBundle.class, job.getExtras()),
                ClassParameter.from(android.os.Bundle.class, job.getTransientExtras()), ClassParameter.from(android.content.ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(android.net.Uri[].class, null),
                ClassParameter.from(String[].class, null), ClassParameter.from(android.net.Network.class, null));
        assertTrue(service.onStartJob(params));
        for (int i = 0; i < 50 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(shadowOf(service).getIsJobFinished());
        assertEquals(0, reports(app));
    }

    /** Reports waiting in ACRA's folders. */
    private static int reports(Context app) {
        int n = 0;
        for (String dir : new String[]{"ACRA-approved", "ACRA-unapproved"}) {
            File[] files = app.getDir(dir, Context.MODE_PRIVATE).listFiles();
            n += files == null ? 0 : files.length;
        }
        return n;
    }
}
