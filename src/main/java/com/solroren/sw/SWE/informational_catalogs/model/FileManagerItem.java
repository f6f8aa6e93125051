/*
 * Plain row model for a file manager entry: each public field is bound by @Column to a result
 * column, holding ids (including the parent's), names, a local path, and state, status, ready and
 * folder flags stored as ints.
 */
package com.solroren.sw.SWE.informational_catalogs.model;

import com.solroren.sw.corelib.db.collection.Column;

public class FileManagerItem {
    @Column(name = "Id")
    public String mId;

    @Column(name = "Name")
    public String mName;

    @Column(name = "Details")
    public String mDetails;

    @Column(name = "ParentID")
    public String mParentId;

    @Column(name = "FileUniqueName")
    public String mFileUniqueName;

    @Column(name = "LocalPath")
    public String mLocalPath;

    @Column(name = "State")
    public int mState;

    @Column(name = "Status")
    public int mStatus;

    @Column(name = "ReadyToUse")
    public int mReadyToUse;

    @Column(name = "IsFolder")
    public int mIsFolder;
}
