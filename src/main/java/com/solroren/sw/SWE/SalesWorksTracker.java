/*
 * Sends Google Analytics screen views, events, user dimensions, exceptions and sync timings, all
 * gated by the "release" config flag that is read once when the class loads. One instance is
 * obtained through getInstance. When release is on, one of the initialize overloads must run
 * before any send call, because every sender uses mActiveTracker directly. User names go out only
 * when the database flag in tblUseGoogleAnalytics, the preference switch and the release flag all
 * agree. sendSyncReport reads user info from a given database on the calling thread, then reports
 * synclog errors and the sync duration on a background thread.
 */
package com.solroren.sw.SWE;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.corelib.utils.SWEConfigUtil;
import com.solroren.sw.corelib.utils.AppTracker;
import com.solroren.sw.db.DbEngineProvider;

import org.apache.log4j.Logger;

import ra.dbengine.CursorOrder;
import ra.dbengine.ISQLDatabase;
import ra.dbengine.SqlCommand;
import ra.dbengine.interfaces.DbEngine;

public class SalesWorksTracker extends AppTracker {
    private static final Logger LOG = Logger.getLogger(SalesWorksTracker.class);

	public static final String LOGS_QUERY_SEPARATOR = "\r\n@@@\r\n";
	/**
	 * For each synclog row at level {0} whose preceding row has another level, this yields its
	 * message, then the separator, then the message two rows back (only if that row is not at
	 * level {0}), then the message one row back, each ending in CRLF. Example with {0}=Error: rows
	 * 5 Info "a", 6 Info "b", 7 Error "x" give "x\r\n@@@\r\na\r\nb\r\n". The placeholder is
	 * replaced textually in sendSyncReport, and rowid adjacency is what links a message to its
	 * context.
	 */
	static final String LOGS_QUERY = "select s.message|| '"+LOGS_QUERY_SEPARATOR+"'|| " +
            "ifnull((select message || '\r\n' from synclog where rowid=s.rowid-2 and level!='{0}'),'')|| " +
            "ifnull((select message || '\r\n' from synclog where rowid=s.rowid-1),'') "+
		"from synclog s where s.level='{0}'"+
		"and exists(select 1 from synclog where rowid=s.rowid - 1 and level!='{0}')";

	private static final com.google.analytics.tracking.android.Logger.LogLevel GA_LOG_VERBOSITY =
			com.google.analytics.tracking.android.Logger.LogLevel.INFO;

	public static final String EVENT_CATEGORY = "MAIN";
	public static final String EVENT_ACTION_VISIT = "VISIT";

	public static final String EVENT_LABEL_START = "START";
	public static final String EVENT_LABEL_END = "END";

    /**
     * Seconds between local dispatches of queued hits, applied to GAServiceManager in the
     * constructor.
     */
    private static final int GA_DISPATCH_PERIOD = 60;

    public static final String TRACKER_ID_SALESWORKS = "UA-00000000-1";
    public static final String TRACKER_ID_SUPERVISOR = "UA-00000000-2";
    public static final String TRACKER_ID_DEFAULT    = TRACKER_ID_SALESWORKS;

	/**
	 * Custom dimension indexes used with Fields.customDimension: client and user go with app-view
	 * hits, the exception message goes with exception hits.
	 */
	public static final int DIMENSION_CLIENT = 1;
	public static final int DIMENSION_USER = 2;
	public static final int DIMENSION_EXCEPTION_MESSAGE = 3;

    private static final boolean DEBUG = true;
    /**
     * When false, every send method returns without touching mActiveTracker, and initialize leaves
     * the tracker unassigned.
     */
    private static boolean sReleaseEnabled =  Boolean.valueOf(SWEConfigUtil.instance().getConfig("release"));

	private static final String NAME_SYNC = "MSync:";
	public static final String NAME_SYNC_FIRST = "First";
	public static final String NAME_SYNC_FAST = "Fast";
	public static final String NAME_SYNC_REGULAR = "Regular";

    private static final String LABEL_SYNC_SUCCESS = "Success";
    private static final String LABEL_SYNC_ERROR = "Error";
    private static final String LABEL_SYNC_FATAL = "Fatal";

    private GoogleAnalytics mGoogleAnalytics;
    private Tracker mActiveTracker;
    private String mActiveTrackerId;
    /**
     * Database-side flag, false until initSendSensitiveData reads tblUseGoogleAnalytics.
     */
    private boolean mEnabledSensitiveData;

	/**
	 * Private; getInstance(Context) constructs without keeping the reference and then looks the
	 * instance up through AppTracker.get().
	 */
	private SalesWorksTracker(Context context) {
		LOG.debug("Enabled Google Analytics Tracker: " + sReleaseEnabled);
		
		mGoogleAnalytics = GoogleAnalytics.getInstance(context.getApplicationContext());
		GAServiceManager.getInstance().setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
        mEnabledSensitiveData = false;
	}

