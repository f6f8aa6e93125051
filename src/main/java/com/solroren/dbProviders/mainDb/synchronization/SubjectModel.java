/*
 * Holds one subject row: id, name and checked flag.
 */
package com.solroren.dbProviders.mainDb.synchronization;

public class SubjectModel
{
    public String mId;
    public String mName;
    public boolean mIsChecked;
}
