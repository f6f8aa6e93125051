/*
 * Top-level module that, on its first dispatchInit, resets its base state, registers either a
 * debug or a launcher runner config, and then calls the subclass's initModule. mIsInited keeps
 * that sequence from running again until deinitModule clears it.
 */
package com.solroren.sw.corelib.module;

public abstract class AppModule extends AtomModule {

    public static final String RUNNER_MAIN = "RUNNER_MAIN";
    public static final String RUNNER_DEBUG = "RUNNER_DEBUG";

    protected boolean mIsInited = false;
    protected boolean mIsDebug = false;

    protected abstract void initModule();


    /**
     * Only this constructor sets the debug flag; modules built from a parent stay in launcher
     * mode.
     */
    public AppModule(boolean isDebug) {
        mIsDebug = isDebug;
    }

    public AppModule(AtomModule parent) {
        super(parent);
    }

    /**
     * Order matters: init() recreates the runner config map, so configs are added only after it,
     * and initModule runs last with the runner already in place.
     */
    protected void init(boolean isDebug)
    {
        init();
        if(isDebug)
            dispatchDebugMode();
        else
            dispatchHomeRunner();
        initModule();
    }

    @Override
    void deinitModule() {
        super.deinitModule();
        mIsInited = false;
    }

    @Override
    void dispatchInit()
    {
        if(!mIsInited)
            init(mIsDebug);
        mIsInited=true;
    }

    @Override
    boolean isInited() {
        return mIsInited;
    }

    /**
     * getDebugRunner returns null unless overridden, so a module started in debug mode must supply
     * one or this throws.
     */
    private void dispatchDebugMode() {
        ModuleRunnerConfig debugRunner = getDebugRunner();
        if(debugRunner==null)
            throw new IllegalStateException("App module should have a debug launcher");
        setupConfig(RUNNER_DEBUG, ModuleRunnerConfig.MODE_DEBUG, debugRunner);
    }

    /**
     * The same rule holds for getHomeRunner in launcher mode; the config is stored under
     * RUNNER_MAIN with MODE_LAUNCHER.
     */
    private void dispatchHomeRunner() {
        ModuleRunnerConfig mainRunner = getHomeRunner();
        if(mainRunner==null)
            throw new IllegalStateException("App module should have a launcher config");
        setupConfig(RUNNER_MAIN, ModuleRunnerConfig.MODE_LAUNCHER, mainRunner);

    }
}
