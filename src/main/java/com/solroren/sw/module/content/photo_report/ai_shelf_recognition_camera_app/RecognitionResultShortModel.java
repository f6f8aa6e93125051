/*
 * Keeps a copy of only the scalar fields of a recognition result, leaving out its three lists,
 * under the same JSON keys. It therefore serializes to the same top-level fields minus results,
 * calculated responses and availability results.
 */
package com.solroren.sw.module.content.photo_report.ai_shelf_recognition_camera_app;

import com.google.gson.annotations.SerializedName;

public class RecognitionResultShortModel {

    /**
     * Reads each getter once. A null argument throws NullPointerException on the first call. There
     * are no setters, so the copy stays as it was taken at construction.
     */
    public RecognitionResultShortModel(RecognitionResult recognitionResult) {
        deletedPhotoCount = recognitionResult.getDeletedPhotoCount();
        orgStructureID = recognitionResult.getOrgStructureID();
        outletId = recognitionResult.getOutletId();
        photoCount = recognitionResult.getPhotoCount();
        sceneCount = recognitionResult.getSceneCount();
        sessionId = recognitionResult.getSessionId();
        status = recognitionResult.getStatus();
        userId = recognitionResult.getUserId();
        visitId = recognitionResult.getVisitId();
    }

    /**
     * These annotations repeat those of RecognitionResult. Changing a key here without changing
     * the matching one there makes the two JSON shapes disagree.
     */
    @SerializedName("DeletedPhotoCount")
    private int deletedPhotoCount;

    @SerializedName("OrgStructureID")
    private String orgStructureID;

    @SerializedName("OutletId")
    private String outletId;

    @SerializedName("PhotoCount")
    private int photoCount;

    @SerializedName("SceneCount")
    private int sceneCount;

    @SerializedName("SessionId")
    private String sessionId;

    @SerializedName("Status")
    private String status;

    @SerializedName("UserId")
    private String userId;

    @SerializedName("VisitId")
    private String visitId;

    public int getDeletedPhotoCount() {
        return deletedPhotoCount;
    }

    public String getOrgStructureID() {
        return orgStructureID;
    }

    public String getOutletId() {
        return outletId;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public int getSceneCount() {
        return sceneCount;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public String getVisitId() {
        return visitId;
    }
}
