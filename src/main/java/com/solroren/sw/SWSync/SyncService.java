/*
 * Runs database upgrade, recovery and sync jobs for a bound client and relays the sync client's
 * progress callbacks back to that client. Each binder call takes the single listener slot under a
 * lock on the service, and throws RemoteException if another job already holds it. It then runs
 * the SWSyncClient work in the foreground on the calling binder thread and clears the slot when
 * done. While the slot is set, events from the client arrive in this class's SWSyncListener
 * methods and go to the remote listener. Without a listener, each of those methods returns a fixed
 * default. onCreate must run first, since it builds the client and registers this service as its
 * listener.
 */
package com.solroren.sw.SWSync;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import com.solroren.sw.SWE.DbList;
import com.solroren.sw.SWE.R;
import com.solroren.sw.db.DbEngineProvider;

import org.apache.log4j.Logger;

public class SyncService extends Service implements SWSyncListener 
{
    private final static Logger LOG = Logger.getLogger(SyncService.class);
        
    /**
     * Class.hashCode is an identity hash, fixed for the life of the process, so every
     * startForeground call here reuses one notification id.
     */
    private final static int NOTIFICATION_ID = FastSync.class.hashCode();
    private final static int ICON = R.drawable.ic_fastsync_active;

    /**
     * Created in onCreate and closed in onDestroy; all three jobs and cancelSync go through this
     * one instance.
     */
    SWSyncClient            clnt;
    /**
     * Remote listener of the job in progress; non-null means busy. The binder methods set and
     * clear it while holding the lock on SyncService.this, and isWorking reads it under the same
     * lock.
     */
    ISWSyncListener         listener;

    /**
     * Puts the service in the foreground with a notification showing text, so it keeps running
     * while a job blocks the binder thread. It returns true on every path, so the callers' working
     * checks always pass.
     */
    private boolean startService(final String text)
    {
        NotificationCompat.Builder bld = new NotificationCompat.Builder(this)
        .setSmallIcon(ICON)
        .setContentTitle(getString(R.string.app_name))
        .setContentText(text);
        
        Notification nfc = bld.build();
        Intent ii = new Intent(this, SyncService.class);
        
        // Tapping the notification sends a start intent to this service, which onStartCommand only
        // logs.
        nfc.contentIntent = PendingIntent.getService(this, 123, ii, 0);
        
        super.startForeground(NOTIFICATION_ID, nfc);
        return true;
    }

    /**
     * Sync settings passed across the binder as one text string, built by toString and read back
     * by fromString.
     */
    public static class Params 
    {
        public boolean  canTrack;
        public String   server;
        public int      port;
        public String   dbName;         // имя базы данных (без пути)
        /**
         * Not part of the text form; startSync fills it from DbList after parsing.
         */
        public String   dbPath;         // полный путь до базы
        public String   updatePath;     // путь до запакованного аплейта
        public int      mode;           // режим синхронизации

        /**
         * Splits on commas, then splits each pair on colons, matching keys without regard to case
         * and ignoring unknown ones. A value holding a colon keeps only the part before the next
         * colon. A known key with no value throws ArrayIndexOutOfBoundsException, and a
         * non-numeric port or mode throws NumberFormatException. For example,
         * "host:srv,port:80,db:main" gives server "srv", port 80 and dbName "main", with canTrack
         * left false.
         */
        public static Params fromString(String text)
        {
            String pms[] = text.split(",");
            Params p = new Params();
            for (int ii = 0; ii < pms.length; ++ii)
            {
                String v[] = pms[ii].split(":");
                if      (v[0].equalsIgnoreCase("host"))
                    p.server = v[1];
                else if (v[0].equalsIgnoreCase("port"))
                    p.port = Integer.parseInt(v[1]);
                else if (v[0].equalsIgnoreCase("mode"))
                    p.mode = Integer.parseInt(v[1]);
                else if (v[0].equalsIgnoreCase("db"))
                    p.dbName = v[1];
                else if (v[0].equalsIgnoreCase("up"))
                    p.updatePath = v[1];
                else if (v[0].equalsIgnoreCase("track"))
                    p.canTrack = Boolean.parseBoolean(v[1]);
            }
            return p;
        }

        /**
         * Always starts with the track flag and adds host, port, mode, db and up only when set.
         * Zero numbers and null or empty strings are left out, so fromString reads them back as 0
         * or null. canTrack false with server "srv" and port 80 gives
         * "track:false,host:srv,port:80".
         */
        public String toString()
        {
            String r = "track:" + canTrack;
            if (server != null && server.length() > 0)
                r += ",host:" + server;
            if (port != 0)
                r += ",port:" + port;
            if (mode != 0)
                r += ",mode:" + mode;
            if (dbName != null && dbName.length() > 0)
                r += ",db:" + dbName;
            if (updatePath != null && updatePath.length() > 0)
                r += ",up:" + updatePath;
            return r;
        }
    }

