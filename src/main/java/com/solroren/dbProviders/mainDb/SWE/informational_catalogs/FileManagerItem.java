/*
 * Plain row holder filled by FileManagerItemDao_Impl, with integer flags such as mIsFolder kept as
 * raw column values.
 */
package com.solroren.dbProviders.mainDb.SWE.informational_catalogs;

/**
 * model for files list
 */
public class FileManagerItem {
    public String mId;
    public String mName;
    public String mParentId;
    public int mIsFolder;
    public String mFileUniqueName;
    public String mDetails;
    public int mStatus;
    public int mReadyToUse;
    public int mState;
    public String mLocalPath;
}
