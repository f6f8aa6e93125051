package com.solroren.sw.module.questionnaire.email_check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.secure.SecureStorageProvider;
import com.solroren.sw.module.login.LoginTestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * An e-mail answer's check, enqueued as the questionnaire's e-mail item enqueues it (network required), runs when
 * the host gives WorkManager the network, asks the verification stand-in, stores the answer's status on the
 * response row and notifies; an address of the wrong form comes back invalid, and a wrong key is stored as an error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginTestApp.class)
public class EmailCheckedAndNotifiedTest {
    private ConnectivityManager connectivity;
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(SecureStorageProvider.class, "com.solroren.swe.securestorage");
        MainDbProvider.setActive(LoginTestApp.createMainDb("email"));
        EmailCheckStandIn.pointAppAtIt();
        connectivity = (ConnectivityManager) LoginTestApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null); // no network yet
    }

    @Test
    public void statusFromTheServiceIsStoredAndNotified() throws Exception {
        String good = check("R1", "buyer@shop.example.com");
        check("R2", "buyer.shop.example.com");
        idle(1);
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(LoginTestApp.getContext()).getWorkInfoById(
                java.util.UUID.fromString(good)).get().getState());

        giveNetwork();
        idle(5);
        assertEquals(3, DbEmailCheck.getCurrentStatus("R1", "I1", 1));
        assertEquals(4, DbEmailCheck.getCurrentStatus("R2", "I1", 1));
        assertTrue(notified("buyer@shop.example.com"));
        assertTrue(notified("buyer.shop.example.com"));

        Preferences.getObj().S_EMAIL_VERIFICATION_API_KEY.set("wrong");
        check("R3", "buyer@shop.example.com");
        idle(5);
        assertEquals(2, DbEmailCheck.getCurrentStatus("R3", "I1", 1));
        assertTrue(MainDbProvider.queryForString("select ErrorMessage from tblResponsesEmailService where Response_Id = 'R3'")
                .contains("not authorized"));
    }

    /** The item's row and its work request, as the questionnaire's e-mail item makes them; returns the work's id. */
    private static String check(String responseId, String email) {
        DbEmailCheck.setNotCurrent(responseId, "I1", 1);
        DbEmailCheck.insertNewMail(responseId, "I1", 1, email);
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(VerifyEmailWork.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInputData(new Data.Builder()
                        .putString(VerifyEmailWork.RESPONSE_ID_PARAM, responseId)
                        .putString(VerifyEmailWork.ITEM_ID_PARAM, "I1")
                        .putString(VerifyEmailWork.STEP_NUMBER_PARAM, "1")
                        .putString(VerifyEmailWork.EMAIL_ADDRESS_PARAM, email)
                        .build())
                .addTag(VerifyEmailWork.VERIFY_EMAIL_WORK_TAG)
                .build();
        WorkManager.getInstance(LoginTestApp.getContext())
                .beginUniqueWork(responseId + "I1" + 1, ExistingWorkPolicy.REPLACE, request).enqueue();
        return request.getId().toString();
    }

    /** The host's part: the network comes up, checked to reach the internet, and the system tells those listening for it. */
    private void giveNetwork() {
        shadowOf(connectivity).setActiveNetworkInfo(network);
        NetworkCapabilities validated = new NetworkCapabilities(connectivity.getNetworkCapabilities(connectivity.getActiveNetwork()));
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
    }

    private static boolean notified(String address) {
        NotificationManager manager = (NotificationManager) LoginTestApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications())
            if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(address))
                return true;
        return false;
    }

    private static void idle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100); // the worker and the HTTP call run on their own threads
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
