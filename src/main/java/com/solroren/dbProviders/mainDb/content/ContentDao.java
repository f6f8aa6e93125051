/*
 * Declares the read queries over the content tables and hands out ContentDao_Impl through get.
 * Most methods take a ready SQL string and return mapped model objects. isContentAvailable and
 * getContentListCO instead bind their arguments into fixed statements.
 */
package com.solroren.dbProviders.mainDb.content;

import java.util.List;

public abstract class ContentDao {

    // Template form of the query run by getContentListCO
    private static final String SQL_LIST = "SELECT :typeGroup: ItemType, null ContentFileId, :labelFS: ContentFileName, null ContentType, null LocalPath, null ReadyToUse, null IsViewed, 0 EntityTypeId, 0 SO " +
            "WHERE EXISTS (SELECT 1 FROM tblContentByEntity WHERE EntityTypeId IN (5, 6) AND EntityId = :fpId:) " +
            "UNION ALL " +
            "SELECT :typeItem:,f.ContentFileId,f.ContentFileName,f.ContentType,f.LocalPath,f.ReadyToUse,EXISTS(SELECT 1 FROM vwContentFilesViewed WHERE EntityTypeId IN (4, 5, 6) AND ContentFileID=f.ContentFileID) IsViewed,e.EntityTypeId,1 FROM tblContentByEntity e " +
            "LEFT JOIN tblContent c ON c.ContentID = e.ContentID " +
            "LEFT JOIN tblContentFiles f ON f.ContentID = c.ContentID " +
            "WHERE e.EntityTypeId IN (5, 6) AND e.EntityId = :fpId: " +
            "UNION ALL " +
            "SELECT :typeGroup:, null, :labelMS:, null, null, null, null, 0, 2 " +
            "WHERE EXISTS (SELECT 1 FROM tblContentByEntity WHERE EntityTypeId = 4 AND EntityId = :standardId:) " +
            "UNION ALL " +
            "SELECT :typeItem:,f.ContentFileId,f.ContentFileName,f.ContentType,f.LocalPath,f.ReadyToUse,EXISTS(SELECT 1 FROM vwContentFilesViewed WHERE EntityTypeId IN (4, 5, 6) AND ContentFileID=f.ContentFileID) IsViewed,e.EntityTypeId,3 FROM tblContentByEntity e " +
            "LEFT JOIN tblContent c ON c.ContentID = e.ContentID " +
            "LEFT JOIN tblContentFiles f ON f.ContentID = c.ContentID " +
            "WHERE e.EntityTypeId = 4 AND e.EntityId = :standardId: " +
            "ORDER BY SO, ContentFileName";

    /**
     * Creates a new ContentDao_Impl on every call; that class has no fields, so any instance
     * serves as well as another.
     */
    public static ContentDao get() {
        return new ContentDao_Impl();
    }

    /**
     * sq must be complete SQL. A leftover :name: marker makes the implementation throw
     * IllegalArgumentException before any query runs.
     */
    public abstract List<ContentManagerModel> getContentManagerModels(String sq);

    /**
     * Reads only the first row of sq, and returns null when there is none.
     */
    public abstract ContentManagerModel getContentManagerModel(String sq);

    public abstract List<ContentModel> getContentModels(String sq);

    public abstract ContentModel getContentModel(String sq);

    public abstract List<ContentBindingModel> getContentBindingModels(String sq);

    public abstract List<ContentFileModel> getContentFileModels(String sq);

    /**
     * True when a tblContentByEntity row binds sq under entity type 5 or 6, or binds msId under
     * type 4.
     */
    public abstract boolean isContentAvailable(String sq, long msId);

    /**
     * Lists a labelFS header and the files bound to fpId, then a labelMS header and the files
     * bound to standardId. Each header appears only when its entity has at least one binding.
     */
    public abstract List<ContentItem> getContentListCO(final String fpId, final String standardId,
                                                       final String labelFS, final String labelMS,
                                                       final int typeItem, final int typeGroup);

}
