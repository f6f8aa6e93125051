/*
 * Throttles a function of arity zero to five: the wrapper calls through only if more than the
 * delay has passed since the last call that went through, and otherwise returns the default value
 * without calling. Each instance keeps its own last-run time.
 */
package com.solroren.sw.corelib.utils;

import android.os.SystemClock;

import com.solroren.sw.corelib.function.Function;
import com.solroren.sw.corelib.function.Function0;
import com.solroren.sw.corelib.function.Function1;
import com.solroren.sw.corelib.function.Function2;
import com.solroren.sw.corelib.function.Function3;
import com.solroren.sw.corelib.function.Function4;
import com.solroren.sw.corelib.function.Function5;
import com.solroren.sw.corelib.function.MockFunction;

/**
 * @see MockFunction
 */
public final class SpamProtectedFunction<R, F extends Function<R>> extends MockFunction<R, F> {

    private static final long DEFAULT_DELAY = 1000L;

    private final long mDelay;
    private long mLastWorkTime;

    @SuppressWarnings("SameParameterValue")
    public SpamProtectedFunction(F function) {
        // No default value, so throttled calls return null.
        this(DEFAULT_DELAY, null, function);
    }

    @SuppressWarnings("SameParameterValue")
    public SpamProtectedFunction(R defValue, F function) {
        this(DEFAULT_DELAY, defValue, function);
    }

    @SuppressWarnings("SameParameterValue")
    public SpamProtectedFunction(long delay, F function) {
        this(delay, null, function);
    }

    public SpamProtectedFunction(long delay, R defValue, F function) {
        super(function, defValue);
        mDelay = delay;
        mLastWorkTime = 0;
    }

    /**
     * @return <code>true</code> when a time between the last call and current call is larger than <code>mDelay</code>.
     * Returns <code>false</code> in other cases.
     * If <code>true</code> is returned mLastWorkTime will be refreshed.
     */
    private boolean canRun() {
        long now = SystemClock.elapsedRealtime();
        // Strict comparison on milliseconds since boot: with the default 1000 and a run at 2000,
        // calls up to 3000 return defValue and one at 3001 runs; dropped calls don't move the
        // window.
        boolean result = (now - mLastWorkTime) > mDelay;
        if (result)
            mLastWorkTime = now;
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected F getMockFunction(final F function, final R defValue) {
        // Checked in order Function0 to Function5, the first match fixing the wrapper's shape; any
        // other function gives null. defValue is captured here, so every throttled call returns
        // that same object.
        if (function instanceof Function0) {
            return (F) (Function0) () -> canRun() ? ((Function0) function).run() : defValue;
        }
        if (function instanceof Function1) {
            return (F) (Function1) a -> canRun() ? ((Function1) function).run(a) : defValue;
        }
        if (function instanceof Function2) {
            return (F) (Function2) (a, b) -> canRun() ? ((Function2) function).run(a, b): defValue;
        }
        if (function instanceof Function3) {
            return (F) (Function3) (a, b, c) -> canRun() ? ((Function3) function).run(a, b, c): defValue;
        }
        if (function instanceof Function4) {
            return (F) (Function4) (a, b, c, d) -> canRun() ? ((Function4) function).run(a, b, c, d): defValue;
        }
        if (function instanceof Function5) {
            return (F) (Function5) (a, b, c, d, e) -> canRun() ? ((Function5) function).run(a, b, c, d, e): defValue;
        }
        return null;
    }
}
