/*
 * Routes received broadcasts to listener objects by action name through two static maps: one from
 * action to an ordered list of UUIDs, and one from UUID to a weak reference to the listener. init
 * must be given a Context before instance() returns anything, and the maps exist only once
 * instance() has built the singleton. subscribe gives each listener a fresh UUID and records it in
 * both maps. BroadcastManagerReceiver looks up the action of each Intent, invokes every live
 * listener in subscription order and merges any results they prepare.
 */
package com.solroren.sw.corelib.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solroren.sw.logback.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;

public class BroadcastManager {

    private static final String TAG = "BroadcastManager";
    // Weak refs so that subscribed listeners are not kept alive
    private static HashMap<UUID, WeakReference<BroadcastListener>> mListenersHashMap;
    /**
     * Each list keeps subscription order, which is also invocation order; a UUID stays here after
     * the receiver drops its cleared weak reference.
     */
    private static HashMap<String, LinkedList<UUID>> mActionHashMap;

    private static BroadcastManager mInstance;
    private static Context mContext;

    // Lazy load
    public static BroadcastManager instance() {
        // Returns null until init has supplied a Context; after that the first call creates the
        // one instance.
        if (mInstance == null && mContext != null) {
            mInstance = new BroadcastManager();
        }
        return mInstance;
    }

    public static void init(Context context) {
        mContext = context;
    }

    private BroadcastManager() {
        mActionHashMap = new HashMap<>();
        mListenersHashMap = new HashMap<>();
    }

    public void subscribe(BroadcastListener listener) {
        // Create new UUID for this listener
        UUID uuid = UUID.randomUUID();
        Log.d(TAG, "Subscribe: " + listener.getAction() + "; uuid: " + uuid.toString());
        // Get uuid list for action
        LinkedList<UUID> uuidList = mActionHashMap.get(listener.getAction());
        if (uuidList == null) {
            // This Action not in map, create this
            uuidList = new LinkedList<>();
            uuidList.add(uuid);
            mActionHashMap.put(listener.getAction(), uuidList);

        } else {
            // Try find in existed uuid in list
            if (uuidList.contains(listener.getUUID())) {
                return;
            }
            uuidList.add(uuid);
        }

        Log.d(TAG, "uuidList: " + uuidList.size());
        // Set new uuid to listener
        listener.setUUID(uuid);
        mListenersHashMap.put(uuid, new WeakReference<>(listener));
    }

    public boolean unsubscribe(BroadcastListener listener) {

        // Returns true only when the listener's UUID was still in the listener map; a listener
        // never subscribed, or already dropped by the receiver, yields false.
        boolean removeResult = mListenersHashMap.remove(listener.getUUID()) != null;
        Log.d(TAG, "Unsubscrive: " + listener.getAction() + "; removeResult: " + removeResult);
        LinkedList<UUID> uuidLinkedList = mActionHashMap.get(listener.getAction());
        if (uuidLinkedList != null) {
            uuidLinkedList.remove(listener.getUUID());
        }
        return removeResult;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        mActionHashMap.clear();
        mActionHashMap = null;
        mListenersHashMap.clear();
        mListenersHashMap = null;
    }

    public static class BroadcastManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: " + intent.getAction());

            String action = intent.getAction();
            LinkedList<UUID> uuidList = mActionHashMap.get(action);
            if (uuidList != null) {
                for (final UUID UUID : uuidList) {
                    // For each UUID, a missing entry is skipped, a cleared weak reference is
                    // removed from the listener map, and a live listener is invoked with the same
                    // Intent.
                    WeakReference<BroadcastListener> listenerWeakReference = mListenersHashMap.get(UUID);
                    if (listenerWeakReference != null) {
                        BroadcastListener listener = listenerWeakReference.get();
                        if (listener != null) {
                            listener.invoke(intent);
                            if(listener.hasResult()){
                                Bundle extra = new Bundle();
                                listener.prepareResult(extra);
                                // getResultExtras(true) creates an empty Bundle when none exists,
                                // and putAll lets a later listener overwrite an earlier one's key:
                                // if two listeners write the same key, the second value wins.
                                Bundle currentExtra = getResultExtras(true);
                                currentExtra.putAll(extra);
                            }
                        } else {
                            // Listener no longer exist
                            mListenersHashMap.remove(UUID);
                        }
                    }
                }
            }
        }


    }
}
