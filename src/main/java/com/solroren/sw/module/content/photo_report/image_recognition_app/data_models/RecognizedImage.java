/*
 * Describes one photo in a recognition session. The cursor supplies its path, grid indices, file
 * and session ids and dates. Products are attached afterwards through setRecognizedProducts. Two
 * images are equal whenever their paths match.
 */
package com.solroren.sw.module.content.photo_report.image_recognition_app.data_models;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RecognizedImage {
    private String imagePath;
    private String contentFileId;
    private String sessionId;
    private double fileCreationDate;
    private double sessionCreationDate;
    private String qualityStatus;
    private  List<RecognizedProduct> recognizedProducts;
    private  List<Integer> modelsSetting;

    private int verticalIndex;

    private int horizontalIndex;

    public String getImagePath() {
        return imagePath;
    }

    public String getContentFileId() {
        return contentFileId;
    }

    public void setContentFileId(String contentFileId) {
        this.contentFileId = contentFileId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setModelsSetting(ArrayList<Integer> modelsSetting) {
        this.modelsSetting = modelsSetting;
    }

    public String getQualityStatus() {
        return qualityStatus;
    }

    public List<RecognizedProduct> getRecognizedProducts() {
        return recognizedProducts;
    }

    public void setRecognizedProducts(List<RecognizedProduct> recognizedProducts) {
        this.recognizedProducts = recognizedProducts;
    }


    /**
     * Columns are looked up by name, so the order of the query does not matter, but every named
     * column must be present. Both lists start empty rather than null.
     */
    public RecognizedImage(Cursor cursor) {
        this.imagePath = cursor.getString(cursor.getColumnIndex("imagePath"));
        this.verticalIndex = cursor.getInt(cursor.getColumnIndex("verticalIndex"));
        this.horizontalIndex = cursor.getInt(cursor.getColumnIndex("horizontalIndex"));
        this.contentFileId = cursor.getString(cursor.getColumnIndex("ContentFileID"));
        this.fileCreationDate = cursor.getDouble(cursor.getColumnIndex("fileCreationDate"));
        this.sessionId = cursor.getString(cursor.getColumnIndex("SessionId"));
        this.sessionCreationDate = cursor.getDouble(cursor.getColumnIndex("sessionCreationDate"));
        this.modelsSetting = new ArrayList<>();
        this.recognizedProducts = new ArrayList<>();

    }


    /**
     * Leaves out the dates and the grid indices.
     */
    @Override
    public String toString() {
        return "RecognizedImage{" +
                "contentFileId='" + contentFileId + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", qualityStatus='" + qualityStatus + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ",\n recognizedProducts=" + recognizedProducts +
                '}';
    }

    /**
     * Only imagePath is compared, so two rows with different session ids but the same path count
     * as one image in sets and maps.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RecognizedImage)) return false;
        RecognizedImage image = (RecognizedImage) o;
        return imagePath.equals(image.imagePath);
    }

    /**
     * Uses the same single field as equals, which keeps the hash contract.
     */
    @Override
    public int hashCode() {
        return Objects.hash(imagePath);
    }
}
