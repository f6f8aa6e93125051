package com.solroren.dbProviders.mainDb.content;

/**
 * Transfer state of one content file, as listed on the delivery-information screens.
 */
public class InfoModel {
    public String mContentId;
    public String mContentFileId;
    public String mName;
    public boolean mReadyToUse;
    public int mTransferDirection;
    public String mDlm;
    public int mState;
    public String mDownloadDate;
}
