/*
 * Fetches the server's database names on a background thread and passes the outcome back through
 * this Handler to the listener. run catches every exception into the result, so each run sends
 * exactly one message carrying either a list or an error.
 */
package com.solroren.sw.module.synchronization.queue_sync.queue_sync_db_list;

import android.os.Handler;
import android.os.Message;

import com.solroren.sw.module.synchronization.queue_sync.sync.SyncTask;
import com.solroren.swe.sync.utils.Url;

import java.util.Arrays;
import java.util.List;

public class SyncDbListReceiver extends Handler implements Runnable {

    private final Url addr;
    private Thread thread;
    private IOnReceive mOnReceive;

    public void startTask() {
        thread = new Thread(this);
        thread.start();
    }

    public void cancel() {
        // Does nothing if no task was started or the worker has already finished.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
    }

    public SyncDbListReceiver(Url addr) {
        this.addr = addr;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        ConnectionResult result = (ConnectionResult) msg.obj;
        if (mOnReceive != null) {
            mOnReceive.receiveResult(result.dbList, result.ex);
        }
    }

    @Override
    public void run() {
        ConnectionResult result = new ConnectionResult();

        try {
            result.dbList = Arrays.asList(SyncTask.connect(addr).getDbList());
        } catch (Exception e) {
            result.ex = e;
            e.printStackTrace();
        }

        Message resultMessage = new Message();
        resultMessage.obj = result;

        this.sendMessage(resultMessage);
    }

    private static class ConnectionResult {
        private List<String> dbList;
        private Exception ex;
    }

    public void setOnReceiveData(IOnReceive iOnReceive) {
        mOnReceive = iOnReceive;
    }

    public interface IOnReceive {
        void receiveResult(List<String> dbList, Throwable exception);
    }
}
