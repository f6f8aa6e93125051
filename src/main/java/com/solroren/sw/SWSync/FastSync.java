/*
 * Runs a one-off sync or load of the active database through the sync service, and reports the
 * outcome to an IListener. getParams turns the stored sync settings into a server, port and mode,
 * or returns null when no server can be found. StartSync first sets the held flag on every visit
 * and new outlet except the chosen visit and its outlet, syncs on a worker thread via
 * SyncServiceProxy, and clears the held flags again if the sync fails. StartLoad follows the same
 * connect-then-thread path without touching the flags. The nested Notification class shows or
 * replaces a single status notification.
 */
package com.solroren.sw.SWSync;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.solroren.sw.SWE.DbList;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Settings.DbSyncSettings;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrderingSplitter;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.swe.sync.transport.enums.Protocols;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import ra.dbengine.SqlCommand;
import ra.dbengine.interfaces.DbEngine;

public class FastSync {

    /**
     * Table and column names spliced into the SQL of markVisitsAndOutlets and
     * unmarkVisitsAndOutlets; the outlet id column is spelled Ol_Id in the visit table and OL_Id
     * in the outlet table.
     */
    public static final String tblOutletCardH = "tblOutletCardH";
    private static final String tblOutletCardH_OlCard_Id = "OLCard_Id";
    private static final String tblOutletCardH_Ol_Id = "Ol_Id";
    private static final String tblOutletCardH_SyncStatus = "SyncStatus";

    private static final String tblOutlets = "tblOutlets";
    private static final String tblOutlets_Ol_Id = "OL_Id";
    private static final String tblOutlets_SyncStatus = "SyncStatus";

    /**
     * Callbacks from one sync run: onCreate comes from the constructor, Started is forwarded from
     * the service, and Finish gets null on success or the first fatal message on failure.
     */
    public interface IListener {
        void onCreate(FastSync fs) throws Exception;
        void Started();
        void Finish(String errormsg);
    }

    private IListener listener;
    private Context ctx;

    /**
     * The ordering split runs before listener.onCreate, so the listener sees the split data; an
     * exception from either one escapes the constructor.
     */
    public FastSync(Context ctx, IListener listener) throws Exception {
        this.ctx = ctx;
        this.listener = listener;

        DbOrderingSplitter.splitBeforeSync();

        listener.onCreate(this);
    }

    public Context getContext() {
        return ctx;
    }

    /**
     * Gives null whenever no server name is resolved, for example when the settings have an empty
     * dbName, the sync point lists no servers, or the host splits to an empty first part.
     */
    static SyncService.Params getParams(String dbName, int mode) throws ParserConfigurationException, SAXException, IOException {
        SyncService.Params params = new SyncService.Params();
        params.dbName = dbName;
        params.mode = mode;

        DbSyncSettings dss = DbSyncSettings.get(dbName);

        // With an empty settings dbName, server and port stay unset, so the method returns null.
        if (dss.dbName.length() > 0) {
            if (dss.isSyncPointUsed) {
                if (dss.syncPoint != null && dss.syncPoint.length() > 0) {
                    SyncPoint sp = new SyncPoint(dss.syncPoint);

                    if (sp.servers.length > 0) {
                        int i = 0;
                        // Linear search for the server whose name equals dss.server; with servers
                        // [A, B], "B" gives i=1, while "C" runs i to 2 and falls back to index 0.
                        while (i < sp.servers.length && sp.servers[i].name.compareTo(dss.server) != 0) {
                            ++i;
                        }
                        if (i >= sp.servers.length) {
                            i = 0;
                        }

                        params.server = sp.servers[i].getHost();
                        params.port = sp.servers[i].getPort();
                    }
                }
            } else {
                // Only the first part of the split host string is kept as the server; the port
                // comes from the separate port setting.
                params.server = Protocols.splitAddr(dss.host)[0];
                params.port = dss.port;
            }

            // A port of zero or less is replaced by the default 24986. This applies to both
            // branches, so a sync point with no servers also gets it, but its null server still
            // yields a null result.
            if (params.port <= 0) {
                params.port = 24986;
            }
        }

        // The settings are closed before the null check, so they are released on every path that
        // returns normally.
        dss.close();

        if (params.server == null || params.server.length() == 0) {
            params = null;
        }

        return params;
    }