    // процессинг
    private final ISyncService.Stub mBinder = new ISyncService.Stub() 
    {
        // Claims the listener slot, shows the upgrade notification and returns the client's
        // UpgradeDb result. The finally block frees the slot even when UpgradeDb throws, so a
        // failure does not leave isWorking true.
        @Override
        public boolean upgradeDb(IBinder listener, final String dbPath) throws RemoteException 
        {
            boolean res = false;

            synchronized(SyncService.this) 
            {
                // A second client, or a second call while a job runs, is refused here instead of
                // replacing the first listener.
                if (SyncService.this.listener != null)
                    throw new RemoteException();
                SyncService.this.listener = ISWSyncListener.Stub.asInterface(listener);
            }
            
            try 
            {
                boolean working = startService(getString(R.string.label_dialog_db_upgrade_progress_title));
                if (working)
                    res = clnt.UpgradeDb(SyncService.this, dbPath);
            }
            finally 
            {
                synchronized(SyncService.this) {
                    SyncService.this.listener = null;
                }
            }
            return res;
        }
        
        // Same slot handling as upgradeDb, but recoverDb returns nothing, so the caller learns the
        // outcome only through the listener callbacks.
        @Override
        public void recoverDb(IBinder listener, final String dbPath) throws RemoteException
        {
            synchronized(SyncService.this) 
            {
                if (SyncService.this.listener != null)
                    throw new RemoteException();
                SyncService.this.listener = ISWSyncListener.Stub.asInterface(listener);
            }

            try 
            {
                boolean working = startService("SWE Mobile db check");
                if (working)
                    clnt.RecoverDb(SyncService.this, dbPath);
            }
            finally 
            {
                synchronized(SyncService.this) {
                    SyncService.this.listener = null;
                }
            }
        }

        // Claims the slot, parses syncParams, and picks the database path and category set. It
        // then runs the sync to its end on this binder thread, stops the service and frees the
        // slot.
        @Override
        public boolean startSync(IBinder listener, final String syncParams, final String title) throws RemoteException 
        {
            boolean res = false;

            synchronized(SyncService.this) 
            {
                if (SyncService.this.listener != null)
                    throw new RemoteException();
                SyncService.this.listener = ISWSyncListener.Stub.asInterface(listener);
            }

            Params pms = null;

            // разбираем параметры для последующего логирования
            try
            {
                // A malformed string makes fromString throw a RuntimeException; the slot is freed
                // before rethrowing, so the service does not stay busy.
                pms = Params.fromString(syncParams);
            }
            catch (RuntimeException e)
            {
                synchronized(SyncService.this) 
                {
                    SyncService.this.listener = null;
                }
                throw e;
            }

            LOG.info("Start sync: server " + pms.server + ", port " + pms.port + ", dbName " + pms.dbName + ", mode " + pms.mode);

            if (startService(title))
            {
                LOG.debug("service is starting");
                try
                {
                    // DbList tells whether the named database is already registered and gives its
                    // full path.
                    DbList l = new DbList(SyncService.this);
                    // Starts from the category bits in the mode value; FirstSync may be added
                    // below.
                    SWSyncClient.InfoCategoryTypes ict = new SWSyncClient.InfoCategoryTypes(pms.mode);
                    // With no name, an empty name or a name not found in DbList, category FirstSync
                    // (515) is added. The path is then built from the literal "%s" instead of
                    // a database name.
                    if (pms.dbName==null || pms.dbName.length()==0 || l.getDb(pms.dbName)==null) {

                        LOG.debug("Database "+pms.dbName+" not found. Probably, it's must be first sync?");

                        // база не найдена - запрашиваем первую синхронизацию
                        ict.add(SWSyncClient.InfoCategoryTypes.FirstSync);

                        pms.dbPath = l.getDbFullPath("%s");

                    } else {
                        pms.dbPath = l.getDbFullPath(pms.dbName);
                    }
                    // Path, name and update path must be set before Start, which takes the server,
                    // port, current network type and categories.
                    clnt.SetDatabase(pms.dbPath, pms.dbName);
                    clnt.SetUpdatePath(pms.updatePath);
                    clnt.Start(pms.server, pms.port, getConnectionType(), ict);
                    // Blocks until the sync thread ends. The listener slot therefore stays set,
                    // and the client's callbacks keep reaching the remote listener for the whole
                    // sync.
                    clnt.JoinThread();
                    LOG.info("Sync thread finished");
                }
                catch (Exception e) {
                    // Any failure in setup or in the sync is printed and swallowed, so stopSelf
                    // and the slot release below still run.
                    e.printStackTrace();
                }
                LOG.debug("begin stopping service");
                // Asks the system to stop the service once the sync is over; while a client is
                // still bound it stays alive until unbound.
                stopSelf();
                LOG.debug("end service stopped");
            }

            // Released after stopSelf, so isWorking stays true until the whole sync, shutdown
            // request included, is over.
            synchronized(SyncService.this) 
            {
                SyncService.this.listener = null;
            }
            return res;
        }
        
        // Forwards the cancel only while a job holds the slot; otherwise it does nothing.
        public void cancelSync() throws RemoteException 
        {
            if (isWorking()) 
            {
                clnt.Cancel();
            }
        }

        public boolean isWorking() throws RemoteException 
        {
            synchronized(SyncService.this) {
                return SyncService.this.listener != null;
            }
        }
    };

