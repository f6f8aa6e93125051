/*
 * Base for one subscriber in BroadcastManager: a subclass names the action it wants and handles
 * each matching Intent in invoke.
 */
package com.solroren.sw.corelib.broadcast;

import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public abstract class BroadcastListener {

    private UUID mUUID;
    private Intent mIntent;

    public abstract String getAction();
    public abstract void invoke(Intent intent);
    /**
     * Returning true makes the receiver call prepareResult with an empty Bundle and merge that
     * Bundle into the broadcast's result extras.
     */
    public boolean hasResult(){
        return false;
    }
    public void prepareResult(Bundle extra){

    }

    public final UUID getUUID() {
        return mUUID;
    }

    public final void setUUID(UUID UUID) {
        mUUID = UUID;
    }

    public final Intent getIntent() {
        return mIntent;
    }

    public final void setIntent(Intent intent) {
        mIntent = intent;
    }

}
