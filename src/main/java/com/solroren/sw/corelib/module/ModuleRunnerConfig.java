/*
 * Describes one launchable module entry: its key, title, icon resource, mode and the Intent that
 * starts it. The Intent is either passed to a constructor or built by prepareIntent, which
 * subclasses override; validateEnv rebuilds it later. runningCondition is true only while an
 * Intent is set. Otherwise getErrorMessage returns a string resource, which onErrorRunning shows
 * as a long toast.
 */
package com.solroren.sw.corelib.module;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;

public class ModuleRunnerConfig {

    private String mKey;
    private int mIconResource;

    private String mTitle;
    private Intent mRunner;
    /**
     * Stays 0 until the package-private setMode runs, and 0 is none of the MODE_ constants.
     */
    private int mMode;

    public static int MODE_SETTINGS = 3;
    public static int MODE_DEBUG = 2;
    public static int MODE_LAUNCHER = 1;
    public static int MODE_TEST = 4;

    public ModuleRunnerConfig(String key) {
        // prepareIntent is overridable and runs here during construction, before a subclass's own
        // field initialisers, so an override must not rely on those fields.
        mRunner = prepareIntent();
        mKey = key;
        // -1 marks that no icon resource was given.
        mIconResource = -1;
    }

    public ModuleRunnerConfig(String key, String title, int iconRes) {
        mRunner = prepareIntent();
        mKey = key;
        this.mTitle = title;
        mIconResource = iconRes;
    }

    public ModuleRunnerConfig(String key, String title) {
        mRunner = prepareIntent();
        mKey = key;
        mIconResource = -1;
        this.mTitle = title;
    }

    public ModuleRunnerConfig(String key, Intent runner) {
        mRunner = runner;
        mKey = key;
        mIconResource = -1;
    }

    public ModuleRunnerConfig(String key, String title, Intent runner) {
        mRunner = runner;
        mKey = key;
        mIconResource = -1;
        mTitle = title;
    }

    /**
     * This constructor sets no key, so getKey returns null and hashCode adds 0 in its place.
     */
    public ModuleRunnerConfig(String title, int iconRes, Intent runner) {
        mRunner = runner;
        mTitle = title;
        mIconResource = iconRes;
    }

    public boolean runningCondition() {
        return mRunner != null;
    }

    /**
     * Returns null while an Intent is present, so onErrorRunning shows nothing in that case.
     */
    public String getErrorMessage() {
        String message = null;
        if (mRunner == null)
            message = CoreApplication.getContext().getString(R.string.module_cant_run);
        return message;
    }

    public void onErrorRunning() {
        String message = getErrorMessage();
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(CoreApplication.getContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    void setMode(int mode) {
        mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    public Intent getRunnerIntent() {
        return mRunner;
    }

    public String getKey() {
        return mKey;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getIconRes() {
        return mIconResource;
    }

    /**
     * Some code to run before launch module
     */
    public void onBeforeRun() {
    }

    @Override
    public int hashCode() {
        // Worked example: with no Intent, key or title, icon -1 and mode 0, the steps give 0, 0,
        // 0, then 31*0 + (-1) = -1, then 31*(-1) + 0 = -31. Mode is part of the hash, so changing
        // it after the object is stored in a hash-based collection changes its bucket.
        int result = mRunner != null ? mRunner.hashCode() : 0;
        result = 31 * result + (mKey != null ? mKey.hashCode() : 0);
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + mIconResource;
        result = 31 * result + mMode;

        return result;
    }

    void validateEnv() {
        // Replaces the current Intent even when a constructor received one. With the base
        // prepareIntent this sets it to null, and runningCondition then becomes false.
        mRunner = prepareIntent();
    }

    protected Intent prepareIntent() {
        // Base hook for subclasses; returning null here means a plain instance built without an
        // Intent cannot run.
        return null;
    }
}
