package com.solroren.sw.module.questionnaire.email_check;

import com.solroren.sw.corelib.db.binders.Preferences;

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
}
