/*
 * Describes the cash-register settings entry for the module runner. The constructor hands
 * ModuleRunnerConfig a fixed key, a localized label and a header icon. prepareIntent opens
 * SettingsSwitchActivity showing CashRegSettingsFragment, and runningCondition follows the
 * ALLOW_C_REGISTER user preference.
 */
package com.solroren.sw.SWE.module.runconfigs;

import android.content.Intent;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.settings.CashRegSettingsFragment;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.module.ModuleRunnerConfig;
import com.solroren.sw.corelib.settings.SettingsSwitchActivity;

public class CashReqRunConfig extends ModuleRunnerConfig
{
    public CashReqRunConfig()
    {
        super(
                "CashReqRunConfig",
                CoreApplication.getApplication().getString(R.string.label_settings_cash_register),
                R.drawable._ic_header_ekka);
    }

    @Override
    protected Intent prepareIntent()
    {
        Intent intent = new Intent (CoreApplication.getContext(), SettingsSwitchActivity.class);
        // The fragment is named by its canonical class name under this key, so moving or renaming
        // that class changes the value passed.
        intent.putExtra("SETTINGS_FRAGMENT_KEY", CashRegSettingsFragment.class.getCanonicalName());
        return intent;
    }

    @Override
    public boolean runningCondition()
    {
        return UserPrefs.getObj().ALLOW_C_REGISTER.get();
    }
}
