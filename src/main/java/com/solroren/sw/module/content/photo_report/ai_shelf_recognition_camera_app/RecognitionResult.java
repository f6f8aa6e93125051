/*
 * Holds one recognition response as Gson maps it from JSON: scalar session details such as counts,
 * status and ids, plus three lists of nested result models. The scalars have only getters and are
 * filled by Gson through reflection. The three lists also have setters, so callers can replace
 * them after parsing. toString prints every field, including the lists through their own toString.
 */
package com.solroren.sw.module.content.photo_report.ai_shelf_recognition_camera_app;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RecognitionResult {
    /**
     * Like the other int fields, this stays 0 when its key is missing from the parsed JSON, while
     * a missing string field stays null.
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

    /**
     * These list accessors sit above their fields, which are declared further down. Each accessor
     * returns null when the JSON lacked the key and no setter was called.
     */
    public List<CalculatedResponsesModel> getCalculatedResponses() {
        return calculatedResponses;
    }

    public void setCalculatedResponses(List<CalculatedResponsesModel> calculatedResponses) {
        this.calculatedResponses = calculatedResponses;
    }

    public List<Result> getResults() {
        return results;
    }

    public void setResults(List<Result> results) {
        this.results = results;
    }

    public List<ProductAvailabilityResultModel> getProductAvailabilityResultModel() {
        return productAvailabilityResultModel;
    }

    public void setProductAvailabilityResultModel(List<ProductAvailabilityResultModel> productAvailabilityResultModel) {
        this.productAvailabilityResultModel = productAvailabilityResultModel;
    }

    /**
     * Unlike the other keys, this one is lowercase, and Gson matches names case-sensitively, so
     * the JSON must use exactly "results".
     */
    @SerializedName("results")
    private List<Result> results;

    @SerializedName("CalculatedResponses")
    private List<CalculatedResponsesModel> calculatedResponses;

    @SerializedName("ProductAvailabilityResult")
    private List<ProductAvailabilityResultModel> productAvailabilityResultModel;

    /**
     * Includes the three lists, so the output grows with the number of nested entries.
     */
    @Override
    public String toString() {
        return "RecognitionResult{" +
                "deletedPhotoCount=" + deletedPhotoCount +
                ", orgStructureID='" + orgStructureID + '\'' +
                ", outletId='" + outletId + '\'' +
                ", photoCount=" + photoCount +
                ", sceneCount=" + sceneCount +
                ", sessionId='" + sessionId + '\'' +
                ", status='" + status + '\'' +
                ", userId='" + userId + '\'' +
                ", visitId='" + visitId + '\'' +
                ", results=" + results +
                ", calculatedResponses=" + calculatedResponses +
                ", productAvailabilityResultModel=" + productAvailabilityResultModel +
                '}';
    }
}
