package com.solroren.sw.SWE.biz.pure;

import org.puremvc.java.multicore.patterns.facade.Facade;

public class AndroidFacade extends Facade {

    // PureMVC 2.2's Facade(key) initializes at once; the key comes from getInstance, and the
    // initialization waits until the context is set.
    private static String sKey;
    private boolean mReady;

    public AndroidFacade() {
        super(sKey);
    }

    @Override
    protected void initializeFacade() {
        if (mReady) super.initializeFacade();
    }

    public void startup() {
    }

    protected Object getContext() {
        return mContext;
    }


    private Object mContext;

    /**
     * Returns the facade registered under key, creating one of facadeType only when none exists.
     * For an existing key, context and type are ignored. Synchronized so concurrent callers cannot
     * both create one.
     */
    public static synchronized AndroidFacade getInstance(String key, Object context, Class<? extends AndroidFacade> facadeType) {
        if (instanceMap.get(key) == null) {
            try {
                sKey = key;
                AndroidFacade facade = facadeType.newInstance();
                // Context is assigned before the initialization, so it is already set for any code
                // it runs.
                facade.mContext = context;
                facade.mReady = true;
                facade.initializeFacade();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // If creation threw, the exception is only printed and this lookup may return null.
        return (AndroidFacade) instanceMap.get(key);
    }
}
