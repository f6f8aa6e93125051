/*
 * Checks that PluginContext accepts a package signed like the app and throws SecurityException for
 * one signed differently. Robolectric's shadow package manager is given the app's signatures, and
 * the helper installs two fake packages, one for each case.
 */
package com.solroren.sw.pluginApi.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A plug-in package is loaded only when it is signed as the app is. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginContextTest {

    @Test
    public void pluginSignedByAnotherIsNotLoaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Signature[] own = {new Signature("0a0b0c")};
        // The app's own entry needs signatures set, or there is nothing to compare the plug-in's
        // against.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = own;
        install(app, "com.solroren.sw.plugin.same", own);
        install(app, "com.solroren.sw.plugin.other", new Signature[]{new Signature("0d0e0f")});

        assertEquals("com.solroren.sw.plugin.same", new PluginContext(app, "com.solroren.sw.plugin.same").getPackageName());
        // Building the context is what fails, so no instance exists for the foreign package.
        assertThrows(SecurityException.class, () -> new PluginContext(app, "com.solroren.sw.plugin.other"));
    }

    /** Installs the package, signed with the signatures, with the app's own archive as its code. */
    public static void install(Application app, String pkg, Signature[] signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.signatures = signatures;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Points at the app's own archive so that anything loaded from the plug-in's code path
        // finds a real file.
        info.applicationInfo.sourceDir = app.getApplicationInfo().sourceDir;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
