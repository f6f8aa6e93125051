package com.solroren.sw.SWE.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's AsyncTask ({@link com.solroren.sw.corelib.utils.AsyncTask}) with the two-thread pool the photo adapters load on.
 */
public abstract class AsyncTask<Params, Progress, Result> extends com.solroren.sw.corelib.utils.AsyncTask<Params, Progress, Result> {
    public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2);
}
