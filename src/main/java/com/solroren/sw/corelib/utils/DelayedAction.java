/*
 * Wraps an action of zero to five arguments so a burst of calls collapses into one delayed run.
 * The first call starts a CountDownTimer, and calls made while it is pending only overwrite the
 * saved arguments. When the timer finishes it clears itself and runs the wrapped action with the
 * latest arguments. Exceptions from that run go to a handler, which by default prints the stack
 * trace.
 */
package com.solroren.sw.corelib.utils;

import android.os.CountDownTimer;

import com.solroren.sw.corelib.function.Action;
import com.solroren.sw.corelib.function.Action0;
import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.function.Action2;
import com.solroren.sw.corelib.function.Action3;
import com.solroren.sw.corelib.function.Action4;
import com.solroren.sw.corelib.function.Action5;
import com.solroren.sw.corelib.function.MockAction;

/**
 * Throttles calls of the wrapped action: a call starts a timer and the action
 * runs with the last saved parameters when the timer finishes.
 */
public final class DelayedAction<A extends Action> extends MockAction<A> {
    /**
     * Shared argument slots, one per position up to Action5; every call overwrites them, and the
     * timer reads them when it fires.
     */
    private final Object[] savedParams = new Object[5];
    private Action1<Exception> mExceptionHandler;
    private static final Action1<Exception> sExceptionHandler = (Action1<Exception>) Exception::printStackTrace;
    private final long mDelay;
    /**
     * Time the last timer started; together with mTimer it gates new timers in canRun.
     */
    private long mLastWorkTime;
    private CountDownTimer mTimer;

    private static final class Timer extends CountDownTimer {
        private final Action0 mAction;
        private Action1<Exception> mExceptionHandler;

        private Timer(Action0 action, long delay, Action1<Exception> exceptionHandler) {
            // The tick interval equals the delay and onTick is empty, so only onFinish has an
            // effect.
            super(delay, delay);
            mAction = action;
            mExceptionHandler = exceptionHandler;
        }

        @Override
        public void onFinish() {
            try {
                mAction.run();
            } catch (Exception e) {
                mExceptionHandler.run(e);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    public DelayedAction(A rawAction) {
        this(1000, rawAction);
    }

    public DelayedAction(long delayInMillis, A rawAction) {
        this (delayInMillis, rawAction, sExceptionHandler);
    }

    public DelayedAction(long delayInMillis, A rawAction, Action1<Exception> exceptionHandler) {
        super(rawAction);
        mDelay = delayInMillis;
        mLastWorkTime = 0;
        mExceptionHandler = exceptionHandler;
    }

    /**
     * Copies at most five values; slots beyond the call's arity keep older contents, which the
     * wrapper never reads.
     */
    private void saveParams(Object... params) {
        int max = Math.min(params.length, savedParams.length);
        for (int i = 0; i < max; i++)
            savedParams[i] = params[i];
    }

    private void startTimer(Action0 delayedCallCallback) {
        mTimer = new Timer(delayedCallCallback, mDelay, mExceptionHandler);
        mLastWorkTime = System.currentTimeMillis();
        mTimer.start();
    }

    private void clean() {
        mTimer = null;
    }

    /**
     * A new timer starts only when none is pending and more than mDelay ms have passed since the
     * last start. With 1000 ms, calls at 0 (x=1), 300 (x=2) and 800 (x=3) start one timer at 0,
     * and the action runs once near 1000 with x=3.
     */
    private boolean canRun() {
        return  System.currentTimeMillis() - mLastWorkTime > mDelay &&
                mTimer == null;
    }

    private void startTimerIfCanRun(Action0 delayedCallCallback) {
        if (canRun())
            startTimer(delayedCallCallback);
    }

    private void saveParamsAndStartTimerIfCanRun(Action0 delayedCallCallback, Object... params) {
        // Arguments are saved before the check, so a call that starts no timer still updates what
        // the pending run will use.
        saveParams(params);
        startTimerIfCanRun(delayedCallCallback);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected A getMockAction(A action) {
        if (action instanceof Action0) {
            // clean() clears mTimer before the action runs, so later calls are no longer blocked
            // by the finished timer.
            return (A) (Action0) () -> saveParamsAndStartTimerIfCanRun(() -> {
                clean();
                ((Action0) action).run();
            });
        } else if (action instanceof Action1) {
            return (A) (Action1) (param1) -> saveParamsAndStartTimerIfCanRun(() -> {
                clean();
                ((Action1) action).run(savedParams[0]);
            }, param1);
        } else if (action instanceof Action2) {
            return (A) (Action2) (param1, param2) -> saveParamsAndStartTimerIfCanRun(() -> {
                clean();
                ((Action2) action).run(savedParams[0],
                        savedParams[1]);
            }, param1, param2);
        } else if (action instanceof Action3) {
            return (A) (Action3) (param1, param2, param3) -> saveParamsAndStartTimerIfCanRun(() -> {
                clean();
                ((Action3) action).run(savedParams[0],
                        savedParams[1],
                        savedParams[2]);
            }, param1, param2, param3);
        } else if (action instanceof Action4) {
            return (A) (Action4) (param1, param2, param3, param4) -> saveParamsAndStartTimerIfCanRun(() -> {
                clean();
                ((Action4) action).run(savedParams[0],
                        savedParams[1],
                        savedParams[2],
                        savedParams[3]);
            }, param1, param2, param3, param4);
        } else if (action instanceof Action5) {
            return (A) (Action5) (param1, param2, param3, param4, param5) -> saveParamsAndStartTimerIfCanRun(() -> {
                clean();
                ((Action5) action).run(savedParams[0],
                        savedParams[1],
                        savedParams[2],
                        savedParams[3],
                        savedParams[4]);
            }, param1, param2, param3, param4, param5);
        }
        // Actions of any other type get no wrapper.
        return null;
    }
}
