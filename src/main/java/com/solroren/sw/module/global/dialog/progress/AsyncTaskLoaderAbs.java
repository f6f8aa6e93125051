/*
 * Base for background loaders that report integer progress and text messages to a UI through an
 * optional Handler. Subclasses call publishProgress or publishMessage from their work, and
 * receivers decode the posted Message with getProgressValue or getMessageValue after checking what
 * against MSG_PROGRESS or MSG_MESSAGE. A cancel flag lets the worker poll for stop requests.
 */
package com.solroren.sw.module.global.dialog.progress;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.loader.content.AsyncTaskLoader;

public abstract class AsyncTaskLoaderAbs extends AsyncTaskLoader<Object> {
    /**
     * Read and written only under the instance lock, so the worker thread sees a value set from
     * another thread.
     */
    private boolean mCancelled = false;

    public static int MSG_PROGRESS = 1;
    public static int MSG_MESSAGE = 2;

    private Handler mHandler;

    public abstract Bundle getArguments();

    public abstract void setArguments(Bundle args);

    protected AsyncTaskLoaderAbs(Context context) {
        super(context);
    }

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
        Bundle b = msg.getData();
        // Returns null when the message carries no "msg" key, as with a progress message.
        return b.containsKey("msg") ? b.getString("msg") : null;
    }

    protected void publishMessage(String message) {
        if (mHandler != null) {
            Bundle b = new Bundle();
            b.putString("msg", message);
            Message msg = new Message();
            msg.setData(b);
            msg.what = MSG_MESSAGE;
            mHandler.sendMessage(msg);
        }
    }

    protected void publishProgress(int value) {
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = MSG_PROGRESS;
            msg.arg1 = value;
            mHandler.sendMessage(msg);
        }
    }

    protected void setHandler(Handler handler) {
        mHandler = handler;
    }
}