	/**
	 * The class lock keeps two callers from both constructing when no AppTracker exists yet.
	 */
	public static SalesWorksTracker getInstance(Context context) {
        synchronized (SalesWorksTracker.class) {
            if (AppTracker.get() == null) {
                new SalesWorksTracker(context);
            }
            return getInstance();
        }
	}

    /** Made beside the application's tracker, which keeps AppTracker's place. */
    private static SalesWorksTracker sOwnInstance;

    /**
     * Three cases: with no AppTracker yet this returns null; an AppTracker that is a
     * SalesWorksTracker is returned as is; any other AppTracker leads to a lazily built
     * sOwnInstance that uses the core application context.
     */
    public static SalesWorksTracker getInstance() {
        synchronized (SalesWorksTracker.class) {
            if (AppTracker.get() == null || AppTracker.get() instanceof SalesWorksTracker)
                return (SalesWorksTracker) AppTracker.get();
            if (sOwnInstance == null) {
                AppTracker application = AppTracker.get();
                sOwnInstance = new SalesWorksTracker(com.solroren.sw.corelib.CoreApplication.getContext());
                // Stores into thiz the tracker that AppTracker.get() returned before construction,
                // as the note on sOwnInstance describes.
                thiz = application;
            }
            return sOwnInstance;
        }
    }

    public SalesWorksTracker initialize() {
        LOG.debug("Going to create default ga tracker");
        return initialize(TRACKER_ID_DEFAULT);
    }

    /**
     * With release off, nothing is assigned. It returns this for chaining, e.g.
     * getInstance(ctx).initialize().initSendSensitiveData().
     */
    public SalesWorksTracker initialize(String aTrackerID) {
        if (sReleaseEnabled) {
            mActiveTracker = mGoogleAnalytics.getTracker(aTrackerID);
            mActiveTrackerId = aTrackerID;
        }
        return this;
    }

    /**
     * SalesWorks and Builders share the SalesWorks property and Supervisor has its own. Any other
     * mode is logged, and null is passed on as the tracker id.
     */
    public SalesWorksTracker initialize(com.solroren.sw.pluginApi.prefs.MobileModuleMode mMMode) {
        String trackerId = null;
        switch (mMMode) {
            case SalesWorks:
            case Builders:
                trackerId = SalesWorksTracker.TRACKER_ID_SALESWORKS;
                break;
            case Supervisor:
                trackerId = SalesWorksTracker.TRACKER_ID_SUPERVISOR;
                break;
            default:
                LOG.error("wrong MMMODE code: "+mMMode);
                break;
        }
        return initialize(trackerId);
    }

    /**
     * Uses the engine without connecting. If there is none, the flag keeps its previous value,
     * which is false after construction.
     */
    public SalesWorksTracker initSendSensitiveData() {
        DbEngine dbEngine = DbEngineProvider.getDbEngineWithoutConnect();
        if (dbEngine != null) {
            mEnabledSensitiveData = getEnabledSesitiveData(dbEngine);
        } else {
            LOG.error("Database not initialized");
        }
        return this;
    }

    /**
     * Reports only the database flag. The preference and release checks are applied in
     * getEnabledSensitiveData, so this can be true while user data is still withheld.
     */
    public boolean isGoogleAnalyticsEnabled() {
        return mEnabledSensitiveData;
    }

    public void activityStart(Activity aActivity) {
        activityStart(aActivity.getClass().getSimpleName());
    }

    public void activityStart(Activity aActivity, Fragment aFragment) {
        // Example: a MainActivity showing OrdersFragment is reported as
        // "MainActivity:OrdersFragment".
        activityStart(String.format("%s:%s",
                aActivity.getClass().getSimpleName(),
                aFragment.getClass().getSimpleName()));
    }

	public void activityStart(Activity aActivity, String aFragmentName) {
		activityStart(String.format("%s:%s",
				aActivity.getClass().getSimpleName(),
				aFragmentName));
	}

    public void activityStart(String screenName) {
        if (sReleaseEnabled) {
            LOG.debug("[activityStart] " + screenName);
            // The screen name is set on the tracker itself, so later hits from it, such as
            // user-data app views, also carry the last screen.
            mActiveTracker.set(Fields.SCREEN_NAME, screenName);
            mActiveTracker.send(MapBuilder.createAppView().build());
        }
    }

