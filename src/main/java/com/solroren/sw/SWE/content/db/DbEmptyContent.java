package com.solroren.sw.SWE.content.db;

import com.solroren.sw.corelib.db.collection.Column;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbEmptyContent {

    public static class ContentItem {
        @Column(name = "ContentFileId")
        public String contentFileId;

        @Column(name = "ContentFileName")
        public String name;

        @Column(name = "ContentType")
        public String contentType;

        @Column(name = "LocalPath")
        public String localPath;

        @Column(name = "ReadyToUse")
        public boolean readyToUse;

        @Column(name = "ItemType")
        public int itemType;

        @Column(name = "EntityTypeId")
        public int entityTypeId;

        @Column(name = "IsViewed")
        public boolean isViewed;
    }

    /**
     * Matches only rows whose ContentFileId is '-1'. ItemType, EntityTypeId and IsViewed from
     * ContentItem are not selected here.
     */
    private static final String SQL_LIST = "SELECT ContentFileId,  ContentFileName, ContentType, LocalPath, ReadyToUse" +
            " FROM tblContentFiles " +
            "WHERE ContentFileId = '-1' ";


    public static final int TYPE_ITEM = 0;

    /**
     * The filters argument is ignored; the same query is returned for any value, including null.
     */
    public CursorOrder getContentListCO(String[] filters) {
        SqlCommand sc = new SqlCommand(SQL_LIST);
        return new CursorOrder(sc);
    }
}
