/*
 * Starts, stops and restarts a fixed set of app services by class, and offers static wrappers for
 * binding and unbinding. The static registry is filled once when the class loads, and the instance
 * methods use the context given to the constructor.
 */
package com.solroren.sw.SWE.services;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.solroren.sw.SWE.plugin.PluginManager;
import com.solroren.sw.SWE.services.gps.merch_tracking.MerchTrackingService;
import com.solroren.sw.SWE.services.gps.visit_cord.MDBWritter;

import java.util.ArrayList;
import java.util.List;

public class CommonServices {

    /**
     * Static registry shared by all instances; the *All methods walk it in this order.
     */
    protected static final List<Class<?>> sServices = new ArrayList<Class<?>>();

    static {
        sServices.add(ContentDownloadService.class);
        sServices.add(UPLService.class);
        sServices.add(MDBWritter.class);
        sServices.add(InformationNotificationsService.class);
        sServices.add(ReportsService.class);
        sServices.add(MerchTrackingService.class);
        sServices.add(PluginManager.LoaderService.class);
    }

    public static void bind(Context context, Class<?> serviceClass, ServiceConnection connection) {
        context.bindService(new Intent(context, serviceClass), connection, Context.BIND_AUTO_CREATE);
    }

    public static void unbind(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }

    protected final Context mContext;

    public CommonServices(Context context) {
        mContext = context;
    }

    public void start(Class<?> serviceClass) {
        // Classes missing from the registry are silently not started, so restart on such a class
        // only stops it.
        if (sServices.contains(serviceClass)) {
            mContext.startService(new Intent(mContext, serviceClass));
        }
    }

    public void startAll() {
        for (final Class<?> item : sServices) {
            start(item);
        }
    }

    public void stop(Class<?> serviceClass) {
        // stop has no registry check and acts on any service class it is given.
        mContext.stopService(new Intent(mContext, serviceClass));
    }

    public void stopAll() {
        for (final Class<?> item : sServices) {
            stop(item);
        }
    }

    public void restart(Class<?> serviceClass) {
        // Stop comes before start, so a running service is ended and then started again.
        stop(serviceClass);
        start(serviceClass);
    }

    public void restartAll() {
        for (final Class<?> item : sServices) {
            restart(item);
        }
    }
}
