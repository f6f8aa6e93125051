/*
 * Gson model with one string field, serialized under the key PERSONAL_TASK_NOTIFICATION and always
 * set to the same fixed value.
 */
package com.solroren.sw.general.personal_task.notification.models;

import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("PERSONAL_TASK_NOTIFICATION")
    private final String personalTaskId;

    public Data(){
        personalTaskId = "DUMMY_VALUE";
    }

}
