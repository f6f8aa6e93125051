/*
 * Runs an Android Service that hosts one XBinder, created at construction either by a supplied
 * factory or by reflection on the class. Binding returns that binder, each start command calls its
 * onCreate with the service, and destruction calls its onDestroy. The service stops itself when
 * its task is removed or a foreground-service timeout fires.
 */
package com.solroren.sw.corelib.db.binders;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.logback.Log;

public class XService<T extends XBinder> extends Service {
    private static final String TAG = XService.class.getSimpleName();

    public interface Factory<T> {
        T createInstance();
    }

    private static class DefaultFactory<T> implements Factory<T> {
        private final Class<T> mType;

        public DefaultFactory(Class<T> type) {
            mType = type;
        }

        @Override
        public T createInstance() {
            try {
                // Needs an accessible no-argument constructor; on any failure the message is
                // logged and null is returned.
                return mType.newInstance();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                return null;
            }
        }
    }

    private final Factory<T> mFactory;
    private final XBinder mBinder;

    public XService(Class<T> clazz, Factory<T> factory) {
        mFactory = factory;
        // The binder is created once per service instance, in the constructor, before onCreate
        // runs.
        mBinder = mFactory.createInstance();
    }

    public XService(Class<T> clazz) {
        mFactory = new DefaultFactory<>(clazz);
        mBinder = mFactory.createInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBinder.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, not once per service instance. START_NOT_STICKY means the
        // system does not recreate the service after killing it unless starts are pending.
        mBinder.onCreate(this);
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        // Records on the application that the service was ended by a timeout, then stops it.
        CoreApplication.setKilledServiceByTimeout();
        stopSelf();
    }
}
