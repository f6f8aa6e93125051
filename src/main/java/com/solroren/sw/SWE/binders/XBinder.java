package com.solroren.sw.SWE.binders;

import android.app.Service;
import android.os.Binder;

/**
 * Base for binders driven by a service's lifecycle; onStartCommand does nothing unless a subclass
 * overrides it.
 */
abstract public class XBinder extends Binder {
    /**
     * Called when the service is being created.
     */
	public abstract void onCreate(Service context);
	
    /**
     * Called when the service being destroyed.
     */
    public abstract void onDestroy();

    /**
     * Called when the service receives a start command.
     */
    public void onStartCommand(String dataString) {
    }
}
