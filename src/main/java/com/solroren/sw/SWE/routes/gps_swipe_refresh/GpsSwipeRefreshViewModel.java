/*
 * Holds the GPS state for the swipe-refresh helper and owns the location request behind it. One
 * GeofenceHelper per view model asks for a single fresh fix, ignoring any last known location,
 * with a timeout of 10000. A location sets the state to IDLE_OK and an expired timeout sets it to
 * IDLE_TIMEOUT. The state starts at IDLE_OK.
 */
package com.solroren.sw.SWE.routes.gps_swipe_refresh;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.solroren.sw.corelib.geofences.GeofenceHelper;

public class GpsSwipeRefreshViewModel extends ViewModel {
    public static final int GPS_STATE_TRACKING = 2;
    public static final int GPS_STATE_IDLE_TIMEOUT = 1;
    public static final int GPS_STATE_IDLE_OK = 0;

    private final GeofenceHelper mGeofenceHelper;
    private final MutableLiveData<Integer> mGpsState = new MutableLiveData<>(GPS_STATE_IDLE_OK);

    public GpsSwipeRefreshViewModel(){
        mGeofenceHelper = GeofenceHelper.builder()
                .setTimeout(10000L)
                .setLocationCallback((geofenceHelper, location) -> mGpsState.setValue(GPS_STATE_IDLE_OK))
                .setTimeoutExpiredCallback(helper -> mGpsState.setValue(GPS_STATE_IDLE_TIMEOUT))
                .useLastLocation(false)
                .useOneLocation(true)
                .build();
    }

    /**
     * A new provider on the same fragment returns the same instance while that fragment's store
     * lives, so each caller shares one state.
     */
    static GpsSwipeRefreshViewModel getInstance(@NonNull Fragment frg) {
        return new ViewModelProvider(frg).get(GpsSwipeRefreshViewModel.class);
    }

    /**
     * The result comes straight from GeofenceHelper; the helper treats false as a failed start.
     */
    boolean startGps(Context context){return mGeofenceHelper.startGPS(context);}

    @NonNull
    MutableLiveData<Integer> getGpsState(){return mGpsState;}
}
