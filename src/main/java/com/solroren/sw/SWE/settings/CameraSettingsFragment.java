/*
 * Settings screen that shows the stored image quality value as the text of the compression-rate
 * control, under a back-navigation toolbar titled from the same string resource that
 * getFragmentNameId returns. It logs a create event once per instance and an open event each time
 * the fragment starts.
 */
package com.solroren.sw.SWE.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

public class CameraSettingsFragment extends ToolbarFragment {

    private TextView mCompressionRate;

    /**
     * The inherited toolbar flags are set in the constructor, so they already hold when any
     * lifecycle callback runs.
     */
    public CameraSettingsFragment() {
        super();
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Event.SettingsCamera, Activity.Create);
    }


    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so Open can be logged many times for one
        // Create.
        Logger.log(Event.SettingsCamera, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout content, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_settings_camera);

        View layout = inflater.inflate(R.layout.camera_settings_frg, content, false);
        layout.findViewById(R.id.camera_settings_resolution);
        mCompressionRate = (TextView) layout.findViewById(R.id.camera_settings_compression_rate_button);
        // IMAGE_QUALITY holds an int shown as decimal text, so 85 becomes "85".
        mCompressionRate.setText(Integer.toString(UserPrefs.getObj().IMAGE_QUALITY.get()));

        content.addView(layout);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_settings_camera;
    }
}
