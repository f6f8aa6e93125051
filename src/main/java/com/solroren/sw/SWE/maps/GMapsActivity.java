/*
 * Reads the serialized outlet collection from the launching intent and puts a map fragment in the
 * content view. When the map is ready, it places the markers, a detail dialog for the info windows
 * and the camera fit.
 */
package com.solroren.sw.SWE.maps;

import android.os.Bundle;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The old outlet screens' map: one marker per outlet of the OLCollection in extra OUTLET_LIST,
 * titled with the outlet's name; outlets that are not active or whose visits are locked are drawn
 * dimmed. Tapping a marker's info window shows the outlet's details. The camera fits all markers.
 */
public class GMapsActivity extends AppCompatActivity implements OnMapReadyCallback {
    public static final String OUTLET_LIST = "OUTLET_LIST";
    private static final int BOUNDS_PADDING = 100;

    private OLCollection mOutlets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The collection is read before getMapAsync is called, so it is already set when
        // onMapReady iterates it.
        mOutlets = (OLCollection) getIntent().getSerializableExtra(OUTLET_LIST);
        // After a recreation the fragment manager brings back the earlier map fragment. Creating
        // one only when none is found keeps a single map in the content view.
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = SupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
        fragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        boolean hasPoints = false;
        for (OLCollection.OLMapMarkerModel outlet : mOutlets.collection) {
            LatLng position = new LatLng(outlet.latitude, outlet.longitude);
            // Either condition is enough to dim a marker to alpha 0.5. For example, an active
            // outlet with isVisitLocked true is still dimmed.
            boolean dimmed = outlet.outletStatus != OLCollection.STATUS_ACTIVE || outlet.isVisitLocked;
            // The outlet model itself is the marker's tag. The info-window handler renders its
            // toString() as HTML for the dialog body.
            map.addMarker(new MarkerOptions().position(position).title(outlet.displayName)
                    .alpha(dimmed ? 0.5f : 1f)).setTag(outlet);
            bounds.include(position);
            hasPoints = true;
        }
        map.setOnInfoWindowClickListener(marker -> new AlertDialog.Builder(this)
                .setTitle(marker.getTitle())
                .setMessage(Html.fromHtml(marker.getTag().toString()))
                .setPositiveButton(android.R.string.ok, null)
                .show());
        // LatLngBounds.Builder.build() throws when no point was included, so the camera fit is
        // skipped for an empty collection. newLatLngBounds with padding needs the map's size,
        // which is why the move waits for the map-loaded callback.
        if (hasPoints) {
            map.setOnMapLoadedCallback(() ->
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), BOUNDS_PADDING)));
        }
    }
}
