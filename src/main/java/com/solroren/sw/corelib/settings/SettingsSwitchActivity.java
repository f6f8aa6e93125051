/*
 * Hosts a single fragment whose class name arrives in the launch intent, with the action bar and
 * the internet-availability view hidden. The fragment is built by reflection only when the frame
 * holds none, so a recreated activity keeps the fragment the fragment manager restored instead of
 * adding a second one. Back presses are logged before the base handling runs.
 */
package com.solroren.sw.corelib.settings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

import java.lang.reflect.Constructor;
import java.security.InvalidParameterException;

public class SettingsSwitchActivity extends ToolbarActivity {

    public static final String SETTINGS_FRAGMENT_KEY = "SETTINGS_FRAGMENT_KEY";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            String canonicalName = getIntent().getStringExtra(SETTINGS_FRAGMENT_KEY);
            Class<?> clazz;
            Fragment fragment;
            try {
                ClassLoader classLoader = getClassLoader();
                // A missing extra, an unknown class, a class with no public no-argument
                // constructor or a type that is not a Fragment all end in the catch below.
                clazz = classLoader.loadClass(canonicalName);
                Constructor<?> ctor = clazz.getConstructor();
                fragment = (Fragment)ctor.newInstance();
            } catch (Exception e){
                e.printStackTrace();
                // Each such failure is rethrown as InvalidParameterException, so activity creation
                // fails instead of showing an empty screen.
                throw new InvalidParameterException();
            }
            getSupportFragmentManager().beginTransaction().add(R.id.activity_frame_layout, fragment).commit();
        }
    }

    @Override
    public Integer getActivityNameId() {
        // Returning null means this screen supplies no name resource.
        return null;
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.SettingsSwitchActivity, Activity.Back);
        return super.onBackPress();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }
}
