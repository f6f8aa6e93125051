/*
 * Plain mutable record for one content file entry; no behaviour.
 */
package com.solroren.dbProviders.mainDb.content;

public class ContentItem
{
    public int entityTypeId;
    public String name;
    public String contentFileId;
    public int itemType;
    public boolean readyToUse;
    public String contentType;
    public String localPath;
    public boolean isViewed;
}
