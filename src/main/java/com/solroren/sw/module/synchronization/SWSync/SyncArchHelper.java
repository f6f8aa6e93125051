/*
 * Archives sync packet files as individual zip archives in an app-private folder and prunes that
 * folder at most once per calendar day. Each public store method tags the packet with a type
 * ("rpc", "imp" or "exp") and then calls storePacket. storePacket zips the file under a
 * timestamped name, deletes the source file, then runs the cleanup. The cleanup reads its
 * retention limits (days and total megabytes) from a JSON preference, falling back to 7 days and
 * 100 MB. It removes archives that are too old or beyond the size budget, keeping the newest ones,
 * and the destination path is computed once and cached in a static field.
 */
package com.solroren.sw.module.synchronization.SWSync;

import android.icu.text.SimpleDateFormat;

import com.google.gson.Gson;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.logback.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.lingala.zip4j.io.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;

public class SyncArchHelper {
    private static final String TAG = "SyncArchHelper";

    /**
     * Shared pattern for archive name prefixes: the current date and time down to seconds,
     * followed by an underscore, so the names order by creation time.
     */
    private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyyMMdd_HHmmss_", Locale.US);
    private static String sDestiationFolder;

    private SyncArchHelper() {
    }

    public static void storeRpcPacket(File packet) {
        storePacket(packet, "rpc");
    }

    public static void storeImportPacket(File packet) {
        storePacket(packet, "imp");
    }

    public static void storeExportPacket(File packet) {
        storePacket(packet, "exp");
    }

    /**
     * Lists every entry in the archive folder; per java.io.File, the result is null if the folder
     * cannot be listed.
     */
    public static File[] getFiles() {
        return new File(getDstFolder()).listFiles();
    }

    /**
     * Builds and caches the path on first use, creating the directory if it is absent; the path
     * ends in a slash so callers append a file name directly.
     */
    private static String getDstFolder() {
        if (sDestiationFolder == null) {
            sDestiationFolder = CoreApplication.getContext().getFilesDir().getAbsolutePath() + "/syncPacketArch/";
            File dstFolder = new File(sDestiationFolder);
            if (!dstFolder.exists()) {
                dstFolder.mkdirs();
                Log.d(TAG, "created destination folder: [" + sDestiationFolder + "]");
            }
        }
        return sDestiationFolder;
    }

    private static void storePacket(File packet, String packetType) {
        if (packet.isFile()) {
            // compress 'packet' into zip and move to a subdir (like [root]/syncPacketArch/)
            String dstArchName = null;

            // The archive name is the timestamp prefix, the type tag, an underscore, and the
            // original name plus ".zip"; for a packet a.xml stored as an import it ends in
            // "imp_a.xml.zip". dstArchName is assigned inside the constructor argument so the
            // success log can show it.
            try (ZipOutputStream zipOutputStream = new ZipOutputStream(
                    new FileOutputStream(dstArchName = getDstFolder() + DATE_FORMATTER.format
                            (new Date()) + packetType + "_" + packet.getName() + ".zip"))) {
                ZipParameters zipParameters = new ZipParameters();
                // deflate, compression level 5
                zipParameters.setCompressionMethod(8);
                zipParameters.setCompressionLevel(5);
                zipParameters.setRootFolderInZip(null);
                zipOutputStream.putNextEntry(packet, zipParameters);

                // Copies the packet into the open zip entry in 16 KB chunks, and the entry is
                // closed and the stream finished before try-with-resources closes it.
                try (FileInputStream fileInputStream = new FileInputStream(packet)) {
                    byte[] bytesIn = new byte[16 * 1024];
                    int read;
                    while ((read = fileInputStream.read(bytesIn)) != -1) {
                        zipOutputStream.write(bytesIn, 0, read);
                    }
                }
                zipOutputStream.closeEntry();
                zipOutputStream.finish();
                Log.d(TAG, "storePacket(): packet = [" + packet + "], packetType = [" + packetType + "], dstArchName = [" + dstArchName + "]");
            } catch (Exception e) {
                Log.e(TAG, "storePacket(): packet = [" + packet + "], packetType = [" + packetType + "]", e);
            }
        } else {
            Log.e(TAG, "not a file, skipped: packet = [" + packet + "], packetType = [" + packetType + "]");
        }

        // delete the original packet file, only the archived copy is kept
        packet.delete();

        // cleanup old zip files, judging by modification date and total size
        cleanupOOSdata();
    }

    private static void cleanupOOSdata() {
        // Cleanup runs only when the stored last-cleanup date differs from today's yyyyMMdd
        // string. The date is saved after the pass, so later packets on the same day skip it.
        SimpleDateFormat DATE_FORMATTER_YYYYMMDD = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String dateKey = "SYNC_PACKET_ARCHIVE_LAST_CLEANUP_DATE";
        String dateStr = SharedPrefsHlpr.getString(dateKey, null);
        String dateStrToday = DATE_FORMATTER_YYYYMMDD.format(new Date());

        // ensure cleanup be performed just once a day

        if (!dateStrToday.equals(dateStr)) {
            Config config = getLoggingPrefs();
            // The age cutoff is local midnight today minus the configured days; with the default
            // 7, any archive modified before midnight seven days ago counts as old.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            calendar.add(Calendar.DAY_OF_MONTH, -config.syncArchiveHistoryDays);
            File[] files = new File(getDstFolder()).listFiles();


            // sort Date desc
            Arrays.sort(files, (f1, f2) -> Long.compareUnsigned(f2.lastModified(), f1.lastModified()));

            long capacityLimitBytes = config.syncArchiveTotalSizeMb * 1024L * 1024L;
            long currentTotalSizeBytes = 0L;

            boolean capacityLimitReached = false;
            boolean dateLimitReached = false;

            long deltaDateLimit = calendar.getTimeInMillis();

            // Files are walked newest first, and sizes accumulate until the running total exceeds
            // the limit or a file older than the cutoff appears; from that file on, every
            // remaining file is deleted. Example with the 100 MB limit and files of 60, 30 and 20
            // MB: the totals are 60, 90 and 110, so the 20 MB file and all older ones go. A newest
            // file larger than the limit is itself deleted.
            for (File f : files) {
                if (!capacityLimitReached && !dateLimitReached) {
                    currentTotalSizeBytes += f.length();
                    capacityLimitReached = currentTotalSizeBytes > capacityLimitBytes;

                    dateLimitReached = f.lastModified() < deltaDateLimit;
                }

                if (capacityLimitReached || dateLimitReached) {
                    f.delete();
                    Log.d(TAG, "cleanup file = [" + f + "]");
                }
            }

            SharedPrefsHlpr.putString(dateKey, dateStrToday);
        }
    }

    /**
     * Returns the default limits when the preference is absent or cannot be parsed as JSON.
     */
    private static Config getLoggingPrefs() {
        String prefKey = "LOGGING_ENGINE_CONFIGURATION";
        String json = SharedPrefsHlpr.getPreferences().getString(prefKey, null);
        Config config = new Config();

        if (json != null) {
            try {
                config = new Gson().fromJson(json, Config.class);
            } catch (Exception ignored) {
            }
        }

        return config;
    }

    private static class Config {
        int syncArchiveHistoryDays = 7;
        int syncArchiveTotalSizeMb = 100;
    }
}
