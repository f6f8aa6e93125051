/*
 * Manages a content folder under the app's external files directory and a sibling content_rpc
 * folder, both created in the constructor. Relative paths, such as file unique names, are resolved
 * against the content root for streams, lengths, existence checks and listings. Separately it
 * works with MediaStore images: it finds one by display name, lists names passing
 * ContentFile.isIRFile, opens an existing image or inserts a new one under Pictures for writing,
 * and deletes by name.
 */
package com.solroren.sw.module.content.manager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.solroren.sw.logback.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to store, retrieve and delete content files
 */
public class ContentFileHelper {

    private static final String CONTENT_FILES_FOLDER = "content";
    private static final String CONTENT_RPC_FILES_FOLDER = "content_rpc";

    private String mContentRPCPath;
    private String mContentRootPath;

    private Context mContext;
    private final static String TAG = ContentFileHelper.class.getSimpleName();

    public ContentFileHelper(Context context) {
        mContext = context;

        // The folder constant is non-empty, so the root becomes the external files dir +
        // "/content".
        String contentFolderPrefix = TextUtils.isEmpty(CONTENT_FILES_FOLDER) ? "" : File.separator + CONTENT_FILES_FOLDER;

        String rootPath = mContext.getExternalFilesDir(null).getAbsolutePath();

        mContentRootPath =rootPath + contentFolderPrefix;
        mContentRPCPath = rootPath + File.separator + CONTENT_RPC_FILES_FOLDER;

        Log.d(TAG, "Content folder '" + mContentRootPath + "'");
        Log.d(TAG, "Content rpc folder '" + mContentRPCPath + "'");

        createContentFolderIfNotExsist();
    }

    /**
     * Creates the parent folders first and opens in append mode, so existing bytes are kept and
     * writing continues at the file's current length.
     */
    public FileOutputStream getFileOutputStream(String relativePath) throws FileNotFoundException {
        File file = new File(getFilePath(relativePath));
        file.getParentFile().mkdirs();
        return new FileOutputStream(file, true);
    }

    /**
     * Returns null when the file is absent or cannot be opened, so callers must check for null.
     */
    public FileInputStream getFileInputStream(String filePath) {
        File file = new File(getFilePath(filePath));
        FileInputStream fileInputStream = null;
        if (file.exists()) {
            try {
                fileInputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return fileInputStream;
    }

    /**
     * A missing file reports 0, as File.length does.
     */
    public long getFileLength(String relativePath) {
        return getFileLength(new File(mContentRootPath, relativePath));
    }

    public long getFileLength(File file) {
        return file.length();
    }

    public boolean exists(String fileUniqueName) {
        return new File(mContentRootPath, fileUniqueName).exists();
    }

    /**
     * Joins with a literal "/", so relativePath should not start with a slash.
     */
    public String getFilePath(String relativePath) {
        return mContentRootPath + "/" + relativePath;
    }

    public String getContentPath() {
        return mContentRootPath;
    }

    public String getContentRPCPath() {
        return mContentRPCPath;
    }


    /**
     * mkdirs also creates any missing intermediate folders of the day path.
     */
    public void prepareDayFolder(String dayPath) {
        File path = new File(getFilePath(dayPath));
        if(!path.exists()){
            path.mkdirs();
        }
    }

    public ArrayList<String> getFilesList(){
        ArrayList<String> files = new ArrayList<>();
        getFileList(new File(mContentRootPath), files);
        return files;
    }

    /**
     * Walks depth-first and records each file relative to the root by cutting the root plus one
     * separator. For example, root "/x/content" and file "/x/content/d/f.jpg" give "d/f.jpg".
     */
    private void getFileList(File root, ArrayList<String> out){
        for(File f : root.listFiles()) {
            if(f.isDirectory()) {
                getFileList(f, out);
            } else {
                out.add(f.getPath().substring(mContentRootPath.length() + 1));
            }
        }
    }

    public ArrayList<File> getEmptyDirectoryList(){
        ArrayList<File> folders = new ArrayList<>();
        getEmptyDirectory(true, new File(mContentRootPath), folders);
        return folders;
    }

    /**
     * A folder is reported when none of its direct children is a file, so a folder holding only
     * subfolders counts as empty too. Subfolders are added before their parent, and the root
     * itself is excluded through isRoot. For example, if a contains only b and b holds a file, a
     * is added and b is not.
     */
    private void getEmptyDirectory(boolean isRoot, File root, ArrayList<File> out){
        boolean isEmtyFolder = false;
        for(File f : root.listFiles()) {
            if(!isEmtyFolder)
                isEmtyFolder = f.isFile();
            if(f.isDirectory()){
                getEmptyDirectory(false, f, out);
            }
        }

        if(!isRoot && !isEmtyFolder){
            out.add(root);
        }
    }

    /**
     * A failed mkdirs is only logged; later stream calls then fail when they try to use the
     * folder.
     */
    private void createContentFolderIfNotExsist() {
        File contentFolder = new File(mContentRootPath);
        if (!contentFolder.exists()) {
            boolean isFolderCreated = contentFolder.mkdirs();
            Log.d(TAG, "Create content folder. Result:'" + isFolderCreated + "'");
        }

        File rpcFolder = new File(mContentRPCPath);
        if (!rpcFolder.exists()) {
            boolean isFolderCreated = rpcFolder.mkdirs();
            Log.d(TAG, "Create content rpc folder. Result:'" + isFolderCreated + "'");
        }
    }

    /**
     * Scans all external images sorted by display name and returns the first exact name match, or
     * null. The result Uri is always built on EXTERNAL_CONTENT_URI, whatever volume was queried.
     */
    public MediaImageFile getMediaImageFile(Context context, String fileName) {

        try (Cursor cursor = context.getContentResolver().query(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.SIZE
                },
                null,
                null,
                MediaStore.Images.Media.DISPLAY_NAME + " ASC"
        )) {
            // Cache column indices.
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int nameColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            int sizeColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);

            while (cursor.moveToNext()) {
                // Here we'll use the column indices that we found previously.
                long id = cursor.getLong(idColumn);
                String name = cursor.getString(nameColumn);
                long size = cursor.getLong(sizeColumn);

                // Stores column values and the contentUri in a local object
                // that represents the media file.
                Uri contentUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                if (fileName.equals(name)) {
                    return new MediaImageFile(contentUri, name, size);
                }
            }
        }
        return null;
    }

