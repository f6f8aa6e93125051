/*
 * A File for a session database with a companion "<path>.hash" file that stores a string array.
 * setHash deletes the companion and rewrites each element with writeUTF, putting a "\r" record
 * between them. getHash joins all records and splits on "\r", so ["a","b"] is written as
 * "a","\r","b" and read back as "a\rb", which splits to ["a","b"]. delete removes the companion
 * too.
 */
package com.solroren.swe.sync.ie;

import com.solroren.sqlite.SQLiteDatabase;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class HashedFile extends File{

    public HashedFile(File parent, String child) {
        super(parent, child);
    }

    public HashedFile(File path) {
        super(path.getAbsolutePath());
    }

    @Override
    public boolean delete() {
        // The hash file's own delete result is ignored; only the database deletion decides the
        // return value.
        getHashFile().delete();
        return SQLiteDatabase.deleteDatabase(new File(getAbsolutePath()));
    }

    public String[] getHash() {
        return getFileHash(getHashFile());
    }

    public void setHash(String[] hash) {
        setFileHash(getHashFile(), hash);
    }



    private File getHashFile() {
        return new File(getAbsolutePath() + ".hash");
    }

    /**
     * A missing file, or a read failure such as an empty file hitting EOF on the first readUTF,
     * returns null.
     */
    private static String[] getFileHash(File file) {
        if (file.exists()) {
            try (final DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                final StringBuilder sb = new StringBuilder(in.readUTF());
                while (in.available() > 0) sb.append(in.readUTF());
                return sb.toString().split("\r");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static void setFileHash(File hashFile, String[] hash) {
        // The old file is always removed first, so a null or empty array leaves no hash file and
        // getHash then returns null.
        hashFile.delete();
        if (hash != null && hash.length > 0)
            try (final DataOutputStream out = new DataOutputStream(new FileOutputStream(hashFile))) {
                for (int i = 0; i < hash.length; i++) {
                    if (i > 0) out.writeUTF("\r");
                    out.writeUTF(hash[i]);
                }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
