package com.solroren.sw.SWE.print.form.protocol;

import android.os.Handler;
import android.os.Looper;

import com.solroren.sw.logback.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A byte channel to a printer. connect, write and disconnect run in order on one worker thread;
 * states reach the listener on the main thread: 0 none, 1 connecting, 2 connected, 3 connection
 * failed, 4 connection lost, 5 finished (disconnected after a connection).
 */
public abstract class BaseProtocol {

    public interface OnStateChangeListener {
        void onStateChnaged(int state);
    }

    public static final int STATE_NONE = 0, STATE_CONNECTING = 1, STATE_CONNECTED = 2,
            STATE_FAILED = 3, STATE_LOST = 4, STATE_FINISHED = 5;

    private static final String TAG = "BaseProtocol";
    // at most one thread, in order; it ends when idle, so an abandoned protocol leaves none behind
    private final ThreadPoolExecutor mWorker = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private OnStateChangeListener mListener;
    private OutputStream mOut;

    /** Opens the connection to the address and returns its output stream. */
    protected abstract OutputStream open(String address) throws IOException;

    /** Closes what open made. */
    protected abstract void close() throws IOException;

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mListener = listener;
    }

    public void connect(final String address) {
        mWorker.execute(() -> {
            setState(STATE_CONNECTING);
            try {
                mOut = open(address);
                setState(STATE_CONNECTED);
            } catch (Exception e) {
                Log.e(TAG, "connect to " + address + " failed: " + e.getMessage());
                closeQuietly();
                setState(STATE_FAILED);
            }
        });
    }

    public void write(final byte[] data) {
        mWorker.execute(() -> {
            if (mOut == null) return;
            try {
                mOut.write(data);
                mOut.flush();
            } catch (IOException e) {
                Log.e(TAG, "write failed: " + e.getMessage());
                closeQuietly();
                setState(STATE_LOST);
            }
        });
    }

    public void disconnect() {
        mWorker.execute(() -> {
            if (mOut == null) return;
            closeQuietly();
            setState(STATE_FINISHED);
        });
    }

    private void closeQuietly() {
        mOut = null;
        try {
            close();
        } catch (Exception e) {
            Log.w(TAG, "close: " + e.getMessage());
        }
    }

    private void setState(final int state) {
        mMain.post(() -> {
            if (mListener != null) mListener.onStateChnaged(state);
        });
    }
}
