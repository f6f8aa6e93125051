/*
 * Wraps a MapView created in code and forwards each of the fragment's lifecycle calls to it, which
 * MapView needs in order to start, pause and release its resources in step with the screen. Once
 * the map is ready, the only setting applied is showing the zoom controls.
 */
package com.solroren.sw.supervisor.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapView;

/**
 * The Google map that {@link MapFragment} places in its frame: a MapView driven by this fragment's
 * life cycle.
 */
public class GoogleMapFragment extends Fragment {

    private MapView mMapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMapView = new MapView(getActivity());
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(map -> map.getUiSettings().setZoomControlsEnabled(true));
        return mMapView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        // Pause, stop and destroy are forwarded before the superclass call, the reverse of start
        // and resume, so the map view winds down while the fragment is still active.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mMapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) mMapView.onLowMemory();
    }
}
