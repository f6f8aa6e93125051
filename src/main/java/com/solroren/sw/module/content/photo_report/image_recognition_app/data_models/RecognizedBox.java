/*
 * Holds one recognized region of a product in an image: its rectangle, its kind, its position id
 * and whether it is a duplicate. The constructor fills only these values from a DbIrApp cursor.
 * Width, height, shelf indices, facing level and the retracted flag come only from their setters
 * and otherwise stay 0 or false.
 */
package com.solroren.sw.module.content.photo_report.image_recognition_app.data_models;

import android.database.Cursor;
import android.graphics.RectF;

public class RecognizedBox {
    private RectF location;
    private boolean duplicate;
    private RecognizedBoxType type;
    private String positionId;
    private double width;
    private double height;
    private int shelfIndex;
    private int shelfPlaceIndex;
    private int facingLevel;
    private boolean isRetracted;

    /**
     * Callers get a copy, so changing the returned rectangle does not change this box.
     */
    public RectF getLocation() {
        return new RectF(location);
    }

    public boolean isDuplicate() {
        return duplicate;
    }

    public RecognizedBoxType getType() {
        return type;
    }

    public String getPositionId() {
        return positionId;
    }

    public void setPositionId(String positionId) {
        this.positionId = positionId;
    }

    /**
     * Columns are read by position: 0 position id, 1–4 left, top, right and bottom, 5 type name, 6
     * duplicate flag. The query must return them in exactly this order.
     */
    public RecognizedBox(Cursor cursor) {
        this.positionId = cursor.getString(0);
        this.location = new RectF(cursor.getInt(1), cursor.getInt(2),
                cursor.getInt(3), cursor.getInt(4));
        // valueOf requires the stored text to match a constant name exactly, otherwise it throws
        // IllegalArgumentException.
        this.type = RecognizedBoxType.valueOf(cursor.getString(5));
        this.duplicate = cursor.getInt(6) == 1;
    }


    /**
     * Stores the given rectangle itself, not a copy, unlike getLocation.
     */
    public void setLocation(RectF location) {
        this.location = location;
    }

    public void setDuplicate(boolean duplicate) {
        this.duplicate = duplicate;
    }

    public void setType(RecognizedBoxType type) {
        this.type = type;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public int getShelfIndex() {
        return shelfIndex;
    }

    public void setShelfIndex(int shelfIndex) {
        this.shelfIndex = shelfIndex;
    }

    public int getShelfPlaceIndex() {
        return shelfPlaceIndex;
    }

    public void setShelfPlaceIndex(int shelfPlaceIndex) {
        this.shelfPlaceIndex = shelfPlaceIndex;
    }

    public int getFacingLevel() {
        return facingLevel;
    }

    public void setFacingLevel(int facingLevel) {
        this.facingLevel = facingLevel;
    }

    public boolean isRetracted() {
        return isRetracted;
    }

    public void setRetracted(boolean retracted) {
        isRetracted = retracted;
    }


    /**
     * Shows only location, duplicate and type.
     */
    @Override
    public String toString() {
        return "RecognizedBox{" +
                "location=" + location +
                ", duplicate=" + duplicate +
                ", type=" + type +
                '}';
    }
}
