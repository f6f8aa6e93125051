/*
 * Locks or unlocks an activity's screen orientation in two steps. A change strategy turns each
 * lock or unlock request into a Boolean to apply, or into null to do nothing, and an apply
 * strategy maps that Boolean to setRequestedOrientation. The default pair passes every request
 * straight through and locks to the current rotation. withStack keeps a counter so that nested
 * lock and unlock calls take effect only at the outermost pair, and either strategy can be swapped
 * at any time through the setters.
 */
package com.solroren.sw.corelib.ui.lock_orientation;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.solroren.sw.corelib.function.Action2;
import com.solroren.sw.corelib.function.Function2;

import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("unused")
public final class LockOrientationHelper {

    public static class ApplyStrategy {

        /**
         * true locks to the current rotation, false returns control to the user's rotation
         * setting, and null leaves the activity untouched.
         */
        private static final Action2<Activity, Boolean> sSimple = (activity, lock) -> {
            if (lock == null) {
                return;
            }
            activity.setRequestedOrientation(lock
                    ? ActivityInfo.SCREEN_ORIENTATION_LOCKED
                    : ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        };

        /**
         * Same as sSimple, except that locking forces portrait instead of keeping the current
         * rotation.
         */
        private static final Action2<Activity, Boolean> sPortraitOnly = (activity, lock) -> {
            if (lock == null) {
                return;
            }
            activity.setRequestedOrientation(lock
                    ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
        };

        private ApplyStrategy() {}

        //change orientation after query strategy select the orientation and return it back
        public static Action2<Activity, Boolean> simple() {
            return sSimple;
        }

        //change orientation after query strategy select the orientation and return it back
        public static Action2<Activity, Boolean> portraitOnly() {
            return sPortraitOnly;
        }
    }

    public static class ChangeStrategy {

        private static final Function2<Activity, Boolean, Boolean> sSimple = (activity, lock) -> lock;

        private ChangeStrategy() {}

        //always apply orientation, even when it may cause the entire orientation stack to unlock
        public static Function2<Activity, Boolean, Boolean> simple() {
            return sSimple;
        }

        //apply orientation only when the lock stack rose above the zero level to lock the orientation
        //and brought the orientation stack back to the zero level to unlock
        public static Function2<Activity, Boolean, Boolean> withStack() {
            // Each call returns a new function with its own counter, so every call that should
            // nest must share one instance. Trace: a lock makes 1 and returns true; a second lock
            // makes 2 and returns null; an unlock makes 1 and returns null; another unlock makes 0
            // and returns false. An unlock at 0 drops the count to -1, and the next lock then
            // reaches only 0 and is not applied.
            return new Function2<Activity, Boolean, Boolean>() {
                private final AtomicInteger mLockOrientation = new AtomicInteger(0);

                @Override
                public Boolean run(Activity activity, Boolean lock) {
                    // Null input returns null and leaves the counter unchanged.
                    if (lock == null || activity == null) {
                        return null;
                    }
                    int newLockOrientation;
                    if (lock) {
                        newLockOrientation = mLockOrientation.incrementAndGet();
                    } else {
                        newLockOrientation = mLockOrientation.decrementAndGet();
                    }
                    return (newLockOrientation == 0 && !lock || newLockOrientation == 1 && lock)
                            ? lock
                            : null;
                }
            };
        }
    }

    private Function2<Activity, Boolean, Boolean> changeOrientationStrategy;
    private Action2<Activity, Boolean> applyOrientationStrategy;

    public LockOrientationHelper() {
        this(ChangeStrategy.simple(), ApplyStrategy.simple());
    }

    public LockOrientationHelper(Function2<Activity, Boolean, Boolean> changeOrientationStrategy,
                                 Action2<Activity, Boolean> applyOrientationStrategy) {
        this.changeOrientationStrategy = changeOrientationStrategy;
        this.applyOrientationStrategy = applyOrientationStrategy;
    }

    public void setChangeOrientationStrategy(Function2<Activity, Boolean, Boolean> changeOrientationStrategy) {
        this.changeOrientationStrategy = changeOrientationStrategy;
    }

    public void setApplyOrientationStrategy(Action2<Activity, Boolean> applyOrientationStrategy) {
        this.applyOrientationStrategy = applyOrientationStrategy;
    }

    /**
     * @return orientation state after execution
     */
    public boolean lockOrientation(Activity activity, boolean lockOrientation) {
        // A null result means this call changes nothing, so nothing is applied and false is
        // returned; with withStack this includes nested locks, where the orientation stays locked.
        Boolean orientation = changeOrientationStrategy.run(activity, lockOrientation);
        if (orientation == null) {
            return false;
        }
        applyOrientationStrategy.run(activity, orientation);
        return orientation;
    }

    /**
     * @return orientation state after execution
     */
    public boolean lockOrientation(Activity activity) {
        return lockOrientation(activity, true);
    }

    /**
     * @return orientation state after execution
     */
    public boolean unlockOrientation(Activity activity) {
        return lockOrientation(activity, false);
    }
}
