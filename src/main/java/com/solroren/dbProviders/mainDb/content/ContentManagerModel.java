package com.solroren.dbProviders.mainDb.content;

/**
 * Plain public-field holder with no Parcelable support. Callers set the fields directly.
 */
public class ContentManagerModel
{
    public int entityTypeId;

    /**  Content unique id */
    public String contentId;

    /** Name of the file.*/
    public String fileName;

    /** Id of file */
    public String fileId;

    public String fileUniqueName;

    /** the file is ready to use */
    public boolean readyToUse;

    /** Path to the file on device */
    public String localPath;

    public int State;

    /** Hash of the file */
    public String hash;


}
