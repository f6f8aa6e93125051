/*
 * Registers content as an application module under the id "ContentModule", with no data provider
 * and no initialization work. Its home and debug runners both open ContentActivity and differ only
 * in their runner label.
 */
package com.solroren.sw.module.content;

import android.content.Intent;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.sourceunit.DataSourceUriMatcher;
import com.solroren.sw.corelib.module.AppModule;
import com.solroren.sw.corelib.module.AtomModule;
import com.solroren.sw.corelib.module.ModuleRunnerConfig;

public class ContentModule extends AppModule {


    public ContentModule(AtomModule parent)
    {
        super(parent);
    }

    /**
     * Variant taking a test flag, which is passed straight to the base constructor.
     */
    public ContentModule(boolean test)
    {
        super(test);
    }

    @Override
    protected String getModuleId()
    {
        return "ContentModule";
    }

    /**
     * Left empty, so this module adds no URIs to the matcher.
     */
    @Override
    public void registerDataProvider(DataSourceUriMatcher uriMatcher) {

    }

    @Override
    protected void initModule()
    {

    }

    @Override
    protected ModuleRunnerConfig getHomeRunner()
    {
        Intent intent = new Intent(CoreApplication.getContext(), ContentActivity.class);
        return new ModuleRunnerConfig("Home", intent);
    }

    @Override
    protected ModuleRunnerConfig getDebugRunner()
    {
        Intent intent = new Intent(CoreApplication.getContext(), ContentActivity.class);
        return new ModuleRunnerConfig("Debug", intent);
    }

}
