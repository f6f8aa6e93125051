/*
 * Throttles calls to a wrapped function of zero to five arguments. Each call through the wrapper
 * returns the default result at once and stores its arguments. It starts an Android CountDownTimer
 * only if no timer is pending and more than the delay has passed since the last start. When the
 * timer finishes, it calls the real function with the arguments stored last and passes the result
 * to every registered result action; any exception goes to the exception handler. Calls that
 * arrive while a timer is pending only overwrite the stored arguments, so a burst of calls runs
 * the function once with the newest values.
 */
package com.solroren.sw.corelib.utils;

import android.os.CountDownTimer;

import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.function.Function;
import com.solroren.sw.corelib.function.Function0;
import com.solroren.sw.corelib.function.Function1;
import com.solroren.sw.corelib.function.Function2;
import com.solroren.sw.corelib.function.Function3;
import com.solroren.sw.corelib.function.Function4;
import com.solroren.sw.corelib.function.Function5;
import com.solroren.sw.corelib.function.MockFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a function so that it runs only after a delay. The wrapper returns the default result
 * immediately, remembers the latest arguments and hands the real result to the registered actions.
 */
@SuppressWarnings("unchecked")
public class DelayedFunction<R, F extends Function<R>> extends MockFunction<R, F> {
    /**
     * Default handler for the shorter constructors; it only prints the stack trace.
     */
    private static final Action1<Exception> sExceptionHandler = Throwable::printStackTrace;
    private final long mDelay;
    private Action1<Exception> mExceptionHandler;
    /**
     * Starts at 0, so for any realistic delay the first call passes the elapsed-time check.
     */
    private long mLastWorkTime;
    /**
     * Set from timer start until the deferred function begins running; canRun uses it to block a
     * second timer.
     */
    private CountDownTimer mTimer;
    /**
     * This one list object is handed to each Timer, so an action added through getFunction(action)
     * while a timer is pending still receives that timer's result.
     */
    private List<Action1<R>> mResultAction = new ArrayList<>();
    /**
     * Holds the latest arguments, one slot per parameter position; when the timer fires, the
     * arity-n wrapper reads slots 0 to n-1, not the values captured at call time.
     */
    private final Object[] savedParams = new Object[5];

    /**
     * @param delay - delay for execution the function
     * @param defaultResult result that will be returned immediately
     * @param finalFunction will execution in the delayer function
     */
    public DelayedFunction(long delay, R defaultResult, F finalFunction, Action1<Exception> exceptionHandler) {
        super(finalFunction, defaultResult);
        mDelay = delay;
        mLastWorkTime = 0;
        mExceptionHandler = exceptionHandler;
    }

    /**
     * Delay 1000 milliseconds
     * Will return the {@code null} result
     *
     * @param function will execution in the delayer function
     */
    public DelayedFunction(F function) {
        this(1000, null, function, sExceptionHandler);
    }

    /**
     * Delay 1000 milliseconds
     *
     * @param function will execution in the delayer function
     */
    public DelayedFunction(R defaultResult, F function) {
        this(1000, defaultResult, function, sExceptionHandler);
    }

    /**
     * Will return the {@code null} result
     *
     * @param delay    - delay for execution the origin function
     * @param function will execution in the delayer function
     */
    public DelayedFunction(long delay, F function) {
        this(delay, null, function, sExceptionHandler);
    }

    /**
     * @param delay    - delay for execution the origin function
     * @param function will execution in the delayer function
     */
    public DelayedFunction(long delay, R defaultResult, F function) {
        this(delay, defaultResult, function, sExceptionHandler);
    }

    /**
     * @param action - will execution with function result
     */
    public F getFunction(Action1<R> action) {
        // Actions accumulate: each call adds one more, duplicates included, and every one of them
        // runs for each result.
        mResultAction.add(action);
        return getFunction();
    }

