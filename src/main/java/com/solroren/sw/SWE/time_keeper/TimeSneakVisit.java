/*
 * Visit keeper that stamps a visit, given by a Long id in init, with the calculated time, its hash
 * and the current zone in tblWatchTower. A stamp is written by saveInitialVisitSneak and again on
 * every time zone change. The table keeps only the first row per visit, so later saves for the
 * same visit are ignored. Clock events otherwise behave as in TimeKeeper.
 */
package com.solroren.sw.SWE.time_keeper;

import com.solroren.sw.corelib.time_keeper.TimeHash;
import com.solroren.dbProviders.settings.timeKeeper.TimeKeeperItem;
import com.solroren.sw.logback.Log;

import java.util.Date;
import java.util.TimeZone;

public class TimeSneakVisit extends TimeKeeper
{
    private static final String TAG = "TimeSneakVisit";

    private long mVisitId;

    public TimeSneakVisit()
    {
        super();
        // Long.MAX_VALUE marks no visit set; destroy restores it, and init keeps it unless the
        // first argument is a Long.
        mVisitId = Long.MAX_VALUE;
    }

    @Override
    public void init(Object[] args)
    {
        if (args != null && args.length>0)
        {
            super.init(args);

            Object argVisitId = args[0];
            if (argVisitId instanceof Long)
                mVisitId = (Long)argVisitId;

            DbTimeSneak.createSneakTable();
        }
    }

    @Override
    public void destroy()
    {
        mVisitId = Long.MAX_VALUE;
    }

    @Override
    public void onActionBootCompleted()
    {
        super.onActionBootCompleted();
    }

    @Override
    public void onActionShutdown()
    {
        super.onActionShutdown();
    }

    @Override
    public void onActionBatteryLow()
    {
        super.onActionBatteryLow();
    }

    @Override
    public void onActionBatterOkay()
    {
        super.onActionBatterOkay();
    }

    @Override
    public void onActionTimeChanged()
    {
        super.onActionTimeChanged();
    }

    @Override
    public void onActionTimeZoneChanged()
    {
        super.onActionTimeZoneChanged();
        // Runs after the base handler has stored the new delta, so the stamp uses the updated
        // correction.
        saveVisitSneak();
    }

    private synchronized void saveVisitSneak()
    {
        long calculatedTime = getCalculatedTime();
        String hash = TimeHash.SHA1(String.valueOf(calculatedTime));
        
        TimeKeeperItem last = getLast();
        long deltaTime = last != null ? last.deltaTime : 0;
        // Splits the absolute delta into hours, minutes and seconds. Example: -5,430,000 ms gives
        // 1 h, 90 - 60 = 30 mm and 5,430 - 1,800 - 3,600 = 30 s.
        long cheat_h = Math.abs(deltaTime) / (60 * 60 * 1000);
        long cheat_mm = (Math.abs(deltaTime) / (60 * 1000)) - (cheat_h * 60);
        long cheat_ss = (Math.abs(deltaTime) / (1000)) - (cheat_mm * 60) - (cheat_h * 3600);

        // A negative delta means the device clock runs ahead of the calculated time, which is
        // logged with "+".
        Log.i(TAG, "SAVE visit: " + mVisitId + ", cheat time: " + (deltaTime < 0 ? "+" : "-") + cheat_h + " h " + cheat_mm + " mm " + cheat_ss + " s");

        Log.i(TAG, "Sneak: calculated time: " + new Date(calculatedTime).toString());

        DbTimeSneak.addSneak(mVisitId, calculatedTime, hash, TimeZone.getDefault());
    }

    public void saveInitialVisitSneak()
    {
        Log.i(TAG, "initial save " + mVisitId);
        saveVisitSneak();
    }

    public void cancelVisitSneak()
    {
        Log.i(TAG, "CANCEL " + mVisitId);
        DbTimeSneak.cancelVisitSneak(mVisitId);
    }
}
