/*
 * Holds one subject-type row: id, name, loaded flag, selected count and show-count flag.
 */
package com.solroren.dbProviders.mainDb.synchronization;

public class SubjectTypeModel
{
    public int mSubjectTypeId;
    public String mSubjectTypeName;
    public boolean mIsLoaded;
    public int mSelectedCount;
    public boolean mShowCount;
}
