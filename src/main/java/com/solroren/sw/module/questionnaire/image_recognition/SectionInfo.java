/*
 * Immutable-by-use key that identifies a visible section by response id, section id and step
 * number. Equality and hashing cover all three fields, so list lookups such as containsAll match
 * only identical triples. The Cursor constructor reads rows that have the Response_Id, Section_Id
 * and StepNumber columns.
 */
package com.solroren.sw.module.questionnaire.image_recognition;

import android.database.Cursor;

import java.util.Objects;

public class SectionInfo {
    private String responseId;
    private String sectionId;
    private int stepNumber;

    public SectionInfo(String responseId, String sectionId, int stepNumber) {
        this.responseId = responseId;
        this.sectionId = sectionId;
        this.stepNumber = stepNumber;
    }

    /**
     * The cursor must already be on a row whose columns are named exactly as looked up here.
     */
    public SectionInfo(Cursor cursor) {
        responseId = cursor.getString(cursor.getColumnIndex("Response_Id"));
        sectionId = cursor.getString(cursor.getColumnIndex("Section_Id"));
        stepNumber = cursor.getInt(cursor.getColumnIndex("StepNumber"));
    }

    public String getSectionId() {
        return sectionId;
    }

    public int getStepNumber() {
        return stepNumber;
    }

    /**
     * Equal only when all three fields match; Objects.equals makes the null ids comparable.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SectionInfo)) return false;
        SectionInfo that = (SectionInfo) o;
        return stepNumber == that.stepNumber &&
                Objects.equals(responseId, that.responseId) &&
                Objects.equals(sectionId, that.sectionId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(responseId, sectionId, stepNumber);
    }

    /**
     * Used as readable text in debug and database log entries.
     */
    @Override
    public String toString() {
        return "{" +
                "responseId=" + responseId +
                ", sectionId=" + sectionId +
                ", stepNumber=" + stepNumber +
                '}';
    }
}
