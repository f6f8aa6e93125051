/*
 * Tracks how far each activity of an outlet visit has got and shows it as a red, yellow or green
 * icon, keeping everything in one JSON object stored in the S_ACTIVITY_STATES preference. Under
 * the outlet id as key sits the kept state, and under the id plus "E" sits the working session
 * copy. prepareActivityState copies the kept state into the session, doTemporarySave and
 * doFinalSave write into the session, saveActivityState moves the session back to the kept key,
 * and clearActivityState drops both. Five activity names get their state from database checks
 * instead of the stored values.
 */
package com.solroren.sw.SWE.visit.avtivity_state;

import android.text.TextUtils;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizOutlet;
import com.solroren.sw.SWE.visit.navigation.presentation.DbPresentation;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.alt_classification.db.DbAltClassification;
import com.solroren.sw.general.outlets.db.DbOutletInfo;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbOutletTasks;
import com.solroren.sw.module.questionnaire.db.DbQuestionnaireList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityStateUtils {
    private static String TAG = ActivityStateUtils.class.getSimpleName();

    public static final int TEMPORARY_SAVE_PROP = 1;
    public static final int FINAL_SAVE_PROP = 2;
    /**
     * getActivityIcon maps 1 to yellow, 2 to green and every other value, 0 included, to red.
     */
    public static final int NON_SAVE = 0;

    public static void doTemporarySave(long outletsId, String actName) {
        doSessionSave(outletsId, actName, TEMPORARY_SAVE_PROP);
    }

    public static void doFinalSave(long outletsId, String actName) {
        doSessionSave(outletsId, actName, FINAL_SAVE_PROP);
    }

    /**
     * Read-modify-write of the whole session map, so states already saved for other activities
     * survive. If there is no session object or the string won't parse, the map starts empty and
     * only this one entry is written.
     */
    private static void doSessionSave(long outletsId, String actName, int val) {
        HashMap<String, Integer> activityState = getSessionState(outletsId);
        activityState.put(actName, val);
        setState(outletsId, activityState, true);
    }

    public static int getActivityIcon(long outletId, String name) {
        switch (getSessionActivityState(outletId, name)) {
            case ActivityStateUtils.TEMPORARY_SAVE_PROP:
                return R.drawable.icon_activity_yellow;
            case ActivityStateUtils.FINAL_SAVE_PROP:
                return R.drawable.icon_activity_green;
            default:
                return R.drawable.icon_activity_red;
        }
    }

    /**
     * The five named activities ignore stored state and are worked out live from the database; any
     * other name is looked up in the session copy only, not under the kept key.
     */
    private static int getSessionActivityState(long outletsId, String actName) {
        if (actName.equals("act_Debts")) {
            return DbOutletInfo.currentOutletHasDebts() ? ActivityStateUtils.NON_SAVE : ActivityStateUtils.FINAL_SAVE_PROP;
        } else if (actName.equals("act_AltClassification")) {
            return DbAltClassification.getActivityStatus();
        } else if (actName.equals("act_Presentation")) {
            return DbPresentation.hasUnvisitedPresentation() ? ActivityStateUtils.NON_SAVE : ActivityStateUtils.FINAL_SAVE_PROP;
        } else if (actName.equals("act_OutletTask")) {
            // Both task branches give three outcomes: a true check with argument true gives
            // NON_SAVE (red); otherwise a true check with false gives TEMPORARY_SAVE_PROP
            // (yellow), else FINAL_SAVE_PROP (green). The != NON_SAVE test here and the ==
            // FINAL_SAVE_PROP test below agree, since hasDSTasks can only be one of those two.
            int hasDSTasks = DbOutletTasks.checkStatusTasks(true) ? ActivityStateUtils.NON_SAVE : ActivityStateUtils.FINAL_SAVE_PROP;
            return (hasDSTasks != ActivityStateUtils.NON_SAVE)
                    ? (DbOutletTasks.checkStatusTasks(false) ? ActivityStateUtils.TEMPORARY_SAVE_PROP : ActivityStateUtils.FINAL_SAVE_PROP)
                    : hasDSTasks;
        } else if (actName.equals("act_Questionnaire")) {
            int hasDSTasks = DbQuestionnaireList.getQuestionnaireStatus(true) ? ActivityStateUtils.NON_SAVE : ActivityStateUtils.FINAL_SAVE_PROP;
            return (hasDSTasks == ActivityStateUtils.FINAL_SAVE_PROP)
                    ? (DbQuestionnaireList.getQuestionnaireStatus(false) ? ActivityStateUtils.TEMPORARY_SAVE_PROP : ActivityStateUtils.FINAL_SAVE_PROP)
                    : hasDSTasks;
        }
        // otherwise use the state stored for the current session
        HashMap<String, Integer> activityState = getSessionState(outletsId);
        // An activity with no entry counts as NON_SAVE, so it shows red.
        return (activityState.containsKey(actName)) ? activityState.get(actName) : ActivityStateUtils.NON_SAVE;
    }

    /**
     * Marks every visible activity FINAL under the kept key, after removing both keys, so hidden
     * activities end up with no entry. The session key stays removed until prepareActivityState
     * copies the kept state back.
     */
    public static void markActivityAsSaved(long ouletId) {
        ArrayList<BizOutlet.Activity> acts = BizOutlet.getActivities(ouletId);
        HashMap<String, Integer> map = new HashMap<>();
        for (BizOutlet.Activity act : acts) {
            if (act.visibility)
                map.put(act.name, ActivityStateUtils.FINAL_SAVE_PROP);
        }
        clearActivityState(ouletId);
        setState(ouletId, map, false);
    }

    /**
     * If the stored string fails to parse, the exception is swallowed and nothing is written.
     */
    public static void clearActivityState(long outletsId) {
        try {
            JSONObject recentActivity = new JSONObject(Preferences.getObj().S_ACTIVITY_STATES.get());
            recentActivity.remove(String.valueOf(outletsId));
            recentActivity.remove(String.valueOf(outletsId) + "E"); //and the session state
            Preferences.getObj().S_ACTIVITY_STATES.set(recentActivity.toString());
        } catch (JSONException ignored) {
        }
    }

    /**
     * With no session object, the preference is rewritten unchanged.
     */
    public static void saveActivityState(long outletId) {
        try {
            JSONObject recentActivity = new JSONObject(Preferences.getObj().S_ACTIVITY_STATES.get());
            JSONObject sessionObj = (JSONObject) recentActivity.opt(String.valueOf(outletId) + "E");
            if (sessionObj != null) {
                recentActivity.put(String.valueOf(outletId), sessionObj);
                recentActivity.remove(String.valueOf(outletId) + "E"); //and drop the session state
            }
            Preferences.getObj().S_ACTIVITY_STATES.set(recentActivity.toString());
        } catch (JSONException ignored) {
        }
    }

    /**
     * If there is no kept object, any existing session entry is left as it was.
     */
    public static void prepareActivityState(long outletId) {
        try {
            JSONObject recentActivity = new JSONObject(Preferences.getObj().S_ACTIVITY_STATES.get());
            JSONObject presistanatObj = (JSONObject) recentActivity.opt(String.valueOf(outletId));
            if (presistanatObj != null) {
                recentActivity.put(String.valueOf(outletId) + "E", presistanatObj);
            }
            Preferences.getObj().S_ACTIVITY_STATES.set(recentActivity.toString());
        } catch (JSONException ignored) {

        }
    }

    /**
     * This is the only method here that checks for an empty preference and starts a new object;
     * the others would fail to parse "" and skip their write. The old value under the key is
     * replaced as a whole, not merged.
     */
    private static void setState(long outletId, HashMap<String, Integer> activityState, boolean isSession) {
        try {
            JSONObject recentActivity;
            if (!TextUtils.isEmpty(Preferences.getObj().S_ACTIVITY_STATES.get()))
                recentActivity = new JSONObject(Preferences.getObj().S_ACTIVITY_STATES.get());
            else recentActivity = new JSONObject();

            //check if we already have state for this'outletsId'
            String key = String.valueOf(outletId) + (isSession ? "E" : "");
            if (recentActivity.opt(key) != null) {
                recentActivity.remove(key);
            }
            //create a new actState JsonObject
            JSONObject actState = new JSONObject();
            for (Map.Entry<String, Integer> entry : activityState.entrySet()) {
                actState.put(entry.getKey(), entry.getValue());
            }
            recentActivity.put(key, actState);
            Preferences.getObj().S_ACTIVITY_STATES.set(recentActivity.toString());
        } catch (JSONException ignored) {
        }
    }

    /**
     * getInt throws on a value that is not a number, which stops the loop; entries already read
     * are still returned.
     */
    private static HashMap<String, Integer> getSessionState(long outletId) {
        HashMap<String, Integer> activityState = new HashMap<>();
        try {
            JSONObject recentActivity = new JSONObject(Preferences.getObj().S_ACTIVITY_STATES.get());
            JSONObject sessionObj = (JSONObject) recentActivity.opt(String.valueOf(outletId) + "E");
            if (sessionObj != null) {
                Iterator<String> it = sessionObj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    activityState.put(key, (sessionObj.getInt(key)));
                }
            }
        } catch (JSONException ignored) {
        }
        return activityState;
    }
}
