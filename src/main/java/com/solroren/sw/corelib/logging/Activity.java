/*
 * Enum of logged action kinds, each pairing an action name with a log level string that the
 * getters return unchanged.
 */
package com.solroren.sw.corelib.logging;

public enum Activity {

    Click("click", "3"),
    Create("create", "3"),
    Open("open", "3"),
    Start("start", "3"),
    Stop("stop", "3"),
    Result("result", "3"),
    Refresh("refresh", "3"),
    Close("close", "3"),
    Back("back", "3"),
    Save("save", "3"),
    Send("send", "3"),
    Set("set", "3"),
    Crash("crash", "1"),
    Failed("failed", "3"),
    Pause("pause", "2"),
    Paused("paused", "3"),
    Info("info", "3"),
    Cancel("cancel", "2"),
    /**
     * Reuses Info's name "info" at level "4". Each *_Info constant repeats another constant's
     * name, so a name alone does not identify a constant.
     */
    Info_Info("info", "4"),
    Start_Info("start", "4"),
    Pause_Info("pause", "4"),
    Stop_Info("stop", "4");

    private String mActionName;
    private String mLogLevel;

    private Activity(String aActivity, String aLogLevel) {
        mActionName = aActivity;
        mLogLevel = aLogLevel;
    }

    public String getActivityName() {
        return mActionName;
    }

    public String getLogLevel() {
        return mLogLevel;
    }
}
