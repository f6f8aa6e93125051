/*
 * Holds one result of the retail recognition app as nine values: four photo and scene counters and
 * five string fields of visit, store and task identifiers plus a status. The class declares no
 * constructor or setters, and exposes each field through a getter of matching spelling. toString
 * prints all nine fields for logging.
 */
package com.solroren.sw.module.content.photo_report.intelligence_retail_app_integration;

public class IRAppResult {
    private int photosCounter;
    private int scenesCounter;
    /**
     * The not-detected counters are kept separately from the total photo and scene counters.
     */
    private int notDetectedPhotosCounter;
    private int notDetectedScenesCounter;
    /**
     * The getters keep the snake-case field names, for example getLocal_visit_id.
     */
    private String local_visit_id;
    private String visit_id;
    private String store_id;
    private String task_id;
    /**
     * Kept as a plain string. IIntelligenceRetailLogger.Status.lookup can map it to a constant,
     * falling back to a default for null or unknown names.
     */
    private String status;


    public int getPhotosCounter() {
        return photosCounter;
    }

    public int getScenesCounter() {
        return scenesCounter;
    }

    public int getNotDetectedPhotosCounter() {
        return notDetectedPhotosCounter;
    }

    public int getNotDetectedScenesCounter() {
        return notDetectedScenesCounter;
    }

    public String getLocal_visit_id() {
        return local_visit_id;
    }

    public String getVisit_id() {
        return visit_id;
    }

    public String getStore_id() {
        return store_id;
    }

    public String getTask_id() {
        return task_id;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so an unset id prints as 'null'.
        return "IRResult{" +
                "photosCounter=" + photosCounter +
                ", scenesCounter=" + scenesCounter +
                ", notDetectedPhotosCounter=" + notDetectedPhotosCounter +
                ", notDetectedScenesCounter=" + notDetectedScenesCounter +
                ", local_visit_id='" + local_visit_id + '\'' +
                ", visit_id='" + visit_id + '\'' +
                ", store_id='" + store_id + '\'' +
                ", task_id='" + task_id + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
