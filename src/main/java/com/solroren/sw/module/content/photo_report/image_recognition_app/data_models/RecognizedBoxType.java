/*
 * Lists the kinds of recognized box. Each label equals its constant name, so valueOf(toString())
 * returns the same constant.
 */
package com.solroren.sw.module.content.photo_report.image_recognition_app.data_models;

public enum RecognizedBoxType {
    Brand("Brand"),
    Facing("Facing"),
    FacingGroup("FacingGroup"),
    Price("Price"),
    Digits("Digits"),
    Box("Box"),
    Unknown("Unknown"),
    Arrow("Arrow"),
    Pallet("Pallet");

    private String type;

    RecognizedBoxType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}
