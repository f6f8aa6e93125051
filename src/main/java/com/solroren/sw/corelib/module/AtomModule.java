/*
 * Base node of a module tree. Each module has an id from getModuleId, a list of child modules,
 * runner configs stored by key with a mode, and a map of notification checkers. appendModule adds
 * children and prefers the instance the attached ModuleManager already holds for the same id.
 * getSpecificConfig collects configs of one mode from this module and, optionally, all
 * descendants. Default hooks for requests, intents, data bridges, receivers and data providers do
 * nothing or return null, leaving behaviour to subclasses.
 */
package com.solroren.sw.corelib.module;

import android.content.Intent;
import android.text.TextUtils;

import com.solroren.sw.corelib.broadcast.BroadcastManager;
import com.solroren.sw.corelib.db.sourceunit.DataSourceUriMatcher;
import com.solroren.sw.corelib.notification.NotificationChecker;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AtomModule {

    /**
     * Package-visible copy of getModuleId, refreshed on every init.
     */
    String mModuleId;
    private ModuleManager mManager;
    private ModuleBootstrapper mBootstrap;
    private List<AtomModule> mModules;
    private AbstractMap<String, ModuleRunnerConfig> mRunnerConfigs;
    private AbstractMap<String, NotificationChecker> mNotification;

    protected abstract String getModuleId();

    /**
     * Runs from the constructor and again from dispatchInit. Each run replaces the runner config
     * and notification maps with empty ones but keeps an existing child list.
     */
    protected void init()
    {
        mModuleId = getModuleId();

        if(mModules == null)
            mModules = new ArrayList<>();
        mRunnerConfigs = new HashMap<>();
        mNotification = new HashMap<>();
    }

    public AtomModule()
    {
        init();
    }

    public AtomModule(AtomModule parent)
    {
        init();
    }

    /**
     * Leaves both maps null, so setupConfig, getRunnerByKey and getSpecificConfig need init to run
     * again before use.
     */
    void cleanRunnerConfigs() {
        mRunnerConfigs.clear();
        mNotification.clear();
        mRunnerConfigs = null;
        mNotification = null;
    }

    public final void setBootstrap(ModuleBootstrapper module) {
        mBootstrap = module;
    }

    public final void attachManager(ModuleManager manager)
    {
        mManager = manager;
    }
    /**
     * Delegates to the bootstrapper set through setBootstrap; without one this does nothing.
     */
    public void bootstrap(ModuleManager manager)
    {
        if(mBootstrap !=null)
            mBootstrap.bootstrap(this, manager);
    }

    void dispatchInit()
    {
        init();
    }

    void deinitModule() {
        cleanRunnerConfigs();
    }

    /**
     * attachManager must have been called first, because the manager is asked for an existing
     * module with the same id. That instance replaces the argument, and the child list gains it
     * only once.
     */
    public final void appendModule(AtomModule module) {
        if(TextUtils.isEmpty(module.getModuleId()))
            throw new IllegalStateException("Module id is null");
        AtomModule otherModule = mManager.getModule(module.getModuleId());
        module = otherModule != null ? otherModule : module;
        if(!mModules.contains(module))
            mModules.add(module);

    }

    /**
     * The mode is written into the config before it is stored, replacing any config already under
     * the key.
     */
    protected final void setupConfig(String key, int mode, ModuleRunnerConfig config)
    {
        config.setMode(mode);
        mRunnerConfigs.put(key, config);
    }
    public final List<AtomModule> getModules()
    {
        return mModules;
    }

    /**
     * Looks only at this module and its direct children; deeper descendants are not searched.
     */
    public AtomModule getModuleById(String id) {
        AtomModule m = null;
        if(id.equals(getModuleId()))
            return this;
        for(int i = 0; i < mModules.size(); i++)
        {
            m = mModules.get(i);
            if (id.equals(m.getModuleId()))
                return m;
        }
        return null;
    }

    /**
     * Only configs whose mode equals flag are collected, and with checkConditions each must also
     * pass runningCondition. With recursive, the children's results follow this module's, depth
     * first: a parent with one launcher config and a child with two yields three entries, the
     * parent's first.
     */
    public List<ModuleRunnerConfig> getSpecificConfig(int flag, boolean recursive, boolean checkConditions)
    {
        List<ModuleRunnerConfig> configs = new ArrayList<>();
        for(Map.Entry<String, ModuleRunnerConfig> entry : mRunnerConfigs.entrySet())
        {
            if(entry.getValue().getMode() == flag) {
                ModuleRunnerConfig config = mRunnerConfigs.get(entry.getKey());
                // Debug and launcher configs get validateEnv called each time they are collected,
                // before their condition is checked.
                if (config.getMode() == ModuleRunnerConfig.MODE_DEBUG
                        || config.getMode() == ModuleRunnerConfig.MODE_LAUNCHER) {
                    mRunnerConfigs.get(entry.getKey()).validateEnv();
                }
                if (checkConditions) {
                    if (mRunnerConfigs.get(entry.getKey()).runningCondition())
                        configs.add(entry.getValue());
                } else {
                    configs.add(entry.getValue());
                }
            }
        }
        if(recursive)
        {
            for(int i=0; i < mModules.size(); i++)
                configs.addAll(mModules.get(i).getSpecificConfig(flag, recursive, checkConditions));
        }
        return configs;
    }

    /**
     * Returns null for an unknown key.
     */
    public ModuleRunnerConfig getRunnerByKey(String key) {
        return mRunnerConfigs.containsKey(key) ? mRunnerConfigs.get(key) : null;
    }

    /**
     * Base modules report not initialised; AppModule overrides this with its own flag.
     */
    boolean isInited() {
        return false;
    }

    protected void handleRequest(ModuleRequest request){}
    public Intent getCustomIntent(String action, String... args) {return null;};
    public DataBridge createDataBridge(String name, DataBridgeConfig config) { return null; }
    public void subscrybeReceiver(BroadcastManager manager) {}
    public void unsubscrybeReceiver(BroadcastManager manager) {}
    public void registerDataProvider(DataSourceUriMatcher uriMatcher) {}
    protected ModuleRunnerConfig getDebugRunner() {return null;}
    protected ModuleRunnerConfig getHomeRunner() { return null; }
}
