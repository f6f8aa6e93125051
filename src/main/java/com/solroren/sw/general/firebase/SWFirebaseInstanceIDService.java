/*
 * Reacts to a Firebase Instance ID token change by storing the new token in shared preferences and
 * marking it as not yet synced. If the main database is open, it also starts TraxSessionsService
 * with action type 2; otherwise only the stored token and flag change.
 */
package com.solroren.sw.general.firebase;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.image_recognition.trax.TraxSessionsService;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;

public class SWFirebaseInstanceIDService extends FirebaseInstanceIdService
{
    private static final String TAG = SWFirebaseInstanceIDService.class.getSimpleName();
    public static final String S_FIREBASE_TOKEN_SYNCED = "S_FIREBASE_TOKEN_SYNCED";
    public static final String S_FIREBASE_TOKEN = "S_FIREBASE_TOKEN";

    /**
     * Called when the InstanceID token is updated, including when it is initially generated.
     */
    @Override
    public void onTokenRefresh()
    {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        SharedPrefsHlpr.putString(S_FIREBASE_TOKEN, refreshedToken);
        // The flag is reset on every refresh, so a token that was synced earlier counts as
        // unsynced again until other code sets it back.
        SharedPrefsHlpr.putBoolean(S_FIREBASE_TOKEN_SYNCED, false);

        if (MainDbProvider.isOpened())
        {
            Intent intent = new Intent(getApplicationContext(), TraxSessionsService.class);
            intent.putExtra("intent_action_type", 2);
            getApplicationContext().startService(intent);
        }

    }
}