    /**
     * Joins the ids into an SQL list, so {12, 34} gives "12,34". An empty array throws
     * ArrayIndexOutOfBoundsException at olcardid[0] before any transaction starts.
     */
    public static void markVisitsAndOutlets(long[] olcardid) {
        String visitIdStr = String.valueOf(olcardid[0]);
        for (int i = 1; i < olcardid.length; i++) {
            visitIdStr += "," + String.valueOf(olcardid[i]);
        }

        DbEngine db = DbEngineProvider.getDbEngine();

        // Both updates share one transaction, and the finally block ends it even if an update or
        // the commit marker throws.
        try {
            db.getProcessor().beginTransaction();

            // Touches every visit row: listed visits have the held flag cleared, and all other
            // visits have it set.
            SqlCommand cmd = new SqlCommand("update " + tblOutletCardH + " set " + tblOutletCardH_SyncStatus +
                    "=case when " + tblOutletCardH_OlCard_Id + " in(" + visitIdStr + ") then " + SyncStatusFlag.qryUnsetHeld(tblOutletCardH_SyncStatus) +
                    " else " + SyncStatusFlag.qrySetHeld(tblOutletCardH_SyncStatus) + " end",
                    new String[]{tblOutletCardH});
            db.execute(cmd);

            // Only rows matching qryIsNew change. New outlets referenced by a listed visit have
            // the held flag cleared, and the other new outlets have it set; outlets that are not
            // new keep their status.
            cmd = new SqlCommand("update " + tblOutlets + " set " + tblOutlets_SyncStatus +
                    "=case when " + tblOutlets_Ol_Id + " in(select " + tblOutletCardH_Ol_Id + " from " + tblOutletCardH +
                    " where " + tblOutletCardH_OlCard_Id + " in(" + visitIdStr + ")) then " + SyncStatusFlag.qryUnsetHeld(tblOutlets_SyncStatus) +
                    " else " + SyncStatusFlag.qrySetHeld(tblOutlets_SyncStatus) +
                    " end where(" + SyncStatusFlag.qryIsNew(tblOutlets_SyncStatus) + ")",
                    new String[]{tblOutlets});
            db.execute(cmd);

            db.getProcessor().setTransactionSuccessful();
        } finally {
            db.getProcessor().endTransaction();
        }
    }

    /**
     * Clears the held flag on every row that has it, in both tables. This undoes
     * markVisitsAndOutlets. StartSync calls it after a failed run.
     */
    public static void unmarkVisitsAndOutlets() {
        DbEngine db = DbEngineProvider.getDbEngine();

        try {
            db.getProcessor().beginTransaction();

            SqlCommand cmd = new SqlCommand("update " + tblOutletCardH + " set " + tblOutletCardH_SyncStatus +
                    "=" + SyncStatusFlag.qryUnsetHeld(tblOutletCardH_SyncStatus) +
                    " where " + SyncStatusFlag.qryIsHeld(tblOutletCardH_SyncStatus),
                    new String[]{tblOutletCardH});
            db.execute(cmd);

            cmd = new SqlCommand("update " + tblOutlets + " set " + tblOutlets_SyncStatus +
                    "=" + SyncStatusFlag.qryUnsetHeld(tblOutlets_SyncStatus) +
                    " where " + SyncStatusFlag.qryIsHeld(tblOutlets_SyncStatus),
                    new String[]{tblOutlets});
            db.execute(cmd);

            db.getProcessor().setTransactionSuccessful();
        } finally {
            db.getProcessor().endTransaction();
        }
    }

    public static class Notification {
        /**
         * One id is shared by all notices, so each show replaces the previous one. The value comes
         * from the class hash, which stays fixed for the life of the process.
         */
        private static final int NOTIFICATION_ID = FastSync.class.hashCode();
        private static final int IC_ERROR = R.drawable.ic_fastsync_error;
        private static final int IC_PASSIVE = R.drawable.ic_fastsync_passive;

        /**
         * Fetched lazily on the first show; until then hide does nothing.
         */
        private static android.app.NotificationManager mManager = null;

        public static void ShowPassive(Context ctx) {
            String msg = ctx.getString(R.string.msg_fast_sync_in_idle);
            show(ctx, IC_PASSIVE, msg);
        }

        public static void ShowError(Context ctx, String msg) {
            show(ctx, IC_ERROR, msg);
        }

        public static void hide(Context ctx) {
            if (mManager != null)
                mManager.cancel(NOTIFICATION_ID);
        }

        private static void show(Context ctx, int icon, String msg) {
            // Cancels any current notice first, so a passive and an error notice never appear
            // together.
            hide(ctx);

            Intent notificationIntent = new Intent();
            // The content intent wraps an empty Intent as a broadcast, with request code 0 and no
            // flags.
            PendingIntent contentIntent = PendingIntent.getBroadcast(ctx, 0, notificationIntent, 0);

            android.app.Notification note = new android.support.v4.app.NotificationCompat.Builder(ctx)
                    .setSmallIcon(icon)
                    .setContentTitle(ctx.getResources().getString(R.string.app_name))
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent)
                    .setContentText(msg)
                    .setTicker(msg)
                    .build();

            // Error notices clear themselves when tapped, while the idle notice cannot be swiped
            // away.
            if (icon == IC_ERROR)
                note.flags = android.app.Notification.FLAG_AUTO_CANCEL;
            else
                note.flags = android.app.Notification.FLAG_NO_CLEAR;

