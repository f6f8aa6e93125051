package com.solroren.sw.corelib.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.utils.AppTracker;
import com.solroren.sw.logback.Log;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

public class SalesWorksTracker extends AppTracker {
    /**
     * In seconds.
     */
    private static final int GA_DISPATCH_PERIOD = 60; // 60 sec

    /**
     * When false, no Analytics tracker is created and no user data is sent.
     */
    private static boolean sReleaseEnabled = true;
    private static final String TAG = SalesWorksTracker.class.getSimpleName();
    private Tracker mActiveTracker;

    /**
     * With DEBUG true, mEnabledSensitiveData starts false and stays false until
     * initSendSensitiveData reads the database flag.
     */
    private static final boolean DEBUG = true;

    public static final String TRACKER_ID_SALESWORKS = "UA-XXXXXXXX-1";
    public static final String TRACKER_ID_SUPERVISOR = "UA-XXXXXXXX-2";
    public static final String TRACKER_ID_DEFAULT = TRACKER_ID_SALESWORKS;

    private GoogleAnalytics mGoogleAnalytics;
    private Context mContext;

    private String mActiveTrackerId;
    private boolean mEnabledSensitiveData;

    private SalesWorksTracker(Context context) {
        super();
        Log.d(TAG, "Enabled Google Analytics Tracker: " + sReleaseEnabled);

        mContext = context;
        mGoogleAnalytics = GoogleAnalytics.getInstance(context.getApplicationContext());
        // The dispatch period is set on the instance fetched with the given context, while
        // mGoogleAnalytics uses the application context.
        GoogleAnalytics.getInstance(context).setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
        mEnabledSensitiveData = !DEBUG;
    }


    public static SalesWorksTracker getInstance(Context context) {
        // Class-level locking keeps two threads from both constructing an instance. The new object
        // is discarded here, and the method returns whatever the base class's get() then returns,
        // cast to this type.
        synchronized (SalesWorksTracker.class) {
            if (null == get())
                new SalesWorksTracker(context);
            return getInstance();
        }
    }

    public static SalesWorksTracker getInstance() {
        return (SalesWorksTracker) get();
    }


    public SalesWorksTracker initialize() {
        Log.d(TAG, "Going to create default ga tracker");
        return initialize(TRACKER_ID_DEFAULT);
    }

    public SalesWorksTracker initialize(String trackerId) {
        if (sReleaseEnabled) {
            // When sReleaseEnabled is false, mActiveTracker and mActiveTrackerId keep their
            // previous values.
            mActiveTracker = mGoogleAnalytics.newTracker(trackerId);
            mActiveTrackerId = trackerId;
        }
        return this;
    }

    public SalesWorksTracker initialize(MobileModuleMode mmMode) {
        String trackerId;
        switch (mmMode) {
            // SalesWorks and Builders share the same tracker id.
            case SalesWorks:
            case Builders:
                trackerId = TRACKER_ID_SALESWORKS;
                break;
            case Supervisor:
                trackerId = TRACKER_ID_SUPERVISOR;
                break;
            default:
                Log.e(TAG, "wrong MMMODE code: " + mmMode);
                // An unknown mode is logged, and initialization goes on with a null id.
                trackerId = null;
                break;
        }
        return initialize(trackerId);
    }

    public SalesWorksTracker initSendSensitiveData() {
        try {
            if (MainDbProvider.isOpened()) {
                // Any nonzero value enables sending; if the query throws, the flag keeps its
                // previous value.
                mEnabledSensitiveData = 0 != MainDbProvider.queryForInt("SELECT UseGoogleAnalytics FROM tblUseGoogleAnalytics");
            } else {
                Log.e(TAG , "Database not initialized");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    public boolean isGoogleAnalyticsEnabled(){
        return mEnabledSensitiveData;
    }

    /**
     * send the client name to the analytics tracker;
     * if no client name is stored - it will send test client
     */
    public void sendUserData() {
        try {
            if (MainDbProvider.isOpened()) {
                String clientName = MainDbProvider.queryForString("SELECT ClientName FROM tblUseGoogleAnalytics");
                // Only null falls back to CLIENT_TEST; an empty name passes through and is then
                // skipped by the private overload.
                clientName = null == clientName ? "CLIENT_TEST" : clientName;
                sendUserData(getEnabledSensitiveData(), clientName);
            } else {
                Log.e(TAG , "Database not initialized");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendUserData(boolean enabled, String clienName) {
        if (sReleaseEnabled && enabled) {
            Log.d(TAG, "clienName: '" + clienName + "'");
            if (!TextUtils.isEmpty(clienName)) {
                Log.d(TAG, "Send user data");
                // The client name goes in custom dimension 1 of a screen-view hit.
                mActiveTracker.send(new HitBuilders.ScreenViewBuilder().setCustomDimension(1, clienName).build());
            }
        }
    }

    private boolean getEnabledSensitiveData() {
        // Sending needs the database flag, the B_GOOGLE_ANALYTICS_ENABLE preference and
        // sReleaseEnabled all to be true.
        return (mEnabledSensitiveData && Preferences.getObj().B_GOOGLE_ANALYTICS_ENABLE.get() && sReleaseEnabled);
    }

    @Override
    public void activityStart(String activityName) {

    }
}
