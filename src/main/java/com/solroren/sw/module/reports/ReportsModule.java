/*
 * Registers the reports module under the id "ReportModule", and initModule does nothing. The home
 * runner and the debug runner each launch ReportActivity with a plain intent under the label
 * "Home".
 */
package com.solroren.sw.module.reports;

import android.content.Intent;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.module.AppModule;
import com.solroren.sw.corelib.module.ModuleRunnerConfig;

public class ReportsModule extends AppModule
{
    public ReportsModule(boolean isParallelModule)
    {
        super(isParallelModule);
    }

    @Override
    protected String getModuleId() {
        return "ReportModule";
    }

    @Override
    protected void initModule()
    {

    }

    @Override
    protected ModuleRunnerConfig getHomeRunner() {
        // The intent is built from the application context and carries no extras.
        Intent intent = new Intent(CoreApplication.getContext(), ReportActivity.class);

        return new ModuleRunnerConfig("Home", intent);
    }

    @Override
    protected ModuleRunnerConfig getDebugRunner() {
        // Identical to the home runner, including its label.
        Intent intent = new Intent(CoreApplication.getContext(), ReportActivity.class);

        return new ModuleRunnerConfig("Home", intent);
    }
}