    /**
     * Returns every image whose display name passes ContentFile.isIRFile, or an empty list when
     * none does.
     */
    public List<MediaImageFile> getMediaImageFiles(Context context) {
        List<MediaImageFile> fileList = new ArrayList<>();

        try (Cursor cursor = context.getContentResolver().query(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.SIZE
                },
                null,
                null,
                MediaStore.Images.Media.DISPLAY_NAME + " ASC"
        )) {
            // Cache column indices.
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int nameColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            int sizeColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);

            while (cursor.moveToNext()) {
                // Here we'll use the column indices that we found previously.
                long id = cursor.getLong(idColumn);
                String name = cursor.getString(nameColumn);
                long size = cursor.getLong(sizeColumn);

                // Stores column values and the contentUri in a local object
                // that represents the media file.
                if (ContentFile.isIRFile(name)) {
                    Uri contentUri = ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    fileList.add(new MediaImageFile(contentUri, name, size));
                }
            }
        }
        return fileList;
    }

    /**
     * First tries to overwrite an existing entry in "w" mode. If that throws, it falls through and
     * inserts a new entry. On Android 10+ the location is a RELATIVE_PATH under Pictures. Older
     * versions use an absolute DATA path, and mkdir there creates only the last folder level.
     */
    public FileOutputStream getOpenOutputStreamMediaImage(Context context, MediaImageFile mediaImageFile, String fileName, String relativePath) throws FileNotFoundException {
        ContentResolver resolver = context.getContentResolver();

        if (mediaImageFile != null && mediaImageFile.getUri() != null) {
            try {
                return new ParcelFileDescriptor.AutoCloseOutputStream(resolver
                        .openFileDescriptor(mediaImageFile.getUri(), "w", null));
            } catch (FileNotFoundException e) {
                String str = e.getMessage();
                Log.d(TAG, str);
            }
        }

        ContentValues fileValues = new ContentValues();
        fileValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        fileValues.put(MediaStore.Images.Media.MIME_TYPE, "image/*");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            /* Android 10+ */
            fileValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES
                    + "/" + relativePath);
        } else {
            /* Below Android 10 */
            String path = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES
                    + "/" + relativePath;
            File folder = new File(path);
            folder.mkdir();
            path += "/" + fileName;
            fileValues.put(MediaStore.Images.Media.DATA, path);
        }


        Uri mediaUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        Uri uri = resolver.insert(mediaUri, fileValues);

        return new ParcelFileDescriptor.AutoCloseOutputStream(resolver
                .openFileDescriptor(uri, "w", null));
    }

    /**
     * Opens the Uri read-write, and returns null if any exception occurs.
     */
    public AssetFileDescriptor getFileDescriptorUri(Context context, Uri uri) {
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor =
                    context.getContentResolver().openAssetFileDescriptor(uri, "rw");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return assetFileDescriptor;
    }

    /**
     * Returns -1 when no image has that name; otherwise returns the resolver's count of deleted
     * rows.
     */
    public int deleteMediaImageFile(Context context, String fileName) {
        MediaImageFile mediaImageFile = getMediaImageFile(context, fileName);
        if(mediaImageFile == null)
            return -1;

        return context.getContentResolver().delete(mediaImageFile.getUri(), null, null);
    }
}
