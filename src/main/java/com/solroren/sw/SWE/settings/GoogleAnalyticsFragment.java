/*
 * Shows one switch bound to the B_GOOGLE_ANALYTICS_ENABLE preference: it is set from the stored
 * value when the view is built, and each toggle writes the new state straight back. The toolbar
 * shows a back arrow and no common menu, and create and open events are logged from onCreate and
 * onStart.
 */
package com.solroren.sw.SWE.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

/**
 * Class for control Google Analytics settings
 */
public class GoogleAnalyticsFragment extends ToolbarFragment implements CompoundButton.OnCheckedChangeListener {

    public GoogleAnalyticsFragment() {
        super();
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Event.SettingsGoogleAnalitics, Activity.Create);
    }


    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment becomes visible, so Open can be logged more often
        // than Create.
        Logger.log(Event.SettingsGoogleAnalitics, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout content, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_google_analytics);

        View layout = inflater.inflate(R.layout.google_analytics_settings_frg, content, false);

        SwitchCompat chkBoxGoogleAnalyticsEnable = (SwitchCompat) layout.findViewById(R.id.google_analytics_settings_switch_check_box);
        chkBoxGoogleAnalyticsEnable.setChecked(Preferences.getObj().B_GOOGLE_ANALYTICS_ENABLE.get());
        // The listener is attached after setChecked, so loading the initial state does not write
        // it back.
        chkBoxGoogleAnalyticsEnable.setOnCheckedChangeListener(this);

        content.addView(layout);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches by view id; a change from any other button is ignored.
        switch (buttonView.getId()) {
            case R.id.google_analytics_settings_switch_check_box:
                Preferences.getObj().B_GOOGLE_ANALYTICS_ENABLE.set(isChecked);
                break;
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_google_analytics;
    }
}
