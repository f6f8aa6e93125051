/*
 * Base class for callbacks dispatched by BroadcastManager. A subclass names its action and its
 * work, and may add extras to an ordered broadcast's result. subscribe assigns the UUID, which
 * then keys unsubscription.
 */
package com.solroren.sw.SWE.broadcast;

import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public abstract class BroadcastListener {
    public abstract String getAction();

    public abstract void invoke();

    public boolean hasResult() { return false; }

    public void prepareResult(Bundle result) {

    }

    final public UUID getUUID() {
        return mUUID;
    }

    final public void setUUID(UUID mUUID) {
        this.mUUID = mUUID;
    }

    private UUID mUUID;


    final public Intent getIntent() {
        return mIntent;
    }

    final public void setIntent(Intent mIntent) {
        this.mIntent = mIntent;
    }

    private Intent mIntent;

}
