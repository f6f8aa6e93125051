/*
 * Tracks which screen the user is on, together with its route, outlet, visit and visit-state ids,
 * and broadcasts enter and exit events for screens. Callers stage values with saveCurrentActivity
 * and putAttribute, then call saveLocation. saveLocation compares the staged values with the
 * VisiterState snapshot in mCurrentLocation, may send an exit broadcast for mPrevVisit and an
 * enter broadcast for the new screen, and then clears the staged ids. getAttribute and
 * getCurrentActivity read the snapshot, so staged values become visible only after saveLocation.
 * notifyOrderingChanges sends a separate broadcast for two ordering screens.
 */
package com.solroren.sw.SWE.gamification;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;

import java.util.Objects;

public class GamificationVisiter {
    private static GamificationVisiter sInstance = null;

    /**
     * Broadcast actions sent by sendNotification and notifyOrderingChanges; receivers read the
     * screen name and ids from the EXTRAS_ keys below.
     */
    private static final String ACTION_ACTIVITY_ENTER = "com.solroren.sw.ACTIVITY_ENTER";
    private static final String ACTION_ACTIVITY_EXIT = "com.solroren.sw.ACTIVITY_EXIT";
    private static final String ACTION_ORDERING_CHANGE = "com.solroren.sw.ACTION_ORDERING_CHANGE";

    /**
     * Visit-state values; clean stages STATE_VISIT_NONE after every saveLocation, so it stays the
     * staged visit state until putAttribute sets another.
     */
    public static final String STATE_VISIT_NONE = "VISIT_NONE";
    public static final String STATE_VISIT_IN_PROGRESS = "VISIT_IN_PROGRESS";
    public static final String STATE_VISIT_FINISHED = "VISIT_FINISHED";
    public static final String STATE_VISIT_CANCEL = "VISIT_CANCEL";

    /**
     * Intent extra keys; fillExtras writes the id keys only for non-empty values.
     */
    private static final String EXTRAS_ACTIVITY = "com.solroren.sw.EXTRAS.ACTIVITY";
    private static final String EXTRAS_OUTLET_ID = "com.solroren.sw.EXTRAS.OUTLET_ID";
    private static final String EXTRAS_ROUTE_ID = "com.solroren.sw.EXTRAS.ROUTE_ID";
    private static final String EXTRAS_VISIT_ID = "com.solroren.sw.EXTRAS.VISIT_ID";
    private static final String EXTRAS_VISIT_STATE = "com.solroren.sw.EXTRAS.VISIT_STATE";

    /**
     * Keys accepted by putAttribute and getAttribute; both ignore any other key, and getAttribute
     * then returns "0".
     */
    public static final String ROUTE_ID = "ROUTE_ID";
    public static final String OUTLET_ID = "OUTLET_ID";
    public static final String VISIT_ID = "VISIT_ID";
    public static final String VISIT_STATE = "VISIT_STATE";

    /**
     * Snapshot of the last screen accepted by saveLocation; read by getAttribute and
     * getCurrentActivity.
     */
    private VisiterState mCurrentLocation;
    /**
     * Last state an exit broadcast was sent for; it keeps the same exit from being sent twice and,
     * in mode 1, blocks an enter for a state equal to it.
     */
    private VisiterState mPrevNotifyState;
    /**
     * In mode 1, the screen just entered, whose exit is sent on the next transition; in any other
     * mode it is reset, so no exit broadcasts go out.
     */
    private VisiterState mPrevVisit;

    /**
     * Staged values for the next saveLocation; clean clears the ids but keeps mActivity.
     */
    private String mActivity;
    private String mOutlet = "";
    private String mRoute = "";
    private String mVisit = "";
    private String mVisitState = "";

    /**
     * Substring filter: when non-empty, a screen is notified only if its name occurs in this
     * string. clean clears it, so it applies to one saveLocation call.
     */
    private String mFilterActivity;
    /**
     * Only 1 tracks every transition with enter and exit events; any other value sends no enter
     * events and clears the previous-visit state.
     */
    private int mMode = 0;

