/*
 * Routes broadcasts that BroadcastManagerReceiver gets to subscribed BroadcastListener objects.
 * init must supply a context before instance() returns anything. Building the instance creates the
 * static maps that the receiver reads, so a broadcast arriving before the first instance() call
 * finds them null. One map links each action to a list of UUIDs, and the other links each UUID to
 * a weak reference to its listener, so subscribing does not keep a listener alive.
 */
package com.solroren.sw.SWE.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;

import org.apache.log4j.Logger;

public class BroadcastManager {
    private  final static Logger LOG = Logger.getLogger(BroadcastManager.class);
    private static Context mContext;
    private static BroadcastManager mInstance;

    /**
     * Returns null until init has been called with a non-null context.
     */
    public static BroadcastManager instance() {
        if (mInstance == null && mContext != null)
            mInstance = new BroadcastManager();
        return mInstance;
    }

    public static void init(Context initializeContext) {
        mContext = initializeContext;
    }


    private static HashMap<String, LinkedList<UUID>> mActionHashMap;
    private static HashMap<UUID, WeakReference<BroadcastListener>> mListenersHashMap;

    private BroadcastManager() {
        mActionHashMap = new HashMap<String, LinkedList<UUID>>();
        mListenersHashMap = new HashMap<UUID, WeakReference<BroadcastListener>>();
    }

    /**
     * Each call draws a fresh UUID. If the action's list already holds the listener's current
     * UUID, the call returns early and that UUID is kept. A first subscriber to an action is
     * always added.
     */
    public void subscribe(BroadcastListener listener) {
        UUID uuid = UUID.randomUUID();

        LOG.debug("Subscribe: " + listener.getAction() + "; uuid: " + uuid.toString());

        LinkedList<UUID> uuidList = mActionHashMap.get(listener.getAction());
        if (uuidList == null){
            uuidList = new LinkedList<UUID>();
            uuidList.add(uuid);
            mActionHashMap.put(listener.getAction(), uuidList);
        } else {
            if (uuidList.contains(listener.getUUID()))
                return;
            uuidList.add(uuid);
        }

        LOG.debug("uuidList: " + uuidList.size());

        listener.setUUID(uuid);

        mListenersHashMap.put(uuid, new WeakReference<BroadcastListener>(listener));
    }

    public boolean unsubscribe(BroadcastListener listener) {
        // Returns false when the listener was never subscribed, because its UUID is then null and
        // nothing is stored under it.
        boolean removeResult = mListenersHashMap.remove(listener.getUUID()) != null;

        LOG.debug("Unsubscrive: " + listener.getAction() + "; removeResult: " + removeResult);

        LinkedList<UUID> uuidList = mActionHashMap.get(listener.getAction());
        if (uuidList != null)
            uuidList.remove(listener.getUUID());

        return removeResult;
    }

    public static class BroadcastManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LOG.debug("onReceive: " + intent.getAction());

            String action = intent.getAction();
            // The maps are static because the system creates this receiver itself, and it has no
            // other route to the manager's state.
            LinkedList<UUID> uuidList = mActionHashMap.get(action);
            if (uuidList != null){
                for (UUID uuid : uuidList) {

                    WeakReference<BroadcastListener> weakRefListener = mListenersHashMap.get(uuid);
                    if (weakRefListener != null){
                        BroadcastListener listener = weakRefListener.get();
                        // A cleared weak reference drops the listener's map entry. Its UUID stays
                        // in the action's list and is skipped on later broadcasts.
                        if (listener != null) {
                            listener.invoke();
                            if (listener.hasResult()) {
                                Bundle bundle = new Bundle();
                                listener.prepareResult(bundle);
                                // Passing true creates the result extras if none exist. Extras set
                                // here only reach later receivers of an ordered broadcast.
                                Bundle resExtras = getResultExtras(true);
                                resExtras.putAll(bundle);
                            }
                        } else
                            mListenersHashMap.remove(uuid);
                    }
                }
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        mActionHashMap.clear();
        mActionHashMap = null;
        mListenersHashMap.clear();
        mListenersHashMap = null;
    }
}
