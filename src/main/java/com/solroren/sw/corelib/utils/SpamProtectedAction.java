/*
 * Wraps an action of arity zero to five in a lambda of the same type that forwards a call only if
 * more than the delay has passed since the last forwarded call; other calls are silently dropped.
 * Each wrapper instance keeps its own last-run time, shared by all calls through it.
 */
package com.solroren.sw.corelib.utils;

import android.os.SystemClock;

import com.solroren.sw.corelib.function.Action;
import com.solroren.sw.corelib.function.Action0;
import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.function.Action2;
import com.solroren.sw.corelib.function.Action3;
import com.solroren.sw.corelib.function.Action4;
import com.solroren.sw.corelib.function.Action5;
import com.solroren.sw.corelib.function.MockAction;

/**
 * @see MockAction
 */
public final class SpamProtectedAction<A extends Action> extends MockAction<A> {

    private static final long DEFAULT_DELAY = 1000L;

    private final long mDelay;
    private long mLastWorkTime;

    @SuppressWarnings("SameParameterValue")
    public SpamProtectedAction(A action) {
        this(DEFAULT_DELAY, action);
    }

    @SuppressWarnings("SameParameterValue")
    public SpamProtectedAction(long delay, A action) {
        super(action);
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
        // Milliseconds since boot, so wall-clock changes don't matter. With delay 1000 and a run
        // at 5000, a call at 5800 is dropped, one at 6000 is still dropped since the test is
        // strict, one at 6001 runs. Dropped calls leave mLastWorkTime unchanged, so repeated taps
        // don't extend the wait.
        boolean result = (now - mLastWorkTime) > mDelay;
        if (result)
            mLastWorkTime = now;
        return result;
    }

    @Override
    protected A getMockAction(final A action) {
        // The first interface matched, in order Action0 to Action5, fixes the wrapper's shape; an
        // action of none of these types gets null.
        if (action instanceof Action0) {
            return (A) (Action0) () -> {
                if (canRun()) {
                    ((Action0) action).run();
                }
            };
        }
        if (action instanceof Action1) {
            return (A) (Action1) a -> {
                if (canRun()) {
                    ((Action1) action).run(a);
                }
            };
        }
        if (action instanceof Action2) {
            return (A) (Action2) (a, b) -> {
                if (canRun()) {
                    ((Action2) action).run(a, b);
                }
            };
        }
        if (action instanceof Action3) {
            return (A) (Action3) (a, b, c) -> {
                if (canRun()) {
                    ((Action3) action).run(a, b, c);
                }
            };
        }
        if (action instanceof Action4) {
            return (A) (Action4) (a, b, c, d) -> {
                if (canRun()) {
                    ((Action4) action).run(a, b, c, d);
                }
            };
        }
        if (action instanceof Action5) {
            return (A) (Action5) (a, b, c, d, e) -> {
                if (canRun()) {
                    ((Action5) action).run(a, b, c, d, e);
                }
            };
        }
        return null;
    }

}