    /**
     * When true, saving with no staged screen keeps the snapshot instead of resetting it.
     */
    private boolean mAllowDeepTrack;

    /**
     * Lazily creates the single shared tracker on first call.
     */
    public static GamificationVisiter getInstance() {
        if (sInstance == null) {
            sInstance = new GamificationVisiter();
        }
        return sInstance;
    }

    /**
     * Each snapshot starts from the fresh staged fields: null screen and empty ids, the same state
     * reset produces.
     */
    private GamificationVisiter() {
        mCurrentLocation = new VisiterState(this);
        mPrevNotifyState = new VisiterState(this);
        mPrevVisit = new VisiterState(this);
    }

    /**
     * Shares, rather than copies, the snapshot objects of the given tracker, so changes through
     * either tracker show in both.
     */
    private GamificationVisiter(GamificationVisiter trackerVisiter) {
        mCurrentLocation = trackerVisiter.mCurrentLocation;
        mPrevNotifyState = trackerVisiter.mPrevNotifyState;
        mMode = trackerVisiter.mMode;
        mOutlet = trackerVisiter.mOutlet;
        mRoute = trackerVisiter.mRoute;
        mVisit = trackerVisiter.mVisit;
        mVisitState = trackerVisiter.mVisitState;
        mFilterActivity = trackerVisiter.mFilterActivity;
    }

    /**
     * Runs after each save. mActivity stays, so the next save compares against the same screen
     * unless saveCurrentActivity is called again.
     */
    public void clean() {
        mOutlet = "";
        mRoute = "";
        mVisit = "";
        mVisitState = STATE_VISIT_NONE;
        mFilterActivity = null;
    }

    public void saveCurrentActivity(String activity) {
        mActivity = activity;
    }

    public void setFilterActivity(String activity) {
        mFilterActivity = activity;
    }

    /**
     * Stages a value; it reaches the snapshot only on the next saveLocation that accepts a change.
     */
    public void putAttribute(@NonNull String key, String value) {
        switch (key) {
            case ROUTE_ID:
                mRoute = value;
                break;
            case OUTLET_ID:
                mOutlet = value;
                break;
            case VISIT_ID:
                mVisit = value;
                break;
            case VISIT_STATE:
                mVisitState = value;
                break;
        }
    }

    public String getAttribute(@NonNull String key) {
        String result = null;
        switch (key) {
            case ROUTE_ID:
                result = mCurrentLocation.mRoute;
                break;
            case OUTLET_ID:
                result = mCurrentLocation.mOutlet;
                break;
            case VISIT_ID:
                result = mCurrentLocation.mVisit;
                break;
            case VISIT_STATE:
                result = mCurrentLocation.mVisitState;
                break;
        }
        // Empty or missing values read as "0"; for example, a screen saved without an outlet id
        // gives "0" for OUTLET_ID.
        return TextUtils.isEmpty(result) ? "0" : result;
    }

    public void setNotificationMode(int mode) {
        mMode = mode;
    }

    public String getCurrentActivity() {
        return mCurrentLocation.mActivity != null ? mCurrentLocation.mActivity : "";
    }

    public VisiterState getPreviousLocation() {
        return mPrevVisit;
    }

    public VisiterState getCurrentLocation() {
        return mCurrentLocation;
    }

