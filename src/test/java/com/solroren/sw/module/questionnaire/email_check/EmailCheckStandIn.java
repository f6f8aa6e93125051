package com.solroren.sw.module.questionnaire.email_check;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.solroren.sw.corelib.db.binders.Preferences;

import org.robolectric.RuntimeEnvironment;

import stubs.emailcheck.EmailCheckServer;

/**
 * The e-mail verification stand-in for tests. The app reads the service's address once per process
 * ({@code EmailRetrofitProvider}), and a Robolectric sandbox is that process for every test class run in it,
 * so one stand-in is started per sandbox and left running; each test points preferences 639 and 640 at it.
 */
public final class EmailCheckStandIn {
    public static final String API_KEY = "test-key";
    private static EmailCheckServer server;

    private EmailCheckStandIn() {
    }

    /** Starts the stand-in (once) and sets the service address and key, as an administrator would. */
    public static synchronized void pointAppAtIt() throws Exception {
        if (server == null)
            server = EmailCheckServer.start(0, API_KEY);
        Preferences.getObj().S_EMAIL_VERIFICATION_URL.set("http://127.0.0.1:" + server.getPort() + "/");
        Preferences.getObj().S_EMAIL_VERIFICATION_API_KEY.set(API_KEY);
    }

    /** The host's part: no network until {@link #giveNetwork}; returns what gives it back. */
    public static NetworkInfo takeNetwork() {
        ConnectivityManager connectivity = connectivity();
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        return network;
    }

    /** The host's part: the network comes up, checked to reach the internet, and the system tells those listening for it. */
    public static void giveNetwork(NetworkInfo network) {
        ConnectivityManager connectivity = connectivity();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        NetworkCapabilities validated = new NetworkCapabilities(connectivity.getNetworkCapabilities(connectivity.getActiveNetwork()));
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
    }

    /** Whether a notification tells of the address. */
    public static boolean notified(String address) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications())
            if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(address))
                return true;
        return false;
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
