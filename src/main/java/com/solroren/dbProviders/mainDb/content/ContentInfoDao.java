/*
 * Keeps SQL templates whose bracketed placeholders callers replace with text before passing the
 * final SQL to the abstract query methods. getInstance builds the concrete implementation.
 */
package com.solroren.dbProviders.mainDb.content;

import java.util.List;

public abstract class ContentInfoDao
{
    public final static int TRANSFER_DIRECTION_DOWNLOAD = 0;
    public final static int TRANSFER_DIRECTION_UPLOAD = 1;

    /**
     * WHERE 1=1 lets [conditionWhere] be empty or a series of "AND ..." clauses, while
     * [conditionOrderBy] must be filled or the ORDER BY is incomplete; both dates come back as
     * 'YYYY-MM-DD HH:MM:SS' text from strftime.
     */
    public static final String SQL_CONTENT_FILES_INFO_LIST =
            "SELECT cf.ContentId ContentId, " +
                    "cf.ContentFileId ContentFileId, " +
                    "cf.ContentFileName ContentFileName, " +
                    "cf.ReadyToUse ReadyToUse, " +
                    "cf.TransferDirection TransferDirection, " +
                    "strftime('%Y-%m-%d %H:%M:%S', cf.Dlm) Dlm, " +
                    "cf.State State, " +
                    "strftime('%Y-%m-%d %H:%M:%S', cf.DownloadDate) DownloadDate " +
                    "FROM tblContentFiles cf " +
                    "WHERE 1=1 [conditionWhere] " +
                    "ORDER BY [conditionOrderBy] ";

    public abstract List<InfoModel> getContentFilesInfoList(String sql);

    /**
     * Counts rows whose State equals the value put in for [state], whatever that state is.
     */
    public static final String SQL_COUNT_OF_READY_TO_USE_FILES =
            "SELECT count(*) Count " +
                    "FROM tblContentFiles cf " +
                    "WHERE 1=1 " +
                    "AND State = [state] ";

    public abstract int getCountReadyToUseFiles(String sql);

    /**
     * Returns a new object on each call; nothing is cached.
     */
    public static ContentInfoDao getInstance()
    {
        return new ContentInfoDao_Impl();
    }
}
