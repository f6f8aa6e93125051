/*
 * Keeps a correction between the device wall clock and a calculated time, stored as a chain of
 * records in the settings database. Each device broadcast reaches the receiver, which dispatches
 * to the keeper TimeKeeperConfig holds. Each handler reads the newest record and appends a new one
 * carrying a boot wall time, a delta and the current wall clock. getCalculatedTime adds the newest
 * delta to the system clock, so all correction lives in that delta. Boot and time-change handlers
 * recompute it from the monotonic time since boot, which a manual clock change does not move.
 */
package com.solroren.sw.corelib.time_keeper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.util.Log;

import com.solroren.dbProviders.settings.timeKeeper.ETimeKeeperEvent;
import com.solroren.dbProviders.settings.timeKeeper.TimeKeeperItem;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;

import java.util.TimeZone;

import org.apache.log4j.Logger;

public class TimeKeeper implements BaseTimeKeeper
{
    private static final Logger LOG = Logger.getLogger(TimeKeeper.class);
    private static final String TAG = "SWE.Keeper";
    /**
     * Stored as the last GPS time when the provider has no known location.
     */
    private static final long DEFAULT_GPS_LAST_TIME = -1;

    /**
     * The constructor is package-private, so code outside the package obtains instances through
     * TimeKeeperConfig, which creates them by reflection.
     */
    TimeKeeper() {
    }

    @Override
    public void init(Object[] args) {
    }

    @Override
    public void destroy() {
    }

    /**
     * возвращаем расчетное время
     *
     * @return расчетное время в милисекундах
     */
    public long getCalculatedTime() {
        // With no record, or no database, the result is the plain system clock. A delta of -8_000
        // at a system clock of 20_000 gives 12_000.
        final TimeKeeperItem last = DatabaseTimeKeeper.getLast();
        return last != null ? last.deltaTime + getSystemTime() : getSystemTime();
    }

    /**
     * вычисляем новые данные, чтобы скорректировать расчетное время
     *
     * @param millis сколько времени должно быть
     */
    public void setCorrectTime(long millis) {
        // For millis 10_000, a system clock of 9_000 and 3_000 ms since boot, the boot time is
        // 7_000 and the delta 1_000, so getCalculatedTime then returns 10_000.
        final long currTime = getSystemTime();
        final long newBootTime = millis - getElapsedTime();
        final long newDeltaTime = millis - currTime;

        DatabaseTimeKeeper.add(newBootTime,
                newDeltaTime,
                currTime,
                ETimeKeeperEvent.eSetCorrect,
                getLastGpsTime(),
                getCurrentTimeZone());
    }

    /**
     * Возвращает последнюю запись таймера
     *
     * @return данные из БД
     */
    public TimeKeeperItem getLast() {
        return DatabaseTimeKeeper.getLast();
    }

    /**
     * Очищает записи таймера
     */
    public void clean() {
        DatabaseTimeKeeper.clean();
    }


    /**
     * getLastKnownLocation needs the location permission; the result is -1 when the GPS provider
     * has no stored location.
     */
    private static long getLastGpsTime() {
        LocationManager locationManager =
                (LocationManager) CoreApplication.getContext().
                        getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.
                getLastKnownLocation(LocationManager.GPS_PROVIDER);

        return location == null ? DEFAULT_GPS_LAST_TIME : location.getTime();
    }

    /**
     * получаем значение таймера начиная с запуска ОС
     *
     * @return время преобразованное в милисекунды
     */
    private long getElapsedTime() {
        // Milliseconds since boot, including deep sleep. Wall clock changes do not move it, and
        // the delta arithmetic relies on that.
        return SystemClock.elapsedRealtime();
    }

    /**
     * получаем системное время
     *
     * @return текущее время в милисекундах
     */
    private static long getSystemTime() {
        return System.currentTimeMillis();
    }

    /**
     * Получаем смещение таймзоны
     *
     * @return смещение таймзоны по умолчанию в милисекундах
     */
    private static long getCurrentTimeZone() {
        // getOffset includes daylight saving at the current instant, unlike the raw offset stored
        // by the visit and session tables.
        return TimeZone.getDefault().getOffset(getSystemTime());
    }