    /**
     * Picks the wrapper by the first of Function0 to Function5 that finalFunction implements; the
     * wrapper records its arguments and returns defaultResult, while the inner lambda clears the
     * timer and calls finalFunction with savedParams.
     */
    @Override
    protected F getMockFunction(final F finalFunction, R defaultResult) {
        if (finalFunction instanceof Function0) {
            return (F) (Function0<Object>) () -> saveParamsAndStartTimerIfCanRun(
                    () -> {
                        // mTimer is cleared before finalFunction runs, so even if it throws, the
                        // next eligible call can start a new timer.
                        clean();
                        return (R) ((Function0<Object>) finalFunction).run();
                    }, defaultResult);
        }
        if (finalFunction instanceof Function1) {
            return (F) (Function1<Object, Object>) (arg1) -> saveParamsAndStartTimerIfCanRun(
                    () -> {
                        clean();
                        return (R) ((Function1<Object, Object>) finalFunction).run(savedParams[0]);
                    }, defaultResult, arg1);
        }
        if (finalFunction instanceof Function2) {
            return (F) (Function2<Object, Object, Object>) (arg1, arg2) -> saveParamsAndStartTimerIfCanRun(
                    () -> {
                        clean();
                        return (R) ((Function2<Object, Object, Object>) finalFunction).run(savedParams[0], savedParams[1]);
                    }, defaultResult, arg1, arg2);
        }
        if (finalFunction instanceof Function3) {
            return (F) (Function3<Object, Object, Object, Object>) (arg1, arg2, arg3) -> saveParamsAndStartTimerIfCanRun(
                    () -> {
                        clean();
                        return (R) ((Function3<Object, Object, Object, Object>) finalFunction).run(savedParams[0], savedParams[1], savedParams[2]);
                    }, defaultResult, arg1, arg2, arg3);
        }
        if (finalFunction instanceof Function4) {
            return (F) (Function4<Object, Object, Object, Object, Object>) (arg1, arg2, arg3, arg4) -> saveParamsAndStartTimerIfCanRun(
                    () -> {
                        clean();
                        return (R) ((Function4<Object, Object, Object, Object, Object>) finalFunction).run(savedParams[0], savedParams[1], savedParams[2], savedParams[3]);
                    }, defaultResult, arg1, arg2, arg3, arg4);
        }
        if (finalFunction instanceof Function5) {
            return (F) (Function5<Object, Object, Object, Object, Object, Object>) (arg1, arg2, arg3, arg4, arg5) -> saveParamsAndStartTimerIfCanRun(
                    () -> {
                        clean();
                        return (R) ((Function5<Object, Object, Object, Object, Object, Object>) finalFunction).run(savedParams[0], savedParams[1], savedParams[2], savedParams[3], savedParams[4]);
                    }, defaultResult, arg1, arg2, arg3, arg4, arg5);
        }
        // Functions of other types get no wrapper, and null is returned.
        return null;
    }

    /**
     * Copies at most five values; extra arguments are dropped, and slots beyond params.length keep
     * their earlier contents.
     */
    private void saveParams(Object ... params) {
        for (int i = 0; i < params.length; i++) {
            if (i < savedParams.length) {
                savedParams[i] = params[i];
            } else {
                break;
            }
        }
    }

    private void startTimer(Function0<R> function) {
        mTimer = new Timer<>(function, mResultAction, mDelay, mExceptionHandler);
        // Stamped when the timer starts, not when it finishes; canRun measures the elapsed time
        // from here.
        mLastWorkTime = System.currentTimeMillis();
        mTimer.start();
    }

    private void clean() {
        mTimer = null;
    }

    private boolean canRun() {
        // Both conditions are needed. With mDelay 1000 and a timer started at 5000, a call at 5400
        // finds mTimer set and only saves its arguments. The timer runs at about 6000 and clears
        // mTimer. A call at 6001 gives 1001 > 1000 and starts a new timer.
        return System.currentTimeMillis() - mLastWorkTime > mDelay && mTimer == null;
    }

    private R startTimerIfCanRun(Function0<R> last, R defaultResult){
        if (canRun()) {
            startTimer(last);
        }
        // defaultResult is returned whether or not a timer started; the real result only reaches
        // the result actions.
        return defaultResult;
    }

    private R saveParamsAndStartTimerIfCanRun(Function0<R> last, R defaultResult, Object ... params){
        // Arguments are saved before the check, so a blocked call still updates the values the
        // pending timer will use.
        saveParams(params);
        return startTimerIfCanRun(last, defaultResult);
    }

    private static final class Timer<R> extends CountDownTimer {
        private final Function0<R> mFunction;
        private final List<Action1<R>> mResultActions;
        private final Action1<Exception> mExceptionHandler;

        private Timer(Function0<R> function, List<Action1<R>> resultActions, long millisInFuture, Action1<Exception> exceptionHandler) {
            // The tick interval equals the whole delay, and only onFinish does any work.
            super(millisInFuture, millisInFuture);
            mFunction = function;
            mResultActions = resultActions;
            mExceptionHandler = exceptionHandler;
        }

        @Override
        public void onFinish() {
            try {
                R result = mFunction.run();
                // Actions run in the order they were added, all with the same result.
                for (Action1<R> action1 : mResultActions) {
                    action1.run(result);
                }
            } catch (Exception e) {
                // Catches exceptions from the function and from any action; an action that throws
                // stops the remaining actions for this result.
                mExceptionHandler.run(e);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
