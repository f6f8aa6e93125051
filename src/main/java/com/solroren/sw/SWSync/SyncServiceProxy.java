/*
 * Client side of SyncService: binds to it, starts upgrade, recovery or sync jobs through its
 * binder, and turns the service's callbacks into calls on the caller's ISyncListener. connect must
 * come first, because service is set only in onServiceConnected and every job method dereferences
 * it. Each job method installs a new listener stub, resets mIsSucceeded and makes a blocking
 * binder call; the stub's Finish stores the outcome, which the method then returns. For sync, a
 * subclass stub also times the run, tracks the lowest message level and sends a report. It also
 * registers the synced database, copies its security settings into the settings database and
 * deletes the file of a failed first sync.
 */
package com.solroren.sw.SWSync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.solroren.sw.SWE.DbList;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.db.units.Settings.DbDatabaseList;
import com.solroren.sw.core.db.collection.DbSettingBase;
import com.solroren.sw.db.DbEngineProvider;

import java.io.File;

import org.apache.log4j.Logger;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;
import ra.dbengine.interfaces.DbEngine;

public class SyncServiceProxy 
{
    private final static Logger LOG = Logger.getLogger(SyncServiceProxy.class);

    /**
     * Reads five preferences from the synced database in id order; syncSecurityPreferences maps
     * ids 460 to 464 to securePassword, daysPasswordIsActive, loginAfterScreenBlock,
     * passwordFailureTimes and loginTimeout.
     */
    private static final String sGET_PREFERENCE_VALUE_MAINDB = 
            "SELECT Pref_Id, PrefValue FROM tblPreferences "
            + "WHERE Pref_Id IN(460, 461, 462, 463, 464) "
            + "ORDER BY Pref_Id";
    
    /**
     * Template for the settings row of one database. Each bracketed token is replaced by text: the
     * numbers go in unquoted, and the name goes inside quotes with its single quotes doubled.
     */
    private static final String sSET_PREFERENCE_VALUE_SETDB = "update databases set "
                            + "loginTimeout = [LOGIN_TIMEOUT], "
                            + "securePassword = [SECURE_PASSWORD], "
                            + "daysPasswordIsActive = [DAYS_PASSWORD_IS_ACTIVE], "
                            + "loginAfterScreenBlock = [LOGIN_AFTER_SCREEN_BLOCK], "
                            + "passwordFailureTimes = [PASSWORD_FAILURE_TIMES] "
                            + "where name='[DB_NAME]'";
                        
    class ServiceConnectionImpl implements ServiceConnection
    {
        /**
         * Stores the service interface and tells the listener at once whether a job is already
         * running, for example one started by another client.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder svc) 
        {
            service = ISyncService.Stub.asInterface(svc);
            try {
                boolean working = isInProgress();
                listener.serviceConnected(working);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sets service to null, so a later disconnect skips unbindService.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) 
        {
            LOG.debug("onServiceDisconnected");
            service = null;
        }        
    }
    
    /**
     * Caller's listener: the sync callbacks plus the busy state reported on connection.
     */
    public interface ISyncListener extends SWSyncListener
    {
        public void serviceConnected(boolean isBusy);
    }
    
    ServiceConnection   mConnection = new ServiceConnectionImpl();
    ISyncService        service;
    Context             context;
    ISyncListener       listener;
    /**
     * Listener passed to the current job; replaced at the start of each job.
     */
    ISWSyncListenerImpl stub;
    /**
     * Outcome of the last job, reset to false before each call and set only by the stub's Finish.
     */
    boolean             mIsSucceeded;

    public boolean isInProgress() throws RemoteException
    {
        return service.isWorking();
    }

    /**
     * Marks the sync stub as canceled before asking the service to cancel, so its Finish sends no
     * report. The cast requires stub to be an ISWSyncListenerSync, which holds when the last job
     * started here was startSync.
     */
    public void cancelSync() throws RemoteException {
        ((ISWSyncListenerSync)stub).wasCanceled = true;
        service.cancelSync();
    }

    /**
     * Blocks until the service has run the sync. The result comes from mIsSucceeded, set by the
     * stub's Finish during the call, not from the service's return value. Params travel in their
     * toString form, and the title as resolved text.
     */
    public boolean startSync(SyncService.Params p, int syncTitle) throws RemoteException {
        stub = new ISWSyncListenerSync();
        mIsSucceeded = false;
        service.startSync(stub, p.toString(), context.getString(syncTitle));
        return mIsSucceeded;	
    }
    
    /**
     * Uses the plain stub, so no timing, report or post-sync database steps happen; returns false
     * unless Finish reported success.
     */
    public boolean upgradeDb(final String dbPath) throws RemoteException
    {
        stub = new ISWSyncListenerImpl();
        mIsSucceeded = false;
        service.upgradeDb(stub, dbPath);
        return mIsSucceeded;
    }
    
    /**
     * The argument goes to the service's dbPath parameter; like upgradeDb, this uses the plain
     * stub.
     */
    public boolean recoverDb(final String dbName) throws RemoteException
    {
        stub = new ISWSyncListenerImpl();
        mIsSucceeded = false;
        service.recoverDb(stub, dbName);
        return mIsSucceeded;
    }
    
