/*
 * Manages the content folder under the app's external files directory. The constructor fixes the
 * root path and creates the folder. The other methods resolve unique file names relative to that
 * root and open streams, check files and create day subfolders; they also walk the tree to list
 * files by relative path, or to list directories that hold no files directly.
 */
package com.solroren.sw.SWE.content.manager;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ContentFileHelper {

    private static final String CONTENT_FILES_FOLDER = "content";
    private Context mContext;
    private String mContentRootPath;


    private static final Logger LOG = Logger.getLogger(ContentFileHelper.class);

    public ContentFileHelper(Context context) {
        this.mContext = context;
        // The root is the external files directory plus a separator and "content"; since the
        // constant is not empty, the emptiness check never drops the suffix.
        this.mContentRootPath = this.mContext.getExternalFilesDir(null).getAbsolutePath() +
                (TextUtils.isEmpty(CONTENT_FILES_FOLDER) ? "" : File.separator + CONTENT_FILES_FOLDER);
        LOG.debug("Content folder '" + mContentRootPath + "'");
        createContentFolderIfNotExsist();
    }

    /**
     * Get Content File OutputStream by unique filename
     */
    public FileOutputStream getFileOutputStream(String fileUniqueName) {
        FileOutputStream result = null;
        File contentFile = new File(getFilePath(fileUniqueName));
        //Create folder if not exsist
        new File(contentFile.getPath().substring(0, contentFile.getPath().lastIndexOf(File.separator))).mkdirs();
        // An existing file is opened in append mode, so new bytes follow its current end rather
        // than replacing it.
        boolean appendToTail = false;
        if (contentFile.exists()) {
            appendToTail = true;
        }

        try {
            result = new FileOutputStream(contentFile, appendToTail);
        } catch (FileNotFoundException e) {
            // On failure the error is logged and null is returned, so callers must check for null.
            LOG.error(this.mContentRootPath + " - " + e.getMessage());

        }
        return result;
    }

    public FileInputStream getFileInputStream(String fileUniqueName) {
        FileInputStream result = null;
        File contentFile = new File(getFilePath(fileUniqueName));
        // A missing file gives null rather than an exception.
        if (contentFile.exists()) {

            try {
                result = new FileInputStream(contentFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public long getFileLength(String fileUniqueName) {
        return getFileLength(new File(mContentRootPath, fileUniqueName));
    }

    public long getFileLength(File file) {
        return file.length();
    }

    public boolean exists(String fileUniqueName) {
        return new File(mContentRootPath, fileUniqueName).exists();
    }


    public String getFilePath(String fileUniqueName) {
        return mContentRootPath + "/" + fileUniqueName;
    }

    public String getContentPath() {
        return mContentRootPath;
    }

    /**
     * day is treated as a path below the root, and mkdirs also creates any missing parents.
     */
    public void prepareDayFolder(String day) {
        File dayFolder = new File(getFilePath(day));
        if (!dayFolder.exists()) {
            dayFolder.mkdirs();
        }
    }

    public ArrayList<String> getFilesList() {
        ArrayList<String> list = new ArrayList<>();
        getFileList(new File(mContentRootPath), list);
        return list;
    }

    private void getFileList(File source, ArrayList<String> list) {
        File[] fileList = source.listFiles();
        for (File file : fileList) {
            if (file.isDirectory()) {
                getFileList(file, list);
            } else {
                // Strips the root plus one separator character, so root/day1/a.pdf is listed as
                // day1/a.pdf.
                list.add(file.getPath().substring(mContentRootPath.length() + 1));
            }
        }

    }

    public ArrayList<File> getEmptyDirectoryList() {
        ArrayList<File> list = new ArrayList<>();
        getEmptyDirectory(true, new File(mContentRootPath), list);
        return list;
    }

    private void getEmptyDirectory(boolean isRoot, File source, ArrayList<File> list) {
        File[] fileList = source.listFiles();
        // Set to true once any direct child is a file and never reset; subdirectories are still
        // visited either way.
        boolean isDirEmpty = false;
        for (File file : fileList) {
            if (!isDirEmpty) {
                isDirEmpty = file.isFile();
            }
            if (file.isDirectory()) {
                getEmptyDirectory(false, file, list);
            }

        }

        // A directory is therefore listed when it has no direct files, even if its subdirectories
        // do; the root itself is never listed.
        if (!isRoot && !isDirEmpty) {
            list.add(source);
        }

    }

    private void createContentFolderIfNotExsist() {
        File contentFolder = new File(mContentRootPath);
        if (!contentFolder.exists()) {
            LOG.debug("Create content folder. Result:'" + contentFolder.mkdirs() + "'");
        }
    }
}
