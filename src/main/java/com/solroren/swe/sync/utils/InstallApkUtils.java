/*
 * Keeps a sidecar record beside a downloading file, named by appending ".ver" to its absolute
 * path, holding the version text and full size. writeInstallData stores it, the two getters parse
 * it back through getData, and deleteInstallData removes it.
 */
package com.solroren.swe.sync.utils;

import java.io.File;
import java.io.IOException;

public class InstallApkUtils {
    private static final String VER = ".ver";
    private static final String ENCODING = "UTF-8";
    private static final String SEPARATOR = ":%:";

    public static void writeInstallData(File path, Version downloadingVersion, long fullSize) throws IOException {
        StringBuilder verBuilder = new StringBuilder();
        // For version text V and size 5000 the stored record is V:%:5000.
        verBuilder.append(downloadingVersion.toString()).append(SEPARATOR).append(String.valueOf(fullSize));
        BinaryWriter.writeAllBytes(new File(path.getAbsolutePath() + VER), verBuilder.toString().getBytes(ENCODING));
    }

    public static Version getDownloadingVersion(File path) throws IOException {
        Version downloadingVersion = new Version();
        String[] data = getData(path);
        // With no usable record a default Version is returned.
        if (data != null && data.length > 0)
            downloadingVersion = new Version(data[0]);
        return downloadingVersion;
    }

    public static long getDownloadingApkFullSize(File path) throws IOException {
        String[] data = getData(path);
        if (data != null && data.length > 1)
            return Long.parseLong(data[1]);
        return 0;
    }

    /**
     * The delete result is ignored, so a missing record is not an error.
     */
    public static void deleteInstallData(File path) {
        new File(path.getAbsolutePath() + VER).delete();
    }

    private static String[] getData(File path) throws IOException {
        File verFile = new File(path.getAbsolutePath() + VER);

        if (verFile.exists()) {
            // split treats the separator as a regex, which matches here because it holds no
            // special characters.
            String[] data = new String(BinaryReader.readAllBytes(verFile), ENCODING).split(SEPARATOR);
            // an incomplete record is discarded
            if (data.length < 2)
                verFile.delete();
            else
                return data;
        }
        return null;
    }
}
