/*
 * A placeholder Task that TaskLoader returns when the parent loader cannot supply a class.
 * Executing it calls the inherited remove() and reports the task as finished. Pause and cancel do
 * nothing, and parcelling goes straight through to Task.
 */
package com.solroren.sw.module.synchronization.networking;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.logback.Log;

class TaskStub extends Task {
    private final static String TAG = TaskStub.class.getCanonicalName();
    /**
     * Raw bytes kept from the constructor. writeToParcel delegates only to Task, so a stub rebuilt
     * from a Parcel has state null.
     */
    byte[] state;

    public TaskStub(String taskId, String category, int priority, byte[] state) {
        super(taskId, category, priority);
        this.state = state;
    }

    @Override
    protected boolean onExecute(Context context) {
        Log.d(TAG, "remove task taskId: " + getTaskId());
        remove();
        // Returning true counts as finished, so doWork does not raise its priority bar for the
        // stub.
        return true;
    }

    @Override
    protected void onPause(Context context) {

    }

    @Override
    protected void onCancel(Context context) {

    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }

    private TaskStub(Parcel parcel) {
        super(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this creator to rebuild stubs through the private Parcel constructor.
     */
    public static final Parcelable.Creator<TaskStub> CREATOR = new Parcelable.Creator<TaskStub>() {
        @Override
        public TaskStub createFromParcel(Parcel parcel) {
            return new TaskStub(parcel);
        }

        @Override
        public TaskStub[] newArray(int i) {
            return new TaskStub[i];
        }
    };
}
