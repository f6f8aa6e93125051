/*
 * Holds the identity, storage name, local path and hash of one content file, built either from
 * separate values or by copying the matching fields of a DbContentManager.Model; toString joins
 * these fields into one line of text.
 */
package com.solroren.sw.SWE.content.manager;

import com.solroren.sw.SWE.content.manager.db.DbContentManager;

public class ContentFile {
    public String contentId;
    public String fileId;
    public String fileUniqueName;
    public String hash;
    public String fileName;
    public String localPath;


    /**
     * Note the parameter order: fileName comes before fileUniqueName.
     */
    public ContentFile(String contentId, String fileId, String fileName, String fileUniqueName, String localPath, String hash) {
        this.contentId = contentId;
        this.fileId = fileId;
        this.localPath = localPath;
        this.fileUniqueName = fileUniqueName;
        this.hash = hash;
        this.fileName = fileName;
    }

    public ContentFile(DbContentManager.Model model) {
        contentId = model.contentId;
        fileId = model.fileId;
        localPath = model.localPath;
        fileUniqueName = model.fileUniqueName;
        hash = model.hash;
        fileName = model.fileName;
    }

    @Override
    public String toString() {
        return "ContentID=" + contentId + "; fileID=" + fileId + "; ContentFileUniqueName=" + fileUniqueName+
                "; mLocalPath=" + localPath + "; mHash: " + hash;
    }


}
