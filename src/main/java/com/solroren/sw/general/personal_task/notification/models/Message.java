/*
 * Gson model that pairs a Data payload with a token under the JSON keys "data" and "token". Both
 * fields are fixed when the object is built.
 */
package com.solroren.sw.general.personal_task.notification.models;

import com.google.gson.annotations.SerializedName;

public class Message {

    @SerializedName("data")
    private final Data data;

    @SerializedName("token")
    private final String token;

    public Message(Data data, String token) {
        this.data = data;
        this.token = token;
    }

}
