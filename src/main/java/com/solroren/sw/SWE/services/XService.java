/*
 * Generic service that creates one binder object of type T at construction and forwards lifecycle
 * calls to it: onCreate and onDestroy after the base calls, and the intent data string of each
 * start command. onBind returns that same binder for every bind request.
 */
package com.solroren.sw.SWE.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.solroren.sw.SWE.binders.XBinder;

public class XService<T extends XBinder> extends Service {

    private static final String TAG = XService.class.getSimpleName();
    private final XBinder mBinder;
    private final Factory<T> mFactory;

    /**
     * Builds T with newInstance, so T needs an accessible no-argument constructor; on failure it
     * logs the message and returns null.
     */
    private static class DefaultFactory<T> implements Factory<T> {
        private final Class<T> mType;

        public DefaultFactory(Class<T> type) {
            mType = type;
        }

        @Override
        public T createInstance() {
            T instance = null;
            try {
                instance = mType.newInstance();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            return instance;
        }
    }

    public interface Factory<T> {
        public T createInstance();
    }

    public XService(Class<T> type, Factory<T> factory) {
        mFactory = factory;
        // The binder exists before onCreate runs, and onCreate then passes this service to it.
        mBinder = mFactory.createInstance();
    }

    public XService(Class<T> type) {
        mFactory = new DefaultFactory<T>(type);
        mBinder = mFactory.createInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder.onCreate(this);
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
        mBinder.onStartCommand(intent.getDataString());
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service to
        // redeliver this start.
        return START_NOT_STICKY;
    }
}