    /**
     * Call after staging the screen and ids. Mode 1 trace: entering A with no prior screen sends
     * enter A, because mPrevNotifyState is empty, and sets mPrevVisit and the snapshot to A.
     * Staging B then sends exit A, records A in mPrevNotifyState, moves mPrevVisit and the
     * snapshot to B, and sends enter B because A differs from B. clean runs at the end even when
     * nothing changed.
     */
    public void saveLocation() {
        // Runs only when the staged screen, or ids staged for the same screen, differ from the
        // snapshot. A re-save with no ids staged (a screen without its own id) just clears them.
        if (!mCurrentLocation.equalsGamificationVisiter(this)
                && (!getCurrentActivity().equals(mActivity) || !(TextUtils.isEmpty(mOutlet) && TextUtils.isEmpty(mRoute) && TextUtils.isEmpty(mVisit)))) {
            // закончилась предыдущая активность
            if (mPrevVisit.mActivity != null) {
                // The filter is checked against the snapshot screen, which at this point is still
                // the one being left.
                boolean allowNotification = true;
                if (!TextUtils.isEmpty(mFilterActivity) && mCurrentLocation.mActivity != null) {
                    allowNotification = mFilterActivity.contains(mCurrentLocation.mActivity);
                }
                // Skips the exit when it was already sent for this state or when the staged state
                // equals it, meaning the user is still on that screen.
                if (!mPrevNotifyState.equals(mPrevVisit)
                        && !mPrevVisit.equalsGamificationVisiter(this)
                        && allowNotification) {
                    sendNotification(mPrevVisit, false);
                    mPrevNotifyState.saveState(mPrevVisit);
                }
            }
            //начала новая активность
            if (mActivity != null) {
                // стоит флаг говорящий о том, что нужно следить за всеми переходами
                if (mMode == 1) {
                    // mPrevVisit takes the new state so that its exit is sent on the next
                    // transition.
                    mPrevVisit.saveState(this);
                } else { //следить нужно только за начальными переходами для каких-нибудь экранов
                    mPrevVisit.reset();
                    mPrevNotifyState.reset();
                }
                // The snapshot is updated before the enter check so getAttribute reflects the new
                // screen; visit state is copied, but neither equality test compares it.
                mCurrentLocation.saveState(this);

                boolean allowNotification = true;
                if (!TextUtils.isEmpty(mFilterActivity)) {
                    allowNotification = mFilterActivity.contains(mActivity);
                }
                // No enter is sent when the staged state matches the last exited state.
                if ((mMode == 1)
                        && !mPrevNotifyState.equalsGamificationVisiter(this) /*текущее состояние не равно предыдущему*/
                        && allowNotification) {
                    sendNotification(mCurrentLocation, true );
                }
            } else {
                // With no staged screen the snapshot is cleared, so getAttribute returns "0" for
                // every key.
                if (!mAllowDeepTrack) {
                    mCurrentLocation.reset();
                }
            }
        }
        clean();
    }

    /**
     * Сообщить об изменениях на экране заказа
     * @param activityName имя активности
     */
    public void notifyOrderingChanges(String activityName) {
        // Only the assortment and summary ordering screens pass; any other name, or null, sends
        // nothing.
        if (isAllowedActivity(activityName)) {
            Intent intent = new Intent(ACTION_ORDERING_CHANGE);
            intent.putExtra(EXTRAS_ACTIVITY, activityName);
            SalesWorksApplication.getContext().sendBroadcast(intent);
        }
    }

    private boolean isAllowedActivity(String activityName) {
        return activityName != null
                && (activityName.equals(ETransportActivity.act_OrderingAssortment.getName())
                        || activityName.equals(ETransportActivity.act_OrderingSummary.getName()));
    }

    @SuppressWarnings("deprecation")
    private void sendNotification(VisiterState visiterState, boolean isEnter) {
        // The intent names no target; the action depends on isEnter, and both cases fill the same
        // extras.
        Intent intent = new Intent();
        intent.putExtra(EXTRAS_ACTIVITY, visiterState.mActivity);
        if (isEnter) {
            intent.setAction(ACTION_ACTIVITY_ENTER);
            fillExtras(visiterState, intent);
        } else {
            intent.setAction(ACTION_ACTIVITY_EXIT);
            fillExtras(visiterState, intent);
        }
        // Toast shown only when the preference is on; the broadcast goes out either way.
        if (Preferences.getObj().B_SHOW_GAME_NOTIFICATIONS.get()) {
            Toast.makeText(SalesWorksApplication.getContext(), "Activity: " + visiterState.mActivity + " in: " + isEnter, Toast.LENGTH_LONG).show();
        }
        SalesWorksApplication.getContext().sendBroadcast(intent);
    }

