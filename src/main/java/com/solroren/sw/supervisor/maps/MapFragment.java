/*
 * Sets the action bar for the maps screen and puts GoogleMapFragment, chosen by
 * getMapFragmentClass, into main_frame, reusing an existing instance when one is found there. Each
 * onResume reads the allowed location providers and shows a non-cancelable GPS dialog when gps is
 * missing. mIsGpsInfoDialogVisible keeps that dialog from opening twice. Its buttons, the back key
 * and the dismiss callback reset the flags that decide whether it can reappear.
 */
package com.solroren.sw.supervisor.maps;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;

/**
 * Hosts the map in main_frame and asks the user to enable GPS when the allowed providers lack it.
 * The GPS dialog does not survive recreation, so its flag starts false again and onResume can
 * show it; the wifi dialog flag is kept in the saved state.
 */
public class MapFragment extends Fragment implements DialogInterface.OnKeyListener, DialogInterface.OnDismissListener {
    public static final String PROVIDER_NETWORK_KEY = "network";
    public static final String PROVIDER_GPS_KEY = "gps";

    public static final String BUNDLE_KEY_GPS_INFO_DIALOG_VISIBLE = "BUNDLE_KEY_GPS_INFO_DIALOG_VISIBLE";
    public static final String BUNDLE_KEY_WIFI_DIALOG_VISIBLE = "BUNDLE_KEY_WIFI_DIALOG_VISIBLE";

    private static final String TAG = MapFragment.class.getSimpleName();

    private boolean mIsGpsInfoDialogVisible = false;
    private boolean mIsWifiDialogVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.svm_simple_frame_layout, container, false);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.svm_navigation_maps);

        if (savedInstanceState != null) {
            mIsWifiDialogVisible = savedInstanceState.getBoolean(BUNDLE_KEY_WIFI_DIALOG_VISIBLE, false);
        }

        // A map fragment already in main_frame, such as one restored after recreation, is detached
        // and reattached to rebuild its view instead of being replaced by a new instance.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.main_frame);
        Class<? extends Fragment> fragmentClass = getMapFragmentClass();
        if (fragment != null && fragmentClass.isInstance(fragment)) {
            getFragmentManager().beginTransaction()
                    .detach(fragment)
                    .attach(fragment)
                    .commit();
        } else {
            try {
                // Reflection needs a public no-argument constructor on the map fragment class.
                fragment = fragmentClass.newInstance();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            getFragmentManager().beginTransaction()
                    .replace(R.id.main_frame, fragment)
                    .commit();
        }

        return view;
    }

    private Class<? extends Fragment> getMapFragmentClass() {
        return GoogleMapFragment.class;
    }

    @Override
    public void onStart() {
        super.onStart();
        SalesWorksTracker.getInstance().activityStart(getActivity(), TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The value is a comma-separated provider list. "network,gps" contains "gps" and shows
        // nothing, while "network" alone shows the dialog.
        String provider = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        // The flag blocks a second dialog when onResume runs again while the first is still up.
        if (!mIsGpsInfoDialogVisible && !provider.contains(PROVIDER_GPS_KEY)) {
            showGpsInfoDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_KEY_GPS_INFO_DIALOG_VISIBLE, mIsGpsInfoDialogVisible);
        outState.putBoolean(BUNDLE_KEY_WIFI_DIALOG_VISIBLE, mIsWifiDialogVisible);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Reacts on the key release, so one back press leaves the screen only once. Returning true
        // for every key keeps the dialog's default key handling from running.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN) {
            mIsGpsInfoDialogVisible = false;
            getActivity().onBackPressed();
            dialog.dismiss();
        }
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Serves as the dismiss callback for a dialog that uses this fragment as its listener,
        // clearing only the wifi flag.
        mIsWifiDialogVisible = false;
    }

    private DialogInterface.OnClickListener mGpsDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
            // Clearing the flag lets onResume show the dialog again if the user returns without
            // turning GPS on.
            mIsGpsInfoDialogVisible = false;
        }
    };

    private DialogInterface.OnClickListener mWifiDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
            // Asks the system to switch wifi on and clears the wifi flag.
            wifiManager.setWifiEnabled(true);
            mIsWifiDialogVisible = false;
        }
    };

    private void showGpsInfoDialog() {
        Dialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.c_svm_msg_map_gps_setting)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setPositiveButton(R.string.c_svm_location_setting_go_button, mGpsDialogListener)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The builder's button dismisses the dialog itself, and this also leaves
                        // the screen.
                        getActivity().onBackPressed();
                    }
                })
                .create();
        alertDialog.setOnKeyListener(this);
        // Non-cancelable, so back and outside touches don't quietly close it. Back reaches onKey
        // instead.
        alertDialog.setCancelable(false);
        alertDialog.show();

        // Set after show so the next onResume sees the dialog as already open.
        mIsGpsInfoDialogVisible = true;
    }
}
