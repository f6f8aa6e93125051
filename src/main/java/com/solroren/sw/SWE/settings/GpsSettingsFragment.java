/*
 * Builds the GPS settings screen from stored preferences: a movement-tracking switch that saves
 * each toggle to UserPrefs, two buttons showing the scan duration and coordinate reading
 * frequency, and a disabled spinner showing the repeat-coordinates-visit mode. After the layout is
 * attached, views supplied by GpsSettingsController are appended to its items container in the
 * order they are returned. The public constants are the values that
 * I_REPEAT_REMOVING_COORDINATES_VISIT holds.
 */
package com.solroren.sw.SWE.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.plugin.GpsSettingsController;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.settings.adapters.SpinnerAdapterInt;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.pluginApi.IViewItem;

import java.util.ArrayList;

public class GpsSettingsFragment extends ToolbarFragment {

    //for "I_REPEAT_REMOVING_COORDINATES_VISIT" setting
    public static final int REMOVING_COORDINATES_VISIT_PROHIBITED = 0;
    /**
     * Values 0 to 2 also serve as spinner positions, because the items below are added in this
     * order.
     */
    public static final int REMOVING_COORDINATES_VISIT_ALLOW_WITHOUT_COORDINATES = 1;
    public static final int REMOVING_COORDINATES_VISIT_ALLOW = 2;

    public GpsSettingsFragment() {
        super();
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Event.SettingsGPS, Activity.Create);
    }


    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.SettingsGPS, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout content, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_settings_gps);

        View layout = inflater.inflate(R.layout.gps_settings_frg, content, false);

        SwitchCompat gpsRecording = (SwitchCompat) layout.findViewById(R.id.gps_settings_visit_tacking_check_box);
        gpsRecording.setChecked(UserPrefs.getObj().TRACK_MOVEMENT.get());
        // Attached after setChecked, so showing the stored value does not write it back; each
        // later toggle is saved at once.
        gpsRecording.setOnCheckedChangeListener((buttonView, isChecked) -> UserPrefs.getObj().TRACK_MOVEMENT.set(isChecked));

        Button duration = (Button) layout.findViewById(R.id.gps_settings_visit_gps_duration_button);
        // The duration is a long and the frequency an int; here both are only rendered as decimal
        // button text.
        duration.setText(Long.toString(Preferences.getObj().L_LENGTH_SCANNING_GPS.get()));

        Button freq_coord = (Button) layout.findViewById(R.id.gps_settings_visit_merch_tracking_freq_button);
        freq_coord.setText(Integer.toString(UserPrefs.getObj().READ_COORDINATE_FREQUENCY.get()));

        SpinnerAdapterInt settingsAdapter = new SpinnerAdapterInt(getActivity());
        settingsAdapter.add(new SpinnerAdapterInt.SettingsItem(
                REMOVING_COORDINATES_VISIT_PROHIBITED, getString(R.string.label_settings_repeat_removing_coordinates_visit_prohibited)));
        settingsAdapter.add(new SpinnerAdapterInt.SettingsItem(
                REMOVING_COORDINATES_VISIT_ALLOW_WITHOUT_COORDINATES, getString(R.string.label_settings_repeat_removing_coordinates_visit_allow_without_coordinates)));
        settingsAdapter.add(new SpinnerAdapterInt.SettingsItem(
                REMOVING_COORDINATES_VISIT_ALLOW, getString(R.string.label_settings_repeat_removing_coordinates_visit_allow)));
        Spinner removingCoordinatesVisit = (Spinner) layout.findViewById(R.id.gps_settings_repeat_removing_coordinates_visit);
        // Disabled and given no selection listener, so the stored mode is shown but cannot be
        // changed from this screen.
        removingCoordinatesVisit.setEnabled(false);
        removingCoordinatesVisit.setAdapter(settingsAdapter);
        // The stored value is used directly as a position, so 1 selects the
        // allow-without-coordinates item.
        removingCoordinatesVisit.setSelection(Preferences.getObj().I_REPEAT_REMOVING_COORDINATES_VISIT.get());

        content.addView(layout);

        ViewGroup layoutGpsPlugins = (ViewGroup) layout.findViewById(R.id.gps_settings_items);
        ArrayList<IViewItem> items = GpsSettingsController.getItems();
        for (IViewItem item : items) {
            // Each plugin item builds its view with the activity as context and a null parent. The
            // views are appended in list order, after any children the container already has.
            View view = item.getView(getActivity(), null);
            layoutGpsPlugins.addView(view);
        }
    }


    @Override
    public Integer getFragmentNameId() {
        return R.string.label_settings_gps;
    }
}
