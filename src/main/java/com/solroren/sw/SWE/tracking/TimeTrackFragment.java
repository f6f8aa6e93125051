/*
 * A screen to start and end a working day, showing the stored start and end times and, in tracking
 * modes 2 and 4 with GPS in use, their coordinates. A button click first insists on an enabled GPS
 * provider in those modes. It asks before overwriting an existing time, then either opens
 * LocationTrackingDialog or saves the time directly and broadcasts START_TRACK or STOP_TRACK. A
 * LocationManager listener, registered in onCreate and removed in onDestroy, only keeps isGpsOn in
 * step with the GPS provider's enabled state. The dialog reports back through
 * mLocationRequestListener, which redraws the stored day.
 */
package com.solroren.sw.SWE.tracking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.db.units.DbMobileModuleUserOptions;
import com.solroren.sw.SWE.db.utils.JulianDay;
import com.solroren.sw.SWE.tracking.db.DbTimeLocation;
import com.solroren.sw.SWE.utils.FormatterUtility;
import com.solroren.sw.general.dialogs.AlertDialogBuilder;

import java.text.SimpleDateFormat;

public class TimeTrackFragment extends Fragment implements View.OnClickListener {

    public TextView mStartTime;
    public TextView mStartLat;
    public TextView mStartLong;
    public TextView mEndTime;
    public TextView mEndLat;
    public TextView mEndLong;

    private View mStartLocationValueArea;
    private View mEndLocationValueArea;
    private int mTrackingMode;
    /**
     * Starts true and changes only in the provider enabled or disabled callbacks below; startDay
     * and endDay read it to choose the dialog path.
     */
    private Boolean isGpsOn = true;
    private LocationManager mLocationManager;
    private LocationListener mLocationListener = new LocationListener() {
        // Location values are ignored; the listener exists for the provider state callbacks.
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String provider) {
            isGpsOn = true;
        }

        @Override
        public void onProviderDisabled(String provider) {
            isGpsOn = false;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode is the enum preference's ordinal, compared with 2 and 4 throughout this class.
        mTrackingMode = Preferences.getObj().E_TIME_AND_LOCATION_MODE_TRACKING.get().ordinal();
        mLocationManager = (LocationManager)
                SalesWorksApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        // A Long.MAX_VALUE interval and distance (about 9.2e18 m as a float) mean position updates
        // practically never arrive. The registration serves to get provider enable and disable
        // callbacks.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Long.MAX_VALUE, (float) Long.MAX_VALUE, mLocationListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_track_frg, container, false);
        view.findViewById(R.id.time_track_start_working_day).setOnClickListener(this);
        view.findViewById(R.id.time_track_end_working_day).setOnClickListener(this);
        mStartTime = (TextView) view.findViewById(R.id.time_track_start_time);
        mStartLat = (TextView) view.findViewById(R.id.time_track_start_loc_lat);
        mStartLong = (TextView) view.findViewById(R.id.time_track_start_loc_long);
        mEndTime = (TextView) view.findViewById(R.id.time_track_end_time);
        mEndLat = (TextView) view.findViewById(R.id.time_track_end_loc_lat);
        mEndLong = (TextView) view.findViewById(R.id.time_track_end_loc_long);
        mStartLocationValueArea = view.findViewById(R.id.time_track_start_location_value_area);
        mEndLocationValueArea = view.findViewById(R.id.time_track_end_location_value_area);
        // location rows are shown only in tracking modes 2 and 4 with GPS in use
        int locationVisibility = ((mTrackingMode == 2
                || mTrackingMode == 4) &&
                DbMobileModuleUserOptions.getUseGPS()) ? View.VISIBLE : View.GONE;
        // Both location rows share one visibility, so they are always shown or hidden together.
        view.findViewById(R.id.time_track_end_location_area).setVisibility(locationVisibility);
        view.findViewById(R.id.time_track_start_location_area).setVisibility(locationVisibility);
        // Runs after every view is bound, since it writes into them.
        refreshDayView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the system service stops holding the
        // listener.
        mLocationManager.removeUpdates(mLocationListener);
    }

