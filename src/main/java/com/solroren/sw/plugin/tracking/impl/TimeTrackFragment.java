/*
 * Shows the working day's start and end times and coordinates, and lets the user start or end the
 * day according to the tracking mode read from preferences. A click goes through onClick, which
 * checks GPS and the mode. It then shows a GPS or overwrite dialog, or calls startDay or endDay.
 * Those either save the time directly through DbTimeLocation or open a LocationTrackingDialog,
 * whose listener finishes the step. In required modes, the outlet reason list kept in
 * TimeTrackViewModel decides whether the day can end. refreshDayView redraws everything from the
 * stored day after each change.
 */
package com.solroren.sw.plugin.tracking.impl;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.corelib.WorkingDayListener;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.logback.Log;
import com.solroren.sw.plugin.tracking.R;
import com.solroren.sw.plugin.tracking.impl.customization.FieldsNameMapping;
import com.solroren.sw.plugin.tracking.impl.db.DbTimeLocation;
import com.solroren.sw.pluginApi.prefs.GpsTrackingMode;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeTrackFragment extends ToolbarFragment
        implements View.OnClickListener, DraftDialogFragment.DraftDialogListener {

    private static final String EMPTY_STRING = "";
    public static final String FRG_COORDS_TAG = "FRG_COORDS_TAG";
    private static final String GPS_DIALOG = "GPS_DIALOG";
    private static final String START_DIALOG = "START_DIALOG";
    private static final String END_DIALOG = "END_DIALOG";


    /**
     * These flags are true while the matching AlertDialog is on screen. They are saved in
     * onSaveInstanceState and read in onCreateView to show the dialog again, because dialogs built
     * with AlertDialog.Builder are not restored on their own.
     */
    private boolean isGPSShowing;
    private boolean isStartDayShowing;
    private boolean isEndDayShowing;

    private View mStartWorkingDayContainer, mStartWorkingDayBtn;
    private View mEndWorkingDayContainer, mEndWorkingDayBtn;
    private View mRouteIncompletedLabel;
    public TextView mStartTime;
    public TextView mEndTime;
    public TextView mStartLat;
    public TextView mStartLong;
    public TextView mEndLat;
    public TextView mEndLong;
    private ListView mOutletsListView;
    private View mStartLocationValueArea;
    private View mEndLocationValueArea;

    private GpsTrackingMode mTrackingMode;
    private LocationManager mLocationManager;
    private WorkingDayListener mWorkingDayListener;
    private TimeTrackViewModel mTimeTrackViewModel;
    /**
     * Changes only through the provider callbacks below. startDay and endDay read it to decide
     * between the coordinates dialog and saving the time alone.
     */
    private Boolean isGpsOn = true;
    /**
     * Registered only to learn when the GPS provider is turned on or off. Position updates are
     * ignored.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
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
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements WorkingDayListener. Otherwise every
        // call through it is skipped by a null check.
        if (context instanceof WorkingDayListener) {
            mWorkingDayListener = (WorkingDayListener) context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment holds no reference to the activity after detaching.
        mWorkingDayListener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTrackingMode = Preferences.getObj().E_TIME_AND_LOCATION_MODE_TRACKING.get();
        // The outlet reason list lives here. onCreateView reloads it only on first creation and
        // reuses it after recreation.
        mTimeTrackViewModel = TimeTrackViewModel.getInstance(this);
        try {
            mLocationManager = (LocationManager) requireActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            // Long.MAX_VALUE for both the time and distance thresholds means fixes are practically
            // never delivered. The registration exists to receive provider enable and disable
            // callbacks.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Long.MAX_VALUE, Long.MAX_VALUE, mLocationListener);
        } catch (Exception ex) {
            // If the location service cannot be obtained or registration throws (for example
            // SecurityException without location permission), the whole activity is closed.
            requireActivity().finish();
        }
        // A coordinates dialog restored by the fragment manager after recreation gets this
        // instance's listener, so its result still reaches the live fragment.
        LocationTrackingDialog dialog = (LocationTrackingDialog) getParentFragmentManager().findFragmentByTag(FRG_COORDS_TAG);
        if (dialog != null) {
            dialog.setListener(mLocationRequestListener);
        }
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mShowNavigationBack = false;
        mShowCommonMenuToolbar = false;
        mFragmentToolbar.setTitle(FieldsNameCustomizer.getCustomFieldNameById(R.string.r_label_working_day, getContext(), FieldsNameMapping.getResourceIdsMap()));

        View mainView = inflater.inflate(R.layout.r_time_track_frg, container, false);

        mainView.findViewById(R.id.time_track_start_working_day).setOnClickListener(this);
        mainView.findViewById(R.id.time_track_end_working_day).setOnClickListener(this);

        mStartTime = mainView.findViewById(R.id.r_time_track_start_time);
        mStartLat = mainView.findViewById(R.id.time_track_start_loc_lat);
        mStartLong = mainView.findViewById(R.id.time_track_start_loc_long);

        mEndTime = mainView.findViewById(R.id.time_track_end_time);
        mEndLat = mainView.findViewById(R.id.time_track_end_loc_lat);
        mEndLong = mainView.findViewById(R.id.time_track_end_loc_long);

        mStartWorkingDayContainer = mainView.findViewById(R.id.time_track_start_working_day);
        mStartWorkingDayBtn = mainView.findViewById(R.id.time_track_start_working_day_btn);

        mEndWorkingDayContainer = mainView.findViewById(R.id.time_track_end_working_day);
        mEndWorkingDayBtn = mainView.findViewById(R.id.time_track_end_working_day_btn);

        mRouteIncompletedLabel = mainView.findViewById(R.id.time_track_route_incompleted_label);

        // The dialogs that were open before recreation are shown again. The show methods set their
        // flags back to true.
        if (savedInstanceState != null) {
            isEndDayShowing = savedInstanceState.getBoolean(END_DIALOG);
            isStartDayShowing = savedInstanceState.getBoolean(START_DIALOG);
            isGPSShowing = savedInstanceState.getBoolean(GPS_DIALOG);
            if (isEndDayShowing) {
                showRewriteDialog(false);
            }
            if (isStartDayShowing) {
                showRewriteDialog(true);
            }
            if (isGPSShowing) {
                showGpsInfoDialog();
            }
            // The draft dialog is restored by the fragment manager, but its listener must be
            // reattached to this new instance.
            DraftDialogFragment dialog = (DraftDialogFragment) getParentFragmentManager()
                    .findFragmentByTag(DraftDialogFragment.TAG);
            if (dialog != null)
                dialog.setDraftDialogListener(this);
        }

        mStartLocationValueArea = mainView.findViewById(R.id.time_track_start_location_value_area);
        mEndLocationValueArea = mainView.findViewById(R.id.time_track_end_location_value_area);


        // Location rows show only for the three location modes and only when the user's USE_GPS
        // setting is on. For example, RecommendTime gives GONE, and so does RequireTimeAndLocation
        // with USE_GPS off.
        int locationVisibility = View.GONE;
        if ((mTrackingMode == GpsTrackingMode.RecommendTimeAndLocation
                || mTrackingMode == GpsTrackingMode.RequireTimeAndLocation
                || mTrackingMode == GpsTrackingMode.RequireTimeAndLocationOnlyForVisit)
                && UserPrefs.getObj().USE_GPS.get()) {
            locationVisibility = View.VISIBLE;
        }
        mainView.findViewById(R.id.time_track_end_location_area).setVisibility(locationVisibility);
        mainView.findViewById(R.id.time_track_start_location_area).setVisibility(locationVisibility);

        // Only on first creation and in the three required modes, the daily route is refreshed and
        // the outlet reason list is loaded. On recreation the view model's list is kept so chosen
        // reasons are not lost.
        if (savedInstanceState == null && (mTrackingMode == GpsTrackingMode.RequireTime
                || mTrackingMode == GpsTrackingMode.RequireTimeAndLocation
                || mTrackingMode == GpsTrackingMode.RequireTimeAndLocationOnlyForVisit)) {
            DbTimeLocation.updateDailyRoute();
            mTimeTrackViewModel.setOutletReasonModels(DbTimeLocation.getOutletReasonList());
        }

        mOutletsListView = mainView.findViewById(R.id.time_track_list_view);
        // The callback redraws the buttons when a reason changes, so End day can become enabled
        // once every reason is set.
        OutletReasonAdapter outletReasonAdapter
                = new OutletReasonAdapter(requireActivity(), mTimeTrackViewModel.getOutletReasonModels(),
                () -> refreshDayView(false));
        mOutletsListView.setAdapter(outletReasonAdapter);

        refreshDayView(false);

        container.addView(mainView);
    }

    /**
     * Called when a LocationTrackingDialog finishes. When the flag is true it creates empty
     * visits, if every listed outlet has a reason, as endDay does, and passes true to
     * onWorkingDay. When the flag is false it passes false, as startDay does. The refresh is
     * posted to the UI thread with sync allowed.
     */
    private final LocationTrackingDialog.OnGetLocationListener mLocationRequestListener = new LocationTrackingDialog.OnGetLocationListener() {
        @Override
        public void onRequest(boolean isWorkingStarted) {
            if (isWorkingStarted && !mTimeTrackViewModel.getOutletReasonModels().isEmpty() && mTimeTrackViewModel.allReasonsSet()) {
                DbTimeLocation.createEmptyVisits(mTimeTrackViewModel.getOutletReasonModels());
            }
            requireActivity().runOnUiThread(() -> refreshDayView(true));
            if (mWorkingDayListener != null) {
                mWorkingDayListener.onWorkingDay(isWorkingStarted);
            }
        }
    };

    /**
     * The route-incomplete label shows only when end is disabled and the caller asks for it.
     * INVISIBLE keeps its space in the layout so the screen does not shift.
     */
    private void setEndDayEnabled(boolean showRouteIncomplete, boolean enabled) {
        mRouteIncompletedLabel.setVisibility(showRouteIncomplete && !enabled ? View.VISIBLE : View.INVISIBLE);
        mEndWorkingDayContainer.setEnabled(enabled);
        mEndWorkingDayBtn.setEnabled(enabled);
    }

    private void setStartDayEnabled(boolean enabled) {
        mStartWorkingDayContainer.setEnabled(enabled);
        mStartWorkingDayBtn.setEnabled(enabled);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.r_label_working_day;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // mLocationManager stays null if onCreate failed before assigning it. Any exception
            // here is swallowed.
            mLocationManager.removeUpdates(mLocationListener);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View view) {
        // The start branch chooses one of three paths. In a location mode with GPS off, it shows
        // the GPS dialog. In a non-required mode with a start already saved, it asks before
        // overwriting. Required modes never ask, because refreshDayView disables Start while a day
        // is open. For example, RecommendTime with a saved start shows the overwrite dialog.
        boolean isGpsEnable = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        int id = view.getId();
        if (id == R.id.time_track_start_working_day) {
            if ((mTrackingMode == GpsTrackingMode.RecommendTimeAndLocation
                    || mTrackingMode == GpsTrackingMode.RequireTimeAndLocation
                    || mTrackingMode == GpsTrackingMode.RequireTimeAndLocationOnlyForVisit)
                    && !isGpsEnable) {
                showGpsInfoDialog();
            } else if (mTrackingMode != GpsTrackingMode.RequireTime
                    && mTrackingMode != GpsTrackingMode.RequireTimeAndLocation
                    && mTrackingMode != GpsTrackingMode.RequireTimeAndLocationOnlyForVisit
                    && DbTimeLocation.isStartTimeExisting()) {
                showRewriteDialog(true);
            } else {
                startDay();
            }
        } else if (id == R.id.time_track_end_working_day) {
            // When a draft warning is due, ending waits for the dialog. Its onSaveClick then
            // continues with endWorkingDay.
            if (needToShowDraftDialog()) {
                DraftDialogFragment draftDialog = DraftDialogFragment.newInstance();
                draftDialog.setDraftDialogListener(this);
                draftDialog.show(getParentFragmentManager(), DraftDialogFragment.TAG);
            } else {
                endWorkingDay();
            }
        }
    }

    @Override
    public void onSaveClick() {
        endWorkingDay();
    }

    @Override
    public void onGoToTodayFormClick() {
        Context context = getContext();
        if (context != null) {
            // setPackage limits delivery of this broadcast to receivers in the app's own package.
            Intent intent = new Intent("TimeTrackFragment.GO_TO");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    /**
     * This makes the same choice as the start branch in onClick, but checks whether an end time
     * already exists.
     */
    private void endWorkingDay() {
        boolean isGpsEnable = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if ((mTrackingMode == GpsTrackingMode.RecommendTimeAndLocation
                || mTrackingMode == GpsTrackingMode.RequireTimeAndLocation
                || mTrackingMode == GpsTrackingMode.RequireTimeAndLocationOnlyForVisit)
                && !isGpsEnable) {
            showGpsInfoDialog();
        } else if (mTrackingMode != GpsTrackingMode.RequireTime
                && mTrackingMode != GpsTrackingMode.RequireTimeAndLocation
                && mTrackingMode != GpsTrackingMode.RequireTimeAndLocationOnlyForVisit
                && DbTimeLocation.isEndTimeExisting()) {
            showRewriteDialog(false);
        } else {
            endDay();
        }
    }

    private boolean needToShowDraftDialog() {
        boolean showDraftDialog = UserPrefs.getObj().DRAFT_NOTIFICATION_ON_CLOSING_DAY.get() //setting is enabled
                && Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks //app needs show drafts
                && DbTimeLocation.hasDraft(); //and draft exists

        // Logs whether the draft warning will be shown.
        Log.d("TimeTrackFragment", "needToShowDraftDialog: " + showDraftDialog);
        return showDraftDialog;
    }

    /**
     * The dialog cannot be cancelled, so its flag is cleared only by one of the two buttons. The
     * flag is set after show so a recreation while it is open shows it again.
     */
    private void showRewriteDialog(boolean isStartDay) {
        new AlertDialog.Builder(requireActivity(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                .setTitle(com.solroren.sw.corelib.R.string.c_msg_attention)
                .setMessage(R.string.r_msq_delete_old_data_starting_day)
                .setPositiveButton(com.solroren.sw.corelib.R.string.label_ok, (dialog, which) -> {
                    if (isStartDay) {
                        startDay();
                        isStartDayShowing = false;
                    } else {
                        endDay();
                        isEndDayShowing = false;
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (isStartDay) isStartDayShowing = false;
                    else isEndDayShowing = false;
                })
                .setCancelable(false)
                .create()
                .show();
        if (isStartDay) isStartDayShowing = true;
        else isEndDayShowing = true;
    }

    /**
     * isNeedSync is true only right after a start or end is recorded. The first draw and redraws
     * triggered by the adapter pass false, so they never sync.
     */
    private void refreshDayView(boolean isNeedSync) {
        try {
            DbTimeLocation.DayModel day = DbTimeLocation.getDay();
            if (mTrackingMode == GpsTrackingMode.RequireTime
                    || mTrackingMode == GpsTrackingMode.RequireTimeAndLocation
                    || mTrackingMode == GpsTrackingMode.RequireTimeAndLocationOnlyForVisit) {

                // Button and list state are driven by the stored day only in required modes. Other
                // modes leave the buttons as they are.
                boolean allReasonsSet = mTimeTrackViewModel.allReasonsSet();

                // Start is enabled when no start is recorded, or when the day is complete with
                // both start and end. For example, a start of 2460000.3 with an end of 0 disables
                // it.
                setStartDayEnabled(
                        (day == null || day.mStartTime == 0)
                                || (day.mStartTime != 0 && day.mEndTime != 0));

                // End is enabled when the day has started, has not ended, and either all outlets
                // were visited or the reason list is shown with every reason set. Example:
                // started, outlets unvisited, list shown, one reason missing gives End disabled
                // with the incomplete label visible.
                setEndDayEnabled((day != null && !day.mAllOutletsVisited && (!day.mShowOutletReasonList || !allReasonsSet)),
                        day != null && day.mStartTime != 0 && day.mEndTime == 0
                                && (day.mAllOutletsVisited || (day.mShowOutletReasonList && allReasonsSet)));

                // The outlet list shows only while outlets remain unvisited and the day requires
                // reasons for them.
                mOutletsListView.setVisibility(
                        (day != null && !day.mAllOutletsVisited && day.mShowOutletReasonList)
                        ? View.VISIBLE
                        : View.GONE);
            }


            // Times are stored as Julian day numbers, with 0 meaning not recorded, and are shown
            // as HH:mm:ss.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
            if (day != null) {
                String time = day.mStartTime != 0d ? sdf.format(JulianDay.julianDayToDate(day.mStartTime)) : EMPTY_STRING;
                mStartTime.setText(time);
                // A coordinate of 0 counts as absent, so both values must be non-zero for the
                // start location to be shown.
                if (day.mStartLatitude != 0 && day.mStartLongitude != 0) {
                    mStartLat.setText(FormatterUtility.initCoordinates((float) day.mStartLatitude));
                    mStartLong.setText(FormatterUtility.initCoordinates((float) day.mStartLongitude));
                    mStartLocationValueArea.setVisibility(View.VISIBLE);
                }


                time = day.mEndTime != 0d ? sdf.format(JulianDay.julianDayToDate(day.mEndTime)) : EMPTY_STRING;
                mEndTime.setText(time);
                if (day.mEndLatitude != 0d && day.mEndLongitude != 0d) {
                    mEndLat.setText(FormatterUtility.initCoordinates((float) day.mEndLatitude));
                    mEndLong.setText(FormatterUtility.initCoordinates((float) day.mEndLongitude));
                    mEndLocationValueArea.setVisibility(View.VISIBLE);
                } else {
                    mEndLocationValueArea.setVisibility(View.INVISIBLE);
                }
                // Auto sync runs only after a change, only with the preference on, and only in the
                // three required modes.
                if (isNeedSync && Preferences.getObj().B_AUTO_SYNC_START_END_DAY.get()
                        && (mTrackingMode == GpsTrackingMode.RequireTime
                        || mTrackingMode == GpsTrackingMode.RequireTimeAndLocation
                        || mTrackingMode == GpsTrackingMode.RequireTimeAndLocationOnlyForVisit)) {
                    com.solroren.sw.plugin.tracking.Package.getHost().getSynchronization().doSync(this);
                }
            } else {
                mStartTime.setText(EMPTY_STRING);
                mStartLocationValueArea.setVisibility(View.INVISIBLE);
                mEndTime.setText(EMPTY_STRING);
                mEndLocationValueArea.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            // Any failure while reading or drawing the day closes the activity.
            requireActivity().finish();
        }

    }

    private void startDay() {
        // The coordinates dialog (mode 0) is used only when USE_GPS is on, the provider was not
        // reported disabled, and the mode includes location. Otherwise only the time is saved, the
        // listener gets false, and tracking starts if work is permitted.
        if (UserPrefs.getObj().USE_GPS.get() && isGpsOn && (mTrackingMode == GpsTrackingMode.RecommendTimeAndLocation
                || mTrackingMode == GpsTrackingMode.RequireTimeAndLocation
                || mTrackingMode == GpsTrackingMode.RequireTimeAndLocationOnlyForVisit))
            setUpCoordsDialog(0);
        else {
            DbTimeLocation.saveDayStartingTime();
            refreshDayView(true);
            if (mWorkingDayListener != null) {
                mWorkingDayListener.onWorkingDay(false);
            }
            // Tracking starts only when DbTimeLocation reports that work is permitted after the
            // start is saved.
            if (DbTimeLocation.isWorkPermitted()) {
                com.solroren.sw.plugin.tracking.Package.getHost().getLocationTracking().startTrack(getActivity());
            }
        }
    }

    // 0 - start of the working day, 1 - end of the working day
    private void setUpCoordsDialog(int trackingMode) {
        FragmentManager manager = getParentFragmentManager();
        // The FRG_COORDS_TAG tag lets onCreate find this dialog after recreation and reattach
        // mLocationRequestListener.
        LocationTrackingDialog dialog = LocationTrackingDialog.getInstance(trackingMode, mLocationRequestListener);
        dialog.show(manager, FRG_COORDS_TAG);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only which dialogs are open is saved. The day data is read again from DbTimeLocation.
        outState.putBoolean(GPS_DIALOG, isGPSShowing);
        outState.putBoolean(START_DIALOG, isStartDayShowing);
        outState.putBoolean(END_DIALOG, isEndDayShowing);
    }

    private void endDay() {
        // This mirrors startDay: it opens the coordinates dialog in mode 1 under the same
        // conditions. Otherwise it saves the end time, adds empty visits, redraws with sync, and
        // notifies with true.
        if (UserPrefs.getObj().USE_GPS.get() && isGpsOn && (mTrackingMode == GpsTrackingMode.RecommendTimeAndLocation
                || mTrackingMode == GpsTrackingMode.RequireTimeAndLocation
                || mTrackingMode == GpsTrackingMode.RequireTimeAndLocationOnlyForVisit))
            setUpCoordsDialog(1);
        else {
            DbTimeLocation.saveDayEndingTime();

            // Empty visits are created only when the list has outlets and every one has a reason.
            // An empty list or any unset reason skips this step.
            if (!mTimeTrackViewModel.getOutletReasonModels().isEmpty() && mTimeTrackViewModel.allReasonsSet()) {
                DbTimeLocation.createEmptyVisits(mTimeTrackViewModel.getOutletReasonModels());
            }

            refreshDayView(true);
            if (mWorkingDayListener != null) {
                mWorkingDayListener.onWorkingDay(true);
            }
            // Tracking stops only when work is no longer permitted after the end is saved.
            if (!DbTimeLocation.isWorkPermitted()) {
                com.solroren.sw.plugin.tracking.Package.getHost().getLocationTracking().stopTrack(getActivity());
            }
        }

    }

    private void showGpsInfoDialog() {
        new AlertDialog.Builder(requireActivity(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                .setTitle(com.solroren.sw.corelib.R.string.c_msg_attention)
                .setMessage(com.solroren.sw.corelib.R.string.c_svm_msg_map_gps_setting)
                .setPositiveButton(com.solroren.sw.corelib.R.string.c_svm_location_setting_go_button, (dialog, which) -> {
                    // Opens the system location settings. When the user turns GPS on there, the
                    // provider callback sets isGpsOn back to true.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    isGPSShowing = false;
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    isGPSShowing = false;
                })
                .create()
                .show();
        // Set after show so that a recreation while the dialog is open shows it again from the
        // saved state.
        isGPSShowing = true;
    }

}
