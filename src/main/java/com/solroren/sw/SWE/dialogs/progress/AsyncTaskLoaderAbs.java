/*
 * Base loader for background work that reports progress numbers and text messages to an optional
 * Handler. publishProgress and publishMessage build Message objects that the static getters decode
 * on the receiving side. The running task can poll a cancellation flag, which is guarded by the
 * instance monitor, to see whether a stop was requested.
 */
package com.solroren.sw.SWE.dialogs.progress;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.AsyncTaskLoader;

public abstract class AsyncTaskLoaderAbs extends AsyncTaskLoader<Object> {
    private Handler mHandler;
    /**
     * This flag is read and written under this object's lock, so a value set on one thread is seen
     * by the worker that polls isCancelled.
     */
    private boolean mCancelled = false;

    public static int MSG_PROGRESS = 1;
    public static int MSG_MESSAGE = 2;

    public void setCancelled(boolean cancelled) {
        synchronized (this) {
            mCancelled = cancelled;
        }
    }

    public boolean isCancelled() {
        synchronized (this) {
            return mCancelled;
        }
    }



    public static int getProgressValue(Message msg) {
        return msg.arg1;
    }

    public static String getMessageValue(Message msg) {
        String result = null;

        Bundle b = msg.getData();
        if (b.containsKey("msg"))
            result = b.getString("msg");

        return result;
    }

    public abstract Bundle getArguments();

    public abstract void setArguments(Bundle args);

    protected AsyncTaskLoaderAbs(Context context) {
        super(context);
    }

    /**
     * If setHandler was never called, the text is dropped. Receivers read it back through
     * getMessageValue, which returns null when the "msg" key is absent.
     */
    protected void publishMessage(String msg) {
        if (mHandler != null) {
            Bundle b = new Bundle();
            b.putString("msg", msg);
            Message m = new Message();
            m.setData(b);
            m.what = MSG_MESSAGE;
            mHandler.sendMessage(m);
        }
    }

    /**
     * Like publishMessage, this sends nothing without a Handler. The value travels in arg1, which
     * is where getProgressValue reads it.
     */
    protected void publishProgress(int value) {
        if (mHandler != null) {
            Message m = new Message();
            m.what = MSG_PROGRESS;
            m.arg1 = value;
            mHandler.sendMessage(m);
        }
    }

    protected void setHandler(Handler handler) {
        mHandler = handler;
    }
}
