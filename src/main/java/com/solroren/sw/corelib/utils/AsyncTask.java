package com.solroren.sw.corelib.utils;

/**
 * Base of the app's background tasks: the platform AsyncTask under the name its subclasses use.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
