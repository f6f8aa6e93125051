/*
 * Base binder that XService drives: onCreate receives the service when it is started, onDestroy
 * runs when it is destroyed, and onStartCommand(String) is an optional no-op hook.
 */
package com.solroren.sw.corelib.db.binders;

import android.app.Service;
import android.os.Binder;

public abstract class XBinder extends Binder {

    public abstract void onCreate(Service service);
    public abstract void onDestroy();
    public void onStartCommand(String str){}


}