    public void sendEvent(String aEventAction, String aEventLabel) {
        if (sReleaseEnabled) {
            LOG.debug("[sendEvent] eventAction:" + aEventAction + "; eventLabel" + aEventLabel);
            mActiveTracker.send(MapBuilder.createEvent(
                    EVENT_CATEGORY,  // Event category (required)
                    aEventAction,    // Event action (required)
                    aEventLabel,     // Event label
                    null)            // Event value
                    .build());
        }
    }

    /** send user name and client name to GA service.
     *  If client name of user name empty. Don't send this data
     */
    public void sendUserData() {
        // Both lookups fall back to USER_TEST and CLIENT_TEST when their tables have no rows, so
        // only stored empty values stop the send below.
        DbEngine dbEngine = DbEngineProvider.getDbEngineWithoutConnect();
        if (dbEngine == null) {
            LOG.error("Database not initialized");
        } else {
            String userName = getUserName(dbEngine);
            String clientName = getClientName(dbEngine);
            sendUserData(userName, clientName);
        }
    }

    public void sendUserData(String aUserName, String aClientName) {
        // Applies all three gates: the database flag, the preference switch and the release flag.
        boolean enabledSensitiveData = getEnabledSensitiveData();
        sendUserData(enabledSensitiveData, aUserName, aClientName);
    }

    private void sendUserData(boolean aEnabledSensitiveData, String aUserName, String aClientName) {
        if (sReleaseEnabled) {
            if (aEnabledSensitiveData) {
                LOG.debug("userName: '" + aUserName + "'; clienName: '" + aClientName + "'");
                // Both names are required; if either is empty, nothing is set or sent. The
                // dimensions are set on the tracker and then carried by an app-view hit.
                if (!(TextUtils.isEmpty(aUserName) || TextUtils.isEmpty(aClientName))) {
                    LOG.debug("Send user data");
                    mActiveTracker.set(Fields.customDimension(DIMENSION_CLIENT), aClientName);
                    mActiveTracker.set(Fields.customDimension(DIMENSION_USER), aUserName);
                    mActiveTracker.send(MapBuilder.createAppView().build());
                }
            }
        }
    }

    public void sendException(String name, String synclog, String description, boolean isFataError) {
        if (sReleaseEnabled) {
            // The description becomes "name:description", e.g. "MSync:Fast:" followed by the log
            // text. The synclog text rides in dimension 3.
            description = name + ":"+description;
            mActiveTracker.send(MapBuilder.createException(
                            description,
                            isFataError)
                            .set(Fields.customDimension(DIMENSION_EXCEPTION_MESSAGE), synclog)
                            .build()
            );
        }
    }

	private String stripDescriptionForGA(String msg){
        // Removes " Rows affected: N." and " Time taken: T." trailers from CRLF-terminated lines
        // and keeps the line break, e.g. "insert Rows affected: 3.\r\n" becomes "insert\r\n".
        return msg.replaceAll("\\sRows affected:\\s-?\\d+\\.\r\n", "\r\n").replaceAll("\\sTime taken:\\s\\d+(\\.\\d+)?\\.\r\n","\r\n");
	}
	private String stripMessageForGA(String msg){
        // Keeps only the failing message in front of LOGS_QUERY_SEPARATOR and drops the context
        // lines. Text without the separator is returned whole.
        final int idx = msg.indexOf(LOGS_QUERY_SEPARATOR);
        return idx >= 0 ? msg.substring(0, idx) : msg;
	}

