/*
 * Derives file locations for one database name: the main database under the app's database path,
 * plus import, export and RPC files in private app directories named by the FLAG constants. Import
 * and export names start with the session number, so setSessNo must be called before getImpDb or
 * getExpDb. The list methods scan a directory and wrap each file whose name ends with the matching
 * suffix as a HashedFile. With dbName "orders" and sessNo 7, getImpDb gives "7-orders-data.db"
 * inside the imp directory.
 */
package com.solroren.swe.sync.ie;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * Parameter for main DB, export(s) and import(s) DBs
 */
public class ClientDbParams {
    public final static String FLAG_IMPORT = "imp";
    public final static String FLAG_EXPORT = "exp";
    public final static String FLAG_RPC = "rpc";
    private final String mDbName;
    private final File mMainDb;
    //Directories for export/import files
    private final File mImportDbDir;
    private final File mExportDbDir;
    //Directory for RPC files
    private final File mRpcDbDir;

    /**
     * Stays -1 until setSessNo runs, so an early getImpDb would name the file "-1-orders-data.db".
     */
    private int mSessNo = -1;

    public ClientDbParams(Context context, String dbName) {
        mDbName = dbName;
        mMainDb = context.getDatabasePath(dbName + ".db");
        mImportDbDir = context.getDir(FLAG_IMPORT, Context.MODE_PRIVATE);
        mExportDbDir = context.getDir(FLAG_EXPORT, Context.MODE_PRIVATE);
        mRpcDbDir = context.getDir(FLAG_RPC, Context.MODE_PRIVATE);
    }

    public File getMainDb() {
        return mMainDb;
    }

    public File impDir() {
        return mImportDbDir;
    }

    public HashedFile getImpDb() {
        return new HashedFile(impDir(), Integer.toString(mSessNo) + getImpFileSuffix());
    }

    public File expDir() {
        return mExportDbDir;
    }

    public HashedFile getExpDb() {
        return new HashedFile(expDir(), Integer.toString(mSessNo) + getExpFileSuffix());
    }

    public File rpcDir() {
        return mRpcDbDir;
    }

    /**
     * Not tied to a session: for "orders" it is always "orders-rpc-data.db" in the rpc directory.
     */
    public File getRpcFile() {
        return new File(mRpcDbDir, getRpcFileSuffix());
    }

    public void setSessNo(int sessNo) {
        mSessNo = sessNo;
    }

    public int getSessNo() {
        return mSessNo;
    }

    public String getDbName() {
        return mDbName;
    }

    private String getImpFileSuffix() {
        return '-' + mDbName + "-data.db";
    }

    private String getExpFileSuffix() {
        return '-' + mDbName + "-data.db";
    }

    private String getRpcFileSuffix() {
        return mDbName + "-rpc-data.db";
    }

    /**
     * Matching on the suffix alone returns the files of every session for this database name. The
     * result follows the order of listFiles, which is not sorted.
     */
    private static HashedFile[] getFiles(File directory, String suffix) {
        File[] flist = directory.listFiles();
        final ArrayList<HashedFile> linkFiles = new ArrayList<>(flist.length);
        for (File file : flist) {
            if (file.getName().endsWith(suffix))
                linkFiles.add(new HashedFile(file));
        }
        return linkFiles.toArray(new HashedFile[linkFiles.size()]);
    }

    public HashedFile[] getImpFiles() {
        return getFiles(impDir(), getImpFileSuffix());
    }

    public HashedFile[] getExpFiles() {
        return getFiles(expDir(), getExpFileSuffix());
    }

    public HashedFile[] getRpcFiles() {
        return getFiles(rpcDir(), getRpcFileSuffix());
    }
}
