/*
 * Holds one row read by ContentDao_Impl.getContentModels; its string fields may be null, while
 * rowType and the two flags are primitives.
 */
package com.solroren.dbProviders.mainDb.supervisor.presentation;

public class ContentModel
{
    public String contentFileId;
    public String info;
    public String contentFileName;
    public String contentFileUniqueName;
    public String localPath;
    public String contentType;
    public int rowType;
    public boolean isViewed;
    public boolean readyToUse;
}