    @Override
    public void onClick(View v) {
        // LOCATION_PROVIDERS_ALLOWED is a comma-separated list of enabled providers; below it is
        // checked for "gps".
        String provider = Settings.Secure.getString(
                getActivity().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        switch (v.getId()) {
            case R.id.time_track_start_working_day:
                // In modes 2 and 4 without GPS enabled, the user is sent towards the settings
                // instead, and break leaves the switch without starting the day.
                if ((mTrackingMode == 2
                        || mTrackingMode == 4)
                        && !provider.contains("gps")) {
                    showGpsInfoDialog();
                    break;
                }

                // An existing start time is overwritten only after the user confirms with OK;
                // cancel does nothing.
                if (DbTimeLocation.isStartTimeExisting()) {
                    AlertDialog dialog;
                    dialog = new AlertDialogBuilder(getActivity())
                            .setTitle(R.string.msg_attention)
                            .setMessage(R.string.msq_delete_old_data_starting_day)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    startDay();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                } else {
                    startDay();
                }
                break;
            case R.id.time_track_end_working_day:
                // Same GPS gate as for starting the day.
                if ((mTrackingMode == 2
                        || mTrackingMode == 4)
                        && !provider.contains("gps")) {
                    showGpsInfoDialog();
                    break;
                }

                // An existing end time likewise needs confirmation before endDay runs.
                if (DbTimeLocation.isEndTimeExisting()) {
                    AlertDialog dialog = new AlertDialogBuilder(getActivity())
                            .setTitle(R.string.msg_attention)
                            .setMessage(R.string.msq_delete_old_data_starting_day)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    endDay();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                } else {
                    endDay();
                }
                break;
        }
    }

    /**
     * A zero time or coordinate counts as unset. Times show as blank text when zero. Coordinates
     * appear only when both latitude and longitude are nonzero, and this method sets the value
     * areas to VISIBLE but never hides them again. With no stored day, nothing changes.
     */
    private void refreshDayView() {
        DbTimeLocation.DayModel day = DbTimeLocation.getDay();
        if (day != null) {
            // The time is formatted as 24-hour HH:mm:ss in the device's default time zone.
            mStartTime.setText(day.mStartTime != 0 ? new SimpleDateFormat("HH:mm:ss")
                    .format(JulianDay.julianDayToDate(day.mStartTime)) : "");
            if (day.mStartLatitude != 0 && day.mStartLongitude != 0) {
                mStartLat.setText(FormatterUtility.initCoordinates((float) day.mStartLatitude));
                mStartLong.setText(FormatterUtility.initCoordinates((float) day.mStartLongitude));
                mStartLocationValueArea.setVisibility(View.VISIBLE);
            }

            mEndTime.setText(day.mEndTime != 0 ? new SimpleDateFormat("HH:mm:ss")
                    .format(JulianDay.julianDayToDate(day.mEndTime)) : "");
            if (day.mEndLatitude != 0 && day.mEndLongitude != 0) {
                mEndLat.setText(FormatterUtility.initCoordinates((float) day.mEndLatitude));
                mEndLong.setText(FormatterUtility.initCoordinates((float) day.mEndLongitude));
                mEndLocationValueArea.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Takes the dialog path only when the user option enables GPS, the provider is on, and the
     * mode is 2 or 4. Otherwise it saves just the time, redraws, and broadcasts START_TRACK if
     * work is permitted.
     */
    private void startDay() {
        if (DbMobileModuleUserOptions.getUseGPS() && isGpsOn &&
                (mTrackingMode == 2
                        || mTrackingMode == 4)) {
            LocationTrackingDialog trackDialog = LocationTrackingDialog.getInstance(LocationTrackingDialog.START_DAY_TYPE,
                    mLocationRequestListener);
            // The child fragment manager ties the dialog to this fragment.
            trackDialog.show(getChildFragmentManager(), null);
        } else {
            DbTimeLocation.saveDayStartingTime();
            refreshDayView();
            if (DbTimeLocation.isWorkPermitted()) {
                Intent startIntent = new Intent();
                startIntent.setAction("START_TRACK");
                getActivity().sendBroadcast(startIntent);
            }
        }
    }

    /**
     * Called by the dialog after it saves; posts refreshDayView to the UI thread so the new values
     * show.
     */
    private LocationTrackingDialog.OnGetLocationListener mLocationRequestListener = new LocationTrackingDialog.OnGetLocationListener() {
        @Override
        public void onRequest() {
            TimeTrackFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshDayView();
                }
            });
        }
    };

    /**
     * Mirrors startDay for the end of the day, but broadcasts STOP_TRACK only when work is no
     * longer permitted.
     */
    private void endDay() {
        if (DbMobileModuleUserOptions.getUseGPS() && isGpsOn &&
                (mTrackingMode == 2
                        || mTrackingMode == 4)) {
            LocationTrackingDialog trackDialog = LocationTrackingDialog.getInstance(LocationTrackingDialog.END_DAY_TYPE,
                    mLocationRequestListener);
            trackDialog.show(getChildFragmentManager(), null);
        } else {
            DbTimeLocation.saveDayEndingTime();
            refreshDayView();
            if (!DbTimeLocation.isWorkPermitted()) {
                Intent endIntent = new Intent();
                endIntent.setAction("STOP_TRACK");
                getActivity().sendBroadcast(endIntent);
            }
        }
    }

    /**
     * The positive button opens the system location settings. Nothing rechecks on return, so the
     * user must press the start or end button again.
     */
    private void showGpsInfoDialog() {
        Dialog alertDialog = new AlertDialogBuilder(getActivity())
                .setTitle(R.string.msg_attention)
                .setMessage(R.string.svm_msg_map_gps_setting)
                .setPositiveButton(R.string.svm_location_setting_go_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        alertDialog.show();
    }
}
