/*
 * Holds one content-file row, with contentId and downloadDate beyond ContentModel, filled field by
 * field by ContentDao_Impl.getAllContentModels.
 */
package com.solroren.dbProviders.mainDb.supervisor.presentation;

public class AllContentModel
{
    public String contentFileId;
    public String contentId;
    public String info;
    public String contentFileName;
    public String contentFileUniqueName;
    public String localPath;
    public String contentType;
    public String downloadDate;
    public int rowType;
    public boolean isViewed;
    public boolean readyToUse;

    /**
     * Prints only the two ids and the file name, wrapped in newlines so each model in a printed
     * list starts its own line.
     */
    @Override
    public String toString()
    {
        return "\nContentModel{" +
                "contentFileId='" + contentFileId + '\'' +
                "contentId='" + contentId + '\'' +
                ", contentFileName='" + contentFileName + '\'' +
                '}' + "\n";
    }
}
