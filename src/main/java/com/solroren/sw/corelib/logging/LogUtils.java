/*
 * Repairs XML log files on disk. isDbDataPresent looks for a block of empty user tags in the first
 * line. If the main database is open and user info exists, it rewrites the file with that block
 * replaced. addClosingDataTagIfNeeded appends a closing data tag when the last line lacks one.
 */
package com.solroren.sw.corelib.logging;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.units.DbMobileModuleUser;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class LogUtils {

    /**
     * Matched as one exact string of five empty tags with no whitespace between them.
     */
    public final static String REPLACE = "<orgStructId></orgStructId>" +
                                   "<custId></custId>" +
                                   "<custName></custName>" +
                                   "<userName></userName>" +
                                   "<client></client>";

    /**
     * Returns true for an empty file (null first line) or one without the placeholder. Otherwise
     * it returns whether the rewrite happened.
     */
    public static boolean isDbDataPresent(File logFile) throws IOException {
        String firstline = getFirstLine(logFile);
        if (firstline != null && firstline.contains(REPLACE)) {
            return rewriteFileWithDbData(logFile);
        } else {
            return true;
        }
    }

    // Reads the file backwards, skipping one trailing line break, up to the previous line break
    private static String getLastLine(final File file) throws IOException {
        RandomAccessFile fileHandler = null;
        try {
            fileHandler = new RandomAccessFile(file, "r");
            long fileLength = fileHandler.length();
            // Example: for "a\nbc\r\n" (length 6) the pointer skips '\n' at 5 and '\r' at 4,
            // collects 'c' and 'b', stops at the '\n' at 1 and returns "bc". An empty file returns
            // "".
            long filePointer = fileLength - 1;
            StringBuilder sb = new StringBuilder();
            while (filePointer != -1) {
                fileHandler.seek(filePointer);
                byte b = fileHandler.readByte();
                if (b == '\n') {
                    if (filePointer == fileLength - 1) {
                        filePointer--;
                        continue;
                    }
                } else if (b == '\r') {
                    if (filePointer == fileLength - 2) {
                        filePointer--;
                        continue;
                    }
                } else {
                    // Each byte becomes one char, so multi-byte characters in the last line are
                    // not decoded.
                    sb.append((char) b);
                    filePointer--;
                    continue;
                }
                break;
            }
            return sb.reverse().toString();
        } finally {
            if (fileHandler != null)
                fileHandler.close();
        }
    }

    public static void addClosingDataTagIfNeeded(File file) throws IOException {
        String lastLine = getLastLine(file);
        // getLastLine returns "" for an empty file, so an empty file also gets the tag appended.
        if (lastLine != null && !lastLine.contains("</data>")) {
            DataOutputStream dos = null;
            try {
                // Append mode keeps the existing content in place.
                dos = new DataOutputStream(new FileOutputStream(file, true));
                dos.write("\n</data>".getBytes());
            } finally {
                if (dos != null)
                    dos.close();
            }
        }
    }

    static boolean rewriteFileWithDbData(final File logFile) throws IOException {
        if (MainDbProvider.isOpened()) {
            String userInfo = DbMobileModuleUser.getUserInfo();
            // Returning false leaves the file untouched, so a later call can retry.
            if (userInfo.isEmpty()) {
                return false;
            }
            StringBuilder sb = new StringBuilder();
            try(BufferedReader bReader = new BufferedReader(new InputStreamReader(new FileInputStream(logFile)))) {
                // The first line is appended before the loop so separators fall only between
                // lines. Lines are rejoined with "\n", which drops "\r\n" endings and any trailing
                // newline.
                sb.append(bReader.readLine());
                String line;
                while ((line = bReader.readLine()) != null) {
                    sb.append("\n");
                    sb.append(line);
                }
            }
            // Replaces every occurrence of the placeholder, not only the one in the first line.
            String result = sb.toString().replace(REPLACE, userInfo);
            // After this delete, the file's content exists only in result until the write below
            // completes.
            logFile.delete();
            try(FileOutputStream output = new FileOutputStream(logFile)) {
                output.write(result.getBytes());
                output.flush();
            }
            return true;
        }
        return false;
    }

    /**
     * Returns null for an empty file, which isDbDataPresent treats as nothing to replace.
     */
    static String getFirstLine(final File logFile) throws IOException {
        String firstLine;
        try(FileReader fr = new FileReader(logFile);
            BufferedReader bReader = new BufferedReader(fr);) {
            firstLine = bReader.readLine();
        }
        return firstLine;
    }
}
