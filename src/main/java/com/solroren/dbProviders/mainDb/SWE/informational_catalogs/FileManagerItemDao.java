/*
 * Factory for the file list mapper; each get() call builds a new implementation with no shared
 * state.
 */
package com.solroren.dbProviders.mainDb.SWE.informational_catalogs;

import java.util.List;

public abstract class FileManagerItemDao {
    public static FileManagerItemDao get() {
        return new FileManagerItemDao_Impl();
    }

    public abstract List<FileManagerItem> getFileManagerItemList(String query);
}