    @Override
    public void onActionBootCompleted() {
        // With no record, the boot time is the uncorrected wall clock minus the time since boot,
        // and the delta is 0.
        final TimeKeeperItem last = DatabaseTimeKeeper.getLast();
        if (null == last) {
            DatabaseTimeKeeper.add(getSystemTime() - getElapsedTime(),
                    0,
                    getSystemTime(),
                    ETimeKeeperEvent.eBootCompleted,
                    getLastGpsTime(),
                    getCurrentTimeZone());
        } else {
            final long lastDelta = last.deltaTime;
            final long systemTime = getSystemTime();
            // Carries the old delta across the reboot. A system clock of 100_000, a delta of
            // -8_000 and 2_000 ms since boot give a boot time of 90_000.
            final long newBootTime = systemTime + lastDelta - getElapsedTime();

            // A zero delta produces the same record as a first boot, recomputed from the wall
            // clock.
            if (lastDelta == 0) {
                DatabaseTimeKeeper.add(getSystemTime() - getElapsedTime(),
                        0,
                        getSystemTime(),
                        ETimeKeeperEvent.eBootCompleted,
                        getLastGpsTime(),
                        getCurrentTimeZone());
            } else {
                DatabaseTimeKeeper.add(newBootTime,
                        lastDelta,
                        getSystemTime(),
                        ETimeKeeperEvent.eBootCompleted,
                        getLastGpsTime(),
                        getCurrentTimeZone());
            }

        }
        LOG.info("Sneak event: onActionBootCompleted");
    }

    @Override
    public void onActionShutdown() {
        // Shutdown and battery events change no correction. They repeat the newest boot time and
        // delta and stamp only the current wall clock, event, GPS time and zone.
        final TimeKeeperItem timeKeeperItem = DatabaseTimeKeeper.getLast();
        if (null != timeKeeperItem)
            DatabaseTimeKeeper.add(timeKeeperItem.bootTime,
                    timeKeeperItem.deltaTime,
                    getSystemTime(),
                    ETimeKeeperEvent.eShutdown,
                    getLastGpsTime(),
                    getCurrentTimeZone());
        else
            DatabaseTimeKeeper.add(getSystemTime() - getElapsedTime(),
                    0,
                    getSystemTime(),
                    ETimeKeeperEvent.eShutdown,
                    getLastGpsTime(),
                    getCurrentTimeZone());
        LOG.info("Sneak event: onActionShutdown");
    }

    @Override
    public void onActionBatteryLow() {
        final TimeKeeperItem timeKeeperItem = DatabaseTimeKeeper.getLast();
        if (null != timeKeeperItem)
            DatabaseTimeKeeper.add(timeKeeperItem.bootTime,
                    timeKeeperItem.deltaTime,
                    getSystemTime(),
                    ETimeKeeperEvent.eBatteryLow,
                    getLastGpsTime(),
                    getCurrentTimeZone());
        else
            DatabaseTimeKeeper.add(getSystemTime() - getElapsedTime(),
                    0,
                    getSystemTime(),
                    ETimeKeeperEvent.eBatteryLow,
                    getLastGpsTime(),
                    getCurrentTimeZone());
        LOG.info("Sneak event: onActionBatteryLow");
    }

    @Override
    public void onActionBatterOkay() {
        final TimeKeeperItem timeKeeperItem = DatabaseTimeKeeper.getLast();
        if (null != timeKeeperItem)
            DatabaseTimeKeeper.add(timeKeeperItem.bootTime,
                    timeKeeperItem.deltaTime,
                    getSystemTime(),
                    ETimeKeeperEvent.eBatteryOkay,
                    getLastGpsTime(),
                    getCurrentTimeZone());
        else
            DatabaseTimeKeeper.add(getSystemTime() - getElapsedTime(),
                    0,
                    getSystemTime(),
                    ETimeKeeperEvent.eBatteryOkay,
                    getLastGpsTime(),
                    getCurrentTimeZone());
        LOG.info("Sneak event: onActionBatterOkay");
    }

