/*
 * Holds the single keeper that the broadcast receiver dispatches to. It is created lazily as a
 * default TimeKeeper and can be replaced with another keeper class.
 */
package com.solroren.sw.corelib.time_keeper;

/***************************************************************
 *  Для настройки на работу с другими реализациями таймера
 *  можно использовать ф-ю setSneakType
 ***************************************************************/
public final class TimeKeeperConfig<T extends BaseTimeKeeper>
{
	/** Таймер по умолчанию */
	public static final Class<TimeKeeper> DEFAULT_TIME_KEEPER = TimeKeeper.class;
	/** Таймер для визитов */
	public static final Class<TimeSneakVisit> TIME_KEEPER_VISIT = TimeSneakVisit.class;
	/** Таймер для сессий */
	public static final Class<TimeSneakSession> TIME_KEEPER_SESSION = TimeSneakSession.class;

	private static TimeKeeperConfig<?> instance = null;
	private T mSneakInstance;

	/**
	 * Synchronized so that two concurrent first calls cannot build two configs.
	 */
	public static synchronized TimeKeeperConfig<?> getInstance() {
		if (instance == null) {
			instance = new TimeKeeperConfig<>();
		}
		return instance;
	}

	public T getSneak() {
		return mSneakInstance;
	}
	
	@SuppressWarnings("unchecked")
	public void setSneakType(Class<?> newSneakType, Object[] initArgs)
	{
		try {
			if (mSneakInstance != null) {
				mSneakInstance.destroy();
			}
			mSneakInstance = (T) newSneakType.newInstance();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}

		if (mSneakInstance != null) {
			mSneakInstance.init(initArgs);
		}
	}
	
	public void destroy()
	{
		if (mSneakInstance != null) {
			mSneakInstance.destroy();
			mSneakInstance = null;
		}
	}
	
	private TimeKeeperConfig() {
		// The default keeper gets null arguments, which TimeKeeper.init ignores.
		setSneakType(DEFAULT_TIME_KEEPER, null);
	}
}
