/*
 * Keeps one shared record of when the app went to the background and says whether the configured
 * lock timeout has passed since then. The timeout comes from a preference in minutes, and a value
 * of zero disables locking.
 */
package com.solroren.sw.module.login;

import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.concurrent.TimeUnit;

public class LockScreenChecker
{
    private static LockScreenChecker lockScreenChecker;
    private long startBackgroundTime;

    public static synchronized LockScreenChecker getInstance()
    {
        if (lockScreenChecker == null)
        {
            lockScreenChecker = new LockScreenChecker();
        }
        return lockScreenChecker;
    }

    private LockScreenChecker()
    {
        // Starts at creation time, so the first check measures from when the singleton was made.
        startBackgroundTime = System.currentTimeMillis();
    }

    public void setStartBackgroundTime(long startBackgroundTime)
    {
        this.startBackgroundTime = startBackgroundTime;
    }

    public void resetStartBackgroundTime()
    {
        this.startBackgroundTime = System.currentTimeMillis();
    }

    public boolean isLockScreenTimeOutExpired()
    {
        long lockScreenTimeOut = Preferences.getObj().I_SCREEN_LOCK_TIMEOUT.get().intValue();
        // A zero timeout never expires. Otherwise, for example, 5 minutes becomes 300000 ms:
        // returning after 301000 ms gives true, while exactly 300000 ms gives false because the
        // comparison is strict.
        if (lockScreenTimeOut != 0)
        {
            long timeOffsetInMillis = TimeUnit.MINUTES.toMillis(lockScreenTimeOut);
            long backInAppTime = System.currentTimeMillis();
            if (backInAppTime - startBackgroundTime > timeOffsetInMillis)
                return true;
        }
        return false;
    }
}
