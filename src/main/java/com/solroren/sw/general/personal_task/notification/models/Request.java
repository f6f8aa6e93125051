/*
 * Outermost Gson model. It wraps one Message under the JSON key "message", and that Message in
 * turn holds Data.
 */
package com.solroren.sw.general.personal_task.notification.models;

import com.google.gson.annotations.SerializedName;

public class Request {

    @SerializedName("message")
    private final Message message;

    public Request(Message message){
        this.message = message;
    }

}
