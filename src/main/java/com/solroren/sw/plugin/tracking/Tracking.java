/*
 * Adds a working-day button and a main-board click handler to the host's main board, plus a GPS
 * settings view. It removes all three again when destroyed. Package calls onCreate once, when it
 * first creates this plugin, and onDestroy on unload. Both reach the host through
 * Package.getHost(), so they need a loaded package. The button always opens the time-tracking
 * activity. The click handler opens that activity only when the tracking mode requires a start
 * time and none has been recorded yet. Both share one UUID, which onDestroy uses to remove them.
 */
package com.solroren.sw.plugin.tracking;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.plugin.tracking.impl.SettingsView;
import com.solroren.sw.plugin.tracking.impl.TimeTrackActivity;
import com.solroren.sw.plugin.tracking.impl.customization.FieldsNameMapping;
import com.solroren.sw.plugin.tracking.impl.db.DbTimeLocation;
import com.solroren.sw.pluginApi.IIconButton;
import com.solroren.sw.pluginApi.IMainBoardController;
import com.solroren.sw.pluginApi.IPlugin;
import com.solroren.sw.pluginApi.OnClickListener;
import com.solroren.sw.pluginApi.prefs.GpsTrackingMode;

import java.util.UUID;

/**
 * Plugin for working day tracking
 */
public class Tracking implements IPlugin
{
    /** IPlugin */

    @Override
    public String getUid() {
        return "com.solroren.sw.plugin.tracking";
    }

    @Override
    public String getDisplayName(Context context) {
        return Package.getPluginContext(context).getString(R.string.r_plugin_name);
    }

    @Override
    public void onCreate(Context context) {
        // Registration order is button, then click listener, then settings view; onDestroy removes
        // the same three items by id.
        IMainBoardController mainBoardController = Package.getHost().getMainBoardController();
        mainBoardController.addItem(mButton);
        mainBoardController.setClickListener(mClickListener);
        Package.getHost().getSettingsBoardController().getGpsSettingsController().addItem(new SettingsView());
    }

    @Override
    public void onDestroy() {
        IMainBoardController mainBoardController = Package.getHost().getMainBoardController();
        // The button and the click listener are removed by the same static uuid that both report
        // from getId().
        mainBoardController.removeItem(uuid);
        mainBoardController.removeClickListener(uuid);
        Package.getHost().getSettingsBoardController().getGpsSettingsController().removeItem(SettingsView.uuid);
    }

    @Override
    public boolean update(Context context) { return true; }

    /**
     * Random per process and shared by the button and the click listener, so they can be
     * registered and removed as a pair.
     */
    static final UUID uuid = UUID.randomUUID();

    OnClickListener mClickListener = new OnClickListener() {
        @Override
        public boolean onClick(AdapterView<?> adapterView, View view, int i, long l) {
            GpsTrackingMode mode = Preferences.getObj().E_TIME_AND_LOCATION_MODE_TRACKING.get();
            // Three modes require a start time: RequireTimeAndLocation, RequireTime and
            // RequireTimeAndLocationOnlyForVisit. In them, a click before the day has a start time
            // opens the time-tracking activity and returns true. Every other case returns false.
            if ((mode == GpsTrackingMode.RequireTimeAndLocation
                    || mode == GpsTrackingMode.RequireTime
                    || mode == GpsTrackingMode.RequireTimeAndLocationOnlyForVisit)
                    && !DbTimeLocation.isStartTimeExisting()) {
                // Uses the plugin context so the activity intent resolves against the plugin's own
                // package.
                Context pluginContext = Package.getPluginContext(view.getContext());

                Intent intent = new Intent(pluginContext, TimeTrackActivity.class);
                pluginContext.startActivity(intent);
                return true;
            }
            return false;
        }

        @Override
        public UUID getId() {
            return uuid;
        }
    };

    IIconButton mButton = new IIconButton() {
        @Override
        public String getTitle(Context context) {
            Context pluginContext = Package.getPluginContext(context);
            // The title may be a custom field name looked up through the plugin's resource-id
            // mapping instead of the plain working-day string.
            return FieldsNameCustomizer.getCustomFieldNameById(R.string.r_label_working_day,
                    pluginContext, FieldsNameMapping.getResourceIdsMap());
        }

        @Override
        public Drawable getIcon(Context context) {
            // Builds a new Drawable from the resource's constant state, so each caller gets its
            // own instance.
            return Package.getPluginContext(context).getResources().getDrawable(R.drawable.r__ic_btn_workday).getConstantState().newDrawable();
        }

        @Override
        public int getButtonId() {
            return 0;
        }

        @Override
        public void onClick(Context context) {

            Context pluginContext = Package.getPluginContext(context);

            // Unlike the main-board click listener, the button opens the activity with no mode or
            // start-time check.
            Intent intent = new Intent(pluginContext, TimeTrackActivity.class);
            pluginContext.startActivity(intent);
        }

        @Override
        public boolean hasBadge() {
            return false;
        }

        @Override
        public int getBadgeNumber() {
            return 0;
        }

        @Override
        public int getBadgeBackground() {
            return 0;
        }

        @Override
        public boolean isVisible() {
            return true;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public UUID getId() {
            return uuid;
        }
    };
}
