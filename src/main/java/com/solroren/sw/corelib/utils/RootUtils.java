/*
 * Detects a rooted device with a series of checks, cheapest first: the build's tags, lookups over
 * a fixed list of su locations, then child processes running which or su whose output counts as
 * success. isDeviceRooted stops at the first check that passes, so the process-starting checks run
 * only when every earlier one fails.
 */
package com.solroren.sw.corelib.utils;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class RootUtils {

    /**
     * Search order matters: getSUPath returns the first path that exists, so index 0, the
     * Superuser package file, wins over any su binary.
     */
    private static String[] SU_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
    };

    private static String[] WHICH_PATHS = {
            "/sbin/which",
            "/system/bin/which",
            "/system/xbin/which",
            "/data/local/xbin/which",
            "/data/local/bin/which",
            "/system/sd/xbin/which",
            "/system/bin/failsafe/which",
            "/data/local/which",
            "/su/bin/which",
            "which"
    };

    @Nullable
    public static String getSUPath() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return path;
            }
        }
        return null;
    }

    @Nullable
    public static String getWhichPath() {
        for (String path : WHICH_PATHS) {
            if (new File(path).exists()) {
                return path;
            }
        }
        return null;
    }

    /**
     * Short-circuit OR: on a build whose tags contain test-keys, no file is checked and no process
     * is started.
     */
    public static boolean isDeviceRooted() {
        return checkRootFromBuildInfo()
                || checkRootFromSUPath()
                || checkRootFromExistsSuperuserApp()
                || checkRootFromWhichSU()
                || checkRootFromHelpSU();
    }

    @SuppressWarnings("RedundantIfStatement")
    private static boolean checkRootFromBuildInfo() {
        final String buildTags = Build.TAGS;
        // Build.TAGS can be null, hence the check; test-keys marks a build signed with test keys
        // rather than release keys.
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }

        return false;
    }

    private static boolean checkRootFromSUPath() {
        return getSUPath() != null;
    }

    private static boolean checkRootFromExecuteSU() {
        String path = getSUPath();
        if (path != null) {
            return canExecuteCommand(path);
        }
        return false;
    }

    private static boolean checkRootFromExistsSuperuserApp() {
        try {
            return new File(SU_PATHS[0]).exists();
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean checkRootFromWhichSU() {
        String path = getWhichPath();
        if (path != null) {
            // Runs which with the argument su; which prints a line only when it finds su, so any
            // output counts as root.
            return canExecuteCommand(path, "su");
        }
        return false;
    }

    private static boolean checkRootFromHelpSU() {
        String path = getSUPath();
        if (path != null) {
            return canExecuteCommand(path, " --help");
        }
        return false;
    }

    /**
     * Starts the command as a child process and is true only if it prints at least one line on
     * standard output; a missing binary, denied permission or any other Throwable gives false.
     */
    private static boolean canExecuteCommand(@NonNull String... command) {
        boolean executedSuccessfully;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Only the first line is read, so a command that exits without output reads null and
            // counts as failure.
            String outputStream = in.readLine();
            executedSuccessfully = outputStream != null;
        } catch (Throwable t) {
            executedSuccessfully = false;
        } finally {
            if (process != null) {
                // Destroyed in every case so a child that keeps running is not left behind.
                process.destroy();
            }
        }

        return executedSuccessfully;
    }

}
