/*
 * Holds a Gson-read response with a session id, a numeric response code and a message, exposed
 * read-only through getters and Serializable so it can travel in a Bundle.
 */
package com.solroren.sw.module.content.photo_report.image_recognition.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseModel implements Serializable {
    @SerializedName("sessionId")
    private String sessionId;
    @SerializedName("responseCode")
    private int responseCode;
    @SerializedName("message")
    private String message;

    public String getSessionId() {
        return sessionId;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }
}
