package com.solroren.dbProviders.mainDb.outlets_task.edit;

public class SubjectsModel {
    /**
     * Holds the Id column as text; null when it is SQL NULL.
     */
    public String mId;

    public String mName;

    public boolean mIsChecked;
}
