/*
 * Returns one eagerly created shared instance; getCR builds a fresh MiniFP54 driver for the
 * MINIFP54 device type. Any other type, including null, is logged and yields null.
 */
package com.solroren.sw.SWE.print.cr.manager;

import com.solroren.dbProviders.settings.print.DeviceType;
import com.solroren.sw.logback.Log;

public class FactoryManager {

    private static final String TAG = FactoryManager.class.getSimpleName();
    private static final FactoryManager mFactory = new FactoryManager();

    public static FactoryManager getInstance() {
        return mFactory;
    }

    public ManagerBase getCR(DeviceType deviceType) {
        ManagerBase cr = null;
        if (deviceType != null && deviceType == DeviceType.MINIFP54) {
            cr = new MiniFP54();
        } else {
            Log.e(TAG, "Unknown cash register ID");
        }
        return cr;
    }
}
