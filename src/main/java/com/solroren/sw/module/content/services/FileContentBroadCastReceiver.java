/*
 * Base receiver for content-file change broadcasts that hands subclasses a weakly held object
 * along with each intent. Its filter matches only
 * FileContentManagerService.ACTION_BROADCAST_CHANGE_CONTENT_FILE.
 */
package com.solroren.sw.module.content.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;

/**
 * you must not forget call
 * context.getApplicationContext().registerReceiver(receiver, receiver.getIntentFilter());
 * and unregister receiver at finish
 */
public abstract class FileContentBroadCastReceiver<T> extends BroadcastReceiver {
    /**
     * Weak, so the receiver does not keep the passed object alive, and get() returns null once
     * that object has been collected.
     */
    private WeakReference<T> mRef;
    private IntentFilter mFilter = new IntentFilter();

    protected FileContentBroadCastReceiver(T param) {
        mFilter.addAction(FileContentManagerService.ACTION_BROADCAST_CHANGE_CONTENT_FILE);
        mRef = new WeakReference<>(param);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Subclasses must accept a null third argument when the referenced object is gone.
        onReceive(context, intent, mRef.get());
    }

    protected abstract void onReceive(Context context, Intent intent, T pints);

    public IntentFilter getIntentFilter() {
        return mFilter;
    }
}
