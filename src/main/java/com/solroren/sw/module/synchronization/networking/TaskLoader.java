/*
 * Resolves class names for sync tasks. Each request is logged. Two com.solroren.sw.general
 * SyncTask names map to this module's SyncTask classes. Every other name goes to the parent
 * loader, and TaskStub is returned whenever that lookup throws.
 */
package com.solroren.sw.module.synchronization.networking;

import com.solroren.sw.logback.Log;
import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;

class TaskLoader extends ClassLoader {
    private static final String TAG = TaskLoader.class.getCanonicalName();

    TaskLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Log.d(TAG, "loading class: " + name);
        Class<?> clazz;
        switch (name) {
            // Requests for these two com.solroren.sw.general names are answered with this module's
            // SyncTask classes rather than delegated to the parent loader.
            case "com.solroren.sw.general.queue_sync.sync.SyncTask":
                clazz = SyncTask.class;
                break;
            case "com.solroren.sw.general.queue_sync.sync.SyncTask$Status":
                clazz = SyncTask.Status.class;
                break;
            default:
                try {
                    // The resolve flag is used only on this path, because the two mapped classes
                    // are returned already loaded.
                    clazz = super.loadClass(name, resolve);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // Catching Exception means a missing class never escapes as
                    // ClassNotFoundException, and the caller receives TaskStub in its place.
                    clazz = TaskStub.class;
                }
                break;
        }

        Log.d(TAG, "loaded class: " + clazz.getCanonicalName());
        return clazz;
    }
}
