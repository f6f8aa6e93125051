/*
 * Maps integer codes to task activity states. fromInt scans the constants in order and returns
 * Undefine when no code matches, so an unknown code such as 7 never throws.
 */
package com.solroren.sw.general.networking;

public enum TaskActivity {
    Undefine(-1),
    Waiting(0),
    Pause(1),
    NeedUserActivity(2);

    private int id;

    public static TaskActivity fromInt(int value) {
        for (TaskActivity stage : TaskActivity.values()) {
            if (stage.getId() == value)
                return stage;
        }
        return Undefine;
    }

    TaskActivity(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