    /**
     * messageLevel 0 means fatal, 1 means error, and anything else means success. The label chosen
     * here feeds the timing hit that ends every report.
     */
    public void sendSyncReport(final String dbPath, final int messageLevel, final long syncDuration, final String errorMessage, final String timingName){
        try {
            /*load user info*/
            final String cn, un;
            boolean enabledSesitiveData = false;
            String clientName = null;
            String userName = null;
			// The custom database is opened, read and disconnected on the calling thread before
			// the worker starts. A null path or failed open leaves the names null and the flag
			// false.
			if (dbPath != null) {
                DbEngine dbe = DbEngineProvider.openCustomDatabase(dbPath);
                if (dbe != null) {
                    try {
                        enabledSesitiveData = getEnabledSesitiveData(dbe);
                        clientName = getClientName(dbe);
                        userName = getUserName(dbe);
                    } finally {
                        dbe.dbDisconnect();
                    }
                }
			}

            // Final copies so the anonymous Runnable can read them.
            cn=clientName;
            un=userName;
            final boolean enabled = enabledSesitiveData;

            /*ga send code*/
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Any exception in the worker is printed and ends the report, so later hits
                    // such as the timing are skipped.
                    try{
                    LOG.debug("sendReport()");
                    // Uses only the flag from the given database, not the preference switch; the
                    // release check still happens inside sendUserData.
                    if (cn!=null&&un!=null)
                        sendUserData(enabled, un, cn);
                    final int FATAL = 0;
                    final int ERROR = 1;
                    String label = LABEL_SYNC_SUCCESS;
                    if (messageLevel==FATAL) {
                        label = LABEL_SYNC_FATAL;
                        ISQLDatabase db = DbEngineProvider.getISQLiteConcreteSettingsDb();
                        Cursor c = db.rawQuery(LOGS_QUERY.replace("{0}", LABEL_SYNC_FATAL), new String[0]);
                        String errorText = errorMessage != null ? errorMessage : "";
                        // Only the first fatal row is reported. With no such row, errorMessage (or
                        // "") is used, and since it has no separator its whole text also becomes
                        // the dimension value.
                        if (c.moveToNext()) {
                            errorText = c.getString(0);
                        }
                        c.close();
                        errorText = stripDescriptionForGA(errorText);
                        LOG.debug("ga fatal: "+errorText);
                        sendException("MSync:" + timingName, stripMessageForGA(errorText), errorText, true);
                    }else if (messageLevel==ERROR) {
                        label = LABEL_SYNC_ERROR;
                        ISQLDatabase db = DbEngineProvider.getISQLiteConcreteSettingsDb();
                        Cursor c = db.rawQuery(LOGS_QUERY.replace("{0}", LABEL_SYNC_ERROR), new String[0]);
                        // Every matching error row becomes its own non-fatal exception hit, all
                        // under the same timing name.
                        while (c.moveToNext()) {
                            String m = c.getString(0);
                            m = stripDescriptionForGA(m);
                            LOG.debug("ga error: "+m);
                            sendException("MSync:" + timingName, stripMessageForGA(m), m, false);
                        }
                        c.close();
                    }
                    LOG.debug("ga timing: "+timingName+", "+label+", "+syncDuration);
                    sendSyncTiming(timingName, label, syncDuration);
                    }catch (Exception e){e.printStackTrace();}
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Get enabled sensitive data from GoogleAnalytics property and global config
     *
     * @return true - GoogleAnalytics is enabled
     */
    private boolean getEnabledSensitiveData() {
        // All three must hold; e.g. a database flag of true with the preference off yields false.
        return mEnabledSensitiveData
                && Preferences.getObj().B_GOOGLE_ANALYTICS_ENABLE.get()
                && sReleaseEnabled;
    }

    /** Send timing report to GA
     *
     * @param name - name of timing
     * @param label- info for label field
     * @param duration -time of timing operation
     */
	private void sendSyncTiming(String name, String label, long duration) {
        // Example: name "Fast" gives the timing name "MSync:Fast".
        String fullName = NAME_SYNC + name;
        LOG.debug("name="+fullName+ ", label="+label+", duration"+duration);
        if (sReleaseEnabled) {
            mActiveTracker.send(MapBuilder.createTiming(
                                    SalesWorksTracker.EVENT_CATEGORY,  // Timing category (required)
                                    duration,                          // Timing interval in milliseconds (required)
                                    fullName,                          // Timing name
                                    label)                             // Timing label
                                    .build());
        }
	}


    /*help method for get info about user from database*/
    /**
     * @param db Connected to database, but doesn't opened transaction
     */
    private String getUserName(DbEngine db) {
        String userName = "USER_TEST";
        // Takes the first row via LIMIT 1, and USER_TEST remains when the table is empty.
        Cursor cursor =  db.openCursor(new CursorOrder(new SqlCommand("SELECT MerchName FROM tblMobileModuleUser LIMIT 1")));
        if (cursor.moveToFirst()) {
            userName = cursor.getString(0);
        }
        cursor.close();
        return userName;
    }

    /**
     * @param db Connected to database, but doesn't opened transaction
     */
    private String getClientName(DbEngine db) {
        String clientName = "CLIENT_TEST";
        // The first row read wins, and CLIENT_TEST remains when the table is empty.
        Cursor cursor =  db.openCursor(new CursorOrder(new SqlCommand("SELECT ClientName FROM tblUseGoogleAnalytics")));
        if (cursor.moveToFirst()) {
            clientName = cursor.getString(0);
        }
        cursor.close();
        return clientName;
    }

    /** Check enabled using GoogleAnalytics in SalesWorks application
     * @param db Connected to database, but doesn't opened transaction
     */
    private boolean getEnabledSesitiveData(DbEngine db) {
        boolean result = false;
        Cursor cursor =  db.openCursor(new CursorOrder(
                new SqlCommand("SELECT UseGoogleAnalytics FROM tblUseGoogleAnalytics")));
        // No row means false; any nonzero value in the first row means true.
        if (cursor.moveToFirst()) {
            if (cursor.getInt(0) != 0) {
                result = true;
            } else {
                result = false;
            }
        }
        cursor.close();
        return result;
    }

}
