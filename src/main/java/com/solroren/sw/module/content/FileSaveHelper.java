/*
 * Creates files in the directory a subclass supplies, names each file on disk with a GUID, and
 * hands the file to the subclass to record as a ContentFileModel. saveImageFile writes bytes and
 * records the file at once. getOutputFile creates an empty file and keeps its model in mFileModel,
 * which registerFile later records or removeFile deletes. saveFileData records a Uri without
 * writing anything. The abstract hooks supply the directory, the base name, the models and the
 * storage step.
 */
package com.solroren.sw.module.content;

import android.net.Uri;
import android.os.Parcelable;
import android.util.Pair;

import com.solroren.dbProviders.mainDb.content.ContentFileModel;
import com.solroren.sw.corelib.utils.Commons;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public abstract class FileSaveHelper<T extends ContentFileModel> implements Parcelable {
    /**
     * Holds the model prepared by getOutputFile until registerFile or removeFile clears it back to
     * null.
     */
    protected T mFileModel = null;
    protected String mLastFileId;

    /**
     * Returns null only on IOException. If the file already exists, createNewFile leaves it in
     * place and the existing File is returned anyway.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private File createFile(final String fileName) {
        File f = null;
        final File dirs = new File(getDirLocation());
        try {
            f = new File(dirs, fileName);
            // The directory is created on first use, so createNewFile does not fail just because
            // the folder is missing.
            if (!dirs.exists())
                dirs.mkdirs();
            f.createNewFile();
        } catch (IOException e) {
            f = null;
        }
        return f;
    }

    public String getLastFileId() {
        return mLastFileId;
    }

    protected void setLastFileId(final String id) {
        mLastFileId = id;
    }

    /**
     * A write error is logged, the partial file is deleted and null is returned.
     */
    protected File writeFile(final byte[] input, final String fileName) {
        final File f = createFile(fileName);
        if (f == null)
            return null;
        FileOutputStream fos = null;
        boolean written = false;
        // written turns true only after the full write, so any exception leaves it false and the
        // file is removed below.
        try {
            fos = new FileOutputStream(f);
            fos.write(input);
            written = true;
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Runs after the stream is closed, so the delete does not race an open handle.
        if (!written) {
            //noinspection ResultOfMethodCallIgnored
            f.delete();
            return null;
        }
        return f;
    }

    /**
     * With filename "photo" and format "jpg" this gives "photo-<guid>.jpg". The braces are
     * stripped from the GUID, and a fresh GUID on every call keeps names on disk from colliding.
     */
    public final String setGuidName(final String filename, final String format) {
        return String.format("%s-%s.%s",
                filename,
                Commons.makeNewGuidForDB().replace("{", "").replace("}", ""),
                format);
    }

    /**
     * With "photo", "_a" and "jpg" this gives "photo_a.jpg". It is the display name, with no GUID,
     * so two saves can share it.
     */
    public String getFileName(final String filename, final String addition, final String format) {
        return String.format("%s%s.%s",
                filename,
                addition,
                format);
    }

    public File getOutputFile(final String extension) throws FileNotFoundException {
        return getOutputFile(extension, "");
    }

    public File getOutputFile(final String extension, final String addition) throws FileNotFoundException {
        return getOutputFile(extension, addition, null);
    }

    //Creates the output file and prepares its model for a later registerFile()
    public File getOutputFile(final String extension, final String addition, final Pair<Integer, Integer> imageSize)
            throws FileNotFoundException {
        final String fileName = getFileName();
        final String guidName = setGuidName(fileName, extension);
        final String displayName = getFileName(fileName, addition, extension);
        final File image = createFile(guidName);
        // On success the model keeps the display name, the GUID name and the absolute path. A
        // creation failure surfaces as FileNotFoundException instead of a null return.
        if (image != null) {
            mFileModel = getModel(displayName, guidName, image.getAbsolutePath(), imageSize);
        } else
            throw new FileNotFoundException();
        return image;
    }

    public String getOutputFileName() {
        return getFileName();
    }

    /**
     * Returns null and records nothing if writeFile fails.
     */
    public File saveImageFile(final byte[] input, final String extension, final String addition) {
        final String fileName = getFileName();
        final String guidName = setGuidName(fileName, extension);
        final String displayName = getFileName(fileName, addition, extension);
        final File image = writeFile(input, guidName);
        if (image != null)
            saveIntoDB(image, displayName, guidName, null);
        return image;
    }

    /**
     * Nothing is written to disk. The Uri is recorded under a display name with an empty addition
     * and a GUID name, and the new record's contentFileId is returned.
     */
    public String saveFileData(final String fileName, final Uri fileUri, final Pair<Integer, Integer> imageSize, final String extension) {
        final String guidName = setGuidName(fileName, extension);
        return saveIntoDB(fileUri, getFileName(fileName, "", extension), guidName, imageSize).contentFileId;
    }

    public ContentFileModel getFileModel() {
        return mFileModel;
    }

    /**
     * Every argument passed on is null. The only prepared data this class holds is mFileModel,
     * which must have been set by getOutputFile, otherwise the call does nothing.
     */
    public void registerFile() {
        if (mFileModel != null) {
            saveIntoDB((File) null, null, null, null);
            mFileModel = null;
        }
    }

    /**
     * Deletes the file that getOutputFile created and drops its model, so a later registerFile
     * does nothing.
     */
    public void removeFile() {
        if (mFileModel != null) {
            final File f = new File(mFileModel.localPath);
            if (f.exists())
                //noinspection ResultOfMethodCallIgnored
                f.delete();
            mFileModel = null;
        }
    }

    public abstract String getDirLocation();

    protected abstract T getModel(String fileNameWM, String fileName, String fileUri, Pair<Integer, Integer> size);

    protected abstract T getModel(String fileNameWM, String fileName, Uri uri, Pair<Integer, Integer> size);

    protected abstract ContentFileModel saveIntoDB(Uri uri, String displayFileName,
                                                   String fileName, Pair<Integer, Integer> imageSize);

    protected abstract ContentFileModel saveIntoDB(File fileName, String displayFileName,
                                                   String outputFileName, Pair<Integer, Integer> imageSize);

    public abstract String getFileName();

    public abstract ArrayList<ContentFileModel> getRecentlySavedFiles();
}
