/*
 * Describes the Google Analytics settings entry for the module runner. The constructor hands
 * ModuleRunnerConfig a key, a localized label and an icon, and prepareIntent opens
 * SettingsSwitchActivity on GoogleAnalyticsFragment. runningCondition is read from the
 * SalesWorksTracker singleton on each call.
 */
package com.solroren.sw.SWE.module.runconfigs;

import android.content.Intent;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.settings.GoogleAnalyticsFragment;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.module.ModuleRunnerConfig;
import com.solroren.sw.corelib.settings.SettingsSwitchActivity;
import com.solroren.sw.corelib.tracking.SalesWorksTracker;

public class GoogleAnalyticsRunnnerConfig extends ModuleRunnerConfig
{
    public GoogleAnalyticsRunnnerConfig()
    {
        super(
                "GoogleAnalyticsConfig",
                CoreApplication.getApplication().getString(R.string.label_google_analytics),
                R.drawable._ic_header_google_analyticks);
    }

    @Override
    protected Intent prepareIntent()
    {
        Intent intent = new Intent(CoreApplication.getContext(), SettingsSwitchActivity.class);
        intent.putExtra("SETTINGS_FRAGMENT_KEY", GoogleAnalyticsFragment.class.getCanonicalName());
        return intent;
    }

    @Override
    public boolean runningCondition()
    {
        // The result is asked from the tracker at every call, not stored here, so it follows the
        // current analytics setting.
        return SalesWorksTracker.getInstance().isGoogleAnalyticsEnabled();
    }
}
