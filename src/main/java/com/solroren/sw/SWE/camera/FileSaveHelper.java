/*
 * Creates and writes uniquely named files in a directory chosen by the subclass, and hands them to
 * the subclass to record. saveImageFile writes the bytes and records the file at once, skipping
 * the record when the write fails. getOutputFile instead creates an empty file for the camera to
 * fill and keeps its model in mFileModel. A later registerFile records that file and removeFile
 * deletes it, and each clears the pending model. Being Parcelable, an instance can travel in an
 * Intent, as CameraScreen reads one from its extras.
 */
package com.solroren.sw.SWE.camera;

import android.os.Parcelable;

import com.solroren.sw.SWE.content.db.ContentFileModel;
import com.solroren.sw.SWE.utils.Commons;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public abstract class FileSaveHelper <T extends ContentFileModel> implements Parcelable {

    /**
     * Pending file from getOutputFile; null when nothing awaits registerFile or removeFile.
     */
    protected T mFileModel;


    /**
     * An existing file with that name is returned as is, because createNewFile only reports false.
     * An IOException, for example when the directory could not be made, yields null.
     */
    private File createFile(String fileName){
        File path = new File(getDirLocation());
        File file = new File(path, fileName);

        try{
            // Make sure the directory exists.
            if (!path.exists())
                path.mkdirs();

            // Create the file.
            file.createNewFile();
        }
        catch (FileNotFoundException e) {
            file = null;
        }
        catch (IOException e){
            file = null;
        }
        return file;
    }

    /**
     * Returns null when the file cannot be created or written. Write errors are printed, and the
     * partial file is deleted.
     */
    protected File writeFile(byte[] bytesArray, String fileName) {
        File file = createFile(fileName);
        if (file == null) {
            return null;
        }
        FileOutputStream stream = null;
        boolean written = false;

        // Write the file.
        try {
            // Opening the stream truncates the empty file that createFile just made.
            stream = new FileOutputStream(file);
            stream.write(bytesArray);
            written = true;
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (stream != null) {
                // A failure while closing is ignored, so a completed write still returns the file.
                try { stream.close(); } catch (IOException e) {}
            }
        }
        if (!written) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            return null;
        }
        return file;
    }

    /**
     * Generate file name with GUID
     * @param name
     * @param ext
     * @return
     */
    public final String setGuidName (String name, String ext){
        // Braces are stripped from the GUID, so base name photo with ext jpg becomes
        // photo-<guid>.jpg on disk.
        String guid = Commons.makeNewGuidForDB().replace("{","").replace("}","");
        return name + "-" + guid + "." + ext;
    }

    /***
     * Generate origin file name
     * @param baseName
     * @param ext
     * @return
     */
    public String getFileName(String baseName, String ext){
        // Name without the GUID, e.g. photo.jpg, passed to the model and the database alongside
        // the unique name.
        return baseName + "." + ext;
    }

    /**
     * Creates the empty file for future using in Camera module
     * @param ext - file extension
     * @return instance of File
     */
    public File getOutputFile(String ext) {
        String baseName = getFileName();
        String name = setGuidName(baseName, ext);
        String originName = getFileName(baseName,ext);
        File file = createFile(name);
        // Only the first pending file is tracked. A second call before registerFile or removeFile
        // creates another file but leaves mFileModel on the first.
        if (mFileModel == null && file != null)
            mFileModel = getModel(originName,name,file.getAbsolutePath());
        return file;
    }

    public File saveImageFile(byte[] bytesArray, String ext) {
        String baseName = getFileName();
        String name = setGuidName(baseName, ext);
        String originName = getFileName(baseName,ext);
        File file = writeFile(bytesArray, name);
        if(file != null) {
            saveIntoDB(file,originName,name);
        }
        return file;
    }

    abstract public String getFileName();

    abstract public String getDirLocation();

    protected abstract void saveIntoDB(File file, String originName, String name);

    protected abstract T getModel(String origin, String name, String path);

    public void registerFile(){
        if (mFileModel != null) {
            // Called with null arguments, so the subclass takes the file details from mFileModel.
            saveIntoDB(null, null, null);
            mFileModel = null;
        }
    }

    abstract public ArrayList<ContentFileModel> getRecentlySavedFiles();

    public void removeFile(){
        if (mFileModel != null){
            // Deletes by the path stored in the model when getOutputFile ran.
            File file = new File(mFileModel.localPath);
            if (file.exists()) {
                file.delete();
            }
            mFileModel = null;
        }
    }
}
