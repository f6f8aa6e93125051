/*
 * Holds one process-wide keeper that the broadcast receiver dispatches to. The keeper type can be
 * switched at runtime by class. The lazily created singleton starts with a plain TimeKeeper.
 * setSneakType destroys the current keeper, creates the new one through its no-argument
 * constructor and passes it the given arguments through init.
 */
package com.solroren.sw.SWE.time_keeper;

public final class TimeKeeperConfig<T extends BaseTimeKeeper>
{
    public static final Class<TimeKeeper> DEFAULT_TIME_KEEPER = TimeKeeper.class;
    public static final Class<TimeSneakVisit> TIME_KEEPER_VISIT = TimeSneakVisit.class;
    public static final Class<TimeSneakSession> TIME_KEEPER_SESSION = TimeSneakSession.class;

    private static TimeKeeperConfig<?> instance = null;

    private T mSneakInstance;

    public static synchronized TimeKeeperConfig<?> getInstance()
    {
        if (instance == null)
            instance = new TimeKeeperConfig<>();

        return instance;
    }

    public T getSneak()
    {
        return mSneakInstance;
    }

    /**
     * If creating the new instance throws an access or instantiation error, the previous keeper,
     * already destroyed, stays in place and receives init(args) again.
     */
    public void setSneakType(Class<?> pClass, Object[] args) {
        try {
            if (mSneakInstance != null)
                mSneakInstance.destroy();
            mSneakInstance = (T)pClass.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        // The field is null only after destroy or before the first successful creation, so init is
        // skipped in those cases.
        if (mSneakInstance != null)
            mSneakInstance.init(args);
    }

    public void destroy()
    {
        if (mSneakInstance != null)
        {
            mSneakInstance.destroy();
            mSneakInstance = null;
        }
    }

    private TimeKeeperConfig()
    {
        // Null arguments suit TimeKeeper, whose init does nothing.
        setSneakType(DEFAULT_TIME_KEEPER, null);
    }
}
