package com.solroren.sw.module.content.camera;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Service to hold ResizeManager instance and pass it pack and forth
 */
public class CameraService extends Service {

    /**
     * Instance of the class, providing file resize functionality
     */
    private ResizeManager mResizeManager;
    /** Instance of the class of ExecutorService */
    private ExecutorService mExecService;

    @Override
    public void onCreate() {
        super.onCreate();
        // A cached pool starts a thread for each concurrent task and reuses idle ones, so several
        // files can be resized at once.
        mExecService = Executors.newCachedThreadPool();
        mResizeManager = new ResizeManager();
    }

    /**
     * Class for clients to access.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with
     * IPC.
     */
    public class CameraServiceBinder extends Binder {
        public CameraService getService() {
            // Return this instance of CameraService so clients can call public methods
            return CameraService.this;
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // A new binder is returned for each bind, and every one returns this same service.
        return new CameraServiceBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Already submitted tasks still run, but no new ones are accepted.
        mExecService.shutdown();
    }

    /**
     * A thread for handle image
     */
    private static class FileHandler extends Thread {
        /** A weak reference to the manager of scaling the image file */
        Reference<ResizeManager> mResizeManager;

        /**
         * Initialize new instance of the class with specified {@link ResizeManager}
         * @param resizeManager the manager of scaling the images
         */
        public FileHandler(ResizeManager resizeManager) {
            super();
            // Weak, so a queued task does not keep the manager alive. If the manager has been
            // collected by the time the task runs, it does nothing.
            mResizeManager = new WeakReference<>(resizeManager);
        }

        @Override
        public void run() {
            super.run();
            final ResizeManager resizeManager = mResizeManager.get();
            if (resizeManager != null) {
                resizeManager.processFile();
            }
        }
    }

    /**
     * Pass it to resize manager
     * @param fileSpec File specification
     */
    public void appendFileToBatch(ResizeManager.FileSpec fileSpec) {
        mResizeManager.appendFile(fileSpec);
        // Each appended file schedules one processFile call. ResizeManager decides which file that
        // call handles.
        mExecService.submit(new FileHandler(mResizeManager));
    }
}