    /**
     * Keeps the listener and context for later callbacks and binds with BIND_AUTO_CREATE, so the
     * service is created if needed. The result is bindService's, and service stays null until
     * onServiceConnected runs.
     */
    public boolean connect(Context ctx, ISyncListener l)
    {
        listener = l;
        context = ctx;
        return ctx.bindService(new Intent(ctx, SyncService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds only once connected; before onServiceConnected, or after onServiceDisconnected, the
     * call does nothing.
     */
    public void disconnect(Context ctx)
    {
        if (service != null)
            ctx.unbindService(mConnection);
    }

    /**
     * Copies the security preferences of the database at sourceDbPath into the settings row of
     * dstDbName. Each value starts from its default in Preferences and is replaced by any matching
     * row found. With only ids 460 and 463 present as 1 and 5, securePassword becomes 1,
     * passwordFailureTimes becomes 5, and the other three keep their defaults. An empty result
     * updates nothing.
     */
    private void syncSecurityPreferences(final String sourceDbPath, final String dstDbName)
    {
        if (sourceDbPath==null) {
            return;
        }
        final DbEngine dbe = DbEngineProvider.openCustomDatabase(sourceDbPath);
        if (dbe != null)
        {
            try
            {
                Cursor cr = dbe.openCursor(new CursorOrder(new SqlCommand(sGET_PREFERENCE_VALUE_MAINDB) ));
                if (cr!=null && cr.moveToFirst()) {
                    int securePassword = 0;
                    // The secure-password default is reduced to 0 or 1, and the screen-block
                    // default, a boolean, is turned into 0 or 1.
                    if (Preferences.getObj().B_SECURE_PASSWORD.getDefaultValue() != 0)
                        securePassword = 1;
                    int daysPasswordIsActive = Preferences.getObj().I_DAYS_PASSWORD_IS_ACTIVE.getDefaultValue();
                    int loginAfterScreenBlock = 0;
                    if (Preferences.getObj().B_LOGIN_AFTER_SCREEN_BLOCK.getDefaultValue())
                        loginAfterScreenBlock = 1;
                    int passwordFailureTimes = Preferences.getObj().I_PASSWORD_FAILURE_TIMES.getDefaultValue();
                    int loginTimeout = Preferences.getObj().I_LOGIN_TIMEOUT.getDefaultValue();

                    do {
                        int colId = cr.getInt(0);
                        int colValue = cr.getInt(1);
                        switch (colId)
                        {
                            case 460:
                                securePassword = colValue;
                                break;
                            case 461:
                                daysPasswordIsActive = colValue;
                                break;
                            case 462:
                                loginAfterScreenBlock = colValue;
                                break;
                            case 463:
                                passwordFailureTimes = colValue;
                                break;
                            case 464:
                                loginTimeout = colValue;
                                break;
                        }
                    } while(cr.moveToNext());
                    cr.close();
                    // A name such as a'b ends up as 'a''b' in the where clause.
                    final String updQ = sSET_PREFERENCE_VALUE_SETDB
                            .replace("[LOGIN_TIMEOUT]", String.valueOf(loginTimeout))
                            .replace("[SECURE_PASSWORD]", String.valueOf(securePassword))
                            .replace("[DAYS_PASSWORD_IS_ACTIVE]", String.valueOf(daysPasswordIsActive))
                            .replace("[LOGIN_AFTER_SCREEN_BLOCK]", String.valueOf(loginAfterScreenBlock))
                            .replace("[PASSWORD_FAILURE_TIMES]", String.valueOf(passwordFailureTimes))
                            .replace("[DB_NAME]", dstDbName.replace("'", "''"));
                    DbSettingBase.execute(updQ);

                }
            }
            finally {
                // Closes the source database on every path, including a failed query.
                dbe.dbDisconnect();
            }
        }
    }

    /**
     * Forwards each service callback to the proxy's listener, so connect must have set that
     * listener first.
     */
    class ISWSyncListenerImpl extends ISWSyncListener.Stub 
    {
        public int SelectDatabase(String[] dbs) throws RemoteException {
            return listener.SelectDatabase(dbs);
        }
        
        public boolean OverrideExistingDatabase(String fileName) throws RemoteException {
            return listener.OverrideExistingDatabase(fileName);
        }
        
        public boolean UpdateFound(String version) throws RemoteException {
            return listener.UpdateFound(version);
        }
        
        public String GetPincode() throws RemoteException {
            return listener.GetPincode();
        }

        public void ServerTime(long value) throws RemoteException {
            listener.ServerTime(value);
        }

        public void Started() throws RemoteException {
            listener.Started();
        }
        
        public void SetStepsCount(int stepsCount) throws RemoteException {
            listener.SetStepsCount(stepsCount);
        }
        
        public void SetStepsTitle(String stepTitle) throws RemoteException {
            listener.SetStepsTitle(stepTitle);
        }
        
        public void SetCurrentStep(int stepNumber) throws RemoteException {
            listener.SetCurrentStep(stepNumber);
        }
        
        /**
         * Turns the ordinal sent by SyncService back into the enum; a level outside the enum
         * throws ArrayIndexOutOfBoundsException.
         */
        public void Write(String msg, int lvl) throws RemoteException {
            listener.Write(msg, SWSyncListener.EventLevel.values()[lvl]);
        }
        
        /**
         * Records the outcome before forwarding, so the blocked job method can return it.
         */
        public void Finish(boolean success, String dbName, String dbPath, int mode) throws RemoteException {
            mIsSucceeded = success;
            listener.Finish(success, dbName, dbPath, mode); 
        }
    };
    
    /**
     * Listener for sync jobs. startSync builds it just before the service call, so its clock
     * starts with the request.
     */
    class ISWSyncListenerSync extends ISWSyncListenerImpl
    {        
        /**
         * Starts at minus the uptime, and Finish adds the uptime again, giving elapsed
         * milliseconds: built at 10000 and finished at 13500 gives 3500.
         */
        private long syncDuration = -SystemClock.uptimeMillis();
        public  boolean wasCanceled = false;
        /**
         * Lowest level seen in Write; it starts at 100 and only decreases.
         */
        private int messageLevel = 100;
        /**
         * First level-0 message, sent with the report.
         */
        private String errorMessage = "";
        
        /**
         * A negative choice from the listener counts as a cancel, which later suppresses the
         * report.
         */
        public int SelectDatabase(String[] dbs) throws RemoteException {
            int res = super.SelectDatabase(dbs);
            if (res<0)
            {
                wasCanceled = true;
            }
            return res;
        }

        @Override
        public void Write(String msg, int lvl) throws RemoteException
        {
            // Keeps the lowest level, and errorMessage takes only the first message at level 0.
            // With levels 2, 0 "x", 0 "y", messageLevel ends at 0 and errorMessage at "x", since
            // the second 0 is not lower.
            if (messageLevel > lvl)
            {
                messageLevel = lvl;
                if (lvl==0 && (errorMessage==null || errorMessage.length()==0))
                    errorMessage = msg;
            }
            super.Write(msg, lvl);
        }
        
        @Override
        public void Finish(boolean success, String dbName, String dbPath, int mode) 
                throws RemoteException
        {
            syncDuration += SystemClock.uptimeMillis();
            // A first sync means all bits of FirstSync (0x203, the value SyncService adds for first
            // sync) are set in mode. Otherwise the BackgrSync bit 0x40000000 means Fast.
            final boolean isFirstSync = (mode & SWSyncClient.InfoCategoryTypes.FirstSync) == SWSyncClient.InfoCategoryTypes.FirstSync;

            String timingName;
            if(isFirstSync)
            {
                timingName = "First";
            }
            else
            {
                if((mode & SWSyncClient.InfoCategoryTypes.BackgrSync) != 0)
                    timingName = "Fast";
                else
                    timingName = "Regular";
            }

            // A report is sent only when there is a path and no cancel, whether the cancel came
            // from cancelSync or from SelectDatabase.
            if (dbPath != null)
            {
                final boolean isNetError = false;
                if (!wasCanceled && !isNetError)
                {
                    LOG.debug("network is ok");
                    SalesWorksTracker.getInstance().sendSyncReport(dbPath, messageLevel, syncDuration, errorMessage, timingName);
                }
            }
            
            // On success, an unknown name is added to DbList. A known one is made active and,
            // unless this was a first sync, gets its security and content settings refreshed from
            // the synced file.
            if (success) {
                try
                {
                
                    final DbList l = new DbList(context);
                    DbList.DbDescriptor desc = l.getDb(dbName);
                    if (desc == null) {
                        l.addDbName(dbName);
                    } else {
                        DbDatabaseList.setActive(dbName);
                        // получаем настройки для паролей и заполняем соответствующие поля в БД (только при обычном синке!!)
                        if (!isFirstSync) {
                            syncSecurityPreferences(dbPath, dbName);
                            DbDatabaseList.checkPasswordReset(dbPath, dbName);
                            DbDatabaseList.updateSecureOptions(dbPath, dbName);
                            DbDatabaseList.updateUseGSMForContent(dbPath, dbName);
                        }
                    }
                
                }
                catch (Exception e)
                {
                    // Any failure here turns the sync into a failure, both for the deletion check
                    // below and for the listener.
                    success = false;
                    e.printStackTrace();
                    LOG.error(e.getMessage());
                }
            
            }
            
            // The file survives only when DbList lists dbName at exactly this path; a missing
            // entry or a different path means it is deleted.
            if (!success && isFirstSync && dbPath != null)
            {
                // после неудачной первой синхронизации файл базы удаляется,
                // если он не зарегистрирован в списке баз
                try
                {
                    final DbList l = new DbList(context);
                    final DbList.DbDescriptor dbd = l.getDb(dbName);
                    if (dbd==null || !dbd.fullPath.equals(dbPath))
                    {
                        new File(dbPath).delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Called last, so mIsSucceeded and the listener see the success value as it stands
            // after the steps above.
            super.Finish(success, dbName, dbPath, mode); 
        }
    }
}
