/*
 * Measures how long a supplied block takes and logs the milliseconds at error level with the
 * caller's stack trace.
 */
package com.solroren.sw.corelib.utils;

import android.os.SystemClock;

import com.solroren.sw.corelib.function.Action0;
import com.solroren.sw.corelib.function.Function0;
import com.solroren.sw.logback.Log;

import java.util.Arrays;

public class TimeSnippet {

    private static final String LOG_TAG = "TimeSnippet";
    private static final boolean FULL_STACK_TRACE = true;

    public static <T> T time(Function0<T> f) {
        long start = SystemClock.elapsedRealtime();
        // An exception from f propagates and nothing is logged.
        T r = f.run();
        print(SystemClock.elapsedRealtime() - start);
        return r;
    }

    public static void time(Action0 f) {
        long start = SystemClock.elapsedRealtime();
        f.run();
        print(SystemClock.elapsedRealtime() - start);
    }

    private static void print(long time) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

        // The top 4 frames belong to the stack trace call itself, print(...) and time(...),
        // so the output starts at the caller of time(...)
        if (FULL_STACK_TRACE) {
            // After the cut, stackTrace[0] is the caller of time(...), which the message names
            // first.
            stackTrace = Arrays.copyOfRange(stackTrace, 4, stackTrace.length);
        } else {
            stackTrace = Arrays.copyOfRange(stackTrace, 4, 5);
        }
        // Breaking the array text after each closing parenthesis puts every frame on its own line.
        Log.e(LOG_TAG, "execution time : " + time + " at [" + stackTrace[0] + "]\n" + Arrays.toString(stackTrace).replace("), ", "),\n"));
    }
}
