/*
 * Builds a settings panel with a spinner that shows the current day-tracking mode. The spinner
 * lists five modes, is set to the mode stored in preferences, and is disabled so it can only be
 * viewed. The view gets a random id once per process load, and getId returns it.
 */
package com.solroren.sw.plugin.tracking.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.settings.adapters.SpinnerAdapterInt;
import com.solroren.sw.plugin.tracking.R;
import com.solroren.sw.pluginApi.IViewItem;
import com.solroren.sw.pluginApi.prefs.GpsTrackingMode;

import java.util.UUID;

public class SettingsView implements IViewItem {

    /**
     * Generated once when the class loads, so the id stays the same for the process but changes on
     * each run.
     */
    public static final UUID uuid = UUID.randomUUID();

    @Override
    public UUID getId() {
        return uuid;
    }

    @Override
    public View getView(Context context, ViewGroup parent) {
        // The plugin's own context is used so its layout and strings resolve from the plugin's
        // resources.
        context = com.solroren.sw.plugin.tracking.Package.getPluginContext(context);
        // With a non-null parent, inflate attaches the layout to the parent and returns the
        // parent, so the lookup below searches the parent and the method returns the parent.
        View view = LayoutInflater.from(context).inflate(R.layout.r_gps_settings_vew, parent);

        SpinnerAdapterInt adapter = new SpinnerAdapterInt(context);
        // Each item pairs a mode's ordinal with its label, in the order they appear in the
        // spinner.
        adapter.add(new SpinnerAdapterInt.SettingsItem(GpsTrackingMode.NoDayTracking.ordinal(), context.getString(R.string.r_label_none_mode)));
        adapter.add(new SpinnerAdapterInt.SettingsItem(GpsTrackingMode.RecommendTime.ordinal(), context.getString(R.string.r_recommended_for_time_mode)));
        adapter.add(new SpinnerAdapterInt.SettingsItem(GpsTrackingMode.RecommendTimeAndLocation.ordinal(), context.getString(R.string.r_recommended_for_time_and_location_mode)));
        adapter.add(new SpinnerAdapterInt.SettingsItem(GpsTrackingMode.RequireTime.ordinal(), context.getString(R.string.r_required_for_time_mode)));
        adapter.add(new SpinnerAdapterInt.SettingsItem(GpsTrackingMode.RequireTimeAndLocation.ordinal(), context.getString(R.string.r_required_for_time_and_location_mode)));
        Spinner spinner = view.findViewById(R.id.gps_settings_day_tracking_mode_spinner);
        spinner.setAdapter(adapter);
        // setSelection takes an adapter position, so this picks the right row only when the stored
        // mode's ordinal matches its position among the five items added above.
        spinner.setSelection(Preferences.getObj().E_TIME_AND_LOCATION_MODE_TRACKING.get().ordinal());
        // The mode is shown read-only
        spinner.setEnabled(false);

        return view;
    }
}