    @Override
    public void onActionTimeChanged() {
        final TimeKeeperItem timeKeeperItem = DatabaseTimeKeeper.getLast();
        if (null == timeKeeperItem) {
            DatabaseTimeKeeper.add(getSystemTime() - getElapsedTime(),
                    0,
                    getSystemTime(),
                    ETimeKeeperEvent.eTimeChanged,
                    getLastGpsTime(),
                    getCurrentTimeZone());
        } else {
            final long lastBootTime = timeKeeperItem.bootTime;
            final long systemTime = getSystemTime();
            // Boot time plus time since boot gives the calculated current time whatever the wall
            // clock now says, so newBootTime holds that value, not a boot time. Take boot 7_000
            // and 5_000 ms since boot, with the clock set to 20_000: newDelta is -8_000 and the
            // calculated time stays 12_000.
            final long newBootTime = lastBootTime + getElapsedTime();
            final long newDelta = newBootTime - systemTime;
            // The stored boot time is kept, so later clock changes in the same boot keep measuring
            // from it.
            DatabaseTimeKeeper.add(lastBootTime,
                    newDelta,
                    systemTime,
                    ETimeKeeperEvent.eTimeChanged,
                    getLastGpsTime(),
                    getCurrentTimeZone());
        }
        LOG.info("Sneak event: onActionTimeChanged");
    }

    @Override
    public void onActionTimeZoneChanged() {
        // Drops the process's cached default zone before the record below stores the zone offset.
        TimeZone.setDefault(null);
        // A zone change is handled as a clock change, so the delta is recomputed as well.
        onActionTimeChanged();
        LOG.info("Sneak event: onActionTimeZoneChanged");
    }

    /**
     * Dispatches each broadcast to the keeper TimeKeeperConfig currently holds, so a subclass
     * installed there receives the events.
     */
    public static class TimeKeeperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String action = intent.getAction();

                // Only logs time and zone changes. A null action makes the switch throw, and the
                // outer catch reports it.
                switch (action) {
                    case Intent.ACTION_TIME_CHANGED:
                        com.solroren.sw.corelib.logging.Logger.log(Event.TimeInfo, Activity.Info,
                                "time was changed");
                        break;
                    case Intent.ACTION_TIMEZONE_CHANGED:
                        com.solroren.sw.corelib.logging.Logger.log(Event.TimeInfo, Activity.Info,
                                "TimeZone was changed");
                        break;
                }

                // Null only after the config's destroy or a failed creation, since the config
                // builds a default keeper on first access.
                final BaseTimeKeeper sneakInstance = TimeKeeperConfig.getInstance().getSneak();

                if (null != sneakInstance) {
                    // Without a database path every add would be skipped, so this branch logs an
                    // error instead.
                    if (!DatabaseTimeKeeper.isInit()) {
                        Log.e(TAG, "Error initializing keeper database ");
                    } else {
                        try {
                            // Actions other than these six are ignored.
                            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                                sneakInstance.onActionBootCompleted();
                            } else if (action.equals(Intent.ACTION_SHUTDOWN)) {
                                sneakInstance.onActionShutdown();
                            } else if (action.equals(Intent.ACTION_BATTERY_LOW)) {
                                sneakInstance.onActionBatteryLow();
                            } else if (action.equals(Intent.ACTION_BATTERY_OKAY)) {
                                sneakInstance.onActionBatterOkay();
                            } else if (action.equals(Intent.ACTION_TIME_CHANGED)) {
                                sneakInstance.onActionTimeChanged();
                            } else if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                                sneakInstance.onActionTimeZoneChanged();
                            }

                        } catch (Exception e) {
                            // A handler failure is stored as an eError record with the boot time
                            // taken from the wall clock and delta 0. getCalculatedTime then returns
                            // plain system time until a later record replaces it.
                            DatabaseTimeKeeper.add(getSystemTime() - SystemClock.elapsedRealtime(),
                                    0,
                                    getSystemTime(),
                                    ETimeKeeperEvent.eError,
                                    getLastGpsTime(),
                                    getCurrentTimeZone());
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure ends here with only a log line, including one raised while writing
                // the error record.
                Log.e(TAG, "Keeper Broadcast Receiver Error");
            }
        }
    }
}
