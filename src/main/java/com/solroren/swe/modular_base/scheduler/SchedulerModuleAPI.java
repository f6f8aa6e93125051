/*
 * Declares the key names for addressing the scheduler feature module and the contract through
 * which scheduled work reports its outcome. Each key is the module name followed by a suffix, e.g.
 * SchedulerModule.Work. A work item returns a Result whose state is one of the Result constants.
 */
package com.solroren.swe.modular_base.scheduler;

public class SchedulerModuleAPI {
    public static final String NAME = "SchedulerModule";

    public static final String WORK = NAME + ".Work";
    public static final String SCHEDULE_WORK = NAME + ".ScheduleWork";
    public static final String CANCEL_WORK = NAME + ".CancelWork";

    private SchedulerModuleAPI() {
    }

    public interface Work {
        Result doWork();

        /**
         * Constraints to apply when rescheduling, see {@link Constraints}
         */
        int getRescheduleConstraints();

        void onStopped();

        /**
         * Pairs a state code with a timeout; the one-argument constructor sets the timeout to -1.
         * is compares the state only and ignores the timeout.
         */
        class Result {
            public static final int CANCEL = 1;
            public static final int FAILURE = 0;
            public static final int RETRY = 2;
            public static final int RESCHEDULE = 3;
            public static final int SUCCESS = 4;

            private final int state;
            private final long timeout;

            public Result(int state) {
                this(state, -1);
            }

            public Result(int state, long timeout) {
                this.state = state;
                this.timeout = timeout;
            }

            public int getState() {
                return state;
            }

            public boolean is(int state) {
                return this.state == state;
            }

            public long getTimeout() {
                return timeout;
            }
        }

        /**
         * Values for getRescheduleConstraints; the private constructor prevents instances, so only
         * the constants are used.
         */
        class Constraints {
            public static final int NONE = 0;
            public static final int NETWORK = 1;

            private Constraints() {
            }
        }
    }
}
