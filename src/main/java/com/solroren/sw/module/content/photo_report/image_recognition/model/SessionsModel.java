/*
 * Wraps a list of session ids that Gson writes under the key "SessionIds"; the class has no
 * getters, so Gson reads the field directly.
 */
package com.solroren.sw.module.content.photo_report.image_recognition.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SessionsModel {
    @SerializedName("SessionIds")
    private List<String> sessionIds;

    public SessionsModel(List<String> sessionIds) {
        this.sessionIds = sessionIds;
    }
}