    /**
     * Builds the client on the settings database path and registers this service as its listener
     * before any binder call can arrive, so the forwarding methods below receive its events.
     */
    @Override
    public void onCreate() 
    {
        LOG.debug("onCreate");
        listener = null;
        clnt = new SWSyncClient(this, DbEngineProvider.getSettingsDbPath());
        clnt.SetListener(this);
        super.onCreate();
    }
    
    /**
     * Closes the client built in onCreate.
     */
    @Override
    public void onDestroy() {
        LOG.debug("onDestroy");
        if (clnt != null)
        {
            clnt.close();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) 
    {
        LOG.debug("onBind");
        return mBinder;
    }
    
    /**
     * START_NOT_STICKY means the system does not recreate the service after killing it. Jobs come
     * only through the binder, so a start intent is just logged.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
        LOG.debug("Received start id " + startId + ": " + intent);
        return START_NOT_STICKY;
    }
    
    /**
     * Maps the active connected network to the client's connection type: mobile to Modem, Wi-Fi to
     * WiFi and Ethernet to LAN. With no network, a disconnected one or any other type, the result
     * stays ActiveSync.
     */
    private SWSyncClient.ConnectionType getConnectionType()
    {
        SWSyncClient.ConnectionType r = SWSyncClient.ConnectionType.ActiveSync;
        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rns = connMgr.getActiveNetworkInfo();
        if (rns != null && rns.isConnected())
        {
            switch(rns.getType())
            {
            case ConnectivityManager.TYPE_MOBILE:
                r = SWSyncClient.ConnectionType.Modem;
                break;
            case ConnectivityManager.TYPE_WIFI:
                r = SWSyncClient.ConnectionType.WiFi;
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                r = SWSyncClient.ConnectionType.LAN;
                break;
            }
        }
        return r;
    }
    
    /**
     * Each method from here on passes one client event to the remote listener. If there is no
     * listener, or the remote call fails, each returns a fixed default; here that is -1, which the
     * proxy's sync listener treats as a cancel.
     */
    @Override
    public int SelectDatabase(String[] names) 
    {
        if (listener != null)
        {
            try {
                return listener.SelectDatabase(names);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    @Override
    public boolean OverrideExistingDatabase(String dbName) 
    {
        if (listener != null)
        {
            try {
                return listener.OverrideExistingDatabase(dbName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Defaults to false when there is no listener or the call fails.
     */
    @Override
    public boolean UpdateFound(String version) 
    {
        if (listener != null)
        {
            try {
                return listener.UpdateFound(version);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Defaults to null when there is no listener or the call fails.
     */
    @Override
    public String GetPincode() 
    {
        if (listener != null)
        {
            try {
                return listener.GetPincode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void ServerTime(long t) 
    {
        if (listener != null)
        {
            try {
                listener.ServerTime(t);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void Started() 
    {
        if (listener != null)
        {
            try {
                listener.Started();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void SetStepsCount(int count) {
        if (listener != null)
        {
            try {
                listener.SetStepsCount(count);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void SetStepsTitle(String stepTitle) 
    {
        if (listener != null)
        {
            try {
                listener.SetStepsTitle(stepTitle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void SetCurrentStep(int stepNumber) 
    {
        if (listener != null)
        {
            try {
                listener.SetCurrentStep(stepNumber);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
        
    /**
     * Sends the level as its ordinal; the proxy turns it back with EventLevel.values(), so both
     * sides rely on the same enum order.
     */
    @Override
    public void Write(String msg, EventLevel lvl) 
    {
        if (listener != null)
        {
            try {
                listener.Write(msg, lvl.ordinal());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The proxy uses this event to record the result that its blocking job methods return.
     */
    @Override
    public void Finish(boolean success, String dbName, String dbPath, int mode) 
    {
        if (listener != null)
        {
            try {
                listener.Finish(success, dbName, dbPath, mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
