/*
 * Holds one calculated response of a recognition session as Gson reads it from JSON. Each field is
 * filled from the key named in its SerializedName, and the getters are the only way out; a key
 * missing from the JSON leaves its field null.
 */
package com.solroren.sw.module.content.photo_report.ai_shelf_recognition_camera_app;

import com.google.gson.annotations.SerializedName;

/** One calculated questionnaire response of a recognition session, filled by Gson. */
public class CalculatedResponsesModel {
    /**
     * Keys are matched case-sensitively, so "sessionId" in lower case would leave this null.
     */
    @SerializedName("SessionId")
    private String sessionId;
    @SerializedName("ScriptId")
    private String scriptId;
    @SerializedName("ReferenceId")
    private String referenceId;
    @SerializedName("VisitId")
    private String visitId;
    @SerializedName("ResponseValue")
    private String responseValue;

    public String getSessionId() {
        return sessionId;
    }

    public String getScriptId() {
        return scriptId;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getVisitId() {
        return visitId;
    }

    public String getResponseValue() {
        return responseValue;
    }
}
