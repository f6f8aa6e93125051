/*
 * Holds one questionnaire's properties: document id, name, details, an int obligatory value,
 * whether actual responses exist, and cycle. Fields are set only in the constructor and read
 * through final getters, so an instance never changes after creation.
 */
package com.solroren.sw.module.questionnaire;

public class QProps {
   private String mDocumentId;
   private String mName, mDetails;
   private int mIsObligatory;
   private boolean mHasActualResponses;
   private int mCycle;

    public QProps(String documentId, String name, String details, int isObligatory,
                  boolean hasActualResponses, int cycle){

        mDocumentId = documentId;
        mName = name;
        mDetails = details;
        mIsObligatory = isObligatory;
        mHasActualResponses = hasActualResponses;
        mCycle = cycle;
    }
    public final String getDocumentId() { return mDocumentId; }
    public final String getName() {
        return mName;
    }
    public final String getDetails() {
        return mDetails;
    }
    public final int getIsObligatory() {
        return mIsObligatory;
    }
    public final boolean hasActualResponses() {return mHasActualResponses;}
    public final int getCycle() {return mCycle;}
}
