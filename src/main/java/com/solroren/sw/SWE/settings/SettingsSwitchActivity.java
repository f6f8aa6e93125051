/*
 * Hosts one settings fragment chosen at runtime: the class name arrives in the
 * SETTINGS_FRAGMENT_KEY extra, is loaded through the class loader and instantiated with its public
 * no-argument constructor, then added to activity_frame_layout with the toolbar hidden.
 */
package com.solroren.sw.SWE.settings;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

import java.lang.reflect.Constructor;
import java.security.InvalidParameterException;

public class SettingsSwitchActivity extends ToolbarActivity {

    public static final String SETTINGS_FRAGMENT_KEY = "SETTINGS_FRAGMENT_KEY";

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();

        // After recreation the fragment manager already holds the restored fragment, so a new one
        // is created only when the container is empty.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        if (fragment == null) {
            String fragmentName = getIntent().getStringExtra(SETTINGS_FRAGMENT_KEY);
            Fragment settingsFragment;
            try {
                Class<?> c = getClassLoader().loadClass(fragmentName);
                Constructor<?> cons = c.getConstructor();
                settingsFragment = (Fragment) cons.newInstance();
            }
            catch (Exception e){
                e.printStackTrace();
                throw new InvalidParameterException();
            }
            getSupportFragmentManager().beginTransaction().add(R.id.activity_frame_layout, settingsFragment).commit();
        }
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
