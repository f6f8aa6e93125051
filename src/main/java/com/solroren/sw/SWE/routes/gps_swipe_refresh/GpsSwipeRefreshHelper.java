/*
 * Links a fragment's swipe-to-refresh layout to a one-shot GPS fix held in a view model. Call init
 * after the view exists. With the GPS preference on, init starts a fix unless one is tracking,
 * shows the spinner and observes the state. It hides the spinner once the state leaves tracking
 * and runs the refresh callback only when the state says a location arrived. With the preference
 * off, pull-to-refresh is disabled.
 */
package com.solroren.sw.SWE.routes.gps_swipe_refresh;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.UserPrefs;

public class GpsSwipeRefreshHelper {
    private final Fragment mFrg;
    private SwipeRefreshLayout mRefreshLayout;
    private final GpsSwipeRefreshViewModel mViewModel;
    private final Runnable mRefreshCallback;

    public GpsSwipeRefreshHelper(@NonNull Fragment frg, Runnable refreshCallback) {
        mFrg = frg;
        // The view model is scoped to the fragment, so this state outlives a single view of that
        // fragment.
        mViewModel = GpsSwipeRefreshViewModel.getInstance(frg);
        mRefreshCallback = refreshCallback;
    }

    public void init(View rootView){
        mRefreshLayout = rootView.findViewById(R.id.list_swipe_refresh_layout);

        // A layout without this id gets no refresh behaviour and no GPS start.
        if (mRefreshLayout != null) {
            if (UserPrefs.getObj().USE_GPS.get()) {
                mRefreshLayout.setEnabled(true);
                mRefreshLayout.setOnRefreshListener(() -> {
                    if (mViewModel.getGpsState().getValue() != GpsSwipeRefreshViewModel.GPS_STATE_TRACKING){
                        startGps();
                    }
                });
                mRefreshLayout.setRefreshing(true);
                // Each init shows the spinner and asks for a fix, so every view creation triggers
                // one unless the shared state is already tracking.
                if (mViewModel.getGpsState().getValue() != GpsSwipeRefreshViewModel.GPS_STATE_TRACKING) {
                    startGps();
                }
                // Bound to the view lifecycle, so the observer is dropped with the view and is not
                // stacked across repeated init calls.
                mViewModel.getGpsState().observe(mFrg.getViewLifecycleOwner(), gpsState -> {
                    if (gpsState != GpsSwipeRefreshViewModel.GPS_STATE_TRACKING) {
                        mRefreshLayout.setRefreshing(false);
                    }
                    // A timeout only hides the spinner; the list refresh runs only for the
                    // location state.
                    if (gpsState == GpsSwipeRefreshViewModel.GPS_STATE_IDLE_OK){
                        mRefreshCallback.run();
                    }
                });
            } else {
                mRefreshLayout.setEnabled(false);
            }
        }
    }

    private void startGps(){
        // When the start fails, the spinner is cleared here directly.
        if (!mViewModel.startGps(mFrg.getContext()))
            mRefreshLayout.setRefreshing(false);

    }

}
