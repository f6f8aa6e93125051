/*
 * Base type for a custom field: stores the field's name and caption, an applied flag, and a
 * display string that subclasses override; being Serializable lets subclass state be serialized
 * along with it.
 */
package com.solroren.sw.supervisor.territory.model;

import java.io.Serializable;

public class CustomField implements Serializable {

    private String mFieldName;
    private String mFieldCaption;
    private boolean mIsApplied;

    public CustomField(String fieldName, String filedCaption) {
        mFieldName = fieldName;
        mFieldCaption = filedCaption;
    }

    public String getFieldName() {
        return mFieldName;
    }

    public String getFieldCaption() {
        return mFieldCaption;
    }

    public boolean isApplied() {
        return mIsApplied;
    }

    public void setIsApplied(boolean isApplied) {
        this.mIsApplied = isApplied;
    }

    /**
     * Returns null here; each subclass in this package overrides it to render its applied value.
     */
    public String getAsString() {
        return null;
    }
}