            if (mManager == null)
                mManager = (android.app.NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            mManager.notify(NOTIFICATION_ID, note);
        }
    }

    /**
     * Adapter for one headless run. It answers the service's prompts with fixed defaults (-1,
     * false, false, null), ignores progress callbacks, and keeps the first fatal message for
     * Finish.
     */
    abstract static class Listener implements SyncServiceProxy.ISyncListener {
        String mErrorMsg = null;
        IListener mListener;

        public Listener(IListener l) {
            mListener = l;
        }

        @Override
        public int SelectDatabase(String[] assoc_dbs) {
            return -1;
        }

        @Override
        public boolean OverrideExistingDatabase(String filename) {
            return false;
        }


        @Override
        public boolean UpdateFound(String version) {
            return false;
        }

        @Override
        public String GetPincode() {
            return null;
        }

        @Override
        public void Started() {
            mListener.Started();
        }

        @Override
        public void ServerTime(long millis) {

        }

        @Override
        public void SetStepsCount(int stepsCount) {

        }

        @Override
        public void SetStepsTitle(String stepName) {

        }

        @Override
        public void SetCurrentStep(int step) {

        }

        @Override
        public void Write(String s, SWSyncListener.EventLevel level) {
            // Later fatal messages are dropped, so the earliest one is reported.
            if (level == SWSyncListener.EventLevel.Fatal && mErrorMsg == null)
                mErrorMsg = s;
        }

        /**
         * On failure the message may still be null if no Fatal event was written.
         */
        @Override
        public void Finish(boolean isSucceeded, String dbName, String dbPath, int mode) {
            if (isSucceeded)
                mListener.Finish(null);
            else {
                mListener.Finish(mErrorMsg);
            }
        }
    }

    /**
     * The return value is only whether the service connection started, and it is false when
     * getParams gives null. The sync result arrives later through IListener.Finish.
     */
    public boolean StartSync(final long olCard_Id) throws Exception {
        boolean ok = false;

        DbList dbl = new DbList(null);

        // The mode constant is passed through unchanged into params.mode; StartLoad passes a
        // different one.
        final SyncService.Params params = getParams(dbl.getActive(), 1073742848);

        if (params == null) {
            ok = false;
        } else {
            final SyncServiceProxy scp = new SyncServiceProxy();

            class MyListener extends Listener {
                public MyListener(IListener l) {
                    super(l);
                }

                @Override
                public void Finish(boolean isSucceeded, String dbName, String dbPath, int mode) {
                    // Clears the held flags before reporting failure. This also runs when the
                    // database was busy, where nothing was marked, and then clears any held flags
                    // already present.
                    if (!isSucceeded) {
                        FastSync.unmarkVisitsAndOutlets();
                    }
                    Log.d("FastSync", "Finish = " + isSucceeded);
                    super.Finish(isSucceeded, dbName, dbPath, mode);
                }

                @Override
                public void serviceConnected(boolean db_in_progress) {
                    // A busy database ends the run as a failure without marking anything.
                    if (db_in_progress) {
                        Finish(false, null, null, 0);
                    } else {
                        // The flags are set on the callback thread before the worker starts, so
                        // they are already in place when startSync runs.
                        FastSync.markVisitsAndOutlets(new long[]{olCard_Id});

                        (new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // A RemoteException leaves res false, so the failure still reaches
                                // Finish and triggers the unmarking.
                                boolean res = false;
                                try {
                                    res = scp.startSync(params, R.string.msg_fast_sync_in_progress);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                Finish(res, null, null, 0);
                                // The disconnect comes after Finish, so the listener hears the
                                // result before the connection is released.
                                scp.disconnect(ctx);
                            }
                        })).start();
                    }
                }
            }

            // The rest of the work is driven by serviceConnected once the proxy connects.
            ok = scp.connect(ctx, new MyListener(listener));
        }


        return ok;
    }

    /**
     * Same flow as StartSync with another mode, but it sets no held flags and a failure does not
     * clear any.
     */
    public boolean StartLoad() throws Exception {
        boolean ok = false;

        DbList dbl = new DbList(null);

        final SyncService.Params params = getParams(dbl.getActive(), 1073743872);

        if (params == null) {
            ok = false;
        } else {
            final SyncServiceProxy scp = new SyncServiceProxy();

            class MyListener extends Listener {
                public MyListener(IListener l) {
                    super(l);
                }

                @Override
                public void serviceConnected(boolean db_in_progress) {
                    if (db_in_progress) {
                        Finish(false, null, null, 0);
                    } else {
                        (new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean res = false;
                                try {
                                    res = scp.startSync(params, R.string.msg_fast_sync_in_progress);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                // This uses the base Finish, so it reports the outcome without
                                // clearing any held flags.
                                Finish(res, null, null, 0);
                                scp.disconnect(ctx);
                            }
                        })).start();
                    }
                }
            }

            ok = scp.connect(ctx, new MyListener(listener));
        }


        return ok;
    }
}
