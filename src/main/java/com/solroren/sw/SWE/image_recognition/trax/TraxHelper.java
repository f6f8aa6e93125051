/*
 * Launches an external app through a custom-scheme deep link, either plainly from the main board
 * or bound to a visit session, and opens its store page when launching fails. For a visit, the
 * session id that DbTraxHelper returns for the type is reused when it is non-empty. Otherwise a
 * new id is made and, after a successful launch, saved through DbTraxHelper and uploaded by
 * TraxSessionsService, which is started in the foreground.
 */
package com.solroren.sw.SWE.image_recognition.trax;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.Locale;
import java.util.UUID;

public class TraxHelper {
    private static final String TAG = "TraxHelper";

    private static final String TRAX_DEEP_LINK_URI = "com.traxretail.traxretail://startSession?clientSessionID=%s&storeNumber=%d";
    private static final String TRAX_DEEP_LINK_URI_REDIRECT = "com.traxretail.traxretail://startSession?clientSessionID=%s&storeNumber=%d&visitType=%s&callbackUrl=%s";

    private static final String TRAX_STANDART_TYPE_UID = "c0bd901c-cec5-4021-939b-ecbddbd585ef";
    private static final String TRAX_LIVE_TYPE_UID = "2ca7857d-e796-43b1-a41e-90147b511847";
    static final String TRAX_PACKAGE_NAME = "com.trax.retailexecution";
    private static final String MARKET_APP_LINK = "market://details?id=";
    private static final String BROWSER_MARKET_LINK = "https://play.google.com/store/apps/details?id=";

    public void launchTraxFromMainBoard(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // With an empty session id and store number 0, the link ends in
            // startSession?clientSessionID=&storeNumber=0. Any failure to start it, not just a
            // missing handler, leads to the store page.
            intent.setData(Uri.parse(String.format(Locale.ENGLISH, TRAX_DEEP_LINK_URI, "", 0)));
            context.startActivity(intent);
        } catch (Exception e) {
            installApplication(context);
        }
    }

    public void launchTraxFromVisit(final Context context, long OutletID, String reportId, int traxType) {
        boolean isNewSession;
        String sessionId;
        try {
            Log.d(TAG, "launchTraxFromVisit, reportId " + reportId + ", traxType " + traxType);
            sessionId = DbTraxHelper.getSessionIdForCurrentVisit(traxType);
            isNewSession = (TextUtils.isEmpty(sessionId));
            if (isNewSession) {
                //new trax session
                sessionId = UUID.randomUUID().toString().toUpperCase(Locale.US);
            }
            Log.d(TAG, "launchTraxFromVisit, " + (isNewSession ? "isNewSession, " : "") + " sessionId = " + sessionId);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(
                    String.format(Locale.ENGLISH, TRAX_DEEP_LINK_URI_REDIRECT,
                            sessionId,
                            OutletID,
                            (traxType == 0 ? TRAX_STANDART_TYPE_UID : TRAX_LIVE_TYPE_UID),
                            context.getPackageName())));

            context.startActivity(intent);

            // The new session is saved and uploaded only after startActivity returns, so a failed
            // launch leaves nothing stored.
            if (isNewSession) {
                DbTraxHelper.writeTraxSessionInfo(sessionId, reportId, traxType);
                uploadTraxSessions(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            installApplication(context);
        }
    }

    private void uploadTraxSessions(Context context) {
        Intent intent = new Intent(context, TraxSessionsService.class);
        intent.putExtra("intent_action_type", 0);
        ContextCompat.startForegroundService(context, intent);
    }

    private void installApplication(Context context) {
        try {
            // The market: link is tried first. If no app handles it, the web store URL opens
            // instead, and a failure there is not caught.
            context.startActivity(new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(MARKET_APP_LINK + TRAX_PACKAGE_NAME)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(BROWSER_MARKET_LINK + TRAX_PACKAGE_NAME)));
        }
    }
}