    /**
     * Empty or null ids are left out, so receivers see a missing extra rather than an empty
     * string.
     */
    private void fillExtras(VisiterState visiterState, Intent intent) {
        if (!TextUtils.isEmpty(visiterState.mOutlet))
            intent.putExtra(EXTRAS_OUTLET_ID, visiterState.mOutlet);
        if (!TextUtils.isEmpty(visiterState.mRoute))
            intent.putExtra(EXTRAS_ROUTE_ID, visiterState.mRoute);
        if (!TextUtils.isEmpty(visiterState.mVisit))
            intent.putExtra(EXTRAS_VISIT_ID, visiterState.mVisit);
        if (!TextUtils.isEmpty(visiterState.mVisitState))
            intent.putExtra(EXTRAS_VISIT_STATE, visiterState.mVisitState);
    }

    /**
     * Snapshot of a screen with its ids; public getters and setters let other code read or change
     * it, while saveState and reset are used only by the tracker.
     */
    public static class VisiterState {
        private String mActivity;
        private String mOutlet;
        private String mRoute;
        private String mVisit;
        private String mVisitState;

        public void setActivity(String activity) {
            mActivity = activity;
        }

        public void setOutlet(String outlet) {
            mOutlet = outlet;
        }

        public void setRoute(String route) {
            mRoute = route;
        }

        public void setVisit(String visit) {
            mVisit = visit;
        }

        public void setVisitState(String visitState) {
            mVisitState = visitState;
        }

        public String getActivity() {
            return mActivity;
        }

        public String getOutlet() {
            return mOutlet;
        }

        public String getRoute() {
            return mRoute;
        }

        public String getVisit() {
            return mVisit;
        }

        public String getVisitState() {
            return mVisitState;
        }

        private VisiterState(GamificationVisiter trackerVisiter) {
            saveState(trackerVisiter);
        }

        private void saveState(GamificationVisiter trackerVisiter) {
            mOutlet = trackerVisiter.mOutlet;
            mRoute = trackerVisiter.mRoute;
            mVisit = trackerVisiter.mVisit;
            mActivity = trackerVisiter.mActivity;
            mVisitState = trackerVisiter.mVisitState;
        }

        /**
         * Copies all five fields from another snapshot; used to record what an exit was sent for.
         */
        private void saveState(VisiterState visiterState) {
            mOutlet = visiterState.mOutlet;
            mRoute = visiterState.mRoute;
            mVisit = visiterState.mVisit;
            mActivity = visiterState.mActivity;
            mVisitState = visiterState.mVisitState;
        }

        /**
         * Restores the constructed state: empty ids and no screen.
         */
        private void reset() {
            mRoute = "";
            mOutlet = "";
            mVisit = "";
            mVisitState = "";
            mActivity = null;
        }

        /**
         * Compares the screen and the three ids only; visit state is ignored, so a change in visit
         * state alone does not count as a new location.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof VisiterState)) return false;
            VisiterState that = (VisiterState) o;
            return Objects.equals(mActivity, that.mActivity) &&
                    Objects.equals(mOutlet, that.mOutlet) &&
                    Objects.equals(mRoute, that.mRoute) &&
                    Objects.equals(mVisit, that.mVisit);
        }

        /**
         * Same comparison as equals, but against the tracker's staged fields; returns false for
         * null.
         */
        public boolean equalsGamificationVisiter(GamificationVisiter trackerVisiter) {
            return trackerVisiter != null &&
                    Objects.equals(trackerVisiter.mActivity, mActivity) &&
                    Objects.equals(trackerVisiter.mOutlet, mOutlet) &&
                    Objects.equals(trackerVisiter.mRoute, mRoute) &&
                    Objects.equals(trackerVisiter.mVisit, mVisit);
        }


    }
}
